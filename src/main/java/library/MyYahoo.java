/*
 * Wraps a shared openymsg Yahoo session. setLogin goes online invisibly and registers this object
 * as the session listener, sendMessanges and logout pass straight through, and dispatch sorts
 * incoming events. Every message is appended to static parallel sender and message lists. Messages
 * matching reply keywords are also copied into static slots read through the getters. getStat and
 * isLogin read the session's own status rather than a local flag.
 */
package library;

import data.server;

import java.io.IOException;
import java.util.ArrayList;

import org.openymsg.network.AccountLockedException;
import org.openymsg.network.FailedLoginException;
import org.openymsg.network.FireEvent;
import org.openymsg.network.LoginRefusedException;
import org.openymsg.network.ServiceType;
import org.openymsg.network.Session;
import org.openymsg.network.Status;
import org.openymsg.network.event.SessionEvent;
import org.openymsg.network.event.SessionListener;

public class MyYahoo implements SessionListener{
	
	private Session session;
	private String msg;
	private String from;
	private String msg_temp;
	private String stat;
	private String msg_err;
	private static String receivedMsg;
	private static String receivedFrom;
	private static String receivedMsglogin;
	private static String receivedFromLogin;
	/**
	 * Parallel static lists shared by all instances; index i in each belongs to the same message,
	 * so adds and removes must keep them aligned.
	 */
	private static ArrayList<String> alFrom = new ArrayList();
	private static ArrayList<String> alMsg = new ArrayList();

	public MyYahoo() {
		
		super();
		session = sessionYahoo.getSession();
		
	}
	
	/**
	 * Status is set before login so the account comes online invisible. The listener is added only
	 * after login returns without one of the caught exceptions, so a failed login leaves dispatch
	 * unregistered. Those exceptions' texts go through setMsg_err.
	 */
	public void setLogin(String yahooid, String password) {
		try {

			session.setStatus(Status.INVISIBLE);
            session.login(yahooid, password, true, true);
            session.addSessionListener(this);
            
		} catch (IOException e) {
			e.printStackTrace();
			setMsg_err(e.getMessage());
		} catch (AccountLockedException e) {
			e.printStackTrace();
			setMsg_err(e.getMessage());
		} catch (FailedLoginException e) {
			e.printStackTrace();
			setMsg_err(e.getMessage());
		} catch (LoginRefusedException e) {
			e.printStackTrace();
			setMsg_err(e.getMessage());
		}
	}
	
	/**
	 * IO failures are printed and dropped, so the caller gets no sign that a send failed.
	 */
	public void sendMessanges(String to, String messange) {
		try {
			session.sendMessage(to, messange);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public void logout(){
        try {
            session.logout();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	 /**
	  * Chat messages are recorded and classified. Offline messages are only recorded and never
	  * reach the received slots, and other event types are ignored.
	  */
	 @Override
	 public void dispatch(FireEvent fe) {
	        ServiceType type = fe.getType();
	        SessionEvent sessionEvent = fe.getEvent();
	        
	        if (type == ServiceType.MESSAGE){
	            from = sessionEvent.getFrom();
	            msg = sessionEvent.getMessage();
	            setAlFrom(from);
	            setAlMsg(msg);
	            msg_temp = msg;
	            msg = msg.toUpperCase();
	            // Unlike MyXMPP, the sender comparison is case-sensitive, and a pipe counts only
	            // within "|SUKSES", "|GAGAL" or "IDM|". Also, "TRANSAKSI GAGAL DIPROSES" matches
	            // unconditionally, and "ID PEL" matches with exactly 6 characters because the test
	            // is length >= 6.
	            if (from.equals(server.getYmCenter()) && (msg.contains("LOGIN GAGAL") || msg.contains("LOGIN SUKSES"))){
					setReceivedFromLogin(from);
					setReceivedMsglogin(msg);
				} else if ((msg.contains("SALDO") && msg.contains("PROSES") && msg.contains("PAKAI HARI INI")) ||
						msg.contains("|SUKSES") || msg.contains("|GAGAL") || msg.contains("CEK GAGAL, ") ||
						msg.contains("JUMLAH TRANSAKSI") || msg.contains("REKAPSS") || msg.contains("IDM|")  ||
						msg.contains("TRANSAKSI GAGAL DIPROSES") || msg.contains("PASCA.BYR") ||
						msg.contains("JIKA KODE SALAH") || msg.contains("GAGAL. KETERANGAN") ||
						(msg.length() >= 6 && msg.substring(0, 6).equals("ID PEL")) ||
						(msg.length() >= 17 && msg.substring(0, 17).equals("CEK IKLAN SUKSES,"))){

					// Ad check replies keep their original case
					if (msg.length() >= 17 && msg.substring(0, 17).equals("CEK IKLAN SUKSES,")) msg =msg_temp;
					// Only the newest matching message is kept; each match overwrites both slots,
					// upper-case except ad check replies.
					setReceivedFrom(from);
					setReceivedMsg(msg);
				}
	            
	        }else if(type == ServiceType.X_OFFLINE){
	        	setAlFrom(sessionEvent.getFrom());
	        	setAlMsg(sessionEvent.getMessage());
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

    public static void removeAlFromMsg(int i){
        alFrom.remove(i);
        alMsg.remove(i);
    }

	/**
	 * Removes the first message equal to msg and the sender at its index, reading the index before
	 * alMsg changes. A msg not in the list gives -1 and throws IndexOutOfBoundsException.
	 */
	public static void removeAlMsgFrom(String msg){
		alFrom.remove(alMsg.indexOf(msg));
		alMsg.remove(msg);
	}

	public String getStat(){


		// String.valueOf gives the status's text form, which isLogin compares with "LOGGED_ON".
		stat = String.valueOf(session.getSessionStatus());

		return stat;

	}

	/**
	 * Ends the whole process with status 1 unless the session reports LOGGED_ON; it never returns
	 * a failure to the caller.
	 */
	public void isLogin(){
		if(!getStat().equals("LOGGED_ON")){
			System.exit(1);
		}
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
	 * Each test reads the raw argument, so either network text yields the fixed message and
	 * anything else is kept unchanged. A null argument throws NullPointerException.
	 */
	public void setMsg_err(String msg_err){

		this.msg_err = (msg_err.contains("Network is unreachable"))?"Silahkan periksa koneksi":msg_err;

		this.msg_err = (msg_err.contains("Unable to resolve host"))?"Silahkan periksa koneksi":this.msg_err;

	}

	public String getMsg_err(){
		return msg_err;
	}

}
