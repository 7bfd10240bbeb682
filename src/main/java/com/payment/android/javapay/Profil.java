/*
 * Shows the agent's profile from a cache in prefs and lets the user refresh it over XMPP, no more
 * often than once every 15 minutes. The cache has three table slots: 1 holds the raw eight-line
 * reply, 2 holds the refresh time for display, and 3 holds a yyMMddHHmm stamp that decides whether
 * the update button is enabled. A refresh sends SALDO, waits for a reply from the sender, then
 * sends DLINE and appends the second reply. The combined text is saved and drawn by setProfils.
 */
package com.payment.android.javapay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import data.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;

public class Profil extends Activity {
	/*buttons*/
	private Button bUpdate;
	/*plugins*/
	private plugin helper;
	private format formatter;
	private Sharedpref prefs;
	/*xmpp*/
	private MyXMPP xmpp;
	/*variables*/
	private String[] profils, rows;
	private String tanggal, saldo, tdownline, pemakaian, bonus, info, msg, idagen, nama;
	private int timeout = 0;
	/*component*/
	private TextView tvTipe, tvImei, tvOperator, tvIdagen, tvNama, tvSaldo, tvPemakaian, tvBonus, tvTdownline, tvTanggal, tvInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profil);
		xmpp = new MyXMPP();
		xmpp.isLogin();
		
		/*plugin*/
		formatter = new format();
		prefs = new Sharedpref(this);
		// Opening this screen refreshes both the active-time and timeout timestamps in prefs.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		helper = new plugin();
		/*get preferences*/
		profils = new String[3];
		profils[0] = prefs.getFromtable(1);
		profils[1] = prefs.getFromtable(2);
		
		/*components*/
		tvTipe = (TextView) findViewById(R.id.tv_isitype);
		tvImei = (TextView) findViewById(R.id.tv_isiimei);
		tvOperator = (TextView) findViewById(R.id.tv_isioperator);
		tvIdagen = (TextView) findViewById(R.id.tv_isiidagen);
		tvNama = (TextView) findViewById(R.id.tv_isinama);
		tvSaldo = (TextView) findViewById(R.id.tv_isisaldo);
		tvPemakaian = (TextView) findViewById(R.id.tv_isipemakaian);
		tvTdownline = (TextView) findViewById(R.id.tv_isitdownline);
		tvBonus = (TextView) findViewById(R.id.tv_isibonus);
		tvTanggal = (TextView) findViewById(R.id.tv_isitanggal);
		tvInfo = (TextView) findViewById(R.id.tv_isiinfo);
		
		// A cache is used only if it is present (not "-") and has exactly 8 lines. Otherwise the
		// stamp is set to 15, which is below any formatted current time, so the button starts
		// enabled.
		if (!profils[0].equals("-") && profils[0].split("\n").length==8) {
			profils[2] = prefs.getFromtable(3);
			setProfils(profils[0],profils[1]);
		} else {
			profils[2] = "15";
		}
		
		addListenerButton();
	}

	private void addListenerButton() {
		bUpdate = (Button) findViewById(R.id.b_update);
		//menyamakan waktu
		if (Long.valueOf(new SimpleDateFormat("yyMMddHHmm").format(new Date(System.currentTimeMillis() - 15 * 60000))) >= Long.valueOf(profils[2])){
			bUpdate.setEnabled(true);
		} else{
			bUpdate.setEnabled(false);
		}
		//button
		bUpdate.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Clears the last sender and message to "-" before sending, so the loop below
				// waits for a reply to this request.
				xmpp.setReceivedFrom("-");
				xmpp.setReceivedMsg("-");
				xmpp.sendMessanges(server.getYmCenter(), "SALDO", prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
				//dialog
				helper.setProgresdialog(Profil.this, "", "Mohon tunggu");
				new Thread() {
	                public void run() {
	                	while (true) {
		                		// The timeout counter rises once per setDelay(1) tick and is
		                		// shared by both waits, so 90 ticks cover the SALDO and DLINE
		                		// replies together. It is reset only when a timeout fires.
		                		timeout++;helper.setDelay(1);
		        	     		if (((server.getYmSender()).contains(xmpp.getReceivedFrom()))) {
		        	     			msg =  xmpp.getReceivedMsg();
			        	     		xmpp.setReceivedFrom("-");
			        	     		helper.setDelay(3);
			        	     		//mengirim extra chat
			        	     		xmpp.sendMessanges(server.getYmCenter(), "DLINE", prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
			        	     		while (true){
			        	     			//--------------------------------------delay
			                			   timeout++;helper.setDelay(1);
				            			   //------------------------------intercrption
				        	     		   if ((server.getYmSender()).contains(xmpp.getReceivedFrom())) {
				        	     			   // The DLINE reply is appended on a new line. The
				        	     			   // saved text therefore needs both replies to reach
				        	     			   // the 8 lines that setProfils parses.
				        	     			   msg = msg+"\n"+xmpp.getReceivedMsg();
				        	     			   //save profil
				        	     			   prefs.setFromtable(msg, 1);
				        	     			   prefs.setFromtable(formatter.getToday("dd/MM/yyyy HH:mm:ss"), 2);
				        	     			   prefs.setFromtable(formatter.getToday("yyMMddHHmm"), 3);
				        	     			   prefs.setCommit();
				        	     			   helper.stopProgresdialog();
				        	     			   runOnUiThread(new Runnable() {
										   	  		public void run() {
				        	     						// Only an 8-line reply is drawn, and it disables the
				        	     						// button until the next 15-minute window. Any other
				        	     						// reply is shown as-is in a dialog.
				        	     						if (msg.split("\n").length==8) {
				        	     							setProfils(msg, formatter.getToday("dd/MM/yyyy HH:mm:ss"));
				        	     							bUpdate.setEnabled(false);
				        	     						} else helper.setDialog(Profil.this, msg);
				        	     					}});
				        	     			   break;
				            			   }
				        	     		   //--------------------------------timeout 1
				        	     		   if (timeout >= 90) {
				        	     			   	helper.stopProgresdialog();
				        	     			    runOnUiThread(new Runnable() {
									   	  		public void run() {
			        	     							helper.setDialog(Profil.this, "TIMEOUT, Silahkan perikasa jaringan dan ulangi lagi");
			        	     						}
			        	     					});
			        	     		   		    timeout = 0;
			        	     		   		    break;
			        	     		   	   }
			                		}
			        	     		// Ends the outer loop after the inner loop finishes, whether
			        	     		// it got a reply or timed out.
			        	     		break;
		        	     		}
		        	     		//--------------------------------timeout 0
			        	     	if (timeout >= 90) {
			        	     			helper.stopProgresdialog();
			        	     			runOnUiThread(new Runnable() {
											   public void run() {
			        	     						helper.setDialog(Profil.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
     		        	     					}
     		        	     			});
			    		                timeout = 0;
			        	     			break;
			        	     		}
	                	}
	                }
	            }.start();
			}
		});
	}
	
	private void setProfils(String pesan, String date){
		rows = pesan.split("\n");
		//mengambil data
		idagen = rows[0].substring(0, rows[0].indexOf("-"));
		nama = rows[0].substring(rows[0].indexOf("-")+2);
		saldo = rows[1].substring(rows[1].indexOf(":")+2);
		// date.substring(0, 10) keeps the dd/MM/yyyy part of the stored timestamp and reformats it
		// next to the usage value.
		pemakaian = rows[3].substring(rows[3].indexOf(":")+2)+" ("+formatter.getDate("dd MMM yyyy", date.substring(0, 10), "dd/MM/yyyy")+")";
		tdownline = rows[7].substring(rows[7].indexOf(":")+2, rows[7].indexOf("."))+" ("+formatter.getDate("MMM yyyy", date.substring(0, 10), "dd/MM/yyyy")+")";
		bonus = rows[4].substring(rows[4].indexOf(":")+2, rows[4].indexOf(","));
		info = rows[6].substring(2);
		tanggal = date;
		//components
		tvTipe.setText(prefs.getTipe());
		tvImei.setText(prefs.getImei());
		tvOperator.setText(prefs.getOperator());
		tvIdagen.setText(idagen);
		tvNama.setText(nama);
		tvSaldo.setText(saldo);
		tvPemakaian.setText(pemakaian);
		tvTdownline.setText(tdownline);
		tvBonus.setText(bonus);
		tvInfo.setText(info);
		tvTanggal.setText(tanggal);
	}
}
