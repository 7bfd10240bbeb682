/*
 * Lets the user buy an Axis BlackBerry package for a phone number. onCreate records the current
 * time in Sharedpref, then setHarga fetches the package list on a worker thread and fills the
 * spinner; it preselects the "pos" extra and puts the "tujuan" extra in the number field. The text
 * watcher normalises the number and checks its prefix against the HLR list from the same fetch,
 * which decides whether the buy button is enabled. Buying asks for confirmation, and a polling
 * thread then records the order in tbHistory, sends it through MyXMPP, and closes both this screen
 * and the Bb menu.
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

public class Axisb extends Activity{
	private EditText etNomortujuan;
	private Button bCari;
	private Sharedpref sharedPref;
	private provider providerData;
	private plugin pluginHelper;
	private MyXMPP messenger;
	private Spinner sProvider;
	private TextView tvProvider;
	private Button bBeli;
	private String nomorTujuan;
	private String produk;
	private String nominal;
	private tbHistory historyTable;
	private int counter;
	private int temp;
	private int timeout = 0;
	private format formatter;
	private String msg;
	private String tujuan;
	private int pos;
	
	/**
	 * Request code passed to the contact picker; onActivityResult routes only this code to
	 * contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);
		
		messenger = new MyXMPP();
		messenger.isLogin();
		formatter = new format();
		pluginHelper = new plugin();
		providerData = new provider();
		historyTable = new tbHistory(this);
        sharedPref = new Sharedpref(this);
        
        sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
		
        etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan); 
        sProvider = (Spinner) findViewById(R.id.s_provider);
        tvProvider = (TextView) findViewById(R.id.tv_provider);
        tvProvider.setText("Paket");
        setHarga();
        temp = sProvider.getSelectedItemPosition();
        
        addListenerButton();
        addListenerEdittext();
        addListenerSpinner();
	}
	
	private void setHarga(){
		pluginHelper.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
			public void run(){
				// The fetch runs on this worker thread. Every view change below is posted with
				// runOnUiThread, because views may only be touched from the UI thread.
				String getUrl = pluginHelper.getURL("https://server.example/pulsa.php?h=bbaxis&k="+sharedPref.getKode());
				if(getUrl.equals("xxx")){
                	pluginHelper.stopProgresdialog();
                	// Resetting the value to "-" first stops an old "1" from ending the wait loop
                	// below before the user has answered.
                	pluginHelper.setValueDialog("-");
                	runOnUiThread(new Runnable(){
                  	  @Override 
                  	    public void run(){
                  		  pluginHelper.setDialog(Axisb.this, "PERIKASA KONEKSI JARINGAN ANDA");
                  	    } 
                  	});
                	
                	// wait until the dialog has been confirmed
                	do{
    		            pluginHelper.setDelay(1);
                	}while(!pluginHelper.getValueDialog().equals("1"));
                	finish();
                }
                else{
                	pluginHelper.setDecode_json(getUrl);
                	// "jk" gives the package count, and each package sits under the keys "1" to
                	// "jk". With jk = 2, entries "1" and "2" fill pab columns 0 and 1: names ("n")
                	// go in row 0 for the spinner and codes ("k") in row 1, which are used as the
                	// order code on purchase.
                	int jk = Integer.valueOf(pluginHelper.getDecode_json("jk"));
                	String[][] pab = new String[2][jk];
                	for(int i=1;i<=jk;i++){
                		pluginHelper.setDecode_json2(String.valueOf(i));
                		pab[0][i-1] = pluginHelper.getDecode_json2("n");
                		pab[1][i-1] = pluginHelper.getDecode_json2("k");
                	}
                	
                	// The HLR list is kept as one comma-separated string in a single-element
                	// array; the text watcher splits it later.
                	providerData.setHlr(new String[] { pluginHelper.getDecode_json("l") });
                	providerData.setProviderAxisbb(pab);
                	
                	runOnUiThread(new Runnable(){
	            	  @Override 
	            	    public void run() {
	            		  addItemsOnSpinner(providerData.getProviderAxisbb()[0], sProvider);
		            	  // The selection is applied only after the adapter is set, so the "pos"
		            	  // extra must be a valid index into the fetched list.
		            	  sProvider.setSelection(pos);
		            	  etNomortujuan.setText(tujuan);
	            	    } 
	            	});
                	
                	pluginHelper.stopProgresdialog();
                }
			}
		}.start();
	}
	
	private void addListenerButton(){
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		
		// The button stays disabled until the text watcher sees more than six characters.
		bBeli.setEnabled(false);
		bCari.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				pickContact(view);
			}
		});
		
		bBeli.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View view){
    			historyTable.open();
    			nomorTujuan = etNomortujuan.getText().toString();
    			produk = sProvider.getSelectedItem().toString();
    			// Row 1 of the package array is read at the spinner position, so spinner order and
    			// array columns must stay aligned; both come from the same fetch.
    			nominal = providerData.getProviderAxisbb()[1][sProvider.getSelectedItemPosition()];
    			
    			// The counter, keyed by code and number, chooses the prompt: 1 gives the plain
    			// confirmation, and any other value gives the warning that the same purchase was
    			// made before. The counter is also embedded in the outgoing message.
    			counter = historyTable.getCounter(nominal+"."+nomorTujuan);
    			pluginHelper.setValueDialog("-");
    			historyTable.close();
    			if(counter == 1){pluginHelper.setYesNoDialog(Axisb.this, "Anda Yakin Membeli Paket BlackBerry "+produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL",false);}
    			else{pluginHelper.setYesNoDialog(Axisb.this, "Transaksi Paket BlackBerry "+produk+" Ke "+ nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL",false);}
    			// The dialog result is polled once per setDelay(1) on a separate thread, so the UI
    			// thread stays free to show the dialog.
    			new Thread() {
    				public void run(){
    					// "1" = confirmed, "2" = cancelled
    					while(true){
	    					pluginHelper.setDelay(1);
	    					if(pluginHelper.getValueDialog().equals("1")){
	    						historyTable.open();
	    						// For code X, counter 2 and number 0838123, the history entry is
	    						// "X.2.0838123.pin" with the literal text "pin". The sent message
	    						// instead ends with the PIN stored in Sharedpref.
	    						historyTable.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
	    						messenger.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sharedPref.getPin(), sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(), sharedPref.getKode());
	    						runOnUiThread(new Runnable(){
	    			            	  @Override 
	    			            	    public void run() {
	    			            		  pluginHelper.setToast(getBaseContext(), "Transaksi "+nominal+" "+nomorTujuan+" sedang diproses");
	    			            	    } 
	    			            	});
	    						historyTable.close();
	    						// Closing Bb.vI as well takes the user back past the operator menu
	    						// after a purchase.
	    						Bb.vI.finish();
	    						finish();
	    						break;
	    					}
	    					else if(pluginHelper.getValueDialog().equals("2")){
	    						break;
	    					}
    					}
    				}
    			 }.start();
    		}
		});
	}
	
	public void addListenerSpinner(){
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				// This only keeps temp equal to the current selection; nothing else reacts to the
				// change.
				if(temp != sProvider.getSelectedItemPosition()){
					temp = sProvider.getSelectedItemPosition();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
					
			}
		});
	}
	
	public void addListenerEdittext(){
		etNomortujuan.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			@Override
			public void afterTextChanged(Editable s){
				// The watcher removes itself while it rewrites the text, since each setText would
				// otherwise fire afterTextChanged again recursively. It is re-added at the end.
				etNomortujuan.removeTextChangedListener(this);
				
				// The length test counts the raw text before normalising, so "+62 8123" (8
				// characters) passes even though it becomes "08123".
				if(s.length() > 6){
					bBeli.setEnabled(true);
					String nt = s.toString();
					// normalise the international prefix to the local "0"
		    		if(nt.contains("+62 ")){
					    	nt = nt.replace("+62 ", "0");
					    	etNomortujuan.setText(nt);
					}
					else if(nt.contains("+62")){
				    		nt = nt.replace("+62", "0");
				    		etNomortujuan.setText(nt);
					}
	    			if(nt.contains("-")){
					    	nt = nt.replace("-", "");
					    	etNomortujuan.setText(nt);
					}
	    			
	    			// check the number prefix against the allowed HLR prefixes
	    			String hlr = providerData.getHlr()[0];
	    			// Every prefix is compared at the length of the first list entry. With
	    			// "0838,0831", the first four characters of the number are taken and searched
	    			// for anywhere in the whole list string.
	    			String[] h = hlr.split(",");
	    			nt = nt.substring(0, h[0].length());
	    			if(!hlr.contains(nt)){
	    				pluginHelper.setDialog(Axisb.this, "Awalan "+nt+" tidak dapat diisi Paket BB Axis");
	    				etNomortujuan.setText("");
	    				bBeli.setEnabled(false);
	    			}
				}
				else{
					bBeli.setEnabled(false);
				}
				etNomortujuan.addTextChangedListener(this);
			}
		});
	}
	
	public void addItemsOnSpinner(String[] items,Spinner spinner){
		ArrayAdapter<String> dataAdapter;
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	public void pickContact(View v){
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
		  	switch(reqCode){
			    case(RESULT_PICK_CONTACT) : 
			       contactPicked(data);
			       break;
			}
		}
		else{
			// Any result other than RESULT_OK, including a cancelled pick, is logged here whatever
			// the request code.
			Log.e("MainActivity", "Failed to pick contact");
		}
	}
	
	/**
	 * Only the first row of the returned cursor is read. Setting the text fires the watcher, so a
	 * picked number is normalised and prefix-checked just like typed input. Any exception is
	 * printed and leaves the field unchanged.
	 */
	private void contactPicked(Intent data){
		try{
			Uri uri = data.getData();
	       	Cursor cursor = getContentResolver().query(uri, null, null, null, null);
	       	cursor.moveToFirst();
	       	int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	       	String phoneNo = cursor.getString(phoneIndex);
	       	cursor.close();
	       	
	       	etNomortujuan.setText(phoneNo);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
