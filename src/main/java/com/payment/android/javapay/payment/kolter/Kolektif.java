/*
 * Lets the user add a customer ID for a chosen product to a named collective group by sending an
 * add command through the messenger, then waits for the server's reply. onCreate reads the group
 * id and name from the launching intent, wires the ID field, both spinners and both buttons, and
 * starts a background load of the product list into sProduk. The ID field gates the rest of the
 * form: with fewer than three characters the product spinner, the free-text name field and the add
 * button stay disabled. Tapping add asks for confirmation, sends the command, then polls the
 * messenger's shared received-from and received-message values once per delay tick. On success it
 * reopens either the group detail screen or the group list; the contact picker fills the ID field
 * with a phone number.
 */
package com.payment.android.javapay.payment.kolter;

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

import com.payment.android.javapay.R;

import data.provider;
import data.server;

import java.util.Arrays;

import library.Sharedpref;
import library.plugin;
import library.MyXMPP;

public class Kolektif extends Activity {

    private EditText etIdpel,etNama;
    private Button bCari,bTambah;
    private Spinner sProduk,sNama;

    private plugin pluginHelper;
    private provider productProvider;
    private Sharedpref prefs;
    private MyXMPP messenger;

    /**
     * Counts polling ticks while waiting for the server reply; it is set to 0 before each wait and
     * again on timeout, and the wait gives up at 210 ticks.
     */
    private int timeout = 0;
    /**
     * Request code for the contact picker, matched again in onActivityResult.
     */
    private static final int RESULT_PICK_CONTACT = 85500;
    private String kode,idpel,nama,msg,namas,namaKol;
    /**
     * Holds "*grup*" followed by the group names, so index 0 of sNama is the slot for typing a new
     * group name.
     */
    private String[] temp;
    /**
     * selected is the sNama position first shown; after a successful add it is compared with the
     * current position to choose which screen to reopen.
     */
    private int selected,id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kolektif);
        messenger = new MyXMPP();
        messenger.isLogin();
        prefs = new Sharedpref(this);
        pluginHelper=new plugin();
        productProvider=new provider();
        // The launching intent must carry extras, because getExtras() is dereferenced directly
        // here and again in later code.
        id = getIntent().getExtras().getInt("id");
        namaKol = getIntent().getExtras().getString("namaKol");
        // The spinner listeners read etIdpel, so the edit-text setup has to run first, and
        // setHarga fills sProduk, so it has to run after addListenerSpinner.
        addListenerEditText();
        addListenerSpinner();
        setHarga();
        addListenerButton();
    }

    private void addListenerSpinner() {
        sProduk = (Spinner) findViewById(R.id.s_produk);
        sNama = (Spinner) findViewById(R.id.s_nama);
        sProduk.setEnabled(false);
        sNama.setEnabled(false);
        namas = getIntent().getExtras().getString("nama");
        // namas is a comma-separated list; for example "A,B" becomes ["*grup*","A","B"].
        temp = ("*grup*,"+namas).split(",");
        addItemsOnSpinner(temp, sNama);
        // An empty namaKol selects the placeholder at 0; otherwise it selects the group's position
        // in temp, for example "B" gives 2.
        selected = namaKol.equals("")?0:Arrays.asList(temp).indexOf(namaKol);
        sNama.setSelection(selected);
        sNama.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinnerPosition, View view, int position, long id) {
                // The placeholder means a new group name is typed into etNama, which is editable
                // only once the ID has at least three characters.
                if (spinnerPosition.getSelectedItemPosition() == 0 && etIdpel.length() > 2) {
                    etNama.setEnabled(true);
                }else{
                    etNama.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> pos) {
            }

        });
        sProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // sProduk positions line up with row 0 (codes) of the provider table. Choosing
                // "PDAMPLB" clears the ID and allows text input; any other product reverts to
                // numeric input. The ID is cleared only when the input type is currently text, so
                // switching between numeric products keeps what was typed.
                if(productProvider.getProviderPdam()[0][adapter.getSelectedItemPosition()].equals("PDAMPLB")){
                    etIdpel.setText("");
                    etIdpel.setInputType(InputType.TYPE_CLASS_TEXT);

                }else if(etIdpel.getInputType() == InputType.TYPE_CLASS_TEXT){
                    etIdpel.setText("");
                    etIdpel.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setHarga() {
        pluginHelper.setProgresdialog(this,"","mohon tunggu..");
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread. The reply gives the product count under "jk", and each
                // entry "1".."jk" holds a code "k" and a label "n".
                String getUrl = pluginHelper.getURL("http://reports.example/pulsa.php?h=pasca&k="+prefs.getKode());
                // a failed request ("xxx") or a list without its count leaves the screen
                try {
                    pluginHelper.setDecode_json(getUrl);
                    // get harga produk
                    int jk = Integer.valueOf(pluginHelper.getDecode_json("jk"));
                    // Row 0 holds codes and row 1 holds labels at the same index, so a spinner
                    // position maps straight to a code; with jk=3, entries "1".."3" fill columns
                    // 0..2.
                    final String[][] providers = new String[2][jk];
                    for (int i=1; i <= jk; i++){
                        pluginHelper.setDecode_json2(String.valueOf(i));
                        providers[0][i-1]=pluginHelper.getDecode_json2("k");// kode
                        providers[1][i-1]=pluginHelper.getDecode_json2("n");// label
                    }
                    productProvider.setProviderPdam(providers);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is set on the UI thread because views may only be
                            // changed there.
                            addItemsOnSpinner(productProvider.getProviderPdam()[1],sProduk);
                        }
                    });
                } catch (RuntimeException e) {
                    // Any runtime failure while parsing shows a network-check toast and closes the
                    // screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pluginHelper.setToast(getBaseContext(), "PERIKSA KONEKSI JARINGAN ANDA");
                            finish();
                        }
                    });
                }
                // Reached on both the success and the failure path, so the progress dialog is
                // always stopped.
                pluginHelper.stopProgresdialog();
            }
        };
        thread.start();
    }

    private void addListenerEditText() {
        etIdpel = (EditText) findViewById(R.id.et_idpel);
        etNama = (EditText) findViewById(R.id.et_nama);
        etNama.setEnabled(false);
        etIdpel.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Three or more characters enable the rest of the form, and etNama is enabled only
                // when the new-group placeholder is selected.
                if (s.length() > 2) {
                    if(sNama.getSelectedItemPosition() == 0){
                        etNama.setEnabled(true);
                    }
                    sProduk.setEnabled(true);
                    sNama.setEnabled(true);
                    bTambah.setEnabled(true);
                    // Each setText fires this watcher again with the cleaned text, and each later
                    // check works on nt, so one pass strips everything. For example, "+62 812-345"
                    // becomes "+62812-345", then "0812-345", then "0812345".
                    String nt = s.toString();
                    if (nt.contains(" ")) {
                        nt = nt.replace(" ", "");
                        etIdpel.setText(nt);
                    }
                    if (nt.contains("+62")) {
                        nt = nt.replace("+62", "0");
                        etIdpel.setText(nt);
                    }
                    if (nt.contains("-")) {
                        nt = nt.replace("-", "");
                        etIdpel.setText(nt);
                    }
                    if (nt.contains("(") || nt.contains(")")) {
                        nt = nt.replace("(", "").replace(")","");
                        etIdpel.setText(nt);
                    }
                }else{
                    sProduk.setEnabled(false);
                    bTambah.setEnabled(false);
                    etNama.setEnabled(false);
                }
            }
        });
    }

    private void addListenerButton() {
        bCari = (Button)findViewById(R.id.b_cari);
        bTambah = (Button)findViewById(R.id.b_tambah);
        bTambah.setEnabled(false);
        bCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact(v);
            }
        });
        bTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code comes from row 0 at sProduk's position. The group name comes from
                // etNama when the placeholder is selected and from the spinner item otherwise.
                kode = productProvider.getProviderPdam()[0][sProduk.getSelectedItemPosition()];
                idpel=etIdpel.getText().toString();
                nama=(sNama.getSelectedItemPosition() == 0)?etNama.getText().toString():sNama.getSelectedItem().toString();
                // If any of the three values is empty, nothing is sent and a dialog asks for all
                // fields instead.
                if(!kode.isEmpty() && !idpel.isEmpty() && !nama.isEmpty()) {
                    // Resets the shared dialog answer so the loop below waits for a fresh choice;
                    // the loop treats "1" as go-ahead and "2" as cancel.
                    pluginHelper.setValueDialog("-");
                    pluginHelper.setYesNoDialog(Kolektif.this, "Anda Yakin Menambahkan  " + sProduk.getSelectedItem().toString() + " Dengan ID Pelanggan " + idpel + " pada KOLEKTIF " + nama + "?", "TAMBAH", "BATAL", false);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            while (true) {
                                // Checks the dialog answer once per setDelay(1) tick until the
                                // user chooses.
                                pluginHelper.setDelay(1);
                                if (pluginHelper.getValueDialog().equals("1")) {
                                    // Clears the last sender and message before sending, so an
                                    // earlier reply cannot be taken as the answer to this command.
                                    messenger.setReceivedFrom("-");
                                    messenger.setReceivedMsg("-");
                                    // The command has the form
                                    // KOLEKTIF.ADD.<nama>.<kode>.<idpel>.<pin>; for example, group
                                    // "B", code "PDAMPLB" and ID "12345" give
                                    // "KOLEKTIF.ADD.B.PDAMPLB.12345." followed by the PIN.
                                    messenger.sendMessanges(server.getYmCenter(), "KOLEKTIF.ADD." + nama + "." + kode + "." + idpel + "." + prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pluginHelper.setProgresdialog(Kolektif.this, "", "Mohon tunggu");
                                        }
                                    });
                                    timeout = 0;
                                    while (true) {
                                        timeout++;
                                        pluginHelper.setDelay(1);
                                        // A reply counts once the recorded sender matches the
                                        // server sender list; its text is then taken from the
                                        // messenger.
                                        if (server.getYmSender().contains(messenger.getReceivedFrom())) {
                                            pluginHelper.stopProgresdialog();
                                            msg = messenger.getReceivedMsg();
                                            // A reply containing "GAGAL" is shown in a dialog, and
                                            // the screen stays open so the user can retry.
                                            if (msg.contains("GAGAL")) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pluginHelper.setDialog(Kolektif.this, msg);
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pluginHelper.setToast(getBaseContext(), msg);
                                                        Intent sin;
                                                        // If the intent is not flagged "act" and the group
                                                        // selection is unchanged, the detail screen for
                                                        // group id is reopened; otherwise the group list is.
                                                        // The existing instance is finished through its
                                                        // static reference first, so only the fresh one
                                                        // remains.
                                                        if(!getIntent().getExtras().getBoolean("act") && selected == sNama.getSelectedItemPosition()){
                                                            Daftar_kolektif_detail.kdA.finish();
                                                            sin = new Intent(Kolektif.this, Daftar_kolektif_detail.class);
                                                            sin.putExtra("id", id);
                                                            sin.putExtra("nama",nama);
                                                            sin.putExtra("namas",namas);
                                                        }else{
                                                            Daftar_kolektif.kA.finish();
                                                            sin = new Intent(Kolektif.this, Daftar_kolektif.class);
                                                        }

                                                        finish();
                                                        startActivity(sin);
                                                    }
                                                });
                                            }
                                            return;
                                        } else if (timeout >= 210) {
                                            pluginHelper.stopProgresdialog();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pluginHelper.setDialog(Kolektif.this, "TIMEOUT," + " Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                                                }
                                            });
                                            timeout = 0;
                                            return;
                                        }
                                    }

                                } else if (pluginHelper.getValueDialog().equals("2")) {
                                    // Cancelling ends the thread without sending anything.
                                    return;
                                }
                            }
                        }
                    };
                    thread.start();
                }else{
                    pluginHelper.setDialog(Kolektif.this, "Semua Kolom Harus Diisi!!");
                }
            }
        });
    }

    /**
     * Used for both spinners: for sNama with the group names and for sProduk with the product
     * labels.
     */
    public void addItemsOnSpinner(String[] label,Spinner spnr) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,label);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnr.setAdapter(dataAdapter);
    }
    public void pickContact(View v) {
        // Opens a picker over phone-number rows; the chosen row comes back through
        // onActivityResult under RESULT_PICK_CONTACT.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Other request codes are ignored, and a cancelled or failed pick is only logged.
        if (resultCode == RESULT_OK) {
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
            Uri uri = data.getData();
            // The query returns the picked phone row. Its NUMBER column is copied into etIdpel,
            // which triggers the watcher's clean-up, so "+62 812..." ends up as "0812...".
            cursor = getContentResolver()
                    .query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            String phone = cursor.getString(phoneIndex);
            etIdpel.setText(phone);
        } catch (Exception e) {
            // Any failure leaves the ID field unchanged, and the cursor is closed in finally
            // whether or not the query succeeded.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
