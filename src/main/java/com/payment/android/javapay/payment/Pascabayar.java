/*
 * Checks a bill for a customer ID and then pays it, by sending text commands through a MyXMPP
 * connection and waiting for the reply. The ID field's watcher decides which controls are usable,
 * and any later edit of the ID disables pay again. The check button logs the command in tbHistory,
 * sends it, and then polls the shared received-sender and received-message values on a background
 * thread until a reply arrives or the wait runs out. A reply that parses fills the bill and fee
 * views and enables pay. Pay sends a second command, then closes both this screen and the menu
 * screen without waiting for a reply.
 */
package com.payment.android.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Pascabayar extends Activity {
	
	private MyXMPP ym;
	private Sharedpref sp;
	private format f;
	private plugin p;
	private tbHistory th;
	private Button bCek,bBayar,bCari,bCari2;
	private EditText etCari;
	private TextView tvTagihan,tvFee;
	private EditText etIdpel,etHppelanggan;
	/**
	 * Holds the check reply split on "/"; it is written and read only inside the UI-thread
	 * runnable that parses the reply.
	 */
	private String[] temps;
	/**
	 * Written by the background threads and read by the UI-thread runnables they post, so each
	 * reply is kept here until it has been shown.
	 */
	private String idpel,hppelanggan,msg;
	/**
	 * Counts passes of the wait loop; it is reset to 0 before each wait and again after a timeout.
	 */
	private int timeout=0;
	/**
	 * Request code for the contact picker; onActivityResult handles only results that carry this
	 * code.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_pascabayar);
	 ym=new MyXMPP();
	 ym.isLogin();
	 f=new format();
	 p=new plugin();
	 th=new tbHistory(this);
	 sp=new Sharedpref(this);
	 sp.setActive_time(f.getNown());
	 sp.setTimeouts(f.getNown());
	 sp.setCommit();
	 // Both listeners must be set up before the user can type, because the ID watcher uses the
	 // button fields that addListenerButton assigns.
	 addListenerEditText();
	 addListenerButton();
	 }
	
	private void addListenerEditText() 
	{
		etIdpel = (EditText) findViewById(R.id.et_idpel);
		etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		tvTagihan=(TextView)findViewById(R.id.tv_tagihan);
		tvFee=(TextView)findViewById(R.id.tv_fee);
		etHppelanggan.setEnabled(false);
		
		etIdpel.addTextChangedListener(new TextWatcher() {		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
					// The ID field needs more than 9 characters before the phone field, the check
					// button and the second contact button are enabled. Any edit of the ID also
					// disables pay, so a bill checked for one ID cannot be paid under an edited ID.
					if(s.length()>9){
						etHppelanggan.setEnabled(true);
						bCek.setEnabled(true);
						bBayar.setEnabled(false);
						bCari2.setEnabled(true);
						
						// Each setText below fires this watcher again from inside the call, so a
						// nested pass cleans the new text; e.g. "0812-345 678" ends as
						// "0812345678". "+6281234567890" becomes "081234567890". Input of 9
						// characters or fewer is never cleaned, and text that drops to 9 or fewer
						// after cleaning disables the controls again in the nested pass.
						String nt=s.toString();
						if(nt.contains(" ")){
							nt=nt.replace(" ","");
							etIdpel.setText(nt);
						}
						if(nt.contains("+62")){
							nt=nt.replace("+62","0");
							etIdpel.setText(nt);
						}
						if(nt.contains("-")){
							nt=nt.replace("-","");
							etIdpel.setText(nt);
						}
						if(nt.contains("(")||nt.contains(")")){
							nt=nt.replace("(","").replace(")","");
							etIdpel.setText(nt);
						}		
					}
					else{etHppelanggan.setEnabled(false);bCek.setEnabled(false);bBayar.setEnabled(false);bCari2.setEnabled(false);}

			}	
				
		});
		
		etHppelanggan.addTextChangedListener(new TextWatcher() {		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
					// Cleans the phone field with the same re-entrant setText steps, but only once
					// it is longer than 3 characters; it never changes which buttons are enabled.
					if(s.length()>3){
						String nt=s.toString();
						if(nt.contains(" ")){
							nt=nt.replace(" ","");
							etHppelanggan.setText(nt);
						}
						if(nt.contains("+62")){
							nt=nt.replace("+62","0");
							etHppelanggan.setText(nt);
						}
						if(nt.contains("-")){
							nt=nt.replace("-","");
							etHppelanggan.setText(nt);
						}
						if(nt.contains("(")||nt.contains(")")){
							nt=nt.replace("(","").replace(")","");
							etHppelanggan.setText(nt);
						}		
					}
			}	
				
		});

	}
	
		private void addListenerButton() 
		{
			bBayar = (Button) findViewById(R.id.b_bayar);
			bCek = (Button) findViewById(R.id.b_cek);
			bCari = (Button) findViewById(R.id.b_cari);
			bCari2 = (Button) findViewById(R.id.b_cari2);
			// Check, pay and the second contact button start disabled, and only the ID watcher
			// enables them.
			bCek.setEnabled(false);
			bBayar.setEnabled(false);
			bCari2.setEnabled(false);
			
			bCari.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// etCari records which field the picked contact number goes into;
					// contactPicked writes to whichever field was set last.
					etCari=etIdpel;
					pickContact(v);
				}
			});
			
			bCari2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					etCari=etHppelanggan;
					pickContact(v);
				}
			});
	
			bCek.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					idpel=etIdpel.getText().toString();
					hppelanggan=etHppelanggan.getText().toString();
					// A non-empty phone gets a leading dot so it can be appended to the command,
					// e.g. "0812" becomes ".0812"; an empty phone adds nothing.
					hppelanggan=(!hppelanggan.isEmpty())?"."+hppelanggan:"";
					
					// The thread below goes ahead when p.getValueDialog() returns "1", stops on
					// "2" and keeps looping on any other value, so the value is reset to "-"
					// before the dialog is shown.
					p.setValueDialog("-");	
					p.setYesNoDialog(Pascabayar.this,"Anda Yakin Melakukan Cek PLN Pascabayar Dengan ID Pelanggan "+idpel+"?","CEK","BATAL",false);
					
					new Thread() {
						@Override
						public void run() {
						do{
							p.setDelay(1);
							if(p.getValueDialog().equals("1"))
							{
									// Both received values are set to "-" before sending, so the
									// wait loop leaves only when getReceivedFrom() returns a value
									// contained in server.getYmSender().
									ym.setReceivedFrom("-");
									ym.setReceivedMsg("-");
									th.open();
									// The history entry stores the literal text "pin" where the
									// sent command holds sp.getPin(); e.g. ID "123456789012" with
									// phone ".0812" is logged as
									// "PASCA.PLN.123456789012.pin.0812". Status "1" marks the
									// outgoing command, "2" a normal reply and "3" a reply
									// containing "GAGAL".
									th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),"PASCA.PLN."+idpel+".pin"+hppelanggan,"1");				
									ym.sendMessanges(server.getYmCenter(),"PASCA.PLN."+idpel+"."+sp.getPin()+hppelanggan,sp.getImei(),sp.getTipe(),
											sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
									th.close();
									runOnUiThread(new Runnable() {
	            					@Override
	            					public void run() {
	            						p.setProgresdialog(Pascabayar.this,"","Mohon tunggu");
	            				    }});
									// wait up to 210 seconds for the server's reply
									timeout=0;
									while(true)
									{
										timeout++;
										p.setDelay(1);
					            		if(server.getYmSender().contains(ym.getReceivedFrom()))
					            		{
					            			p.stopProgresdialog();
											msg=ym.getReceivedMsg();
											// A reply containing "GAGAL" is logged with status 3,
											// and the ID is cleared, which makes the ID watcher
											// disable check and pay.
											if(msg.contains("GAGAL")){
												th.open();
												th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),msg,"3");
												th.close();
												runOnUiThread(new Runnable() {
												@Override
												public void run() {			    						
												etIdpel.setText("");
												p.setDialog(Pascabayar.this,msg);
											}});
												break;
											}
											else{
					            			th.open();
											th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),msg,"2");
											th.close();
					            			runOnUiThread(new Runnable() {
											@Override
					            			public void run() {
					            		    	// The reply must split into at least four "/" parts,
					            		    	// and part 3 must hold "RP" before "MODAL" and "FEE"
					            		    	// before "FORMAT". Any other reply is shown as it
					            		    	// came. The +3 and +4 skip the marker plus
					            		    	// one more character; the -2 drops the two
					            		    	// characters before the next marker.
					            		    	temps=msg.split("/");
					            		    	// For example, the reply "A/ID1234/NAMA/RP:150000,
					            		    	// MODAL 0 FEE:2500, FORMAT" shows "1234/150000/NAMA"
					            		    	// as the bill and "2500" as the fee. A missing
					            		    	// marker makes indexOf return -1, and the resulting
					            		    	// index or bounds exception is caught below.
					            		    	try{
					            		    	tvTagihan.setText(temps[1].substring(2)+"/"+temps[3].substring(temps[3].indexOf("RP")+3, temps[3].indexOf("MODAL")-2)+"/"+temps[2]);
					            		    	tvFee.setText(temps[3].substring(temps[3].indexOf("FEE")+4, temps[3].indexOf("FORMAT")-2));
					            		    	// Pay is enabled only after both views are filled.
					            		    	bBayar.setEnabled(true);
					            		    	}catch(RuntimeException e){
					            		    		p.setDialog(Pascabayar.this,msg);
					            		    	}
											}});
					            			break;
											}
					            		}
					            		else 
					            		{
					            			// After 210 passes with no matching sender, the
					            			// progress dialog ends and a timeout message is shown.
					            			if(timeout>=210){
					            			p.stopProgresdialog();
					            			runOnUiThread(new Runnable() {
					            		    @Override
					            			public void run() {
					            				p.setDialog(Pascabayar.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
					            			}});
					            			timeout=0;
					            			break;
					            			}
					            		}
									}
								// Leaves the confirm loop after the wait ends, whatever its
								// outcome.
								break;
								}	
							else if(p.getValueDialog().equals("2")){break;	}
						}while(true);
						}
					}.start();
				}
			});
			
			bBayar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					idpel=etIdpel.getText().toString();
					hppelanggan=etHppelanggan.getText().toString();
					hppelanggan=(!hppelanggan.isEmpty())?"."+hppelanggan:"";
					
					p.setValueDialog("-");	
					p.setYesNoDialog(Pascabayar.this,"Anda Yakin Membayar PLN Pascabayar Dengan ID Pelanggan "+idpel+"?","BAYAR","BATAL",false);
					
					new Thread() {
						@Override
						public void run() {
						do{
							p.setDelay(1);
							if(p.getValueDialog().equals("1"))
							{
									th.open();
									// Logged the same way as the check command, with "pin" written
									// in place of the PIN value.
									th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),"PASCA.BYRPLN."+idpel+".pin"+hppelanggan,"1");				
									ym.sendMessanges(server.getYmCenter(),"PASCA.BYRPLN."+idpel+"."+sp.getPin()+hppelanggan,sp.getImei(),sp.getTipe(),
											sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
									runOnUiThread(new Runnable() {
	            					@Override
	            					public void run() {
	            						p.setToast(getBaseContext(),"Pembayaran PLN Pascabayar "+idpel+" sedang diproses");
	            				    }});
										th.close();
										// Payment.pA is the menu activity that Payment stores in
										// onCreate; finishing it and then this activity returns
										// the user past both screens.
										Payment.pA.finish();
										finish();
								break;
								}	
							else if(p.getValueDialog().equals("2")){break;	}
						}while(true);
						}
					}.start();
				}
			});
		}
		
		public void pickContact(View v) 
		{
			// Picking from the phone content URI returns the URI of a single phone-number row.
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
		}
		
		@Override
		protected void onActivityResult(int reqCode, int resultCode, Intent data) 
		{
			// A cancelled or failed pick is only logged, and request codes other than
			// RESULT_PICK_CONTACT are ignored.
			if (resultCode == RESULT_OK) 
			{
				switch (reqCode) 
				{
				case RESULT_PICK_CONTACT:
					contactPicked(data);
					break;
				}
			} 
			else 
			{
				Log.e("MainActivity", "Failed to pick contact");
			}
		}

		private void contactPicked(Intent data) 
		{
			Cursor cursor = null;
			try {
				// Get the URI that points to the selected contact
				Uri contactUri = data.getData();
				// The DATA column of a phone row holds the number. It is written unchanged into
				// etCari, so that field's watcher cleans it; any exception, such as a null Intent,
				// is printed, and the cursor is closed in every case.
				cursor = getContentResolver().query(contactUri, null, null, null, null);
				// Let's move to the first row in the cursor
				cursor.moveToFirst();
				// Get the contact's number
				int columnIndexNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
				String contactNumber = cursor.getString(columnIndexNumber);
				etCari.setText(contactNumber);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null) cursor.close();
			}
		}
}
