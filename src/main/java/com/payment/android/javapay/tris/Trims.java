/*
 * Redeems a code through MyXMPP. The exchange button is enabled only while the entered code is
 * longer than 11 characters. A click upper-cases the code, logs a history entry, sends
 * "TUKAR.TRIMS.<code>.<pin>" with the stored credentials, shows a toast, and closes this screen
 * and the Tris menu.
 */
package com.payment.android.javapay.tris;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.payment.android.javapay.R;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Trims extends Activity 
{
	private EditText etKodetrims;
	private Button bTukar;
	private MyXMPP ym;
	private format f;
	private plugin p;
	private tbHistory th;
	private Sharedpref sp;
	private String kodeTrims;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trims);
		
		ym =new MyXMPP();
		ym.isLogin();
		f=new format();
		sp = new Sharedpref(this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		p  = new plugin(); 
		th = new tbHistory(this);
		
		etKodetrims=(EditText)findViewById(R.id.et_kodetrims);
		
		bTukar=(Button)findViewById(R.id.b_tukar);
		bTukar.setEnabled(false);
		
		addListenerEditText();
		addListenerButton();
	}
	
	private void addListenerEditText()
	{
		etKodetrims.addTextChangedListener(new TextWatcher() 
		{	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Re-evaluated on every edit, so deleting characters below 12 disables the button
				// again.
				if (s.length()>11) 
				{
					bTukar.setEnabled(true);
				}
				else
				{
					bTukar.setEnabled(false);
				}
			}
		});
	}
	
	private void addListenerButton()
	{
		bTukar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				th.open();
				kodeTrims=etKodetrims.getText().toString().toUpperCase();
				// Resets the sender recorded by MyXMPP before this request is sent.
				ym.setReceivedFrom("-");
				
				// The history row stores the literal ".pin" where the sent message carries the
				// real PIN from Sharedpref.
				th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),"TUKAR.TRIMS."+kodeTrims+".pin","1");
				ym.sendMessanges(server.getYmCenter(),"TUKAR.TRIMS."+kodeTrims+"."+sp.getPin(),sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
				p.setToast(getBaseContext(),"Tukar TRIms "+kodeTrims+" sedang diproses");
				
				th.close();
				// Closes the Tris menu that opens this screen, so both activities end together.
				Tris.tA.finish();
				finish();
			}
		});
	}
}
