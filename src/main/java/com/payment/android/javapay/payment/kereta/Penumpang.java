/*
 * Collects passenger details for a train ticket booking and submits them. onCreate binds four
 * fixed passenger slots, builds one birth-date picker per slot, starts a background fetch of saved
 * contacts, then hides or relabels slots so adults come first and infants after, using the counts
 * kept in Sharedpref. Contact buttons fill a slot from the fetched lists, and the order button
 * checks every visible slot and appends each passenger to the query string in param before calling
 * setDetail. setDetail sends the booking on a worker thread, stores the reply in Sharedpref,
 * commits it and opens Detail. Network calls run off the UI thread, and dialogs and field updates
 * go back through runOnUiThread.
 */
package com.payment.android.javapay.payment.kereta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.payment.android.javapay.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import library.Sharedpref;
import library.format;
import library.plugin;

/**
 * All per-slot arrays have length four and share indices: slot k is an adult when k is below
 * getDewasa(), otherwise an infant, so adults always occupy the lowest slots.
 */
public class Penumpang extends Activity {

    private Button b_pesan;
    private Button[] b_kontak;
    private TextView[] tv_label,tv_nama,tv_tgllahir,tv_id,tv_hp;
    private EditText[] et_nama,et_tgllahir,et_id,et_hp;
    /**
     * param holds the query string built by the order button and read by setDetail; getUrl holds
     * the latest server reply and is written from worker threads.
     */
    private String param,month2,day2,getUrl;
    /**
     * penumpang first holds the two reply sections from getKontak, then is reused for the lines of
     * a chosen contact in openKontak; dewasa and bayi hold adult and infant contact entries, with
     * "0" at index 0 meaning none are available.
     */
    String penumpang[],dewasa[],bayi[];
    /**
     * True means every visible slot passed the checks; any failed check sets it false, which stops
     * submission.
     */
    private Boolean fieldEmp;
    private AlertDialog alertDialog;

    private String[] getUrls;
    private format formatter;
    private Sharedpref sharedPreferences;
    private plugin pluginHelper;

