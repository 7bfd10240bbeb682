/*
 * Collects a train search (departure and destination stations, departure and optional return
 * dates, adult and infant counts) and sends it to a backend. onCreate wires the date fields and
 * the one-way/return switch, then loads the station list on a worker thread. Only after that list
 * arrives are the autocomplete fields, passenger spinners and search button set up. A search
 * validates the input and maps station names to codes through the provider's two-row array. A
 * successful reply is saved in shared preferences before Kereta is opened, with fields such as
 * getUrl, perjalanan and the tanggal strings carrying state between listeners, worker threads and
 * UI callbacks.
 */
package com.payment.android.javapay.payment.kereta;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.payment.android.javapay.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import data.provider;

import java.util.Arrays;
import java.util.Calendar;

import library.Sharedpref;
import library.plugin;

public class Stasiun extends Activity {

    private AutoCompleteTextView autoComplete, autoComplete2;
    private Sharedpref sharedPreferences;
    private provider providerData;
    private plugin pluginHelper;
    private ArrayAdapter<String> adapter;
    private Button bCari;
    private Switch swPerjalanan;
    private Spinner sDewasa, sBayi;
    private int year, month, day, year2, month2, day2, fromIndex, toIndex;
    private TextView tvKembali;
    private DatePickerDialog dialog, dialog2;
    private EditText dateText, dateText2;
    private Calendar calendar, calendar2,calendar3;
    /**
     * getUrl holds the latest server reply; it is written on worker threads and read inside
     * runOnUiThread callbacks. month_2 and day_2 are zero-padded scratch strings shared by both
     * showDate methods.
     */
    private String getUrl, month_2, day_2,from, to,berangkat,tujuan,perjalanan,dewasa,bayi,tanggal_berangkat,tanggal_kembali;

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static Activity sI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stasiun);
        sI = this;

        pluginHelper = new plugin();
        providerData = new provider();
        sharedPreferences = new Sharedpref(Stasiun.this);
        // setTanggal looks up tvKembali and dateText2, which the switch listener from setSwitch
        // changes, and it sets the tanggal strings that the search button later reads.
        setTanggal();

        setSwitch();
        setStasiun();
    }

    /**
     * perjalanan is "1" for one-way or "2" for a return trip, b and k are station codes, tb and tk
     * are yyyy-MM-dd dates, and d and b_ are passenger counts as strings.
     */
    private void setKereta(final String perjalanan,final String b,final String k,final String tb,final String tk,final String d,final String b_) {
        pluginHelper.setProgresdialog(Stasiun.this, "", "mohon tunggu..");
        new Thread() {
            @Override
            public void run() {
                // Earlier kai values are cleared and committed before the request, so a failed
                // search leaves no stale train data behind.
                sharedPreferences.setClearkai();
                sharedPreferences.setCommitkai();
                getUrl = pluginHelper.getURL("http://backend.example/tiketka/getKereta?perjalanan="+perjalanan+"&stasiun_keberangkatan="+b+"&stasiun_tujuan="+k+"&tanggal_berangkat="+tb+"&tanggal_kembali="+tk+"&penumpang_dewasa="+d+"&penumpang_bayi="+b_);
                    runOnUiThread(new Runnable() {
                    public void run() {
                        // A reply containing this marker is shown as a service outage; the check
                        // runs before the error-prefix check.
                        if (getUrl.contains("xxx")) {
                            pluginHelper.setDialog(Stasiun.this, "PEMESANAN TIKET KERETA API GANGGUAN");
                        } else if (getUrl.contains("Err. ")) {
                            // substring(5) drops the five-character "Err. " prefix, so "Err. no
                            // seats" is shown as "NO SEATS".
                            pluginHelper.setDialog(Stasiun.this, getUrl.substring(5).toUpperCase());
                        } else {
                            // The reply is split on "<br/>". Part 0 is the session id, part 1 the
                            // departure train data and, for a return trip, part 2 the return train
                            // data.
                            String[] keretas = getUrl.split("<br/>");
                            sharedPreferences.setSession_id(keretas[0]);
                            sharedPreferences.setDari_stasiun(from);
                            sharedPreferences.setKe_stasiun(to);
                            sharedPreferences.setTanggal_b(tanggal_berangkat);
                            // This reads the perjalanan field, not the parameter; the search
                            // button passes that same field, so both hold the same value.
                            sharedPreferences.setPerjalanan(Integer.valueOf(Stasiun.this.perjalanan));
                            sharedPreferences.setDewasa(Integer.valueOf(dewasa));
                            sharedPreferences.setBayi(Integer.valueOf(bayi));
                            sharedPreferences.setKereta_b(keretas[1]);
                            if(Stasiun.this.perjalanan.equals("2")){
                                sharedPreferences.setTanggal_k(tanggal_kembali);
                                sharedPreferences.setKereta_k(keretas[2]);
                            }
                            sharedPreferences.setCommitkai();
                            Intent sin = new Intent(Stasiun.this, Kereta.class);
                            // The extra is always 1 here, whatever the trip type.
                            sin.putExtra("perjalanan",1);
                            startActivity(sin);
                        }
                    }
                });
                // This runs on the worker thread right after the UI work is posted, not after that
                // work finishes.
                pluginHelper.stopProgresdialog();
            }
        }.start();
    }

    /**
     * The reply carries a count under "jk" and one entry per station under keys "1" to jk, each
     * with a name "n" and a code "k".
     */
    private void setStasiun() {
        pluginHelper.setProgresdialog(Stasiun.this, "", "mohon tunggu..");
        new Thread() {
            @Override
            public void run() {
                getUrl = pluginHelper.getURL("http://backend.example/tiketka/getStasiun");
                // Unlike setKereta, only a reply exactly equal to the marker counts as an outage
                // here.
                if (getUrl.equals("xxx")) {
                    pluginHelper.stopProgresdialog();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pluginHelper.setDialog(Stasiun.this, "PEMESANAN TIKET KERETA API GANGGUAN");
                        }
                    });
                } else {
                    int i;
                    pluginHelper.setDecode_json(getUrl);
                    // Integer.valueOf throws NumberFormatException on this worker thread if "jk"
                    // is not numeric.
                    int jk = Integer.valueOf(pluginHelper.getDecode_json("jk"));
                    // every station entry takes up characters in the response
                    if (jk < 0 || jk > getUrl.length()) {
                        pluginHelper.stopProgresdialog();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                pluginHelper.setDialog(Stasiun.this, "PEMESANAN TIKET KERETA API GANGGUAN");
                            }
                        });
                        return;
                    }
                    // row 0: station names, row 1: station codes
                    String[][] ppl = new String[2][jk];
                    // Keys are 1-based and columns 0-based, so jk = 3 reads keys "1", "2" and "3"
                    // into columns 0, 1 and 2.
                    for (i = 1; i <= jk; i++) {
                        pluginHelper.setDecode_json2(String.valueOf(i));
                        ppl[0][i - 1] = pluginHelper.getDecode_json2("n");
                        ppl[1][i - 1] = pluginHelper.getDecode_json2("k");
                    }
                    // setButton finds a name's index in row 0 and reads the code at that same
                    // index in row 1, so the two rows must stay aligned.
                    providerData.setProviderProduklain(ppl);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Only the names row is passed to the dropdown; codes stay in the
                            // provider.
                            setDropdownstasiun(providerData.getProviderProduklain()[0]);
                        }

                    });
                    pluginHelper.stopProgresdialog();
                }
            }
        }.start();
    }

    private void setSwitch() {
        // "1" means one-way and is the default; the switch changes it to "2" for a return trip.
        perjalanan="1";
        swPerjalanan = (Switch) findViewById(R.id.sw_perjalanan);
        swPerjalanan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvKembali.setVisibility(View.VISIBLE);
                    dateText2.setVisibility(View.VISIBLE);
                    perjalanan="2";
                } else {
                    // INVISIBLE hides the return fields but keeps their layout space.
                    tvKembali.setVisibility(View.INVISIBLE);
                    dateText2.setVisibility(View.INVISIBLE);
                    perjalanan="1";
                }
            }
        });
    }

    /**
     * Called only from setDropdownstasiun, so the search button gets no listener until the
     * stations have loaded.
     */
    private void setButton() {
        bCari = (Button) findViewById(R.id.b_cari);
        bCari.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                from = autoComplete.getText().toString();
                to = autoComplete2.getText().toString();
                // indexOf needs an exact, case-sensitive match with the typed text and gives -1
                // otherwise.
                fromIndex = Arrays.asList(providerData.getProviderProduklain()[0]).indexOf(from);
                toIndex = Arrays.asList(providerData.getProviderProduklain()[0]).indexOf(to);
                dewasa=sDewasa.getSelectedItem().toString();
                bayi=sBayi.getSelectedItem().toString();
                // Dates are compared by removing the dashes, so a yyyy-MM-dd string becomes an
                // eight-digit yyyyMMdd number whose order follows calendar order. The checks run
                // in order: dates, then infants not above adults, then the total, then the
                // stations. For example, 3 adults and 2 infants pass the second check but fail the
                // total of 5 > 4.
                if(perjalanan.equals("2") && Integer.valueOf(tanggal_berangkat.replace("-","")) > Integer.valueOf(tanggal_kembali.replace("-",""))){
                    pluginHelper.setDialog(Stasiun.this, "TANGGAL KEMBALI HARUS LEBIH BESAR ATAU SAMA DENGAN TANGGAL BERANGKAT");
                }else if(Integer.valueOf(dewasa) < Integer.valueOf(bayi)){
                    pluginHelper.setDialog(Stasiun.this, "PENUMPANG DEWASA HARUS LEBIH BESAR ATAU SAMA DENGAN PENUMPANG BAYI");
                }else if(Integer.valueOf(dewasa)+Integer.valueOf(bayi) > 4){
                    pluginHelper.setDialog(Stasiun.this, "JUMLAH TOTAL PENUMPANG TIDAK BOLEH MELEBIHI 4 ORANG");
                }else if (fromIndex >= 0 && toIndex >= 0) {
                    // The station code sits at the same column index as its name.
                    berangkat = providerData.getProviderProduklain()[1][fromIndex];
                    tujuan = providerData.getProviderProduklain()[1][toIndex];
                    setKereta(perjalanan,berangkat,tujuan,tanggal_berangkat,tanggal_kembali,dewasa,bayi);
                } else {
                    pluginHelper.setDialog(Stasiun.this, "SILAHKAN PILIH STASIUN BERANGKAT DAN KEMBALI");
                }
            }
        });
    }

    private void setDropdownstasiun(String[] data) {
        sDewasa = (Spinner) findViewById(R.id.s_dewasa);
        sBayi = (Spinner) findViewById(R.id.s_bayi);
        // One adapter built from the station names serves both autocomplete fields.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);

        autoComplete = (AutoCompleteTextView) findViewById(R.id.ac_berangkat);
        autoComplete.setAdapter(adapter);
        // Suggestions appear after one typed character.
        autoComplete.setThreshold(1);
        autoComplete2 = (AutoCompleteTextView) findViewById(R.id.ac_tujuan);
        autoComplete2.setAdapter(adapter);
        autoComplete2.setThreshold(1);
        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a departure station moves the cursor on to the destination field.
                autoComplete2.requestFocus();
            }

        });
        setButton();
    }

    private void setTanggal() {
        tvKembali = (TextView) findViewById(R.id.tv_kembali);
        dateText = (EditText) findViewById(R.id.et_berangkat);
        dateText2 = (EditText) findViewById(R.id.et_kembali);
        // The "0" sentinel makes the first showDate call see a return date of 0. Any departure
        // date is then larger, so that call also sets the return date and builds dialog2.
        tanggal_berangkat = "0";
        tanggal_kembali = "0";
        calendar = Calendar.getInstance();
        calendar2 = Calendar.getInstance();
        calendar3 = Calendar.getInstance();
        // calendar2 is today plus 90 days and is the latest date allowed by both pickers.
        calendar2.add(Calendar.DATE, 90);
        year = calendar.get(Calendar.YEAR);
        // The month fields are kept 1-based; the pickers use 0-based months, so 1 is subtracted
        // when a dialog is built and added back in onDateSet.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        year2 = year;
        month2 = month;
        day2 = day;
        showDate(year, month, day);
        showDate2(year2, month2, day2);
        setDateDialog();
    }

    private void setDateDialog() {

        dialog = DatePickerDialog.newInstance(null, year, month - 1, day);
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year1, int monthOfYear, int dayOfMonth) {
                year = year1;
                month = monthOfYear + 1;
                day = dayOfMonth;
                showDate(year1, monthOfYear + 1, dayOfMonth);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Rebuilding from the current year, month and day fields makes the next showing
                // start at the last chosen departure date.
                setDateDialog();
            }
        });
        // The earliest date is calendar, the moment setTanggal ran.
        dialog.setMinDate(calendar);
        dialog.setMaxDate(calendar2);
        dialog.setAccentColor("#ffa776");
        dialog.setTitle("PERGI");

    }

    private void setDateDialog2(int year1, int month1, int day1) {

        dialog2 = DatePickerDialog.newInstance(null, year1, month1 - 1, day1);
        dialog2.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view1, int year11, int monthOfYear1, int dayOfMonth1) {
                year2 = year11;
                month2 = monthOfYear1 + 1;
                day2 = dayOfMonth1;
                showDate2(year11, monthOfYear1 + 1, dayOfMonth1);

            }
        });
        dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The dialog is rebuilt from the last chosen return date held in year2, month2 and
                // day2.
                setDateDialog2(year2,month2,day2);
            }
        });
        // calendar3 is reused, so the return picker's earliest date is the date passed in. From
        // showDate, that is the departure date.
        calendar3.set(year1,month1-1,day1);
        dialog2.setMinDate(calendar3);
        dialog2.setMaxDate(calendar2);
        dialog2.setAccentColor("#ffa776");
        dialog2.setTitle("PULANG");
    }

    public void setDate(View v) {
        // Both dialogs are shown under the same fragment tag, and each method has the signature of
        // a View click handler.
        dialog.show(getFragmentManager(), "Datepickerdialog");
    }

    public void setDate2(View v) {
        dialog2.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * The field shows dd-MM-yyyy while tanggal_berangkat stores yyyy-MM-dd, and day 5 of month 3
     * is padded to "05" and "03". If the new departure date is later than the return date, the
     * return date is moved to the departure date and the return picker is rebuilt with the
     * departure date as its earliest date.
     */
    private void showDate(int year, int month, int day) {
        month_2 = String.valueOf(month);
        month_2 = (month_2.length() == 1) ? "0" + month_2 : month_2;
        day_2 = String.valueOf(day);
        day_2 = (day_2.length() == 1) ? "0" + day_2 : day_2;
        dateText.setText(new StringBuilder().append(day_2).append("-")
                .append(month_2).append("-").append(year));
        tanggal_berangkat = year + "-" + month_2 + "-" + day_2;
        if(Integer.valueOf(tanggal_berangkat.replace("-","")) > Integer.valueOf(tanggal_kembali.replace("-",""))){
            showDate2(year, month, day);
            setDateDialog2(year, month, day);
        }
    }

    private void showDate2(int year, int month, int day) {
        month_2 = String.valueOf(month);
        month_2 = (month_2.length() == 1) ? "0" + month_2 : month_2;
        day_2 = String.valueOf(day);
        day_2 = (day_2.length() == 1) ? "0" + day_2 : day_2;
        dateText2.setText(new StringBuilder().append(day_2).append("-")
                .append(month_2).append("-").append(year));
        // The return date is kept as yyyy-MM-dd so it can be compared with tanggal_berangkat by
        // removing the dashes.
        tanggal_kembali = year + "-" + month_2 + "-" + day_2;
    }
}
