/*
 * Lets the user buy a game voucher code for a phone number. A background thread loads the game
 * list, each game's nominal names and codes and each game's allowed number prefixes, stores them
 * in pr and fills two spinners. The buy, spinner and text listeners read those arrays back by
 * spinner position, so the provider, nominal and prefix arrays must stay aligned. Buying shows a
 * yes/no dialog, and a second thread waits for the answer. On "1" it calls th.insertHistory and
 * ym.sendMessanges, then finishes this screen and Voucher.vA.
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

public class Game extends Activity {
	private tbHistory th;
	private Sharedpref sp;
	private format f;
	private plugin p;
	private MyXMPP ym;
	private provider pr;
	
	private TextView tvTujuan;

	private Button bBeli;
	private Button bCari;
	
	private EditText etNomortujuan;
	private Spinner sNominal;
	private Spinner sProvider;
	
	/**
	 * Provider spinner position to preselect after loading, from the "pos" extra, defaulting to 0.
	 */
	private int pos;
	/**
	 * Number from the "tujuan" extra, written into the number field only after the lists have
	 * loaded.
	 */
	private String tujuan;
	
	/**
	 * Code read from the nominal code table at the selected provider and nominal positions; it
	 * starts both the history key and the order message.
	 */
	private String nominal;
	private String nomorTujuan;
	private String produk;
	/**
	 * Result of th.getCounter for the key nominal.number; a value of 1 picks the first-purchase
	 * prompt, and the value is embedded in the order message.
	 */
	private int counter;
	/**
	 * Request code that onActivityResult matches to route the contact picker result.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voc);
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
		tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
		tvTujuan.setText("Nomor Penerima Kode Voucher");
		// setHarga only starts the background load, so the listeners below are attached before any
		// arrays exist; the selection and number text are set only after the arrays are stored.
		setHarga();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}
	
	//ambil harga
		private void setHarga() {
			p.setProgresdialog(Game.this, "","mohon tunggu..");
			// Network fetch and JSON parsing run off the UI thread, and every view change inside
			// goes through runOnUiThread.
			new Thread(){
				public void run(){
					int jk;
					int jnh;
					String buffer = p.getURL("https://api.example/pulsa.php?h=vocgame&k="+sp.getKode());
					// The string "xxx" is treated as a failed fetch: a connection dialog is shown,
					// and the thread waits in p.setDelay(1) steps until the dialog value is "1",
					// then finishes the screen.
					if(buffer.equals("xxx")){
						p.stopProgresdialog();
						p.setValueDialog("-");
						runOnUiThread(new Runnable() {
			            
			            @Override
			            public void run() {
			            	p.setDialog(Game.this, "PERIKASA KONEKSI JARINGAN ANDA");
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
						// Row 0 holds game names and row 1 game codes, one column per category; ng
						// and ngn are jagged, with each inner array sized by that game's own jnh.
						String pg[][] = new String[2][jk];//nama dan kode
						String ng[][] = new String[jk][];
						String ngn[][] = new String[jk][];
						String h[] = new String[jk];//prefix HLR
						// Categories are keyed "1" to jk in the JSON, so key i fills slot i-1; for
						// example, jk = 3 fills slots 0 to 2.
						for(int i=1; i<=jk; i++){
							p.setDecode_json2(String.valueOf(i));
							pg[0][i-1] = p.getDecode_json2("n");//nama nominal
							pg[1][i-1] = p.getDecode_json2("k");//kode nominal
							// Each entry holds one comma-separated prefix string, which the
							// listeners split later.
							h[i-1] = p.getDecode_json2("l");//level nomor hlr
							jnh = Integer.valueOf(p.getDecode_json2("jnh"));
							p.setDecode_json3("h");//nama nominal
							p.setDecode_json3a("no");//nama kode
							String g[] = new String[jnh];//nominal
							String gnomin[] = new String[jnh];//kode nominal
							// Names and codes are read with the same key j, so g[k] and gnomin[k]
							// stay paired with nominal spinner position k.
							for(int j=1; j<=jnh; j++){
								g[j-1] = p.getDecode_json3(String.valueOf(j));
								gnomin[j-1]= p.getDecode_json3a(String.valueOf(j));
							}
							ng[i-1] = g;
							ngn[i-1] = gnomin;
						}
						// All four arrays share the provider spinner's position as their first
						// index, and the buy and prefix checks depend on that.
						pr.setHlr(h);
						pr.setProviderGame(pg);
						pr.setNominalGame(ng);
						pr.setNominalGamenom(ngn);
						
						runOnUiThread(new Runnable() {
			            
			            @Override
			            public void run() {
			            	// The provider spinner shows row 0 names and selects pos. Writing the
			            	// passed number fires the text watcher, which normalises and checks
			            	// it.
			            	addItemsOnSpinner(pr.getProviderGame()[0], sProvider);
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
			
			// Buy stays disabled until the text watcher accepts a number longer than ten
			// characters.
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
					produk = sNominal.getSelectedItem().toString();
					// The code is read by provider position, then nominal position; for example,
					// provider 1 and nominal 2 read ngn[1][2].
					nominal = pr.getNominalGamenom()
							[sProvider.getSelectedItemPosition()]
							[sNominal.getSelectedItemPosition()]; // jumlah vgame beli
					counter = th.getCounter(nominal+"."+nomorTujuan);//ambil history 
					// Resetting the value to "-" before opening the dialog keeps a leftover "1" or
					// "2" from an earlier dialog from deciding this purchase.
					p.setValueDialog("-");
					th.close();
					
					// A counter of exactly 1 gets the plain confirmation; any other value gets the
					// already-bought-before wording.
					if(counter == 1)
						p.setYesNoDialog(Game.this, 
								"Anda Yakin Membeli Voucher Game "+
						sProvider.getSelectedItem().toString()+" "+
						produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL", false);
					else
						p.setYesNoDialog(Game.this, 
								"Transaksi Voucher Game "+
						sProvider.getSelectedItem().toString()+" "+produk+
						" Ke "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", 
						"BELI", "BATAL", false);
					
					// The worker checks the dialog value after each p.setDelay(1) step. It leaves
					// on "1" through break or on "2" through the loop test; any other value keeps
					// it waiting.
					Thread buy = new Thread(){
						public void run(){
							do{
								p.setDelay(1);
								if(p.getValueDialog().equals("1"))
									break;
							}while(!p.getValueDialog().equals("2"));
							
							if(p.getValueDialog().equals("1")){
								th.open();
								// The history entry stores nominal.counter.number followed by the
								// literal "pin", while the sent message ends with sp.getPin().
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+
										"."+nomorTujuan+".pin", "1");
								ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+
										nomorTujuan+"."+sp.getPin(), 
										sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), 
										sp.getPin(), sp.getNama(), sp.getKode()); //send and fly ym	
								// The toast is posted to the UI thread because this code runs on
								// the worker.
								runOnUiThread(new Runnable() { 
								    public void run() { 
								    	p.setToast(getBaseContext(), "Transaksi "+sProvider.getSelectedItem().toString()+" "
												+produk+" "+nomorTujuan+" sedang diproses");
								    }              
								});
								
								th.close();
								// Both Voucher.vA and this activity are finished after an order is
								// sent.
								Voucher.vA.finish();
								Game.this.finish();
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
					// The watcher detaches itself while it rewrites the field, so its own setText
					// calls don't re-enter this method; it is re-attached at the end.
					etNomortujuan.removeTextChangedListener(this);
					
					// Only input longer than ten characters is normalised and checked; shorter
					// input disables Buy.
					if(edt.length() > 10) {
						bBeli.setEnabled(true);
						String nt = edt.toString();
						// "+62 " is tested before "+62" so the space goes with the prefix: "+62
						// 812..." and "+62812..." both become "0812...".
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
						
				        
				        // The number is cut to the length of the first prefix only, then tested as
				        // a substring of the whole prefix string. For example, hlr "0812,0813"
				        // cuts "08123456789" to "0812", which passes.
				        String hlr = pr.getHlr()[sProvider.getSelectedItemPosition()];
						String[] h = hlr.split(",");
						nt = nt.substring(0, h[0].length());
						if(!hlr.contains(nt)){
							p.setDialog(Game.this, "Awalan "+nt+" tidak bisa dijadikan nomor "
									+ "penerima Kode Voucher Game "+sProvider.getSelectedItem().toString());
							// A rejected prefix shows a dialog, clears the field without
							// re-entering the watcher and disables Buy.
							etNomortujuan.setText("");
							bBeli.setEnabled(false);
						}
					}else
						bBeli.setEnabled(false);
			            
					etNomortujuan.addTextChangedListener(this);
				}
			});
	 
			
		}
		
		public void addListenerSpinner(){
			sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// The pos parameter shadows the field and is the new selection. An empty name
					// skips the update. Otherwise the nominal spinner gets that game's list, and a
					// number longer than six characters is rechecked against the new game's
					// prefixes.
					if(!parent.getSelectedItem().toString().equals("")){
						addItemsOnSpinner(pr.getNominalGame()[pos], sNominal);
						//cek awalan nomor
						String nt = etNomortujuan.getText().toString();
						if(nt.length() > 6){
							String hlr = pr.getHlr()[sProvider.getSelectedItemPosition()];
							String[] h = hlr.split(",");
							nt = nt.substring(0, h[0].length());
							if(!hlr.contains(nt)){
								p.setDialog(Game.this, "Awalan "+nt+" tidak bisa dijadikan nomor "
										+ "penerima Kode Voucher Game "+sProvider.getSelectedItem().toString());
								etNomortujuan.setText("");
								bBeli.setEnabled(false);
							}
						}
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}});
		}
		
		// add items into spinner dynamically
		public void addItemsOnSpinner(String[] items, Spinner spinner) {
		 
			// A new adapter is set on every call, so spinner positions match indexes into items
			// exactly.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
			dataAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
		}
		
		public void pickContact(View v) {
			// Opens the phone-number picker; the chosen row comes back through onActivityResult
			// under RESULT_PICK_CONTACT.
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		            startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
		}
		
		
		
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A non-OK result, such as a cancelled pick, is only logged; an OK result with another
			// request code is ignored.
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
					// The NUMBER column of the first row is written to the field, which runs the
					// watcher's normalisation and prefix check. Any exception is printed and
					// leaves the field unchanged.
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
