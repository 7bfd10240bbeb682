/*
 * Sells a voucher from a single list for a phone number. A background thread loads voucher names
 * and codes plus one shared prefix string and fills the provider spinner, which serves as the
 * voucher list; the nominal spinner and its label are hidden. The text watcher normalises the
 * number and checks it against that prefix string. Buying shows a yes/no dialog, and a worker
 * thread waits for the answer. On "1" it calls th.insertHistory and ym.sendMessanges, then
 * finishes this screen and Voucher.vA.
 */
package com.payment.android.javapay.voucher;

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
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.provider;
import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Tri extends Activity {

	private tbHistory th;
	private Sharedpref sp;
	private format f;
	private plugin p;
	private MyXMPP ym;
	private provider pr;
	
	private TextView tvProvider;
	private TextView tvNominal;
	private TextView tvTujuan;

	private Button bBeli;
	private Button bCari;
	
	private EditText etNomortujuan;
	private Spinner sNominal;
	private Spinner sProvider;
	
	/**
	 * Voucher spinner position to preselect, from the "pos" extra, defaulting to 0.
	 */
	private int pos;
	private String tujuan;
	
	/**
	 * Voucher code from row 1 of the loaded table at the spinner position; it starts the history
	 * key and the order message.
	 */
	private String nominal;
	private String nomorTujuan;
	private String produk;
	/**
	 * Result of th.getCounter for nominal.number; 1 selects the first-purchase prompt, and the
	 * value is embedded in the order message.
	 */
	private int counter;
	private static final int RESULT_PICK_CONTACT = 85500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdma);
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);

		ym = new MyXMPP();
		ym.isLogin();
		f = new format();
		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);
		
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);
		tvNominal = (TextView) findViewById(R.id.tv_nominal);
		// The provider spinner is relabelled as the voucher list, and the nominal label is hidden
		// because one spinner chooses the voucher.
		tvProvider.setText("Voucher");
		tvNominal.setVisibility(View.GONE);
		tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
		tvTujuan.setText("Nomor Penerima Kode Voucher");
		setHarga();
		
		sNominal.setVisibility(View.GONE);
		addListenerButton();
		addListenerEdittext();
	}
	//ambil harga
	private void setHarga() {
		p.setProgresdialog(Tri.this, "","mohon tunggu..");
		new Thread(){
			public void run(){
				int jk;
				// Network access and parsing run off the UI thread; view updates go through
				// runOnUiThread.
				String buffer = p.getURL("https://api.example/pulsa.php?h=voctri&k="+sp.getKode());
				// "xxx" counts as a failed fetch: a connection dialog appears and the thread waits
				// in p.setDelay(1) steps for the value "1", then finishes the screen.
				if(buffer.equals("xxx")){
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {
		            
		            @Override
		            public void run() {
		            	p.setDialog(Tri.this, "PERIKASA KONEKSI JARINGAN ANDA");
		            }});
					do{
						p.setDelay(1);
						if(p.getValueDialog().equals("1")){ 
							finish();
							return;}
					}while(!p.getValueDialog().equals("1"));
				}else{
					//mulai decode JSON....
					p.setDecode_json(buffer);
					jk = Integer.valueOf(p.getDecode_json("jk"));//jumlah kategori
					// Row 0 holds voucher names and row 1 voucher codes, with JSON key i going to
					// column i-1.
					String pt[][] = new String[2][jk];//nama dan kode
					for(int i=1; i<=jk; i++){
						p.setDecode_json2(String.valueOf(i));
						pt[0][i-1] = p.getDecode_json2("n");//nama voucher 3
						pt[1][i-1] = p.getDecode_json2("k");//kode voucher 3
					}
					// A single prefix string is read from the top-level "l" key and wrapped in a
					// one-element array, so the text check always reads index 0.
					pr.setHlr(new String[]{p.getDecode_json("l")});//level nomor hlr
					pr.setProviderTri(pt);
					runOnUiThread(new Runnable() {
		            
		            @Override
		            public void run() {
		            	// The voucher list is shown and pos selected. Writing the passed number
		            	// fires the text watcher's normalisation and prefix check.
		            	addItemsOnSpinner(pr.getProviderTri()[0], sProvider);
						sProvider.setSelection(pos);
						etNomortujuan.setText(tujuan);
		            }});
					
					
					p.stopProgresdialog();
				}
			}
		}.start();
	}
	
	//buat tombol
	private void addListenerButton(){
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		
		// Buy stays disabled until the watcher accepts a number longer than six characters.
		bBeli.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickContact(v);
				
			}});
		
		bBeli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				th.open();
				nomorTujuan = etNomortujuan.getText().toString();
				produk = sProvider.getSelectedItem().toString();
				// The code comes from row 1 at the selected position; produk is the visible name
				// used in the prompt.
				nominal = pr.getProviderTri()[1][sProvider.getSelectedItemPosition()];
				counter = th.getCounter(nominal+"."+nomorTujuan);//ambil history 
				// Clearing the value to "-" keeps an earlier dialog's "1" or "2" from deciding
				// this purchase.
				p.setValueDialog("-");
				th.close();
				
				if(counter == 1)
					p.setYesNoDialog(Tri.this, 
							"Anda Yakin Membeli Voucher Tri "+produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL", false);
				else
					p.setYesNoDialog(Tri.this, 
							"Transaksi Voucher Tri "+produk+" Ke "+
							nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", 
							"BELI", "BATAL", false);
				
				// The worker checks after each p.setDelay(1) step and leaves on "1" through break
				// or on "2" through the loop test.
				Thread buy = new Thread(){
					public void run(){
						do{
							p.setDelay(1);
							if(p.getValueDialog().equals("1"))
								break;
						}while(!p.getValueDialog().equals("2"));
						
						if(p.getValueDialog().equals("1")){
							th.open();
							// The history entry ends with the literal "pin", while the sent
							// message ends with sp.getPin().
							th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+
									"."+nomorTujuan+".pin", "1");
							ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+
									nomorTujuan+"."+sp.getPin(), 
									sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), 
									sp.getPin(), sp.getNama(), sp.getKode()); //send and fly ym	
							runOnUiThread(new Runnable() { 
							    public void run() { 
							    	// The toast shows the voucher code in nominal, not its display
							    	// name.
							    	p.setToast(getBaseContext(), "Transaksi "+nominal+" "+nomorTujuan+" sedang diproses");
							    }              
							});
							
							th.close();
							// Both Voucher.vA and this activity are finished once the order is
							// sent.
							Voucher.vA.finish();
							Tri.this.finish();
						}
					}
				};
				buy.start();
			}});
		
	} 
	
	
	
	public void addListenerEdittext() {
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable edt) {
				// The watcher detaches itself so its own setText calls don't re-enter it, and
				// re-attaches at the end.
				etNomortujuan.removeTextChangedListener(this);
				
				// The threshold here is more than six characters; shorter input disables Buy and
				// the hidden nominal spinner.
				if(edt.length() > 6) {
					bBeli.setEnabled(true);
					sNominal.setEnabled(true);
					String nt = edt.toString();
					// "+62 " is tested first so the space is removed too: "+62 896..." becomes
					// "0896...", and "-" characters are then dropped.
					if(nt.contains("+62 ")){
						nt = nt.replace("+62 ", "0");
						etNomortujuan.setText(nt);
					}else if(nt.contains("+62")){
						nt = nt.replace("+62", "0");
						etNomortujuan.setText(nt);
					}
					
					if(nt.contains("-")){
						nt = nt.replace("-", "");
						etNomortujuan.setText(nt);
					}
					
			        
			        // The number is cut to the length of the first prefix and tested as a
			        // substring of the whole prefix string; for example, "0896,0897" accepts
			        // "0896...".
			        String hlr = pr.getHlr()[0];
					String[] h = hlr.split(",");
					nt = nt.substring(0, h[0].length());
					if(!hlr.contains(nt)){
						p.setDialog(Tri.this, "Awalan "+nt+" tidak dapat dijadikan nomor "
								+ "penerima Kode Voucher 3");
						// A rejected prefix clears the field without re-entering the watcher and
						// disables Buy.
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
				}else{
					bBeli.setEnabled(false);
					sNominal.setEnabled(false);
				}
		            
				etNomortujuan.addTextChangedListener(this);
			}
		});
 
		
	}
	
	
	
	// add items into spinner dynamically
	public void addItemsOnSpinner(String[] items, Spinner spinner) {
	 
		// Each call installs a new adapter, so spinner positions match indexes into items.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, items);
		dataAdapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	public void pickContact(View v) {
		// Launches the phone-number picker; its result returns through onActivityResult with
		// RESULT_PICK_CONTACT.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	            startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, such as a cancelled pick, are only logged.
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
	
	private void contactPicked(Intent data) {
		
			Cursor cursor = null;
			try {
				String phoneNo = null ;
				Uri uri = data.getData();
				// The NUMBER column of the first row is written to the field, triggering the
				// watcher's checks. Any exception is printed and leaves the field as it was.
				cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst(); 
				int phoneIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

				 phoneNo = cursor.getString(phoneIndex);
				cursor.close();
				etNomortujuan.setText(phoneNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
