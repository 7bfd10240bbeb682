/*
 * Keeps a sticky background service that runs one polling thread, which passes every three delay
 * units while the service is started. Each pass does four things in order: it enforces the login
 * timeout, reconnects the XMPP session when it is down, drains messages queued in MyXMPP into the
 * history table and onto a dialog or notification, and on every 200th pass fetches news items into
 * notifications. UI work is posted through home.runOnUiThread, and system-alert dialogs come from
 * setDialog. Shared state lives in Sharedpref (login flag, log date, active time, news id,
 * konekjb) and in static counters on format, which the thread reads, increments and writes back.
 */
package com.payment.android.javapay;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import data.server;

import database.dbHelper;
import database.tbHistory;

import java.util.ArrayList;
import java.util.List;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;

public class Services extends Service {

    private Home home;
    private format formatter;
    private plugin helper;
    private Sharedpref prefs;
    private int jmlPsn;
    /**
     * Notification counters: jmlPsn counts received messages, and jmlPsn2 and jmlPsn3 count the
     * two kinds of news items. Each is loaded from its static format counter plus one before use.
     */
    private int jmlPsn2;
    private int jmlPsn3;
    /**
     * alRecFrom and alRecMsg are parallel lists taken from xmpp, and index 0 of each is the same
     * message's sender and text.
     */
    private ArrayList alRecFrom;
    private ArrayList alRecMsg;
    private String msg;
    private String getUrl;
    /**
     * Run flag of the polling thread. setMsg sets it and onDestroy clears it, which ends the loop
     * after its current pass. It is volatile so the worker thread sees the clear.
     */
    private volatile boolean startS = false;
    private String[] getUrls;
    private String[] getUrls2;
    private boolean xmppnull;
    private MyXMPP xmpp;
    private tbHistory history;
    /**
     * False after a pass that found no network. The next pass that has network then forces a
     * reconnect.
     */
    private boolean koneksi;
    /**
     * True until the first pass that has network. That pass skips the reconnect check once.
     */
    private boolean awal;

    public Services() {}

