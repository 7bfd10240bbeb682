// Stand-in for the center's chat server (the XMPP service behind center1@reports.example): an embedded
// Apache Vysper on 127.0.0.1:5222, domain reports.example, one account per agent of stubs/data (user =
// ver.php "m", its password) and one for the center bot. The app's client (library.sessionXMPP) runs
// with SecurityMode.disabled, while Vysper 0.7 offers SASL only on an encrypted stream; the endpoint
// below therefore marks every plain loopback connection as already past TLS, so SASL PLAIN follows the
// stream start directly (no STARTTLS is offered, so the key store Vysper insists on is an empty one made
// in memory). A wrong password gets Vysper's <not-authorized/> SASL failure. The endpoint also runs each
// connection's stanzas in order and Vysper's codec one connection at a time (see below).
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.charset.CharsetUtil;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

public final class ChatServer {
	public static final String DOMAIN = "reports.example", CENTER = "center1", CENTER_PASSWORD = "center1pass";
	public static final int PORT = 5222;
	private static XMPPServer server;
	private static AccountManagement accounts;

	private ChatServer() {}

	public static synchronized void start() {
		if (server != null) return;
		Data.load();
		MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
		for (Data.Member m : Data.members()) setPassword(m.user, m.password);
		setPassword(CENTER, CENTER_PASSWORD);
		XMPPServer s = new XMPPServer(DOMAIN);
		s.setStorageProviderRegistry(registry);
		s.addEndpoint(new LoopbackEndpoint());
		try {
			KeyStore none = KeyStore.getInstance("JKS");
			none.load(null, CENTER_PASSWORD.toCharArray());
			ByteArrayOutputStream jks = new ByteArrayOutputStream();
			none.store(jks, CENTER_PASSWORD.toCharArray());
			s.setTLSCertificateInfo(new ByteArrayInputStream(jks.toByteArray()), CENTER_PASSWORD);
			s.start();
		} catch (Exception e) {
			throw new IllegalStateException("chat server did not start on port " + PORT, e);
		}
		server = s;
	}

	/** Sets (or creates) the account user@reports.example; ver.php reset and vero.php change call it. */
	public static synchronized void setPassword(String user, String password) {
		if (accounts == null) {
			start();
		}
		EntityImpl jid = EntityImpl.parseUnchecked(user.toLowerCase() + "@" + DOMAIN);
		try {
			if (accounts.verifyAccountExists(jid)) accounts.changePassword(jid, password);
			else accounts.addUser(jid, password);
		} catch (Exception e) {
			throw new IllegalStateException("account " + jid, e);
		}
	}

	/** Vysper's TCP endpoint, bound to loopback, with each new session set to ENCRYPTED (see top). */
	private static final class LoopbackEndpoint implements Endpoint {
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
			chain.addLast("xmppCodec", new ProtocolCodecFilter(new TakingTurns()));
			chain.addLast("plainLogin", new IoFilterAdapter() {
				@Override
				public void sessionOpened(NextFilter next, IoSession session) throws Exception {
					((SessionStateHolder) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
							.setState(SessionState.ENCRYPTED);
					next.sessionOpened(session);
				}
			});
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				private final ProtocolWorker worker = new ProtocolWorker();

				// Vysper's own processor runs each stanza on a pool of threads, one session's stanzas in any order:
				// a reply could then go out before the stream opener's bookkeeping was done, as a second opener
				// (XML prolog, no closing tag) that the client cannot parse. Here a session's stanzas run in order,
				// on its connection's thread.
				@Override
				public void messageReceived(IoSession session, Object message) throws Exception {
					if (!(message instanceof Stanza)) {
						super.messageReceived(session, message);
						return;
					}
					worker.processStanza(context, (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION), (Stanza) message,
							(SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor = new NioSocketAcceptor();
			acceptor.setFilterChainBuilder(chain);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress("127.0.0.1", PORT));
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}

	/**
	 * Vysper's codec, one connection at a time: its encoder and decoder share one UTF-8 CharsetEncoder and
	 * CharsetDecoder (org.apache.vysper.charset.CharsetUtil) between all connections, which fail when two threads
	 * use them at once (the server then ends that connection).
	 */
	private static final class TakingTurns implements ProtocolCodecFactory {
		private final XMPPProtocolCodecFactory vysper = new XMPPProtocolCodecFactory();

		public ProtocolEncoder getEncoder(IoSession session) throws Exception {
			final ProtocolEncoder encoder = vysper.getEncoder(session);
			return new ProtocolEncoder() {
				public void encode(IoSession s, Object message, ProtocolEncoderOutput out) throws Exception {
					synchronized (CharsetUtil.class) {
						encoder.encode(s, message, out);
					}
				}

				public void dispose(IoSession s) throws Exception {
					encoder.dispose(s);
				}
			};
		}

		public ProtocolDecoder getDecoder(IoSession session) throws Exception {
			final ProtocolDecoder decoder = vysper.getDecoder(session);
			return new ProtocolDecoder() {
				public void decode(IoSession s, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
					synchronized (CharsetUtil.class) {
						decoder.decode(s, in, out);
					}
				}

				public void finishDecode(IoSession s, ProtocolDecoderOutput out) throws Exception {
					decoder.finishDecode(s, out);
				}

				public void dispose(IoSession s) throws Exception {
					decoder.dispose(s);
				}
			};
		}
	}
}
