/*
 * Shows a grid menu of eight entries and opens the screen that matches the tapped entry. Three
 * entries (Mitra, Iklan, Komplain) first open a list dialog and wait for a pick. onCreate runs the
 * messenger login check, writes the current time into prefs as both active time and timeout, then
 * builds the grid before attaching the listener, because the listener needs gridView to exist.
 * Each sub-menu shares one dialog value in pluginUtil, where "-" means nothing picked yet. A
 * background thread polls that value, starts the chosen screen, and then sets it back to "-".
 */
package com.payment.android.javapay.lain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.payment.android.javapay.R;
import com.payment.android.javapay.lain.agen.Aktifasimember;
import com.payment.android.javapay.lain.agen.Daftarmember;
import com.payment.android.javapay.lain.agen.Listmember;
import com.payment.android.javapay.lain.agen.Transfertarik;
import com.payment.android.javapay.lain.iklan.Aktifasiiklan;
import com.payment.android.javapay.lain.iklan.Editiklan;
import com.payment.android.javapay.lain.komplain.Komplaindeposit;
import com.payment.android.javapay.lain.komplain.Komplaininfo;
import com.payment.android.javapay.lain.komplain.Komplaintransaksi;
import com.payment.android.javapay.lain.status.Tcekmutasi;
import com.payment.android.javapay.lain.status.Tcekrekap;
import com.payment.android.javapay.lain.status.Tcektransaksi;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterLain;
import library.plugin;
import library.MyXMPP;

public class Lain extends Activity {
	/**
	 * Static reference to the most recently created instance, set in onCreate, so other classes
	 * can reach this activity.
	 */
	public static Activity lA;
	private GridView gridView;
	private plugin pluginUtil;
	private Sharedpref prefs;
	private MyXMPP messenger;
	private format formatter;
	private String[] menuLain,choise;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		lA=this;
		messenger=new MyXMPP();
		messenger.isLogin();
		formatter=new format();
		pluginUtil=new plugin();
		prefs=new Sharedpref(this);
		// Both timestamps get the same current time, and setCommit below saves them together.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
	    
