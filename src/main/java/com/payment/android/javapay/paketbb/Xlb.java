/*
 * Lets the user buy a BlackBerry package for an XL number, as the prompt text says. onCreate reads
 * the "tujuan" and "pos" extras, then setHarga downloads the price list and the allowed prefixes
 * on a background thread into pr. After that, it fills the spinner, selects pos and writes tujuan
 * into the number field. The text watcher rewrites "+62" and dashes, checks the prefix and
 * controls bBeli. The buy click reads a counter, shows a confirmation and polls the dialog value
 * on a thread; on "1" it records history, sends the order and closes.
 */
package com.payment.android.javapay.paketbb;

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

public class Xlb extends Activity {
	private Spinner sProvider;
	private Button  bCari,bBeli;
	private EditText etNomortujuan;
	private TextView tvProvider;
	private String produk,nominal,nomorTujuan;
	private plugin p;
	private MyXMPP ym;
	private Sharedpref sp;
	private format f;
	private tbHistory th;
	/**
	 * counter holds the getCounter result and is embedded in the order text; pos is the spinner
	 * index from the intent.
	 */
	private int counter,timeout=0,pos,temp;

	/**
	 * Request code sent with the contact picker and checked in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	private String tujuan,msg;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		// Applied to the number field after loading, so the watcher then sees the prefix list in
		// pr.
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);

		ym = new MyXMPP();
		ym.isLogin();
		f = new format();
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);

		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());      
		sp.setTimeouts(f.getNown());
		sp.setCommit();

		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);
		tvProvider.setText("Paket");
		
		// Returns immediately, so temp below is read while the spinner is still empty, which gives
		// INVALID_POSITION (-1).
		setHarga();
		
		temp = sProvider.getSelectedItemPosition();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();


	}  

	private void setHarga() {  

		p.setProgresdialog(this, "", "mohon tunggu..");				
		new Thread() {
			public void run() {
				String url_data = p.getURL("http://shop.example/pulsa.php?h=bbxl&k="+sp.getKode());
				// On "xxx" the thread shows a connection dialog and waits, one setDelay(1) per
				// check, until the dialog value is "1", then closes the screen.
				if(url_data.equals("xxx")) {
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {
						public void run() {
							p.setDialog(Xlb.this,"PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					do { p.setDelay(1);
					} while(!p.getValueDialog().equals("1"));
					finish();
				} else {
					p.setDecode_json(url_data);
					// jk gives the entry count; entries "1" to "jk" supply "n" into row 0 and "k"
					// into row 1, and "l" is the prefix list; for jk=2, entry "2" fills column 1.
					int jk = Integer.valueOf(p.getDecode_json("jk"));
					String[][] harga = new String [2][jk];
					for(int i=1;i<=jk;i++) {
						p.setDecode_json2(String.valueOf(i));
						harga[0][i-1] = p.getDecode_json2("n");
						harga[1][i-1] = p.getDecode_json2("k");    					
					}pr.setHlr(new String[]{p.getDecode_json("l")});
					
					pr.setProviderXLbb(harga);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Spinner order follows row 0, so the selected position indexes row 1
							// directly.
							addItemsOnSpinner(pr.getProviderXLbb()[0],sProvider);
							sProvider.setSelection(pos);
							etNomortujuan.setText(tujuan);
						}
					});p.stopProgresdialog();
				}
			}
		}.start();
	}

	private void addListenerButton() {
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);

		// Enabled only by the watcher once the number is longer than 6 characters and its prefix
		// passes.
		bBeli.setEnabled(false);

		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact(v);

			}
		});

		bBeli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				th.open();
				nomorTujuan = etNomortujuan.getText().toString();
				produk = sProvider.getSelectedItem().toString();
				nominal = pr.getProviderXLbb()[1][sProvider.getSelectedItemPosition()];
				// For example, nominal "BB1" and number "08170000" give the key "BB1.08170000"; a
				// counter other than 1 switches to the repeat-purchase prompt.
				counter =th.getCounter(nominal+"."+nomorTujuan);
				// Cleared so the new polling thread ignores the previous dialog's answer.
				p.setValueDialog("-");
				th.close();
				
				if(counter==1){
					p.setYesNoDialog(Xlb.this, "Anda Yakin Membeli Paket BlackBerry "+produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL", false);
				}	else {
					p.setYesNoDialog(Xlb.this, "Transaksi Paket BlackBerry "+produk+" Ke "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
				}
				
				new Thread(){
					public void run(){
						// Acts on "1"; the loop ends without sending once the value becomes "2".
						do { p.setDelay(1);
						if(p.getValueDialog().equals("1")){
							//proses
							th.open();
							th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
							// The order text puts the getPin value where the history row has the
							// literal "pin".
							ym.sendMessanges(server.getYmCenter(),nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(),sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
							runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									p.setToast(getBaseContext(), "Transaksi "+nominal+" "+nomorTujuan+" sedang diproses");
								}
							});
							th.close();
							Bb.vI.finish();
							Xlb.this.finish();
							// Needed because the value remains "1"; otherwise history and order
							// would repeat every tick.
							break;
						}
						} while(!p.getValueDialog().equals("2"));
					}
				}.start();
			}
		});
	}


	public void addListenerSpinner() {
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if(temp!=sProvider.getSelectedItemPosition()) {
					temp = sProvider.getSelectedItemPosition();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}


	public void addListenerEdittext() {
		etNomortujuan.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Removed so setText below cannot call this method again; restored at the end.
				etNomortujuan.removeTextChangedListener(this);
				if (s.length() > 6) {
					bBeli.setEnabled(true);
					String nt = s.toString();
					// With the space variant first, "+62 817-0000" becomes "0817-0000" and then
					// "08170000".
					if(nt.contains("+62 ")){
						nt=nt.replace("+62 ", "0");
						etNomortujuan.setText(nt);
					}else if (nt.contains("+62")){
						nt=nt.replace("+62", "0");
						etNomortujuan.setText(nt);
					}
					if(nt.contains("-")){
						nt=nt.replace("-", "");
						etNomortujuan.setText(nt);
					}
					
					String hlr = pr.getHlr()[0];
					String h [] = hlr.split(",");
					// The cut length equals the first list entry's length; with "0817,0818,0819",
					// "08170000" gives "0817", which contains finds anywhere in the list string.
					nt=nt.substring(0,h[0].length());
							
					if(!hlr.contains(nt)){
					p.setDialog(Xlb.this, "Awalan "+nt+" tidak dapat diisi Paket BB XL");
					// Cleared while detached, so no further watcher run follows.
					etNomortujuan.setText("");
					bBeli.setEnabled(false);
					}
					
				} else {
					bBeli.setEnabled(false);
				}
				etNomortujuan.addTextChangedListener(this);
			}
		});
	}


	public void addItemsOnSpinner(String[] items, Spinner spinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		dataAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	
	public void pickContact(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Only the contact request is handled; a result that is not OK is only logged.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case (RESULT_PICK_CONTACT):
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
			// Takes DATA1 from the first row; any exception is printed and the field is left as it
			// was. setText passes through the watcher, so a picked number is validated like a
			// typed one.
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
			String phoneNo = cursor.getString(phoneIndex);
			cursor.close();
			etNomortujuan.setText(phoneNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Filled by the loading thread; read by the spinner, the buy listener and the watcher.
	 */
	private provider pr;
}
