/*
 * Wraps a shared Smack XMPP connection for logging in, sending chat messages and sorting incoming
 * replies. The constructor takes the connection from sessionXMPP. setLogin connects, authenticates
 * and then attaches receiveMsg's chat listener. sendMessanges performs whichever of those steps is
 * still missing before it sends. Every incoming message is appended to two static parallel lists,
 * and replies matching known keywords are also copied into static slots read through the getters.
 * The static connected flag is written by login, the connection listener and setStat, so all
 * instances share one status.
 */
package library;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import data.server;

import database.dbHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

public class MyXMPP {

	ChatManager chatmanager;
	Chat newChat;
	AbstractXMPPConnection connection;
	private static boolean connected;
	private boolean chat_created;
	private boolean loggedin;
	private boolean isToasted;
	/**
	 * Scratch fields written by the message listener: msg holds the upper-cased copy used for
	 * matching and msg_temp the original body.
	 */
	private String msg;
	private String from;
	private String msg_temp;
	private String stat;
	private String msg_err;
	/**
	 * Copies of sendMessanges' arguments, stored so the background thread in the null-connection
	 * branch can read them after the call has returned.
	 */
	private String recipient;
	private String messageText;
	private String imHost;
	private String serverType;
	private String pin;
	private String accountNo;
	private static String receivedMsg;
	private static String receivedFrom;
	private static String receivedMsglogin;
	private static String receivedFromLogin;
	private String dbName;
	/**
	 * Parallel lists: entry i of alFrom is the sender of entry i of alMsg, so every add and remove
	 * must touch both. Because they are static, they gather messages from all instances.
	 */
	private static ArrayList<String> alFrom = new ArrayList();
	private static ArrayList<String> alMsg = new ArrayList();

	XMPPConnectionListener connectionListener;

	private String userName = "";
	private String passWord = "";

	/**
	 * Only builds the listener; it is registered with the connection in setLogin, so connection
	 * events before that call do not reach the flags.
	 */
	public MyXMPP() {

		connection = sessionXMPP.getConnection();
		connectionListener = new XMPPConnectionListener();

	}

	public void logout() {
		connection.disconnect();
	}

