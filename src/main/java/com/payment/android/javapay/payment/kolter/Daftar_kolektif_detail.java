/*
 * Shows the entries of one collective bill group in a table and lets the user check, pay or delete
 * them over the MyXMPP messaging channel. onCreate reads the group id and name, then setHarga
 * fetches the list over HTTP on a worker thread and addRowColumnTable builds one row per
 * "|"-separated piece, filling the shared arrays idpels, formats and tvRows. Check and pay depend
 * on those arrays, walk formats in order sending one message per row, poll for a reply from a
 * sender listed by server.getYmSender(), and write the trimmed reply into that row's third cell.
 * Each action first shows a yes/no dialog whose answer the worker thread polls through
 * p.getValueDialog. Delete sends one message and, on success, clears and reloads the table.
 */
package com.payment.android.javapay.payment.kolter;

import android.app.Activity;
import android.content.Intent;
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

import java.util.Arrays;

import data.server;

import library.Sharedpref;
import library.plugin;
import library.MyXMPP;

public class Daftar_kolektif_detail extends Activity {
	private Button bTambah,bCek,bBayar;
	private Button bRow;
	private TableLayout tbStatus;
	private TableRow tbRow;
	private TextView tvRow;
	private TextView[] tvRows;
	private MyXMPP ym;
	private String[] header;
	/**
	 * Number of data rows built by the last addRowColumnTable call, and the length the three row
	 * arrays are cut to.
	 */
	private int m;
	private String[] col,idpels,formats;
	private String msg,namaKol;
	private plugin p;
	private Sharedpref sp;
	/**
	 * Poll counter shared by all three worker loops; each pass waits p.setDelay(1) before checking
	 * for a reply.
	 */
	private int timeout = 0;
	private int id;
	public static Activity kdA;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table6);
		kdA = this;
		p = new plugin();
		ym = new MyXMPP();
		sp =  new Sharedpref(this);
		// Both extras are read unguarded, so the starting intent must carry "id" and "nama".
		id = getIntent().getExtras().getInt("id");
		namaKol = getIntent().getExtras().getString("nama");
		setHarga();
		addListenerButton();
	}
	private void addListenerButton(){
		bTambah = (Button)findViewById(R.id.b_tambah);
		bCek = (Button)findViewById(R.id.b_cek);
		bBayar = (Button)findViewById(R.id.b_bayar);
		bTambah.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent sin = new Intent(Daftar_kolektif_detail.this,Kolektif.class);
				// Forwards the value this activity received under "namas", along with the group
				// name and id.
				sin.putExtra("nama", getIntent().getExtras().getString("namas"));
				sin.putExtra("namaKol", namaKol);
				sin.putExtra("act",false);
				sin.putExtra("id",id);
				startActivity(sin);
				
			}
			
		});
		bCek.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				cek_tagihan();
				
			}
			
		});
		bBayar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				bayar_tagihan();
				
			}
			
		});
	}
	private void setHarga(){
		p.setProgresdialog(Daftar_kolektif_detail.this, "", "mohon tunggu..");
		new Thread(){
			public void run() {
				// The request carries the user's code from Sharedpref and the group id; the reply
				// is split on "<br/>" into one piece per row.
				final String getUrl = p.getURL("https://api.example/pulsa.php?h=kolektif_detail&k="+sp.getKode()+"&id="+id);
				// Views must be built on the UI thread, so the parsed pieces are handed over here
				// while the worker closes the progress dialog.
				runOnUiThread(new Runnable(){
					public void run() {
						addRowColumnTable(getUrl.split("<br/>"));	
					}
				});
				p.stopProgresdialog();
			}
			
		}.start();
	}
	private void addRowColumnTable(String[] msg){
		// The four headings line up with field indices 0 to 3 of each row piece.
		header = new String[]{"PRODUK","IDPEL","KET","HAPUS"};
		int i = 0;
		tbStatus = (TableLayout)findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK);
		tbRow = new TableRow(this);
		tbRow.setBackgroundColor(Color.BLACK);
		for (String head : header) {
			tvRow = new TextView(this);//header
			tvRow.setPadding(53, 2, 3,2);
			tvRow.setTextSize(15);
			tvRow.setTypeface(null,Typeface.BOLD);
			tvRow.setText(head); 
			tvRow.setTextColor(Color.WHITE);
			tvRow.setGravity(Gravity.CENTER);
			tbRow.addView(tvRow);
		} tbStatus.addView(tbRow);
		m = 0;
		// These arrays are sized for every piece, then cut to the m rows found below.
		tvRows = new TextView[msg.length];
		idpels = new String[msg.length];
		formats = new String[msg.length];
		for (String msgs : msg) {
			// Pieces without "|" are skipped; a kept piece needs at least four fields because
			// col[3] is read.
			if (msgs.contains("|")) {
				col = msgs.split("[|]");	
				tbRow = new TableRow(this);
				tbRow.setBackgroundColor(Color.WHITE);
				final String produk = col[0];
				final String idpel = col[1];
				// Delete command is "KOLEKTIF.DEL." plus the group name, ".", the fourth field and
				// the PIN appended with no separator.
				final String pesan = "KOLEKTIF.DEL."+namaKol+"."+col[3]+sp.getPin();
				idpels[m] = col[1];
				formats[m] = col[3];
				i = 0;
				// The field index picks the cell: 3 gives a delete button, 2 gives a TextView kept
				// in tvRows[m] so check and pay can overwrite it later, and any other index gives
				// a plain text cell.
				for (String cols : col) {
					if (i == 3) {
						bRow = new Button(this);//konten coloum 4
						bRow.setText("HAPUS");
						bRow.setBackgroundResource(R.drawable.flat_selector);
						bRow.setTextColor(Color.parseColor("white"));
						bRow.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								hapus(produk,idpel,namaKol,pesan);
								
							}
							
						});
						bRow.setGravity(Gravity.CENTER);
						tbRow.addView(bRow);
					}else if (i == 2) {
						tvRows[m] = new TextView(this);//kontent coloum 3
						tvRows[m].setTextSize(14);
						tvRows[m].setPadding(23, 10, 10,10);
						tvRows[m].setText(cols); 
						tvRows[m].setTextColor(Color.BLACK);
						tvRows[m].setGravity(Gravity.LEFT);
						tbRow.addView(tvRows[m]);
					}else {
						tvRow = new TextView(this);//konten coloum 1 dan 2
						tvRow.setTextSize(14);
						tvRow.setPadding(23, 10, 10,10);
						tvRow.setText(cols); 
						tvRow.setTextColor(Color.BLACK);
						tvRow.setGravity(Gravity.LEFT);
						tbRow.addView(tvRow);
					}i++;
				}tbStatus.addView(tbRow);
				m++;
			}
		}tvRows = Arrays.copyOf(tvRows, m);
		 idpels = Arrays.copyOf(idpels, m);
		 formats = Arrays.copyOf(formats, m);
		 sp.setMsg("-");
		 sp.setTemp("-");
		 sp.setCommit();
	}
	private void bayar_tagihan(){
		// The kolektif flag is committed before the dialog and cleared only when the last row gets
		// a reply or times out.
		sp.setKolektif(true);
		sp.setCommit();
		// Resets the shared answer so the poll below waits; "1" starts sending and "2" ends the
		// loop.
		p.setValueDialog("-");
		p.setYesNoDialog(Daftar_kolektif_detail.this,"Anda Yakin Bayar Kolektif "+namaKol+"?", "BAYAR", "BATAL", true);
		new Thread(){
			public void run() {
				
				do {
					p.setDelay(1);
					if (p.getValueDialog().equals("1")) {
						runOnUiThread(new Runnable(){
							public void run() {
								p.setProgresdialog(Daftar_kolektif_detail.this, "", "Mohon tunggu");
								
							}
							
						});
						// Rows go out one at a time; the next send starts only after the previous
						// row's reply or timeout.
						for (int ct = 0; ct < formats.length; ct++){
						ym.setReceivedFrom("-");
						ym.setReceivedMsg("-");
						// Pay command is "PASCA.BYR" plus the row's stored fourth field and the
						// PIN.
						ym.sendMessanges(server.getYmCenter(),"PASCA.BYR"+formats[ct]+sp.getPin() ,sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),
								sp.getPin(),sp.getNama(),sp.getKode());
						timeout = 0;
						do {
							timeout++;
							p.setDelay(1);
							final int finalCt = ct;
							// Only at the last row are the progress dialog and the kolektif flag
							// closed, so earlier rows keep the dialog up.
							if (server.getYmSender().contains(ym.getReceivedFrom())) {
								if (ct == formats.length-1) {
									p.stopProgresdialog();
									 sp.setKolektif(false);
									 sp.setCommit();
								}
								msg = ym.getReceivedMsg();
								runOnUiThread(new Runnable(){
									public void run() {
								// A reply is written to the row only if it contains that row's
								// IDPEL; otherwise the cell keeps its old text.
								if (msg.contains(idpels[finalCt])) {
									// The reply is cut at " FORMAT BAYAR", or at ">" when that
									// marker is absent or at index 0, and kept whole when neither
									// is there. The words then break after
									// every fourth word, so w0 to w8 become "w0 w1 w2 w3 w4\nw5 w6
									// w7 w8\n".
									String[] msgs = msg.substring(0, (msg.indexOf(" FORMAT BAYAR")>0 ? msg.indexOf(" FORMAT BAYAR"):msg.indexOf(">")>=0 ? msg.indexOf(">"):msg.length())).split(" ");
									msg = "";
									for (int ms = 0; ms < msgs.length; ms++) {
										if (ms % 4 == 0 && ms != 0) 
											msg += msgs[ms]+"\n";
											else
										msg += msgs[ms]+" ";
									}tvRows[finalCt].setText(msg+"\n");
								}}});
							// Leaves the poll loop and moves on to the next row.
							break;
							}else if (timeout >= 480) {
								if (ct == formats.length-1) {
									p.stopProgresdialog();
									sp.setKolektif(false);
									 sp.setCommit();
								}
								runOnUiThread(new Runnable(){
									public void run() {
								tvRows[finalCt].setText("SEDANG PROSES, HUB CS");}});
								timeout = 0;
							break;
							}
						} while (true);
						}break;
					} else if (p.getValueDialog().equals("2")) {
					break;
					}	
				} while (true);
				
			}
			
		}.start();
	}
	/**
	 * Same send, poll and format steps as bayar_tagihan, but with the "PASCA." prefix and without
	 * touching the kolektif flag.
	 */
	private void cek_tagihan(){
		p.setValueDialog("-");
		p.setYesNoDialog(Daftar_kolektif_detail.this,"Anda Yakin Cek Kolektif "+namaKol+"?", "CEK", "BATAL", true);
		new Thread(){
			public void run() {
				do {
					p.setDelay(1);
					if (p.getValueDialog().equals("1")) {
						runOnUiThread(new Runnable(){
							public void run() {
								p.setProgresdialog(Daftar_kolektif_detail.this, "", "Mohon tunggu");
								
							}
							
						});
						for (int ct = 0; ct < formats.length; ct++){
							ym.setReceivedFrom("-");
							ym.setReceivedMsg("-");
							// Check command is "PASCA." plus the row's stored fourth field and the
							// PIN.
							ym.sendMessanges(server.getYmCenter(),"PASCA."+formats[ct]+sp.getPin() ,sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),
									sp.getPin(),sp.getNama(),sp.getKode());
							timeout = 0;
							do {
								timeout++;
								p.setDelay(1);
								final int finalCt = ct;
							if (server.getYmSender().contains(ym.getReceivedFrom())) {
								if (ct == formats.length-1) {
									p.stopProgresdialog();
								}
								msg = ym.getReceivedMsg();
								runOnUiThread(new Runnable(){
									public void run() {
								if (msg.contains(idpels[finalCt])) {
									String[] msgs = msg.substring(0, (msg.indexOf(" FORMAT BAYAR")>0 ? msg.indexOf(" FORMAT BAYAR"):msg.indexOf(">")>=0 ? msg.indexOf(">"):msg.length())).split(" ");
									msg = "";
									for (int ms = 0; ms < msgs.length; ms++) {
										if (ms % 4 == 0 && ms != 0) 
											msg += msgs[ms]+"\n";
											else
										msg += msgs[ms]+" ";
									}tvRows[finalCt].setText(msg+"\n");
								}
								}});
							break;
							} else if (timeout >= 480) {
								if (ct == formats.length-1) {
									p.stopProgresdialog();
								}
								runOnUiThread(new Runnable(){
								public void run() {
									// On timeout the cell gets the current value of the shared msg
									// field rather than a fixed notice.
									tvRows[finalCt].setText(msg);
								}
								});	timeout = 0;
							break;
							}
							} while (true);
						}	break;	
					} else if (p.getValueDialog().equals("2")) {
					break;}
				} while (true);
			}
			
		}.start();
	}
	/**
	 * pr, ip and na only fill the dialog text; psn is the prepared delete command that is sent.
	 */
	private void hapus(final String pr,final String ip,final String na,final String psn){
		p.setValueDialog("-");
		p.setYesNoDialog(Daftar_kolektif_detail.this,"Anda Yakin Hapus Produk "+pr+" ID Pelanggan "+ip+" Dari KOLEKTIF "+na+" ?",
				  "HAPUS", "BATAL", true);
		new Thread(){
			public void run() {
				do {
					p.setDelay(1);
					if (p.getValueDialog().equals("1")) {
						ym.setReceivedFrom("-");
						ym.setReceivedMsg("-");
						ym.sendMessanges(server.getYmCenter(), psn,sp.getImei(),sp.getTipe(),sp.getUsername(),
								sp.getPassword(),sp.getPin(),sp.getNama(),sp.getKode());
						runOnUiThread(new Runnable(){
							public void run() {
								p.setProgresdialog(Daftar_kolektif_detail.this, "", "Mohon tunggu");
								
							}
							
						});
						timeout = 0;
						do {
							timeout++;
							p.setDelay(1);
							// A reply from a listed sender containing "GAGAL" is shown in a
							// dialog; any other reply counts as success.
							if (server.getYmSender().contains(ym.getReceivedFrom())) {
								p.stopProgresdialog();
								 msg = ym.getReceivedMsg();
								 if (msg.contains("GAGAL")) {
									runOnUiThread(new Runnable(){
										public void run() {
											p.setDialog(Daftar_kolektif_detail.this, msg);
										}
										
									});
									
								}else {
									runOnUiThread(new Runnable(){
										public void run() {
											p.setToast(getBaseContext(), msg);
											// Clearing everything, header included, is needed
											// because setHarga rebuilds the header and all row
											// arrays from scratch.
											tbStatus.removeAllViewsInLayout();
											setHarga();
										}
										
									});
								}break;
							} else if (timeout >= 210) {
								// Delete gives up after 210 polls, fewer than check and pay, and
								// shows a connection notice.
								p.stopProgresdialog();
								runOnUiThread(new Runnable(){
								public void run() {
									p.setDialog(Daftar_kolektif_detail.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
								}
								});	timeout = 0;
								break;
							}
						} while (true);
						break;
					} else if (p.getValueDialog().equals("2")) {
						break;
					}
				} while (true);
			}
			
		}.start();
		
	}
}
