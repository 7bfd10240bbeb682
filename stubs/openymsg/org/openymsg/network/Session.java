// In-process stand-in for Yahoo's messenger client library org.openymsg (not served by any
// registry, its service gone): only the members library.MyYahoo calls. Sessions in one JVM log in
// to a shared in-memory registry and pass messages to each other.
package org.openymsg.network;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.openymsg.network.event.SessionEvent;
import org.openymsg.network.event.SessionListener;

public class Session {

	// Yahoo id -> the session logged in under it
	private static final Map<String, Session> loggedOn = new ConcurrentHashMap<String, Session>();

	private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();
	private SessionState state = SessionState.UNSTARTED;
	private Status status = Status.AVAILABLE;
	private String id;

	public void setStatus(Status status) {
		// The status is only stored in this stub and nothing reads it, whereas the real library
		// sends it to the server.
		this.status = status;
	}

	// The two flags are accepted as MyYahoo passes them; the stand-in has no use for them.
	public void login(String id, String password, boolean flag1, boolean flag2)
			throws IOException, AccountLockedException, FailedLoginException, LoginRefusedException {
		// Any non-empty password is accepted in this stub, and nothing leaves the JVM, whereas the
		// real library checks the login against Yahoo's servers.
		if (id == null || id.length() == 0 || password == null || password.length() == 0) {
			state = SessionState.FAILED;
			throw new FailedLoginException("Login gagal: id atau password kosong");
		}
		this.id = id;
		loggedOn.put(id, this);
		state = SessionState.LOGGED_ON;
	}

	public void addSessionListener(SessionListener listener) {
		listeners.add(listener);
	}

	// Delivers a MESSAGE event to the session logged in as 'to'; nothing is kept for ids not logged in.
	public void sendMessage(String to, String message) throws IOException {
		if (state != SessionState.LOGGED_ON) {
			throw new IOException("Not logged on");
		}
		Session target = loggedOn.get(to);
		if (target != null) {
			target.fire(new FireEvent(new SessionEvent(id, message), ServiceType.MESSAGE));
		}
	}

	private void fire(FireEvent event) {
		for (SessionListener listener : listeners) {
			listener.dispatch(event);
		}
	}

	public void logout() throws IOException {
		if (id != null) {
			loggedOn.remove(id, this);
		}
		state = SessionState.UNSTARTED;
	}

	public SessionState getSessionStatus() {
		return state;
	}
}