	/**
	 * Connects without logging in. Failures are printed and swallowed, so callers must check
	 * connection.isConnected() afterwards, as sendMessanges does.
	 */
	public void setKonek() {
		try {

			connection.connect();

		} catch (SmackException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the listener is added before connect so its callbacks see the connect, login
	 * needs an open connection, and receiveMsg is attached last. A connect failure jumps to the
	 * catch blocks and skips both login and receiveMsg.
	 */
	public void setLogin(String username, String password) {
		try {
			userName = username;
			passWord = password;

			connection.addConnectionListener(connectionListener);
			connection.connect();
			login();
			receiveMsg(connection);

		} catch (SmackException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances the connection one state per pass and calls itself again once that state is
	 * reached. A null connection means build a session on a new thread, disconnected means
	 * connect, connected but unauthenticated means log in, and authenticated means send. For
	 * example, with a connected but unauthenticated connection the last branch logs in with un and
	 * ps; if that succeeds, the recursive call takes the first branch and sends msg to to. Each
	 * retry runs only after its step succeeded, so a failed step ends the chain without sending.
	 */
	public void sendMessanges(final String to, final String msg, final String im, final String st, final String un, final String ps, final String p, final String n, final String knt) {
		if(connection != null && connection.isAuthenticated()) {
				chatmanager = ChatManager.getInstanceFor(connection);
				newChat = chatmanager.createChat(to);
				try {
					newChat.sendMessage(msg);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
		} else if (connection == null){

			recipient = to;
			messageText = msg;
			imHost = im;
			serverType = st;
			pin = p;
			accountNo = n;
			dbName = knt;
			userName = un;
			passWord = ps;
			// No connection yet: open a session in the background, log in and retry
			new Thread() {
				@Override
				public void run() {
					dbHelper.setDb_name(dbName);
					new sessionXMPP(imHost, serverType, serverType);
					connection = sessionXMPP.getConnection();
					setLogin(userName, passWord);
					sendMessanges(recipient, messageText, imHost, serverType, userName, passWord, pin, accountNo, dbName);
				}
			}.start();

		} else if(!connection.isConnected()) {
			setKonek();
			// setKonek swallows errors, so the connection is checked again before recursing, which
			// keeps a failed connect from repeating.
			if (connection.isConnected()) sendMessanges(to, msg, im, st, un, ps, p, n, knt);

		} else {
			userName = un;
			passWord = ps;
			login();
			// login catches its own failures, so authentication is rechecked here; without the
			// check, a rejected login would recurse into this branch again.
			if (connection.isAuthenticated()) sendMessanges(to, msg, im, st, un, ps, p, n, knt);
		}

	}

	/**
	 * Registers a chat listener that adds a message listener to every chat, whether created
	 * locally or remotely, so all incoming messages on conn pass through processMessage.
	 */
	public void receiveMsg(XMPPConnection conn) {
		ChatManager.getInstanceFor(conn).addChatListener(
				new ChatManagerListener() {

					@Override
					public void chatCreated(final Chat chat,
											boolean createdLocally) {
							chat.addMessageListener(new ChatMessageListener() {

								@Override
								public void processMessage(Chat chat2, Message message) {
									// Strip the resource part from the sender's JID
									from = message.getFrom();

									// Using indexOf > 0 keeps a JID that starts with a slash
									// whole. For "user@host/phone" the slash is at index 9, and
									// the cut leaves "user@host".
									if (from.indexOf("/")>0) {
										from = from.substring(0, from.indexOf("/"));
									}

									msg = message.getBody();
									if (msg == null) return;
									System.out.println(msg +" "+ from);
									// Every message with a body is appended to the lists in its
									// original case, whether or not it matches a pattern below.
									setAlFrom(from);
									setAlMsg(msg);
									msg_temp = msg;
									msg = msg.toUpperCase();
									System.out.println(from +" - "+ msg);
									// Login replies are accepted only from the
									// server.getYmCenter() address, compared ignoring case, and
									// they go to the login slots. In the next condition && binds
									// tighter than ||. So GAGAL or BERHASIL DIPROSES counts only
									// together with TERJADWAL or KOLEKTIF, and TRANSAKSI GAGAL
									// DIPROSES counts only without PESANAN TELAH EXPIRED. Any "|"
									// matches, which already covers IDM|. "ID PEL" needs at least
									// 7 characters here, because the test is length > 6.
									if (from.equalsIgnoreCase(server.getYmCenter()) && (msg.contains("LOGIN GAGAL") || msg.contains("LOGIN SUKSES"))){
										setReceivedFromLogin(from);
										setReceivedMsglogin(msg);
									} else if ((msg.contains("SALDO") && msg.contains("PROSES") && msg.contains("PAKAI HARI INI")) ||
											 msg.contains("SLHKN TRANSFER RP.") || msg.contains("|") || msg.contains("CEK GAGAL, ") ||
											 msg.contains("JUMLAH TRANSAKSI") || msg.contains("REKAPSS") || msg.contains("IDM|")  ||
											(msg.contains("GAGAL DIPROSES") || msg.contains("BERHASIL DIPROSES")) &&
											(msg.contains("TERJADWAL") || msg.contains("KOLEKTIF")) ||
											 msg.contains("TRANSAKSI GAGAL DIPROSES") && !msg.contains("PESANAN TELAH EXPIRED") ||
											 msg.contains("PASCA.BYR") || msg.contains("JIKA KODE SALAH") || msg.contains("GAGAL. KETERANGAN") ||
											(msg.length()>6 && msg.substring(0, 6).equals("ID PEL")) ||
											(msg.length()>17 && msg.substring(0, 17).equals("CEK IKLAN SUKSES,"))){

										// Ad check replies keep their original case
										if (msg.length() >= 17 && msg.substring(0, 17).equals("CEK IKLAN SUKSES,")) msg =msg_temp;
										// Replies here come from any sender. Only the latest match
										// is kept: each new one overwrites both slots, stored
										// upper-case except ad check replies.
										setReceivedFrom(from);
										setReceivedMsg(msg);
									}

								}
							});

					}
				});
	}

	/**
	 * On success sets the shared connected flag. On any failure it records the mapped error text
	 * and disconnects, so the next sendMessanges call starts from the not-connected branch.
	 */
	public void login() {
		try {
			connection.login(userName, passWord);

			Log.i("LOGIN", "Yey! We're connected to the Xmpp server!");
			connected = true;

		} catch (Exception e) {
			connected = false;
			setMsg_err(e.getMessage());
			logout();

		}
	}

	public static void setAlFrom(String from) {
		alFrom.add(from);
	}

	public static void setAlMsg(String msg) {
		alMsg.add(msg);
	}

	public static ArrayList getAlFrom() {
			return alFrom;
	}
	public static ArrayList getAlMsg() {
			return alMsg;
	}

    /**
     * Removes the pair at index i from both lists, keeping them aligned. An index outside either
     * list throws IndexOutOfBoundsException.
     */
    public static void removeAlFromMsg(int i){
        alFrom.remove(i);
        alMsg.remove(i);
    }

	/**
	 * Removes the first entry equal to msg together with the sender at the same index. The sender
	 * goes first because indexOf must be read before alMsg changes. A msg not in the list gives
	 * index -1, so the first removal throws.
	 */
	public static void removeAlMsgFrom(String msg){
		alFrom.remove(alMsg.indexOf(msg));
		alMsg.remove(msg);
	}

	/**
	 * Mirrors connection events into the flags. Closes and failed reconnects clear connected and
	 * loggedin, and authentication sets both. A successful reconnect sets connected but leaves
	 * loggedin false until authenticated fires.
	 */
	public class XMPPConnectionListener implements ConnectionListener {
		@Override
		public void connected(final XMPPConnection connection) {

			Log.d("xmpp", "Connected!");
			connected = true;
		}

		@Override
		public void connectionClosed() {
			if (isToasted)
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
					}
				});
			Log.d("xmpp", "ConnectionCLosed!");
			connected = false;
			chat_created = false;
			loggedin = false;
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			if (isToasted)
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
					}
				});
			Log.d("xmpp", "ConnectionClosedOn Error!");
			connected = false;

			chat_created = false;
			loggedin = false;
		}

