/*
 * Sells internet packages from the "inettri" price list and keeps them in provider's Triinet slot.
 * A background thread fetches names, codes and the "l" prefix list, fills the spinner, then
 * applies the "pos" and "tujuan" extras. A text watcher rewrites "+62" numbers to a leading 0,
 * strips dashes and rejects numbers whose prefix is absent from the list. The buy button asks for
 * confirmation, wording it by the history counter. A polling thread then stores history, sends the
 * order through MyXMPP and closes this screen and Inet.vI.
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

public class Trii extends Activity{
	private Button bCari, bBeli;
	private Spinner sProvider;
	private String nomorTujuan, nominal, tujuan, msg, produk;
	private EditText etNomortujuan;
	private TextView tvProvider;
	private plugin p;
	private format f;
	private provider pr;
	private tbHistory th;
	private Sharedpref sp;
	private int pos, temp, counter, timeout=0;
	private MyXMPP ym;
	private final static int RESULT_PICK_CONTACT = 85500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		// Applied only after the list loads, since the spinner and prefix list are empty until
		// then.
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);
		ym=new MyXMPP();
		ym.isLogin();
		f=new format();
		p=new plugin();
		pr=new provider();
		th=new tbHistory(this);
		sp=new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();

		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tvProvider = (TextView) findViewById(R.id.tv_provider);
		tvProvider.setText("Paket");
		// The fetch is asynchronous, so temp on the next line may be read before the spinner has
		// an adapter.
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
				String url = p.getURL("https://server.example/pulsa.php?h=inettri&k="+sp.getKode());
				// The "xxx" branch shows a dialog, waits in setDelay(1) steps until its value is
				// "1", then finishes.
				if(url.equals("xxx")){
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable(){
						public void run(){
							p.setDialog(Trii.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					do{
						p.setDelay(1);
					}while(!p.getValueDialog().equals("1"));
					finish();
				}else{
					p.setDecode_json(url);
					// For jk=2 the loop reads keys "1" and "2". Row 0 gets the names ("n") shown
					// in the spinner and row 1 the codes ("k") used in orders.
					int jk = Integer.valueOf(p.getDecode_json("jk"));
					final String[][] harga = new String[2][jk];
					for(int i=1;i<=jk;i++){
						p.setDecode_json2(String.valueOf(i));
						harga[0][i-1]=p.getDecode_json2("n");
						harga[1][i-1]=p.getDecode_json2("k");
					}
					pr.setHlr(
							new String[]{p.getDecode_json("l")}
							);
					pr.setProviderTriinet(harga);
					runOnUiThread(new Runnable(){
						public void run(){
							// The text set here passes through the watcher, which needs the prefix
							// list stored just above.
							addItemsOnSpinner(pr.getProviderTriinet()[0], sProvider);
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
		// The watcher enables this button once the text is longer than six characters and the
		// prefix passes.
		bBeli.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact(v);
			}
		});

		bBeli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				th.open();
				nomorTujuan = etNomortujuan.getText().toString();
				produk = sProvider.getSelectedItem().toString();
				nominal = pr.getProviderTriinet()[1][sProvider.getSelectedItemPosition()];
				// The history key is code plus number, and counter 1 gives the first-purchase
				// wording.
				counter=th.getCounter(nominal+"."+nomorTujuan);
				// Cleared so that a previous answer can't trigger the polling thread.
				p.setValueDialog("-");
				th.close();
				if(counter==1){
					p.setYesNoDialog(Trii.this, "Anda Yakin Membeli Paket Internet "+produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL", false);
				}else{
					p.setYesNoDialog(Trii.this, "Transaksi Paket Internet "+produk+" Ke "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
				}
				// "1" records and sends the order; "2" stops polling with nothing sent.
				new Thread(){
					public void run(){
						do{
							p.setDelay(1);
							if(p.getValueDialog().equals("1")){
								th.open();
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
								// The message is code.counter.number.PIN. The history row above
								// stores the same text with the literal "pin" in its place.
								ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(), sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
								runOnUiThread(new Runnable(){
									public void run(){
										p.setToast(getBaseContext(), "Transaksi "+nominal+" "+nomorTujuan+" sedang diproses");
									}
								});
								th.close();
								Inet.vI.finish();
								finish();
								break;
							}else if(p.getValueDialog().equals("2")){
								break;
							}
						}while(true);
					}
				}.start();

			}
		});
	}

	public void addListenerSpinner() {
		sProvider.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						// Only syncs temp with the selection, since the buy handler reads the
						// spinner directly.
						if(temp != sProvider.getSelectedItemPosition()){
							temp = sProvider.getSelectedItemPosition();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) { }
				});
	}

	public void addListenerEdittext(){
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Removing the watcher stops the setText calls below from calling it again.
				etNomortujuan.removeTextChangedListener(this);
				if(s.length()>6){
					bBeli.setEnabled(true);
					String value = s.toString();
					// "+62 812-3456" becomes "0812-3456" and then "08123456". The spaced form is
					// checked first so that its space is removed.
					if(value.contains("+62 ")){
						value=value.replace("+62 ", "0");
						etNomortujuan.setText(value);
					}else if(value.contains("+62")){
						value=value.replace("+62", "0");
						etNomortujuan.setText(value);
					}
					if(value.contains("-")){
						value=value.replace("-", "");
						etNomortujuan.setText(value);
					}
					// The prefix is as long as the first entry. With "0896,0897", "0812" is looked
					// for in the whole string, is not found, and the field is cleared.
					String[] hlr=pr.getHlr()[0].split(",");
					value=value.substring(0, hlr[0].length());
					if(!pr.getHlr()[0].contains(value)){
						p.setDialog(Trii.this, "Awalan "+value+" tidak dapat diisi Paket Internet 3");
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

	/***
	 * Fills the spinner with the given items.
	 */
	public void addItemsOnSpinner(String[] text, Spinner list) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, text);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list.setAdapter(dataAdapter);
	}

	public void pickContact(View v)
	{
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		// Non-OK results, such as a cancelled pick, are only logged.
		if (resultCode == RESULT_OK)
		{
			switch (reqCode)
			{
			case (RESULT_PICK_CONTACT):
				contactPicked(data);
				break;
			}
		}
		else
		{
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {
		try {
			// Any failure is printed and the field is left as it was. A picked number goes through
			// the same watcher checks as a typed one.
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String phoneNo = cursor.getString(column);
			cursor.close();
			etNomortujuan.setText(phoneNo);
		}catch(Exception e){ e.printStackTrace(); }
	}
}