		addGridView();
		addListenetListView();
	}

	private void addGridView() {
		// The click handler looks up this array by the tapped position and compares labels by
		// text. The adapter must list items in this same order, and a label changed here without
		// the same change in the handler stops that entry from responding.
		menuLain=new String[8];
		menuLain[0]="Rating";
		menuLain[1]="Cek Status Transaksi";
		menuLain[2]="Rekap Transaksi";
		menuLain[3]="Mutasi";
		menuLain[4]="Mitra";
		menuLain[5]="Iklan";
		menuLain[6]="Deposit";
		menuLain[7]="Komplain";
		GridViewCustomAdapterLain gridViewCustomAdapter = new GridViewCustomAdapterLain(this);
		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(gridViewCustomAdapter);
	}

	private void addListenetListView() {
		// Routing goes by label text rather than by index, so reordering the array changes only
		// what position maps to each screen.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		   public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				Intent sin;
				if(menuLain[position].equals("Deposit")){
					sin=new Intent(Lain.this, Tiket.class);
					startActivity(sin);
				}else if(menuLain[position].equals("Cek Status Transaksi")){
					sin=new Intent(Lain.this, Tcektransaksi.class);
					startActivity(sin);
				}else if(menuLain[position].equals("Rating")){
					sin=new Intent(Lain.this, Rating.class);
					startActivity(sin);
				}else if(menuLain[position].equals("Rekap Transaksi")){
					sin=new Intent(Lain.this, Tcekrekap.class);
					startActivity(sin);
				}else if(menuLain[position].equals("Mutasi")){
					sin=new Intent(Lain.this, Tcekmutasi.class);
					startActivity(sin);
				}else if(menuLain[position].equals("Mitra")){
					// Resetting to "-" before showing the dialog keeps the polling thread from
					// acting on a pick left over from an earlier dialog.
					pluginUtil.setValueDialog("-");
					// These strings are both the dialog items and the values the thread compares
					// against, so the two must stay identical.
					choise=new String[3];choise[0]="List Member";choise[1]="Registrasi Member Baru";choise[2]="Transfer/Tarik Saldo";
					pluginUtil.setListDialog(Lain.this,choise);
					// The wait runs off the UI thread, so the grid stays responsive while the loop
					// checks the dialog value with setDelay(1) between reads.
					new Thread(){
		    			public void run(){
		    				// wait until an item of the list dialog is picked
		    				do{
		    					pluginUtil.setDelay(1);
			    			}while(pluginUtil.getValueDialog().equals("-"));
		    				if(pluginUtil.getValueDialog().equals("List Member")){
		    					Intent sin=new Intent(Lain.this, Listmember.class);
		    					startActivity(sin);
		    				}else if(pluginUtil.getValueDialog().equals("Registrasi Member Baru")){
		    					Intent sin=new Intent(Lain.this, Daftarmember.class);
		    					startActivity(sin);
		    				}else if(pluginUtil.getValueDialog().equals("Transfer/Tarik Saldo")){
		    					Intent sin=new Intent(Lain.this, Transfertarik.class);
		    					startActivity(sin);
		    				}else if(pluginUtil.getValueDialog().equals("Aktifasi Member")){
		    					Intent sin=new Intent(Lain.this, Aktifasimember.class);
		    					startActivity(sin);
		    				}
		    				// Clearing the value after acting leaves the shared dialog state at
		    				// "-" for the next menu that opens.
		    				pluginUtil.setValueDialog("-");
		    			}
		    		}.start();
				}else if(menuLain[position].equals("Iklan")){
					// Same reset-then-poll pattern as Mitra, with two choices.
					pluginUtil.setValueDialog("-");
					choise=new String[2];choise[0]="Aktifkan/Non Aktifkan";choise[1]="Edit Iklan";
					pluginUtil.setListDialog(Lain.this,choise);
					new Thread(){
		    			public void run(){
		    				do{
		    					pluginUtil.setDelay(1);
			    			}while(pluginUtil.getValueDialog().equals("-"));
		    				if(pluginUtil.getValueDialog().equals("Aktifkan/Non Aktifkan")){
		    					Intent sin=new Intent(Lain.this, Aktifasiiklan.class);
		    					startActivity(sin);
		    				}else if(pluginUtil.getValueDialog().equals("Edit Iklan")){
		    					Intent sin=new Intent(Lain.this, Editiklan.class);
		    					startActivity(sin);
		    				}
		    				pluginUtil.setValueDialog("-");
		    			}
		    		}.start();
				}else if(menuLain[position].equals("Komplain")){
					pluginUtil.setValueDialog("-");
					// This "Deposit" is only compared inside this thread, so it opens the deposit
					// complaint screen and not the top-level Deposit entry.
					choise=new String[3];choise[0]="Info";choise[1]="Transaksi";choise[2]="Deposit";
					pluginUtil.setListDialog(Lain.this,choise);
					new Thread(){
		    			public void run(){
		    				do{
		    					pluginUtil.setDelay(1);
			    			}while(pluginUtil.getValueDialog().equals("-"));
		    				if(pluginUtil.getValueDialog().equals("Info")){
		    					Intent sin=new Intent(Lain.this, Komplaininfo.class);
		    					startActivity(sin);
		    				}else if(pluginUtil.getValueDialog().equals("Transaksi")){
		    					Intent sin=new Intent(Lain.this, Komplaintransaksi.class);
		    					startActivity(sin);
		    				}else if(pluginUtil.getValueDialog().equals("Deposit")){
		    					Intent sin=new Intent(Lain.this, Komplaindeposit.class);
		    					startActivity(sin);
		    				}
		    				pluginUtil.setValueDialog("-");
		    			}
		    		}.start();
				}
			}
		});
	}
}
