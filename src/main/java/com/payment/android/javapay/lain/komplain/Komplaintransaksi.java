/*
 * Collects a transaction complaint made of an amount, a destination number, a date from the last
 * five days and a note. Each of the three text watchers re-checks that all three fields are filled
 * before enabling the send button. The amount field is reformatted on every edit. On click the
 * amount is cut at its last dot and joined with the number, date and note, then stored in the
 * local history table and sent with an "ADR." prefix through MyXMPP; Lain.lA and this activity are
 * then finished.
 */
package com.payment.android.javapay.lain.komplain;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.payment.android.javapay.R;
import com.payment.android.javapay.lain.Lain;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Komplaintransaksi extends Activity {
	private MyXMPP ym;
	private tbHistory th;
	private format formatter;
	private plugin toaster;
	private Sharedpref sp;

	private EditText etNominal, etNomortujuan, etKeterangan;
	private Spinner sTanggal;
	private Button bKomplain;
	private String nominal, nomortujuan, tanggals, keterangan;

	/**
	 * Holds the five date labels for sTanggal, oldest first, so index 4 is today.
	 */
	private String[] tanggal;
	private int now, temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_komplaintransaksi);
		// init
		ym = new MyXMPP();			// log kirim yahoo messenger
		ym.isLogin();
		formatter = new format();
		toaster = new plugin();
		th = new tbHistory(this);
		sp = new Sharedpref(this);
		// Both session timestamps are set to the current time, and setCommit follows the two
		// setters.
		sp.setActive_time(formatter.getNown());
		sp.setTimeouts(formatter.getNown());
		sp.setCommit();
		addListenerEdittext();
		addListenerButton();
	}
	private void addListenerEdittext() {
		etNominal = (EditText) findViewById(R.id.et_nominal);
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		etKeterangan = (EditText) findViewById(R.id.et_keterangan);
		sTanggal = (Spinner) findViewById(R.id.s_tanggal);
		tanggal = new String[5];
		now = Integer.valueOf(formatter.getToday("dd"));
		// the last five days, oldest first
		for(int i = 0; i < 5; i++) {
			// Slot i is now minus (4 - i) days. For example, on the 2nd temp runs -2, -1, 0, 1, 2,
			// so the first three slots fall in the previous month.
			temp =  now - (4 - i);
			if(temp > 0)
				tanggal[i] = temp + formatter.getToday("/MM/yyyy");
			else {
				// In January the previous month is 12 of the year before; in any other month it is
				// the current month minus one, in the same year.
				if(Integer.valueOf(formatter.getToday("MM")) == 1)
					tanggal[i] = formatter.getLastdayofMonth("dd", 0) + temp + "/" +
							12 + "/" +
							(Integer.valueOf(formatter.getToday("yyyy")) - 1);
				else
					tanggal[i] = formatter.getLastdayofMonth("dd", 0) + temp + "/" +
							(Integer.valueOf(formatter.getToday("MM")) - 1) + formatter.getToday("/yyyy");
			}
		}
		addItemsOnSpinner(tanggal, sTanggal);	// set default tanggal spinner
		sTanggal.setSelection(4);						// set default tanggal yg dipilih
		etNominal.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The watcher is detached around setText so that the reformatting does not trigger
				// itself again. It is reattached only after the enable check.
				etNominal.removeTextChangedListener(this);
				nominal = String.valueOf(arg0);
				// The dots are removed so getMoneyformat gets bare digits. The cursor is then
				// moved to the end, because setText would leave it at the start.
				nominal = nominal.replace(".", "");
				etNominal.setText(formatter.getMoneyformat(nominal));
				etNominal.setSelection(etNominal.getText().length());
				// The button needs all three text fields to be non-empty. Each of the three fields
				// re-runs this check.
				if(etKeterangan.length()>0 && etNominal.length()>0 && etNomortujuan.length()>0)
					bKomplain.setEnabled(true);
				else
					bKomplain.setEnabled(false);
				etNominal.addTextChangedListener(this);
			}
		});
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				if(etKeterangan.length()>0 && etNominal.length()>0 && etNomortujuan.length()>0)
					bKomplain.setEnabled(true);
				else
					bKomplain.setEnabled(false);
			}
		});
		etKeterangan.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The toast appears only when the length is exactly 120.
				if(arg0.length() == 120) {
					toaster.setToast(getBaseContext(), "Max 120 karakter");
				}
				if(etKeterangan.length()>0 && etNominal.length()>0 && etNomortujuan.length()>0)
					bKomplain.setEnabled(true);
				else
					bKomplain.setEnabled(false);
			}
		});
	}
	private void addListenerButton() {
		bKomplain = (Button) findViewById(R.id.b_komplain);
		// The button starts disabled, and only the three watchers enable it.
		bKomplain.setEnabled(false);
		bKomplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nomortujuan = etNomortujuan.getText().toString();
				nominal = etNominal.getText().toString();
				// Everything from the last "." onward is dropped. For example, "50.000" becomes
				// "50"; an amount under one thousand has no "." and is kept as typed.
				if(nominal.contains("."))
					nominal = nominal.substring(0, nominal.lastIndexOf("."));
				keterangan = etKeterangan.getText().toString();
				tanggals = sTanggal.getSelectedItem().toString();
				// The message joins the cut amount and the destination with a dot, so an amount
				// "50" and a number "12345" give "Trx 50.12345 tgl " followed by the date and the
				// note.
				keterangan = "Trx " + nominal + "." + nomortujuan + " tgl " +
						tanggals + " " + keterangan;
				th.open();
				// The history row gets the current date and time and the flag "1".
				th.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), keterangan, "1");
				th.close();
				ym.sendMessanges(server.getYmCenter(), "ADR." + keterangan,
						sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
				// Lain.lA.finish() runs before this activity's own finish().
				Lain.lA.finish();
				finish();
			}
		});
	}
	/**
	 * Binds the date labels to the spinner using the platform's simple item and dropdown layouts.
	 */
	private void addItemsOnSpinner(String[] tanggal, Spinner spinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, tanggal);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
}
