/*
 * Runs a two-step postpaid bill flow for a customer ID: a check request fetches the bill and fee,
 * and a successful check enables the pay request. Both requests are confirmed through a yes/no
 * dialog from plugin. A background thread then polls plugin's dialog value, logs the outgoing text
 * in tbHistory and sends it through MyXMPP to server.getYmCenter() with credentials from
 * Sharedpref. The check thread then polls messenger for a reply from server.getYmSender() and
 * fills the bill and fee views on the UI thread. Both number fields can be filled from the
 * contacts picker, which writes into whichever field etCari points at.
 */
package com.payment.android.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.server;

import database.tbHistory;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

/**
 * Keeps request inputs and the reply in fields because the worker threads and their posted
 * Runnables read them after onClick has returned.
 */
public class Halo extends Activity {

    private Button bBayar;
    private Button bCek;
    private Button bCari;//cari kontak
    private Button bCari2;//cari kontak

    /**
     * Written on the check thread and read by the Runnables it posts to the UI thread.
     */
    private String msg;//pesan balasan server

    /**
     * Holds either an empty string or the phone number with a leading dot, so it can be appended
     * straight to the request text.
     */
    private String hppelanggan;
    private String idpel;
    private EditText etIdpel;
    private EditText etHppelanggan;
    /**
     * Set to etIdpel or etHppelanggan just before each picker launch; contactPicked writes the
     * chosen number into it.
     */
    private EditText etCari;//cari kontak
    private TextView tvTagihan;
    private TextView tvFee;

