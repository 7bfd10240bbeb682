/*
 * Each tap validates the number, shows a yes/no dialog and starts a worker thread. That thread
 * polls for the answer, then logs the command, sends it and polls messenger for the reply. The
 * worker never changes views itself: the progress, result and timeout dialogs are all posted with
 * runOnUiThread. The reply fields are set to "-" before sending, so a reply left from earlier
 * cannot end the wait at once.
 */
package com.payment.android.javapay.lain.agen;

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
 * Activates a downline member by number: sends MEMBER.AKTIF.<nomor hp>.<pin> and waits for the
 * center's reply ("|SUKSES" toast and close, "GAGAL" dialog). Shares activity_member with
 * Daftarmember, the name field hidden.
 */
public class Aktifasimember extends Activity {
	/**
	 * nomor is captured on the UI thread at tap time and read later by the worker. msg is written
	 * by the worker and read by the posted Runnable.
	 */
	private String msg,nomor;
	private plugin pluginUtil;
	private tbHistory historyDb;
	private Button bKirim;
	private MyXMPP messenger;
	private format formatter;
	private Sharedpref prefs;
	private EditText etNomorhp;
	/**
	 * Poll counter for the reply wait, set back to zero before each wait.
	 */
	private int timeout=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		messenger=new MyXMPP();
		messenger.isLogin();
		formatter=new format();
		pluginUtil=new plugin();
		historyDb=new tbHistory(this);
		prefs=new Sharedpref(this);
		// Active time and timeouts are stamped with the current time and committed as soon as the
		// screen opens.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		
		// The shared layout has a name row that activation has no use for.
		findViewById(R.id.tv_nama).setVisibility(View.GONE);
		findViewById(R.id.et_nama).setVisibility(View.GONE);
		etNomorhp=(EditText) findViewById(R.id.et_nomorhp);
		addListenerButton();
	}
	
	private void addListenerButton() {
		bKirim=(Button) findViewById(R.id.b_kirim);
		bKirim.setText("AKTIFKAN");
		bKirim.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				nomor=etNomorhp.getText().toString().trim();
				// After trimming, anything under seven characters is rejected before any dialog
				// appears; for example "081234" has six and stops here.
				if(nomor.length()<7){
					pluginUtil.setDialog(Aktifasimember.this, "Nomor HP member harus diisi");
					return;
				}
				// Setting the value to "-" first keeps an answer from an earlier dialog from being
				// read as this one.
				pluginUtil.setValueDialog("-");
		  	    pluginUtil.setYesNoDialog(Aktifasimember.this, "Anda Mengaktifkan Member Nomor "+nomor+"?", "AKTIFKAN" , "BATAL", false);
		    	new Thread(){
		   			public void run(){
		   				// Spins in setDelay(1) steps until the answer is "1" (send) or "2"
		   				// (cancel); any other value keeps it waiting.
		   				do{
		   					pluginUtil.setDelay(1);
		    				if(pluginUtil.getValueDialog().equals("1")){
			  	      	    	messenger.setReceivedFrom("-");
			  	      	    	messenger.setReceivedMsg("-");
			  	      	    	historyDb.open();
						    	historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "MEMBER.AKTIF."+nomor+".pin", "1");
						    	historyDb.close();
						    	messenger.sendMessanges(server.getYmCenter(), "MEMBER.AKTIF."+nomor+"."+prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
	 				            runOnUiThread(new Runnable(){
			  	       	    		public void run(){
			  	       	    			pluginUtil.setProgresdialog(Aktifasimember.this, "", "Mohon tunggu");
			  	       	    		}
			  	       			});
	 				            timeout=0;
	 				        	// poll for the server reply until the counter runs out
	 				        	do{
		   				        	timeout++;
			 						pluginUtil.setDelay(1);
			 						// The wait ends only when the recorded sender is one that
			 						// server.getYmSender() contains. After 210 rounds it gives up
			 						// and posts the timeout dialog.
			 						if(server.getYmSender().contains(messenger.getReceivedFrom())){
			 							pluginUtil.stopProgresdialog();					 	
			 							msg=messenger.getReceivedMsg();
			 							runOnUiThread(new Runnable(){
			 								public void run(){
			 									if(msg.contains("GAGAL")){
			 										pluginUtil.setDialog(Aktifasimember.this, msg);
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
				    			pluginUtil.stopProgresdialog();
				    			runOnUiThread(new Runnable(){
			  	       	       		public void run(){
			  	       	       			pluginUtil.setDialog(Aktifasimember.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
			  	       	       		}
			  		        	});
		    					break;
			    			}else if(pluginUtil.getValueDialog().equals("2")){
			    				break;
				    		}
		    			}while(true);
	    			}
		  	    }.start();
			}
		});
	}
}
