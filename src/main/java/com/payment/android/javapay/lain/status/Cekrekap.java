/*
 * Runs the same date-pick, send and wait flow as the movement screen, but asks for a transaction
 * recap with "REKTRXTGL.<day>" and opens Tcekrekap. Unlike that screen, the first message from the
 * server account is taken whole as the reply, with no end or failure marker checked. A tbHistory
 * handle is opened on each click and closed on both ways out of the waiting thread: a reply or the
 * 90-poll timeout. The reply and the chosen date label are passed on to the result screen through
 * Sharedpref.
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

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Cekrekap extends Activity {

    private EditText etTujuan;
    private TextView tvTujuan;
    private Spinner sTanggal;
    private Button bCek;

    private MyXMPP ym;
    private Sharedpref sp;
    /**
     * History table helper, opened on each click and closed by the waiting thread.
     */
    private tbHistory th;
    private plugin p;
    private format f;

    private String msg;
    private int tgl;
    /**
     * Poll counter shared between the click handler and the waiting thread.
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

        //untuk inisialisasi plugin
        p = new plugin();

        //untuk inisialisasi sqlite history
        th = new tbHistory(this);

        //untuk inisialisasi shared pref
        sp = new Sharedpref(this);
        // Both times get the same current value and are written by the single commit that follows.
        sp.setTimeouts(f.getNown());
        sp.setActive_time(f.getNown());
        sp.setCommit();

        addListenerSpinner();
        addListenerButton();
    }

    /**
     * Builds day labels from the 1st up to today of the current month; on day 12 the spinner holds
     * twelve entries and starts on the twelfth.
     */
    private void addListenerSpinner() {
        //untuk get data spinner
        sTanggal = (Spinner) findViewById(R.id.s_tanggal);

        //untuk masukkan array tanggal
        tanggal = new String[Integer.valueOf(f.getToday("dd"))];
        for (int t = 0; t < Integer.valueOf(f.getToday("dd")); t++)
            tanggal[t] = (t + 1) + f.getToday("/MM/yyyy");

        //untuk masukkan spinner sTanggal
        addItemsOnSpinner(tanggal, sTanggal);
        sTanggal.setSelection(tanggal.length - 1);
    }

    private void addListenerButton() {
        //untuk get data button
        etTujuan = (EditText) findViewById(R.id.et_tujuan);
        // The destination field in the shared layout plays no part in a recap query, so it and its
        // label are hidden.
        etTujuan.setVisibility(View.GONE);
        tvTujuan = (TextView) findViewById(R.id.tv_tujuan);
        tvTujuan.setVisibility(View.GONE);
        bCek = (Button) findViewById(R.id.b_cek);
        bCek.setText("Cek Rekap");

        //untuk button ketika disentuh
        bCek.setOnClickListener(new View.OnClickListener() {
            // Each click sends one recap command and starts its own waiting thread; the spinner
            // position plus one is the day, so position 0 sends "REKTRXTGL.1".
            @Override
            public void onClick(View v) {
                //untuk open sqlite
                th.open();

                //untuk ambil data spinner
                tgl = sTanggal.getSelectedItemPosition() + 1;

                //untuk reset pesan yahoo messanger
                ym.setReceivedFrom("-");
                // Clearing both fields before sending keeps a reply left over from an earlier
                // query from being taken as this one's answer.
                ym.setReceivedMsg("-");

                //untuk kirim field
                ym.sendMessanges(server.getYmCenter(),
                        "REKTRXTGL." + tgl,
                        sp.getImei(),
                        sp.getTipe(),
                        sp.getUsername(),
                        sp.getPassword(),
                        sp.getPin(),
                        sp.getNama(),
                        sp.getKode());

                //untuk show progress dialog
                p.setProgresdialog(Cekrekap.this, "", "Mohon tunggu");
                // Starts each request with an empty reply.
                msg = "";

                //untuk thread get yahoo messanger
                new Thread() {
                    public void run() {
                        do {
                            // One step per poll; the timeout branch fires once this reaches 90
                            // with no reply from the server account.
                            timeout++;
                            p.setDelay(1);

                            //untuk get data yahoo messanger
                            if (ym.getReceivedFrom().equals(server.getYmCenter())) {
                                //untuk pesan masuk
                                msg = ym.getReceivedMsg();
                                //untuk simpan shared pref rekap
                                sp.setMsg(msg);
                                // The reply is stored with the date label chosen in the spinner so
                                // the recap screen can show both.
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
                                        Intent c = new Intent(Cekrekap.this, Tcekrekap.class);
                                        // Finishing after the switch keeps this form out of the
                                        // back stack.
                                        startActivity(c);
                                        finish();
                                    }
                                });

                                // The close runs on the waiting thread right after the screen
                                // change is posted, and the posted Runnable runs later on the UI
                                // thread.
                                th.close();
                                break;

                            } else if (timeout >= 90) {
                                //untuk stop progress show
                                p.stopProgresdialog();

                                    /*
                                     * UI
                                     */
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        //untuk show dialog gagal
                                        p.setDialog(Cekrekap.this, "TIMEOUT, Tidak ada respon dari server. " +
                                                "Silahkan periksa koneksi internet dan ulang kembali");
                                    }
                                });

                                //untuk reset timeout
                                timeout = 0;
                                // Closing here as well gives every open made by a click a matching
                                // close, whichever way the wait ends.
                                th.close();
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
