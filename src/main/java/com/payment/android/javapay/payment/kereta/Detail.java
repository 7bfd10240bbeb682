/*
 * Shows the detail of a train booking for one leg or two, counts down the time left to pay, lets
 * the user change seats for each leg, and sends the payment. onCreate reads the "pesan" extra,
 * then setDetail fills the labels from the stored detail data, sums the fare into bayar and starts
 * the countdown in setTime, and setButton wires the seat and pay buttons. A seat change runs
 * openKursi, which has setKursi build each carriage grid, and then changeKursi, which sends the
 * request. The terpilih_* arrays hold the working selection and the *_temp arrays hold the saved
 * one to roll back to. sbelum is shared by the pay thread and the countdown thread.
 */
package com.payment.android.javapay.payment.kereta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.payment.android.javapay.R;
import com.payment.android.javapay.payment.Payment;

import data.server;

import database.tbHistory;

import java.util.Arrays;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.MyXMPP;

public class Detail extends Activity{

    /**
     * Stays true until the payment is sent. The countdown thread reads it to stop, and to skip the
     * expiry handling once payment has gone out.
     */
    private boolean sbelum = true;

    private plugin p;
    private format f;

    /**
     * Seconds left to pay. It is written only by the countdown thread, and menit and detik are
     * derived from it on every tick.
     */
    private int waktu;
    private int menit;
    private int detik;

    private String param;
    private String kursi,gerbong,gerbong_s;
    private String kursi_k,status_k;
    private String idpel,msg;
    private String hppelanggan;
    private String penumpang,penumpang_temp;
    /**
     * Fare total over all legs before the discount. setDetail sums it from each leg's adult,
     * infant and e values.
     */
    private int bayar;

    private String getUrl;

    private MyXMPP ym;
    private tbHistory th;
    private Sharedpref sdp;
    private TextView tvLabel,tvLabel2,tvKereta,tvKelas,tvFrom,tvTo,tvJamberangkat,tvJamtiba,tvTglberangkat,tvTgltiba;
    private TextView tvPenumpang,tvJmldewasa,tvJmlbayi,tvHargadewasa,tvHargabayi,tvTotaldewasa,tvTotalbayi,tvTotaladmin,tvTotalharga;
    private TextView tvLabel3,tvKereta2,tvKelas2,tvFrom2,tvTo2,tvJamberangkat2,tvJamtiba2,tvTglberangkat2,tvTgltiba2;
    private TextView tvPenumpang2,tvJmldewasa2,tvJmlbayi2,tvHargadewasa2,tvHargabayi2,tvTotaldewasa2,tvTotalbayi2,tvTotaladmin2,tvTotalharga2;
    private TextView tvTotaldiskon,tvTotalbayar;
    private String diskon;