    @Override
    public void onCreate() {
        super.onCreate();
        history = new tbHistory(Services.this);
        prefs = new Sharedpref(this);
        prefs.setCommit();
        helper = new plugin();
        home = new Home();
        formatter = new format();
        koneksi = true;
        awal = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startS = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("masuk angin");
        setMsg();
        // START_STICKY has the system recreate the service after killing it. The startS guard in
        // setMsg keeps repeated start commands from spawning a second thread.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setMsg() {
        if(!startS){
            startS = true;
            new Thread() {
                public void run() {
                    int iLoop = 0;

                    while (startS) {
                        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED
                        // (-1), so >= 0 means granted. Without all three permissions a pass only
                        // sleeps.
                        if ((ContextCompat.checkSelfPermission(Services.this,Manifest.permission.READ_CONTACTS) >= 0
                        && ContextCompat.checkSelfPermission(Services.this,Manifest.permission.READ_PHONE_STATE) >= 0
                        && ContextCompat.checkSelfPermission(Services.this,Manifest.permission.READ_SMS) >= 0)){
                            if (prefs.getKeeplogin() && isForeground()) {
                                // Dates are compared as yyyyMMdd integers. Any later day gives a
                                // positive difference, but across a month end the difference is
                                // not a day count, which is why only > 0 and != are tested.
                                int IntToday = Integer.valueOf(formatter.getToday("yyyyMMdd"));
                                int today = IntToday - prefs.getLogdate();
                                // Idle time is measured in the units of format.getNown, against
                                // the active time that activities such as Struk refresh.
                                int idle = formatter.getNown() - prefs.getActive_time();

                                // A timeoutJP of 1 means one login per day: the first pass on a
                                // later day than logdate shows a closing dialog and clears
                                // keeplogin.
                                if(today > 0 && prefs.getTimeoutJP() == 1){
                                    home.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Services.this.setDialog("TIMEOUT, minimal login adalah 1x sehari. silahkan lakukan Login ulang", true);
                                            prefs.setKeeplogin(false);
                                            prefs.setCommit();
                                        }
                                    });
                                } else if(idle > prefs.getTimeoutJP() && prefs.getTimeoutJP() > 1 || IntToday != prefs.getLogdate()){
                                    // Resets the shared dialog value to "-", the same marker
                                    // Splash.masukanPin treats as "no answer yet".
                                    helper.setValueDialog("-");
                                    home.runOnUiThread(new Runnable() {
                                        public void run() {

                                            Services.this.setDialog("TIMEOUT, aplikasi tidak digunakan lebih dari " + prefs.getTimeoutJP() + " menit. silahkan lakukan Login ulang", true);
                                            prefs.setKeeplogin(false);
                                            prefs.setCommit();

                                        }
                                    });
                                }
                            }

                            if (prefs.getKeeplogin()) {
                                if (helper.isNetworkAvailable(getBaseContext())){
                                    // The first pass that has network skips the reconnect test
                                    // once.
                                    if(awal){
                                        awal = false;
                                    } else if(sessionXMPP.getConnection() == null || !sessionXMPP.getConnection().isConnected() || !koneksi){
                                        xmppnull = false;
                                        System.out.println("rekonek");
                                        // konekjb is also used by Splash. Whoever finds it false
                                        // sets it, builds a new sessionXMPP and logs in. It is
                                        // cleared right afterwards, so it only keeps two
                                        // reconnects from overlapping.
                                        if (!prefs.getKonekjb()){
                                            prefs.setKonekjb(true);
                                            prefs.setCommit();
                                            new sessionXMPP(helper.getImei(Services.this),helper.getPhonemodel(), helper.getOperator(Services.this));
                                            xmpp = new MyXMPP();
                                            xmpp.setLogin(prefs.getUsername(), prefs.getPassword());
                                            // Selects the database by the stored kode before
                                            // tbHistory is opened further down.
                                            dbHelper.setDb_name(prefs.getKode());
                                        }

                                        prefs.setKonekjb(false);
                                        prefs.setCommit();
                                    }

                                    koneksi = true;
                                }else {
                                    koneksi = false;
                                }

                                // Draining runs on the UI thread because it may show dialogs.
                                home.runOnUiThread(new Runnable() {
                                    public void run() {

                                        alRecFrom = xmpp.getAlFrom();
                                        alRecMsg = xmpp.getAlMsg();

                                        // Always consumes the head entry. The loop ends only
                                        // because xmpp.removeAlFromMsg(0) runs for every entry,
                                        // including unknown senders and skipped replies, and
                                        // shrinks the list alRecFrom refers to.
                                        while (alRecFrom.size() > 0) {

                                            // Only messages from senders listed by
                                            // server.getYmSender are stored or shown. The rest are
                                            // dropped.
                                            if (server.getYmSender().contains(String.valueOf(alRecFrom.get(0)))) {

                                                msg = String.valueOf(alRecMsg.get(0));
                                                String temp_msg = msg.toUpperCase();

                                                // Replies handled by other screens are skipped; the rest is stored and shown
                                                if (((temp_msg.contains("SALDO") && temp_msg.contains("PROSES") && temp_msg.contains("PAKAI HARI INI")) || temp_msg.contains("|") || temp_msg.contains("LOGIN SUKSES, ") || temp_msg.contains("LOGIN GAGAL, ") || temp_msg.contains("CEK GAGAL, ") || temp_msg.contains("JUMLAH TRANSAKSI") || temp_msg.contains("REKAPSS") || temp_msg.contains("SALTRXPIN") || temp_msg.contains("STATTRXTGLTUJ") || temp_msg.contains("REKTRXTGL") || temp_msg.contains("IDM|") || temp_msg.contains("TRANSAKSI GAGAL DIPROSES") && !temp_msg.contains("PESANAN TELAH EXPIRED") || temp_msg.contains("PASCA.BYR") || temp_msg.contains("JIKA KODE SALAH") || temp_msg.contains("GAGAL. KETERANGAN") || (temp_msg.length() >= 7 && temp_msg.substring(0, 6).equals("ID PEL")) || (temp_msg.length() >= 18 && temp_msg.substring(0, 17).equals("CEK IKLAN SUKSES,")) || ((temp_msg.contains("GAGAL DIPROSES") || temp_msg.contains("BERHASIL DIPROSES")) && (temp_msg.contains("TERJADWAL") || temp_msg.contains("KOLEKTIF"))) || temp_msg.contains("SDH DITERIMA, MHN TUNGGU") || temp_msg.contains("SLHKN TRANSFER RP."))) {

                                                } else {
                                                    // A fresh tbHistory is opened for each stored
                                                    // message and closed after it.
                                                    history = new tbHistory(Services.this);
                                                    history.open();
                                                    // Status "3" is stored when the text mentions GAGAL,
                                                    // DIBATALKAN or EXPIRED, in any case, and "2"
                                                    // otherwise. For example, "Trx dibatalkan" is stored
                                                    // with "3".
                                                    if (msg.toUpperCase().contains("GAGAL") || msg.toUpperCase().contains("DIBATALKAN") || msg.toUpperCase().contains("EXPIRED")){
                                                        history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
                                                    }else{
                                                        history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
                                                    }

                                                    // The count is written back to format only in the
                                                    // notification branch, so messages shown as dialogs
                                                    // or handed back in kolektif mode don't advance it.
                                                    jmlPsn = format.getJmlpsn() + 1;

                                                    // In kolektif mode the message goes back to xmpp,
                                                    // upper-cased, through
                                                    // setReceivedFrom/setReceivedMsg instead of being
                                                    // displayed.
                                                    if(prefs.getKolektif()){
                                                        xmpp.setReceivedFrom(String.valueOf(alRecFrom.get(0)));
                                                        xmpp.setReceivedMsg(temp_msg);
                                                    }else {
                                                        if(isForeground()){
                                                            setDialog(msg, false);
                                                        }else {
                                                            helper.setNotification(Services.this, History.class, jmlPsn + " Pesan Diterima", msg, jmlPsn, 0);
                                                            format.setJmlpsn(jmlPsn);
                                                        }
                                                    }

                                                    history.close();
                                                }
                                            }
                                            xmpp.removeAlFromMsg(0);
                                        }
                                    }
                                });
                            }

                            // iLoop starts at 0, so news is fetched on the first pass with
                            // permissions and then every 200 passes.
                            if(iLoop % 200 == 0){
                                // The request carries loop_news, the id of the last item handled,
                                // together with the kode.
                                getUrl = helper.getURL("http://reports.example/getinfo?nx=" + prefs.getLoop_news() + "&k=" + prefs.getKode());
                                System.out.println(getUrl);
                                // A response equal to "xxx" or containing "NO NEWS INFOS" means
                                // nothing to show.
                                if(!getUrl.equals("xxx") && !getUrl.contains("NO NEWS INFOS")){
                                    home.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Items are separated by "<br/>".
                                            getUrls = getUrl.split("<br/>");

                                            // Each item is "<id>xxxxxxx<text>"
                                            for(String val : getUrls){
                                                getUrls2 = val.split("xxxxxxx");
                                                // Text with the marker "xxxceklaporanxxx" goes to
                                                // Info on notification id 2. The marker is removed
                                                // and the first remaining character is dropped.
                                                // Other items go to Info2 on id 1. For example,
                                                // "7xxxxxxxHello" splits into id "7" and text
                                                // "Hello", goes to Info2, and sets loop_news to 7.
                                                if(getUrls2[1].contains("xxxceklaporanxxx")){
                                                    getUrls2[1] = getUrls2[1].replace("xxxceklaporanxxx","");
                                                    getUrls2[1] = getUrls2[1].substring(1);
                                                    jmlPsn3 = format.getJmlpsn3() + 1;
                                                    helper.setNotification(Services.this, Info.class, jmlPsn3 + " Info Diterima", getUrls2[1], jmlPsn3, 2);
                                                    format.setJmlpsn3(jmlPsn3);
                                                }else{
                                                    jmlPsn2 = format.getJmlpsn2() + 1;
                                                    helper.setNotification(Services.this, Info2.class, jmlPsn2 + " Info Diterima", getUrls2[1], jmlPsn2, 1);
                                                    format.setJmlpsn2(jmlPsn2);
                                                }
                                                // The id must be numeric, or Integer.valueOf throws
                                                // here.
                                                prefs.setLoop_news(Integer.valueOf(getUrls2[0]));
                                                prefs.setCommit();
                                            }

                                        }
                                    });
                                }
                            }
                        }

                        // The pause happens on every pass, including passes that lacked
                        // permissions.
                        helper.setDelay(3);
                        iLoop++;
                    }
                }
            }.start();
        }
    }

    public void setDialog(String text, final boolean closed){
        // Builds a non-cancelable dialog. When closed is true, OK starts Home in a new task with
        // extra kill = 1. A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK for
        // startActivity.
        AlertDialog alertDialog = new AlertDialog.Builder(Services.this).setIcon(R.drawable.notif).setTitle("JPmobile").setMessage(text).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if(closed){
                    Intent myIntent = new Intent(Services.this, Home.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle myKillerBundle = new Bundle();
                    myKillerBundle.putInt("kill", 1);
                    myIntent.putExtras(myKillerBundle);
                    getApplication().startActivity(myIntent);

                }
            }
        }).create();

        // TYPE_SYSTEM_ALERT lets a dialog owned by a service appear over other apps. It depends on
        // the overlay permission that Splash.setIjin requests.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        alertDialog.show();
        // The default notification sound plays after every dialog.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

    /**
     * Returns true when any running process whose name contains "javapay" has foreground
     * importance.
     */
    public boolean isForeground(){
        boolean act = false;

        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : pids) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.contains("javapay")){
                act = true;
            }
        }

        return  act;
    }
}
