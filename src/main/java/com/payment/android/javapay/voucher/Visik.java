/*
 * Runs the voucher purchase screen: the user picks a provider and nominal, enters a target number
 * or picks one from contacts, and confirms a purchase. onCreate refreshes the session timestamps,
 * then setHarga loads a JSON catalog on a worker thread into pr (provider names and codes, prefix
 * lists, nominal lists) before filling the provider spinner. Picking a provider fills the nominal
 * spinner and checks the number's prefix, and the text watcher does the same check. Buying reads a
 * repeat counter from tbHistory and shows a yes/no dialog. A polling thread then waits on
 * pluginHelper's dialog value, shared across threads, to record history, send the order through ym
 * and close this screen and Voucher.vA.
 */
package com.payment.android.javapay.voucher;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.provider;
import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Visik extends Activity {
	private TextView tvTujuan;
	private Button bBeli;
	private EditText etNomortujuan;
	private Spinner sProvider, sNominal;
	private Button bCari;

	private Sharedpref sp;
	private plugin pluginHelper;

	private format formatHelper;

	// cursor kontak
	private static final int RESULT_PICK_CONTACT = 85500;

	private MyXMPP ym;

	private provider pr;

	/**
	 * nominal starts as the product text before its first dot and gets the provider code prepended
	 * once the purchase is confirmed; the click handler writes these fields and the polling thread
	 * reads them.
	 */
	private String tujuan, nominal, produk, nomorTujuan;
	/**
	 * pos is the provider index preselected after loading (0 when the intent has no "pos");
	 * counter is the history count sent inside the order message.
	 */
	private int pos, counter;
	private tbHistory th;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voc);
		tujuan = getIntent().getStringExtra("tujuan");
		pos = getIntent().getIntExtra("pos", 0);

		ym = new MyXMPP();
		ym.isLogin();

		formatHelper = new format();
		sp = new Sharedpref(this);
		// Both active time and timeout are stamped with the same current time, then persisted by
		// setCommit.
		sp.setActive_time(formatHelper.getNown());
		sp.setTimeouts(formatHelper.getNown());
		sp.setCommit();

		pluginHelper = new plugin();

		pr = new provider();
		th = new tbHistory(this);

		// variable
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		sNominal = (Spinner) findViewById(R.id.s_nominal);
		sProvider = (Spinner) findViewById(R.id.s_provider);

		tvTujuan = (TextView) findViewById(R.id.tv_nomortujuan);
		tvTujuan.setText("Nomor Penerima Kode Voucher");

		// setHarga returns at once; the spinners stay empty until the worker thread posts the
		// catalog, so the listeners registered below first fire on real data.
		setHarga();

		// fungsi
		addListenerButton();
		addListenerEdittext();
		addListenerSpinner();

	}

	private void setHarga() {

		pluginHelper.setProgresdialog(Visik.this, "", "mohon tunggu..");

		new Thread() {
			@Override
			public void run() {

				String Url = pluginHelper.getURL("http://api.voucher.example/pulsa.php?h="
						+ "vocpulsa" + "&k=" + sp.getKode());

				// A result equal to this sentinel is treated as a failed fetch: the progress
				// dialog closes and an error dialog is shown instead of parsing.
				if (Url.equals("xxx")) {

					pluginHelper.stopProgresdialog();
					// The dialog value is reset to "-" so the loop below waits for a fresh "1"
					// before finishing the activity.
					pluginHelper.setValueDialog("-");
					runOnUiThread(new Runnable() {
						public void run() {
							pluginHelper.setDialog(Visik.this,
									"PERIKASA KONEKSI JARINGAN ANDA");
						}
					});

					while (true) {
						pluginHelper.setDelay(1);
						if (pluginHelper.getValueDialog().equals("1")) {
							finish();
							break;
						}
					}

				} else {
					pluginHelper.setDecode_json(Url);
					// jk gives the provider count, e.g. "3" sizes every array to 3 and the loop
					// reads entries keyed "1" to "3" into indexes 0 to 2.
					int jProvider = Integer.valueOf(pluginHelper
							.getDecode_json("jk"));
					// Row 0 holds the names shown in sProvider, row 1 the codes prepended to the
					// nominal at purchase; hlr holds one comma-separated prefix list per provider.
					String[][] provider = new String[2][jProvider];
					String[][] nominal = new String[jProvider][];
					String[] hlr = new String[jProvider];

					for (int i = 1; i <= jProvider; i++) {
						pluginHelper.setDecode_json2(String.valueOf(i));

						// get data provider & nominal
						provider[0][i - 1] = pluginHelper
								.getDecode_json2("n");
						provider[1][i - 1] = pluginHelper
								.getDecode_json2("k");
						hlr[i - 1] = pluginHelper.getDecode_json2("l");

						// get count nominal
						pluginHelper.setDecode_json3("h");
						int jNominal = Integer.valueOf(pluginHelper
								.getDecode_json2("jnh"));

						String[] nom = new String[jNominal];

						// get nominal
						for (int j = 1; j <= jNominal; j++) {

							nom[j - 1] = pluginHelper
									.getDecode_json3(String.valueOf(j));
						}
						nominal[i - 1] = nom;
					}

					// pr is filled before the UI runnable is posted, so the spinner listener and
					// text watcher always see the arrays set.
					pr.setHlr(hlr);
					pr.setProviderVisik(provider);
					pr.setNominalVisik(nominal);

					runOnUiThread(new Runnable() {
						public void run() {

							addItemsOnSpinner(pr.getProviderVisik()[0],
									sProvider);
							// pos must be below the provider count for this selection to apply.
							sProvider.setSelection(pos);
							// Setting the number here runs the text watcher, which normalizes and
							// prefix-checks it.
							etNomortujuan.setText(tujuan);

						}
					});

					pluginHelper.stopProgresdialog();

				}
			}
		}.start();
	}

	private void addListenerButton() {

		bCari = (Button) findViewById(R.id.b_cari);
		bBeli = (Button) findViewById(R.id.b_beli);

		// Buying stays disabled until the number has more than 6 characters and passes the prefix
		// check.
		bBeli.setEnabled(false);

		bCari.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pickContact(v);
			}
		});

		bBeli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				th.open();

				nomorTujuan = etNomortujuan.getText().toString();
				produk = sNominal.getSelectedItem().toString();
				// For a product "10.000" this gives "10".
				nominal = produk.substring(0, produk.indexOf("."));

				// The history key is nominal and number joined by a dot, e.g. "10.0812345"; a
				// counter of 1 selects the first-time confirmation text below.
				counter = th.getCounter(nominal + "." + nomorTujuan);

				// Reset before the dialog opens so the poller cannot act on an earlier answer.
				pluginHelper.setValueDialog("-");

				th.close();

				if (counter == 1) {
					pluginHelper.setYesNoDialog(
							Visik.this,
							"Anda Yakin Membeli Voucher Visik "
									+ sProvider.getSelectedItem().toString()
									+ " " + produk + " Ke " + nomorTujuan + "?",
							"BELI", "BATAL", false);
				} else {
					pluginHelper.setYesNoDialog(
							Visik.this,
							"Transaksi Voucher Visik "
									+ sProvider.getSelectedItem().toString()
									+ " " + produk + " Ke " + nomorTujuan
									+ " Sudah Pernah Sebelumnya. "
									+ "Anda Yakin Membeli Kembali?", "BELI",
							"BATAL", false);
				}

				// Polls every setDelay(1): "1" means BELI was chosen and places the order, "2"
				// means BATAL and just ends the loop.
				Thread dengar = new Thread() {
					public void run() {
						while (true) {
							pluginHelper.setDelay(1);
							if (pluginHelper.getValueDialog().equals("1")) {

								th.open();

								// The code of the currently selected provider is prepended, e.g.
								// code "K" and nominal "10" give "K10".
								nominal = pr.getProviderVisik()[1][sProvider.getSelectedItemPosition()]
										+ nominal;

								// The history line has the form nominal.counter.number with the
								// literal "pin" at the end, while the sent message carries the
								// real PIN from sp.
								th.insertHistory(formatHelper.getToday("yyyy-MM-dd HH:mm:ss"),
										nominal + "." + counter + "."
												+ nomorTujuan + ".pin", "1");

								ym.sendMessanges(server.getYmCenter(), nominal
										+ "." + counter + "." + nomorTujuan
										+ "." + sp.getPin(), sp.getImei(),
										sp.getTipe(), sp.getUsername(),
										sp.getPassword(), sp.getPin(),
										sp.getNama(), sp.getKode());

								runOnUiThread(new Runnable() {
									public void run() {

										pluginHelper.setToast(
												getBaseContext(),
												"Transaksi "
														+ sProvider
																.getSelectedItem()
																.toString()
														+ " "
														+ nominal
														+ ".000 "
														+ nomorTujuan
														+ " sedang diproses");
									}
								});

								th.close();

								// Closing the Voucher menu through its static reference lets the
								// user return past it, not to the menu.
								Voucher.vA.finish();
								finish();

								break;

							} else if (pluginHelper.getValueDialog().equals("2")) {
								break;
							}
						}
					}
				};
				dengar.start();

			}
		});

	}

	public void addListenerEdittext() {
		etNomortujuan.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The listener is removed while the text is rewritten so that setText does not run
				// afterTextChanged again; it is re-added at the end.
				etNomortujuan.removeTextChangedListener(this);
				if (s.length() > 6) {
					bBeli.setEnabled(true);

					String nomor = s.toString();

					// "+62 " is tested before "+62" so the space goes too, e.g. "+62 812-345"
					// becomes "0812-345", then "0812345" after dashes are stripped.
					if (nomor.contains("+62 ")) {

						nomor = nomor.replace("+62 ", "0");
						etNomortujuan.setText(nomor);

					} else if (nomor.contains("+62")) {
						nomor = nomor.replace("+62", "0");
						etNomortujuan.setText(nomor);
					}
					if (nomor.contains("-")) {
						nomor = nomor.replace("-", "");
						etNomortujuan.setText(nomor);
					}

					String h = pr.getHlr()[sProvider
							.getSelectedItemPosition()];

					String[] hlr = h.split(",");

					// Only as many leading digits as the first listed prefix has are compared, and
					// they are matched as a substring of the whole list, e.g. list "0811,0812"
					// accepts "0812345" through "0812" but rejects "0899...".
					nomor = nomor.substring(0, hlr[0].length());

					if (!h.contains(nomor)) {
						pluginHelper.setDialog(Visik.this, "Awalan " + nomor
								+ " tidak bisa dijadikan nomor penerima "
								+ "Kode Voucher "
								+ sProvider.getSelectedItem().toString());
						etNomortujuan.setText("");
						bBeli.setEnabled(false);
					}

				} else {
					bBeli.setEnabled(false);
				}

				etNomortujuan.addTextChangedListener(this);
			}
		});
	}

	public void addListenerSpinner() {
		sProvider
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (!parent.getSelectedItem().toString().equals("")) {

							System.out
									.println(pr.getNominalVisik()[position][0]);
							// Each provider change replaces the nominal list with that provider's
							// entries.
							addItemsOnSpinner(
									pr.getNominalVisik()[position], sNominal);
							// perikasa no tujuan
							String nomor = etNomortujuan.getText().toString();

							// An already entered number is checked again against the newly
							// selected provider's prefixes.
							if (nomor.length() > 6) {
								String h = pr.getHlr()[sProvider
										.getSelectedItemPosition()];

								String[] hlr = h.split(",");

								nomor = nomor.substring(0, hlr[0].length());

								if (!h.contains(nomor)) {
									pluginHelper.setDialog(
											Visik.this,
											"Awalan "
													+ nomor
													+ " tidak bisa dijadikan nomor penerima "
													+ "Kode Voucher "
													+ sProvider
															.getSelectedItem()
															.toString());
									etNomortujuan.setText("");

									bBeli.setEnabled(false);
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * Setting a new adapter replaces the spinner's items and resets its selection.
	 */
	public void addItemsOnSpinner(String[] list, Spinner nSpinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				Visik.this, android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nSpinner.setAdapter(dataAdapter);
	}

	public void pickContact(View v) {

		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				Phone.CONTENT_URI);
		// The chosen phone row comes back through onActivityResult under RESULT_PICK_CONTACT.
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);

	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Any non-OK result, such as a cancelled picker, is only logged.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");

		}
	}

	/**
	 * Reads DATA1 of the first row of the returned phone URI into the number field, which starts
	 * the text watcher's cleanup; any exception is printed and the field stays as it was.
	 */
	private void contactPicked(Intent data) {
		try {

			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			cursor.moveToFirst();
			int phoneIndex = cursor.getColumnIndex(Phone.DATA1);

			String phoneNo = cursor.getString(phoneIndex);
			cursor.close();
			etNomortujuan.setText(phoneNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
