/*
 * Lets the user buy an injected-voucher product for a destination number. onCreate stamps the
 * session times, then setHarga loads the product names, product codes and allowed number prefixes
 * on a worker thread and fills the spinner on the UI thread. The number field's watcher normalises
 * the typed or picked number, checks its prefix against the loaded list and enables the buy
 * button. Buying confirms through a yes/no dialog whose answer a second thread polls. On "1" it
 * logs the order to history, sends it through MyXMPP, and closes both this screen and the Tris
 * menu.
 */
package com.payment.android.javapay.tris;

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

public class Trikpk extends Activity
{
	private MyXMPP ym;
	private format f;
	private plugin p;
	private tbHistory th;
	private Sharedpref sp;
	private provider pr;
	
	private EditText etNomortujuan;
	private Spinner sProvider;
	private TextView tvProvider, tvTujuan, tvNote, tvNote2;
	private Button bCari,bBeli;

	private int pos, counter, temp, timeout=0;
	private String msg, produk, nominal, nomorTujuan, tujuan;

	private static final int RESULT_PICK_CONTACT =85500;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		
		// Checks the login and stamps the active and timeout times with the current time, the same
		// session start that Trims and Tris run.
		ym 	= new MyXMPP();
		ym.isLogin();
		f	= new format();
		p	= new plugin();
		pr  = new provider();
		th  = new tbHistory(this);
		sp 	= new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
					
		etNomortujuan=(EditText)findViewById(R.id.et_nomortujuan);

		sProvider=(Spinner)findViewById(R.id.s_provider);
		
		tvProvider=(TextView)findViewById(R.id.tv_provider);
		tvNote   = (TextView) findViewById(R.id.tv_note);
		tvNote2  = (TextView) findViewById(R.id.tv_note2);
		tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
		
		tvTujuan.setText("Nomor KPK");
		tvNote.setText("NOTE: ");
		tvNote2.setText("Produk injek KPK hanya bisa digunakan pada perdana 3 KPK(Kartu Perdana Kosong)");
		tvProvider.setText("Voucher");