    private AlertDialog alertDialog;
    private Button[] bGanti_kursi;
    private Button bBayar;
    /**
     * Indexed [leg-1][adult]. Each entry is a chosen seat wrapped as "-seat-", or "xxx" for a slot
     * released in the seat picker. The _temp copy keeps the seats last loaded, so a cancel or a
     * failed change can restore them.
     */
    String[][] terpilih_k,terpilih_k_temp;
    /**
     * Selected carriage number per leg, kept as a 1-based string. The _temp copy holds the
     * carriage the booking was loaded with.
     */
    String[] terpilih_g,terpilih_g_temp;
    String[] terpilih_c;
    /**
     * One string per carriage of the open picker, built from "-seat-" tokens for seats that cannot
     * be picked. For example, "-3A--3B-" blocks seats 3A and 3B.
     */
    String[] penuh;
    private int[] gerbong_layout;
    /**
     * Comes from the "pesan" extra. When the timer runs out, it decides between the expiry dialog
     * with "EXPIRED" and the "LUNAS" label.
     */
    private boolean isPsn;
    private int jg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailkai);

        ym = new MyXMPP();
        ym.isLogin();
        sdp = new Sharedpref(this); th = new tbHistory(this); p = new plugin(); f = new format();

        Intent sin = getIntent();
        // getExtras() must not be null here. A missing "pesan" key gives false.
        isPsn = sin.getExtras().getBoolean("pesan");

        // setDetail must run before setButton, because setButton attaches a listener to bBayar,
        // and setDetail is where bBayar is found.
        setDetail();
        setButton();

    }

    /**
     * Counts down from the stored payment time once per second on a background thread and writes
     * mm:ss into the label. For example, waktu 125 gives menit 2 and detik 5, shown as "(02:05)".
     * The single-digit seconds get a leading zero. The UI runnables run on the main thread only
     * after onCreate returns, so bGanti_kursi from setButton exists by then.
     */
    public void setTime()
    {
        waktu = sdp.getWaktu_pesanan();

        Thread t = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        waktu--;
                        menit = waktu / 60;
                        detik = waktu % 60;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvLabel.setText("KODE PEMESANAN : "+sdp.getKode_pesanan()+" (0"+menit+":"+(String.valueOf(detik).length() == 1 ? "0"+detik:detik)+")");
                            }
                        });
                        //close time
                        if(waktu == 0 || !sbelum || isFinishing())
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(sbelum && !isFinishing()){
                                        if(isPsn){
                                            p.setDialog(Detail.this, "WAKTU PEMBAYARAN HABIS, SILAHKAN LAKUKAN PEMESANAN ULANG");
                                            bBayar.setText("EXPIRED");
                                        } else {
                                            bBayar.setText("LUNAS");
                                        }

                                        bBayar.setEnabled(false);
                                        bGanti_kursi[0].setEnabled(false);
                                        // The second seat button is disabled only for a return
                                        // trip. For a one-way trip its view is already hidden.
                                        if(sdp.getPerjalanan() == 2) { bGanti_kursi[1].setEnabled(false); }
                                    }
                                }
                            });
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Loads the booking detail for each leg, lists the passengers with their seats, and computes
     * the prices. Adults are seated and infants are not, so the seat arrays are sized by the adult
     * count while the passenger loop runs over adults plus infants.
     */
    private void setDetail()
    {
        bBayar = (Button)findViewById(R.id.b_bayar);
        // Sized by getPerjalanan(), which is 1 or 2 legs here, and by getDewasa(). Index [1] is
        // used only when getPerjalanan() is 2.
        terpilih_k = new String[sdp.getPerjalanan()][sdp.getDewasa()];
        terpilih_k_temp = new String[sdp.getPerjalanan()][sdp.getDewasa()];
        terpilih_g = new String[sdp.getPerjalanan()];
        terpilih_g_temp = new String[sdp.getPerjalanan()];
        terpilih_c = new String[sdp.getPerjalanan()];

        //GET DETAIL
        p.setDecode_json(sdp.getDetail(1));
        tvLabel = (TextView)findViewById(R.id.tv_label);
        tvLabel2 = (TextView)findViewById(R.id.tv_label2);
        tvKereta = (TextView)findViewById(R.id.tv_kereta);
        tvKelas = (TextView)findViewById(R.id.tv_kelas);
        tvFrom = (TextView)findViewById(R.id.tv_from);
        tvTo = (TextView)findViewById(R.id.tv_to);
        tvJamberangkat = (TextView)findViewById(R.id.tv_jam_berangkat);
        tvJamtiba = (TextView)findViewById(R.id.tv_jam_tiba);
        tvTglberangkat = (TextView)findViewById(R.id.tv_tgl_berangkat);
        tvTgltiba = (TextView)findViewById(R.id.tv_tgl_tiba);
        tvPenumpang = (TextView)findViewById(R.id.tv_penumpang);
        tvJmldewasa = (TextView)findViewById(R.id.tv_jumlah_adult);
        tvJmlbayi = (TextView)findViewById(R.id.tv_jumlah_infant);
        tvHargadewasa = (TextView)findViewById(R.id.tv_harga_adult);
        tvHargabayi = (TextView)findViewById(R.id.tv_harga_infant);
        tvTotaldewasa = (TextView)findViewById(R.id.tv_total_adult);
        tvTotalbayi = (TextView)findViewById(R.id.tv_total_infant);
        tvTotaladmin = (TextView)findViewById(R.id.tv_total_admin);
        tvTotalharga = (TextView)findViewById(R.id.tv_total_harga);

        tvLabel.setText("KODE PEMESANAN : "+sdp.getKode_pesanan()+" (03:00)");
        tvLabel2.setText("PERGI ["+p.getDecode_json("bc")+"]");
        tvKereta.setText(p.getDecode_json("k"));
        tvKelas.setText(p.getDecode_json("c").toUpperCase()+" ("+p.getDecode_json("sc")+")");
        tvFrom.setText(sdp.getDari_stasiun().toUpperCase());
        tvTo.setText(sdp.getKe_stasiun().toUpperCase());
        tvJamberangkat.setText(p.getDecode_json("jb"));
        tvJamtiba.setText(p.getDecode_json("jt"));
        tvTglberangkat.setText(p.getDecode_json("tb"));
        tvTgltiba.setText(p.getDecode_json("tt"));

        kursi = ""; gerbong = ""; penumpang = "";
        for(int i=1;i<=sdp.getBayi()+sdp.getDewasa();i++) {
            p.setDecode_json2(String.valueOf(i));
            // Class, carriage number and hp come from passenger 1 only. Every later passenger
            // keeps these values, so the whole leg is treated as one class and one carriage.
            terpilih_c[0] = (i==1 ? p.getDecode_json2("ng"): terpilih_c[0]);
            terpilih_g[0] = (i==1 ? p.getDecode_json2("nng"): terpilih_g[0]);
            hppelanggan = (i==1 ? p.getDecode_json2("hp"): hppelanggan);
            terpilih_g_temp[0] = (i==1 ? p.getDecode_json2("nng"): terpilih_g_temp[0]);
            // Only the first getDewasa() passengers get a seat slot, stored as "-seat-" so that
            // substring tests on Arrays.toString cannot match part of a longer seat name.
            if(i<=sdp.getDewasa()) { terpilih_k[0][(i-1)] = "-"+p.getDecode_json2("s")+"-"; terpilih_k_temp[0][(i-1)] = "-"+p.getDecode_json2("s")+"-"; }
            gerbong = (i==1 ? p.getDecode_json2("g"): gerbong);
            // Passengers whose g is " - " are left out of the seat list. Each other seat adds
            // ",seat", so seats 5A and 5B give ",5A,5B".
            kursi     += (p.getDecode_json2("g").equals(" - ") ? "":","+p.getDecode_json2("s"));
            penumpang += i+". "+p.getDecode_json2("n")+" / "+p.getDecode_json2("i")+(p.getDecode_json2("g").equals(" - ") ? "":" / "+p.getDecode_json2("g")+" "+p.getDecode_json2("s")+"\n");
        }
        // Saves the seat list and carriage of leg 1 under key 1. The return leg saves under key 2
        // below.
        sdp.setKursiterpilih(1,kursi);
        sdp.setGerbongterpilih(1,gerbong);
        tvPenumpang.setText(penumpang);

        tvJmldewasa.setText(sdp.getDewasa()+" X");
        tvJmlbayi.setText(sdp.getBayi()+" X");
        tvHargadewasa.setText(f.getMoneyformat(p.getDecode_json("pa")));
        tvHargabayi.setText(f.getMoneyformat(p.getDecode_json("pi")));
        // The pa, pi and e values must parse as integers, or Integer.valueOf throws
        // NumberFormatException.
        tvTotaldewasa.setText(f.getMoneyformat(String.valueOf(sdp.getDewasa()*Integer.valueOf(p.getDecode_json("pa")))));
        tvTotalbayi.setText(f.getMoneyformat(String.valueOf(sdp.getBayi()*Integer.valueOf(p.getDecode_json("pi")))));
        tvTotaladmin.setText(f.getMoneyformat(p.getDecode_json("e")));
        // Leg total = adults × pa + infants × pi + e. For example, 2 × 100000 + 1 × 0 + 7500 =
        // 207500.
        tvTotalharga.setText(f.getMoneyformat(String.valueOf((sdp.getDewasa()*Integer.valueOf(p.getDecode_json("pa"))) + ((sdp.getBayi()*Integer.valueOf(p.getDecode_json("pi"))) + Integer.valueOf(p.getDecode_json("e"))))));

        // Starts the grand total with leg 1. For a return trip, leg 2 is added below.
        bayar = (sdp.getDewasa()*Integer.valueOf(p.getDecode_json("pa"))) + ((sdp.getBayi()*Integer.valueOf(p.getDecode_json("pi"))) + Integer.valueOf(p.getDecode_json("e")));

        //KEPULANGAN
        tvLabel3 = (TextView)findViewById(R.id.tv_label3);
        tvKereta2 = (TextView)findViewById(R.id.tv_kereta2);
        tvKelas2 = (TextView)findViewById(R.id.tv_kelas2);
        tvFrom2 = (TextView)findViewById(R.id.tv_from2);
        tvTo2 = (TextView)findViewById(R.id.tv_to2);
        tvJamberangkat2 = (TextView)findViewById(R.id.tv_jam_berangkat2);
        tvJamtiba2 = (TextView)findViewById(R.id.tv_jam_tiba2);
        tvTglberangkat2 = (TextView)findViewById(R.id.tv_tgl_berangkat2);
        tvTgltiba2 = (TextView)findViewById(R.id.tv_tgl_tiba2);
        tvPenumpang2 = (TextView)findViewById(R.id.tv_penumpang2);
        tvJmldewasa2 = (TextView)findViewById(R.id.tv_jumlah_adult2);
        tvJmlbayi2 = (TextView)findViewById(R.id.tv_jumlah_infant2);
        tvHargadewasa2 = (TextView)findViewById(R.id.tv_harga_adult2);
        tvHargabayi2 = (TextView)findViewById(R.id.tv_harga_infant2);
        tvTotaldewasa2 = (TextView)findViewById(R.id.tv_total_adult2);
        tvTotalbayi2 = (TextView)findViewById(R.id.tv_total_infant2);
        tvTotaladmin2 = (TextView)findViewById(R.id.tv_total_admin2);
        tvTotalharga2 = (TextView)findViewById(R.id.tv_total_harga2);

        // For a return trip, the second detail is decoded into the same parser state, which
        // replaces the first leg's data for all later reads.
        if(sdp.getPerjalanan() == 2)
        {
            p.setDecode_json(sdp.getDetail(2));
            tvLabel3.setText("PULANG ["+p.getDecode_json("bc")+"]");
            tvKereta2.setText(p.getDecode_json("k"));
            tvKelas2.setText(p.getDecode_json("c").toUpperCase()+" ("+p.getDecode_json("sc")+")");
            // The return leg runs the opposite way, so the stored origin and destination are
            // swapped here.
            tvFrom2.setText(sdp.getKe_stasiun().toUpperCase());
            tvTo2.setText(sdp.getDari_stasiun().toUpperCase());
            tvJamberangkat2.setText(p.getDecode_json("jb"));
            tvJamtiba2.setText(p.getDecode_json("jt"));
            tvTglberangkat2.setText(p.getDecode_json("tb"));
            tvTgltiba2.setText(p.getDecode_json("tt"));

            kursi = ""; gerbong = ""; penumpang = "";
            for(int i=1;i<=sdp.getBayi()+sdp.getDewasa();i++) {
                p.setDecode_json2(String.valueOf(i));
                terpilih_c[1] = (i==1 ? p.getDecode_json2("ng"): terpilih_c[1]);
                terpilih_g[1] = (i==1 ? p.getDecode_json2("nng"): terpilih_g[1]);
                terpilih_g_temp[1] = (i==1 ? p.getDecode_json2("nng"): terpilih_g_temp[1]);
                if(i<=sdp.getDewasa()) { terpilih_k[1][(i-1)] = "-"+p.getDecode_json2("s")+"-"; terpilih_k_temp[1][(i-1)] = "-"+p.getDecode_json2("s")+"-"; }
                gerbong = (i==1 ? p.getDecode_json2("g"): gerbong);
                kursi     += (p.getDecode_json2("g").equals(" - ") ? "":","+p.getDecode_json2("s"));
                penumpang += i+". "+p.getDecode_json2("n")+" / "+p.getDecode_json2("i")+(p.getDecode_json2("g").equals(" - ") ? "":" / "+p.getDecode_json2("g")+" "+p.getDecode_json2("s")+"\n");
            }
            sdp.setKursiterpilih(2,kursi);
            sdp.setGerbongterpilih(2,gerbong);
            tvPenumpang2.setText(penumpang);

            tvJmldewasa2.setText(sdp.getDewasa()+" X");
            tvJmlbayi2.setText(sdp.getBayi()+" X");
            tvHargadewasa2.setText(f.getMoneyformat(p.getDecode_json("pa")));
            tvHargabayi2.setText(f.getMoneyformat(p.getDecode_json("pi")));
            tvTotaldewasa2.setText(f.getMoneyformat(String.valueOf(sdp.getDewasa()*Integer.valueOf(p.getDecode_json("pa")))));
            tvTotalbayi2.setText(f.getMoneyformat(String.valueOf(sdp.getBayi()*Integer.valueOf(p.getDecode_json("pi")))));
            tvTotaladmin2.setText(f.getMoneyformat(p.getDecode_json("e")));
            tvTotalharga2.setText(f.getMoneyformat(String.valueOf((sdp.getDewasa()*Integer.valueOf(p.getDecode_json("pa"))) + ((sdp.getBayi()*Integer.valueOf(p.getDecode_json("pi"))) + Integer.valueOf(p.getDecode_json("e"))))));

            // bayar now holds both leg totals, and the discount is subtracted after this branch.
            bayar += (sdp.getDewasa()*Integer.valueOf(p.getDecode_json("pa"))) + ((sdp.getBayi()*Integer.valueOf(p.getDecode_json("pi"))) + Integer.valueOf(p.getDecode_json("e")));

        } else {
            //HIDE KEPULANGAN
            tvLabel3.setVisibility(View.GONE);
            tvKereta2.setVisibility(View.GONE);
            tvKelas2.setVisibility(View.GONE);
            tvFrom2.setVisibility(View.GONE);
            tvTo2.setVisibility(View.GONE);
            tvJamberangkat2.setVisibility(View.GONE);
            tvJamtiba2.setVisibility(View.GONE);
            tvTglberangkat2.setVisibility(View.GONE);
            tvTgltiba2.setVisibility(View.GONE);
            tvPenumpang2.setVisibility(View.GONE);
            tvJmldewasa2.setVisibility(View.GONE);
            tvJmlbayi2.setVisibility(View.GONE);
            tvHargadewasa2.setVisibility(View.GONE);
            tvHargabayi2.setVisibility(View.GONE);
            tvTotaldewasa2.setVisibility(View.GONE);
            tvTotalbayi2.setVisibility(View.GONE);
            tvTotaladmin2.setVisibility(View.GONE);
            tvTotalharga2.setVisibility(View.GONE);
            findViewById(R.id.b_ganti_kursi2).setVisibility(View.GONE);
            findViewById(R.id.iv_from2).setVisibility(View.GONE);
            findViewById(R.id.iv_down2).setVisibility(View.GONE);
            findViewById(R.id.iv_to2).setVisibility(View.GONE);
            findViewById(R.id.v_line3).setVisibility(View.GONE);
            findViewById(R.id.iv_adult2).setVisibility(View.GONE);
            findViewById(R.id.iv_infant2).setVisibility(View.GONE);
            findViewById(R.id.iv_admin2).setVisibility(View.GONE);
            findViewById(R.id.iv_total2).setVisibility(View.GONE);
            findViewById(R.id.tv_adult2).setVisibility(View.GONE);
            findViewById(R.id.tv_infant2).setVisibility(View.GONE);
            findViewById(R.id.tv_admin2).setVisibility(View.GONE);
            findViewById(R.id.tv_total2).setVisibility(View.GONE);
            findViewById(R.id.v_line4).setVisibility(View.GONE);

            //MOVE tv_label4 BELOW FIRST TOTAL
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.BELOW, R.id.iv_total);
            params1.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_label2);
            params1.addRule(RelativeLayout.ALIGN_START, R.id.tv_label2);
            params1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_label2);
            params1.addRule(RelativeLayout.ALIGN_END, R.id.tv_label2);
            params1.setMargins(0,50,0,0);
            findViewById(R.id.tv_label4).setLayoutParams(params1);

        }

        tvTotaldiskon = (TextView)findViewById(R.id.tv_total_diskon);
        tvTotalbayar = (TextView)findViewById(R.id.tv_total_bayar);

        // ds is read from whichever detail was decoded last: leg 2 for a return trip, otherwise
        // leg 1. The value "false" means no discount and becomes "0".
        diskon = (p.getDecode_json("ds").equals("false") ? "0":p.getDecode_json("ds"));
        tvTotaldiskon.setText(diskon.equals("0") ? diskon : "-"+f.getMoneyformat(diskon));
        // Amount due = bayar − discount. For example, 207500 − 10000 = 197500.
        tvTotalbayar.setText(f.getMoneyformat(String.valueOf(bayar-Integer.valueOf(diskon))));

        // Started last, so that tvLabel, bBayar and the seat counts are all in place before the
        // first tick.
        setTime();

    }

    /**
     * Wires the two seat-change buttons to openKursi with leg number 1 or 2, and wires the pay
     * button to a confirm-then-send flow.
     */
    private void setButton()
    {
        bGanti_kursi = new Button[2];
        //LISTENER CHANGE SEAT PERGI
        bGanti_kursi[0] = (Button)findViewById(R.id.b_ganti_kursi);
        bGanti_kursi[0].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { openKursi(1); }});

        //LISTENER CHANGE SEAT PULANG
        bGanti_kursi[1] = (Button)findViewById(R.id.b_ganti_kursi2);
        bGanti_kursi[1].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { openKursi(2); }});

        //LISTENER BAYAR
        bBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               idpel = sdp.getKode_pesanan();
               // Resets the dialog answer to "-" before asking, so an answer left from an earlier
               // dialog cannot trigger payment at once.
               p.setValueDialog("-");
               p.setYesNoDialog(Detail.this,"ANDA YAKIN MELAKUKAN PEMBAYARAN TIKET KERETA API INI?","BAYAR","BATAL",false);
               // Polls the answer off the UI thread, pausing with setDelay each pass, until it
               // becomes "1" (pay) or "2" (cancel). Cancel leaves the booking as it is.
               new Thread() {
                    @Override
                    public void run() {
                        while (true) {
                            p.setDelay(1);
                            if (p.getValueDialog().equals("1")) {
                                //SAVE HISTORY AND SEND PAYMENT
                                th.open(); th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),"PASCA.BYRKAI."+idpel+".pin."+hppelanggan,"1");
                                ym.sendMessanges(server.getYmCenter(),"PASCA.BYRKAI."+idpel+"."+sdp.getPin()+"."+hppelanggan,sdp.getImei(),sdp.getTipe(),sdp.getUsername(),sdp.getPassword(),sdp.getPin(),sdp.getNama(),sdp.getKode());
                                runOnUiThread(new Runnable() { @Override public void run() { p.setToast(getBaseContext(),"Pembayaran Tiket Kereta Api "+idpel+" sedang diproses"); } });
                                th.close();

                                sdp.setClearkai();
                                // Clears the stored booking and commits. Setting sbelum to false
                                // makes the countdown exit without marking the booking expired.
                                // Then the Payment screen is closed along with this one.
                                sdp.setCommitkai(); sbelum = false; Payment.pA.finish(); finish(); break;
                            } else if (p.getValueDialog().equals("2")) {
                                break;
                            }
                        }
                    }
                }.start();
            }
        });

    }

    /**
     * Opens a tabbed seat picker for leg pp, with one tab per carriage. On save it builds the
     * change request and passes it to changeKursi. On cancel it rolls the selection back. The save
     * button starts disabled and is enabled by setKursi only when every adult slot holds a seat.
     */
    private void openKursi(final int pp) {
        //SHOW SEAT PICKER DIALOG
        View promptsView = LayoutInflater.from(this).inflate(R.layout.activity_tabs, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        TabHost tabHost = (TabHost) promptsView.findViewById(R.id.tabHost);
        tabHost.setup();

        // Holds 21 carriage containers, so the jg count read below must be 21 or less, or the
        // index overflows.
        gerbong_layout = new int[]{R.id.gerbong1,R.id.gerbong2,R.id.gerbong3,R.id.gerbong4,R.id.gerbong5,R.id.gerbong6,R.id.gerbong7,R.id.gerbong8,R.id.gerbong9,R.id.gerbong10,
                                   R.id.gerbong11,R.id.gerbong12,R.id.gerbong13,R.id.gerbong14,R.id.gerbong15,R.id.gerbong16,R.id.gerbong17,R.id.gerbong18,R.id.gerbong19,R.id.gerbong20,R.id.gerbong21};
        p.setDecode_json(sdp.getKursi(pp));
        jg = Integer.valueOf(p.getDecode_json("jg"));
        penuh = new String[jg];
        //LOOPING GERBONG
        for(int i=1;i<=jg;i++)
        {
            p.setDecode_json2(String.valueOf(i));
            // setDecode_json3 must run before setKursi, because setKursi reads each seat through
            // getDecode_json4 from this carriage's decoded data.
            gerbong_s = p.getDecode_json2("g"); p.setDecode_json3("s");
            // The is value gives the number of seat entries in this carriage. Index i-1 ties the
            // carriage to both its layout container and its penuh slot.
            setKursi(promptsView, gerbong_layout[(i-1)], Integer.valueOf(p.getDecode_json2("is")), (i-1),pp);

            TabHost.TabSpec spec;
            spec = tabHost.newTabSpec(gerbong_s);
            spec.setContent(gerbong_layout[(i-1)]);
            spec.setIndicator(gerbong_s);
            tabHost.addTab(spec);
        }

        TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);
        for(int i = 0; i < tw.getChildCount(); i++){

            View tabView = tw.getChildAt(i);

            TextView tv = (TextView) tabView.findViewById(android.R.id.title);
            tv.setTextSize(10);
            tv.setGravity(Gravity.CENTER);

            final int finalI = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // A tab switch is refused while any adult slot still holds a seat. Every seat
                    // must first be released to "xxx", so a selection can never span two
                    // carriages.
                    if(Arrays.toString(terpilih_k[(pp-1)]).contains("-")) { p.setDialog(Detail.this,"SILAHKAN LEPAS KURSI TERPILIH TERLEBIH DAHULU"); }
                    else { tabHost.setCurrentTab(finalI); terpilih_g[(pp-1)] = String.valueOf(finalI+1); }

                }
            });
        }
        // Opens on the carriage currently selected. For example, "3" shows tab index 2.
        tabHost.setCurrentTab(Integer.valueOf(terpilih_g[(pp-1)])-1);

        // set dialog message
        alertDialogBuilder.setPositiveButton("Simpan",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                // Query for the change request: session, booking code, leg, class and the new
                // carriage. One kursi[] entry is added per adult, with the dashes removed.
                param = "?session="+sdp.getSession_id()+"&kp="+sdp.getKode_pesanan()+"&tipe="+pp+"&kelas="+terpilih_c[(pp-1)]+"&gerbong="+terpilih_g[(pp-1)];
                penumpang_temp = (pp == 1 ? tvPenumpang.getText().toString() : tvPenumpang2.getText().toString());
                for(int t=0;t< terpilih_k[(pp-1)].length;t++)
                {
                    param += "&kursi[]="+terpilih_k[(pp-1)][t].replace("-","");
                    // Rewrites each "class - carriage seat" entry in the shown passenger text from
                    // the old value to the new one. For example, "EKO - 2 5A" becomes "EKO - 3
                    // 7C". The text is displayed only if the server accepts the change.
                    penumpang_temp = penumpang_temp.replace( terpilih_c[(pp-1)] +" - "+ terpilih_g_temp[(pp-1)] +" "+ terpilih_k_temp[(pp-1)][t].replace("-",""), terpilih_c[(pp-1)] +" - "+ terpilih_g[(pp-1)] +" "+ terpilih_k[(pp-1)][t].replace("-",""));
                    System.out.println(terpilih_c[(pp-1)] +" - "+ terpilih_g_temp[(pp-1)] +" "+ terpilih_k_temp[(pp-1)][t].replace("-","") + " xxx "+ terpilih_c[(pp-1)] +" - "+ terpilih_g[(pp-1)] +" "+ terpilih_k[(pp-1)][t].replace("-",""));
                }

                changeKursi(pp);
            }
        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                //BACK TO DEFAULT SELECTED SEAT
                terpilih_g[(pp-1)] = terpilih_g_temp[(pp-1)];
                for (int t = 0; t < terpilih_k_temp[(pp-1)].length; t++) { terpilih_k[(pp-1)][t] = terpilih_k_temp[(pp-1)][t]; }
                dialog.cancel();
            }
        });

        // create alert dialog
        alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // getButton is called after show(), since the dialog's buttons exist only once it is
        // shown. Save stays off until no "xxx" slot remains.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Sends the seat change on a background thread behind a progress dialog, then handles the
     * response on the UI thread. A response containing "xxx1" counts as success. Any other
     * response restores the saved selection, and the raw text is shown as the message.
     */
    private void changeKursi(final int pp)
    {
        p.setProgresdialog(this,"","mohon tunggu..");
        new Thread() {
            @Override public void run() {
                getUrl = p.getURL("https://tiket-server.example/tiketka/getChange_seat"+param);
                p.stopProgresdialog();
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // On success, the leg's change button is disabled and the _temp arrays are
                        // left as they were. Only one change is allowed per leg on this screen, so
                        // the saved copy is never used again.
                        if(getUrl.contains("xxx1")) { getUrl = "KURSI BERHASIL DIUBAH"; bGanti_kursi[(pp-1)].setEnabled(false); (pp == 1 ? tvPenumpang : tvPenumpang2).setText(penumpang_temp); }
                        else                        { terpilih_g[(pp-1)] = terpilih_g_temp[(pp-1)]; for (int t = 0; t < terpilih_k_temp[(pp-1)].length; t++) { terpilih_k[(pp-1)][t] = terpilih_k_temp[(pp-1)][t]; } }

                        p.setDialog(Detail.this,getUrl);
                    }
                });
            }
        }.start();

    }

    /**
     * Builds the seat grid for carriage gi inside container id. It walks the jumlah seat entries
     * in order and starts a new row at each status "4" entry. Status "3" adds an invisible button
     * that still takes up space. Status "1" is drawn as available. Status "2" is drawn as booked
     * and recorded in penuh[gi].
     */
    private void setKursi(View v, int id, int jumlah, int gi, final int pp)
    {
        LinearLayout layout = (LinearLayout)v.findViewById(id); layout.setOrientation(LinearLayout.VERTICAL);
        // Reset for each call, so reopening the picker rebuilds the blocked list from the current
        // data.
        penuh[gi] = "";
        LinearLayout row = new LinearLayout(Detail.this); row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for(int i=1;i<=jumlah;i++)
        {
            p.setDecode_json4(String.valueOf(i));
            status_k = p.getDecode_json4("s");
            kursi_k  = p.getDecode_json4("n");
            if(status_k.equals("4")) { layout.addView(row); row = new LinearLayout(Detail.this); row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); }
            else
            {
                // Width 0 with weight 0.1 gives every button in a row the same width.
                Button btnTag = new Button(Detail.this); btnTag.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f));
                btnTag.setText(kursi_k); btnTag.setTextColor(Color.WHITE);
                if(status_k.equals("3")) { btnTag.setVisibility(View.INVISIBLE); }
                else
                {
                    if(status_k.equals("1")) { btnTag.setBackgroundResource(R.drawable.available_seat); }
                    else if(status_k.equals("2")) { btnTag.setBackgroundResource(R.drawable.booked_seat); penuh[gi] += "-"+kursi_k+"-"; }
                    btnTag.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // A click on a seat of this leg's selection releases it: the slot
                            // becomes "xxx" and the seat leaves penuh. For example,
                            // ["-5A-","-5B-"] with 5A clicked becomes ["xxx","-5B-"].
                            if(Arrays.toString(terpilih_k[(pp-1)]).contains("-"+((Button) v).getText().toString()+"-"))
                            { v.setBackgroundResource(R.drawable.available_seat); terpilih_k[(pp-1)][Arrays.asList(terpilih_k[(pp-1)]).indexOf("-"+((Button)v).getText().toString()+"-")] = "xxx"; penuh[gi] = penuh[gi].replace("-"+((Button) v).getText().toString()+"-", ""); }
                            else if(penuh[gi].contains("-"+((Button) v).getText().toString()+"-")) { p.setDialog(Detail.this,"KURSI INI TELAH TERISI"); }
                            else if(Arrays.toString(terpilih_k[(pp-1)]).contains("xxx")) { v.setBackgroundResource(R.drawable.selected_seat); terpilih_k[(pp-1)][Arrays.asList(terpilih_k[(pp-1)]).indexOf("xxx")] = "-"+((Button) v).getText().toString()+"-"; penuh[gi] += "-"+((Button) v).getText().toString()+"-"; }
                            else { p.setDialog(Detail.this,"SILAHKAN LEPAS KURSI TERPILIH TERLEBIH DAHULU"); }

                            // Save is enabled exactly when no slot is "xxx", which means every
                            // adult has a seat again.
                            if(Arrays.toString(terpilih_k[(pp-1)]).contains("xxx")) { alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false); }
                            else { alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true); }
                        }
                    });
                }
                // A seat is highlighted as selected only in the carriage currently chosen for this
                // leg, and only if it is one of that leg's selected seats.
                if(Integer.valueOf(terpilih_g[(pp-1)])-1 == gi && Arrays.toString(terpilih_k[(pp-1)]).contains("-"+kursi_k+"-"))
                { btnTag.setBackgroundResource(R.drawable.selected_seat); }

                row.addView(btnTag);
            }
        }

        // Adds the last row, which has no status "4" entry after it to close it.
        layout.addView(row);
    }

}
