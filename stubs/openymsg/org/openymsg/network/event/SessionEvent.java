// In-process stand-in for Yahoo's messenger client library org.openymsg (not served by any
// registry, its service gone): only the members library.MyYahoo calls. Sessions in one JVM log in
// to a shared in-memory registry and pass messages to each other.
package org.openymsg.network.event;

public class SessionEvent {

	private final String from;
	private final String message;

	public SessionEvent(String from, String message) {
		this.from = from;
		this.message = message;
	}

	public String getFrom() {
		return from;
	}

	public String getMessage() {
		return message;
	}
}
