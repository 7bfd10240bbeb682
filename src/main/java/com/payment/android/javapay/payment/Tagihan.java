/*
 * Subclasses only pass a label, shown in questions and toasts, and a code, used in commands. The
 * flow is ordered by button state. Typing more than nine characters of customer ID enables check
 * and the second contact button. A parsed check reply enables pay, and any later edit of the ID
 * turns pay off again. Check waits for and parses the reply on a worker thread; pay sends and
 * closes without waiting.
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

/**
 * Screen for checking and paying a postpaid bill (TV, finance, BPJS), the same flow as Telkom.
 * A check sends PASCA.<kode> and shows the bill; pay sends PASCA.BYR<kode> and closes the screen.
 * Each tile's screen is a subclass that gives its label and its kode.
 */
public abstract class Tagihan extends Activity{
	/**
	 * Set once by the subclass constructor. nama is only ever shown to the user; kode only goes
	 * into commands.
	 */
	private final String nama,kode;
	/**
	 * etCari is the field the next contact pick fills, and it is set just before the picker opens.
	 */
	private EditText etIdpel,etHppelanggan,etCari;
	private TextView tvTagihan,tvFee;
	private Button bBayar,bCek,bCari,bCari2;
	private String msg;
	private format f;
	private plugin p;
	private MyXMPP ym;
	private tbHistory th;
	private Sharedpref sp;
	private String idpel,hppelanggan;
	/**
	 * Pieces of the check reply, split on "/"; they are written and read inside the same UI
	 * Runnable.
	 */
	private String[] temps;
	/**
	 * Request code matched in onActivityResult to recognise the contact pick.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	
	/**
	 * Poll counter for the check reply, set back to zero before each wait and again on timeout.
	 */
	private int timeout=0;
	
