/*
 * Collects a free-text complaint and enables the send button once the text is longer than seven
 * characters. On click the text is stored in the local history table, sent with an "ADR." prefix
 * through MyXMPP to server.getYmCenter() together with the account values kept in Sharedpref, and
 * then Lain.lA and this activity are finished.
 */
package com.payment.android.javapay.lain.komplain;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.payment.android.javapay.R;
import com.payment.android.javapay.lain.Lain;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Komplaininfo extends Activity {
	private MyXMPP ym;
	private tbHistory th;
	private format formatter;
	private plugin toaster;
	private Sharedpref sp;

	private EditText etKomplain;
	private Button bKomplain;
	private String komplain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_komplaininfo);
		// init
		ym = new MyXMPP();			// log kirim yahoo messenger
		ym.isLogin();
		formatter = new format();
		toaster = new plugin();
		th = new tbHistory(this);
		sp = new Sharedpref(this);
		// Both session timestamps are set to the current time before setCommit.
		sp.setActive_time(formatter.getNown());
		sp.setTimeouts(formatter.getNown());
		sp.setCommit();
		addListenerEdittext();
		addListenerButton();
	}
	private void addListenerEdittext() {
		etKomplain = (EditText) findViewById(R.id.et_komplain);
		etKomplain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Eight or more characters enable the button. Seven characters, or deleting back
				// down to seven, disable it again.
				if(arg0.length() > 7) {
					// The toast appears only when the length is exactly 150.
					if(arg0.length() == 150)
						toaster.setToast(getBaseContext(), "Max 150 karakter");
					bKomplain.setEnabled(true);
				}
				else
					bKomplain.setEnabled(false);
			}
		});
	}
	private void addListenerButton() {
		bKomplain = (Button) findViewById(R.id.b_komplain);
		// The button starts disabled and is switched only by the watcher on etKomplain.
		bKomplain.setEnabled(false);
		bKomplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				komplain = etKomplain.getText().toString();
				th.open();
				// The raw text is stored with the current date and time and the flag "1", and the
				// same text follows "ADR." in the sent message.
				th.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), komplain, "1");
				th.close();
				ym.sendMessanges(server.getYmCenter(), "ADR." + komplain, sp.getImei(),
						sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
				Lain.lA.finish();
				finish();
			}
		});
	}
}
