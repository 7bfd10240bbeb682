/*
 * Runs a purchase screen for one of several operator products: a background fetch loads each
 * operator's name, code, allowed number prefixes and product lists, and fills two spinners. The
 * phone-number field is normalised as the user types and checked against the selected operator's
 * prefixes, which gates the buy button. Buying looks up a repeat counter in the local history
 * table, asks for confirmation, and then a polling thread records the order and sends it over
 * XMPP. Shared state lives in the provider object and in the plugin's dialog value, which the
 * worker threads poll.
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

public class Plain extends Activity {
	private MyXMPP ym;
	private plugin p;
	private tbHistory th;
	private format f;
	private Sharedpref sp;
	private provider pr;
	private EditText etNomortujuan;
	private Spinner sNominal,sProvider;
	private Button bCari,bBeli;	
	/**
	 * pos is the provider index passed in by the caller; counter is the history count for the
	 * current destination and nominal, reused when building the outgoing message.
	 */
	private int pos,counter;
	private String tujuan,nomorTujuan,produk,nominal;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voc);
		ym=new MyXMPP();
		ym.isLogin();
		f=new format();
		sp=new Sharedpref(this);
		// Both the active time and the timeout are stamped with the current time before the
		// commit, so opening this screen counts as user activity.
		sp.setActive_time(f.getNown());
        sp.setTimeouts(f.getNown());
        sp.setCommit();
		p=new plugin();
		pr=new provider();
		th=new tbHistory(this);
		etNomortujuan=(EditText)findViewById(R.id.et_nomortujuan);
		sNominal=(Spinner)findViewById(R.id.s_nominal);
		sProvider=(Spinner)findViewById(R.id.s_provider);
		
		// tujuan and pos come from the launching intent; pos defaults to 0 when no extra is
		// present.
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);
		setHarga();
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}
	/**
	 * Loads the catalogue off the UI thread and only touches views through runOnUiThread. Until
	 * the adapters are set, the spinners are empty, which the provider listener guards against.
	 */
	private void setHarga(){
		p.setProgresdialog(this, "", "mohon tunggu..");
		new Thread(){
			public void run(){
				String data=p.getURL("https://server.example/pulsa.php?h=produklain2&k="+sp.getKode());
				// A response of "xxx" takes the error path: a network dialog is shown, and the
				// activity finishes once the dialog value becomes "1".
				if(data.equals("xxx")){
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							p.setDialog(Plain.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					// Polls once per setDelay(1) tick on this worker thread. The dialog value was
					// reset to "-" just above so that an earlier answer cannot end the wait at
					// once.
					while(true){
						p.setDelay(1);
						if(p.getValueDialog().equals("1")){
							break;
						}
					}
					finish();
				}else{
					p.setDecode_json(data);
					// jk gives the provider count. For example, jk=3 gives rows of length 3 in the
					// name/code table and three entries in each per-provider array.
					int jumlahProvider=Integer.valueOf(p.getDecode_json("jk"));
					// Row 0 holds the display names shown in the spinner, and row 1 holds the
					// codes for the same index.
					String[][] providerProduklain=new String[2][jumlahProvider];
					String[][] nominalProduklain=new String[jumlahProvider][];
					String[][] nominalProduklainnom=new String[jumlahProvider][];
					String[] hlr=new String[jumlahProvider];
					for(int i=1;i<=jumlahProvider;i++){
						p.setDecode_json2(String.valueOf(i));
						providerProduklain[0][i-1]=p.getDecode_json2("n");
						providerProduklain[1][i-1]=p.getDecode_json2("k");
						hlr[i-1]=p.getDecode_json2("l");
						// jnh is the product count for provider i. The key "h" gives product
						// labels and "no" gives the nominal codes sent in the order, both read by
						// 1-based index into 0-based slots.
						int jumlah=Integer.valueOf(p.getDecode_json2("jnh"));
						p.setDecode_json3("h");
						p.setDecode_json3a("no");
						String[] h=new String[jumlah];
						String[] hnom=new String[jumlah];
						for(int b=1;b<=jumlah;b++){
							h[b-1]=p.getDecode_json3(String.valueOf(b));
							hnom[b-1]=p.getDecode_json3a(String.valueOf(b));
						}
						nominalProduklain[i-1]=h;
						nominalProduklainnom[i-1]=hnom;
					}
					pr.setHlr(hlr);
					pr.setProviderProduklain(providerProduklain);
					pr.setNominalProduklain(nominalProduklain);
					pr.setNominalProduklainnom(nominalProduklainnom);
					// The spinner is filled before setSelection(pos), because selecting needs an
					// adapter. That selection fires the provider listener, which loads the nominal
					// list.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							addItemsOnSpinner(pr.getProviderProduklain()[0],sProvider);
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
		bCari=(Button)findViewById(R.id.b_cari);
		bBeli=(Button)findViewById(R.id.b_beli);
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
				nomorTujuan=etNomortujuan.getText().toString();
				produk=sNominal.getSelectedItem().toString();
				// The nominal code is taken from the parallel code array using both spinner
				// positions, so the label and code lists must keep the same order.
				nominal=pr.getNominalProduklainnom()[sProvider.getSelectedItemPosition()][sNominal.getSelectedItemPosition()];
				counter=th.getCounter(nominal+"."+nomorTujuan);
				p.setValueDialog("-");
				th.close();
				// A counter of 1 gives the plain confirmation. Any other value gives the "already
				// done before" wording.
				if(counter==1){
					p.setYesNoDialog(Plain.this, "Anda Yakin Membeli " + sProvider.getSelectedItem().toString()
					+" "+produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL", false);
				}else{
					p.setYesNoDialog(Plain.this, "Transaksi " + sProvider.getSelectedItem().toString()
					+" "+produk+" Ke "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
				}
				// Waits for the yes/no answer. "1" places the order and closes the screen, and "2"
				// only ends the loop, leaving the screen open.
				new Thread(){
					public void run(){
						while(true){
							p.setDelay(1);
							if(p.getValueDialog().equals("1")){
								th.open();
								// History stores the order with a literal ".pin" suffix. The sent
								// message carries the real PIN in that position, in the form
								// nominal.counter.number.pin.
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
								ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(), 
										sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										p.setToast(getBaseContext(), "Transaksi "+sProvider.getSelectedItem().toString()
												+" "+produk+" "+nomorTujuan+" sedang diproses");
									}
								});
								th.close();
								finish();
								break;
							}
							if(p.getValueDialog().equals("2")){
								break;
							}
						}
					}
				}.start();
			}
		});
	}
	public void addListenerEdittext(){
		etNomortujuan.addTextChangedListener(new TextWatcher(){
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			      //empty
			   }
			   @Override
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			      //empty
			   }
			   @Override
			   public void afterTextChanged(Editable s) {
				   // The listener detaches itself because the setText calls below would otherwise
				   // re-enter afterTextChanged recursively.
				   etNomortujuan.removeTextChangedListener(this);
					if(s.length()>6){
						bBeli.setEnabled(true);
						String nt=s.toString();
						// The "+62 " form is checked before "+62" so that the space is removed
						// too. For example, "+62 812-3456" becomes "0812-3456" and then
						// "08123456".
						if(nt.contains("+62 ")){
							nt=nt.replace("+62 ", "0");
							etNomortujuan.setText(nt);
						}else if(nt.contains("+62")){
							nt=nt.replace("+62", "0");
							etNomortujuan.setText(nt);
						}
						if(nt.contains("-")){
							nt=nt.replace("-", "");
							etNomortujuan.setText(nt);
						}
						String hlr=pr.getHlr()[sProvider.getSelectedItemPosition()];
						String[] h=hlr.split(",");
						// Compares only as many leading digits as the first hlr entry has. For
						// example, with hlr "0812,0813" and "08129999", nt becomes "0812" and
						// matches. A substring found anywhere in the hlr string counts as a match.
						nt=nt.substring(0, h[0].length());
						if(!hlr.contains(nt)){
							p.setDialog(Plain.this, "Awalan "+nt+" tidak dapat diisi "+sProvider.getSelectedItem().toString());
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
	public void addListenerSpinner(){
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				if(!parent.getSelectedItem().toString().equals("")){
					// Reloads the nominal spinner for the new provider and rechecks any entered
					// number against that provider's prefixes.
					addItemsOnSpinner(pr.getNominalProduklain()[position],sNominal);
					String nt=etNomortujuan.getText().toString();
					if(nt.length()>6){
						String hlr=pr.getHlr()[sProvider.getSelectedItemPosition()];
						String[] h=hlr.split(",");
						nt=nt.substring(0, h[0].length());
						if(!hlr.contains(nt)){
							p.setDialog(Plain.this, "Awalan "+nt+" tidak dapat diisi "+sProvider.getSelectedItem().toString());
							etNomortujuan.setText("");
							bBeli.setEnabled(false);
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//empty
			}
		});
	}
	public void addItemsOnSpinner(String[] list,Spinner s) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(dataAdapter);
	}
	/**
	 * The request code ties the contact-picker result back to this screen in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	
	public void pickContact(View v)
	{
	    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
	            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
	    if (resultCode == RESULT_OK) {
	        switch (reqCode) {
	            case (RESULT_PICK_CONTACT) :
	                contactPicked(data);
	            break;
	        }
	    } 
	    else {
	        Log.e("MainActivity", "Failed to pick contact");
	    }
	}
	/**
	 * Reads the NUMBER column of the picked row. Setting the text runs the watcher, so the number
	 * gets normalised and prefix-checked. Any failure, such as a null cursor, is only printed.
	 */
	private void contactPicked(Intent data) {
	  try {
	    Uri uri = data.getData();
	    Cursor cursor = getContentResolver().query(uri, null, null,
	      null, null);
	    cursor.moveToFirst();
	    int phoneIndex =
	      cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	    String phoneNo = cursor.getString(phoneIndex);
	    cursor.close();
	    etNomortujuan.setText(phoneNo);
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	}
}
