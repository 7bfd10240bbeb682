/*
 * Presents a grid menu of internet-package operators and starts the order activity that matches
 * the tapped label. It also publishes itself through the static vI, so an order activity can close
 * this menu after a successful purchase. Startup stores the current time in Sharedpref before the
 * grid is built.
 */
package com.payment.android.javapay.paketinet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.payment.android.javapay.R;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterPaketinet;
import library.MyXMPP;

public class Inet extends Activity {
	
	private GridView gridView;
	private String[] menuIn;
	
	private MyXMPP ym;
	private format f;
	
	private Sharedpref sp;
	/**
	 * Set in each onCreate, so it refers to the most recently created instance; order activities
	 * call finish on it.
	 */
	public static Activity vI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		
		vI = this;
		
		ym = new MyXMPP();
		ym.isLogin();
		f = new format();
		
		sp = new Sharedpref(this);
		// Both timestamps are saved by the single setCommit that follows.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		addListView();
		addListenetListView();
		
	}
	
	private void addListView(){
		// The click handler maps grid positions into this array, so its order must match the order
		// in which the grid adapter shows items.
		menuIn = new String[6];
		
		menuIn[0] = "Bolt";
		menuIn[1] = "Telkomsel";		
		menuIn[2] = "XL";
		menuIn[3] = "Axis";		
		menuIn[4] = "Indosat";
		menuIn[5] = "Tri";	
				
		GridViewCustomAdapterPaketinet gridViewCustomAdapter = new GridViewCustomAdapterPaketinet(this);
		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(gridViewCustomAdapter);		
	}
	
	private void addListenetListView(){
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Started intents carry no extras, so the order screen opens with spinner index 0
				// and an empty number. An unrecognised label starts nothing.
				if(menuIn[position].equals("Bolt")){
					Intent sin = new Intent(Inet.this, Bolt.class);
					startActivity(sin);
				}else if (menuIn[position].equals("Telkomsel")) {	
					Intent sin = new Intent(Inet.this, Tsel.class);
					startActivity(sin);
				}else if(menuIn[position].equals("XL")){	
					Intent sin = new Intent(Inet.this, Xl.class);
					startActivity(sin);
        	   }else if(menuIn[position].equals("Axis")){	
 					Intent sin = new Intent(Inet.this, Axis.class);
 					startActivity(sin);
 				}else if(menuIn[position].equals("Indosat")){
 					Intent sin = new Intent(Inet.this, Isat.class);
 					startActivity(sin);
 				}else if(menuIn[position].equals("Tri")){
 					Intent sin = new Intent(Inet.this, Trii.class);
 					startActivity(sin);
 				}     
			}
		});
		
	}

}
