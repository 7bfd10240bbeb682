/*
 * Runs two separate request-and-poll cycles that share the messenger reply fields, msg and
 * timeout. The fetch starts from onCreate right after the save listener is wired; the save starts
 * from the button. Each cycle clears the reply fields, sends, shows a progress dialog and polls on
 * a worker thread, posting view updates back to the UI thread. Fetching waits up to 90 rounds and
 * saving up to 210.
 */
package com.payment.android.javapay.lain.iklan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.payment.android.javapay.R;
import com.payment.android.javapay.lain.Lain;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

/**
 * Gets the agent's ad (CEK.IKLAN.<pin>, reply "CEK IKLAN SUKSES,<text>" kept in its original case
 * by MyXMPP), lets the agent edit it and sends it back (IKLAN.EDIT.<text>.<pin>).
 */
public class Editiklan extends Activity {
	/**
	 * iklan is the trimmed text sent on save. msg carries each reply from the worker to the UI
	 * Runnable.
	 */
	private String msg,iklan;
	private plugin pluginUtil;
	private tbHistory historyDb;
	private Button bSimpan;
	private MyXMPP messenger;
	private format formatter;
	private Sharedpref prefs;
	private EditText etIklan;
	private int timeout=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iklan);
		messenger=new MyXMPP();
		messenger.isLogin();
		formatter=new format();
		pluginUtil=new plugin();
		historyDb=new tbHistory(this);
		prefs=new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		
		etIklan=(EditText) findViewById(R.id.et_iklan);
		addListenerButton();
		setIklan();
	}
	
	/**
	 * The send and the progress dialog both run on the UI thread before the worker starts polling.
	 */
	private void setIklan() {
		messenger.setReceivedFrom("-");
		messenger.setReceivedMsg("-");
		messenger.sendMessanges(server.getYmCenter(), "CEK.IKLAN."+prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
		pluginUtil.setProgresdialog(Editiklan.this, "", "Mohon tunggu");
		new Thread(){
			public void run(){
				timeout=0;
				// poll for the server reply until the counter runs out
				do{
					timeout++;
					pluginUtil.setDelay(1);
					if(server.getYmSender().contains(messenger.getReceivedFrom())){
						pluginUtil.stopProgresdialog();
						msg=messenger.getReceivedMsg();
						runOnUiThread(new Runnable(){
							public void run(){
								// The prefix is exactly 17 characters, so substring(17) removes
								// it; "CEK IKLAN SUKSES, Promo" leaves "Promo" after trimming. Any
								// other reply, failures included, goes to a dialog and the field
								// stays empty.
								if(msg.startsWith("CEK IKLAN SUKSES,")) etIklan.setText(msg.substring(17).trim());
								else pluginUtil.setDialog(Editiklan.this, msg);
							}
						});
						return;
					}
				}while(timeout<90);
				pluginUtil.stopProgresdialog();
				runOnUiThread(new Runnable(){
					public void run(){
						pluginUtil.setDialog(Editiklan.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
					}
				});
			}
		}.start();
	}
	
	/**
	 * Saving has no confirmation dialog: a tap logs the command, sends it and starts polling
	 * straight away.
	 */
	private void addListenerButton() {
		bSimpan=(Button) findViewById(R.id.b_simpan);
		bSimpan.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				iklan=etIklan.getText().toString().trim();
				// Text made only of whitespace trims to empty and is refused.
				if(iklan.length()==0){
					pluginUtil.setDialog(Editiklan.this, "Isi iklan masih kosong");
					return;
				}
				messenger.setReceivedFrom("-");
				messenger.setReceivedMsg("-");
				historyDb.open();
				// History stores the command with the word pin in place of the PIN.
				historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "IKLAN.EDIT."+iklan+".pin", "1");
				historyDb.close();
				messenger.sendMessanges(server.getYmCenter(), "IKLAN.EDIT."+iklan+"."+prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
				pluginUtil.setProgresdialog(Editiklan.this, "", "Mohon tunggu");
				new Thread(){
					public void run(){
						timeout=0;
						// poll for the server reply until the counter runs out
						do{
							timeout++;
							pluginUtil.setDelay(1);
							// A reply from a listed sender ends the wait. "GAGAL" keeps the screen
							// open with a dialog so the text can be corrected; anything else shows
							// a toast and finishes.
							if(server.getYmSender().contains(messenger.getReceivedFrom())){
								pluginUtil.stopProgresdialog();
								msg=messenger.getReceivedMsg();
								runOnUiThread(new Runnable(){
									public void run(){
										if(msg.contains("GAGAL")){
											pluginUtil.setDialog(Editiklan.this, msg);
										}else{
											pluginUtil.setToast(getBaseContext(), msg);
											Lain.lA.finish();
											finish();
										}
									}
								});
								return;
							}
						}while(timeout<210);
						// This is reached only after 210 rounds pass with no matching sender.
						pluginUtil.stopProgresdialog();
						runOnUiThread(new Runnable(){
							public void run(){
								pluginUtil.setDialog(Editiklan.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
							}
						});
					}
				}.start();
			}
		});
	}
}
