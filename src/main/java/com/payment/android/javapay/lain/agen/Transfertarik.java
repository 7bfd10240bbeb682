/*
 * onCreate reads the intent extras to restore the spinner and the number, so the screen works both
 * when opened fresh and when rebuilt after a contact pick. Send validates the input, asks for
 * confirmation, then starts a worker thread. The worker waits for the answer, logs and sends the
 * command and polls messenger for up to 210 rounds, posting every view change to the UI thread.
 * The spinner text picks the command word (upper-cased) and the wording of the question.
 */
package com.payment.android.javapay.lain.agen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.payment.android.javapay.R;
import com.payment.android.javapay.lain.Lain;
import com.payment.android.javapay.pulsa.Contact;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

/**
 * Moves balance to a downline member (TRANSFER) or pulls a wrong transfer back (TARIK):
 * sends <TRANSFER|TARIK>.<nomor hp>.<jumlah>.<pin>, minimum Rp 10.000, and waits for the
 * center's reply ("|SUKSES" toast and close, "GAGAL" dialog). pulsa.Contact (class "tt") returns
 * here with extras "pos" (spinner position) and "tujuan" (number).
 */
public class Transfertarik extends Activity {
	/**
	 * These values are captured on the UI thread at tap time and read later by the worker. msg is
	 * handed from the worker to the posted Runnable.
	 */
	private String msg,jenis,nomor,nominal;
	private plugin pluginUtil;
	private tbHistory historyDb;
	private Spinner sJenis;
	private Button bCari,bKirim;
	private MyXMPP messenger;
	private format formatter;
	private Sharedpref prefs;
	private EditText etNomortujuan,etNominal;
	private int timeout=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfertarik);
		messenger=new MyXMPP();
		messenger.isLogin();
		formatter=new format();
		pluginUtil=new plugin();
		historyDb=new tbHistory(this);
		prefs=new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		
		etNomortujuan=(EditText) findViewById(R.id.et_nomortujuan);
		etNominal=(EditText) findViewById(R.id.et_nominal);
		sJenis=(Spinner) findViewById(R.id.s_jenis);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"Transfer","Tarik"});
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sJenis.setAdapter(dataAdapter);
		// Without a "pos" extra the spinner starts at position 0, Transfer.
		sJenis.setSelection(getIntent().getIntExtra("pos", 0));
		etNomortujuan.setText(getIntent().getStringExtra("tujuan"));
		addListenerButton();
	}
	
	private void addListenerButton() {
		bCari=(Button) findViewById(R.id.b_cari);
		bKirim=(Button) findViewById(R.id.b_kirim);
		// Closes this screen instead of waiting for a result, because the selection comes back
		// through a new launch with extras. pos is passed along so the chosen type survives the
		// round trip.
		bCari.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent sin=new Intent(Transfertarik.this, Contact.class);
				sin.putExtra("class", "tt");
				sin.putExtra("pos", sJenis.getSelectedItemPosition());
				startActivity(sin);
				finish();
			}
		});
		bKirim.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				jenis=sJenis.getSelectedItem().toString();
				// Formatting is stripped in order: spaces, "-", "(", ")", and then "+62" becomes
				// "0". For example, "+62 (812) 345-6789" ends as "08123456789".
				nomor=etNomortujuan.getText().toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "").replace("+62", "0");
				nominal=etNominal.getText().toString();
				if(nomor.length()<7){
					pluginUtil.setDialog(Transfertarik.this, "Nomor HP member harus diisi");
					return;
				}
				// The length test runs first so an empty field never reaches Integer.valueOf. With
				// this check "9500" is refused and "10000" passes.
				if(nominal.length()==0 || Integer.valueOf(nominal)<10000){
					pluginUtil.setDialog(Transfertarik.this, "Minimal "+jenis+" saldo Rp 10.000");
					return;
				}
				pluginUtil.setValueDialog("-");
		  	    // The question reads "Ke" for Transfer and "Dari" for Tarik, and the confirm
		  	    // button shows the type in capitals.
		  	    pluginUtil.setYesNoDialog(Transfertarik.this, "Anda Yakin "+jenis+" Saldo Rp "+formatter.getMoneyformat(nominal)+(jenis.equals("Transfer")?" Ke":" Dari")+" Nomor "+nomor+"?", jenis.toUpperCase() , "BATAL", false);
		    	new Thread(){
		   			public void run(){
		   				do{
		   					pluginUtil.setDelay(1);
		    				// Only "1" sends and "2" leaves the loop; any other value keeps it
		    				// polling every setDelay(1).
		    				if(pluginUtil.getValueDialog().equals("1")){
			  	      	    	messenger.setReceivedFrom("-");
			  	      	    	messenger.setReceivedMsg("-");
			  	      	    	historyDb.open();
						    	// History keeps the command with the word pin in place of the real
						    	// PIN.
						    	historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), jenis.toUpperCase()+"."+nomor+"."+nominal+".pin", "1");
						    	historyDb.close();
						    	messenger.sendMessanges(server.getYmCenter(), jenis.toUpperCase()+"."+nomor+"."+nominal+"."+prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
	 				            runOnUiThread(new Runnable(){
			  	       	    		public void run(){
			  	       	    			pluginUtil.setProgresdialog(Transfertarik.this, "", "Mohon tunggu");
			  	       	    		}
			  	       			});
	 				            timeout=0;
	 				        	// poll for the server reply until the counter runs out
	 				        	do{
		   				        	timeout++;
			 						pluginUtil.setDelay(1);
			 						// The wait ends only when the recorded sender is one that
			 						// server.getYmSender() contains. After 210 rounds the timeout
			 						// dialog is posted instead.
			 						if(server.getYmSender().contains(messenger.getReceivedFrom())){
			 							pluginUtil.stopProgresdialog();					 	
			 							msg=messenger.getReceivedMsg();
			 							runOnUiThread(new Runnable(){
			 								public void run(){
			 									if(msg.contains("GAGAL")){
			 										pluginUtil.setDialog(Transfertarik.this, msg);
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
			  	       	       			pluginUtil.setDialog(Transfertarik.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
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
