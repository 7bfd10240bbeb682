/*
 * Shows a screen for buying an XL internet package, prefilled with a number and a spinner position
 * passed in the launching intent. A background thread fetches the package list and the allowed
 * prefixes into the shared `provider`, and the UI thread then fills the spinner and the number
 * field. A text watcher tidies the number and rejects wrong prefixes, and it enables buying only
 * for acceptable input. Buying asks for confirmation, then logs the order in `tbHistory`, sends it
 * through `MyXMPP`, and closes this screen and `Inet.vI`.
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

public class Xl extends Activity {
	/**
	 * Request code for the contact picker; only this code reaches `contactPicked`.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	private EditText etNomortujuan;
	private TextView tvProvider;
	private Spinner sProvider;
	private Button bBeli,bCari;
	private provider pr;
	private MyXMPP ym;
	private plugin p;
	private format f;
	private Sharedpref sp;
	private tbHistory th;
	private int counter,pos;
	private String nomorTujuan,produk,msg,nominal,tujuan;
	private int temp,timeout=0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		// Both extras are used only after the list loads. A missing "pos" becomes 0, the first
		// package.
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);
		
		ym = new MyXMPP();
		ym.isLogin();

		f = new format();
		p = new plugin();
		pr = new provider();
		th = new tbHistory(this);
		sp = new Sharedpref(this);
		
		// Stamps the active time and the timeout with the same `f.getNown()` value and commits
		// them together.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		etNomortujuan = (EditText)findViewById(R.id.et_nomortujuan);
		sProvider = (Spinner)findViewById(R.id.s_provider);
		tvProvider = (TextView)findViewById(R.id.tv_provider);
		tvProvider.setText("Paket");


		
		setHarga();
		
		// Read before `setHarga`'s thread has set the adapter, so it may not match the position
		// applied later.
		temp = sProvider.getSelectedItemPosition();
		
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}
	
	/**
	 * The fetch runs on a worker thread, and `pr` passes the list to the UI runnable. Both
	 * branches stop the progress dialog.
	 */
	private void setHarga(){
		p.setProgresdialog(Xl.this, "", "mohon tunggu..");
		new Thread() {
           public void run() {
        	   
        	   String get_url = p.getURL("https://api.example/pulsa.php?h=inetxl&k="+sp.getKode());
        		
        		
        		// The sentinel "xxx" from `getURL` takes the failure path. Resetting the dialog
        		// value first keeps an old "1" from closing the screen at once.
        		if(get_url.equals("xxx")) { 
        			p.stopProgresdialog();
        			p.setValueDialog("-");
        			runOnUiThread(new Runnable() {
        				public void run() {
		    	        p.setDialog(Xl.this, "PERIKASA KONEKSI JARINGAN ANDA");
					}
				});
        			 // Holds this worker thread, checking every `setDelay(1)`, until the dialog
        			 // answer is "1", and then closes the activity.
        			 do {
	        	         p.setDelay(1); 
	        		 }while(!p.getValueDialog().equals("1"));
	    			 finish();
        			

        			
        		
        		} else {  
        			p.setDecode_json(get_url);
  	        		int jk = Integer.valueOf(p.getDecode_json("jk"));
  	        		// Row 0 holds the spinner labels and row 1 the matching order codes. JSON
  	        		// entry i goes to column i-1, so jk=4 fills columns 0..3.
  	        		String pxi[][] = new String[2][jk];
  	        		for(int i=1;i<=jk;i++)
  	        		{
  	        			p.setDecode_json2(String.valueOf(i));
  	        			pxi[0][i-1] = p.getDecode_json2("n");
  		        		pxi[1][i-1] = p.getDecode_json2("k");		        
  	        		}
  	        		
  	        		String hlr[] = new String[1];
  	        		// The comma-separated prefix list is kept as element 0, which the text watcher
  	        		// reads back.
  	        		hlr[0]=p.getDecode_json("l");
  	        		
  	        		pr.setHlr(hlr);
	        		pr.setProviderXLinet(pxi);	
  	        	
  	        		runOnUiThread(new Runnable() {
  	    				public void run() {
  	    					addItemsOnSpinner(pr.getProviderXLinet()[0],sProvider);
  	    					// Applies the position and the number from the intent only now,
  	    					// because the spinner had no items before this point.
  	    					sProvider.setSelection(pos);
  	    					etNomortujuan.setText(tujuan);	
  	    				}
  	    			});
        		p.stopProgresdialog();
        		} 
       
           }
		}.start();
		
		

	}
	
	private void addListenerButton(){
		bCari = (Button)findViewById(R.id.b_cari);
		bBeli = (Button)findViewById(R.id.b_beli);
		// Disabled until the watcher accepts a number of more than 6 characters.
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
				// The spinner position indexes row 1, which lines up with the labels because both
				// rows share a column index.
				nominal = pr.getProviderXLinet()[1][sProvider.getSelectedItemPosition()];
				// The history counter for this code and number picks the dialog: 1 gives the plain
				// question, and any other value warns of a repeat purchase.
				counter = th.getCounter(nominal+"."+nomorTujuan);

				// Reset so the polling thread waits for this dialog's answer, not an earlier one.
				p.setValueDialog("-");
				th.close();
				

				if(counter == 1){
					p.setYesNoDialog(Xl.this, "Anda Yakin Membeli Paket Internet "+produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL", false);
				}else{
					p.setYesNoDialog(Xl.this, "Transaksi Paket Internet "+produk+" Ke "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
				} 
				
	        	// Checks once per delay step until "2" (cancel). A "1" found inside the loop
	        	// performs the purchase and breaks out.
	        	new Thread() {
	               public void run() {
	            	   do {	
				        	p.setDelay(1);
				        	if(p.getValueDialog().equals("1")){
				        		th.open();
								// The history text puts ".pin" in place of the PIN. For example,
								// code X2, counter 1 and number 0817... give "X2.1.0817....pin".
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
								// The order sent ends with the real PIN from preferences;
								// otherwise it has the same fields as the history entry.
								ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(), sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
								runOnUiThread(new Runnable() {
                     				public void run() {
                     					p.setToast(getBaseContext(), "Transaksi "+nominal+" "+nomorTujuan+" sedang diproses");
                     				}
                     			});
								th.close();
								// Closes the screen referenced by `Inet.vI` together with this
								// one.
								Inet.vI.finish();
								finish();
				        		break;
				        	}
	            	   }while(!p.getValueDialog().equals("2"));
	               }
				}.start();

			}
		});
		
	
	}
	
	public void addListenerSpinner(){
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {   
	        	// Stores the new position in `temp`; nothing else depends on a selection change
	        	// here.
	        	if(temp != sProvider.getSelectedItemPosition()){
	         		temp = sProvider.getSelectedItemPosition();

	        	}
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {}
	    });
	}
	
	
	public void addListenerEdittext(){
		etNomortujuan.addTextChangedListener(new TextWatcher() {  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
    	    	// Detaching the watcher stops the `setText` calls below from calling back into it;
    	    	// it is attached again before returning.
    	    	etNomortujuan.removeTextChangedListener(this);
 
    	    	if(s.length()>6){
    	    		bBeli.setEnabled(true);	
        			String tujuan = s.toString();
        			// "+62 " is tried before "+62", so a space after the country code does not
        			// survive as "0 ".
        			if(tujuan.contains("+62 ")) {
        				tujuan=tujuan.replace("+62 ", "0");
        				etNomortujuan.setText(tujuan);
        				
        			} else if(tujuan.contains("+62")) {
        				tujuan=tujuan.replace("+62", "0");	        				
        				etNomortujuan.setText(tujuan);
        				
        			}
        			
        			if(tujuan.contains("-")) {
        				tujuan=tujuan.replace("-", "");
        				etNomortujuan.setText(tujuan);
        				
        			}
        			
        			// Cuts the number to the length of the first listed prefix and checks that the
        			// cut part appears in the list. For example, with the list "0817,0818" and the
        			// number 0818123456, the cut gives "0818", so the number passes.
        			String hlr = pr.getHlr()[0];
        			String[] h = hlr.split(",");
        			tujuan = tujuan.substring(0, h[0].length());
        			if(!hlr.contains(tujuan)){
        				p.setDialog(Xl.this, "Awalan "+tujuan+" tidak dapat diisi Paket Internet XL");
        				// Wiping the field and disabling the button stops a number with a wrong
        				// prefix from being bought.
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
	

	public void addItemsOnSpinner(String[] items,Spinner s) {
		 
		// Built from the label row, so spinner positions match the code row.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Xl.this, android.R.layout.simple_spinner_item, items);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(dataAdapter);
	
	}
	
	
	public void pickContact(View v)
    {
        // Asks the system for a phone entry; the answer arrives in `onActivityResult`.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A pick that does not return OK is only logged. Unknown request codes fall through the
        // switch with no action.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        } else
        {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data) {
        try {
        	Uri uri = data.getData();
            // Takes the NUMBER column of the first row. Setting it in the field runs the watcher's
            // tidying and prefix check.
            Cursor cursor = getContentResolver().query(uri, null, null,null, null);
            cursor.moveToFirst();
            int  phoneIndex = cursor.getColumnIndex (ContactsContract.CommonDataKinds.Phone.NUMBER);
            String phoneNo = cursor.getString(phoneIndex);
            cursor.close();
            etNomortujuan.setText(phoneNo);

        } catch (Exception e) {
            // Errors while reading the contact are only printed, and the field is left unchanged.
            e.printStackTrace();
        }
    }

}
