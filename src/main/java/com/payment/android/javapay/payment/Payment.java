/*
 * Shows a grid menu of payment services and opens a separate screen for each tapped entry, chosen
 * by the entry's label. One entry first shows a two-item list and waits on a background thread for
 * the choice before starting one of two screens. The activity stores itself in the static pA so
 * that a child screen can close it. On creation it records time values in Sharedpref and commits
 * them.
 */
package com.payment.android.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.payment.android.javapay.R;
import com.payment.android.javapay.payment.kereta.Histori;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterPay;
import library.plugin;
import library.MyXMPP;

public class Payment extends Activity {
	
	private MyXMPP ym;
	private Sharedpref sp;
	private plugin p;
	private format f;
	private GridView gridView;
	private String[] menuPay;
	private String[] choise;
	/**
	 * Set to the current instance in onCreate, and used by Pascabayar to finish this menu after a
	 * payment is sent.
	 */
	public static Activity pA;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_grid);
	 pA=this;
	 ym=new MyXMPP();
	 ym.isLogin();
	 f=new format();
	 sp=new Sharedpref(this);
	 // The same value from f.getNown() is stored as both active time and timeouts, and setCommit
	 // is called after both are set.
	 sp.setActive_time(f.getNown());
	 sp.setTimeouts(f.getNown());
	 sp.setCommit();
	 p=new plugin();
	 addListView();
	 addListenetListView();
	 }
		
	private void addListView() {
		// A click is resolved by looking up its position in this array, while the adapter receives
		// only the activity and not menuPay, so this order must match the order of the grid's
		// items.
		menuPay = new String[17];
		menuPay[0] = "PLN";
		menuPay[1] = "TELKOM";
		menuPay[2] = "PDAM";
		menuPay[3] = "Indovision";
		menuPay[4] = "Oke TV";
		menuPay[5] = "Aora TV";
		menuPay[6] = "Top TV";
		menuPay[7] = "Kartu Halo";
		menuPay[8] = "Xplor";
		menuPay[9] = "Matrix";
		menuPay[10] = "WOM";
		menuPay[11] = "Adira";
		menuPay[12] = "BAF";
		menuPay[13] = "FIF";
		menuPay[14] = "BPJS Kesehatan";
		menuPay[15] = "Kereta Api";
		menuPay[16] = "Harga";
		   
		GridViewCustomAdapterPay gridViewCustomAdapter = new GridViewCustomAdapterPay(this);
		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(gridViewCustomAdapter);
	}
	
	private void addListenetListView() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Labels are compared one by one; a position whose label matches no branch does
				// nothing.
				if(menuPay[position].equals("TELKOM"))
				{
				Intent sin=new Intent(Payment.this,Telkom.class);
				startActivity(sin);
				}
				else if(menuPay[position].equals("PLN")){
					// The value is reset to "-" before the list opens, because the thread below
					// waits for as long as it still reads "-".
					p.setValueDialog("-");
					choise = new String[2];
					choise[0] = "Prabayar";
					choise[1] = "Pascabayar";
					p.setListDialog(Payment.this,choise);

					new Thread() {
						public void run() {
							// Spins with no pause until the value changes. A value other than the
							// two labels starts nothing, and the value is reset to "-" afterward
							// so that the next tap waits again.
							while(p.getValueDialog().equals("-")){}
							if(p.getValueDialog().equals("Prabayar")){
								Intent sin=new Intent(Payment.this,Prabayar.class);
								startActivity(sin);
							}
							else if(p.getValueDialog().equals("Pascabayar")){
								Intent sin=new Intent(Payment.this,Pascabayar.class);
								startActivity(sin);
							}
							p.setValueDialog("-");
						}
					}.start();
				}
				else if(menuPay[position].equals("Indovision")){
					Intent sin=new Intent(Payment.this,Indovision.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Oke TV")){
					Intent sin=new Intent(Payment.this,Oketv.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Aora TV")){
					Intent sin=new Intent(Payment.this,Aoratv.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Top TV")){
					Intent sin=new Intent(Payment.this,Toptv.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Kartu Halo")){
					Intent sin=new Intent(Payment.this,Halo.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Xplor")){
					Intent sin=new Intent(Payment.this,Xplor.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Matrix")){
					Intent sin=new Intent(Payment.this,Matrix.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("WOM")){
					Intent sin=new Intent(Payment.this,Wom.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Adira")){
					Intent sin=new Intent(Payment.this,Adira.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("BAF")){
					Intent sin=new Intent(Payment.this,Baf.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("FIF")){
					Intent sin=new Intent(Payment.this,Fif.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("BPJS Kesehatan")){
					Intent sin=new Intent(Payment.this,Bpjskes.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("PDAM")){
					Intent sin=new Intent(Payment.this,Pdam.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Kereta Api")){
					// This entry opens Histori from the kereta package instead of a payment screen
					// in this package.
					Intent sin=new Intent(Payment.this,Histori.class);
					startActivity(sin);
				}
				else if(menuPay[position].equals("Harga")){
					Intent sin=new Intent(Payment.this,Harga.class);
					startActivity(sin);
				}
			}
		});
	}
}
