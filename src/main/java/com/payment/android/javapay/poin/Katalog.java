/*
 * Shows a catalogue of items that can be bought with points, and lets the user trade points for
 * one of them. A background thread fetches the catalogue text over HTTP, sends a "SALDO" request
 * through MyXMPP, and then a second thread polls once a second for the reply. The point balance is
 * cut from the fifth line of that reply and used on the UI thread to build the table and decide
 * which rows get an active TUKAR button. Tapping TUKAR calls tukar, which waits on a yes/no dialog
 * and, on yes, records a history entry, sends the redeem command and closes the screen.
 */
package com.payment.android.javapay.poin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.provider;
import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Katalog extends Activity {
	
	private tbHistory th;
	private provider pr;
	private plugin p;
	private format f;
	private MyXMPP ym;
	private Sharedpref sp;
	
	private TextView tvRow,tvPoin;
	private Button bRow;
	private TableRow tbRow;
	private TableLayout tbStatus;
	/**
	 * header and col are rebuilt for each table row, and saldoLines holds the balance reply split
	 * into lines. Fields are used instead of locals because the polling thread's anonymous classes
	 * read them.
	 */
	private String[] header,col,saldoLines;
	private String msg,poins;
	/**
	 * Counts one-second polling rounds while waiting for the balance reply; at 90 the wait is
	 * abandoned with a timeout dialog.
	 */
	private int timeout = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table4);
			
		th = new tbHistory(this);
		pr = new provider();
		p = new plugin();
		f = new format();
		ym = new MyXMPP();
		sp = new Sharedpref(this);
		setHarga();
	}
	
	/**
	 * Flow: show the progress dialog, fetch the catalogue, send the balance request, then poll for
	 * its reply. The table is built only after both the catalogue and the balance are known.
	 */
	private void setHarga() {
		tvPoin = (TextView) findViewById(R.id.tv_cek);
		p.setProgresdialog(this, "", "mohon tunggu..");
		new Thread() {
			public void run() {
				// A blocking HTTP call, so it runs off the UI thread; the body is later split on
				// "<br/>" into one catalogue line per item.
				final String getUrl = p.getURL("http://service.example/pulsa.php?h=katalog_poin&k="+sp.getKode());
				// The last sender and message are overwritten with "-" before the request goes
				// out, so the poll below compares against values set after this call.
				ym.setReceivedFrom("-");
				ym.setReceivedMsg("-");
				ym.sendMessanges(server.getYmCenter(), "SALDO", sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(),sp.getNama(),sp.getKode());
				new Thread() {
					public void run() {
						do {
							timeout++;
							p.setDelay(1);
							// A reply counts as arrived once the sender MyXMPP last recorded is
							// part of server.getYmSender().
							if (server.getYmSender().contains(ym.getReceivedFrom())) {
								p.stopProgresdialog();
								// Resetting the sender right after reading the message means the
								// same reply is not seen again by a later poll.
								msg=ym.getReceivedMsg();ym.setReceivedFrom("-");
								saldoLines = msg.split("\n");								
								try {
									// Takes the text between the first "(" and the first ")," on
									// the fifth line and drops the dots. For example, "...
									// (1.250), ..." gives "1250". A reply with fewer than five
									// lines, or without ")," on that line, throws and lands in the
									// catch below.
									poins=saldoLines[4].substring(saldoLines[4].indexOf("(")+1, saldoLines[4].indexOf("),")).replace(".", "");
								} catch (RuntimeException e) {
									// a reply without the balance layout (an error, say) is shown as it came
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											p.setDialog(Katalog.this, msg);
										}
									});
									return;
								}
								// Views may only be touched on the UI thread, so the label and the
								// table are posted there together.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tvPoin.setText("Poin Anda : "+poins);
										addRowColumnTable(getUrl.split("<br/>"),poins);
									}
								});
								return;
							}
							// About 90 seconds, at one second per round, with no matching sender.
							if(timeout==90){
								p.stopProgresdialog();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										p.setDialog(Katalog.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
									}
								});break;
							}
						} while (true);timeout=0;	
					}
				}.start();
			}
		}.start();
	}
	
	/**
	 * Builds a fixed four-column header and then one row per catalogue line that contains "|".
	 * Lines without "|" are skipped. At the end the stored msg and temp values are set to "-" and
	 * committed.
	 */
	private void addRowColumnTable(String[] msg, String poinAnda) {
		header = new String[4];
		header[0] = "KODE";header[1] = "NAMA";header[2] = "POIN";header[3] = "TUKAR";
		
		tbStatus = (TableLayout) findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK);
		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);
		for (String head : header) {
			tvRow = new TextView(this);
			tvRow.setPadding(53, 2, 3, 2);
			tvRow.setTextSize(15);
			tvRow.setTypeface(null, Typeface.BOLD);
			tvRow.setText(head);
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);
		}tbStatus.addView(tbRow);

		// Looping data from array to table row
		for (String msgs : msg) {
			if (msgs.contains("|")) {
				col = msgs.split("[|]");
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				int c = 0;
				// Each data line needs at least three "|" fields. These are captured as finals so
				// the button's click listener can pass them to tukar.
				final String kode = col[0];
				final String nama = col[1];
				final String poin = col[2];
				for (String cols : col) {
					// Only the fourth field is replaced by a button; a line with exactly three
					// fields gets no button, and any fields after the fourth are shown as plain
					// text.
					if (c == 3){
						bRow = new Button(this);
						bRow.setText("TUKAR");
						bRow.setBackgroundResource(R.drawable.flat_selector);
						bRow.setTextColor(Color.parseColor("white"));
						// Both values are parsed as integers. For example, a balance of 1250
						// against a cost of 1500 disables the button, while 1500 against 1500
						// keeps it active. Non-numeric text throws NumberFormatException.
						if (Integer.valueOf(poinAnda) < Integer.valueOf(poin) ) {
							bRow.setEnabled(false);
		                }else{
						bRow.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tukar(kode,nama,poin);
							}
						});}
						tbRow.addView(bRow);
					}else{	
						tvRow = new TextView(this);
						tvRow.setTextSize(14);
						tvRow.setPadding(23, 2, 3, 2);
						tvRow.setText(cols);
						tvRow.setTextColor(Color.BLACK);
						if (c == 0) {
							tvRow.setGravity(Gravity.LEFT);
						}else{
							tvRow.setGravity(Gravity.CENTER);
						}				
						tbRow.addView(tvRow);
					}
					c++;
				}tbStatus.addView(tbRow);
			}
		}sp.setMsg("-");sp.setTemp("-");sp.setCommit();
	}
	
	/**
	 * The dialog value is set to "-" first so the loop waits for this dialog's answer: "1" means
	 * the user confirmed, and "2" means they cancelled.
	 */
	public void tukar(final String k,final String n,final String po) {
		p.setValueDialog("-");
		p.setYesNoDialog(Katalog.this, "Anda Yakin Tukar " + n + " Sejumlah "+ po+" POIN?", "TUKAR", "BATAL", true);
		new Thread() {
			public void run() {
				do {
					p.setDelay(1);
					if (p.getValueDialog().equals("1")) {
						th.open();
						// The history entry stores the literal text "pin" where the sent message
						// carries the real PIN.
						th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),
								"POIN.BELI."+k+".pin", "1");
						ym.sendMessanges(server.getYmCenter(), "POIN.BELI."+k+"."+sp.getPin(), sp.getImei(), 
								sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(),sp.getNama(),sp.getKode());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								p.setToast(getBaseContext(),
										"Tukar POIN " + n+ " sedang diproses");
							}
						});th.close();
						// Closes the catalogue once the command is sent, so the table is not left
						// showing the old balance.
						finish();break;
					}	
					if (p.getValueDialog().equals("2")) {
						break;
					}	
				} while (true);
			}
		}.start();
	}
}
