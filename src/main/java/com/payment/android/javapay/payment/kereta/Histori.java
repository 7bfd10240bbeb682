/*
 * Shows the user's train booking history for a chosen day of the current month and opens the
 * details of one booking. The date spinner is filled first; the search button then fetches the
 * history on a background thread, turns each entry into one pipe-delimited line in data, and hands
 * those lines to the UI thread to build the table. Each row's DETAIL button calls
 * getHistori_detail, which fetches that booking, stores its fields in Sharedpref and opens Detail.
 * The order button opens Stasiun instead.
 */
package com.payment.android.javapay.payment.kereta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;

public class Histori extends Activity {
	private plugin pluginHelper;
	private Sharedpref sharedPreferences;
	private format formatter;
	/**
	 * tanggal holds the spinner dates, header the six column titles, and col the split fields of
	 * the row being built.
	 */
	private String[] tanggal,header,col;
	/**
	 * data is written by the search thread and read on the UI thread once the Runnable posted
	 * after the loop runs. getUrls holds the "<br/>"-separated fields of one booking reply.
	 */
	private String[] data,getUrls;
	private Button bCari,bPesan;
	private Spinner sTanggal;
	private String getUrl;
	private TableLayout tbStatus;
	private TableRow tbRow;
	private Button bRow;
	private TextView tvRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historikai);
		tbStatus = (TableLayout) findViewById(R.id.tb_histori);
		sharedPreferences = new Sharedpref(this);
		formatter = new format();
		pluginHelper = new plugin();
		// sTanggal is assigned here, and the search handler reads its selection.
		addListenerSpinner();
		addListenerButton();
	}

	private void addListenerButton(){
		bCari = (Button) findViewById(R.id.b_cari);
		bPesan = (Button) findViewById(R.id.b_pesan);
		bCari.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pluginHelper.setProgresdialog(Histori.this, "", "mohon tunggu..");
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The t parameter is the selected position plus one. Entries start at day
						// 01, so this is the chosen day of the month.
						getUrl = pluginHelper.getURL("http://tiket.example/tiketka/getHistori?kr="+sharedPreferences.getKode()+"&t="+(sTanggal.getSelectedItemPosition()+1));
						// The "xxx" reply is treated as a failed request, and the user only gets
						// an error dialog.
						if(getUrl.equals("xxx")){
							pluginHelper.stopProgresdialog();
							Histori.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pluginHelper.setDialog(Histori.this, "PEMESANAN TIKET KERETA API GANGGUAN");
								}
							});
						}else{
							pluginHelper.setDecode_json(getUrl);
							// jh is the entry count, and entries are keyed "1" to "jh" in the
							// decoded JSON, so data slot i-1 holds entry i.
							int jh = Integer.valueOf(pluginHelper.getDecode_json("jh"));
							
							data = new String[jh];
							
							for(int i=1;i<=jh;i++){
								pluginHelper.setDecode_json2(String.valueOf(i));
																		// Splitting this line on "|" gives six columns to
																		// match the header. The "\n" joins f and to into the
																		// fourth cell, so t|k|kb|F\nTO|s|k becomes [t, k,
																		// kb, "F\nTO", s, k], and the sixth value, k again,
																		// feeds the DETAIL button.
																		data[i-1] = pluginHelper.getDecode_json2("t")+"|"+pluginHelper.getDecode_json2("k")+"|"+
																				pluginHelper.getDecode_json2("kb")+"|"+pluginHelper.getDecode_json2("f")+"\n"+
																				pluginHelper.getDecode_json2("to")+"|"+pluginHelper.getDecode_json2("s")+"|"+
																				pluginHelper.getDecode_json2("k");
								}
							
							Histori.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Old rows are removed before the header is added again, so
									// repeated searches don't stack tables.
									tbStatus.removeAllViewsInLayout();
									addRowColumnTable(data);
								}
							});
							pluginHelper.stopProgresdialog();
						}
					}
				};
				thread.start();				
			}
		});

		bPesan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent sin = new Intent(Histori.this,Stasiun.class);
				startActivity(sin);
			}
		});
	}

	private void addListenerSpinner(){
		sTanggal = (Spinner) findViewById(R.id.s_tanggal);
		// The spinner holds one entry per day up to today. On day 07 it gets seven entries,
		// "01/MM/yyyy" to "07/MM/yyyy", with single digits zero-padded.
		tanggal = new String[Integer.valueOf(formatter.getToday("dd"))];
		for(int i=0;i<Integer.valueOf(formatter.getToday("dd"));i++){
						tanggal[i] = (String.valueOf(i+1).length()==1?"0"+(i+1):(i+1))+formatter.getToday("/MM/yyyy");
		}
		addItemsOnSpinner(tanggal,sTanggal);
		// Today, the last entry, is selected by default.
		sTanggal.setSelection(tanggal.length-1);
	}

	private void addItemsOnSpinner(String[] data,Spinner spinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,data);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	private void addRowColumnTable(String[] msg){
		header = new String[]{"JAM","KODE","BOOKING","STASIUN","STATUS","DETAIL"};
		
		tbStatus.setBackgroundColor(Color.BLACK);
		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);
		for(String head:header){
			tvRow = new TextView(this);
			tvRow.setPadding(13, 2, 3, 2);
			tvRow.setTextSize(13);
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(head);
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);
		}
		tbStatus.addView(tbRow);

		// Lines without a "|" are skipped and get no row.
		for(final String msgs:msg){
			if(msgs.contains("|")){
				col = msgs.split("[|]");
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				
				int c=0;
				for(final String cols:col){
					// The field at column index 5 becomes a DETAIL button in place of a text cell,
					// and its value is captured as the argument for getHistori_detail.
					if(c == 5){
						bRow = new Button(this);
						bRow.setText("DETAIL");
						bRow.setBackgroundResource(R.drawable.flat_selector);
						bRow.setTextColor(Color.parseColor("white"));
						bRow.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								getHistori_detail(cols);
							}
						});
						tbRow.addView(bRow);
					}else{
						tvRow = new TextView(this);
						tvRow.setTextSize(12);
						tvRow.setPadding(13, 2, 13, 2);
						tvRow.setText(cols);
						tvRow.setTextColor(Color.BLACK);
						tvRow.setGravity(Gravity.LEFT);
						tbRow.addView(tvRow);
					}
					c++;
				}
				tbStatus.addView(tbRow);
			}
		}
		// Msg and Temp are reset to "-" and committed after every table build.
		sharedPreferences.setMsg("-");
		sharedPreferences.setTemp("-");
		sharedPreferences.setCommit();
	}
	
	private void getHistori_detail(final String kode_pemesanan){
		pluginHelper.setProgresdialog(Histori.this, "", "mohon tunggu..");
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The stored booking values are cleared and committed before the fetch, so fields
				// a shorter reply leaves out are not carried over from an earlier booking.
				sharedPreferences.setClearkai();
				sharedPreferences.setCommitkai();
				
				getUrl = pluginHelper.getURL("http://tiket.example/tiketka/getHistori_booking?kr="+sharedPreferences.getKode()+"&kp="+kode_pemesanan);
				if(getUrl.equals("xxx")){
					pluginHelper.stopProgresdialog();
					Histori.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pluginHelper.setDialog(Histori.this, "PEMESANAN TIKET KERETA API GANGGUAN");
						}
					});
				}else{
					
					// The reply needs at least ten fields in a fixed order: time, session, code,
					// trip count, from, to, adults, infants, then detail and seat for leg 1.
					// Fields 10 and 11 are read only when more than ten arrive.
					getUrls = getUrl.split("<br/>");
					sharedPreferences.setWaktu_pesanan(Integer.valueOf(getUrls[0]));
					sharedPreferences.setSession_id(getUrls[1]);
					sharedPreferences.setKode_pesanan(getUrls[2]);
					sharedPreferences.setPerjalanan(Integer.valueOf(getUrls[3]));
					sharedPreferences.setDari_stasiun(getUrls[4]);
					sharedPreferences.setKe_stasiun(getUrls[5]);
					sharedPreferences.setDewasa(Integer.valueOf(getUrls[6]));
					sharedPreferences.setBayi(Integer.valueOf(getUrls[7]));
					sharedPreferences.setDetail(1,getUrls[8]);
					sharedPreferences.setKursi(1,getUrls[9]);
					if(getUrls.length>10){
					sharedPreferences.setDetail(2,getUrls[10]);
					sharedPreferences.setKursi(2,getUrls[11]);}
					sharedPreferences.setCommitkai();
					pluginHelper.stopProgresdialog();
					
					Intent sin = new Intent(Histori.this, Detail.class);
					// The extra "pesan" is false, which tells Detail it was opened from history.
					sin.putExtra("pesan", false);
					startActivity(sin);
				}
			}
		};
		thread.start();
	}
}
