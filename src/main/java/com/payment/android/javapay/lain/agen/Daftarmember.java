/*
 * A tap checks both fields, asks for confirmation and hands the rest to a worker thread. The
 * worker waits for the answer, records the command in history, sends it and polls messenger for up
 * to 210 rounds. All view changes from the worker go through runOnUiThread. Clearing the reply
 * fields before the send means only a fresh reply can end the poll.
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
 * Registers a new downline member: sends MEMBER.DAFTAR.<nama>.<nomor hp>.<pin> and waits for the
 * center's reply ("|SUKSES" toast and close, "GAGAL" dialog).
 */
public class Daftarmember extends Activity {
	/**
	 * nama and nomor are read on the UI thread when tapped and used later by the worker. msg
	 * passes the reply from the worker to the posted Runnable.
	 */
	private String msg,nama,nomor;
	private plugin pluginUtil;
	private tbHistory historyDb;
	private Button bKirim;
	private MyXMPP messenger;
	private format formatter;
	private Sharedpref prefs;
	private EditText etNama,etNomorhp;
	/**
	 * Counts poll rounds and is set back to zero before each wait.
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
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		
		// Unlike activation, both rows of activity_member stay visible here.
		etNama=(EditText) findViewById(R.id.et_nama);
		etNomorhp=(EditText) findViewById(R.id.et_nomorhp);
		addListenerButton();
	}
	
	private void addListenerButton() {
		bKirim=(Button) findViewById(R.id.b_kirim);
		bKirim.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				nama=etNama.getText().toString().trim();
				nomor=etNomorhp.getText().toString().trim();
				// Both fields are required: an empty name, or a number under seven characters such
				// as "12345", stops here.
				if(nama.length()==0 || nomor.length()<7){
					pluginUtil.setDialog(Daftarmember.this, "Nama dan Nomor HP member harus diisi");
					return;
				}
				// The value goes back to "-" so a previous dialog's answer is not mistaken for
				// this one.
				pluginUtil.setValueDialog("-");
		  	    pluginUtil.setYesNoDialog(Daftarmember.this, "Anda Mendaftarkan Member "+nama+" Nomor "+nomor+"?", "DAFTAR" , "BATAL", false);
		    	new Thread(){
		   			public void run(){
		   				// Loops until the answer is "1" to register or "2" to drop the request.
		   				do{
		   					pluginUtil.setDelay(1);
		    				if(pluginUtil.getValueDialog().equals("1")){
			  	      	    	messenger.setReceivedFrom("-");
			  	      	    	messenger.setReceivedMsg("-");
			  	      	    	historyDb.open();
						    	// The history row puts the literal word pin where the sent command
						    	// carries the real PIN.
						    	historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "MEMBER.DAFTAR."+nama+"."+nomor+".pin", "1");
						    	historyDb.close();
						    	messenger.sendMessanges(server.getYmCenter(), "MEMBER.DAFTAR."+nama+"."+nomor+"."+prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
	 				            runOnUiThread(new Runnable(){
			  	       	    		public void run(){
			  	       	    			pluginUtil.setProgresdialog(Daftarmember.this, "", "Mohon tunggu");
			  	       	    		}
			  	       			});
	 				            timeout=0;
	 				        	// poll for the server reply until the counter runs out
	 				        	do{
		   				        	timeout++;
			 						pluginUtil.setDelay(1);
			 						// A reply counts only if its sender is contained in
			 						// server.getYmSender(). After 210 rounds without one, the
			 						// timeout dialog is shown.
			 						if(server.getYmSender().contains(messenger.getReceivedFrom())){
			 							pluginUtil.stopProgresdialog();					 	
			 							msg=messenger.getReceivedMsg();
			 							runOnUiThread(new Runnable(){
			 								public void run(){
			 									if(msg.contains("GAGAL")){
			 										pluginUtil.setDialog(Daftarmember.this, msg);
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
			  	       	       			pluginUtil.setDialog(Daftarmember.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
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
