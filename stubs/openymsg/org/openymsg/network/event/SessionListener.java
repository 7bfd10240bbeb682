// In-process stand-in for Yahoo's messenger client library org.openymsg (not served by any
// registry, its service gone): only the members library.MyYahoo calls. Sessions in one JVM log in
// to a shared in-memory registry and pass messages to each other.
package org.openymsg.network.event;

import org.openymsg.network.FireEvent;

public interface SessionListener {

	void dispatch(FireEvent event);
}