    private DatePickerDialog[] dialog;
    /**
     * calendar[k] is slot k's latest allowed birth date (the moment it was created); calendar2[k]
     * starts at the same moment and is moved back by setPenumpang to give the earliest date.
     */
    private Calendar[] calendar,calendar2;
    /**
     * Last chosen date per slot, with the month stored 1-based.
     */
    private int[] years, months, days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penumpang);

        formatter = new format();
        pluginHelper = new plugin();
        sharedPreferences = new Sharedpref(this);
        // setField must run first because every later step indexes the view arrays; setTanggal
        // allocates the date arrays that setTanggal2 to setTanggal4 and setPenumpang then fill or
        // shift, so this order must be kept.
        setField();
        setTanggal();
        setTanggal2();
        setTanggal3();
        setTanggal4();
        // Starts the contact fetch on its own thread; dewasa and bayi stay null until its reply
        // has been parsed.
        getKontak();
        setPenumpang();
        setButton();
        setKontak();

    }

    /**
     * Fetches saved contacts for the code from Sharedpref on a worker thread while a progress
     * dialog is shown.
     */
    private void getKontak(){
        pluginHelper.setProgresdialog(this, "", "mohon tunggu..");
        new Thread() {
            public void run() {
                getUrl = pluginHelper.getURL("http://tickets.example/tiketka/getKontak?kr="+
                        sharedPreferences.getKode());
                // A reply equal to the sentinel string compared here marks a failed fetch; the
                // contact arrays are left unset and an error dialog is shown on the UI thread.
                if (getUrl.equals("xxx")) {
                    pluginHelper.stopProgresdialog();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pluginHelper.setDialog(Penumpang.this, "PEMESANAN TIKET KERETA API GANGGUAN");
                        }
                    });

                } else {
                    // The reply has an adult section and an infant section separated by a break
                    // tag; each section lists entries separated by the delimiter used in the
                    // splits below.
                    penumpang = getUrl.split("<br/>");
                    dewasa = penumpang[0].split("yyyyy");
                    // The last character of the infant section is cut off before it is split into
                    // entries.
                    bayi = penumpang[1].substring(0, penumpang[1].length()-1).split("yyyyy");
                    pluginHelper.stopProgresdialog();
                }
            }
        }.start();
    }

    /**
     * Sends the booking built in param and, on success, stores the reply in Sharedpref, commits it
     * and opens Detail; on any failure it only shows a dialog and stays on this screen.
     */
    private void setDetail(){
        pluginHelper.setProgresdialog(this, "", "mohon tunggu..");
        new Thread() {
            public void run() {
                getUrl = pluginHelper.getURL("http://tickets.example/tiketka/getBooking"+param);
                // The progress dialog is closed before the reply is inspected, so both the error
                // and success paths start with it gone.
                pluginHelper.stopProgresdialog();

                // The dialog shows the text after the first five characters, uppercased; a reply
                // of "Err. seat taken" would show "SEAT TAKEN".
                if (getUrl.contains("Err. ")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pluginHelper.setDialog(Penumpang.this, getUrl.substring(5).toUpperCase());
                        }
                    });

                } else {
                    // Fields in order: booking code, integer time, detail and seat for leg 1, then
                    // detail and seat for leg 2 when present.
                    getUrls = getUrl.split("<br/>");

                    try {
                        sharedPreferences.setKode_pesanan(getUrls[0]);
                        // Integer.valueOf throws NumberFormatException on non-numeric text and a
                        // short reply throws ArrayIndexOutOfBoundsException; both are
                        // RuntimeExceptions and land in the catch below.
                        sharedPreferences.setWaktu_pesanan(Integer.valueOf(getUrls[1]));

                        sharedPreferences.setDetail(1, getUrls[2]);
                        sharedPreferences.setKursi(1, getUrls[3]);
                        // Fields 4 and 5 belong to the second leg and are read only when the reply
                        // has more than four fields.
                        if(getUrls.length>4) {
                            sharedPreferences.setDetail(2, getUrls[4]);
                            sharedPreferences.setKursi(2, getUrls[5]);
                        }
                    } catch (RuntimeException e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                pluginHelper.setDialog(Penumpang.this, "PEMESANAN TIKET KERETA API GANGGUAN");
                            }
                        });
                        // Returning here skips setCommitkai, so values already set by this reply
                        // are not committed and this screen stays open.
                        return;
                    }
                    sharedPreferences.setCommitkai();

                    Intent sin = new Intent(Penumpang.this, Detail.class);
                    // The "pesan" flag set to true is passed to Detail along with the start
                    // request.
                    sin.putExtra("pesan", true);
                    startActivity(sin);
                    Stasiun.sI.finish();
                    Penumpang.this.finish();
                }

            }
        }.start();
    }

    /**
     * Wires the four contact buttons; button k opens the adult list when slot k is an adult slot
     * and the infant list otherwise, and shows a dialog instead when that list's first entry is
     * "0".
     */
    private void setKontak(){
        b_kontak[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDewasa()>0 is the same test as 0 < getDewasa(), matching the k < getDewasa()
                // form used by the other buttons.
                if(sharedPreferences.getDewasa()>0){
                    if(dewasa[0].equals("0")) pluginHelper.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA");
                    else openKontak(0,dewasa);
                } else {
                    if(bayi[0].equals("0")) pluginHelper.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG BAYI TERSEDIA");
                    else openKontak(0,bayi);
                }
            }
        });
        b_kontak[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two adults and one infant, buttons 0 and 1 open the adult list, button 2
                // the infant list, and button 3 is hidden by setPenumpang.
                if(1 < sharedPreferences.getDewasa()){
                    if(dewasa[0].equals("0")) pluginHelper.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA");
                    else openKontak(1, dewasa);
                } else {
                    if(bayi[0].equals("0")) pluginHelper.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG BAYI TERSEDIA");
                    else openKontak(1, bayi);
                }
            }
        });
        b_kontak[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(2 < sharedPreferences.getDewasa()){
                    if(dewasa[0].equals("0")) pluginHelper.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA");
                    else openKontak(2, dewasa);
                } else {
                    if(bayi[0].equals("0")) pluginHelper.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG BAYI TERSEDIA");
                    else openKontak(2, bayi);
                }
            }
        });
        b_kontak[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(3 < sharedPreferences.getDewasa()){
                    if(dewasa[0].equals("0")) pluginHelper.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA");
                    else openKontak(3, dewasa);
                } else {
                    if(bayi[0].equals("0")) pluginHelper.setDialog(Penumpang.this, "TIDAK ADA DATA PENUMPANG BAYI TERSEDIA");
                    else openKontak(3, bayi);
                }
            }
        });
    }

    /**
     * Shows items in a list dialog and fills slot ke from the chosen entry on the UI thread; the
     * plugin's dialog value is the only channel between the dialog and this thread.
     */
    private void openKontak(final int ke, final String[] items){
        // Reset before the list opens so the loop below waits for this choice and not a stale one.
        pluginHelper.setValueDialog("-");
        pluginHelper.setListDialog(this, items);
        new Thread() {
            public void run() {
                // wait until the list dialog reports a choice ("c" = cancelled)
                while (pluginHelper.getValueDialog().equals("-") == true) ;

                if(!pluginHelper.getValueDialog().equals("c")) {
                    // A chosen entry holds its fields on separate lines.
                    penumpang = pluginHelper.getValueDialog().split("\n");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Adult entries are ordered ID, name, birth date, phone; infant
                            // entries only name and birth date.
                            if(ke<sharedPreferences.getDewasa()){
                                et_nama[ke].setText(penumpang[1]);
                                et_tgllahir[ke].setText(penumpang[2]);
                                et_id[ke].setText(penumpang[0]);
                                et_hp[ke].setText(penumpang[3]);
                            } else {
                                et_nama[ke].setText(penumpang[0]);
                                et_tgllahir[ke].setText(penumpang[1]);
                            }
                        }
                    });
                }
                // Reset again so the next openKontak call starts from the same waiting state.
                pluginHelper.setValueDialog("-");
            }
        }.start();
    }

    /**
     * The order button checks every visible slot, builds param from Sharedpref values and the
     * form, and calls setDetail only when all checks pass.
     */
    private void setButton(){
        b_pesan = (Button)findViewById(R.id.b_pesan);
        b_pesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on each click so a failure from an earlier tap does not block this one.
                fieldEmp = true;
                // Prices and extra fees for legs 1 and 2 are repeated under [] names so they reach
                // the server as two-element arrays; spaces in station names become %20.
                param = "?kr="+sharedPreferences.getKode()+
                        "&session="+sharedPreferences.getSession_id()+
                        "&from="+sharedPreferences.getDari_stasiun().replace(" ","%20")+
                        "&to="+sharedPreferences.getKe_stasiun().replace(" ","%20")+
                        "&price_adult[]="+sharedPreferences.getHarga_dewasa(1)+
                        "&price_adult[]="+sharedPreferences.getHarga_dewasa(2)+
                        "&price_infant[]="+sharedPreferences.getHarga_bayi(1)+
                        "&price_infant[]="+sharedPreferences.getHarga_bayi(2)+
                        "&extrafee[]="+sharedPreferences.getExtrafee(1)+
                        "&extrafee[]="+sharedPreferences.getExtrafee(2);

                int i;
                int y;

                // Adults are checked in slot order and the loop stops at the first failing slot,
                // showing one dialog for it.
                for(i=0;i<sharedPreferences.getDewasa();i++) {
                    // Removing spaces first makes a field holding only spaces count as empty.
                    if (et_nama[i].getText().toString().replace(" ","").isEmpty() ||
                            et_tgllahir[i].getText().toString().replace(" ","").isEmpty() ||
                            et_id[i].getText().toString().replace(" ","").isEmpty() ||
                            et_hp[i].getText().toString().replace(" ","").isEmpty() ) {
                        fieldEmp = false;
                        pluginHelper.setDialog(Penumpang.this, "NAMA, TANGGAL LAHIR, NOMOR ID, DAN NOMOR HP DEWASA "+(i+1)+" TIDAK BOLEH KOSONG");
                        break;
                    } else if (param.contains("="+et_nama[i].getText().toString().replace(" ","%20")+"&")) {
                        fieldEmp = false;
                        pluginHelper.setDialog(Penumpang.this, "NAMA PENUMPANG TIDAK BOLEH SAMA");
                        break;
                    } else if (param.contains("="+et_id[i].getText().toString()+"&")) {
                        fieldEmp = false;
                        pluginHelper.setDialog(Penumpang.this, "NOMOR ID TIDAK BOLEH SAMA");
                        break;
                    } else if (param.contains("="+et_hp[i].getText().toString()+"&")) {
                        fieldEmp = false;
                        pluginHelper.setDialog(Penumpang.this, "NOMOR HP TIDAK BOLEH SAMA");
                        break;
                    }
                    // The birth date is converted from the form's dd-MM-yyyy to yyyy-MM-dd, so
                    // 21-08-1990 is sent as 1990-08-21.
                    param += "&type[]=adult&nama[]="+et_nama[i].getText().toString().replace(" ","%20")+
                            "&identitas[]="+et_id[i].getText()+
                            "&hp[]="+et_hp[i].getText()+
                            "&tanggal[]="+formatter.getDate("yyyy-MM-dd",et_tgllahir[i].getText().toString(), "dd-MM-yyyy");
                }
                // When the adult loop ran to the end, i equals getDewasa(), which is the first
                // infant slot.
                if(fieldEmp) {
                    // Infants are checked only for name and birth date, and only for duplicate
                    // names, since their ID and phone fields are hidden.
                    for (y=i; y <(sharedPreferences.getBayi()+i); y++) {
                        if (et_nama[y].getText().toString().replace(" ","").isEmpty() ||
                                et_tgllahir[y].getText().toString().replace(" ","").isEmpty()) {
                            fieldEmp = false;
                            pluginHelper.setDialog(Penumpang.this, "NAMA DAN TANGGAL LAHIR HP BAYI "+(y-i+1)+" TIDAK BOLEH KOSONG");
                            break;
                        } else if (param.contains("="+et_nama[y].getText().toString().replace(" ","%20")+"&")) {
                            fieldEmp = false;
                            pluginHelper.setDialog(Penumpang.this, "NAMA PENUMPANG TIDAK BOLEH SAMA");
                            break;
                        }
                        // An infant's identitas is its birth date as yyyyMMdd and its phone is
                        // empty; 05-01-2023 gives identitas 20230105 and tanggal 2023-01-05.
                        param += "&type[]=infant&nama[]="+et_nama[y].getText().toString().replace(" ","%20")+
                                "&identitas[]="+formatter.getDate("yyyyMMdd",et_tgllahir[y].getText().toString(), "dd-MM-yyyy")+
                                "&hp[]="+
                                "&tanggal[]="+formatter.getDate("yyyy-MM-dd",et_tgllahir[y].getText().toString(), "dd-MM-yyyy");
                    }
                }
                if(fieldEmp){
                    setDetail();
                }
            }
        });
    }

    /**
     * Binds the four passenger slots to the layout; slot k uses the view IDs with suffix k+1, and
     * slot 0 uses the IDs without a suffix.
     */
    private void setField(){
        b_kontak  = new Button[4];
        tv_label  = new TextView[4];
        tv_nama   = new TextView[4];
        tv_tgllahir = new TextView[4];
        tv_id     = new TextView[4];
        tv_hp     = new TextView[4];
        et_nama   = new EditText[4];
        et_tgllahir = new EditText[4];
        et_id     = new EditText[4];
        et_hp     = new EditText[4];

        b_kontak[0]  = (Button)findViewById(R.id.b_kontak);
        b_kontak[1]  = (Button)findViewById(R.id.b_kontak2);
        b_kontak[2]  = (Button)findViewById(R.id.b_kontak3);
        b_kontak[3]  = (Button)findViewById(R.id.b_kontak4);

        tv_label[0]  = (TextView)findViewById(R.id.tv_label);
        tv_label[1]  = (TextView)findViewById(R.id.tv_label2);
        tv_label[2]  = (TextView)findViewById(R.id.tv_label3);
        tv_label[3]  = (TextView)findViewById(R.id.tv_label4);

        tv_nama[0]   = (TextView)findViewById(R.id.tv_nama);
        tv_nama[1]   = (TextView)findViewById(R.id.tv_nama2);
        tv_nama[2]   = (TextView)findViewById(R.id.tv_nama3);
        tv_nama[3]   = (TextView)findViewById(R.id.tv_nama4);

        tv_tgllahir[0] = (TextView)findViewById(R.id.tv_tgllahir);
        tv_tgllahir[1] = (TextView)findViewById(R.id.tv_tgllahir2);
        tv_tgllahir[2] = (TextView)findViewById(R.id.tv_tgllahir3);
        tv_tgllahir[3] = (TextView)findViewById(R.id.tv_tgllahir4);

        tv_id[0]     = (TextView)findViewById(R.id.tv_id);
        tv_id[1]     = (TextView)findViewById(R.id.tv_id2);
        tv_id[2]     = (TextView)findViewById(R.id.tv_id3);
        tv_id[3]     = (TextView)findViewById(R.id.tv_id4);
        tv_hp[0]     = (TextView)findViewById(R.id.tv_hp);
        tv_hp[1]     = (TextView)findViewById(R.id.tv_hp2);
        tv_hp[2]     = (TextView)findViewById(R.id.tv_hp3);
        tv_hp[3]     = (TextView)findViewById(R.id.tv_hp4);

        et_nama[0]   = (EditText)findViewById(R.id.et_nama);
        et_nama[1]   = (EditText)findViewById(R.id.et_nama2);
        et_nama[2]   = (EditText)findViewById(R.id.et_nama3);
        et_nama[3]   = (EditText)findViewById(R.id.et_nama4);

        et_tgllahir[0] = (EditText)findViewById(R.id.et_tgllahir);
        et_tgllahir[1] = (EditText)findViewById(R.id.et_tgllahir2);
        et_tgllahir[2] = (EditText)findViewById(R.id.et_tgllahir3);
        et_tgllahir[3] = (EditText)findViewById(R.id.et_tgllahir4);

        et_id[0]     = (EditText)findViewById(R.id.et_id);
        et_id[1]     = (EditText)findViewById(R.id.et_id2);
        et_id[2]     = (EditText)findViewById(R.id.et_id3);
        et_id[3]     = (EditText)findViewById(R.id.et_id4);

        et_hp[0]     = (EditText)findViewById(R.id.et_hp);
        et_hp[1]     = (EditText)findViewById(R.id.et_hp2);
        et_hp[2]     = (EditText)findViewById(R.id.et_hp3);
        et_hp[3]     = (EditText)findViewById(R.id.et_hp4);
    }

    /**
     * Hides unused slots, labels adult and infant slots, and moves each slot's earliest birth date
     * back from now.
     */
    private void setPenumpang(){
        int i, j;

        // Counts down from four while above the total, hiding each slot above it; with one adult
        // and one infant the total is 2, so slots 3 and 2 are hidden.
        for(i=4; i>(sharedPreferences.getDewasa()+sharedPreferences.getBayi()); i--) {
            b_kontak[i-1].setVisibility(View.GONE);
            tv_label[i-1].setVisibility(View.GONE);
            tv_nama[i-1].setVisibility(View.GONE);
            et_nama[i-1].setVisibility(View.GONE);
            tv_tgllahir[i-1].setVisibility(View.GONE);
            et_tgllahir[i-1].setVisibility(View.GONE);
            tv_id[i-1].setVisibility(View.GONE);
            et_id[i-1].setVisibility(View.GONE);
            tv_hp[i-1].setVisibility(View.GONE);
            et_hp[i-1].setVisibility(View.GONE);
        }
        for(i=0; i<sharedPreferences.getDewasa(); i++){
            tv_label[i].setText("DEWASA "+(i+1));
            // Adult slots allow birth dates as far back as 150 years.
            calendar2[i].add(Calendar.YEAR, -150);
        }
        // Infant slots start right after the last adult slot, so labels restart at BAYI 1.
        for(j=i; j<(sharedPreferences.getBayi()+i); j++){
            tv_label[j].setText("BAYI "+(j-i+1));
            tv_id[j].setVisibility(View.GONE);
            et_id[j].setVisibility(View.GONE);
            tv_hp[j].setVisibility(View.GONE);
            et_hp[j].setVisibility(View.GONE);
            // Infant slots allow birth dates only within the last three years.
            calendar2[j].add(Calendar.YEAR, -3);
        }
    }

    /**
     * Allocates all per-slot date arrays, so it must run before setTanggal2 to setTanggal4, which
     * only fill their own index.
     */
    private void setTanggal(){
        dialog = new DatePickerDialog[4];
        calendar = new Calendar[4];
        calendar2 = new Calendar[4];
        years = new int[4];
        months = new int[4];
        days = new int[4];

        calendar[0] = Calendar.getInstance();
        calendar2[0] = Calendar.getInstance();
        years[0] = calendar[0].get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding 1 stores January as 1, and the dialogs subtract 1
        // again when they are created.
        months[0] = calendar[0].get(Calendar.MONTH)+1;
        days[0] = calendar[0].get(Calendar.DAY_OF_MONTH);
        setDateDialog();
    }
    private void setTanggal2(){
        calendar[1] = Calendar.getInstance();
        calendar2[1] = Calendar.getInstance();
        years[1] = calendar[0].get(Calendar.YEAR);
        months[1] = calendar[0].get(Calendar.MONTH)+1;
        days[1] = calendar[0].get(Calendar.DAY_OF_MONTH);
        setDateDialog2();
    }
    private void setTanggal3(){
        calendar[2] = Calendar.getInstance();
        calendar2[2] = Calendar.getInstance();
        years[2] = calendar[2].get(Calendar.YEAR);
        months[2] = calendar[2].get(Calendar.MONTH)+1;
        days[2] = calendar[2].get(Calendar.DAY_OF_MONTH);
        setDateDialog3();
    }
    private void setTanggal4(){
        calendar[3] = Calendar.getInstance();
        calendar2[3] = Calendar.getInstance();
        years[3] = calendar[3].get(Calendar.YEAR);
        months[3] = calendar[3].get(Calendar.MONTH)+1;
        days[3] = calendar[3].get(Calendar.DAY_OF_MONTH);
        setDateDialog4();
    }

    /**
     * Writes a date as dd-MM-yyyy with zero padding, the format setButton parses; year 1990, month
     * 3, day 7 becomes "07-03-1990".
     */
    private void showDate(EditText e, int year, int month, int day){
        month2 = String.valueOf(month);
        month2 = (month2.length()==1)?"0"+month2:month2;
        day2 = String.valueOf(day);
        day2 = (day2.length()==1)?"0"+day2:day2;

        e.setText(""+day2+"-"+month2+"-"+year);
    }
    /**
     * Builds slot 0's picker opened at the last chosen date, limited to the range between
     * calendar2[0] and calendar[0], with the year list shown first.
     */
    private void setDateDialog(){
        // The listener passed here is null and is attached on the next line, so date selection
        // still reaches onDateSet.
        dialog[0] = DatePickerDialog.newInstance(null, years[0], months[0]-1, days[0]);
        dialog[0].setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                years[0] = year;
                months[0] = monthOfYear+1;
                days[0] = dayOfMonth;
                showDate(et_tgllahir[0], year, monthOfYear+1, dayOfMonth);
            }
        });
        // Cancelling rebuilds the picker from years, months and days, so the next opening starts
        // at the last date the user accepted.
        dialog[0].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setDateDialog();
            }
        });
        dialog[0].setMaxDate(calendar[0]);
        dialog[0].setMinDate(calendar2[0]);
        dialog[0].setAccentColor("#ffa776");
        dialog[0].showYearPickerFirst(true);
    }
    /**
     * Same as setDateDialog, for slot 1 and its own arrays and field.
     */
    private void setDateDialog2(){
        dialog[1] = DatePickerDialog.newInstance(null, years[1], months[1]-1, days[1]);
        dialog[1].setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                years[1] = year;
                months[1] = monthOfYear+1;
                days[1] = dayOfMonth;
                showDate(et_tgllahir[1], year, monthOfYear+1, dayOfMonth);
            }
        });
        dialog[1].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setDateDialog2();
            }
        });
        dialog[1].setMaxDate(calendar[1]);
        dialog[1].setMinDate(calendar2[1]);
        dialog[1].setAccentColor("#ffa776");
        dialog[1].showYearPickerFirst(true);
    }
    /**
     * Same as setDateDialog, for slot 2.
     */
    private void setDateDialog3(){
        dialog[2] = DatePickerDialog.newInstance(null, years[2], months[2]-1, days[2]);
        dialog[2].setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                years[2] = year;
                months[2] = monthOfYear+1;
                days[2] = dayOfMonth;
                showDate(et_tgllahir[2], year, monthOfYear+1, dayOfMonth);
            }
        });
        dialog[2].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setDateDialog3();
            }
        });
        dialog[2].setMaxDate(calendar[2]);
        dialog[2].setMinDate(calendar2[2]);
        dialog[2].setAccentColor("#ffa776");
        dialog[2].showYearPickerFirst(true);
    }
    /**
     * Same as setDateDialog, for slot 3.
     */
    private void setDateDialog4(){
        dialog[3] = DatePickerDialog.newInstance(null, years[3], months[3]-1, days[3]);
        dialog[3].setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                years[3] = year;
                months[3] = monthOfYear+1;
                days[3] = dayOfMonth;
                showDate(et_tgllahir[3], year, monthOfYear+1, dayOfMonth);
            }
        });
        dialog[3].setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setDateDialog4();
            }
        });
        dialog[3].setMaxDate(calendar[3]);
        dialog[3].setMinDate(calendar2[3]);
        dialog[3].setAccentColor("#ffa776");
        dialog[3].showYearPickerFirst(true);
    }
    /**
     * Public with a single View parameter, the form Android requires for click handlers named in a
     * layout's onClick attribute; it shows slot 0's picker.
     */
    public void setDate(View v){
        dialog[0].show(getFragmentManager(), "Datepickerdialog");
    }
    public void setDate2(View v){
        dialog[1].show(getFragmentManager(), "Datepickerdialog");
    }
    public void setDate3(View v){
        dialog[2].show(getFragmentManager(), "Datepickerdialog");
    }
    public void setDate4(View v){
        dialog[3].show(getFragmentManager(), "Datepickerdialog");
    }
}
