/*
 * Shows a table of products with their admin charge and fee, fetched from a report URL keyed by
 * the stored code. setAdminfee fetches and decodes the JSON on a background thread, flattens it
 * into newline-separated lines of three "|"-joined values, and hands them to addRowColumnTable on
 * the UI thread, which builds one table row per line. A fetch result of "xxx" instead shows a
 * network error and closes the activity once the dialog value becomes "1".
 */
package com.payment.android.javapay.payment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import library.Sharedpref;
import library.plugin;

public class Harga extends Activity {
    private TableLayout tbStatus;
    private TableRow tbRow;
    private String[] col;
    private String[] header;

    private int index;

    private String message;
    private plugin plugin;
    private Sharedpref sharedPref;
    private TextView tvRow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table2);
        sharedPref = new Sharedpref(this);
        plugin = new plugin();
        setAdminfee();
    }

    private void setAdminfee(){
        // Opened here on the UI thread and stopped from the worker on both the failure and the
        // success path.
        plugin.setProgresdialog(this, "", "mohon tunggu..");
        new Thread() {
            @Override
            public void run() {
                String getUrl = plugin.getURL("https://report.example/pulsa.php?h=hargappob&k=" + sharedPref.getKode());
                // "xxx" is the only failure value checked; any other body is decoded as JSON.
                if (getUrl.equals("xxx")) {
                    plugin.stopProgresdialog();
                    plugin.setValueDialog("-");//untuk mengatasi data yang dipakai untuk kelanjutan proses +value
                    runOnUiThread(new Runnable() {
                        public void run() {
                            plugin.setDialog(Harga.this,"PERIKASA KONEKSI JARINGAN ANDA");
                        }
                    });
                    // Waits in one-tick steps until the dialog value is "1", then closes this
                    // activity.
                    while (true){
                        plugin.setDelay(1);
                        if(plugin.getValueDialog().equals("1")){
                            break;
                        }
                    }
                    finish();

                }else{
                    plugin.setDecode_json(getUrl);
                    // "jk" gives the entry count and entries are keyed "1" through that count;
                    // with count 2 the text becomes two lines such as "A|1|2" and "B|3|4" once the
                    // trailing newline is cut.
                    int count = Integer.valueOf(plugin.getDecode_json("jk"));
                    message ="";
                    for (int i = 1; i <= count; i++) {
                        plugin.setDecode_json2(String.valueOf(i));
                        message=message+plugin.getDecode_json2("n")+"|"+plugin.getDecode_json2("a")+"|"+plugin.getDecode_json2("f")+"\n";
                    }
                    // A count of 0 leaves the text empty; splitting it yields one empty line,
                    // which has no "|" and is skipped, so only the header shows.
                    if (!message.isEmpty()) {
                        message = message.substring(0,message.length()-1);
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            addRowColumnTable(message.split("\n"));
                        }
                    });
                    plugin.stopProgresdialog();
                }
            }
        }.start();
    }

    /**
     * Adds a bold centred header row, then one row per line that contains "|"; the split uses
     * "[|]" because a bare "|" is regex alternation. The first column is left-aligned and the rest
     * right-aligned, and each call appends to the table without clearing it.
     */
    private void addRowColumnTable(String[] msg) {
        header = new String[]{"PRODUK", "ADMIN", "FEE"};
        tbStatus = (TableLayout) findViewById(R.id.tb_status);
        tbRow = new TableRow(this);

        for (String head : header) {
            tvRow = new TextView(this);
            tvRow.setPadding(23,2,23,2);
            tvRow.setTextSize(13);
            tvRow.setTypeface(null, Typeface.BOLD);
            tvRow.setText(head);
            tvRow.setTextColor(Color.BLACK);
            tvRow.setGravity(Gravity.CENTER);
            tbRow.addView(tvRow);
        }
        tbStatus.addView(tbRow);
        for (String msgs : msg) {
            if(msgs.contains("|")){
                col = msgs.split("[|]");
                tbRow = new TableRow(this);
                tbRow.setBackgroundColor(Color.WHITE);
                index = 0;
                for (String cols : col) {
                    tvRow = new TextView(this);
                    tvRow.setTextSize(12);
                    tvRow.setText(cols);
                    tvRow.setPadding(23,2,23,2);
                    tvRow.setTextColor(Color.BLACK);
                    if (index == 0) {
                        tvRow.setGravity(Gravity.LEFT);
                    } else {
                        tvRow.setGravity(Gravity.RIGHT);
                    }
                    tbRow.addView(tvRow);
                    index = index + 1;
                }
                tbStatus.addView(tbRow);
            }
        }
    }

}
