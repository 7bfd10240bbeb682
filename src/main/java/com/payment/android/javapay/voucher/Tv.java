/*
 * Shows a screen for buying a TV voucher. A background fetch loads a provider and nominal
 * catalogue into providerData, and two spinners are filled from it. The typed destination number
 * is normalised and checked against the selected provider's prefix list. After a confirmation
 * dialog, the purchase command is recorded in history and sent as a chat message. Spinner
 * positions index straight into the parallel arrays that setHarga stores. Dialog answers pass
 * through pluginHelper's value dialog: it is reset to "-", then a worker thread polls it until it
 * reads "1" (confirm) or "2" (cancel).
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

public class Tv extends Activity{
	/**
	 * Request code that onActivityResult matches so that only the contact picker's result reaches
	 * contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
    private Spinner sProvider, sNominal;
    private TextView tvTujuan;
    private EditText etNomortujuan;
    private EditText etNomortujuan2;
    private Button bCari, bBeli;
    private format formatter;
    private Sharedpref prefs;
    private provider providerData;
    private MyXMPP messenger;
    private tbHistory history;
    private plugin pluginHelper;
    
    /**
     * counter comes from history for the "code.number" key and is embedded in both the stored and
     * the sent command.
     */
    private int pos, counter;
    private String tujuan, nomorTujuan, produk, nominal;
    private String nomorTujuan2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_voc2);
	   
	   messenger = new MyXMPP();
	   messenger.isLogin();
	   
	   formatter = new format();
	   prefs = new Sharedpref(this);
	   prefs.setActive_time(formatter.getNown());
	   prefs.setTimeouts(formatter.getNown());
	   prefs.setCommit();
	   
	   pluginHelper = new plugin();
	   providerData = new provider();
	   history = new tbHistory(this);

	   etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
	   etNomortujuan2 = (EditText) findViewById(R.id.et_nomortujuan2);
	   sNominal = (Spinner) findViewById(R.id.s_nominal);
	   sProvider = (Spinner) findViewById(R.id.s_provider);
       
       tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
       tvTujuan.setText("ID Pelanggan");
       
       // setHarga returns at once and loads data on its own thread. The listeners below are
       // attached before the spinners have adapters, and onItemSelected first fires once
       // setHarga's UI runnable sets the provider adapter.
       setHarga();
       addListenerButton();
       addListenerEdittext();
       addListenerSpinner();
       
    }
    
    private void setHarga() {
    	pluginHelper.setProgresdialog(this, "", "mohon tunggu..");
        
        // Network work stays off the UI thread, and every view change is posted through
        // runOnUiThread.
        new Thread(){
            public void run(){
        	   String getUrl = pluginHelper.getURL("http://voucher.example/pulsa.php?h=voctv&k="+prefs.getKode());
        	   
        	   // On the failure result, the error dialog is shown, the thread waits until the
        	   // dialog reports "1", and then the activity closes without loading any data.
        	   if(getUrl.equals("xxx")){
        		   pluginHelper.stopProgresdialog();
        		   pluginHelper.setValueDialog("-");
        		   runOnUiThread(new Runnable()
        		     {
        	   			@Override
        	   			public void run()
        	   			{
        	   				pluginHelper.setDialog(Tv.this, "PERIKASA KONEKSI JARINGAN ANDA");	                   
        	   			}
        		     });
        		   
        		   //error
        		   while(true){
        			   pluginHelper.setDelay(1);
        			   if(pluginHelper.getValueDialog().equals("1")){
        				   break;
        			   }
        		   }
        		   finish();
        	   }else{
        		   // "jk" is the provider count N. pt[0] holds provider labels for the spinner,
        		   // pt[1] their codes and h their prefix lists. nt and ntn hold each provider's
        		   // nominal labels and nominal codes.
        		   pluginHelper.setDecode_json(getUrl);
        		   
        		   //provider
	        	   String[][] pt = new String[2][Integer.valueOf(pluginHelper.getDecode_json("jk"))];
	        	   
	        	   String[][] nt = new String[Integer.valueOf(pluginHelper.getDecode_json("jk"))][];
	        	   String[][] ntn = new String[Integer.valueOf(pluginHelper.getDecode_json("jk"))][];
	        	   String[] h = new String[Integer.valueOf(pluginHelper.getDecode_json("jk"))];
	        	   
	        	   // Provider entries are keyed by the 1-based strings "1".."N" and stored at
	        	   // index i-1. For example, jk=3 reads entries "1", "2" and "3" into slots 0..2.
	        	   for(int i=1; i<=Integer.valueOf(pluginHelper.getDecode_json("jk")); i++){
	        		   pluginHelper.setDecode_json2(String.valueOf(i));
	        		   pt[0][(i-1)] = pluginHelper.getDecode_json2("n");
	        		   pt[1][(i-1)] = pluginHelper.getDecode_json2("k");
	        		   h[(i-1)] = pluginHelper.getDecode_json2("l");
	        		   
	        		   //nominal
	        		   int jnh = Integer.valueOf(pluginHelper.getDecode_json2("jnh"));

	        		   // Inside the current provider entry, "h" gives labels and "no" gives codes,
	        		   // both keyed "1".."jnh". Filling t and tn at the same index j-1 keeps a
	        		   // sNominal position pointing at its matching code.
	        		   pluginHelper.setDecode_json3("h");
	        		   pluginHelper.setDecode_json3a("no");
		        	   String[] t = new String[jnh];
		        	   String[] tn = new String[jnh];
		        	   
		        	   for(int j=1; j<=jnh; j++){
		        		   t[(j-1)] = pluginHelper.getDecode_json3(String.valueOf(j));
		        		   tn[(j-1)] = pluginHelper.getDecode_json3a(String.valueOf(j));
		        	   }
		        	   nt[(i-1)] = t;
		        	   ntn[(i-1)] = tn;
	        	   }
	        	   
	        	   // The arrays are published only after the whole loop, so the listeners never
	        	   // see a partly built catalogue.
	        	   providerData.setHlr(h);
	        	   providerData.setProviderTv(pt);
	        	   providerData.setNominalTv(nt);
	        	   providerData.setNominalTvnom(ntn);
	        	   
	        	   runOnUiThread(new Runnable() {
	               public void run() {
	            	   // Setting the adapter makes the provider spinner select an item, which
	            	   // triggers onItemSelected to fill sNominal for that provider.
	            	   addItemsOnSpinner(providerData.getProviderTv()[0], sProvider);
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
        
        // Beli starts disabled; only the number watcher enables it, once the input is longer than
        // four characters and passes the prefix check.
        bBeli.setEnabled(false);
        
        bCari.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		        pickContact(v);
		   }
        });
        
        // add button listener
        bBeli.setOnClickListener(new View.OnClickListener() {
 
           @Override
           public void onClick(View arg0) {
        	   history.open();
        	   nomorTujuan = etNomortujuan.getText().toString();
        	   nomorTujuan2 = etNomortujuan2.getText().toString();
        	   
        	   // The optional second field is appended with a leading dot, so "012" becomes ".012"
        	   // and empty input adds nothing.
        	   nomorTujuan2 = nomorTujuan2.isEmpty() ? "" : "." + nomorTujuan2;
        	   
        	   produk = sNominal.getSelectedItem().toString();
        	   
        	   // The code is looked up by provider row and nominal column, matching the parallel
        	   // arrays built in setHarga.
        	   nominal = providerData.getNominalTvnom()[sProvider.getSelectedItemPosition()][sNominal.getSelectedItemPosition()];
        	   // A counter of 1 gives the plain confirmation text; any other value gives the
        	   // wording for a repeated transaction.
        	   counter = history.getCounter(nominal + "." + nomorTujuan);
        	   
        	   // The answer is reset before the dialog opens so the polling thread cannot act on a
        	   // previous "1" or "2".
        	   pluginHelper.setValueDialog("-");
        	   history.close();
        	   if(counter == 1){
        		   pluginHelper.setYesNoDialog(Tv.this, "Anda Yakin Membeli Voucher TV " + sProvider.getSelectedItem().toString() + " " + produk + " Ke " + nomorTujuan + "?", "BELI", "BATAL", false);
        	   }else{
        		   pluginHelper.setYesNoDialog(Tv.this, "Transaksi Voucher TV " + sProvider.getSelectedItem().toString() + " " + produk + " Ke " + nomorTujuan + " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
        	   }
        	   
        	   // Polls once per setDelay(1) until the yes/no dialog answers. "1" sends and closes
        	   // the screen; "2" just ends the thread.
        	   new Thread(){
                   public void run(){        	   	
	             	  while(true){
	        			   pluginHelper.setDelay(1);
	        			   if(pluginHelper.getValueDialog().equals("1")){
		               		   history.open();
		                     		// History stores the literal ".pin" where the sent message
		                     		// carries the real PIN. For example, code X, counter 2, number
		                     		// 0812 and extra ".01" store "X.2.0812.pin.01".
		                     		history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), nominal + "." + counter + "." + nomorTujuan + ".pin" + nomorTujuan2, "1");
		                     		messenger.sendMessanges(server.getYmCenter(), nominal + "." + counter + "." + nomorTujuan + "." + prefs.getPin() + nomorTujuan2, prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
		                     		runOnUiThread(new Runnable() {
		                             public void run() {
		                            	 pluginHelper.setToast(getBaseContext(), "Transaksi " + sProvider.getSelectedItem().toString() + " " + produk + " " + nomorTujuan + " sedang diproses");
		                   	       }
		                          });
		                       history.close();
		                       
		                       // Voucher.vA is finished together with this activity once the
		                       // command is sent.
		                       Voucher.vA.finish();
		                       finish();
		                       break;
	        			   }else if(pluginHelper.getValueDialog().equals("2")){
               				   break;
	        			   }
               		   }
                   }
               }.start();
        	   
			}
 
        });
    }
    
    public void addListenerEdittext(){
    	etNomortujuan.addTextChangedListener(new TextWatcher() {
			
    		@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

    		@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

    		@Override
			public void afterTextChanged(Editable s) {
				// The watcher detaches itself while rewriting the text and reattaches at the end,
				// so its own setText calls do not re-enter afterTextChanged.
				etNomortujuan.removeTextChangedListener(this);
				if(s.length()>4){
	                bBeli.setEnabled(true);
	                String nt = s.toString();
	                
	                // "+62 " is tested before "+62" so the space is removed with it. For example,
	                // "+62 812-345" becomes "0812-345" and then "0812345".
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
	                
	                // The selected provider's prefix list is comma-separated. The number is cut to
	                // the length of the first prefix and must occur in the list text. With
	                // "0812,0813", input "0812345" passes as "0812", while "0899..." shows a
	                // dialog, clears the field and disables Beli.
	                String hlr = providerData.getHlr()[sProvider.getSelectedItemPosition()];
   		   
					String[] h = hlr.split(",");
					nt = nt.substring(0, Math.min(nt.length(), h[0].length()));
					
					if(!hlr.contains(nt)){
						pluginHelper.setDialog(Tv.this, "Awalan " + nt + " tidak bisa dijadikan nomor penerima Kode Voucher TVG " + sProvider.getSelectedItem().toString());
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
	            }else{
	                bBeli.setEnabled(false);
	            }
				etNomortujuan.addTextChangedListener(this);
			}
		});
    	
    	etNomortujuan2.addTextChangedListener(new TextWatcher() {
			
    		@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

    		@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

    		@Override
			public void afterTextChanged(Editable s) {
				etNomortujuan2.removeTextChangedListener(this);
	            // The extra field must start with "0"; any other first character clears it.
	            if (s.length() > 0 && !String.valueOf(s).substring(0, 1).equals("0")) {
	            	etNomortujuan2.setText("");
	            }
	            etNomortujuan2.addTextChangedListener(this);
			}
		});
    }
    
   	public void addListenerSpinner(){
	   	sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			@Override
    			public void onItemSelected(AdapterView<?> adapterView, View arg1, int position, long arg3) {
    				// Entries with an empty label are ignored. Otherwise sNominal is refilled with
    				// this provider's labels so its positions line up with the same row of
    				// getNominalTvnom.
    				if(!adapterView.getSelectedItem().toString().equals("")){
    					addItemsOnSpinner(providerData.getNominalTv()[position], sNominal);
    					
    					String nt = etNomortujuan.getText().toString();
		                
		                // A number longer than six characters is checked again against the newly
		                // selected provider's prefixes, with the same clear-and-disable outcome as
		                // the watcher.
		                if(nt.length()>6){
			                String hlr = providerData.getHlr()[sProvider.getSelectedItemPosition()];
			   		   
							String[] h = hlr.split(",");
							nt = nt.substring(0, h[0].length());
							
							if(!hlr.contains(nt)){
								pluginHelper.setDialog(Tv.this, "Awalan " + nt + " tidak bisa dijadikan nomor penerima Kode Voucher TV " + sProvider.getSelectedItem().toString());
								etNomortujuan.setText("");
								bBeli.setEnabled(false);
							}
		                }
    				}
    			}
    			@Override
    			public void onNothingSelected(AdapterView<?> arg0) {
    			}
 
    		});
    	}
   	
   	public void addItemsOnSpinner(String[] array, Spinner spinner) {
    		// Replacing the adapter resets the spinner's selection to the new array's first item.
    		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, array);
    		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spinner.setAdapter(dataAdapter);
  	}

    public void pickContact(View v){
    	// The picker is limited to phone-number rows, so the returned URI names a single phone
    	// data row.
    	Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    	startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only successful results are sent on by request code; any other result is only logged.
    	if(resultCode == Activity.RESULT_OK){
    	    switch(requestCode){
    	    case RESULT_PICK_CONTACT :
    	    	contactPicked(data);
    	    	break;
    	    }
    	}else{
    	    Log.e("MainActivity", "Failed to pick contact");
    	}
    }

    /**
     * The first row's NUMBER column goes into the number field, which runs the watcher's
     * normalisation and prefix check. Any exception is printed and the field is left unchanged.
     */
    private void contactPicked(Intent data) {
    	try {
    	    Uri uri = data.getData();
    	    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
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
