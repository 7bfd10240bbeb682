/*
 * Sends the list request straight from onCreate, shows a progress dialog and polls on a worker
 * thread for up to 90 rounds. A reply without "GAGAL" is split into lines and passed to
 * addRowColumnTable on the UI thread, which builds the table. Otherwise the raw reply, or a
 * timeout message, is shown in a dialog.
 */
package com.payment.android.javapay.lain.agen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.server;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

/**
 * Asks the center for the downline members (MEMBER.LIST) and shows the rows of the reply that
 * carry "|" as a table KODE|NAMA|NOMOR HP|SALDO.
 */
public class Listmember extends Activity {
	private plugin pluginUtil;
	private Sharedpref prefs;
	private MyXMPP messenger;
	private format formatter;
	private String msg;
	/**
	 * Scratch state reused row by row while the table is built. It is only touched on the UI
	 * thread.
	 */
	private String[] col,header;
	private int columnIndex,cellGravity,timeout=0;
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
		prefs=new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		setMember();
	}

	private void setMember() {
		// Clearing the reply fields before sending keeps a reply left from another screen from
		// satisfying the wait.
		messenger.setReceivedFrom("-");
		messenger.setReceivedMsg("-");
		messenger.sendMessanges(server.getYmCenter(), "MEMBER.LIST."+prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
		pluginUtil.setProgresdialog(Listmember.this,"", "Mohon tunggu");
    	new Thread(){
			public void run(){
				timeout=0;
				// poll for the server reply until the counter runs out
				do{
					timeout++;
					pluginUtil.setDelay(1);
					if(server.getYmSender().contains(messenger.getReceivedFrom())){
						pluginUtil.stopProgresdialog();
						msg=messenger.getReceivedMsg();
						runOnUiThread(new Runnable(){
							public void run(){
								if(msg.contains("GAGAL")) pluginUtil.setDialog(Listmember.this, msg);
								else addRowColumnTable(msg.split("\n"));
							}
						});
						return;
					}
				}while(timeout<90);
				pluginUtil.stopProgresdialog();
				runOnUiThread(new Runnable(){
					public void run(){
						pluginUtil.setDialog(Listmember.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
					}
				});
			}	
		}.start();
	}
	
	/**
	 * A bold white-on-black header row is always added first, so an empty or pipe-free reply still
	 * shows the header with no data rows.
	 */
	private void addRowColumnTable(String[] msg) {
		header=new String[]{"KODE","NAMA","NOMOR HP","SALDO"};
    	tbStatus=(TableLayout) findViewById(R.id.tb_status);
    	tbStatus.setBackgroundColor(Color.BLACK);
    	tbRow=new TableRow(Listmember.this);
    	tbRow.setBackgroundColor(Color.BLACK);
    	for(String head:header){
    		tvRow=new TextView(Listmember.this);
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
	  		// Only lines that contain "|" become rows; every other line is skipped.
	  		if(msgs.contains("|")){
	  			// The pattern is written as [|] because a bare | would mean alternation. For
	  			// example, "K1|X|0811|5.000" yields four cells.
	  			col=msgs.split("[|]");
	  			tbRow=new TableRow(Listmember.this);
	  			tbRow.setBackgroundColor(Color.WHITE);
	  			columnIndex=0;
	  			for (String cols : col) {
	  				// Index 3 is the SALDO column and is right-aligned. Any cell past the fourth
	  				// is left-aligned and makes the row wider than the header.
	  				if(columnIndex==3) cellGravity=Gravity.RIGHT;
		  			else cellGravity=Gravity.LEFT;
					tvRow=new TextView(Listmember.this);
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
	}
}
