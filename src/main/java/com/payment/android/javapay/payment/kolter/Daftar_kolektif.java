/*
 * Shows the user's collective groups in a table built from a server reply, and lets them add a
 * group, open a group's detail or delete one. setHarga fetches the list on a worker thread and
 * hands the split lines to addRowColumnTable on the UI thread. That method draws the rows and
 * rebuilds namas, the comma-joined group names passed to the add and detail screens. Deleting asks
 * for confirmation, sends a command through MyXMPP, then polls for a reply from a known sender; on
 * success it clears the table and calls setHarga again to reload.
 */
package com.payment.android.javapay.payment.kolter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.server;

import library.Sharedpref;
import library.plugin;
import library.MyXMPP;

public class Daftar_kolektif extends Activity {

	/**
	 * Static reference, set to the most recently created instance in onCreate.
	 */
	public static Activity kA;
	private plugin pluginHelper;
	private MyXMPP messenger;
	private Sharedpref prefs;
	private String msg, namas;
	private int timeout = 0;
	private TableLayout tbStatus;
	private TableRow tbRow;
	private Button bRow, bTambah;
	private TextView tvRow;
	private String[] header, col;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table5);
		kA = this;
		pluginHelper = new plugin();
		messenger = new MyXMPP();
		prefs = new Sharedpref(this);

		setHarga();
		addListenerButton();

	}

	private void addListenerButton() {
		bTambah = (Button) findViewById(R.id.b_tambah);
		bTambah.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sin = new Intent(Daftar_kolektif.this, Kolektif.class);
                // namas carries a leading comma (",A,B"), so substring(1) gives "A,B"; an empty
                // string is sent when no groups were loaded.
                sin.putExtra("nama", namas.length() > 0 ? namas.substring(1) : "");
                sin.putExtra("namaKol","");
				sin.putExtra("act",true);
				sin.putExtra("id",0);
				startActivity(sin);
			}

		});
	}

	private void setHarga() {
		pluginHelper.setProgresdialog(Daftar_kolektif.this, "", "mohon tunggu..");
		new Thread() {
			public void run() {
				final String getUrl = pluginHelper
						.getURL("http://server.example/pulsa.php?h=kolektif&k=" + prefs.getKode());
				runOnUiThread(new Runnable() {
					public void run() {
						// The server separates records with "<br/>"; each record that contains a
						// pipe becomes one table row.
						addRowColumnTable(getUrl.split("<br/>"));
					}
				});
				pluginHelper.stopProgresdialog();
			}
		}.start();
	}

	private void addRowColumnTable(String[] msg) {
	// Reset so a reload after a delete does not keep the names of earlier rows.
	namas = "";
		//mendefinisikan header/nama kolom
		header = new String[3];
        header[0] = "GRUP";
		header[1] = "DETAIL";
		header[2] = "HAPUS";

		tbStatus = (TableLayout) findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK); //warna latar

		tbRow = new TableRow(this); // membuat row untuk header
		tbRow.setBackgroundColor(Color.BLACK); //warna latar

		//membuat kolom
		for (String head : header) {
			tvRow = new TextView(this);
			tvRow.setPadding(53, 2, 3, 2);
			tvRow.setTextSize(15);
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(head);
			tvRow.setTextColor(Color.WHITE); //warna font
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);
		}
		tbStatus.addView(tbRow); //setelah menambah data/kolom

		for (String msgs:msg) {
			if (msgs.contains("|")) {
				// "[|]" makes the pipe literal, because split takes a regex; for example, "A|5|x"
				// gives ["A","5","x"].
				col = msgs.split("[|]");
				tbRow = new TableRow(this); // membuat row
				tbRow.setBackgroundColor(Color.WHITE);

				// Column 0 is the group name and column 1 its numeric id, which is parsed with
				// Integer.valueOf only when DETAIL is tapped. The delete command embeds the name
				// and the stored PIN.
				final String nama = col[0], id = col[1],
						pesan = "KOLEKTIF.DEL."+nama+"." + prefs.getPin();

                namas = namas + "," + nama;
				// c is the column index: index 0 and any index above 2 become plain text, index 1
				// becomes the DETAIL button and index 2 the HAPUS button, so the cell values at 1
				// and 2 are never displayed.
				int c = 0;
				for (String cols : col) {
					if (c==1) {
						bRow = new Button(this);
						bRow.setText("DETAIL");
						bRow.setBackgroundResource(R.drawable.flat_selector); //warna tombol
						bRow.setTextColor(Color.parseColor("white")); //warna font

						bRow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent sin = new Intent(Daftar_kolektif.this, Daftar_kolektif_detail.class);
								sin.putExtra("id", Integer.valueOf(id));
                                sin.putExtra("nama",nama);
                                // namas is read at click time, so it holds every group from the
                                // whole list, for example "A,B", not only the rows above this one.
                                sin.putExtra("namas",namas.substring(1));
								startActivity(sin);
							}

						});

						bRow.setGravity(Gravity.CENTER);
						tbRow.addView(bRow);
					} else if (c==2) {
						bRow = new Button(this);
						bRow.setText("HAPUS");
						bRow.setBackgroundResource(R.drawable.flat_selector); //warna tombol
						bRow.setTextColor(Color.parseColor("white")); //warna font

						bRow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								hapus(nama, pesan);
							}

						});

						bRow.setGravity(Gravity.CENTER);
						tbRow.addView(bRow);
					} else {
						tvRow = new TextView(this);
						tvRow.setTextSize(14);
						tvRow.setPadding(23, 10, 10, 10);
						tvRow.setText(cols);
						tvRow.setTextColor(Color.BLACK);
						tvRow.setGravity(Gravity.LEFT);
						tbRow.addView(tvRow);
					}
					c++;
				}
				tbStatus.addView(tbRow); // setelah di isi data row tsb
			}
		}
		// Stored message and temp values are cleared after every table build.
		prefs.setMsg("-");
		prefs.setTemp("-");
		prefs.setCommit();
	}

	private void hapus(final String na, final String psn) {
		// Resets the dialog result so the loop below reacts only to this dialog's answer: "1" for
		// HAPUS, "2" for BATAL.
		pluginHelper.setValueDialog("-");
		pluginHelper.setYesNoDialog(Daftar_kolektif.this,
				"Anda Yakin Hapus  KOLEKTIF "+na + " ?", "HAPUS", "BATAL", true);
		new Thread() {
			public void run() {
				while (true) {
					pluginHelper.setDelay(1);
					if (pluginHelper.getValueDialog().equals("1")) {
						// Clears the last received sender and message so that an older reply
						// cannot be taken as the answer to this command.
						messenger.setReceivedFrom("-");
						messenger.setReceivedMsg("-");
						messenger.sendMessanges(server.getYmCenter(), psn , prefs.getImei(),
								prefs.getTipe(), prefs.getUsername(), prefs
										.getPassword(), prefs.getPin(), prefs
										.getNama(), prefs.getKode());
						runOnUiThread(new Runnable() {
							public void run() {
								pluginHelper.setProgresdialog(Daftar_kolektif.this, "",
										"Mohon tunggu");
							}
						});
						while (true) {
							timeout = timeout + 1;
							pluginHelper.setDelay(1);
							// The reply is accepted once the sender of the latest received message
							// appears in server.getYmSender().
							if (server.getYmSender().contains(
									messenger.getReceivedFrom())) {
								pluginHelper.stopProgresdialog();
								msg = messenger.getReceivedMsg();
								// A reply containing "GAGAL" is shown in a dialog and the table
								// stays as it is. Any other reply is shown as a toast and the list
								// is rebuilt from the server.
								if (msg.contains("GAGAL")) {
									runOnUiThread(new Runnable() {
										public void run() {
											pluginHelper.setDialog(
													Daftar_kolektif.this, msg);
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											pluginHelper.setToast(
													getBaseContext(), msg);
											tbStatus.removeAllViewsInLayout();
											setHarga();
										}
									});
								}
								timeout = 0;
								break;
							}
							// After 210 polls without a matching reply, the loop gives up with a
							// timeout dialog. timeout is reset on both exits so the next delete
							// starts counting from zero.
							if (timeout >= 210) {
								pluginHelper.stopProgresdialog();
								runOnUiThread(new Runnable() {
									public void run() {
										pluginHelper
												.setDialog(
														Daftar_kolektif.this,
														"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
									}
								});
								timeout = 0;
								break;
							}
						}
						// Leaves the outer confirmation loop once the command has been answered or
						// has timed out.
						break;
					} else if (pluginHelper.getValueDialog().equals("2")) {
						break;
					}
				}
			}
		}.start();
	}
}
