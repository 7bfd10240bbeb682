/*
 * Lets the user buy a prepaid nominal for a customer ID. On start, a background thread fetches the
 * list of nominals and fills the spinner. Text watchers clean up the ID and turn the controls on
 * or off, and the buy button confirms, records and sends the order. The fetched list is kept in pr
 * as two parallel rows, display names and codes, and the spinner position indexes both. A worker
 * thread reads the confirmation answer by polling p.getValueDialog() until it sees "1" or "2". A
 * contact picker can fill the ID field, which then runs through the same cleanup watcher.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.payment.android.javapay.R;

import data.provider;
import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Prabayar extends Activity{
	private EditText etIdpel,etHppelanggan;
	private Spinner sNominal;
	private Button bBeli,bCari;
	private format f;
	private provider pr;
	private plugin p;
	private MyXMPP ym;
	private tbHistory th;
	private Sharedpref sp;
	/**
	 * Filled by the buy click from the form and read by its worker thread; hppelanggan holds
	 * either "" or the phone number with a leading ".".
	 */
	private String nominal,idpel,hppelanggan;
	/**
	 * Request code that onActivityResult matches to tell a contact pick apart from other results.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_prabayar);
	        ym=new MyXMPP();
	        ym.isLogin();
	        f=new format();
	        pr=new provider();
	        p=new plugin();
	        th=new tbHistory(this);
	        sp=new Sharedpref(this);
	        // Both timestamps are stored and committed before any network call starts.
	        sp.setActive_time(f.getNown());
			sp.setTimeouts(f.getNown());
			sp.setCommit();
	        setHarga();
	        // The ID watcher enables bBeli, which is only assigned in addListenerButton; both run
	        // here before the user can type, so the order between them is harmless.
	        addListenerEditText();
	        addListenerButton();
	 }
	 
	 private void setHarga(){
			p.setProgresdialog(this, "", "mohon tunggu..");
			 //parsing json
			 new Thread() {
				 String result;
		            public void run() {
			            		result=p.getURL("http://api.example/pulsa.php?h=tkn&k="+sp.getKode());
			            		// a failed request ("xxx") or a list without its count leaves the screen
			            		try{
				            		p.setDecode_json(result);
				            		// jk is the number of entries, and entries are keyed "1" to
				            		// jk. For example, jk=3 reads keys "1","2","3" into columns 0,
				            		// 1 and 2. A missing or non-numeric count throws
				            		// NumberFormatException, which the catch below handles.
				            		int jk=Integer.valueOf(p.getDecode_json("jk"));
									// Row 0 holds the "n" values shown in the spinner, and row 1
									// holds the "k" values sent as the order code, at the same
									// column.
									String[][] nt=new String[2][jk];
									for(int i=1;i<=jk;i++){
					            		p.setDecode_json2(String.valueOf(i));
					            		nt[0][i-1]=p.getDecode_json2("n");
					            		nt[1][i-1]=p.getDecode_json2("k");
									}
									
									pr.setNominalTkn(nt);
									runOnUiThread(new Runnable() {
										public void run() {
											addItemsOnSpinnerNominal(pr.getNominalTkn()[0]);
										}
									});
			            		}catch(RuntimeException e){
									runOnUiThread(new Runnable() {
										public void run() {
											p.setToast(getBaseContext(),"PERIKSA KONEKSI JARINGAN ANDA");
											finish();
										}
									});
			            		}
			            	
			            	// Reached on both success and failure, so the progress dialog is
			            	// always dismissed.
			            	p.stopProgresdialog();
		            }
		        }.start();
		}
	 
	 private void addListenerEditText(){
		    etIdpel = (EditText) findViewById(R.id.et_idpel);
		    etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
		    sNominal = (Spinner) findViewById(R.id.s_nominal);
		    // The phone field and, through the ID watcher, the spinner and buy button stay
		    // disabled until the ID is long enough.
		    etHppelanggan.setEnabled(false);
		    etIdpel.addTextChangedListener(new TextWatcher() {

		        public void afterTextChanged(Editable s) {
		            // Needs at least 10 characters. At 9 or fewer, the spinner, phone field and
		            // buy button are all disabled again.
		            if(s.length()>9){
			            sNominal.setEnabled(true);
			            etHppelanggan.setEnabled(true);
			            bBeli.setEnabled(true);
			            String nt = s.toString();
			            // Each setText call below fires afterTextChanged again with the partly
			            // cleaned text, so the steps nest until nothing is left to strip. For
			            // example, "+62812345678" becomes "0812345678".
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
			            sNominal.setEnabled(false);
			            etHppelanggan.setEnabled(false);
			            bBeli.setEnabled(false);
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
		    		// Removing the watcher before setText keeps the clearing from calling this
		    		// method again on its own change.
		    		etHppelanggan.removeTextChangedListener(this); // remove listener
		            // Only a number starting with "0" is kept: typing "8" clears the field, while
		            // "08" stays.
		            if(s.length()>0 && !String.valueOf(s).substring(0,1).equals("0")){
		            	etHppelanggan.setText("");
		            }
		            etHppelanggan.addTextChangedListener(this); // re-add the listener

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
			bBeli=(Button)findViewById(R.id.b_beli);
			bBeli.setEnabled(false);
			bCari=(Button)findViewById(R.id.b_cari);
			bCari.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickContact(v);
				}
			});
			bBeli.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					idpel=etIdpel.getText().toString();
					// The spinner position picks the code from row 1 of the fetched list, matching
					// the name shown from row 0.
					nominal=pr.getNominalTkn()[1][sNominal.getSelectedItemPosition()];
					hppelanggan=etHppelanggan.getText().toString();
					// The "." prefix lets the phone number be appended as an optional last
					// dot-separated field.
					hppelanggan=hppelanggan.isEmpty()?"":"."+hppelanggan;
					// Resetting to "-" keeps an answer left over from an earlier dialog from being
					// read as this one.
					p.setValueDialog("-");
					System.out.println(nominal+"."+idpel+"."+"pin"+hppelanggan);
					p.setYesNoDialog(Prabayar.this, "Anda Yakin Membeli "+sNominal.getSelectedItem().toString()+" Untuk ID Pelanggan "+idpel+"?", "BELI", "BATAL", false);
					
					new Thread() {
						@Override
						public void run() {
							// Polls the dialog answer once per p.setDelay(1) and exits on "1"
							// (buy) or "2" (cancel); any other value keeps it waiting.
							while(true){
								p.setDelay(1);
								if (p.getValueDialog().equals("1")){
									//tampilkan pemberitahuan ke sistem
									th.open();
									// The history entry stores the word "pin" in place of the
									// value, while the message sent below carries sp.getPin().
									th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+idpel+"."+"pin"+hppelanggan, "1");
									//kirim yahoo dengan parsing sender+message+imei+tipe+username+password+pin
									ym.sendMessanges(server.getYmCenter(),nominal+"."+idpel+"."+sp.getPin()+hppelanggan, sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
									runOnUiThread(new Runnable() {
										public void run() {
											p.setToast(getBaseContext(),"Transaksi "+sNominal.getSelectedItem().toString()+" untuk ID Pelanggan "+idpel+" sedang diproses");
										}
									});
									th.close();
									// Closes the Payment screen held in Payment.pA as well as this
									// one, so the user leaves the purchase flow after sending.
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
	 
	private void addItemsOnSpinnerNominal(String[] nominal) {
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		// The spinner starts disabled until the ID watcher enables it.
		sNominal.setEnabled(false);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, nominal);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sNominal.setAdapter(dataAdapter);
	}
	
	public void pickContact(View view) {
	      Intent contactPickerIntent = 
	               new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	      startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	   }
	
	@Override
	   protected void onActivityResult(int reqCode, int resultCode, Intent data) {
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
	          // "data1" is the phone-number column for rows of ContactsContract Phone data.
	          int numberIndex = cursor.getColumnIndex("data1");
	          String number = cursor.getString(numberIndex);
	          // Setting the text runs the ID watcher, so a picked number is cleaned the same way
	          // as typed input.
	          etIdpel.setText(number);
	      } catch (Exception e) {
	          e.printStackTrace();
	      } finally {
	          if (cursor != null) cursor.close();
	      }
	   }
}
