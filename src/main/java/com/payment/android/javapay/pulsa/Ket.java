/*
 * Shows a terms text fetched from the server and lets the user go on to Pmurah only after ticking
 * the agreement box. On start the session times are refreshed and a background thread loads the
 * text into tvJudul. If the fetch returns "xxx", a connection dialog is shown and the activity
 * closes once it is confirmed. The checkbox enables or disables the Next button, which starts
 * disabled.
 */
package com.payment.android.javapay.pulsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.payment.android.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Ket extends Activity {
	/**
	 * A field rather than a local so the UI-thread Runnable can read the response.
	 */
	String getUrl;
	private MyXMPP messenger;
	private plugin pluginHelper;
	private Sharedpref sharedPref;
	private format formatter;
	private TextView tvJudul;
	private CheckBox cbSetuju;
	private Button bNext;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ket);
        messenger = new MyXMPP();
        formatter = new format();
        pluginHelper = new plugin();
        sharedPref = new Sharedpref(this);
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
        tvJudul = (TextView) findViewById(R.id.tv_judul);
        // bNext is assigned in addListenerButton; the checkbox handler only runs after onCreate
        // ends, so it sees the button.
        setA();
        addListenerCheckbox();
        addListenerButton();
    }
    
    private void setA(){
    	pluginHelper.setProgresdialog(this, "", "mohon tunggu..");
    	
    	new Thread(){
            public void run(){
    			getUrl = pluginHelper.getURL("https://api.example/pulsa.php?h=skpmurah&k="+sharedPref.getKode());
    			if (getUrl.equals("xxx")){
    				pluginHelper.stopProgresdialog();
    				// Reset so the wait loop only ends on a fresh confirmation.
    				pluginHelper.setValueDialog("-");
    				runOnUiThread(new Runnable() {
	           			 public void run() {
	           				 pluginHelper.setDialog(Ket.this, "PERIKASA KONEKSI JARINGAN ANDA");
	           			 }
	           		 });
    				// wait until the dialog is confirmed
    				do{
	       				 pluginHelper.setDelay(1);
	       			 }while(!pluginHelper.getValueDialog().equals("1"));
    				finish();
    			}else{
    				runOnUiThread(new Runnable() {
	           			 public void run() {
	           				// The raw response body is shown as the terms text.
	           				tvJudul.setText(getUrl);
	           			 }
	           		 });
	      			
	      			pluginHelper.stopProgresdialog();
    			}
            }
        }.start();	
    }
    
    private void addListenerCheckbox(){
    	cbSetuju = (CheckBox)findViewById(R.id.cb_setuju);
    	cbSetuju.setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(View v) {
               // Next stays enabled exactly while the box is ticked.
               if (((CheckBox)v).isChecked()){
            	   bNext.setEnabled(true);
               }else{
            	   bNext.setEnabled(false);
               }
            }
            
        });
    }
    
    private void addListenerButton() {
    	bNext = (Button) findViewById(R.id.b_next);
    	bNext.setEnabled(false);
    	
	    bNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Ket.this,Pmurah.class);
				startActivity(intent);
				// Finishing removes this screen, so going back from Pmurah does not return here.
				finish();
			}
	    });
    }

}
