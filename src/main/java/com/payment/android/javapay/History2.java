/*
 * Activity that shows the same stored history as a plain list of message strings, one tv_history
 * row each, with no dates. onCreate opens tbHistory, loads all rows, binds the message list to an
 * ArrayAdapter, attaches the long-press listener, then closes the table. A long press copies the
 * tapped row's displayed text through the plugin helper and shows a "Copy" toast.
 */
package com.payment.android.javapay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import database.tbHistory;

import java.util.ArrayList;

import library.format;
import library.plugin;
import library.MyXMPP;

public class History2 extends Activity{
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
		// open must come before selectHistoryall; the table stays open until the adapter is built
		// and is closed at the end of onCreate.
		th.open();
		format.setJmlpsn(getIntent().getIntExtra("jmlPsn", 0));
		th.selectHistoryall();
		
		ls_history = (ListView)findViewById(R.id.lv_history);
		
		// The adapter is given the list returned by getAlMessage, so each row shows one message
		// string.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.tv_history,th.getAlMessage());
		ls_history.setAdapter(adapter);
		addListenerListView(); 
		
		th.close();
	}
	
	private void addListenerListView() { 
		ls_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The cast relies on each tv_history row being a TextView, which ArrayAdapter
				// needs here because no text field id is given.
				p.setCopy(History2.this, String.valueOf(((TextView) view).getText()));
				p.setToast(getBaseContext(), "Copy");
				return false;
			}
		});
	}
}
