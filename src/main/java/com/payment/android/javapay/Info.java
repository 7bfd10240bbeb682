/*
 * Loads a list of info entries over HTTP on a worker thread behind a progress dialog, parses the
 * JSON reply and shows each entry, rendered from HTML, as one row of a list. Long-pressing a row
 * copies its text. If the fetch fails, a connection-error dialog is shown, and the screen closes
 * once that dialog is dismissed.
 */
package com.payment.android.javapay;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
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

public class Info extends Activity {

	//context ke layout
	private ListView ls_history;
	
	//class 
	private tbHistory th;
	private MyXMPP ym;
	private plugin p;
	private format f;

	ArrayList msg =new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		
		ym = new MyXMPP();
		ym.isLogin();
		f = new format();
		p = new plugin();
		
		setInfo();
	}
	
	private void setInfo(){
		p.setProgresdialog(Info.this, "", "mohon tunggu..");
		 new Thread() {
				
            public void run() {
            	String getUrl = p.getURL("http://info.example/pulsa.php?h=info&k=");
            	
            	// A reply of "xxx" is handled as a failed fetch. The worker polls until the dialog
            	// stores "1", then finishes the screen.
            	if(getUrl.equals("xxx")){
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {
						public void run(){
							p.setDialog(Info.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					
					do{
						p.setDelay(1);
					}while(!p.getValueDialog().equals("1"));
	                finish();
					
				}else{
					p.setDecode_json(getUrl);
            		// jk must be numeric or valueOf throws. The loop reads keys "1" up to jk-1, so
            		// jk=4 gives three rows at list indices 0, 1 and 2, and a jk of 1 or less
            		// leaves the list empty.
            		int jk = Integer.valueOf(p.getDecode_json("jk"));
        			
            		for(int i=1;i<(jk);i++){
                    	p.setDecode_json2(String.valueOf(i));
                    	msg.add((i-1), Html.fromHtml(p.getDecode_json2("n")));
                    }	
            		// Views are touched only on the UI thread, after the whole list has been read.
            		runOnUiThread(new Runnable() {
        				public void run(){
		            		ls_history = (ListView) findViewById(R.id.lv_history);
		            		ArrayAdapter adapter = new ArrayAdapter(Info.this, R.layout.tv_history, msg);
		               		ls_history.setAdapter(adapter);
		               		addListenerListView();
        				}
        			});
            		p.stopProgresdialog();
            				
            	}
                
            }
       }.start();
	}
	
	private void addListenerListView(){
		ls_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int pos, long id) {
				
				// The cast holds because ArrayAdapter, given a layout without a field id, needs
				// each row to be a TextView. Returning false leaves the long click unconsumed.
				p.setCopy(Info.this, String.valueOf(((TextView)v).getText()));
				p.setToast(Info.this.getBaseContext(), "Copy");
				return false;
			}
		});
	}
}
