/*
 * Orders a deposit ticket for an amount typed into a field and shows the server's reply for the
 * bank picked in the spinner. A text watcher reformats the amount and turns the buttons on or off.
 * The order button asks for confirmation, then a background thread polls the dialog value: "1"
 * logs a history row, sends "TIKET.<amount>.<pin>" through the messenger and polls for a reply;
 * "2" cancels. A valid reply fills tvJumlah and enables the second button, which opens the
 * selected bank's login page in a browser.
 */
package com.payment.android.javapay.lain;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Tiket extends Activity {
	private String msg,tiket;
	private TextView tvJumlah;
	private plugin pluginUtil;
	private tbHistory historyDb;
	private Spinner sBank;
	private Button bPesan,ibButton;
	private MyXMPP messenger;
	private format formatter;
	private Sharedpref prefs;
	private EditText etTiket;
	/**
	 * Counts polling passes while waiting for a reply. The loop gives up after 210 passes.
	 */
	private int timeout=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiket);
		messenger=new MyXMPP();
		messenger.isLogin();
		formatter=new format();
		pluginUtil=new plugin();
		historyDb=new tbHistory(this);
		prefs=new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		
		tvJumlah=(TextView) findViewById(R.id.tv_jumlah);
		etTiket=(EditText) findViewById(R.id.et_tiket);
		
		addItemsOnSpinnerNominal(new String[]{"BCA","BNI","BRI","MANDIRI"});
		addListenerEdittext();
		addListenerButton();
	}
	
	private void addListenerButton() {
		bPesan=(Button) findViewById(R.id.b_pesan);
		ibButton=(Button) findViewById(R.id.b_ib);
		// Both buttons start disabled. The watcher enables ordering at six characters, and the
		// bank button is enabled only after a good reply.
		bPesan.setEnabled(false);
		ibButton.setEnabled(false);
		bPesan.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				pluginUtil.setValueDialog("-");
		    	// Removes the formatting dots so only digits remain, e.g. "1.500.000" becomes
		    	// "1500000".
		    	tiket=etTiket.getText().toString().replace(".", "");
		  	    pluginUtil.setYesNoDialog(Tiket.this, "Anda Memesan Tiket Sejumlah "+formatter.getMoneyformat(tiket)+"?", "PESAN" , "BATAL", false);
		    	new Thread(){
		   			public void run(){
		   				// Loops until the confirmation dialog is answered: "1" places the order,
		   				// "2" leaves the loop, and any other value keeps waiting.
		   				do{
		   					pluginUtil.setDelay(1);
		    					if(pluginUtil.getValueDialog().equals("1")){
			  	      	    	// Setting the received fields to "-" keeps an older message from
			  	      	    	// being read as the answer to this order.
			  	      	    	messenger.setReceivedFrom("-");
			  	      	    	messenger.setReceivedMsg("-");
			  	      	    	historyDb.open();
						    	// The history row stores the literal word "pin" where the sent
						    	// message carries prefs.getPin().
						    	historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "TIKET."+tiket+".pin", "1");
						    	messenger.sendMessanges(server.getYmCenter(), "TIKET."+tiket+"."+prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
	 				            runOnUiThread(new Runnable(){
			  	       	    		public void run(){
			  	       	    			pluginUtil.setProgresdialog(Tiket.this, "", "Mohon tunggu");
			  	       	    		}
			  	       			});
	 				            timeout=0;
	 				        	// poll for the server reply until the counter runs out
	 				        	do{
		   				        	timeout++;
			 						pluginUtil.setDelay(1);
			 						// A reply counts once the messenger's last sender appears in
			 						// server.getYmSender().
			 						if(server.getYmSender().contains(messenger.getReceivedFrom())){
			 							pluginUtil.stopProgresdialog();					 	
			 							msg=messenger.getReceivedMsg();
			 							if(msg.contains("(NOMINAL HRS SAMA)")){
			 								String msgs[]=msg.split("\n");
			 								msg=msgs[0].replace("SLHKN TRANSFER ", "")+"\n";
		 									for(int i=1;i<=4;i++){
		 										if(msgs[i].contains(sBank.getSelectedItem().toString())){
		 											msg+=msgs[i];
		 											break;
		 										}
		 									}
			 							}
							            // A reply with "GGN" or "GANGGUAN" is shown only as a
							            // dialog, and the bank button stays disabled.
							            if(msg.contains("GGN") || msg.contains("GANGGUAN")){
							            	runOnUiThread(new Runnable(){
				   	       	    		public void run(){
				   	       	    			pluginUtil.setDialog(Tiket.this, msg);
				   	       	    		}
						                });
							            }else{
			            	                runOnUiThread(new Runnable(){
						       	    		public void run(){
						    					tvJumlah.setText(msg);
						    					ibButton.setEnabled(true);
						       	    		}
						               });
							            }		            	
								        // Returning ends the thread, so the timeout dialog below
								        // appears only when no reply arrived.
								        return;
			 						}
			 					}while(timeout<210);				    
				    			pluginUtil.stopProgresdialog();
				    			runOnUiThread(new Runnable(){
			  	       	       		public void run(){
			  	       	       			pluginUtil.setDialog(Tiket.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
			  	       	       		}
			  		        	});
				    		    // The counter is reset so the next order starts its wait from
				    		    // zero.
				    		    timeout=0;
		    					break;
			    			}else if(pluginUtil.getValueDialog().equals("2")){
			    				break;
				    		}
		    			}while(true);
	    			}
		  	    }.start();
			}
		});
		
		ibButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Maps the spinner label to a login page. Any label other than the first three
				// checked falls through to the last address.
				String bank=sBank.getSelectedItem().toString(),url;
				if(bank.equals("MANDIRI")) url="https://ib.bankmandiri.co.id/retail/Login.do?action=form&lang=in_ID";
				else if(bank.equals("BNI")) url="https://ibank.bni.co.id/";
				else if(bank.equals("BCA")) url="https://ibank.klikbca.com/";
				else url="https://ib.bri.co.id/ib-bri/";
				setLink(url);
			}
		});
	}

	private void addListenerEdittext() {
		etTiket.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				// The watcher removes itself while setText rewrites the field, otherwise each
				// rewrite would call afterTextChanged again. It is added back at the end.
				etTiket.removeTextChangedListener(this);
				// Only 1 to 11 characters are reformatted. Dots from the previous pass are
				// stripped first, so each keystroke formats plain digits, and the cursor moves to
				// the end.
				if(s.length()<12 && s.length()>0){
					tiket=String.valueOf(s);
		  			tiket=tiket.replace(".", "");
		  			etTiket.setText(formatter.getMoneyformat(tiket));
		  			etTiket.setSelection(etTiket.getText().length());
				}else if(s.length()<=0){
					etTiket.setText("");
				}
				// Under six characters disables both buttons. At six or more, only ordering is
				// enabled.
				if(s.length()<6){
		  	    	bPesan.setEnabled(false);
		  	    	ibButton.setEnabled(false);
				}else{			  	    	
		  	    	bPesan.setEnabled(true);
				}
				etTiket.addTextChangedListener(this);
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
	}

	/**
	 * The spinner labels are matched by text in the ibButton handler and in the reply filter, so
	 * they must stay the same as those strings.
	 */
	private void addItemsOnSpinnerNominal(String[] nominal) {
		sBank=(Spinner) findViewById(R.id.s_bank);
	      ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nominal);
	      dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      sBank.setAdapter(dataAdapter);
	}
	
	private void setLink(String url) {
		// ACTION_VIEW hands the address to whichever installed app handles it.
		Intent sin=new Intent(Intent.ACTION_VIEW);
		sin.setData(Uri.parse(url));
		startActivity(sin);
	}
}
