/*
 * Same list screen as Info, but built from a different query. It also keeps the counter handed
 * over in the launching intent. The reply is fetched on a worker thread behind a progress dialog,
 * and each JSON entry is shown as a list row rendered from HTML; long-pressing a row copies it. If
 * the fetch fails, the screen shows a connection-error dialog and closes once that dialog is
 * dismissed.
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

public class Info2 extends Activity {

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
		
		// Stores the jmlPsn extra, or 0 when it is absent, in the static second counter. Home
		// passes that counter back when it opens Info or Info2 again.
		format.setJmlpsn2(getIntent().getIntExtra("jmlPsn", 0));
		setInfo();
	}
	
	private void setInfo(){
		
		p.setProgresdialog(Info2.this, "", "mohon tunggu..");
		 new Thread() {
				
            public void run() {
            	String getUrl = p.getURL("http://info.example/pulsa.php?h=info2&k=");
				
            	// "xxx" is treated as a failed fetch. The worker polls until the dialog value
            	// becomes "1", then closes the screen.
            	if(getUrl.equals("xxx")){
					p.stopProgresdialog();
					p.setValueDialog("-");
					runOnUiThread(new Runnable() {
						public void run(){
							p.setDialog(Info2.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					
					do{
						p.setDelay(1);
					}while(!p.getValueDialog().equals("1"));
	                finish();
					
				}else{
					p.setDecode_json(getUrl);
            		// A non-numeric jk makes valueOf throw. Rows come from keys "1" to jk-1, so
            		// jk=3 yields two rows, and jk of 1 or less yields none.
            		int jk = Integer.valueOf(p.getDecode_json("jk"));
        			
            		for(int i=1;i<(jk);i++){
                    	p.setDecode_json2(String.valueOf(i));
                    	msg.add((i-1), Html.fromHtml(p.getDecode_json2("n")));
                    }	
            		// The adapter is attached on the UI thread only after the list has been filled
            		// on the worker.
            		runOnUiThread(new Runnable() {
        				public void run(){
		            		ls_history = (ListView) findViewById(R.id.lv_history);
		            		ArrayAdapter adapter = new ArrayAdapter(Info2.this, R.layout.tv_history, msg);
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
				
				// ArrayAdapter without a field id requires each row to be a TextView, so the cast
				// holds. Returning false does not consume the long click.
				p.setCopy(Info2.this, String.valueOf(((TextView)v).getText()));
				p.setToast(Info2.this.getBaseContext(), "Copy");
				return false;
			}
		});
	}
}
