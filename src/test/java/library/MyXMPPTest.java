package library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.server;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Center;
import stubs.ChatServer;
import stubs.Host;

/** The agent's chat client: a send on a session not logged in yet logs in first; a message without a body is passed over. */
@RunWith(RobolectricTestRunner.class)
public class MyXMPPTest {

	@Test
	public void sendOnANewSessionLogsInFirst() {
		Host.login();
		// a new session, not logged in yet (as Splash builds one)
		new sessionXMPP(Host.IMEI, "Samsung-SM-A105", "Telkomsel");
		Sharedpref sp = new Sharedpref(RuntimeEnvironment.getApplication());
		new MyXMPP().sendMessanges(server.getYmCenter(), "S5.1.081211114444." + sp.getPin(), sp.getImei(), sp.getTipe(),
				sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
		// Center.taken() records entries as "<kode> <command>". This text matches only if the
		// stored kode is K0130 and sp.getPin() gives 1234.
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 S5.1.081211114444.1234"), 15));
	}

	@Test
	public void messageWithoutBodyIsPassedOver() throws Exception {
		Host.login();
		// This logs in as the center account over plain TCP to localhost, so the test can send a
		// stanza with no body at all.
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName(ChatServer.DOMAIN).setHost("127.0.0.1").setPort(ChatServer.PORT).setResource("typing")
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		c.connect();
		c.login(ChatServer.CENTER, ChatServer.CENTER_PASSWORD);
		try {
			String to = new Sharedpref(RuntimeEnvironment.getApplication()).getUsername() + "@" + ChatServer.DOMAIN;
			// The bodiless chat goes out before the greeting on the same connection. If the
			// greeting then arrives, the agent's listener kept working after it.
			c.sendStanza(new Message(to, Message.Type.chat));
			Message hello = new Message(to, Message.Type.chat);
			hello.setBody("SELAMAT PAGI");
			c.sendStanza(hello);
			assertTrue(Host.idle(() -> MyXMPP.getAlMsg().contains("SELAMAT PAGI"), 10));
			// This shows the empty chat was skipped rather than stored as a null entry.
			assertFalse(MyXMPP.getAlMsg().contains(null));
		} finally {
			// Runs even when an assertion fails, so this second center login never stays open.
			c.disconnect();
		}
	}
}
