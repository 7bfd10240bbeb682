/*
 * Shows a screen for checking and paying a PDAM bill. A background thread loads the provider list
 * (codes and names) into pr and fills the spinner. The user enters a customer ID and an optional
 * phone number, which can be picked from contacts. The check button sends a "PASCA." command
 * through ym and polls ym for the reply, whose parts are shown as the bill and fee. The pay button
 * is enabled only after a parsed check reply; it sends a "PASCA.BYR" command and closes the screen
 * without waiting. Worker threads and click handlers share the fields kode, idpel, hppelanggan,
 * msg and timeout, and they learn the dialog answer by polling plugin.getValueDialog.
 */
package com.payment.android.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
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

public class Pdam extends Activity {
    private Spinner sProvider;
    private EditText etIdpel, etHppelanggan, etCari;
    private TextView tvTagihan, tvFee;
    private Button bCari, bCari2, bCek, bBayar;
    private format format;
    private tbHistory th;
    private MyXMPP ym;
    private plugin plugin;
    private provider pr;
    private Sharedpref sp;
    /**
     * These fields are set on the UI thread when a button is clicked and then read by that click's
     * worker thread. hppelanggan holds either "" or "." plus the number, so it can be appended
     * straight onto a command.
     */
    private String kode, idpel, msg, hppelanggan;
    /**
     * Holds the last check reply after it is split on "/", and is read only by the UI runnable
     * that fills the bill and fee views.
     */
    private String[] temps;
    /**
     * Counts polling passes while waiting for a check reply; the wait gives up after 210 calls to
     * plugin.setDelay(1).
     */
    private int timeout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdam);

        ym = new MyXMPP();
        ym.isLogin();

        format = new format();
        plugin = new plugin();
        pr = new provider();
        th = new tbHistory(this);
        sp = new Sharedpref(this);

        // Sets both the active time and the timeout mark in Sharedpref to the moment this screen
        // opens, then stores them together with setCommit.
        sp.setActive_time(format.getNown());
        sp.setTimeouts(format.getNown());
        sp.setCommit();

        // This starts the provider load before sProvider is looked up. The spinner is filled
        // through runOnUiThread, so that runnable runs after onCreate returns, when all the views
        // are already bound.
        setHarga();
        addListenerSpinner();
        addListenerEditText();
        addListenerButton();
    }

    private void addListenerSpinner() {
        sProvider = (Spinner) findViewById(R.id.s_provider);

        sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 of the provider table holds codes and row 1 holds names, both indexed by
                // spinner position. "PDAMPLB" switches the ID field to free text. Any other
                // provider restores numeric input only if the field is currently text, so moving
                // between two numeric providers keeps the typed ID. The spinner's initial
                // selection also triggers this.
                if(pr.getProviderPdam()[0][adapterView.getSelectedItemPosition()].equals("PDAMPLB"))
                {
                    etIdpel.setText("");
                    etIdpel.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                else if(etIdpel.getInputType() == InputType.TYPE_CLASS_TEXT)
                {
                    etIdpel.setText("");
                    etIdpel.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setHarga() {
        plugin.setProgresdialog(Pdam.this, "", "mohon tunggu..");

        new Thread() {
            public void run() {
                // The request includes the user's stored kode, and plugin.getURL returns the
                // response body, which is then decoded as JSON.
                String string_url=plugin.getURL("http://api.server.example/pulsa.php?h=pdam&k="+ sp.getKode());

                // a failed request ("xxx") or a list without its count leaves the screen
                try {
                    plugin.setDecode_json(string_url);

                    // "jk" gives the entry count, and entries are keyed "1" to "jk", each with a
                    // code "k" and a name "n". For jk=2, entry "1" fills column 0 and entry "2"
                    // fills column 1. A non-numeric count throws NumberFormatException, which the
                    // RuntimeException handler catches. A count of 0 gives an empty spinner.
                    int jk = Integer.valueOf(plugin.getDecode_json("jk"));
                    final String[][] hg = new String[2][jk];

                    for(int i=1; i<=jk; i++)
                    {
                        plugin.setDecode_json2(String.valueOf(i));
                        hg[0][i-1] = plugin.getDecode_json2("k");
                        hg[1][i-1] = plugin.getDecode_json2("n");
                    }

                    pr.setProviderPdam(hg);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Only the names row is shown. Row 0 stays in pr, so a spinner
                            // position can be mapped back to its code later.
                            addItemsOnSpinner(pr.getProviderPdam()[1], sProvider);
                        }
                    });
                } catch (RuntimeException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            plugin.setToast(getBaseContext(), "PERIKSA KONEKSI JARINGAN ANDA");
                            finish();
                        }
                    });
                }

                // Runs on both the success path and the failure path, so the dialog opened at the
                // start of setHarga is always dismissed.
                plugin.stopProgresdialog();
            }
        }.start();
    }

    private void addListenerEditText() {
        etIdpel = (EditText) findViewById(R.id.et_idpel);
        etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
        tvTagihan = (TextView) findViewById(R. id.tv_tagihan);
        tvFee = (TextView) findViewById(R.id.tv_fee);

        etHppelanggan.setEnabled(false);

        etIdpel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An ID of four or more characters (for example "1234") enables the phone field,
                // check and second contact search. Every edit disables pay, so a bill must be
                // re-checked after the ID changes.
                if(editable.length() > 3)
                {
                    etHppelanggan.setEnabled(true);
                    bCek.setEnabled(true);
                    bBayar.setEnabled(false);
                    bCari2.setEnabled(true);

                    String nt = editable.toString();

                    // Each setText fires this watcher again with the cleaned text, so cleaning
                    // repeats until no spaces, "+62", dashes or parentheses remain. For example,
                    // "+62 812-34" ends as "081234".
                    if(nt.contains(" ")){nt = nt.replace(" ", ""); etIdpel.setText(nt);}
                    if(nt.contains("+62")){nt = nt.replace("+62", "0"); etIdpel.setText(nt);}
                    if(nt.contains("-")){nt = nt.replace("-", ""); etIdpel.setText(nt);}
                    if(nt.contains("(") || nt.contains(")")){nt = nt.replace("(", "").replace(")", ""); etIdpel.setText(nt);}
                } else {
                    // Shortening the ID to three characters or fewer turns every action off, pay
                    // included.
                    etHppelanggan.setEnabled(false);
                    bCek.setEnabled(false);
                    bBayar.setEnabled(false);
                    bCari2.setEnabled(false);
                }
            }
        });

        etHppelanggan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Applies the same cleaning and re-entry through setText as the ID field, but
                // enables or disables nothing.
                if(editable.length() > 3)
                {
                    String nt = editable.toString();
                    if(nt.contains(" ")){nt = nt.replace(" ", ""); etHppelanggan.setText(nt);}
                    if(nt.contains("+62")){nt = nt.replace("+62", "0"); etHppelanggan.setText(nt);}
                    if(nt.contains("-")){nt = nt.replace("-", ""); etHppelanggan.setText(nt);}
                    if(nt.contains("(") || nt.contains(")")){nt = nt.replace("(", "").replace(")", ""); etHppelanggan.setText(nt);}
                }
            }
        });
    }

    private void addListenerButton() {
        bBayar = (Button) findViewById(R.id.b_bayar);
        bCek = (Button) findViewById(R.id.b_cek);
        bCari = (Button) findViewById(R.id.b_cari);
        bCari2 = (Button) findViewById(R.id.b_cari2);

        // These start disabled. The ID watcher turns them on once the ID has four or more
        // characters, and pay is turned on only by a parsed check reply.
        bCek.setEnabled(false);
        bBayar.setEnabled(false);
        bCari2.setEnabled(false);

        bCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // etCari records which field the contact picker result goes into; contactPicked
                // writes the chosen number there.
                etCari = etIdpel;
                Pdam.this.pickContact(view);
            }
        });

        bCari2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etCari = etHppelanggan;
                Pdam.this.pickContact(view);
            }
        });

        bCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idpel = etIdpel.getText().toString();
                // The provider code is taken from the loaded table at the current spinner
                // position, so this depends on setHarga having succeeded.
                kode = pr.getProviderPdam()[0][sProvider.getSelectedItemPosition()];
                hppelanggan = etHppelanggan.getText().toString();

                // For example, "0812" becomes ".0812" and is appended after the PIN; an empty
                // field adds nothing to the command.
                if(!hppelanggan.isEmpty()){hppelanggan="."+hppelanggan;}else{hppelanggan="";}

                // Resetting the answer to "-" keeps the worker loop waiting until the user answers
                // this dialog.
                plugin.setValueDialog("-");
                plugin.setYesNoDialog(Pdam.this, "Anda Yakin Melakukan Cek " + sProvider.getSelectedItem().toString() + " Dengan ID Pelanggan " + idpel + "?", "CEK", "BATAL", false);

                new Thread() {
                    public void run() {
                        // Wait for the dialog answer: "1" confirms, "2" cancels
                        do{
                            plugin.setDelay(1);

                            if(plugin.getValueDialog().equals("1")) {
                                // Clears the last sender and message before sending, so the reply
                                // check below does not start from an earlier reply.
                                ym.setReceivedFrom("-");
                                ym.setReceivedMsg("-");
                                th.open();
                                // The history row records the literal text "pin" where the sent
                                // command carries sp.getPin(). Status "1" marks the request;
                                // replies are later logged with "2" or "3".
                                th.insertHistory(format.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA." + kode + "." + idpel + ".pin" + hppelanggan, "1");
                                ym.sendMessanges(server.getYmCenter(), "PASCA." + kode + "." + idpel + "." + sp.getPin() + hppelanggan, sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
                                th.close();

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        plugin.setProgresdialog(Pdam.this,"","Mohon tunggu");
                                    }
                                });

                                timeout=0;
                                // Poll for the server's reply until the timeout count is reached
                                do{
                                    timeout++;
                                    plugin.setDelay(1);

                                    // A reply counts as arriving once ym's last sender appears in
                                    // server.getYmSender(); the first match ends the wait.
                                    if(server.getYmSender().contains(ym.getReceivedFrom()))
                                    {
                                        plugin.stopProgresdialog();
                                        msg = ym.getReceivedMsg();

                                        // A reply containing "GAGAL" is logged with status "3",
                                        // clears the ID (which also disables the buttons through
                                        // the watcher) and is shown as it is.
                                        if(msg.contains("GAGAL"))
                                        {
                                            th.open();
                                            th.insertHistory(format.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
                                            th.close();

                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    etIdpel.setText("");
                                                    plugin.setDialog(Pdam.this, msg);
                                                }
                                            });
                                        } else {
                                            th.open();
                                            th.insertHistory(format.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
                                            th.close();

                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    temps = msg.split("/");
                                                    try {
                                                        // The bill line is made from part 1 minus its first
                                                        // two characters, the amount in part 3, and part 2.
                                                        // The amount runs from three characters after "RP"
                                                        // to two characters before "MODAL", so "RP 15.000,
                                                        // MODAL" gives "15.000".
                                                        tvTagihan.setText(temps[1].substring(2) + "/" + temps[3].substring(temps[3].indexOf("RP") + 3, temps[3].indexOf("MODAL") - 2) + "/" + temps[2]);
                                                        // The fee runs from four characters after "FEE" to
                                                        // two characters before "FORMAT", so "FEE 2.500,
                                                        // FORMAT" gives "2.500".
                                                        tvFee.setText(temps[3].substring(temps[3].indexOf("FEE") + 4, temps[3].indexOf("FORMAT") - 2));

                                                        bBayar.setEnabled(true);
                                                    } catch (RuntimeException e) {
                                                        plugin.setDialog(Pdam.this, msg);
                                                    }
                                                }
                                            });
                                        }
                                        // Ends the worker thread after the first reply, so at most
                                        // one reply is handled per check.
                                        return;
                                    }

                                }while(timeout<210);
                                // Reached only after all 210 polling passes go by without a
                                // matching sender.
                                plugin.stopProgresdialog();

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        plugin.setDialog(Pdam.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                                    }
                                });
                                timeout=0;
                                return;
                            }else if(plugin.getValueDialog().equals("2")) {
                                // Cancelling ends the thread without sending or logging anything.
                                return;
                            }

                        }while(true);
                    }
                }.start();
            }
        });

        bBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idpel = etIdpel.getText().toString();
                kode = pr.getProviderPdam()[0][sProvider.getSelectedItemPosition()];
                hppelanggan = etHppelanggan.getText().toString();

                if(!hppelanggan.isEmpty()){hppelanggan="."+hppelanggan;}else{hppelanggan="";}

                plugin.setValueDialog("-");
                plugin.setYesNoDialog(Pdam.this, "Anda Yakin Membayar " + sProvider.getSelectedItem().toString() + " Dengan ID Pelanggan " + idpel + "?", "BAYAR", "BATAL", false);

                new Thread() {
                    public void run() {
                        do{
                            plugin.setDelay(1);

                            if(plugin.getValueDialog().equals("1")) {
                                th.open();
                                // The pay path does not wait for a reply. It logs status "1",
                                // sends, queues a toast and closes this screen from the worker
                                // thread.
                                th.insertHistory(format.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYR" + kode + "." + idpel + ".pin" + hppelanggan, "1");
                                ym.sendMessanges(server.getYmCenter(), "PASCA.BYR" + kode + "." + idpel + "." + sp.getPin() + hppelanggan, sp.getImei(), sp.getTipe(), sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        plugin.setToast(getBaseContext(), "Pembayaran " + sProvider.getSelectedItem().toString() + " " + idpel + " sedang diproses");
                                    }
                                });
                                th.close();
                                Payment.pA.finish();
                                Pdam.this.finish();
                                return;
                            }else if(plugin.getValueDialog().equals("2")) {
                                return;
                            }

                        }while(true);
                    }
                }.start();
            }
        });
    }

    public void addItemsOnSpinner(String items[], Spinner sItems) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sItems.setAdapter(dataAdapter);
    }

    /**
     * Request code that onActivityResult uses to match the contact picker's result.
     */
    private static final int RESULT_PICK_CONTACT =85500;

    public void pickContact(View v)
    {
        // Picking from the phone data URI returns a URI for a single phone-number row, not for a
        // whole contact.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A cancelled or failed pick, or an unknown request code with an OK result, leaves the
        // target field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case (RESULT_PICK_CONTACT):
                    contactPicked(data);
                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data) {
        Cursor cursor = null;
        try {
            String phoneNo = null;
            Uri uri = data.getData();
            // A null projection returns all columns of the picked row. The cursor is moved to its
            // first row before the NUMBER column is read.
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int  phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneNo = cursor.getString(phoneIndex);
            // Setting the text fires that field's watcher, so a picked number such as "+62
            // 812-3456" is cleaned to "08123456".
            etCari.setText(phoneNo);

        } catch (Exception e) {
            // Any failure, such as a missing result URI or an empty cursor, is only printed, and
            // the field stays unchanged.
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the success path and the error path; it stays null if
            // the query was never reached.
            if (cursor != null) cursor.close();
        }
    }
}
