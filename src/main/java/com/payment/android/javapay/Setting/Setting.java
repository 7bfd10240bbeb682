/*
 * Lists the settings menu and lets the user change the stored timeout. onCreate refreshes the
 * timestamps in Sharedpref, reads the timeout and version through tbSetting, builds a five-row
 * list and attaches the click handler. Picking TIMEOUT opens a choice dialog through plugin, and a
 * worker thread waits for the pick, writes it to both tbSetting and Sharedpref, then rebuilds the
 * list on the UI thread. The other rows open About, Syarats, Version or Contact.
 */
package com.payment.android.javapay.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.payment.android.javapay.R;

import database.tbSetting;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Setting extends Activity {
	
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Activity lA;
	
	private MyXMPP ym;
	private ListView lvSetting;
	private String[] menuLain, choise;
	private Sharedpref sp;
	private tbSetting ts;
	private plugin p;
	private format f;
	
	private String to,versi;
	private int timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lA = this;
		
		ym = new MyXMPP();
		f=new format();
		sp= new Sharedpref(this);
		// Both stored times are reset to the current moment, and setCommit persists them.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		p = new plugin();
		ts = new tbSetting(this);
		// open must come before selectSetting and getVersion, and close follows once both values
		// are read.
		ts.open();
		ts.selectSetting();
		timeout = sp.getTimeoutJP();
		// Turns the stored number into a label: 30 gives "30 menit", 1 gives "1 hari", and 0 or
		// less gives "tidak pernah". Any value above 1 is labelled menit.
		to = (timeout>1)?timeout+" menit":((timeout>0)?timeout+" hari":"tidak pernah");
		versi = ts.getVersion();
		ts.close();
		
		addListView();
		addListenetListView();
	}
	
	private void addListView() {
		// Rebuilt from scratch on every call, so the TIMEOUT row shows the current value of to.
		menuLain = new String[5];
		menuLain[0] = "TIMEOUT\n- "+to;
		menuLain[1] = "VERSI\n- "+versi;
		menuLain[2] = "SYARAT & KETENTUAN";
		menuLain[3] = "CONTACT US";
		menuLain[4] = "ABOUT";
		
		lvSetting = (ListView)findViewById(R.id.lv_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, menuLain);

		lvSetting.setAdapter(adapter);
	}

	private void addListenetListView() {
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// TIMEOUT is matched with contains because its row also holds the current value.
				// The other rows are matched exactly, with versi appended for VERSI.
				if(menuLain[arg2].contains("TIMEOUT")) {
					// The "-" sentinel means no pick has been made yet, and the worker thread
					// waits for it to change.
					p.setValueDialog("-");
					choise = new String[5];
					choise[0] = "10 menit";
					choise[1] = "20 menit";
					choise[2] = "30 menit";
					// Only for this kode is "tidak pernah" offered in place of "60 menit".
					if(sp.getKode().equals("K0130")){
						choise[3] = "tidak pernah";
					}else {
						choise[3] = "60 menit";
					}
					choise[4] = "1 hari";
					p.setListDialog(Setting.this, choise);
					
					new Thread() {

						@Override
						public void run() {
							// wait until the user picks an item in the dialog
							while(p.getValueDialog().equals("-")){
							}
							
							// Each label is saved as a number: "1 hari" as 1 and "tidak pernah" as
							// 0, matching the decoding in onCreate.
							ts.open();
							if(p.getValueDialog().equals("10 menit")) {
								ts.updateSetingTimeout(10);
								sp.setTimeoutJP(10);
								to = "10 menit";
							}else if(p.getValueDialog().equals("20 menit")) {
								ts.updateSetingTimeout(20);
								sp.setTimeoutJP(20);
								to = "20 menit";
							}else if(p.getValueDialog().equals("30 menit")) {
								ts.updateSetingTimeout(30);
								sp.setTimeoutJP(30);
								to = "30 menit";
							}else if(p.getValueDialog().equals("60 menit")) {
								ts.updateSetingTimeout(60);
								sp.setTimeoutJP(60);
								to = "60 menit";
							}else if(p.getValueDialog().equals("1 hari")) {
								ts.updateSetingTimeout(1);
								sp.setTimeoutJP(1);
								to = "1 hari";
							}else if(p.getValueDialog().equals("tidak pernah")) {
								ts.updateSetingTimeout(0);
								sp.setTimeoutJP(0);
								to = "tidak pernah";
							}
							sp.setCommit();
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The adapter must be replaced on the UI thread, and the
									// rebuilt list picks up the new to.
									addListView();
								}
							});
							
							// Resetting the sentinel makes the next TIMEOUT pick wait again.
							p.setValueDialog("-");
							ts.close();
						}
					}.start();

				}else if(menuLain[arg2].equals("ABOUT")) {
					Intent sin = new Intent(Setting.this, About.class);
					startActivity(sin);
				}else if(menuLain[arg2].equals("SYARAT & KETENTUAN")) {
					Intent sin = new Intent(Setting.this, Syarats.class);
					startActivity(sin);
				}else if(menuLain[arg2].equals("VERSI\n- "+versi)) {
					Intent sin = new Intent(Setting.this, Version.class);
					startActivity(sin);
				}else if(menuLain[arg2].equals("CONTACT US")) {
					Intent sin = new Intent(Setting.this, Contact.class);
					startActivity(sin);
				}
			}
		});
	}

}
