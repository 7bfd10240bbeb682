/*
 * The choice dialog appears straight from onCreate, so this screen has no button. A worker thread
 * waits for the answer before doing anything else, then sends the command. The reply is shown as
 * plain text and the screen stays open, whether the reply reports success or not.
 */
package com.payment.android.javapay.lain.iklan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

/**
 * Switches the agent's ad on (IKLAN.AKTIF.<pin>) or off (IKLAN.NONAKTIF.<pin>) and shows the
 * center's reply in tv_isi.
 */
public class Aktifasiiklan extends Activity {
	private String msg,cmd;
	private TextView tvIsi;
	private plugin pluginUtil;
	private tbHistory historyDb;
	private MyXMPP messenger;
	private format formatter;
	private Sharedpref prefs;
	private int timeout=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		messenger=new MyXMPP();
		messenger.isLogin();
		formatter=new format();
		pluginUtil=new plugin();
		historyDb=new tbHistory(this);
		prefs=new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		
		tvIsi=(TextView) findViewById(R.id.tv_isi);
		setStatus();
	}
	
	private void setStatus() {
		pluginUtil.setValueDialog("-");
		// The last argument is true here, unlike the other screens. An answer of "c" closes the
		// screen without sending anything.
		pluginUtil.setYesNoDialog(Aktifasiiklan.this, "Aktifkan atau Non Aktifkan Iklan Anda?", "AKTIFKAN" , "NON AKTIFKAN", true);
		new Thread(){
			public void run(){
				// Blocks until the answer moves away from "-".
				do{
					pluginUtil.setDelay(1);
				}while(pluginUtil.getValueDialog().equals("-"));
				if(pluginUtil.getValueDialog().equals("c")){
					finish();
					return;
				}
				// Any answer other than "1" sends the switch-off command; "c" has already been
				// handled above.
				cmd=pluginUtil.getValueDialog().equals("1")?"IKLAN.AKTIF.":"IKLAN.NONAKTIF.";
				// The reply fields are cleared before the send so that only a new reply ends the
				// wait.
				messenger.setReceivedFrom("-");
				messenger.setReceivedMsg("-");
				historyDb.open();
				// The history row stores the command with the word pin rather than the PIN.
				historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), cmd+"pin", "1");
				historyDb.close();
				messenger.sendMessanges(server.getYmCenter(), cmd+prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
				runOnUiThread(new Runnable(){
					public void run(){
						pluginUtil.setProgresdialog(Aktifasiiklan.this, "", "Mohon tunggu");
					}
				});
				timeout=0;
				// poll for the server reply until the counter runs out
				do{
					timeout++;
					pluginUtil.setDelay(1);
					// Polls for up to 210 rounds of setDelay(1). A matching sender shows the reply
					// text, whatever it reports.
					if(server.getYmSender().contains(messenger.getReceivedFrom())){
						pluginUtil.stopProgresdialog();
						msg=messenger.getReceivedMsg();
						runOnUiThread(new Runnable(){
							public void run(){
								tvIsi.setText(msg);
							}
						});
						return;
					}
				}while(timeout<210);
				pluginUtil.stopProgresdialog();
				runOnUiThread(new Runnable(){
					public void run(){
						pluginUtil.setDialog(Aktifasiiklan.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
					}
				});
			}
		}.start();
	}
}
