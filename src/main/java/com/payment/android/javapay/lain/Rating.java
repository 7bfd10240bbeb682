/*
 * Downloads a ranking for the current account code and draws it as a table: a bold white-on-black
 * header row, then one white row per line of the reply that contains "|". The request runs on a
 * background thread, and the table is built on the UI thread through runOnUiThread. After drawing,
 * prefs msg and temp are set to "-" and committed.
 */
package com.payment.android.javapay.lain;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Rating extends Activity {
	private plugin pluginUtil;
	private Sharedpref prefs;
	private tbHistory historyDb;
	private MyXMPP messenger;
	private format formatter;
	private String[] col,header;
	private Boolean min;
	/**
	 * These are fields rather than locals, so cellGravity keeps its last value between cells and
	 * between rows.
	 */
	private int columnIndex,cellGravity;
	private TableLayout tbStatus;
	private TableRow tbRow;
	private TextView tvRow;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table2);
		messenger=new MyXMPP();
		messenger.isLogin();
		formatter=new format();
		pluginUtil=new plugin();
		historyDb=new tbHistory(this);
		prefs=new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		setRating();
	}

	private void setRating() {
		// The dialog is shown before the thread starts, and the thread stops it once the request
		// returns.
		pluginUtil.setProgresdialog(Rating.this,"", "mohon tunggu..");
    	new Thread(){
			public void run(){
				// The account code from prefs is sent as the k parameter, so the server answers
				// for the logged-in account.
				final String getUrl=pluginUtil.getURL("http://api.example/pulsa.php?h=rating&k="+prefs.getKode());
				runOnUiThread(new Runnable(){
	  	    		public void run(){
	  	    			// The reply is split into lines, and addRowColumnTable skips lines without
	  	    			// "|", so blank lines and plain text lines add no rows.
	  	    			String msg[]=getUrl.split("\n");
	  	    			addRowColumnTable(msg);
	  	    		}
	  			});
				pluginUtil.stopProgresdialog();
			}	
		}.start();
	}
	
	private void addRowColumnTable(String[] msg) {
		header=new String[5];
		header[0]="RANK";
		header[1]="KODE";
		header[2]="NAMA";
		header[3]="JML TRX";
    	tbStatus=(TableLayout) findViewById(R.id.tb_status);
    	tbStatus.setBackgroundColor(Color.BLACK);
    	tbRow=new TableRow(Rating.this);
    	tbRow.setBackgroundColor(Color.BLACK);
    	// Header cells use the same padding as data cells so the columns line up.
    	for(String head:header){
    		tvRow=new TextView(Rating.this);
            tvRow.setTextSize(13);
            tvRow.setTypeface(null, Typeface.BOLD);
            tvRow.setText(head);
            tvRow.setTextColor(Color.WHITE);
            tvRow.setGravity(Gravity.CENTER);
            tvRow.setPadding(23, 0, 20, 0);
            tbRow.addView(tvRow);
    	}
  		tbStatus.addView(tbRow);
		for(String msgs:msg){
	  		if(msgs.contains("|")){
	  			// The bar is wrapped in a character class because a bare | is regex alternation.
	  			// For example, "1|AB01|Name|250" gives four cells.
	  			col=msgs.split("[|]");
	  			tbRow=new TableRow(Rating.this);
	  			tbRow.setBackgroundColor(Color.WHITE);
	  			columnIndex=0;min=false;
	  			for (String cols : col) {
	  				// Column 3 is right-aligned, columns 0 and 1 are centred and column 2 is
	  				// left-aligned. Any column past 3 keeps the previous cell's gravity.
	  				if(columnIndex==3) cellGravity=Gravity.RIGHT;
		  			else if(columnIndex==0 || columnIndex==1) cellGravity=Gravity.CENTER;
		  			else if(columnIndex==2) cellGravity=Gravity.LEFT;
		  			// highlight the row of the logged-in account
		  			if(columnIndex==1 && cols.equals(prefs.getKode().toUpperCase())) tbRow.setBackgroundColor(Color.YELLOW);
					tvRow=new TextView(Rating.this);
					tvRow.setTextSize(12);
		  	        tvRow.setText(cols);
		  	        tvRow.setTextColor(Color.BLACK);
		  	        tvRow.setGravity(cellGravity);
		  	        tvRow.setPadding(23, 0, 20, 0);
		  	        tbRow.addView(tvRow);
	  				columnIndex++;
	  			}
	  			tbStatus.addView(tbRow);
	  		}
  		}  
  		// These run on the UI thread after the table is built.
  		prefs.setMsg("-");
  		prefs.setTemp("-");
  		prefs.setCommit();
	}
}
