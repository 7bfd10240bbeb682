// In-process stand-in for Yahoo's messenger client library org.openymsg (not served by any
// registry, its service gone): only the members library.MyYahoo calls. Sessions in one JVM log in
// to a shared in-memory registry and pass messages to each other.
package org.openymsg.network;

import org.openymsg.network.event.SessionEvent;

public class FireEvent {

	private final SessionEvent event;
	private final ServiceType type;

	public FireEvent(SessionEvent event, ServiceType type) {
		this.event = event;
		this.type = type;
	}

	public ServiceType getType() {
		return type;
	}

	public SessionEvent getEvent() {
		return event;
	}
}
