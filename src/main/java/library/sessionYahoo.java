/*
 * getSession creates the Session lazily under the class lock, while constructing sessionYahoo
 * replaces it without taking that lock.
 */
package library;

import org.openymsg.network.Session;

/**
 * Holds the one Yahoo session that MyYahoo uses, made on first use. Each construction replaces it.
 */
public class sessionYahoo {

	private static Session session;

	public sessionYahoo() {
		session = new Session();
	}

	public static synchronized Session getSession() {
		if (session == null) session = new Session();
		return session;
	}
}
