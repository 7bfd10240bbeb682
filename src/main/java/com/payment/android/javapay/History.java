/*
 * Activity that lists every stored history message with its date in a custom list view.
 * getListData opens the tbHistory table, loads all rows, pairs each message with its date as an
 * Item, then closes the table. Long-pressing an entry removes the font markup from its headline,
 * passes the plain text to the plugin copy helper and shows a "Copy" toast.
 */
package com.payment.android.javapay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import database.tbHistory;

import java.util.ArrayList;

import library.customlistview.CustomListAdapter;
import library.customlistview.Item;
import library.format;
import library.plugin;
import library.MyXMPP;

public class History extends Activity {
	private MyXMPP ym;
	private ListView ls_history;
	private format f;
	private tbHistory th;
	private String listHistory[];
	private ArrayList alMessage;
	private ArrayList alDate;
	private ArrayList alStatus;
	private plugin p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		ym = new MyXMPP();
		ym.isLogin();
		f = new format();
		p = new plugin();
		th = new tbHistory(this);
		// Stores the "jmlPsn" intent extra through a static setter on format; 0 is used when the
		// extra is absent.
		format.setJmlpsn(getIntent().getIntExtra("jmlPsn", 0));

		ArrayList items = getListData();
		final ListView lv1 = (ListView) findViewById(R.id.lv_history);
		lv1.setAdapter(new CustomListAdapter(this, items));
		lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				Item item = (Item) lv1.getItemAtPosition(position);
				
				// Strip the HTML markup before copying the message text
				String d = item.getHeadline().replace("<font color='blue'>", "").replace("<font color='green'>", "").replace("<font color='red'>", "").replace("</font><br/><br/>","");
				p.setCopy(History.this, d);
				p.setToast(getBaseContext(), "Copy");
				
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}
	/**
	 * Must run after th is created in onCreate.
	 */
	private ArrayList getListData() {
		th.open();
		th.selectHistoryall();
		ArrayList<Item> results = new ArrayList<Item>();
		ArrayList m = th.getAlMessage();
		ArrayList d = th.getAlDate();
		// Index i pairs message i with date i, so the date list needs at least as many entries as
		// the message list or d.get(i) throws.
		for (int i = 0; i < m.size(); i++) {
			Item item = new Item();
			item.setHeadline(m.get(i).toString());
			item.setDate(d.get(i).toString());
			results.add(item);
		}
		// Closed only after every row has been copied into an Item.
		th.close();
		return results;
	}
}