		// Both extras are only applied in setHarga's UI callback, after the product list exists,
		// so an early setSelection(pos) has no items to select.
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);
		setHarga();
		temp	= sProvider.getSelectedItemPosition();

		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();
	}
	
	private void setHarga()
	{ 
		p.setProgresdialog(this, "", "mohon tunggu..");
		new Thread()
		{
			public void run() 
			{
				// The request carries the user's kode from Sharedpref.
				String getUrl=p.getURL("http://pulsa.example/pulsa.php?h=kpktri&k="+sp.getKode());
				p.setDecode_json(getUrl);
				// When getURL returns this sentinel, the thread shows the connection dialog and
				// then spins on one-step delays until the dialog reports "1". Only then does the
				// activity finish.
				if(getUrl.equals("xxx"))
				{
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							p.setDialog(Trikpk.this, "PERIKASA KONEKSI JARINGAN ANDA");  
						}
					});

					do
					{
						p.setDelay(1);
					} while (!p.getValueDialog().equals("1"));
					finish();
				}
				else
				{
					int jumlah=Integer.valueOf(p.getDecode_json("jk"));
					// A negative count becomes 0, and so does one larger than the response length,
					// so the array below can never be sized beyond the response text.
					if (jumlah<0 || jumlah>getUrl.length())
					{
						jumlah=0;
					}
					// Row 0 holds the display names ("n") and row 1 the product codes ("k") at the
					// same index. The spinner shows row 0, and bBeli reads row 1 at the selected
					// position.
					String[][] ptki=new String[2][jumlah];
					// The item entries are keyed "1" to jumlah, so key i fills slot i-1.
					for(int i=1; i<=jumlah; i++)
					{
						p.setDecode_json2(String.valueOf(i));
						ptki[0][i-1]=p.getDecode_json2("n");
						ptki[1][i-1]=p.getDecode_json2("k");
					}
					
					// The field "l" is stored as a single comma-separated string of allowed
					// prefixes, which the number watcher splits.
					pr.setHlr(new String[]{p.getDecode_json("l")});
					pr.setProviderTrikpkinet(ptki);
					
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							addItemsOnSpinner(pr.getProviderTrikpkinet()[0], sProvider);
							sProvider.setSelection(pos);
							etNomortujuan.setText(tujuan); 
						}
					});

					p.stopProgresdialog();
				}
			}
		}.start();
	}
	
	private void addListenerButton()
	{
		bCari=(Button) findViewById(R.id.b_cari);
		bBeli=(Button) findViewById(R.id.b_beli);
		bBeli.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickContact(v);
			}
		});
		
		bBeli.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				th.open();
				nomorTujuan=etNomortujuan.getText().toString();
				produk=sProvider.getSelectedItem().toString();
				nominal=pr.getProviderTrikpkinet()[1][sProvider.getSelectedItemPosition()];
				// The history count for this code and number chooses the confirmation text:
				// exactly 1 gives the first-purchase wording, and any other value warns of a
				// repeat. The count is also embedded in the sent message.
				counter=th.getCounter(nominal+"."+nomorTujuan);
				// Resets the shared answer so that a "1" or "2" left over from an earlier dialog
				// cannot trigger or cancel this purchase.
				p.setValueDialog("-");
				th.close(); 

				switch (counter) 
				{
				case 1:
					p.setYesNoDialog(Trikpk.this, "Anda Yakin Membeli Paket Internet "+produk+" Ke "+nomorTujuan+"?", "BELI", "BATAL", false);
					break;
					
				default:
					p.setYesNoDialog(Trikpk.this, "Transaksi Paket Internet "+produk+" Ke "+nomorTujuan+" Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
					break;
				}
				
				new Thread()
				{
					public void run() 
					{
						// Polls once per delay step. "1" logs the order as
						// code.counter.number.pin, sends the same text with the real PIN (for
						// example code X, counter 2, number N gives X.2.N.<pin>), then returns.
						// "2" ends the loop without sending, and any other value keeps waiting.
						do 
						{
							p.setDelay(1);
							switch (p.getValueDialog()) 
							{
							case "1": 
								th.open(); 
								th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),nominal+"."+counter+"."+nomorTujuan+".pin","1");
								ym.sendMessanges(server.getYmCenter(),nominal+"."+counter+"."+nomorTujuan+"."+sp.getPin(),sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
								runOnUiThread(new Runnable() 
								{
									@Override
									public void run() 
									{
										p.setToast(getBaseContext(), "Transaksi "+nominal+" "+nomorTujuan+" sedang diproses");
									}
								});
								th.close();
								// Closes the Tris menu only if it has registered itself, so the
								// user returns past it.
								if (Tris.tA != null) Tris.tA.finish();
								finish();
								return ;
							}
						} while (!p.getValueDialog().equals("2"));
					}
				}
				.start();
			}
		});
	}
	
    public void addListenerSpinner()
	{
		sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
			{
				// Only tracks the last selected index. The purchase reads the selection directly.
				if (temp!=sProvider.getSelectedItemPosition()) 
				{
					temp=sProvider.getSelectedItemPosition();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
	}
    
    public void addListenerEdittext()
   	{
    	etNomortujuan.addTextChangedListener(new TextWatcher() 
    	{
    		public void afterTextChanged(Editable s)
   		    {
   		    	// The watcher is detached while it rewrites the field, because setText would
   		    	// otherwise call afterTextChanged again. It is re-attached at the end.
   		    	etNomortujuan.removeTextChangedListener(this);
   		    	String nt;

   		    	// Numbers of 10 characters or fewer keep the buy button disabled.
   		    	if (s.length()>10)
   		    	{
   		    		bBeli.setEnabled(true);
   		    		nt=s.toString(); 
       		        // "+62 " is checked before "+62" so that the space is removed too, for example
       		        // "+62 812" becomes "0812".
       		        if (nt.contains("+62 ")) 
       				{
       				    nt=nt.replace("+62 ", "0");
       				    etNomortujuan.setText(nt);
       				}
       				else
       				{
       				    if (nt.contains("+62")) 
       				    {
       				        nt=nt.replace("+62", "0");
       				        etNomortujuan.setText(nt);
       				    }
       				}
       				  
       				if (nt.contains("-")) 
       				{
       				    nt=nt.replace("-", "");
       				    etNomortujuan.setText(nt);
       				}
       				
       				String hlr=pr.getHlr()[0];
   					String[] h=hlr.split(",");
   					// Cuts the number to the length of the first listed prefix and then searches
   					// the whole prefix string for it. For example, with "0895,0896" the number
   					// "08961234567" yields "0896", which is accepted.
   					nt=nt.substring(0,h[0].length());
   					if (!hlr.contains(nt)) 
   					{
   						p.setDialog(Trikpk.this, "Awalan "+nt+" tidak dapat diisi Injek KPK 3");
   						etNomortujuan.setText("");
   						bBeli.setEnabled(false);
   					}
   				}
 
   				else
   				{
   					bBeli.setEnabled(false);
   				}	
   				etNomortujuan.addTextChangedListener(this);
   		   	}
			
   		    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
   		    {}

   		    public void onTextChanged(CharSequence s, int start, int before, int count) 
   		    {}
   		});
   	}
    
    //add items into spinner dynamically
 	public void addItemsOnSpinner(String[] items,Spinner spinner)
 	{
 		ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(this, 
 				android.R.layout.simple_spinner_item, items);

 		dataAdapter.setDropDownViewResource(
 				android.R.layout.simple_spinner_dropdown_item);
 		spinner.setAdapter(dataAdapter);
 	}
 	
 	public void pickContact(View v) 
    { 
    	Intent contactPickerIntent =new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI); 
    	startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT); 
    } 

    @Override 
    protected void onActivityResult(int reqCode, int resultCode, Intent data) 
    { 
    	// Only a successful result carrying this request code reads the contact. Anything else is
    	// just logged.
    	switch (resultCode) 
    	{
    	case Activity.RESULT_OK:
    		switch (reqCode)
    		{
    		case (RESULT_PICK_CONTACT): 
    			contactPicked(data); 
    			break;
    		}
    		break;
    		
    	default:
    		Log.e("MainActivity", "Failed to pick contact");
    		break;
    	}
    } 

    /** 
     * Query the Uri and read contact details. Handle the picked contact data. 
     */ 
    private void contactPicked(Intent data) 
    { 
    	try
    	{
    		Cursor cursor = null; 
    		String phoneNo= null ; 
    		Uri uri = data.getData(); 
    		// Reads DATA1 from the first row of the picked phone entry. Setting it into the field
    		// runs the watcher, so a "+62" number is normalised and its prefix is checked just as
    		// typed input is.
    		cursor = getContentResolver().query(uri, null, null, null, null); 
    		cursor.moveToFirst(); 
    		int phoneIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1); 

    		phoneNo = cursor.getString(phoneIndex); 
    		cursor.close();
    		etNomortujuan.setText(phoneNo); 
    	} 
    	catch (Exception e)
    	{ 
    		e.printStackTrace(); 
    	} 
    } 
}
