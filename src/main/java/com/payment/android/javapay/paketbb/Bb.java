/*
 * Shows the BlackBerry-package operator menu as a grid and opens the purchase screen for the
 * chosen operator: Isatb, Xlb or Axisb. onCreate publishes itself in vI, stores the current time
 * from getNown in Sharedpref as both active time and timeout, and then wires the grid clicks.
 */
package com.payment.android.javapay.paketbb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.payment.android.javapay.R;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterPaketbb;
import library.MyXMPP;

public class Bb extends Activity{
	private MyXMPP messenger;
	private Sharedpref sharedPref;
	private GridView gridView;
	private format formatter;
	private String[] menuIn;
	// running instance, finished by the purchase screens after a transaction
	public static Activity vI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		// Set before anything else so a purchase screen opened from this menu can finish it
		// through vI.
		vI = this;
		
		messenger= new MyXMPP();
		messenger.isLogin();
		formatter = new format();
		sharedPref = new Sharedpref(this);
		
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
		
		addListView();
		addListenetListView();
	}
	
	private void addListView(){
		// The click handler uses the grid position as an index into menuIn, so this order must
		// match the item order of GridViewCustomAdapterPaketbb.
		menuIn = new String[3];
		menuIn[0] = "Indosat";
		menuIn[1] = "XL";
		menuIn[2] = "Axis";
		
		GridViewCustomAdapterPaketbb gridViewCustomAdapter = new GridViewCustomAdapterPaketbb(this);
		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(gridViewCustomAdapter);
	}
	
	private void addListenetListView(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Matching on the label rather than the index means reordering menuIn together
				// with the grid keeps each operator opening its own screen.
				if(menuIn[position].equals("XL")){
					Intent sin = new Intent(Bb.this, Xlb.class);
					startActivity(sin);
				}
				else if(menuIn[position].equals("Indosat")){
					Intent sin = new Intent(Bb.this, Isatb.class);
					startActivity(sin);
				}
				else if(menuIn[position].equals("Axis")){
					Intent sin = new Intent(Bb.this, Axisb.class);
					startActivity(sin);
				}
			}
		});
	}
}
