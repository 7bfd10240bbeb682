/*
 * Shows the movement reply left in Sharedpref by Cekmutasi as a table with time, description and
 * amount columns, under the stored date label. The reply is split into lines, and only lines
 * containing "|" become rows. After the table is built both stored values are set to "-", so a
 * reply is displayed once. The update button reopens Cekmutasi for a new query.
 */
package com.payment.android.javapay.lain.status;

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

import library.Sharedpref;

public class Tcekmutasi extends Activity {

    private TextView tvTanggal;
    private TableRow tbRow;
    private TableLayout tbStatus;
    private TextView tvRow;
    private Button bUpdate;

    private Sharedpref sp;

    private String header[];
    private String col[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //untuk tampil view
        setContentView(R.layout.activity_table);

        //untuk inisialisasi sharedpref
        sp = new Sharedpref(this);

        //untuk klik button
        addListenerButton();

        //untuk tampil table
        addRowColumnTable(String.valueOf(sp.getMsg()).split("\n"));
    }

    /**
     * Must run before the table is built, because building it resets the stored date label to "-".
     */
    public void addListenerButton() {
        //untuk get tanggal
        tvTanggal = (TextView) findViewById(R.id.tv_tanggal);
        tvTanggal.setText(sp.getTemp());
        //untuk get data button
        bUpdate = (Button) findViewById(R.id.b_update);

        //untuk button ketika disentuh
        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //untuk pindah activity
                Intent c = new Intent(Tcekmutasi.this, Cekmutasi.class);
                startActivity(c);
                // Finishing here keeps the old result from staying under the new query form.
                finish();
            }
        });
    }


    /**
     * Adds a black header row of three bold white cells, then one white row per reply line
     * containing "|".
     */
    private void addRowColumnTable(String ms[]) {
        //untuk header table
        header = new String[3];
        header[0] = "JAM";
        header[1] = "KETERANGAN";
        header[2] = "JUMLAH";

        tbStatus = (TableLayout) findViewById(R.id.tb_status); //mendefinisikan tabel
        tbStatus.setBackgroundColor(Color.BLACK); //warna background tabel
        tbRow = new TableRow(this);
        tbRow.setBackgroundColor(Color.BLACK); //warna background baris

        //menambahkan header table
        for (String head : header) {
            tvRow = new TextView(this);
            tvRow.setPadding(13, 2, 3, 2);
            tvRow.setTextSize(13);
            tvRow.setTypeface(null, Typeface.BOLD);
            tvRow.setText(head);
            tvRow.setTextColor(Color.WHITE); //warna header
            tvRow.setGravity(Gravity.CENTER);
            tbRow.addView(tvRow);
        }

        tbStatus.addView(tbRow);
        for (String m : ms) {
            // Lines without "|" add no row.
            if (m.contains("|")) {
                //untuk pecah data pesan
                col = m.split("[|]");
                tbRow = new TableRow(this);
                tbRow.setBackgroundColor(Color.WHITE);

                // Cells are counted from 1, so the third cell, the amount, is right-aligned and
                // all others left-aligned; a line with more than three fields adds extra
                // left-aligned cells to its row.
                int colom = 0;
                //untuk data tabel
                for (String c : col) {
                    tvRow = new TextView(this);
                    tvRow.setTextSize(12);
                    tvRow.setText(c);
                    tvRow.setTextColor(Color.BLACK); //warna isi text table
                    colom++;

                    //untuk rata kanan kolom jumlah
                    if (colom == 3)
                        tvRow.setGravity(Gravity.RIGHT);
                    else
                        tvRow.setGravity(Gravity.LEFT);
                    tbRow.addView(tvRow);
                }
                tbStatus.addView(tbRow);
            }
        }

        //untuk reset shared pref list transaksi
        sp.setMsg("-");
        // With the reply and label set to "-", opening this screen again without a new query shows
        // only the header, since "-" has no "|".
        sp.setTemp("-");
        sp.setCommit();
    }
}