	protected Tagihan(String nama,String kode){
		this.nama=nama;
		this.kode=kode;
	}
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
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
			// The order matters. The ID watcher touches bCek, bBayar and bCari2, which are only
			// assigned in addListenerButton, so the ID field's text must not change before both
			// methods have run.
			addListenerEditText();
	        addListenerButton();
	    } 
	 
	 private void addListenerEditText(){
		    etIdpel = (EditText) findViewById(R.id.et_idpel);
		    etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		    tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
		    tvFee = (TextView) findViewById(R.id.tv_fee);
		    etHppelanggan.setEnabled(false);
		    etIdpel.addTextChangedListener(new TextWatcher() {

		        public void afterTextChanged(Editable s) {
		            // More than nine characters enables the next steps. Pay is always turned off
		            // here, so an edited ID needs a new check.
		            if(s.length()>9){
		            	etHppelanggan.setEnabled(true);
		            	bCek.setEnabled(true);
		            	bBayar.setEnabled(false);
		            	bCari2.setEnabled(true);
			            // Cleaning only runs while the text is over nine characters, and each
			            // setText re-enters this watcher with the cleaned text. So the enabled
			            // state always ends up matching the final text. For example, "+62
			            // 812-3456" ends as "08123456", eight characters, which disables the
			            // buttons again.
			            String nt = s.toString();
			            if (nt.contains(" ")){
			                nt = nt.replace(" ", "");
			                etIdpel.setText(nt);
			            }
			            if (nt.contains("+62")){
			                nt = nt.replace("+62", "0");
			                etIdpel.setText(nt);
			            }
			            if (nt.contains("-")){
			                nt = nt.replace("-", "");
			                etIdpel.setText(nt);
			            }
			            if (nt.contains("(") || nt.contains(")") ){
			                nt = nt.replace("(", "").replace(")", "");
			                etIdpel.setText(nt);
			            }
			        }else{
			        	etHppelanggan.setEnabled(false);
			        	bCek.setEnabled(false);
			        	bBayar.setEnabled(false);
			        	bCari2.setEnabled(false);
			        }
		        }

		        public void beforeTextChanged(CharSequence s, int start,
		                                      int count, int after) {
		        }

		        public void onTextChanged(CharSequence s, int start,
		                                  int before, int count) {
		        }
		    });

		    etHppelanggan.addTextChangedListener(new TextWatcher() {

			      public void afterTextChanged(Editable s) {
			            // The customer phone is cleaned the same way once it has more than three
			            // characters; it never changes button state.
			            if(s.length()>3){
			            	String nt = s.toString();
			            if (nt.contains(" ")){
			                nt = nt.replace(" ", "");
			                etHppelanggan.setText(nt);
			            }
			            if (nt.contains("+62")){
			                nt = nt.replace("+62", "0");
			                etHppelanggan.setText(nt);
			            }
			            if (nt.contains("-")){
			                nt = nt.replace("-", "");
			                etHppelanggan.setText(nt);
			            }
			            if (nt.contains("(") || nt.contains(")") ){
			                nt = nt.replace("(", "").replace(")", "");
			                etHppelanggan.setText(nt);
			            }
			            }
			        }

			        public void beforeTextChanged(CharSequence s, int start,
			                                      int count, int after) {
			        }

			        public void onTextChanged(CharSequence s, int start,
			                                  int before, int count) {
			        }
		    });
	 }
	
	 private void addListenerButton(){
		 bBayar=(Button)findViewById(R.id.b_bayar);
		 bCek=(Button)findViewById(R.id.b_cek);
		 bCari=(Button)findViewById(R.id.b_cari);
		 bCari2=(Button)findViewById(R.id.b_cari2);
		 // Check, pay and the phone-contact button start disabled; only bCari, for the ID, is
		 // usable before an ID is typed.
		 bCek.setEnabled(false);
		 bBayar.setEnabled(false);
		 bCari2.setEnabled(false);
		 bCari.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// etCari must be set before pickContact so that onActivityResult writes into
					// the field that asked.
					etCari=etIdpel;
					pickContact(v);
				}
		 });
		 
		 bCari2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etCari=etHppelanggan;
					pickContact(v);
				}
		 });
		 
		 bCek.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					idpel=etIdpel.getText().toString();
					hppelanggan=etHppelanggan.getText().toString();
					// An optional phone is appended after the PIN with its own dot: "0811" becomes
					// ".0811", and an empty field adds nothing.
					hppelanggan=hppelanggan.isEmpty()?"":"."+hppelanggan;
					// Reset to "-" first so an earlier answer is not taken for this dialog's
					// answer.
					p.setValueDialog("-");
					p.setYesNoDialog(Tagihan.this, "Anda Yakin Melakukan Cek "+nama+" Dengan ID Pelanggan "+idpel+"?", "CEK", "BATAL", false);

					new Thread() {
						@Override
						public void run() {
							// Polls every setDelay(1) until getValueDialog() returns "1" to run
							// the check or "2" to drop it.
							while(true){
								p.setDelay(1);
								if (p.getValueDialog().equals("1")){
									// The reply fields go back to "-" before sending so that only
									// a reply to this check ends the wait.
									ym.setReceivedFrom("-");
									ym.setReceivedMsg("-");
									th.open();
									// The history row writes the word pin where the sent command
									// carries the real PIN.
									th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA."+kode+"."+idpel+".pin"+hppelanggan, "1");
									//kirim yahoo dengan parsing sender+message+imei+tipe+username+password+pin
									ym.sendMessanges(server.getYmCenter(),"PASCA."+kode+"."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
									th.close();
									runOnUiThread(new Runnable() {
										public void run() {
											p.setProgresdialog(Tagihan.this, "", "Mohon tunggu");
										}
									});
									
									timeout=0;
									while(true){
										timeout++;
										p.setDelay(1);
										if (server.getYmSender().contains(ym.getReceivedFrom())){
											p.stopProgresdialog();
											msg=ym.getReceivedMsg();
											// Replies containing "GAGAL" are logged with status
											// "3"; all others are logged with "2".
											if(msg.contains("GAGAL")){
												th.open();
												th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
												th.close();
												runOnUiThread(new Runnable() {
													public void run() {
														// Clearing the ID also runs the watcher, which
														// disables check and pay.
														etIdpel.setText("");
														p.setDialog(Tagihan.this,msg);
													}
												});
												break;
											}else{
												th.open();
												th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
												th.close();
												runOnUiThread(new Runnable() {
													public void run() {
														//---- tampilkan tagihan/biaya admin/dieksekusi------------
														temps=msg.split("/");
														try{
															tvTagihan.setText(temps[1].substring(2)+"/"+temps[3].substring(temps[3].indexOf("RP")+3, temps[3].indexOf("MODAL")-2)+"/"+temps[2]);
															// The fee is cut the same way, from four past "FEE"
															// to two before "FORMAT": "FEE 2.500, FORMAT" gives
															// "2.500". Pay is enabled only after both cuts
															// succeed.
															tvFee.setText(temps[3].substring(temps[3].indexOf("FEE")+4, temps[3].indexOf("FORMAT")-2));
															bBayar.setEnabled(true);
														}catch(RuntimeException e){
															p.setDialog(Tagihan.this,msg);
														}
													}
												});
												break;
											}
										}else{
											// After 210 rounds with no matching sender, the wait
											// stops with a timeout dialog.
											if(timeout>=210){
												p.stopProgresdialog();
												runOnUiThread(new Runnable() {
													public void run() {
														p.setDialog(Tagihan.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
													}
												});
												timeout=0;
												break;
											}
										}
									}
									break;
								}else if(p.getValueDialog().equals("2")){
									break;
								}
							}
						}
				    }.start();
				}
			});
		 
		 bBayar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					idpel=etIdpel.getText().toString();
					hppelanggan=etHppelanggan.getText().toString();
					hppelanggan=hppelanggan.isEmpty()?"":"."+hppelanggan;
					p.setValueDialog("-");
					p.setYesNoDialog(Tagihan.this, "Anda Yakin Membayar "+nama+" Dengan ID Pelanggan "+idpel+"?", "BAYAR", "BATAL", false);
					new Thread() {
						@Override
						public void run() {
							while(true){
								p.setDelay(1);
								// Pay does not wait for a reply: after the send it only shows a
								// toast that payment is being processed, then finishes.
								if (p.getValueDialog().equals("1")){
									//tampilkan pemberitahuan ke sistem
									th.open();
									th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYR"+kode+"."+idpel+hppelanggan, "1");
									//kirim yahoo dengan parsing sender+message+imei+tipe+username+password+pin
									ym.sendMessanges(server.getYmCenter(),"PASCA.BYR"+kode+"."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
									runOnUiThread(new Runnable() {
										public void run() {
											p.setToast(getBaseContext(),"Pembayaran "+nama+" "+idpel+" sedang diproses");
										}
									});
									th.close();
									Payment.pA.finish();
									finish();
									break;
								}else if(p.getValueDialog().equals("2")){
									break;
								}
							}
						}
				    }.start();
				}
			});
	 }
	 
	 public void pickContact(View view) {
	      Intent contactPickerIntent = 
	               new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	      // Opens the phone-number picker; the result arrives in onActivityResult under
	      // RESULT_PICK_CONTACT.
	      startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	   }
	
	@Override
	   protected void onActivityResult(int reqCode, int resultCode, Intent data) {
	      // Only RESULT_OK with the matching request code fills a field; a cancelled pick only
	      // logs.
	      if (resultCode == RESULT_OK) {
	         switch (reqCode) {
	            case (RESULT_PICK_CONTACT) :
	               contactPicked(data);
	               break;
	         }
	      } else {
	         Log.e("MainActivity", "Failed to pick contact");
	      }
	   }
	
	private void contactPicked(Intent data) {
	      Cursor cursor = null;
	      try {
	          Uri uri = data.getData();
	          cursor = getContentResolver().query(uri, null, null, null, null);
	          cursor.moveToFirst();
	          // "data1" is the column that Phone.NUMBER names, holding the picked row's number.
	          int numberIndex = cursor.getColumnIndex("data1");
	          String number = cursor.getString(numberIndex);
	          // setText fires the field's watcher, so a picked number containing "+62", spaces or
	          // dashes is cleaned once it passes that field's length threshold.
	          etCari.setText(number);
	      } catch (Exception e) {
	          e.printStackTrace();
	      } finally {
	          if (cursor != null) cursor.close();
	      }
	   }
}
