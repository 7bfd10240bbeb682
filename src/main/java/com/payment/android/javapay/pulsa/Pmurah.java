/*
 * A screen for buying discounted phone credit. It loads a provider catalogue from a remote
 * endpoint on a background thread and stores the provider names, codes, number prefixes and
 * nominal lists in the shared provider object. It then fills the provider spinner, and each
 * selection refills the nominal spinner. The number field is normalised and checked against the
 * selected provider's prefixes. A purchase is confirmed through a yes/no dialog that a worker
 * thread polls; it is then recorded in tbHistory and sent as a dot-joined command over MyXMPP.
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

/**
 * Dialog answers pass between threads as strings in plugin: "-" means pending, "1" means confirmed
 * or buy, and "2" means cancel.
 */
public class Pmurah extends Activity {
	private Spinner sNominal,sProvider;
	private EditText etNomortujuan;
	private MyXMPP ym;
	private Sharedpref sp;
	private format f;
	private plugin p;
	private provider pr;
	private Button bBeli,bCari;
	private tbHistory th;
	private String nominal,getUrl,msg,nom,nomorTujuan,tujuan;	
	private int counter,pos,pos2,timeout=0;
	/**
	 * Request code for the contact picker, matched in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_pmurah);
	    ym = new MyXMPP();ym.isLogin();
	    f = new format();
	    sp = new Sharedpref(this);
	    // Both time stamps are set to the current time before commit, so opening this screen
	    // counts as activity.
	    sp.setActive_time(f.getNown());
	    sp.setTimeouts(f.getNown());
	    sp.setCommit();
	    
	    p = new plugin();
	    pr = new provider();
	    th = new tbHistory(this);
	    etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
	    sNominal = (Spinner) findViewById(R.id.s_nominal);
		sProvider = (Spinner) findViewById(R.id.s_provider);
		// tujuan, pos and pos2 prefill the number and the provider and nominal selections, which
		// are applied once the catalogue has loaded.
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);
		pos2 = getIntent().getIntExtra("pos2", 0);
		setHarga();
		addListenerEdittext();
		addListenerSpinner();
		addListenerButton();
	}
	
	private void setHarga(){    	
    	p.setProgresdialog(this,"","mohon tunggu..");    	
    	
    	// The network call runs off the UI thread. Every view update below is posted back with
    	// runOnUiThread.
    	new Thread() {
            public void run() {
            	getUrl = p.getURLs("https://api.example/pulsa.php?h=pulsamurah&k="+sp.getKode(),Pmurah.this);
            	// This sentinel reply takes the connection-error path: the dialog value is reset
            	// to "-", and the loop then polls every delay step until the dialog reports "1"
            	// before closing the screen.
            	if(getUrl.equals("xxx")){
            		 p.stopProgresdialog();
            		 p.setValueDialog("-");
            		runOnUiThread(new Runnable() {
    		    		  public void run() {
    		    			  p.setDialog(Pmurah.this,"PERIKASA KONEKSI JARINGAN ANDA");}});            		
            		 // wait until the dialog is confirmed
            		 while(true){
            			 p.setDelay(1);
    		    		 if(p.getValueDialog().equals("1"))
    		    			 break;}
            		 finish();
            	}
            	else{        		 
            		 p.setDecode_json(getUrl);
            		 if(!getUrl.equals("TIDAK ADA KONEKSI INTERNET")){
            		 // "jk" is the provider count N. The loop fills ppm[0] with names, ppm[1] with
            		 // provider codes, h with each provider's prefix list and npm with one nominal
            		 // array per provider.
            		 String ppm[][] = new String[2][Integer.valueOf(p.getDecode_json("jk"))];
            		 String npm[][] = new String[Integer.valueOf(p.getDecode_json("jk"))][];
            		 String h[] = new String[Integer.valueOf(p.getDecode_json("jk"))];
            		 int i = 1;
            		 while(i<=Integer.valueOf(p.getDecode_json("jk"))) {            			
            			 p.setDecode_json2(String.valueOf(i));
            			 ppm[0][i-1] = p.getDecode_json2("n");
            			 ppm[1][i-1] = p.getDecode_json2("k");
            			 h[i-1] = p.getDecode_json2("hl");
            			 // Selecting the "h" sub-object lets getDecode_json3 read the nominals by
            			 // 1-based key, with "jnh" giving how many there are.
            			 p.setDecode_json3("h");
            			 String np[] = new String[Integer.valueOf(p.getDecode_json2("jnh"))];
                		 int j = 1;
                		 while(j<=Integer.valueOf(p.getDecode_json2("jnh"))) {
                			 np[j-1] = p.getDecode_json3(String.valueOf(j));
                			 ++j;
                		 }
                		 npm[i-1] = np;
            			 ++i;
            		 }
            		 // pr must be filled before the spinner is populated, because selecting an
            		 // item triggers the spinner listener, which reads pr.getNominalPmurah and
            		 // pr.getHlr.
            		 pr.setHlr(h);
            		 pr.setProviderPmurah(ppm);
            		 pr.setNominalPmurah(npm);
            		 runOnUiThread(new Runnable() {
	    		    		  public void run() {
	    		    			  addItemsOnSpinner(pr.getProviderPmurah()[0],sProvider);
	    		    			  // Setting the number after the spinner lets the text watcher
	    		    			  // check it against the chosen provider's prefixes.
	    		    			  sProvider.setSelection(pos);
	    		    			  etNomortujuan.setText(tujuan);
	    		    		  }
            		 });
            		p.stopProgresdialog();
            		}
            		else{
            			p.stopProgresdialog();
            			runOnUiThread(new Runnable() {
    		    		  public void run() {
    		    			  p.setDialog(Pmurah.this,getUrl);
    		    		  }
    		    		});
            		}
            	}
            }
        }.start();		
    }
    
	
	private void addListenerButton(){
		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);
		// Buying stays disabled until the text watcher sees more than six characters.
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
				nom = sNominal.getSelectedItem().toString();
				// Keeps the text before the first dot, so "10.000" becomes "10". The dialogs add
				// ".000" back for display.
				nominal = nom.substring(0,nom.indexOf("."));
				// The lookup key is nominal.number. When the result is anything other than 1, the
				// dialog warns that the same purchase was made before.
				counter = th.getCounter(nominal+"."+nomorTujuan);
				// The answer is reset to pending before the dialog opens, so a stale "1" or "2"
				// can't trigger the polling thread.
				p.setValueDialog("-");
				th.close();	
				
				if(counter == 1)	{
					p.setYesNoDialog(Pmurah.this,"Anda Yakin Membeli Pulsa Murah "+sProvider.getSelectedItem().toString()+" "+nominal+".000"+" Untuk Nomor "+nomorTujuan+"?","BELI","BATAL",false);
				}			
				else{					
					p.setYesNoDialog(Pmurah.this,"Transaksi Pulsa Murah "+sProvider.getSelectedItem().toString()+" "+nominal+".000"+" Untuk Nomor "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?","BELI","BATAL",false);
				}	
				// wait for the answer: "1" buys, "2" cancels
				new Thread() {
					public void run() {
						while(true){
			    			p.setDelay(1);
			    		if(p.getValueDialog().equals("1")){
			    			th.open();
			    			// Prefixes the provider code for the selected provider. For example,
			    			// code "S" with nominal "10" gives "S10".
			    			nominal = pr.getProviderPmurah()[1][sProvider.getSelectedItemPosition()]+nominal;
			    			// The history entry stores the literal ".pin" in place of the real
			    			// PIN, while the message sent below carries sp.getPin(). Example:
			    			// "S10.1.08123456789.pin".
			    			th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+counter+"."+nomorTujuan+".pin", "1");
			    			ym.sendMessanges(server.getYmCenter(), nominal+"."+counter+"."+nomorTujuan +"."+sp.getPin(),sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());	
			    			runOnUiThread(new Runnable() {
	    		    		  public void run() {
	    		    			  p.setToast(getBaseContext(),"Transaksi "+sProvider.getSelectedItem().toString()+" "+nom+nomorTujuan+" sedang diproses");
	    		    		  }    		    			  
			    			});	
			    			th.close();
			    			finish();
			    			break;
			    		}
			    		else if(p.getValueDialog().equals("2")){			    			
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
			public void afterTextChanged(Editable s) {
				// The listener is detached while it rewrites the text, so the setText calls below
				// don't re-enter afterTextChanged. It is attached again at the end.
				etNomortujuan.removeTextChangedListener(this);
				if(s.length() > 6){
					bBeli.setEnabled(true);
			    	String nt = s.toString();
					// Normalisation runs in this order: spaces removed, "+62" turned into "0",
					// dashes removed. For example, "+62 812-3456" becomes "08123456".
					if(nt.contains(" ")){
						nt = nt.replace(" ", "");
						etNomortujuan.setText(nt);
					}
					if(nt.contains("+62")){
						nt = nt.replace("+62", "0");			    		
						etNomortujuan.setText(nt);
					}
					if(nt.contains("-")){
						nt = nt.replace("-", "");			    		
						etNomortujuan.setText(nt);	
					}
					// The prefix list is comma-separated. The length of the first entry decides
					// how many leading digits are compared. For example, with "0812,0813" the
					// number "08131234" gives "0813", which the list contains.
					String hlr = pr.getHlr()[sProvider.getSelectedItemPosition()];	   
					String[] h = hlr.split(",");			    			   
					nt = nt.substring(0,h[0].length());
					if(!hlr.contains(nt)){
						// On a mismatch the number is cleared and buying is disabled again.
						p.setDialog(Pmurah.this, "Awalan "+nt+" tidak dapat diisi "+sProvider.getSelectedItem().toString());
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}
			    	}
			    	else{		    		
			    		bBeli.setEnabled(false);		    		
			    	}
			    	etNomortujuan.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		   });		  
	}
	
	public void addListenerSpinner(){
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> s, View v,int pos, long id) {
				// Items with an empty label are ignored. Otherwise the nominal spinner is refilled
				// with this provider's list, and the pos2 index from the intent is reapplied.
				if(!s.getSelectedItem().toString().equals("")){
					addItemsOnSpinner(pr.getNominalPmurah()[pos],sNominal);
					sNominal.setSelection(pos2);
					String nt = etNomortujuan.getText().toString();
			    	// Repeats the prefix check from the text watcher, so changing provider also
			    	// rejects a number that is already entered but doesn't match.
			    	if(nt.length() > 6){
			    		String hlr = pr.getHlr()[sProvider.getSelectedItemPosition()];	   
						String[] h = hlr.split(",");			    			   
						nt = nt.substring(0,h[0].length());
						if(!hlr.contains(nt)){
							p.setDialog(Pmurah.this, "Awalan "+nt+" tidak dapat diisi "+sProvider.getSelectedItem().toString());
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
	
	/**
	 * Replaces the spinner's adapter with a new one built from s, so any earlier items are
	 * discarded.
	 */
	public void addItemsOnSpinner(String[] s,Spinner sp) {
		 
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item,s);
		dataAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(dataAdapter);
	}
	
	public void pickContact(View v)
	{
		// Opens the system picker limited to phone-number entries. The chosen row comes back
		// through onActivityResult.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);	
	}
	

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
	    // Any result other than RESULT_OK is only logged, so the number field is left unchanged.
	    if (resultCode == RESULT_OK)
	    {
	        switch (reqCode)
	        {
	        	
	            case (RESULT_PICK_CONTACT) :
	            contactPicked(data);
	            break;
	        }
	    } 
	    else 
	    {
	        Log.e("MainActivity", "Failed to pick contact");
	    }    
	}
	
	private void contactPicked(Intent data) 
	{
	    try
	    {
	        Cursor cursor = null;
	        Uri uri = data.getData();
	        cursor = getContentResolver().query(uri, null, null, null, null);
	        // Only the first row of the returned URI is read. Any exception here, such as a
	        // missing row or a null URI, is printed and ignored.
	        cursor.moveToFirst();
	        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	        String phoneNo = cursor.getString(phoneIndex);
	        cursor.close();

	        // Putting the number in the field runs the text watcher, which normalises the
	        // contact's formatting and checks the prefix.
	        etNomortujuan.setText(phoneNo);

	    } catch (Exception e) 
	    {
	        e.printStackTrace();

	    }
	}
}
