/*
 * Builds an unconnected Smack TCP connection to the chat domain taken from server.getYmCenter()
 * and keeps it in a static field. getConnection returns whatever the latest constructor built, or
 * null before any has run.
 */
package library;

import data.server;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Holds the one XMPP connection that MyXMPP uses. Building it does no network I/O: MyXMPP
 * connects and logs in later (setLogin). Each construction replaces the connection.
 */
public class sessionXMPP {

	private static AbstractXMPPConnection connection;

	public sessionXMPP(String imei, String model, String operator) {
		// The domain is everything after the first "@"; with no "@", indexOf gives -1, so the
		// whole string is used.
		String domain = server.getYmCenter().substring(server.getYmCenter().indexOf("@") + 1);
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setServiceName(domain)
				.setHost(domain)
				.setPort(5222)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
				.build();
		connection = new XMPPTCPConnection(config);
	}

	public static AbstractXMPPConnection getConnection() {
		return connection;
	}
}
