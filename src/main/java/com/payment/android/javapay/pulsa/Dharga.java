/*
 * Shows a price table of products, grouped by the entries in a spinner. onCreate refreshes the
 * session time stamps and calls setHarga, which fetches JSON on a worker thread, decodes it into a
 * name/key array and one newline-joined product text per entry, and stores both in a provider
 * object. The spinner is filled on the UI thread, and selecting position 0 triggers the listener
 * from addListenerSpiner, which rebuilds the TableLayout from the product text at the same
 * position. Spinner positions and product texts line up because the same decoding loop fills both
 * arrays.
 */
package com.payment.android.javapay.pulsa;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.provider;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Dharga extends Activity {
	
	private MyXMPP messenger;
	private provider providerData;
	private format formatter;
	private Sharedpref sharedPref;
	private plugin pluginHelper;	    
    private TextView tvRow;
    private TableRow tbRow;
	
	private int timeout = 0,index=0;
	private Button bCek;
    private Spinner sProvider;
    private TableLayout tbStatus;
    private String[] col,header;
    private String kode,nominal,produk,harga,msg;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table3);
		messenger = new MyXMPP();
		providerData = new provider();
		pluginHelper = new plugin();
		formatter = new format();
		sharedPref = new Sharedpref(this);
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();	
		sProvider = (Spinner) findViewById(R.id.s_provider);
		tbStatus = (TableLayout) findViewById(R.id.tb_status);	   
		setHarga();
		addListenerSpiner();
	}
	
	private void setHarga() {		
		// The progress dialog is shown before the worker starts and is stopped on both the failure
		// and the success path.
		pluginHelper.setProgresdialog(Dharga.this,"", "mohon tunggu..");
		new Thread () {
			
			@Override
			public void run() {
				// The network call runs on the worker thread, and the request includes the code
				// held in Sharedpref.
				final String getUrl = pluginHelper.getURL("http://prices.example/pulsa.php?h=hargapulsa&k=" +sharedPref.getKode());				
				// A response equal to "xxx" takes the failure path: show a connection dialog, wait
				// and close the screen.
				if (getUrl.equals("xxx")) {
					pluginHelper.stopProgresdialog();
					// Reset to "-" before the dialog is shown, so the wait loop below cannot exit
					// on a "1" left over from an earlier dialog.
					pluginHelper.setValueDialog("-");
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pluginHelper.setDialog(Dharga.this,"PERIKASA KONEKSI JARINGAN ANDA");
						}						
					});
					
					// wait until the dialog is confirmed
					do {
						// The polling runs on the worker thread, so the UI thread stays free to
						// show and handle the dialog.
						pluginHelper.setDelay(1);
					} while (!pluginHelper.getValueDialog().equals("1"));
					finish();
					
				}else{
					pluginHelper.setDecode_json(getUrl);							
					// Negative counts are clamped to 0, so "-2" yields empty arrays instead of a
					// NegativeArraySizeException.
					int jk = Math.max(0, Integer.valueOf(pluginHelper.getDecode_json("jk")));
					// Row 0 holds each entry's "n" value, which fills the spinner; row 1 holds its
					// "k" value.
					String[][] pp = new String[2][jk];
					String np[] = new String[jk];
					
					// JSON entries are keyed "1" to jk and stored at index-1; this loop variable
					// shadows the field of the same name.
					for (int index = 1;index <= jk;index++) {																							
						pluginHelper.setDecode_json2(String.valueOf(index));									
						pp[0][index-1] = pluginHelper.getDecode_json2("n");
						pp[1][index-1] = pluginHelper.getDecode_json2("k");
						
						int jnh = Integer.valueOf(pluginHelper.getDecode_json2("jnh"));
						
						pluginHelper.setDecode_json3("kp");
						pluginHelper.setDecode_json3a("np");
						pluginHelper.setDecode_json3b("hr");
						np[index-1] = "";
						for (int j=1;j<=jnh;j++) {
							// Builds one "kp|np|hr" line per product, so with jnh=2 the text
							// becomes "a|b|c\nd|e|f\n".
							np[index-1] = np[index-1] + pluginHelper.getDecode_json3(String.valueOf(j)) + "|" +
									pluginHelper.getDecode_json3a(String.valueOf(j)) + "|"  +
									pluginHelper.getDecode_json3b(String.valueOf(j)) + "\n";
						
						}
						// Trims the trailing newline; the length check keeps substring(0,-1) from
						// being called when jnh is 0.
						if (np[index-1].length() > 0) {
							np[index-1] = np[index-1].substring(0,np[index-1].length()-1);
						}
					}														
					
					providerData.setProviderPulsa(pp);
					providerData.setNominalPulsa(np);
					// Spinner changes must run on the UI thread, and setSelection(0) leads the
					// listener to draw the first entry's table.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							addItemsOnSpinner(providerData.getProviderPulsa()[0],sProvider);							
							sProvider.setSelection(0);
						}
					});
					
					pluginHelper.stopProgresdialog();
				}
			}			
		}.start();
		
	}

	private void addListenerSpiner() {
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Entries whose spinner text is empty leave the table unchanged.
				if (!parent.getSelectedItem().toString().equals("")) {
					tbStatus.removeAllViewsInLayout();
					// pos indexes the product texts, which run parallel to the spinner items.
					addRowColumnTable(providerData.getNominalPulsa()[pos].split("\n"));
				}						
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});		
	}
	
	/**
	 * Adds a bold header row, then one row per line that contains "|"; lines without it are
	 * skipped.
	 */
	private void addRowColumnTable(String[] msg) {		
			
		header = new String[3];
		header[0] = "KODE PRODUK";
		header[1] = "NAMA";
		header[2] = "HARGA";
				
		tbStatus.setBackgroundColor(Color.BLACK);
		
		tbRow = new TableRow(this);  
		tbRow.setBackgroundColor(Color.BLACK);
		for (String head: header) {
            tvRow = new TextView(this);
            tvRow.setPadding(13,2,13,2);
            tvRow.setTextSize(12);
            tvRow.setTypeface(null,Typeface.BOLD);
            tvRow.setText(head);
            tvRow.setTextColor(Color.WHITE);
            tvRow.setGravity(Gravity.CENTER);
            tbRow.addView(tvRow);
		}
		
		tbStatus.addView(tbRow); 		
				
		for (String msgs:msg) {					
			if (msgs.contains("|")) {
				// The character class is needed because split takes a regex, and a bare "|" would
				// split between every character.
				col = msgs.split("[|]");
				
				// A first column of "-xxx-" gives a grey heading row: the first cell's "x" is
				// drawn in the background colour, so it cannot be seen, and col[1] appears in bold
				// white.
				if (col[0].equals("-xxx-")) {
					tbRow = new TableRow(this);
					tbRow.setBackgroundColor(Color.parseColor("#3e4042"));
					tvRow = new TextView(this);					
			        tvRow.setTextSize(11);
			        tvRow.setText("x");
			        tvRow.setPadding(13,2,13,2);
			        tvRow.setTextColor(Color.parseColor("#3e4042"));			            			                
			        tvRow.setGravity(Gravity.LEFT);
			        tbRow.addView(tvRow);
			        
			        tvRow = new TextView(this);
		            tvRow.setTextSize(11);
		            tvRow.setText(col[1]);
		            tvRow.setPadding(13,2,13,2);
		            tvRow.setTypeface(null,Typeface.BOLD);
		            tvRow.setTextColor(Color.WHITE);			            			                
		            tvRow.setGravity(Gravity.LEFT);
		            tbRow.addView(tvRow);		
				}else{
					// Other lines become white rows of code, name and right-aligned price taken
					// from col[0] to col[2].
					tbRow = new TableRow(this);
					tbRow.setBackgroundColor(Color.WHITE);								
					produk = col[0];					
					tvRow = new TextView(this);
			        tvRow.setTextSize(11);
			        tvRow.setText(produk);
			        tvRow.setPadding(13,2,13,2);
			        tvRow.setTextColor(Color.BLACK);			            			                
			        tvRow.setGravity(Gravity.LEFT);
			        tbRow.addView(tvRow);				
					
			        nominal = col[1];
					tvRow = new TextView(this);
		            tvRow.setTextSize(11);
		            tvRow.setText(nominal);
		            tvRow.setPadding(13,2,13,2);
		            tvRow.setTextColor(Color.BLACK);			            			                
		            tvRow.setGravity(Gravity.LEFT);
		            tbRow.addView(tvRow);
		             
		            harga = col[2];
					tvRow = new TextView(this);
			        tvRow.setTextSize(11);
			        tvRow.setText(harga);
			        tvRow.setPadding(13,2,13,2);
			        tvRow.setTextColor(Color.BLACK);			            			                
			        tvRow.setGravity(Gravity.RIGHT);
			        tbRow.addView(tvRow);
				}
				
				tbStatus.addView(tbRow);
			}
		}				
	}	
	
	/**
	 * Fills the given spinner with the strings using the platform's stock item and dropdown
	 * layouts.
	 */
	public void addItemsOnSpinner(String[] items,Spinner spin) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(dataAdapter);		
	}
	

}
