package com.payment.android.javapay.lain.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.payment.android.javapay.R;

import data.server;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

/**
 * Sends a STATTRXTGLTUJ request for one day plus an optional target, collects chunks until
 * SELESAI, and passes the text to Tcektransaksi.
 */
public class Cektransaksi extends Activity {

    private EditText etTujuan;
    private Spinner sTanggal;
    private Button bCek;

    private MyXMPP ym;
    private Sharedpref sp;
    private format f;
    private plugin p;

    private String msg;
    private String tujuan;
    private int tgl;
    private int timeout = 0;
    private String tanggal[];
    private String status[];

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
        // Both values get the same f.getNown() result and are committed before any request can be
        // sent.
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

    private void addListenerSpinner() {
        //untuk get data spinner
        sTanggal = (Spinner) findViewById(R.id.s_tanggal);

        //untuk masukkan array tanggal
        tanggal = new String[Integer.valueOf(f.getToday("dd"))];
        // With a day value of 15 from getToday("dd"), this makes 15 entries, "1/MM/yyyy" through
        // "15/MM/yyyy"; entry t holds day t+1.
        for (int t = 0; t < Integer.valueOf(f.getToday("dd")); t++)
            tanggal[t] = (t + 1) + f.getToday("/MM/yyyy");

        //untuk masukkan spinner sTanggal
        addItemsOnSpinner(tanggal, sTanggal);
        // The last entry, the highest day, is preselected.
        sTanggal.setSelection(tanggal.length - 1);
    }

    private void addListenerButton() {
        //untuk get data button
        etTujuan = (EditText) findViewById(R.id.et_tujuan);
        // Unlike the other check screens, the target field stays visible here and is sent with the
        // request.
        bCek = (Button) findViewById(R.id.b_cek);

        //untuk button ketika disentuh
        bCek.setOnClickListener(new View.OnClickListener() {
            // An empty target adds nothing, so position 4 sends STATTRXTGLTUJ.5; target ABC gives
            // STATTRXTGLTUJ.5.ABC. The received fields are set to "-" before sending so that an
            // older reply is not read as this one's.
            @Override
            public void onClick(View v) {
                //untuk ambil data etext
                tujuan = etTujuan.getText().toString();

                //untuk ambil data spinner
                tgl = sTanggal.getSelectedItemPosition() + 1;

                //untuk reset pesan yahoo messanger
                ym.setReceivedFrom("-");
                ym.setReceivedMsg("-");

                //untuk tambah titik pemisah jika tujuan diisi
                tujuan = tujuan.equals("") ? "" : "." + tujuan;

                //untuk kirim field
                ym.sendMessanges(server.getYmCenter(),
                        "STATTRXTGLTUJ." + tgl + tujuan,
                        sp.getImei(),
                        sp.getTipe(),
                        sp.getUsername(),
                        sp.getPassword(),
                        sp.getPin(),
                        sp.getNama(),
                        sp.getKode());

                //untuk show progress dialog
                p.setProgresdialog(Cektransaksi.this, "", "Mohon tunggu");
                // msg is emptied on every click because the poll below appends each chunk to it.
                msg = "";
                // Each wait counts its 90 polls from zero, also after a reply ended the last one.
                timeout = 0;

                //untuk thread get yahoo messanger
                new Thread() {
                    public void run() {
                        do {
                            // The limit is only checked when no message from the center is
                            // waiting, so incoming chunks are never cut off by it.
                            timeout++;
                            p.setDelay(1);

                            //untuk get data yahoo messanger
                            if (ym.getReceivedFrom().equals(server.getYmCenter())) {
                                //untuk pesan masuk
                                msg += ym.getReceivedMsg();
                                //untuk pesan selesai
                                if (msg.contains("SELESAI")) {
                                    //untuk simpan shared pref transaksi dan tanggal
                                    sp.setMsg(msg);
                                    // Tcektransaksi is started only after the reply and the date
                                    // text are committed.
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
                                            Intent c = new Intent(Cektransaksi.this, Tcektransaksi.class);
                                            startActivity(c);
                                            // This screen is closed after the next one starts.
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
                                        public void run() {
                                            //untuk show dialog cek gagal
                                            p.setDialog(Cektransaksi.this, msg.substring(msg.indexOf("GAGAL, ") + 7));
                                        }
                                    });

                                    //untuk stop progress show
                                    p.stopProgresdialog();

                                    //untuk stop progress thread
                                    break;
                                } else {
                                    //untuk reset
                                    ym.setReceivedFrom("-");
                                    // The chunk is already in msg; clearing the fields keeps it
                                    // from being appended again on the next poll.
                                    ym.setReceivedMsg("-");
                                }

                            } else if (timeout >= 90) {
                                //untuk stop progress show
                                p.stopProgresdialog();
                                //untuk show dialog gagal
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        p.setDialog(Cektransaksi.this, "TIMEOUT, Tidak ada respon dari server. " +
                                                "Silahkan periksa koneksi internet dan ulang kembali");
                                    }
                                });
                                // Reset so that the next click starts counting from zero.
                                timeout = 0;
                                break;
                            }
                        } while (true);
                    }
                }.start();
            }
        });
    }

    private void addItemsOnSpinner(String[] data, Spinner spinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, data);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }
}
