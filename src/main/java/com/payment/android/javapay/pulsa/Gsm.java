/*
 * Runs the GSM credit purchase screen. On start it refreshes the session times, then a background
 * thread downloads the provider table (number prefixes, names and price lists) into the shared
 * provider object. After that it writes the incoming target number into the field. The text
 * watcher cleans up each number, matches its first four digits against the prefixes, and fills the
 * price spinner. The buy button looks up a repeat counter in tbHistory and shows a yes/no dialog.
 * A polling thread then records the purchase, sends it through MyXMPP on "1" and closes the
 * activity.
 */
package com.payment.android.javapay.pulsa;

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

public class Gsm extends Activity {
	private MyXMPP messenger;
	private plugin pluginHelper;
	private Sharedpref sharedPref;
	private provider providerData;
	private tbHistory history;
	private format formatter;
	private EditText etNomortujuan;
	private Spinner sNominal;
	private Button bBeli,bCari;
	private String nominal,nomorTujuan,tujuan;
	private int counter;
	/**
	 * Request code that lets onActivityResult recognise the contact picker's result.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gsm);
		messenger = new MyXMPP();
		messenger.isLogin();
		formatter = new format();
		sharedPref = new Sharedpref(this);
		// Active time and timeout are both reset to now and committed before any other setup.
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
		pluginHelper = new plugin();
		providerData = new provider();
		history = new tbHistory(this);
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		// Stays disabled until the text watcher matches a number to a provider.
		sNominal.setEnabled(false);
		// Read before setHarga starts; the loader thread writes it into the field only after the
		// provider tables exist.
		tujuan = getIntent().getStringExtra("tujuan");
		setHarga();
		addListenerButton();
		addListenerEditText();
	}
	
	private void setHarga(){
		pluginHelper.setProgresdialog(this, "", "mohon tunggu..");
		
		new Thread(){
            public void run(){
            	// getURL blocks, so the fetch runs on this worker thread and the progress dialog
            	// covers the wait.
            	String getUrl = pluginHelper.getURL("https://api.example/pulsa.php?h=pulsareg&k="+sharedPref.getKode());
            	if (getUrl.equals("xxx")){
            		pluginHelper.stopProgresdialog();
            		// Resets the dialog value so a stale "1" cannot end the wait loop before the
            		// user confirms.
            		pluginHelper.setValueDialog("-");
            		runOnUiThread(new Runnable() {
	           			 public void run() {
	           				 pluginHelper.setDialog(Gsm.this, "PERIKASA KONEKSI JARINGAN ANDA");
	           			 }
	           		 });
            		// wait until the dialog is confirmed
            		do{
	       				 pluginHelper.setDelay(1);
	       			 }while(!pluginHelper.getValueDialog().equals("1"));
	   				finish();
            	}else{
            		pluginHelper.setDecode_json(getUrl);
            		// "jk" gives the provider count; each provider sits under key "1".."jk". For
            		// example, jk=2 gives two rows, and row 0 comes from key "1".
            		int providerCount = Integer.valueOf(pluginHelper.getDecode_json("jk"));
            		String[][] hlrGsm = new String[providerCount][2];
            		String[][] nominalGsm = new String[providerCount][];
            		for(int i=1;i<=providerCount;i++){
            			int nominalCount;
            			pluginHelper.setDecode_json2(String.valueOf(i));
            			hlrGsm[i-1][1] = pluginHelper.getDecode_json2("n");
            			// Column 0 holds the prefix text the watcher searches and column 1 the
            			// provider name.
            			hlrGsm[i-1][0] = pluginHelper.getDecode_json2("k");
            			
            			// Called after setDecode_json2 for the same i, so the "jnh" count and the
            			// "1".."jnh" entries are read from that provider.
            			pluginHelper.setDecode_json3("h");
            			nominalCount = Integer.valueOf(pluginHelper.getDecode_json2("jnh"));
            			String[] nominalX = new String[nominalCount]; 
            			for(int j=1;j<=nominalCount;j++){
            				nominalX[j-1] = pluginHelper.getDecode_json3(String.valueOf(j)); 
            			}
            			nominalGsm[i-1] = nominalX;
            		}
            		// Stored before the field is set, so the watcher that setText triggers finds
            		// the tables.
            		providerData.setHlrGsm(hlrGsm);
            		providerData.setNominalGsm(nominalGsm);
            		
            		runOnUiThread(new Runnable() {
	           			 public void run() {
	           				// This setText fires afterTextChanged, which picks the provider and
	           				// fills the spinner.
	           				etNomortujuan.setText(tujuan);
	           			 }
	           		 });
	      			
	      			pluginHelper.stopProgresdialog();
            	}
            }
		}.start();	   
		
	}
	
	private void addListenerButton() {
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		bBeli.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact(v);
			}
		});
		bBeli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				history.open();
				nomorTujuan = etNomortujuan.getText().toString();
				nominal = sNominal.getSelectedItem().toString();
				// Keeps the text before the first "."; for example "10.000" becomes "10", and the
				// prompts append ".000" again.
				nominal = nominal.substring(0, nominal.indexOf("."));
				// Key is nominal.number. A counter of 1 gets the plain confirmation and any other
				// value gets the repeat wording; the counter is also sent in the message.
				counter = history.getCounter(nominal+"."+nomorTujuan);
				// Cleared so the polling thread reacts only to this dialog's answer.
				pluginHelper.setValueDialog("-");
				history.close();
				
				if(counter==1){
					pluginHelper.setYesNoDialog(Gsm.this, "Anda Yakin Membeli "+providerData.getNamaProvider()+" "+nominal+".000 Untuk Nomor "+nomorTujuan+"?", "BELI", "BATAL", false);
				}else{
					pluginHelper.setYesNoDialog(Gsm.this, "Transaksi "+providerData.getNamaProvider()+" "+nominal+".000 Untuk Nomor "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
				}
				// poll the dialog: "1" buys, "2" cancels
				new Thread(){
		            public void run(){
		            	do{
		       				 pluginHelper.setDelay(1);
		       				 if(pluginHelper.getValueDialog().equals("1")){
		       					 history.open();
		       					 // The history row stores the literal ".pin" (for example
		       					 // "10.1.081234567890.pin"), while the server message carries the
		       					 // real PIN.
		       					 history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
			       				 messenger.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sharedPref.getPin(), sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), 
				        				  sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(), sharedPref.getKode());
			       				 runOnUiThread(new Runnable() {
				           			 public void run() {
				           				pluginHelper.setToast(getBaseContext(), "Transaksi "+providerData.getNamaProvider()+" "+nominal+".000 "+nomorTujuan+" sedang diproses");
				           			 }
				           		 });
			       				 history.close();
			       				// Finishing and returning end the loop on a purchase; otherwise it
			       				// ends when the value becomes "2".
			       				finish();
			       				return;
		       				 }
		       			 }while(!pluginHelper.getValueDialog().equals("2"));
		            }
		        }.start();
			}
		});
	}
	
	public void addListenerEditText() {
        etNomortujuan.addTextChangedListener(new TextWatcher() {
 			@Override
 	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
 			@Override
 	        public void onTextChanged(CharSequence s, int start, int before, int count){}
 	        @Override
 	        public void afterTextChanged(Editable s) {
 	        	// Removed while this handler rewrites the field so its own setText calls don't
 	        	// re-enter it, then re-added at the end.
 	        	etNomortujuan.removeTextChangedListener(this);
 				// Numbers of 9 characters or fewer reset the spinner to getHlrNone and keep buying
 				// disabled.
 				if(s.length() > 9){
 					bBeli.setEnabled(true);
 					sNominal.setEnabled(true);
 					String[][] hlrGsm = providerData.getHlrGsm();
 					String inputText = s.toString();
 					
 					// The cleanup runs in order. "+62 812-3456-7890" loses its spaces, "+62"
 					// becomes "0", and the dashes go, giving "081234567890".
 					if (inputText.contains(" ")){
 						inputText = inputText.replace(" ", "");
 						etNomortujuan.setText(inputText);
 					}
 					if (inputText.contains("+62")){
 						inputText = inputText.replace("+62", "0");
 						etNomortujuan.setText(inputText);
 					}
 					if (inputText.contains("-")){
 						inputText = inputText.replace("-", "");
 						etNomortujuan.setText(inputText);
 					}
 					if (inputText.contains("(") || inputText.contains(")")){
 						inputText = inputText.replace("(", "").replace(")", "");
 						etNomortujuan.setText(inputText);
 					}
 					if(inputText.substring(0,1).equals("0")){
 						// The first four characters (for example "0812") are searched with
 						// contains in each prefix string, and the first matching provider wins.
 						inputText = inputText.substring(0, 4);
 						providerData.setStatusHlr(false);
 						for(int x=0;x<hlrGsm.length;x++){
 							if(hlrGsm[x][0].contains(inputText)){
 								providerData.setStatusHlr(true);
 								providerData.setNamaProvider(providerData.getHlrGsm()[x][1]);
 								addItemsOnSpinnerNominal(providerData.getNominalGsm()[x]);
 								break;
 							}
 						}
 						// With no match the spinner is reset, the CDMA-menu dialog is shown and
 						// the field is cleared.
 						if(!providerData.getStatusHlr()){
 							bBeli.setEnabled(false);
 							sNominal.setEnabled(false);
 							addItemsOnSpinnerNominal(providerData.getHlrNone());
 							pluginHelper.setDialog(Gsm.this, inputText+" adalah CDMA, silahkan pilih menu CDMA");
 							etNomortujuan.setText("");
 							bBeli.setEnabled(false);
 							sNominal.setEnabled(false);
 						}
 					}else{
 						// A number that does not start with "0" gets the format dialog and a
 						// cleared field.
 						pluginHelper.setDialog(Gsm.this, inputText+", Format nomor salah");
							etNomortujuan.setText("");
							bBeli.setEnabled(false);
							sNominal.setEnabled(false);
 					}
 				}else{
 					bBeli.setEnabled(false);
 					sNominal.setEnabled(false);
 					addItemsOnSpinnerNominal(providerData.getHlrNone());
 				}
 				etNomortujuan.addTextChangedListener(this);
 			}
		});
	}
	
	public void addItemsOnSpinnerNominal(String[] nominal) {
		// Used both for a provider's price list and for the empty getHlrNone list.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nominal);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sNominal.setAdapter(dataAdapter);
	}
	
	public void pickContact(View v) {
	    // Picking from the phone data URI makes the result row carry the NUMBER column.
	    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
   	}

   	@Override
   	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
   		// Only an OK result with this request code reaches contactPicked; other request codes are
   		// ignored.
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
   		try {
   			Uri uri = data.getData();
   			// Reads NUMBER from the first row. setText then runs the watcher's cleanup; any
   			// exception is only printed and leaves the field unchanged.
   			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
   			cursor.moveToFirst();
    		int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
    		String phoneNo = cursor.getString(phoneIndex);
    		cursor.close();
    		etNomortujuan.setText(phoneNo);
   		} catch (Exception e) {
   			e.printStackTrace();
    	}
   	}
	
}
