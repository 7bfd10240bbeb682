/*
 * Buy screen for CDMA phone credit. On start a background thread downloads JSON describing each
 * provider: its display name, a code, a comma-separated list of number prefixes, and its nominal
 * values. These are stored in provider as parallel arrays indexed by spinner position. The number
 * field's watcher normalises input and checks its prefix against the selected provider, and the
 * buy button stays disabled until that passes. Buying shows a confirmation that warns on repeats
 * found in history. On yes, it records history, sends the order through MyXMPP and closes.
 * Contacts can be picked to fill the number.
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
import android.widget.AdapterView;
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

public class Cdma extends Activity {

	/**
	 * Request code for the contact picker; onActivityResult only acts when the result carries this
	 * code.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	private tbHistory th;
	private provider pr;
	private plugin p;
	private format f;
	private MyXMPP ym;
	private Sharedpref sp;
	private Spinner sProvider,sNominal;
    private EditText etNomortujuan;
    private Button bCari,bBeli;
    
    /**
     * tujuan and pos arrive from the starting Intent to prefill the number and provider. counter
     * holds the history count for the chosen nominal and number, and is also sent inside the
     * order.
     */
    private String tujuan,nomorTujuan,nominal;
    private int pos,counter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdma);
		
		ym = new MyXMPP();ym.isLogin();
		f = new format();
		// Both the active time and the timeout stamp are set to the current time and committed
		// when the screen opens.
		sp = new Sharedpref(this);sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());sp.setCommit();
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);
		
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);
		setHarga();
		// Nominal selection stays off until the number field has more than six characters.
		sNominal.setEnabled(false);
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}
	
	private void setHarga() {
		p.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
			public void run() {
				final String getUrl=p.getURL("https://service.example/pulsa.php?h=pulsacdma&k="+sp.getKode());
				// A response equal to "xxx" is treated as a network failure. The thread shows a
				// dialog, waits until its value becomes "1", then closes the activity.
				if (getUrl.equals("xxx")) {
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							p.setDialog(Cdma.this,"PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					do {
						p.setDelay(1);
						if (p.getValueDialog().equals("1")) {
							break;
						}
					} while (true);
					finish();
				}else{
					p.setDecode_json(getUrl);
					// jk is the number of providers. JSON entries are keyed "1" to jk, and each
					// nominal list is keyed "1" to jnh under "h".
					int jk = Integer.valueOf(p.getDecode_json("jk"));
					// pc[0] holds the names shown in the spinner, and pc[1] holds the codes later
					// placed before the nominal. h and nc use the same index, so position i in the
					// spinner maps to entry i+1.
					String[][] pc = new String[2][jk];
					String[][] nc = new String[jk][];
					String[] h = new String[jk];
					for (int i = 1; i <= jk; i++) {
						p.setDecode_json2(String.valueOf(i));
						pc[0][i-1] = p.getDecode_json2("n");
						pc[1][i-1] = p.getDecode_json2("k");
						h[i-1] = p.getDecode_json2("l");
						int jnh = Integer.valueOf(p.getDecode_json2("jnh"));
						p.setDecode_json3("h");p.setDecode_json3a("no");
						String[] c = new String[jnh];
						for (int j = 1; j <= jnh; j++) {
							c[j-1] = p.getDecode_json3(String.valueOf(j));
						}nc[i-1] = c;
					}pr.setHlr(h);pr.setProviderCdma(pc);pr.setNominalCdma(nc);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addItemsOnSpinner(pr.getProviderCdma()[0],sProvider);
							// Runs after the adapter is set so the position from the Intent refers
							// to the loaded list. Setting the number then triggers the watcher's
							// checks.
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
		bBeli.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				pickContact(view);
			}
		});
		
		bBeli.setOnClickListener(new View.OnClickListener() {					
			@Override	
			public void onClick(View view) {
				th.open();
				nomorTujuan = etNomortujuan.getText().toString();
				nominal = sNominal.getSelectedItem().toString();
				// Keeps the text before the first "." of the spinner item, so "10.000" becomes
				// "10". Items must contain a dot.
				nominal = nominal.substring(0,nominal.indexOf(".")); 
				// History is looked up by nominal and number. A count of 1 gives the plain prompt;
				// any other count gives the warning that the same purchase was made before.
				counter = th.getCounter(nominal+"."+nomorTujuan);				
				p.setValueDialog("-");	
				th.close();				
				if (counter == 1) {
					p.setYesNoDialog(Cdma.this,
							"Anda Yakin Membeli "+ sProvider.getSelectedItem().toString()+" "+nominal+".000 "+"Untuk Nomor "+ nomorTujuan + "?",
							"BELI", "BATAL",false);
				}else{
					p.setYesNoDialog(Cdma.this,
							"Transaksi "	+ sProvider.getSelectedItem().toString()+" "+nominal+".000 "+ "Untuk Nomor "+ nomorTujuan+ " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?",
						"BELI", "BATAL",false);
				}new Thread() {
					public void run() {
						do {
							p.setDelay(1);
							if (p.getValueDialog().equals("1")) {
								th.open();
								// Prepends the selected provider's code. For example, code "C" and
								// nominal "10" give "C10", and the sent order becomes
								// "C10.<counter>.<number>.<PIN>".
								nominal = pr.getProviderCdma()[1][sProvider.getSelectedItemPosition()]+nominal;
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),
										nominal+"."+counter+"."+nomorTujuan+".pin", "1");
								ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(), sp.getImei(),
										sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(),sp.getNama(),sp.getKode());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										p.setToast(getBaseContext(),
												"Transaksi "+ sProvider.getSelectedItem().toString()+" "+ nominal+ ".000 "+ nomorTujuan+ " sedang diproses");
									}
								});th.close();
								finish();break;
							}	
							// "2" is the cancel answer; leaving the loop keeps the screen open for
							// another try.
							if (p.getValueDialog().equals("2")) {
								break;
							}	
						} while (true);
					}
				}.start();
			}
		});
	}

	public void addListenerEdittext() {
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// The listener is removed while setText calls rewrite the field, so they do not
				// re-enter this method. It is re-added on every path at the end.
				etNomortujuan.removeTextChangedListener(this);
				if (editable.length() > 6) {
					bBeli.setEnabled(true);					
					sNominal.setEnabled(true); 
					String nt = editable.toString();
					// Each step rewrites the field. For example, "+62 812-345" loses its space,
					// has "+62" turned into "0", and loses its hyphen, giving "0812345".
					if (nt.contains("(")||nt.contains(")")) {
						nt = nt.replace("(", "").replace(")", "");
						etNomortujuan.setText(nt);	
					}if (nt.contains(" ")) {
						nt = nt.replace(" ", "");
						etNomortujuan.setText(nt);	
					}if (nt.contains("+62")) {
						nt = nt.replace("+62", "0");
						etNomortujuan.setText(nt);	
					}if (nt.contains("-")) {
						nt = nt.replace("-", "");
						etNomortujuan.setText(nt);	
					}	
					// After normalisation the number must start with "0"; otherwise the field is
					// cleared and both controls are disabled.
					if (!nt.substring(0,1).equals("0")) {
						p.setDialog(Cdma.this, nt + ", Format nomor salah");
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
						sNominal.setEnabled(false);
					}else{
						// The prefix list is split on commas, and the first prefix's length sets
						// how many leading digits to compare. For example, with "0881,0882" the
						// number "08821234" yields "0882", which the list contains. The check is a
						// substring match on the whole list text.
						String hlr=pr.getHlr()[sProvider.getSelectedItemPosition()];	
						String[] h = hlr.split(",");
						nt=nt.substring(0, h[0].length());
						if (!hlr.contains(nt) ) {
							p.setDialog(Cdma.this,"Awalan "+nt+" tidak bisa diisi "+sProvider.getSelectedItem().toString());
							etNomortujuan.setText("");
							bBeli.setEnabled(false);
							sNominal.setEnabled(false);
						}
					}
				}else{
					bBeli.setEnabled(false);
					sNominal.setEnabled(false);				
				}etNomortujuan.addTextChangedListener(this);
			}
		});
	}

	public void addListenerSpinner() {
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A non-empty choice loads that provider's nominal list. An already-entered number
				// of more than six characters is rechecked against the new provider's prefixes.
				if (!parent.getSelectedItem().toString().equals("")) {
					addItemsOnSpinner(pr.getNominalCdma()[position], sNominal);
					String nt = etNomortujuan.getText().toString();
					if (nt.length() > 6 ) {
						String hlr=pr.getHlr()[sProvider.getSelectedItemPosition()];	
						String[] h = hlr.split(",");
						nt=nt.substring(0, h[0].length());
						if (!hlr.contains(nt)) {
							p.setDialog(Cdma.this,"Awalan "+nt+" tidak dapat diisi "+sProvider.getSelectedItem().toString());
							etNomortujuan.setText("");
							bBeli.setEnabled(false);
							sNominal.setEnabled(false);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * Fills any spinner with plain text items using the platform's simple item and dropdown
	 * layouts.
	 */
	public void addItemsOnSpinner(String[] items, Spinner spinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	/**
	 * Opens the system picker limited to phone-number entries; the answer comes back in
	 * onActivityResult.
	 */
	public void pickContact(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including the user backing out, is only logged.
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
	 * Reads the NUMBER column of the first row for the chosen contact and puts it in the field,
	 * where the text watcher then normalises and checks it. Any failure while reading is printed
	 * and the field is left as it was.
	 */
	private void contactPicked(Intent data) {
		try {
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null,null);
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
