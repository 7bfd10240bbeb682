/*
 * Lists the trains for one leg of a journey, from JSON stored in Sharedpref, with user-chosen
 * sorting, and records the train the user picks. The "perjalanan" extra sets which leg, 1 or 2,
 * this screen is for; it picks the stored JSON, date and station order. After a confirmed pick, a
 * second Kereta is started for leg 2 if more legs remain, otherwise the chosen trains are sent to
 * the server for extra fees and Penumpang opens. getListData fills parallel arrays, and the click
 * handler reads the sorted copies by list position, so both must stay in step.
 */
package com.payment.android.javapay.payment.kereta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.payment.android.javapay.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import library.Sharedpref;
import library.customlistview.CustomListAdapter2;
import library.customlistview.Item;
import library.format;
import library.plugin;

public class Kereta extends Activity {
	private plugin pluginHelper;
	private Sharedpref sharedPreferences;
	private format formatter;
	/**
	 * The unsuffixed arrays keep the JSON order, and the arrays ending in 2 hold the same values
	 * in display order.
	 */
	private String[] train_no,train_name,sub_class,classs,jadwal,kursi,
	 train_no2,train_name2,sub_class2,classs2,jadwal2,kursi2;
	private String getUrl;
	private int[] price_adult,price_infant,price_adult2,price_infant2;
	/**
	 * tripType is the leg this screen shows, and dewasa is the number of adult passengers used for
	 * the seat check.
	 */
	private int tripType,dewasa;
	private Intent sin;
	private TextView tvStasiun,tvJadwal,tvPenumpang;
	private Spinner sSort,sSortby;
	private String[] sort,sort2;
	/**
	 * When true the list sorts ascending, otherwise descending. It starts false, so the first list
	 * shows the most seats first.
	 */
	private boolean ascdesc;
	private Item datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kereta);
		sharedPreferences = new Sharedpref(this);
		pluginHelper = new plugin();
		formatter = new format();
		sin = getIntent();
		// A missing "perjalanan" extra makes getExtras() return null here, and onCreate throws.
		tripType = sin.getExtras().getInt("perjalanan");
		setTextview();
		setSpinner();
		setList_kereta("kursi");
	}
	
	private void setSpinner(){
		ascdesc = false;
		sSort = (Spinner) findViewById(R.id.s_sort);
		sSortby = (Spinner) findViewById(R.id.s_sortby);
		
		sSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				setList_kereta(sSort.getSelectedItem().toString().toLowerCase());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		sSortby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 1 of the order spinner means descending, and any other position means
				// ascending. Either choice rebuilds the list with the current sort key.
				if(sSortby.getSelectedItemPosition()==1){
				ascdesc = false;
				}else{
				ascdesc = true;
				}
				setList_kereta(sSort.getSelectedItem().toString().toLowerCase());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	private void setTextview(){
		tvStasiun = (TextView) findViewById(R.id.l_label);
        tvPenumpang = (TextView) findViewById(R.id.tv_penumpang);
        tvJadwal = (TextView) findViewById(R.id.tv_jadwal);
        
        dewasa = sharedPreferences.getDewasa();
        
        // Leg 2 shows the stations in reverse and uses getTanggal_k in place of getTanggal_b.
        // Other tripType values leave the labels unchanged.
        if(tripType==1){
        	tvStasiun.setText(sharedPreferences.getDari_stasiun()+" >> "+sharedPreferences.getKe_stasiun());
			tvJadwal.setText(formatter.getHari(Integer.valueOf(formatter.getDate("u",sharedPreferences.getTanggal_b(), "yyyy-MM-dd")))+
			formatter.getDate(", dd ", sharedPreferences.getTanggal_b(), "yyyy-MM-dd")+
			formatter.getBulan(Integer.valueOf(formatter.getDate("MM",sharedPreferences.getTanggal_b(), "yyyy-MM-dd")))+
			formatter.getDate(" yyyy", sharedPreferences.getTanggal_b(), "yyyy-MM-dd")+" (PERGI)");
        	tvPenumpang.setText(dewasa+" x Dewasa, "+sharedPreferences.getBayi()+" x Bayi");
        }else if(tripType==2){
        	tvStasiun.setText(sharedPreferences.getKe_stasiun()+" >> "+sharedPreferences.getDari_stasiun());
        	tvJadwal.setText(formatter.getHari(Integer.valueOf(formatter.getDate("u",sharedPreferences.getTanggal_k(), "yyyy-MM-dd")))+
        	formatter.getDate(", dd ", sharedPreferences.getTanggal_k(), "yyyy-MM-dd")+
        	formatter.getBulan(Integer.valueOf(formatter.getDate("MM",sharedPreferences.getTanggal_k(), "yyyy-MM-dd")))+
        	formatter.getDate(" yyyy", sharedPreferences.getTanggal_k(), "yyyy-MM-dd")+" (PULANG)");
        	tvPenumpang.setText(dewasa+" x Dewasa, "+sharedPreferences.getBayi()+" x Bayi");	        	
        }
	}
	
	private void setList_kereta(String sortKey){
		//creating ArrayList
        ArrayList items = getListData(sortKey);
        //ListView view and bind the adapter
        final ListView lv1 = (ListView) findViewById(R.id.lv_kereta);
        // Adapter positions match the indexes of the arrays ending in 2, which is what lets the
        // click handler use i directly.
        lv1.setAdapter(new CustomListAdapter2(this, items));      
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            	// A train with fewer free seats than adults can't be chosen, though infants are
            	// not counted here.
            	if(Integer.valueOf(kursi2[i]) < dewasa){
            		pluginHelper.setDialog(Kereta.this,"KERETA INI SUDAH PENUH");
            	}else{
	            	// The choice is saved under the slot for this leg, 1 or 2, before the user
	            	// confirms.
	            	sharedPreferences.setKereta_no(tripType,train_no2[i]);
					sharedPreferences.setKereta_nama(tripType,train_name2[i]);
					sharedPreferences.setKelas(tripType,classs2[i]);
					sharedPreferences.setSubkelas(tripType,sub_class2[i]);
					sharedPreferences.setHarga_dewasa(tripType,price_adult2[i]);
					sharedPreferences.setHarga_bayi(tripType,price_infant2[i]);
					sharedPreferences.setCommitkai();
	            	
					// The shared dialog value is reset to "-" so the thread below waits for a new
					// answer and not a stale one.
					pluginHelper.setValueDialog("-");
					pluginHelper.setYesNoDialog(Kereta.this, "ANDA YAKIN MEMILIH KERETA INI?", "YA", "TIDAK",false);
					Thread thread = new Thread() {
						@Override
						public void run() {
							// wait until the dialog has been answered
							while(pluginHelper.getValueDialog().equals("-")){}
		            		
		            		// Only "1" continues; any other answer leaves the user on this list.
		            		if(pluginHelper.getValueDialog().equals("1")){
		            		// When this leg number equals the stored trip count, every leg has a
		            		// train, and the details request can go out.
		            		if(tripType == sharedPreferences.getPerjalanan()){
		            			//getDetail								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pluginHelper.setProgresdialog(Kereta.this, "", "mohon tunggu..");
									}
								});
								
								// Every value is URL-encoded. The leg 2 parameters are sent even
								// on a one-way trip and hold whatever is stored for slot 2.
								getUrl = pluginHelper.getURL("http://tiket.example/tiketka/getDetail?session="+encode(sharedPreferences.getSession_id())+
										"&nomor_kereta_d="+encode(sharedPreferences.getKereta_no(1))+
										"&nama_kereta_d="+encode(sharedPreferences.getKereta_nama(1))+
										"&subkelas_d="+encode(sharedPreferences.getSubkelas(1))+
										"&nomor_kereta_r="+encode(sharedPreferences.getKereta_no(2))+
										"&nama_kereta_r="+encode(sharedPreferences.getKereta_nama(2))+
										"&subkelas_r="+encode(sharedPreferences.getSubkelas(2)));
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A reply containing "Err. " or equal to "xxx" counts as a
										// failure.
										if(getUrl.contains("Err. ") || getUrl.equals("xxx")){
											pluginHelper.setDialog(Kereta.this,"GANGGUAN");
										}else{
											// Newlines are removed first so Integer.valueOf gets
											// clean numbers from the split fields.
											getUrl = getUrl.replace("\n", "");
											String[] details = getUrl.split("<br/>");
											// details[0] is the extra fee for leg 1. details[1] is
											// read only for a round trip.
											sharedPreferences.setExtrafee(1,Integer.valueOf(details[0]));
											if(sharedPreferences.getPerjalanan()==2){
												sharedPreferences.setExtrafee(2,Integer.valueOf(details[1]));}
											sharedPreferences.setCommitkai();
						
											sin = new Intent(Kereta.this, Penumpang.class);
											startActivity(sin);
											finish();
										}
									}
								});
								pluginHelper.stopProgresdialog();
								
								
							}else{
			            		// choose the return train
			            		sin = new Intent(Kereta.this, Kereta.class);
					            // This screen is finished after starting the leg 2 list, so Back
					            // does not return to leg 1.
					            sin.putExtra("perjalanan", 2);
					            startActivity(sin);
					            finish();	
							}
		            		}
						}
					};
					thread.start();
				}
        	}
        });
	}
	
	/**
	 * UTF-8 is always supported by Java, so the AssertionError branch cannot be reached.
	 */
	private static String encode(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
	
	private ArrayList getListData(String sortKey) {
        ArrayList<Item> results = new ArrayList<Item>();
        
        if(tripType==1){
        	//get data
        	pluginHelper.setDecode_json(sharedPreferences.getKereta_b());
        }else if(tripType==2){
        	//get data
        	pluginHelper.setDecode_json(sharedPreferences.getKereta_k());        	
        }
        
        // jk is the train count, and trains are keyed "1" to "jk" in the decoded JSON.
        int jk = Integer.valueOf(pluginHelper.getDecode_json("jk"));
	
        	kursi = new String[jk];
        	train_no = new String[jk];
        	train_name = new String[jk];
        	sub_class = new String[jk];
        	classs = new String[jk];
        	jadwal = new String[jk];
        	price_adult = new int[jk];
        	price_infant = new int[jk];
        	
        	kursi2 = new String[jk];
        	train_no2 = new String[jk];
        	train_name2 = new String[jk];
        	sub_class2 = new String[jk];
        	classs2 = new String[jk];
        	jadwal2 = new String[jk];
        	price_adult2 = new int[jk];
        	price_infant2 = new int[jk];
        	sort = new String[jk];
        	sort2 = new String[jk];
        	
            // the running suffix x keeps every sort key unique so it can be mapped back to its entry
            int x = 10;
            for(int i=1;i<=jk;i++){
            	pluginHelper.setDecode_json2(String.valueOf(i));
            	
            	kursi[i-1] = pluginHelper.getDecode_json2("s");
            	train_no[i-1] = pluginHelper.getDecode_json2("ti");
            	train_name[i-1] = pluginHelper.getDecode_json2("tn");
            	sub_class[i-1] = pluginHelper.getDecode_json2("sc");
            	classs[i-1] = pluginHelper.getDecode_json2("c");
            	jadwal[i-1] = pluginHelper.getDecode_json2("j");
            	price_adult[i-1] = Integer.valueOf(pluginHelper.getDecode_json2("ap"));
            	price_infant[i-1] = Integer.valueOf(pluginHelper.getDecode_json2("ip"));
            	
            	// The departure key for "08:00 - 10:30" loses its spaces and colons to give
            	// "0800-1030". The first part, "0800", then gets the suffix x, making "080010" for
            	// the first train. The "tiba" key takes the second part instead.
            	if(sortKey.equals("berangkat")){
            		sort[i-1] = (jadwal[i-1].replace(" ", "").replace(":", "").split("-"))[0]+x;
            		sort2[i-1] = (jadwal[i-1].replace(" ", "").replace(":", "").split("-"))[0]+x;
            	}else if(sortKey.equals("tiba")){
            		sort[i-1] = (jadwal[i-1].replace(" ", "").replace(":", "").split("-"))[1]+x;
            		sort2[i-1] = (jadwal[i-1].replace(" ", "").replace(":", "").split("-"))[1]+x;
            	}else if(sortKey.equals("harga")){
            		// The price key sorts on the adult price plus the infant price of one ticket
            		// each.
            		sort[i-1] = formatter.getMoney_zero(String.valueOf(price_infant[i-1]+price_adult[i-1]))+x;
            		sort2[i-1] = formatter.getMoney_zero(String.valueOf(price_infant[i-1]+price_adult[i-1]))+x;
            	}else if(sortKey.equals("kursi")){
            		sort[i-1] = formatter.getMoney_zero(String.valueOf(Integer.valueOf(kursi[i-1])))+x;
            		sort2[i-1] = formatter.getMoney_zero(String.valueOf(Integer.valueOf(kursi[i-1])))+x;}
		    	x++;
            }
            
            // Keys are compared as strings, not as numbers.
            if(ascdesc){
            Arrays.sort(sort);
            }else{
            Arrays.sort(sort,Collections.reverseOrder());
            }
            
            for(int i=0;i<sort.length;i++){
            	// Each sorted key is found in the unsorted copy, sort2, to get the original index.
            	// The unique suffix makes indexOf return the right entry.
            	int index = Arrays.asList(sort2).indexOf(sort[i]);
				kursi2[i] = kursi[index];
	        	train_no2[i] = train_no[index];
	        	train_name2[i] = train_name[index];
	        	sub_class2[i] = sub_class[index];
	        	classs2[i] = classs[index];
            	jadwal2[i] = jadwal[index];
            	price_adult2[i] = price_adult[index];
            	price_infant2[i] = price_infant[index];
            	
            	datas = new Item();
        		datas.setNama(train_name2[i]+" "+train_no2[i]);
        		datas.setKelas(classs2[i]+" "+sub_class2[i]+" ("+kursi2[i]+" Kursi Tersdia)");
        		datas.setJadwal(jadwal2[i]);
        		// The price is shown only when free seats cover the adults; otherwise the row
        		// reads "PENUH", matching the click check.
        		if(Integer.valueOf(kursi2[i])>=sharedPreferences.getDewasa()){
        		datas.setHarga("Rp "+formatter.getMoneyformat(String.valueOf( price_adult2[i] + price_infant2[i] )));
            	}else{
        		datas.setHarga("PENUH");            		
            	}
        		results.add(datas);
        	}
			return results;
    }
}
