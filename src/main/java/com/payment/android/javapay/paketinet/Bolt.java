/*
 * Runs the Bolt internet package order screen. A background thread loads the package names, codes
 * and allowed number prefixes into the provider object. The spinner, the number field's validator
 * and the buy button then read that object in turn. Buying waits on a polled yes/no dialog value;
 * "1" writes a history row, sends the order message, and closes this screen and the Inet menu.
 */
package com.payment.android.javapay.paketinet;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.provider;
import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Bolt extends Activity {

	private Button bBeli, bCari;
	private Spinner sProvider;
	private EditText etNomortujuan;
	private TextView tvProvider;

	/**
	 * Package code from row 1 of the provider array at the chosen spinner position, used in the
	 * history key and the sent message.
	 */
	private String nominal;
	private String produk;
	private String nomorTujuan;
	/**
	 * Destination from the "tujuan" extra; null when opened from the Inet grid, which passes no
	 * extras.
	 */
	private String tujuan;
	private String msg;
	
	/**
	 * pos defaults to 0 when the extra is missing; counter is refreshed on each buy click.
	 */
	private int counter, temp, pos;
	private int timeout = 0;
	/**
	 * Identifies the contact-pick result in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	private tbHistory th;
	private plugin p;
	private format f;
	private provider pr;
	private Sharedpref sp;
	private MyXMPP ym;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);

		ym = new MyXMPP();
		ym.isLogin();
		f = new format();
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);
		sp = new Sharedpref(this);
		
		// The two Sharedpref setters are saved together by the following setCommit.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);
		
		tvProvider.setText("Paket");
		
		// Asynchronous; the spinner is still empty when temp is read two lines later.
		setHarga();
		
		temp = sProvider.getSelectedItemPosition();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
		
		
	}

	private void setHarga(){
		p.setProgresdialog(this, "", "mohon tunggu..");
		new Thread(){
			public void run(){
				String getUrl = p.getURL("https://api.example/pulsa.php?h=inetbolt&k="+sp.getKode());
				
				// A result equal to "xxx" skips parsing and shows a dialog. The thread finishes
				// the activity after the dialog value reaches "1".
				if(getUrl.equals("xxx")){
					p.stopProgresdialog();
					// Resetting to "-" keeps a stale "1" from ending the loop below immediately.
					p.setValueDialog("-");
					runOnUiThread(new Runnable(){
						public void run(){
							p.setDialog(Bolt.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					while(!p.getValueDialog().equals("1")){
						p.setDelay(1);
					}
					finish();
				}else{
					p.setDecode_json(getUrl);
					// Entry count; every later index depends on it, and a value that is not an
					// integer throws.
					int jk = Integer.valueOf(p.getDecode_json("jk"));
					String[][] pbi = new String[2][jk];
					// Keys run 1..jk while array slots run 0..jk-1; with jk = 2, key "2" lands in
					// column 1.
					for(int a = 1; a <= jk; a++){
						p.setDecode_json2(String.valueOf(a));
						pbi[0][a-1] = p.getDecode_json2("n");
						pbi[1][a-1] = p.getDecode_json2("k");
					}
					// The raw comma-separated prefix list from "l", stored as a one-element array.
					pr.setHlr(new String[]{p.getDecode_json("l")});
					pr.setProviderBoltinet(pbi);
					// Spinner and field updates must run on the UI thread; the setText call
					// triggers the number validator.
					runOnUiThread(new Runnable(){
						public void run(){
							addItemsOnSpinner(pr.getProviderBoltinet()[0], sProvider);
							sProvider.setSelection(pos);
							etNomortujuan.setText(tujuan);
						}
					});
					p.stopProgresdialog();
				}
			}
		}.start();
	}
	
	private void addListenerButton() {

		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		// Enabled only by the text watcher once the number is longer than six characters.
		bBeli.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickContact(v);
			}
		});

		bBeli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				th.open();
				
				nomorTujuan = etNomortujuan.getText().toString();
				produk = sProvider.getSelectedItem().toString();
				// Column index equals spinner position because the spinner was built from row 0 of
				// the same array.
				nominal = pr.getProviderBoltinet()[1][sProvider.getSelectedItemPosition()];
				
				counter = th.getCounter(nominal + "." + nomorTujuan);		
				// Clears any previous answer before the dialog is shown and the polling thread
				// starts.
				p.setValueDialog("-");
				th.close();
				// counter == 1 asks a plain confirmation; other values warn that this package and
				// number were bought before.
				if(counter==1){
					p.setYesNoDialog(Bolt.this, "Anda Yakin Membeli Paket Internet " + produk + " Ke " + nomorTujuan + "?", "BELI", "BATAL", false);
				}else{
					p.setYesNoDialog(Bolt.this, "Transaksi Paket Internet " + produk + " Ke " + nomorTujuan + " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
				}			
				new Thread(){
					public void run(){
						while(true){
							p.setDelay(1);
							if(p.getValueDialog().equals("1")){
								th.open();
								
								// The saved entry ends in the text ".pin", not the PIN itself;
								// code B, counter 1 and number N give "B.1.N.pin".
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal + "." + counter + "." + nomorTujuan + ".pin", "1");								
	
								// The sent body is the same dot-joined string with the real PIN
								// last, followed by account details from Sharedpref.
								ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(), sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
								
								runOnUiThread(new Runnable(){ 
									public void run(){
										p.setToast(getBaseContext(), "Transaksi " + nominal + " " + nomorTujuan + " sedang diproses");	    										   
									}
								});
	
								th.close();
								// Closes the menu screen too, which requires Inet.vI to have been
								// set by an Inet instance.
								Inet.vI.finish();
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

	public void addListenerSpinner() {
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Only updates temp to the new position.
				if (temp != sProvider.getSelectedItemPosition()) {
					temp = sProvider.getSelectedItemPosition();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}
	
	public void addListenerEdittext(){
		etNomortujuan.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Detaching the watcher prevents the setText calls below from triggering this
				// callback recursively.
				etNomortujuan.removeTextChangedListener(this);
				// Seven or more characters enable the buy button; shorter text disables it.
				if(s.length() > 6){
					bBeli.setEnabled(true);
					String nt = s.toString();
					// "+62 " is checked before "+62" so the space is consumed; for example
					// "+62831-999" becomes "0831-999" and then "0831999".
					if(nt.contains("+62 ")){
						nt = nt.replace("+62 ", "0");
						etNomortujuan.setText(nt);
					}else if(nt.contains("+62")){
						nt = nt.replace("+62", "0");
						etNomortujuan.setText(nt);
					}if(nt.contains("-")){
						nt = nt.replace("-", "");
						etNomortujuan.setText(nt);
					}
					
					String hlr = pr.getHlr()[0];
					String[] h = hlr.split(",");
					
					// Cut to the length of the first prefix: with list "0831,0838" and number
					// "0838123", "0838" is kept and found, so the number stays.
					nt = nt.substring(0,h[0].length());
					
					// A prefix not found in the list clears the field and disables the button
					// after showing a dialog.
					if(!hlr.contains(nt)){
						p.setDialog(Bolt.this, "Awalan " + nt + " tidak dapat diisi Paket Internet Bolt");
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
				}else{
					bBeli.setEnabled(false);
				}
				etNomortujuan.addTextChangedListener(this);
			}
			
		});
	}

	/**
	 * Each call sets a fresh adapter on the spinner.
	 */
	public void addItemsOnSpinner(String[] tp, Spinner spn) {

		ArrayAdapter<String> dataAdapter;

		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tp);

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(dataAdapter);
	}
	
	/**
	 * Opens the phone-number picker; the result comes back through onActivityResult with
	 * RESULT_PICK_CONTACT.
	 */
	public void pickContact(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result with the picker's request code reaches contactPicked.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	/**
	 * Takes the NUMBER value from the first row of the picked URI; filling the field runs the same
	 * normalisation and prefix check as typed input. Errors are printed and ignored.
	 */
	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try {
			String phoneNo = null;
			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			phoneNo = cursor.getString(phoneIndex);
			cursor.close();
			etNomortujuan.setText(phoneNo);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
