/*
 * Shows the voucher category grid and starts the activity that matches the tapped label. onCreate
 * publishes the instance in the static vA, so Visik can close this menu after a purchase. It also
 * refreshes the session timestamps the same way Visik does.
 */
package com.payment.android.javapay.voucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.payment.android.javapay.R;

import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterVoc;
import library.MyXMPP;

public class Voucher extends Activity {
	private String[] menuVoc;
	private GridView gridView;
	/**
	 * Set on every onCreate and read by Visik after a confirmed purchase.
	 */
	public static Activity vA;
	private MyXMPP ym;
	private Sharedpref sp;
	private format f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_grid);

		vA = this;

		ym = new MyXMPP();
		ym.isLogin();

		f = new format();
		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();

		addListView();
		addListenetListView();

	}

	private void addListView() {

		// Clicks index this array by grid position, so its order must match the order of the items
		// the adapter shows.
		menuVoc = new String[] { "Game", "Pulsa", "Tri", "TV" };
		GridViewCustomAdapterVoc gridViewCustomAdapter = new GridViewCustomAdapterVoc(
				this);

		gridView = (GridView) findViewById(R.id.gv_payment);
		gridView.setAdapter(gridViewCustomAdapter);

	}

	private void addListenetListView() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				if (menuVoc[pos].equals("Game")) {
					Intent sin = new Intent(Voucher.this, Game.class);
					startActivity(sin);
				} else if (menuVoc[pos].equals("Pulsa")) {
					// No extras are passed, so Visik preselects provider 0 and gets no starting
					// number.
					Intent sin = new Intent(Voucher.this, Visik.class);
					startActivity(sin);
				} else if (menuVoc[pos].equals("Tri")) {
					Intent sin = new Intent(Voucher.this, Tri.class);
					startActivity(sin);
				} else if (menuVoc[pos].equals("TV")) {
					Intent sin = new Intent(Voucher.this, Tv.class);
					startActivity(sin);
				}

			}
		});

	}

}
