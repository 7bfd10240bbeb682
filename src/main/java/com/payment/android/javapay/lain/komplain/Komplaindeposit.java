/*
 * Collects a deposit complaint made of a bank, an account name, an amount, a date from the last
 * five days, an hour, a minute and a note. The send button is enabled only while all five text
 * fields are non-empty. onCreate refreshes the session timestamps, then wires the fields and
 * spinners before the button; the text watchers call cekAll, which uses bKomplain, so no field
 * text may change before addListenerButton has run. On click the inputs are joined into one
 * sentence, saved to the local history table and sent with an "ADR." prefix through MyXMPP to
 * server.getYmCenter(); then Lain.lA and this activity are finished.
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

public class Komplaindeposit extends Activity {
	private MyXMPP ym;
	private tbHistory th;
	private format formatter;
	private plugin toaster;
	private Sharedpref sp;

	private EditText etNama, etJumlah, etJam, etMenit, etKeterangan;
	private Spinner sBank, sTanggal;
	private Button bKomplain;
	/**
	 * These values are read from the widgets only when the button is clicked, except jumlah, which
	 * the amount watcher also uses while it reformats.
	 */
	private String bank, nama, jumlah, tanggals, jam, menit, waktu, keterangan;

	/**
	 * Holds the five date labels for sTanggal, oldest first, so index 4 is today.
	 */
	private String[] tanggal;
	/**
	 * now is today's day of the month, and temp is the day computed for each slot of tanggal.
	 */
	private int now, temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_komplaindeposit);
		// init
		ym = new MyXMPP();			// log kirim yahoo messenger
		ym.isLogin();
		formatter = new format();
		sp = new Sharedpref(this);
		// Both session timestamps get the current time, and setCommit comes after the two setters
		// so that it covers both.
		sp.setActive_time(formatter.getNown());
		sp.setTimeouts(formatter.getNown());
		sp.setCommit();
		toaster = new plugin();
		th = new tbHistory(this);
		addListenerEdittext();
		addListenerButton();
	}
	private void addListenerEdittext() {
		etNama = (EditText) findViewById(R.id.et_nama);
		etJumlah = (EditText) findViewById(R.id.et_jumlah);
		etJam = (EditText) findViewById(R.id.et_waktu);
		etMenit = (EditText) findViewById(R.id.et_menit);
		etKeterangan = (EditText) findViewById(R.id.et_keterangan);
		sBank = (Spinner) findViewById(R.id.s_bank);
		String[] databank = {"BCA", "BNI", "BRI", "MANDIRI"};
		addItemsOnSpinner(databank, sBank);
		sTanggal = (Spinner) findViewById(R.id.s_tanggal);
		tanggal = new String[5];
		now = Integer.valueOf(formatter.getToday("dd"));
		// the last five days, oldest first
		for(int i = 0; i < 5; i++) {
			// Slot i is now minus (4 - i) days. For example, on the 10th the slots are days 6, 7,
			// 8, 9 and 10, and each is followed by today's "/MM/yyyy".
			temp =  now - (4 - i);
			if(temp > 0)
				tanggal[i] = temp + formatter.getToday("/MM/yyyy");
			else {
				// A zero or negative day lies in the previous month. In January that is month 12
				// of the previous year; in any other month it is the current month minus one, in
				// the same year.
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
		sTanggal.setSelection(4);				// set default tanggal yg dipilih
		etNama.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				cekAll();
			}
		});
		etJam.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The watcher detaches itself before setText so that the rewrite does not call
				// afterTextChanged again, and it reattaches afterwards.
				etJam.removeTextChangedListener(this);
				if(arg0.length() > 0) {
					// An hour above 23 keeps only its first digit, so typing "25" leaves "2" with
					// the cursor after it.
					if(Integer.valueOf(String.valueOf(arg0)) > 23) {
						etJam.setText(arg0.toString().substring(0, 1));
						etJam.setSelection(1);
					}
				}
				etJam.addTextChangedListener(this);
				cekAll();
			}
		});
		etMenit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				etMenit.removeTextChangedListener(this);
				if(arg0.length() > 0) {
					// Same rule for minutes: anything above 59 keeps only its first digit, so "75"
					// becomes "7".
					if(Integer.valueOf(String.valueOf(arg0)) > 59) {
						etMenit.setText(arg0.toString().substring(0, 1));
						etMenit.setSelection(1);
					}
				}
				etMenit.addTextChangedListener(this);
				cekAll();
			}
		});
		etJumlah.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				etJumlah.removeTextChangedListener(this);
				// The dots are removed before the digits go back through getMoneyformat. The
				// cursor is then moved to the end, because setText would otherwise leave it at the
				// start.
				jumlah = String.valueOf(arg0);
				jumlah = jumlah.replace(".", "");
				etJumlah.setText(formatter.getMoneyformat(jumlah));
				etJumlah.setSelection(etJumlah.getText().length());
				etJumlah.addTextChangedListener(this);
				cekAll();
			}
		});
		etKeterangan.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The toast appears only when the length is exactly 100, not on every character
				// beyond that.
				if(arg0.length() == 100) {
					toaster.setToast(getBaseContext(), "Max 100 karakter");
				}
				cekAll();
			}
		});
	}
	private void addListenerButton() {
		bKomplain = (Button) findViewById(R.id.b_komplain);
		// The button starts disabled, and only cekAll turns it on once every field has text.
		bKomplain.setEnabled(false);
		bKomplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bank = sBank.getSelectedItem().toString();
				nama = etNama.getText().toString();
				jumlah = etJumlah.getText().toString();
				tanggals = sTanggal.getSelectedItem().toString();
				jam = etJam.getText().toString();
				menit = etMenit.getText().toString();
				// A one-digit hour or minute gets a leading zero, so hour "7" and minute "5" give
				// "07:05".
				waktu = (jam.length() == 1 ? "0" + jam : jam) + ":"
						+ (menit.length() == 1 ? "0" + menit : menit);
				keterangan = etKeterangan.getText().toString();
				// The note is wrapped into one sentence with bank, name, formatted amount, chosen
				// date and time, such as "Deposit BCA a/n X sejumlah 50.000 pada 10/03/yyyy 07:05
				// note".
				keterangan = "Deposit " + bank + " a/n " + nama + " sejumlah "
						+ jumlah + " pada " + tanggals + " " + waktu + " " + keterangan;
				th.open();
				// The history row is stamped with the current date and time and stored with the
				// flag "1".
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
	 * Binds the strings to the spinner with the platform's simple item and dropdown layouts, and
	 * is used for both the bank list and the date list.
	 */
	private void addItemsOnSpinner(String[] data, Spinner spinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, data);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	/**
	 * The spinners always have a selection, so only the five text fields decide whether the button
	 * is enabled.
	 */
	private void cekAll() {
		if(etNama.length()>0 && etJumlah.length()>0 && etJam.length()>0 &&
				etMenit.length()>0 && etKeterangan.length()>0)
			bKomplain.setEnabled(true);
		else
			bKomplain.setEnabled(false);
	}
}
