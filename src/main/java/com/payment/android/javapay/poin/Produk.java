/*
 * Shows the list of products and their point values as a read-only table. A background thread
 * fetches the list text over HTTP under a progress dialog, then posts addRowColumnTable to the UI
 * thread. That method splits each "<br/>"-separated line on "|" into table cells under a fixed
 * three-column header. Afterwards it sets the stored msg and temp values to "-" and commits them.
 */
package com.payment.android.javapay.poin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.provider;

import library.Sharedpref;
import library.plugin;

public class Produk extends Activity {
	
	private provider pr;
	private plugin p;
	private Sharedpref sp;
	
	private TextView tvRow;
	private TableRow tbRow;
	private TableLayout tbStatus;
	private String[] header,col;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table2);
			
		pr = new provider();
		p = new plugin();
		sp = new Sharedpref(this);
		setHarga();
	}
	
	private void setHarga() {
		p.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
			public void run() {
				// A blocking HTTP call, kept on the worker thread; the kode query value comes from
				// shared preferences.
				final String getUrl=p.getURL("http://service.example/pulsa.php?h=produk_poin&k="+sp.getKode());					
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addRowColumnTable(getUrl.split("<br/>"));
					}
				});
			// Runs right after the table build is queued, not after it has finished.
			p.stopProgresdialog();	}
		}.start();
	}
	
	/**
	 * The first row is a black header of three bold titles. Every later row is white and holds one
	 * line of the response.
	 */
	private void addRowColumnTable(String[] msg) {
		header = new String[3];
		header[0] = "TRANSAKSI";
		header[1] = "TG/SMS/GT";
		header[2] = "JavaPay";
		
		tbStatus = (TableLayout) findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK);
		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);
		for (String head : header) {
			tvRow = new TextView(this);
			tvRow.setPadding(23, 2, 3, 2);
			tvRow.setTextSize(13);
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(head);
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);
		}tbStatus.addView(tbRow);

		// Looping data from array to table row
		for (String msgs : msg) {
			// Only lines containing "|" become rows; text without a separator, such as a heading
			// or trailing blank, is skipped.
			if (msgs.contains("|")) {
				col = msgs.split("[|]");
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				int c = 0;
				// Every field becomes a cell with no limit on the count, so "A|B|C|D" gives four
				// cells under three headers. Only the first cell is left-aligned.
				for (String cols : col) {
					tvRow = new TextView(this);
					tvRow.setTextSize(12);
					tvRow.setText(cols);
					tvRow.setTextColor(Color.BLACK);
					if (c == 0) {
						tvRow.setGravity(Gravity.LEFT);
					}else{
						tvRow.setGravity(Gravity.CENTER);
					}				
					tbRow.addView(tvRow);
					c++;
				}tbStatus.addView(tbRow);
			}
		}sp.setMsg("-");sp.setTemp("-");sp.setCommit();
	}
}