    private format formatter;
    private plugin plugin;
    private MyXMPP messenger;
    /**
     * Counts one-tick waits for a reply on the check thread; reset to 0 before each wait and again
     * on timeout.
     */
    private int timeout =0;
    private tbHistory history;
    private Sharedpref sharedPref;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to route the
     * picker result to contactPicked.
     */
    private static final int RESULT_PICK_CONTACT =85500;
    /**
     * Reply split on "/"; only used inside the UI Runnable that parses the check reply.
     */
    private String[] parts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pascabayar);

        // Created here so the same messenger instance both sends requests and holds the received
        // sender and message read by the check thread.
        messenger = new MyXMPP();//nyala yahoonya
        messenger.isLogin();
        formatter = new format();//nyalain formatter
        plugin = new plugin();//nyalain plugin
        history = new tbHistory(this);//nyalain history bawaan

        sharedPref = new Sharedpref(this);
        /** catat waktu aktif dan timeout sesi **/
        sharedPref.setActive_time(formatter.getNown());
        // Active time and timeout are both stamped with the same current time, then committed
        // together.
        sharedPref.setTimeouts(formatter.getNown());
        sharedPref.setCommit();
        /** detect text edit box action **/
        addListenerEditText();
        /** detect button action **/
        addListenerButton();
    }

    /**
     * The watchers use bCek, bBayar and bCari2, which addListenerButton assigns right after this
     * in onCreate, so both must have run before any text change fires.
     */
    private void addListenerEditText() {
        /** mendeklarasikan variable edittext **/
        etIdpel = (EditText) findViewById(R.id.et_idpel);
        etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
        tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
        tvFee = (TextView) findViewById(R.id.tv_fee);

        // The phone field stays disabled until the ID is longer than 9 characters.
        etHppelanggan.setEnabled(false);

        etIdpel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

                /** deteksi kondisi untuk bertransaksi **/
                if (s.length()>9){
                    // An ID of 10 or more characters enables the phone field, the check button and
                    // the phone contact button.
                    etHppelanggan.setEnabled(true);
                    bCek.setEnabled(true);
                    // an edited ID must be checked again before it can be paid
                    bBayar.setEnabled(false);
                    bCari2.setEnabled(true);
                    /** auto filtering nomer hp **/
                    String nt = s.toString();
                    if (nt.contains(" ")){
                        nt = nt.replace(" ","");
                        etIdpel.setText(nt);
                    }
                    if (nt.contains("+62")){
                        nt = nt.replace("+62","0");
                        etIdpel.setText(nt);
                    }
                    if (nt.contains("-")){
                        nt = nt.replace("-","");
                        etIdpel.setText(nt);
                    }
                    if (nt.contains("(") || nt.contains(")")){
                        nt = nt.replace("(","").replace(")","");
                        etIdpel.setText(nt);
                    }
                }else{
                    // Shortening the ID to 9 characters or fewer disables the phone field and all
                    // three action buttons; the phone field keeps its text.
                    etHppelanggan.setEnabled(false);
                    bCek.setEnabled(false);
                    bBayar.setEnabled(false);
                    bCari2.setEnabled(false);
                }
            }
        });
        // Cleans the phone field the same way once it holds more than 3 characters; shorter text
        // is left as typed, and this watcher never toggles buttons.
        etHppelanggan.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                /** deteksi kondisi untuk bertransaksi **/
                if (s.length()>3){
                /** auto filtering nomer hp **/
                    String nt = s.toString();
                    if (nt.contains(" ")){
                        nt = nt.replace(" ","");
                        etHppelanggan.setText(nt);
                    }
                    if (nt.contains("+62")){
                        nt = nt.replace("+62","0");
                        etHppelanggan.setText(nt);
                    }
                    if (nt.contains("-")){
                        nt = nt.replace("-","");
                        etHppelanggan.setText(nt);
                    }
                    if (nt.contains("(") || nt.contains(")")){
                        nt = nt.replace("(","").replace(")","");
                        etHppelanggan.setText(nt);
                    }
                }
            }
        });

    }

    /** button listener **/
    private void addListenerButton() {

        /** mendeklarasikan variable button **/
        bBayar = (Button) findViewById(R.id.b_bayar);
        bCek = (Button) findViewById(R.id.b_cek);
        bCari = (Button) findViewById(R.id.b_cari);
        bCari2 = (Button) findViewById(R.id.b_cari2);

        // Check, pay and the phone contact button start disabled; only the ID watcher turns them
        // on.
        bCek.setEnabled(false);
        bBayar.setEnabled(false);
        bCari2.setEnabled(false);

        // The two contact buttons differ only in which field they point etCari at before opening
        // the picker.
        bCari.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etCari = etIdpel;
            pickContact(v);
            }
        });
        bCari2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etCari = etHppelanggan;
                pickContact(v);
            }
        });
        bCek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inputs are read on the UI thread before the worker starts; the worker then uses
                // these fields.
                idpel =etIdpel.getText().toString();
                hppelanggan =etHppelanggan.getText().toString();
                // Example: ID 1234567890 and phone 0812 give a request of "PASCA.HALO.1234567890."
                // followed by the stored PIN and ".0812"; an empty phone adds nothing after the
                // PIN.
                hppelanggan =!hppelanggan.isEmpty()? "."+hppelanggan:"";
                /** tampilan dialog **/
                plugin.setValueDialog("-");
                plugin.setYesNoDialog(Halo.this,
                        "Anda Yakin Melakukan Cek Kartu Halo Dengan ID Pelanggan " + idpel + "?","CEK","BATAL",false);

                new Thread() {
                    @Override
                    public void run() {
                        // Polls the dialog value once per setDelay(1): "1" sends the check, "2"
                        // ends the thread, anything else keeps waiting.
                        do {
                            plugin.setDelay(1);
                            if (plugin.getValueDialog().equals("1")) {
                                // Clearing the last sender and message to "-" before sending keeps
                                // an earlier reply from being taken for this one.
                                messenger.setReceivedFrom("-");
                                messenger.setReceivedMsg("-");
                                /** kirim pesan ke yahu id**/
                                history.open();
                                // The history row stores the literal text "pin" where the sent
                                // message carries the stored PIN; status "1" marks the outgoing
                                // request.
                                history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),"PASCA.HALO."+idpel+".pin"+hppelanggan,"1");
                                messenger.sendMessanges(server.getYmCenter(),"PASCA.HALO."+idpel+"."+sharedPref.getPin()+hppelanggan,
                                        sharedPref.getImei(),sharedPref.getTipe(),sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
                                        sharedPref.getNama(),sharedPref.getKode());
                                history.close();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        plugin.setProgresdialog(Halo.this, "", "Mohon tunggu");
                                    }
                                });
                                /** tunggu balasan server **/
                                timeout = 0;
                                do {
                                    // Counts setDelay(1) ticks of this check and gives up at 210.
                                    timeout+=1;
                                    plugin.setDelay(1);
                                    // A reply counts once the recorded sender is contained in
                                    // server.getYmSender(); otherwise the same pass checks the
                                    // tick limit.
                                    if (server.getYmSender().contains(messenger.getReceivedFrom())) {
                                        plugin.stopProgresdialog();
                                        /** menerima pesan balasan **/
                                        msg = messenger.getReceivedMsg();

                                        // A reply containing "GAGAL" is logged with status "3" and
                                        // clears the ID field, which through its watcher disables
                                        // check and pay again.
                                        if (msg.contains("GAGAL")){
                                            history.open();
                                            history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),msg,"3");
                                            history.close();
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    etIdpel.setText("");
                                                    plugin.setDialog(Halo.this, msg);
                                                }
                                            });
                                            break;
                                        }
                                        else{
                                            // Any other reply is logged with status "2" and parsed
                                            // on the UI thread.
                                            history.open();
                                            history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),msg,"2");
                                            history.close();
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // The reply is split on "/" and parts[1] must
                                                    // contain ".", "RP", "MODAL", "FEE" and "FORMAT".
                                                    // The amount runs from 3 chars after RP to 2 before
                                                    // MODAL: "RP:150000, MODAL" gives "150000". The bill
                                                    // text is parts[1] from index 2 up to the first ".".
                                                    // Any other reply is shown as it came.
                                                    parts = msg.split("/");

                                                    try {
                                                        tvTagihan.setText(
                                                                parts[1].substring(2,parts[1].indexOf("."))+"/"+
                                                                        parts[1].substring(parts[1].indexOf("RP")+3,parts[1].indexOf("MODAL")-2)+"/ -"
                                                        );
                                                        // The fee runs from 4 characters after "FEE" to 2
                                                        // before "FORMAT", so "FEE:2500, FORMAT" gives
                                                        // "2500".
                                                        tvFee.setText(parts[1].substring(parts[1].indexOf("FEE")+4,parts[1].indexOf("FORMAT")-2));
                                                        // This is the only place pay is enabled, reached
                                                        // only after both bill and fee parse.
                                                        bBayar.setEnabled(true);
                                                    } catch (RuntimeException e) {
                                                        // A missing marker makes indexOf return -1 and
                                                        // substring throw, and a reply without "/" fails on
                                                        // parts[1]; both end here.
                                                        plugin.setDialog(Halo.this, msg);
                                                    }
                                                }
                                            });
                                            break;
                                        }
                                    }else if (timeout >= 210){
                                        // Reached after 210 ticks with no matching sender; nothing
                                        // is written to history for a timeout.
                                        plugin.stopProgresdialog();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                plugin.setDialog(Halo.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                                            }
                                        });
                                        timeout = 0; break;
                                    }
                                } while (true);
                                // Also ends the outer polling loop, so each click sends at most
                                // one check.
                                break;
                            }else if (plugin.getValueDialog().equals("2")) {
                                break;
                            }
                        } while (true);
                    }
                }.start();
            }
        });

        // Pay sends PASCA.BYRHALO with the same ID, PIN and optional phone layout as the check,
        // and does not wait for any reply.
        bBayar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                idpel =etIdpel.getText().toString();
                hppelanggan =etHppelanggan.getText().toString();
                hppelanggan =!hppelanggan.isEmpty()? "."+hppelanggan:"";

                /** tampilan dialog **/
                plugin.setValueDialog("-");
                plugin.setYesNoDialog(Halo.this,
                        "Anda Yakin Membayar Kartu Halo Dengan ID Pelanggan " + idpel + "?","BAYAR","BATAL",false);

                new Thread() {
                    @Override
                    public void run() {
                        do {
                            plugin.setDelay(1);
                            if (plugin.getValueDialog().equals("1")) {
                                /** kirim pesan ke yahu id**/
                                history.open();
                                // Logged with status "1" like the check, again with the text "pin"
                                // in place of the stored PIN.
                                history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),"PASCA.BYRHALO."+idpel+".pin"+hppelanggan,"1");
                                messenger.sendMessanges(server.getYmCenter(),"PASCA.BYRHALO."+idpel+"."+sharedPref.getPin()+hppelanggan,
                                        sharedPref.getImei(),sharedPref.getTipe(),sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
                                        sharedPref.getNama(),sharedPref.getKode());
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        plugin.setToast(getBaseContext(),"Pembayaran Kartu Halo " + idpel + " sedang diproses");
                                    }
                                });
                                history.close();
                                // Closes the activity held in Payment.pA and then this one right
                                // after sending, without waiting for a reply.
                                Payment.pA.finish();
                                finish();
                                break;
                            }else if (plugin.getValueDialog().equals("2")) {
                                break;
                            }
                        } while (true);
                    }
                }.start();
            }
        });
    }
    public void pickContact(View v)
    {
        // Opens the system picker over phone-number rows; the chosen row comes back in
        // onActivityResult under RESULT_PICK_CONTACT.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled picker, is only logged; OK results with other
        // request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        } else {
            // gracefully handle failure
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data) {
        Cursor cursor = null;
        try {
            String phoneNo = null ;
            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            // "data1" is the number column for phone rows in ContactsContract, so the first row's
            // value is what lands in etCari.
            int  phoneIndex =
                    cursor.getColumnIndex("data1");
            phoneNo = cursor.getString(phoneIndex);
            etCari.setText(phoneNo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
