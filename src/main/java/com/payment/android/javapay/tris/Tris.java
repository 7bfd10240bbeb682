/*
 * Shows the two-entry grid menu for these products and routes a tap to Trikpk or Trims. onCreate
 * stores the activity in the static tA so those screens can finish the menu after sending a
 * transaction. It also runs the same login check and session-time stamping as they do.
 */
package com.payment.android.javapay.tris;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.payment.android.javapay.R;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterTris;
import library.MyXMPP;

public class Tris extends Activity
{
	private MyXMPP ym;
	private format f;
	private Sharedpref sp;
	
	private String menuVoc[];
	private GridView gridView;

	/**
	 * Set in onCreate and never cleared. Trikpk checks it for null before finishing it.
	 */
	public static Activity tA;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		tA=this;
		
		ym =new MyXMPP();
		ym.isLogin();
		f=new format();
		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		addListView(); 
		addListenetListView();
	
	}
	
	private void addListView()
	{
		// The click handler maps a grid position through this array, so the order here has to
		// match the item order the adapter displays.
		menuVoc=new String[2];
		
		menuVoc[0] ="Tri KPK";
		menuVoc[1] ="Trims";
		
		GridViewCustomAdapterTris gridViewCustomAdapter=new GridViewCustomAdapterTris(this);
		
		gridView=(GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(gridViewCustomAdapter);
	}
	
	private void addListenetListView()
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
            {
            	
            	// Dispatches on the label rather than on the raw position. A position with no
            	// matching label starts nothing.
            	if (menuVoc[position].equals("Tri KPK")) 
            	{
            		Intent sin=new Intent(Tris.this, Trikpk.class);
				    startActivity(sin);
				}
            	else if (menuVoc[position].equals("Trims")) 
            	{
            		Intent sin=new Intent(Tris.this, Trims.class);
				    startActivity(sin);
				}
            	
            }
        });
	}
}
