/*
 * Lets the user pick a day of the current month and asks the messaging server for that day's
 * account movement list, then hands the reply to Tcekmutasi. onCreate stores the active and
 * timeout times, fills the date spinner and wires the button. A click sends a "STATMUTTGL.<day>"
 * command through MyXMPP and starts a background thread that polls the received-message fields of
 * that same MyXMPP object. Reply chunks from the server account are joined until one carries the
 * end or failure marker, or the poll count reaches 90. On success the joined text and the chosen
 * date label go into Sharedpref before the next screen opens, because Tcekmutasi reads them from
 * there.
 */
package com.payment.android.javapay.lain.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.server;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Cekmutasi extends Activity {

    private EditText etTujuan;
    private TextView tvTujuan;
    private Spinner sTanggal;
    private Button bCek;

    private MyXMPP ym;
    private Sharedpref sp;
    private format f;
    private plugin p;

    /**
     * Reply text joined across polls; the failure dialog posted to the UI thread reads it after
     * the waiting thread has stopped appending.
     */
    private String msg;
    /**
     * Day of month sent to the server, derived from the spinner position.
     */
    private int tgl;
    /**
     * Poll counter shared between the click handler and the waiting thread; reaching 90 ends the
     * wait.
     */
    private int timeout = 0;
    private String tanggal[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //untuk tampil view
        setContentView(R.layout.activity_cek);

        //untuk inisialisasi yahoo messanger
        ym = new MyXMPP();
        ym.isLogin();

        //untuk inisialisasi format
        f = new format();

        //untuk inisialisasi sharedpref
        sp = new Sharedpref(this);
        // Both times get the same current value from f.getNown() and are written together by the
        // single commit below.
        sp.setActive_time(f.getNown());
        sp.setTimeouts(f.getNown());
        sp.setCommit();

        //untuk inisialisasi plugin
        p = new plugin();

        //untuk masukkan tanggal
        addListenerSpinner();

        //untuk klik button
        addListenerButton();
    }

    /**
     * Fills the spinner with one label per day from the 1st up to today, so only past days and
     * today of this month can be chosen.
     */
    private void addListenerSpinner() {
        //untuk get data spinner
        sTanggal = (Spinner) findViewById(R.id.s_tanggal);

        //untuk masukkan array tanggal
        tanggal = new String[Integer.valueOf(f.getToday("dd"))];
        // The bound is the parsed day of month, so a day value of "05" yields five labels,
        // "1/MM/yyyy" through "5/MM/yyyy", with the current month and year filled in.
        for (int t = 0; t < Integer.valueOf(f.getToday("dd")); t++)
            tanggal[t] = (t + 1) + f.getToday("/MM/yyyy");

        //untuk masukkan spinner sTanggal
        addItemsOnSpinner(tanggal, sTanggal);
        // Preselects the last label, which is today.
        sTanggal.setSelection(tanggal.length - 1);
    }

    private void addListenerButton() {
        //untuk get data button
        etTujuan = (EditText) findViewById(R.id.et_tujuan);
        // The shared layout carries a destination field that this query does not use, so the field
        // and its label are hidden.
        etTujuan.setVisibility(View.GONE);
        tvTujuan = (TextView) findViewById(R.id.tv_tujuan);
        tvTujuan.setVisibility(View.GONE);
        bCek = (Button) findViewById(R.id.b_cek);
        bCek.setText("Cek Mutasi");

        //untuk button ketika disentuh
        bCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //untuk ambil data spinner
                tgl = sTanggal.getSelectedItemPosition() + 1;

                //untuk reset pesan yahoo messanger
                ym.setReceivedFrom("-");
                // Both fields are set to "-" before sending so the waiting thread cannot take an
                // earlier reply as the answer to this command; choosing the third label gives
                // position 2, tgl 3 and the command "STATMUTTGL.3".
                ym.setReceivedMsg("-");

                //untuk kirim field
                ym.sendMessanges(server.getYmCenter(),
                        "STATMUTTGL." + tgl,
                        sp.getImei(),
                        sp.getTipe(),
                        sp.getUsername(),
                        sp.getPassword(),
                        sp.getPin(),
                        sp.getNama(),
                        sp.getKode());

                //untuk show progress dialog
                p.setProgresdialog(Cekmutasi.this, "", "Mohon tunggu");
                // Starts the reply empty so chunks from an earlier click are not carried into this
                // one.
                msg = "";
                // Each wait counts its 90 polls from zero, also after a reply ended the last one.
                timeout = 0;

                //untuk thread get yahoo messanger
                new Thread() {
                    public void run() {
                        do {
                            // The counter is not reset when a chunk arrives, so the 90 polls bound
                            // the whole reply, not the gap between chunks.
                            timeout++;
                            p.setDelay(1);

                            //untuk get data yahoo messanger
                            if (ym.getReceivedFrom().equals(server.getYmCenter())) {
                                //untuk pesan masuk
                                msg += ym.getReceivedMsg();
                                //untuk pesan selesai
                                if (msg.contains("SELESAI")) {
                                    //untuk simpan shared pref list mutasi dan tanggal
                                    sp.setMsg(msg);
                                    // The date label is read from the spinner when the reply
                                    // completes and stored beside it as the heading for the result
                                    // screen.
                                    sp.setTemp(sTanggal.getSelectedItem().toString());
                                    sp.setCommit();

                                    //untuk stop progress show
                                    p.stopProgresdialog();

                                        /*
                                         * UI
                                         */
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            //untuk pindah activity
                                            Intent c = new Intent(Cekmutasi.this, Tcekmutasi.class);
                                            // The form is finished right after starting the result
                                            // screen, so going back does not return to it.
                                            startActivity(c);
                                            finish();
                                        }
                                    });
                                    break;
                                    //untuk pesan cek gagal
                                } else if (msg.contains("CEK GAGAL")) {
                                        /*
                                         * UI
                                         */
                                    runOnUiThread(new Runnable() {
                                        // Shows only the server's reason, the text after "GAGAL, "
                                        // whose seven characters are skipped, so "CEK GAGAL,
                                        // alasan" shows "alasan".
                                        public void run() {
                                            //untuk show dialog cek gagal
                                            p.setDialog(Cekmutasi.this, msg.substring(msg.indexOf("GAGAL, ") + 7));
                                        }
                                    });

                                    //untuk stop progress show
                                    p.stopProgresdialog();

                                    //untuk stop progress thread
                                    break;
                                } else {
                                    //untuk reset
                                    ym.setReceivedFrom("-");
                                    // A chunk with neither marker stays in msg, and the fields are
                                    // reset so the same chunk is not appended again on the next
                                    // poll.
                                    ym.setReceivedMsg("-");
                                }

                            } else if (timeout >= 90) {
                                //untuk stop progress show
                                p.stopProgresdialog();
                                //untuk show dialog gagal
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        p.setDialog(Cekmutasi.this, "TIMEOUT, Tidak ada respon dari server. " +
                                                "Silahkan periksa koneksi internet dan ulang kembali");
                                    }
                                });
                                // The timeout branch is reached only on a poll where nothing from
                                // the server account is waiting.
                                timeout = 0;
                                break;
                            }
                        } while (true);
                    }
                }.start();
            }
        });
    }

    /**
     * Binds the labels to the spinner using the platform's stock item and dropdown layouts.
     */
    private void addItemsOnSpinner(final String[] data, Spinner spinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, data);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }
}