		@Override
		public void reconnectingIn(int seconds) {

			Log.d("xmpp", "Reconnectingin " + seconds);

			loggedin = false;
		}

		@Override
		public void reconnectionFailed(Exception e) {
			if (isToasted)
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
					}
				});
			Log.d("xmpp", "ReconnectionFailed!");
			connected = false;

			chat_created = false;
			loggedin = false;
		}

		@Override
		public void reconnectionSuccessful() {
			if (isToasted)
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
					}
				});
			Log.d("xmpp", "ReconnectionSuccessful");
			connected = true;

			chat_created = false;
			loggedin = false;
		}

		@Override
		public void authenticated(XMPPConnection conn, boolean resumed) {
			Log.d("xmpp", "Authenticated!");
			loggedin = true;

			connected = true;

				chat_created = false;
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			if (isToasted)
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
					}
				});
		}

	}

	/**
	 * Returns the static flag autoboxed; before any login or connection event it is false.
	 */
	public static Boolean getConn(){
		return connected;
	}

	public String getStat(){

		// Derived only from the shared connected flag, which setStat can overwrite directly, not
		// from the connection itself.
		stat = connected ? "LOGGED_ON" : "LOGGED_OUT";

		return stat;

	}

	public void setStat(boolean s){

		connected = s;

	}

	public void isLogin(){
	}

	public static void setReceivedMsg(String recMsg){
		receivedMsg = recMsg;
	}
	public static void setReceivedFrom(String recFrom){
		receivedFrom = recFrom;
	}

	public static String getReceivedFrom(){
		return receivedFrom;
	}
	public static String getReceivedMsg(){
		return receivedMsg;
	}

	public static void setReceivedMsglogin(String recMsglogin){
		receivedMsglogin = recMsglogin;
	}
	public static void setReceivedFromLogin(String recFromLogin){
		receivedFromLogin = recFromLogin;
	}

	public static String getReceivedFromLogin(){
		return receivedFromLogin;
	}
	public static String getReceivedMsglogin(){
		return receivedMsglogin;
	}

	/**
	 * Two passes, each testing the raw argument: the first maps an unreachable-network text to the
	 * fixed message, and the second maps a host-resolution failure. For example, "Unable to
	 * resolve host x" fails the first test and keeps the raw text, then the second test replaces
	 * it. Any other text is stored unchanged, and a null argument throws NullPointerException.
	 */
	public void setMsg_err(String msg_err){

		this.msg_err = (msg_err.contains("Network is unreachable"))?"Silahkan periksa koneksi":msg_err;

		this.msg_err = (msg_err.contains("Unable to resolve host"))?"Silahkan periksa koneksi":this.msg_err;

	}

	public String getMsg_err(){
		return msg_err;
	}
}
