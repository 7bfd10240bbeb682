/*
 * Lets the user schedule a payment for a chosen product and customer ID at a future date and time.
 * On start, a background thread fetches the product list, decodes it into a two-row table of codes
 * and display names held by the provider object, and fills the spinner on the UI thread. The ID
 * field enables the spinner, date, time and add button, while the date and time pickers keep the
 * compact strings tanggal and waktu up to date. The add button asks for confirmation, then a
 * worker thread polls the dialog answer, sends a TERJADWAL.ADD message through MyXMPP and polls
 * for a server reply. A contact picker can fill the ID field.
 */
package com.payment.android.javapay.payment.kolter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.payment.android.javapay.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import data.provider;
import data.server;

import java.util.Calendar;

import library.Sharedpref;
import library.plugin;
import library.MyXMPP;

public class Terjadwal extends Activity {
	private Calendar calendar;
	/**
	 * timeout counts polling ticks while waiting for the server reply after an add request.
	 */
	private int years,months,days,hours,minutes,timeout=0;
	/**
	 * tanggal holds the date as yyyyMMdd and waktu the time as HHmm; both go into the outgoing
	 * message.
	 */
	private String tanggal,waktu,month2,day2,hour2,minute2,idpel,msg,kode;
	private Sharedpref sharedPrefs;
	private EditText etTanggal,etWaktu,etIdpel;
	private Button bTambah, bCari;
	private Spinner sProduk;
	private DatePickerDialog datePicker;
	private TimePickerDialog timePicker;
	private plugin pluginHelper;
	private provider providerData;
	private MyXMPP messenger;
	/**
	 * Request code passed to the contact picker and matched again in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_terjadwal);
	    //pendeklarasian
	    messenger = new MyXMPP();
	    messenger.isLogin();
	    sharedPrefs = new Sharedpref(this);
	    pluginHelper = new plugin();
	    providerData = new provider();
	    
	    // The order matters. setTanggal, setJam and addListenerButton assign the views that the ID
	    // field's watcher toggles, so addListenerEditText comes last. sProduk is filled only by a
	    // UI-thread post, which cannot run before onCreate returns and the spinner is assigned.
	    setHarga();
	    setTanggal();
		setJam();
		addListenerSpinner();
		addListenerButton(); 
		addListenerEditText();
	}
	  
	private void addListenerSpinner() {
		//spinner produk
		sProduk = (Spinner) findViewById(R.id.s_produk);
		// Stays disabled until the ID field holds more than two characters.
		sProduk.setEnabled(false);
		sProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	// Row 0 of the provider table holds codes in the same order as the names shown in
		    	// the spinner. For this one code, the field is cleared and accepts text. Any other
		    	// product switches back to numeric input, clearing the field only if it was text,
		    	// so a number already typed survives moving between numeric products.
		    	if(providerData.getProviderPdam()[0][parent.getSelectedItemPosition()].equals("PDAMPLB")){
		    		etIdpel.setText("");
		    		etIdpel.setInputType(InputType.TYPE_CLASS_TEXT);
        		}else{
        			if(etIdpel.getInputType() == InputType.TYPE_CLASS_TEXT){
    		    		etIdpel.setText("");
    		    		etIdpel.setInputType(InputType.TYPE_CLASS_NUMBER);
            		}
        		}
		    }

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void setHarga(){
		// Shown before the thread starts and dismissed at the end of run() on both the success and
		// failure paths.
		pluginHelper.setProgresdialog(Terjadwal.this, "", "mohon tunggu..");
		//mendapatkan harga
		Thread threadHarga = new Thread() { 
	        public void run() {
	            String temp;
	            temp = pluginHelper.getURL("http://pulsa.example/pulsa.php?h=pasca&k=" 
	            		+ sharedPrefs.getKode());
	            
        		// a failed request ("xxx") or a list without its count leaves the screen
        		try {
	        		pluginHelper.setDecode_json(temp);
	        		int jumlah = Integer.valueOf(pluginHelper.getDecode_json("jk"));
	        		// The count sets the width of the table; with "jk" equal to 3, entries keyed
	        		// "1" to "3" are read into columns 0 to 2.
	        		String[][] pdam = new String[2][jumlah];
	        		
	        		for(int i=1;i <= jumlah;i++){
	            		pluginHelper.setDecode_json2(String.valueOf(i));
	            		pdam[0][i-1] = pluginHelper.getDecode_json2("k");//getkode
	            		pdam[1][i-1] = pluginHelper.getDecode_json2("n");//getnama
	            	}
	        		// Stored before the spinner is filled, so the spinner listener and the add
	        		// button index the same table the names came from.
	        		providerData.setProviderPdam(pdam);
	        		
	        		runOnUiThread(new Runnable() {
						public void run() {
							addItemsOnSpinner(providerData.getProviderPdam()[1], sProduk);
						}
					});
        		} catch (RuntimeException e) {
        			runOnUiThread(new Runnable() {
						public void run() {
							pluginHelper.setToast(getBaseContext(), "PERIKSA KONEKSI JARINGAN ANDA");
							finish();
						}
					});
        		}
        		
        		pluginHelper.stopProgresdialog();
	            
	        }
		};
		threadHarga.start(); 	//harga dari server
	}
	
	  
	private void addListenerEditText() {
	    etIdpel = (EditText) findViewById(R.id.et_idpel);
		etIdpel.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
				// Example: "08" keeps everything disabled, while "081" enables the product, date,
				// time and add controls.
				if(s.length() > 2){
					sProduk.setEnabled(true);
		    		bTambah.setEnabled(true);
		    		etTanggal.setEnabled(true);
		    		etWaktu.setEnabled(true);
		    		String nohp = s.toString();
		    		
		    		// Each setText re-enters this watcher with the partly cleaned text, so later
		    		// replacements also run in the nested call. The outer call keeps working on
		    		// its local copy and ends on the same string. For example, "+62 812-3" becomes
		    		// "08123".
		    		if (nohp.contains(" ")) {
		    			nohp = nohp.replace(" ", "");
		    			etIdpel.setText(nohp);
		    		}
		    		if (nohp.contains("+62")){
		    			nohp = nohp.replace("+62", "0");
		    			etIdpel.setText(nohp);
		    		}
		    		if (nohp.contains("-")){
		    			nohp = nohp.replace("-", "");
		    			etIdpel.setText(nohp);
		    		}
		    		if (nohp.contains("(") || nohp.contains(")")){
		    			nohp = nohp.replace("(", "").replace(")", "");
		    			etIdpel.setText(nohp);
		    		}
	    		}
				else{
					sProduk.setEnabled(false);
		    		bTambah.setEnabled(false);
		    		etTanggal.setEnabled(false);
		    		etWaktu.setEnabled(false);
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
	
	//add Listener Button
	private void addListenerButton() {
		//Referensi component
		bCari = (Button) findViewById(R.id.b_cari);
		bTambah = (Button) findViewById(R.id.b_tambah);
		// Starts disabled and is enabled by the ID field's watcher once the ID is long enough.
		bTambah.setEnabled(false);
		
		//Aksi kontak
		bCari.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickContact(v);
		}});
		
		//Aksi tombol
		bTambah.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// The selected position picks the code in row 0 that matches the name shown in row
				// 1.
				kode = providerData.getProviderPdam()[0][sProduk.getSelectedItemPosition()];
				idpel = etIdpel.getText().toString();
				
				//Dialog konfirmasi
				pluginHelper.setValueDialog("-");
				pluginHelper.setYesNoDialog(Terjadwal.this, 
						"Anda Yakin Menambahkan  "+sProduk.getSelectedItem().toString()+" Dengan ID Pelanggan "+idpel+" pada " +
								etTanggal.getText().toString() + " " + etWaktu.getText().toString()+"?", "TAMBAH", "BATAL", false);
				
				Thread t = new Thread() {

				    public void run() {
				    	//Tunggu sampai dialog konfirmasi dijawab
				    	while(true){
				    		pluginHelper.setDelay(1);
				    		if (pluginHelper.getValueDialog().equals("1")){
				    			break;
				    		}else if (pluginHelper.getValueDialog().equals("2")){
			    				break;
			    			}
				    	}

				    
					    if(pluginHelper.getValueDialog().equals("1"))
				    	{    	        
				    		// Clears the last sender and message before sending, so the check
				    		// below reads a reply that arrives after this request.
				    		messenger.setReceivedFrom("-");
				    		messenger.setReceivedMsg("-");
				    		// The message body is TERJADWAL.ADD.<code>.<ID>.<yyyyMMddHHmm>.<pin>,
				    		// with tanggal and waktu joined into one 12-digit stamp.
				    		messenger.sendMessanges(server.getYmCenter(), "TERJADWAL.ADD."+kode+"."+idpel+"."+tanggal+""+waktu+"."+sharedPrefs.getPin(), sharedPrefs.getImei(), sharedPrefs.getTipe(), sharedPrefs.getUsername(), sharedPrefs.getPassword(), sharedPrefs.getPin(), sharedPrefs.getNama(),sharedPrefs.getKode());
				    		runOnUiThread(new Runnable() {
				    			public void run() {
				    				pluginHelper.setProgresdialog(Terjadwal.this, "", "Mohon tunggu");
				    		}});
							   
				    		timeout = 0;
				    		while(true){	
				    			timeout++;
				    			pluginHelper.setDelay(1);
				    			//cek sudah sampai kah pesan
				    			if (server.getYmSender().contains(messenger.getReceivedFrom())){
				    				pluginHelper.stopProgresdialog();
				    				msg = messenger.getReceivedMsg();
			    					// A reply containing "GAGAL" is shown in a dialog and the user
			    					// stays on this screen. Any other reply finishes the
			    					// Daftar_terjadwal instance held in tA, shows the reply as a
			    					// toast, closes this screen and starts a new list screen.
			    					if(msg.contains("GAGAL"))
						    		{
			    						runOnUiThread(new Runnable() {
							    			     public void run() {
							    			        pluginHelper.setDialog(Terjadwal.this, msg);
			    						}});
			    					}else{
			    						runOnUiThread(new Runnable() {
							    			     public void run() {
							    			    	Daftar_terjadwal.tA.finish();
		    			    						pluginHelper.setToast(getBaseContext(), msg);
		    			    						Terjadwal.this.finish();
		    										Intent i = new Intent(Terjadwal.this, Daftar_terjadwal.class);
		    										startActivity(i);
							    			 }});
			    					}
		    						break;
				    	    	}
							    // After 210 passes with no reply from a sender in getYmSender, the
							    // wait ends with a timeout dialog and the counter is reset.
							    if (timeout >= 210){
							    	pluginHelper.stopProgresdialog();
		    						runOnUiThread(new Runnable() {
						    			     public void run() {
						    			        pluginHelper.setDialog(Terjadwal.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
					    			 }});
		    						timeout = 0;
		    						break;
							    }
				    		}//end looping of timeout
				    	}//end yes dialog
				    
				    }
				  };
				  	//Eksekusi thread
					t.start();
					}

			
			
			});	
		}


	public void setDate(View view) {
		// Shows the picker built by setDateDialog, which must have run first (onCreate does this
		// through setTanggal).
		datePicker.show(getFragmentManager(), "Datepickerdialog");
	}
 
	public void setTime(View view) {
		timePicker.show(getFragmentManager(), "Timepickerdialog");
	}
	
	private void setTanggal(){
		//referensi tanggal
		etTanggal = (EditText) findViewById(R.id.et_tanggal);
		etTanggal.setEnabled(false);
		tanggal = "0";
		
		calendar = Calendar.getInstance();
		// Tomorrow becomes both the default date and the picker's minimum. The month is shifted by
		// one because Calendar months start at 0.
		calendar.add(Calendar.DATE, 1);
		
		years = calendar.get(Calendar.YEAR);
		months = calendar.get(Calendar.MONTH)+1;
		days = calendar.get(Calendar.DAY_OF_MONTH);
		
		showDate(years, months, days);
		setDateDialog();
	}
	
	private void setJam(){
		//referensi Jam
		etWaktu = (EditText) findViewById(R.id.et_waktu);
		etWaktu.setEnabled(false);
		waktu = "0";
		
		// The default time is 01:00, shown through showTime.
		hours = 1;
		minutes = 0;
		
		showTime(hours, minutes);
		setTimeDialog();
	}
	
	private void setDateDialog() {
		// The picker takes a 0-based month, so the 1-based months field is shifted back.
		datePicker = DatePickerDialog.newInstance(null, years, months - 1, days);
		datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePickerDialog view, int year, int monthOfYear,int dayOfMonth) {
				years = year;
				months = monthOfYear+1;
				days = dayOfMonth;
				
				showDate(year, monthOfYear+1, dayOfMonth);
			}
		});
		datePicker.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				// Builds a new picker from the last confirmed years, months and days, so the next
				// setDate opens on that date.
				setDateDialog();
			}
		});
		
		// calendar still holds tomorrow from setTanggal, so earlier days cannot be chosen.
		datePicker.setMinDate(calendar);
		datePicker.setAccentColor("#ffa776");
	}
	
	private void setTimeDialog() {
		timePicker = TimePickerDialog.newInstance(null, hours, minutes, true);
		timePicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
				hours = hourOfDay;
				minutes = minute;
				
				showTime(hours, minutes);
			}
		});
		timePicker.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				setTimeDialog();
			}
		});
		timePicker.setAccentColor("#ffa776");
	}
	
	private void showDate(int year, int month, int day) {
		// Pads to two digits. Month 3 and day 7 display as "07-03-<year>" and give tanggal
		// "<year>0307".
		month2 = String.valueOf(month);month2 = ((month2.length()==1)?"0"+month2:month2);
		day2 = String.valueOf(day);day2 = ((day2.length()==1)?"0"+day2:day2);
		
        etTanggal.setText(new StringBuilder().append(day2)
        .append("-").append(month2).append("-").append(year));
        tanggal = year+month2+day2;
	}
	
	private void showTime(int hour, int minute) {
		// Pads to two digits. Hour 9 and minute 5 display as "09:05" and give waktu "0905".
		minute2 = String.valueOf(minute);minute2 = ((minute2.length()==1)?"0"+minute2:minute2);
		hour2 = String.valueOf(hour);hour2 = ((hour2.length()==1)?"0"+hour2:hour2);
		
	    etWaktu.setText(new StringBuilder().append(hour2)
	    .append(":").append(minute2));
	    waktu = hour2+minute2;
	}
 
	/**
	 * Replaces the spinner's adapter with one built from the given names, so it must run on the UI
	 * thread; setHarga posts it there.
	 */
	public void addItemsOnSpinner(String[] providers,Spinner sKategori) {

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, providers);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sKategori.setAdapter(dataAdapter);

	}
	
	public void pickContact(View v) 
	{
	    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    // check whether the result is ok
	    if (resultCode == RESULT_OK) 
	    {
	        // Check for the request code, we might be using multiple startActivityForResult
	        switch (requestCode) 
	        {
	            // Only the contact picker's request code is handled; other codes are ignored.
	            case RESULT_PICK_CONTACT:
	                contactPicked(data);
	                break;
	        }
	    } 
	    else 
	    {
	        // Any result other than RESULT_OK, such as the user backing out, is only logged.
	        Log.e("MainActivity", "Failed to pick contact");
	    }
	}

	@SuppressWarnings("deprecation")
	private void contactPicked(Intent data) 
	{
	    Cursor cursor = null;
	    try 
	    { 
	        Uri uri = data.getData();
	        // Queries the row the picker returned. Any exception from the query or the read is
	        // caught below and printed, leaving the ID field unchanged.
	        cursor = getContentResolver().query(uri, null, null, null, null);
	        cursor.moveToFirst();   

	        // For phone rows, DATA1 holds the number itself.
	        int phoneIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1); 

	        String phoneNo = cursor.getString(phoneIndex);
	        
	        // Setting the text fires the ID watcher, which strips spaces, dashes and brackets,
	        // turns +62 into 0 and enables the controls.
	        etIdpel.setText(phoneNo);
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        // Closes the cursor on both the success and the exception paths.
	        if (cursor != null) cursor.close();
	    }
	}
}
