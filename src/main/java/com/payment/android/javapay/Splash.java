/*
 * Runs the launch screen, which first secures overlay permission and three runtime permissions.
 * setMain runs only when setIjin reports everything granted, either straight from onCreate or
 * later from the permission or overlay callbacks. setMain starts Services and then decides on a
 * worker thread where the user goes. The user goes to Loginr when the stored settings version is
 * below 202, the session has expired or saved credentials are missing. Otherwise setMain
 * reconnects XMPP if needed and asks for the PIN before opening Home. The PIN prompt is a dialog
 * on the UI thread, and the worker thread polls its answer through helper.getValueDialog, where
 * "-" means no answer yet.
 */
package com.payment.android.javapay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import database.dbHelper;
import database.tbSetting;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;

public class Splash extends Activity {

    private boolean keepLogin;
    private int to;
    private Sharedpref prefs;
    private int pinTries;
    private tbSetting settings;
    private format formatter;
    private int old_v;
    private MyXMPP xmpp;
    private plugin helper;
    private boolean ijin;
    private boolean xmppnull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        helper = new plugin();

        // false means a request is pending. setMain is then reached through
        // onRequestPermissionsResult or onActivityResult.
        if(setIjin()){
            setMain();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied result closes the app with a toast. An empty grantResults array leaves ijin
        // true.
        ijin = true;
        for(int val : grantResults){
            if(val != PackageManager.PERMISSION_GRANTED){
                ijin = false;
                break;
            }
        }

        if(ijin){
            setMain();
        }else{
            helper.setToast(getBaseContext(), "APLIKASI TIDAK DIIJINKAN, SILAHKAN CEK SETIING PERIJINAN/PERMISSION");
            finish();
        }
    }

    private void setMain(){
        xmppnull = false;
        // xmppnull records that a session was just created, so the thread later forces a connect
        // and login even if the connection reports connected.
        if (sessionXMPP.getConnection() == null){
            new sessionXMPP(helper.getImei(Splash.this),helper.getPhonemodel(), helper.getOperator(Splash.this));
            xmppnull = true;
        }

        xmpp = new MyXMPP();
        formatter = new format();
        prefs = new Sharedpref(this);
        setAwal();
        prefs.setMsg("-");
        prefs.setTemp("-");
        prefs.setCommit();

        // With a stored kode, the settings version is read from that user's database with dots
        // removed, so "2.0.2" becomes 202. Without a kode, old_v stays 0 and the thread sends the
        // user to Loginr.
        if(!prefs.getKode().equals("")){
            dbHelper.setDb_name(prefs.getKode());
            settings = new tbSetting(Splash.this);
            settings.open();
            settings.selectSetting();
            old_v = Integer.valueOf(settings.getVersion().replace(".",""));
            settings.close();
        }else {
            prefs.setTimeoutJP(10);
            prefs.setCommit();
        }

        keepLogin = prefs.getKeeplogin();
        // A non-negative stored timeouts value, as saved by Struk, becomes the active time.
        // Otherwise the current time is used.
        to = prefs.getTimeouts() >= 0? prefs.getTimeouts(): formatter.getNown();
        prefs.setActive_time(to);
        prefs.setCommit();

        new Thread() {
            public void run() {
                // The splash stays visible for a delay before any redirect.
                helper.setDelay(3);

                // Settings versions below 202 always force a fresh login.
                if(old_v < 202){
                    prefs.setKeeplogin(false);
                    prefs.setCommit();
                    Intent sin = new Intent(Splash.this, Loginr.class);
                    startActivity(sin);
                    finish();
                }else{
                    if (keepLogin && !"".equals(prefs.getImei()) && !"".equals(prefs.getPin()) && !"".equals(prefs.getTipe())) {
                        System.out.println(Integer.valueOf(formatter.getToday("yyyyMMdd")));
                        System.out.println(prefs.getLogdate());
                        System.out.println(Integer.valueOf(formatter.getToday("yyyyMMdd")) - prefs.getLogdate());
                        System.out.println(prefs.getTimeoutJP());

                        int today = Integer.valueOf(formatter.getToday("yyyyMMdd")) - prefs.getLogdate();
                        int idle = formatter.getNown() - prefs.getActive_time();
                        // Session expired: log in again without asking for the pin
                        if((today > 0 && prefs.getTimeoutJP() == 1) || (idle > prefs.getTimeoutJP() && prefs.getTimeoutJP() > 1 ) || Integer.valueOf(formatter.getToday("yyyyMMdd")) != prefs.getLogdate()){
                            prefs.setKeeplogin(false);
                            prefs.setCommit();
                            startActivity(new Intent(Splash.this, Loginr.class));
                            finish();
                        }else{
                            // A reconnect happens when the connection is down or a session was
                            // just created in setMain.
                            if (!sessionXMPP.getConnection().isConnected() || xmppnull) {
                                Splash.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        helper.setProgresdialog(Splash.this, "", "Mohon Tunggu..");
                                    }
                                });

                                // konekjb is also used by Services: it keeps the two from logging
                                // in at the same time.
                                if(!prefs.getKonekjb()){
                                    prefs.setKonekjb(true);
                                    prefs.setCommit();
                                    new sessionXMPP(helper.getImei(Splash.this), helper.getPhonemodel(), helper.getOperator(Splash.this));
                                    xmpp = new MyXMPP();
                                    xmpp.setLogin(prefs.getUsername(), prefs.getPassword());
                                }

                                prefs.setKonekjb(false);
                                prefs.setCommit();

                                // Gives the login time to finish before the connection is checked.
                                helper.setDelay(3);
                                helper.stopProgresdialog();
                            } else {
                                xmpp.setStat(true);
                            }

                            if (sessionXMPP.getConnection().isConnected()) {
                                pinTries = 0;
                                masukanPin("Masukkan Pin");
                            } else{
                                // Supplies a network message when xmpp reported no error of its
                                // own.
                                if(xmpp.getMsg_err() == null){ xmpp.setMsg_err("SILAHKAN CEK KONEKSI JARINGAN ANDA"); }
                                Splash.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        helper.setToast(getBaseContext(), xmpp.getMsg_err());
                                    }
                                });

                                Intent sin = new Intent(Splash.this, Loginr.class);
                                startActivity(sin);
                                finish();
                            }
                        }

                    } else {
                        prefs.setKode("K0130");
                        Intent sin = new Intent(Splash.this, Loginr.class);
                        startActivity(sin);
                        finish();
                    }
                }
            }

        }.start();
    }

    /**
     * Runs on the worker thread. It resets the shared value to "-", shows the input dialog on the
     * UI thread, then spins until the dialog writes an answer. A correct PIN opens Home with kill
     * = 0. The first wrong answer (pinTries 0) increments pinTries and recurses with a new prompt.
     * The second (pinTries 1) logs out, clears keeplogin, waits for the dialog value "1" and goes
     * to Loginr. That gives two attempts in all.
     */
    private void masukanPin(final String ms){
        prefs.setHome(true);
        prefs.setCommit();

        helper.setValueDialog("-");
        helper.setDelay(1);
        runOnUiThread(new Runnable() {
            public void run() {
                helper.setInputDialog(Splash.this, ms, "OK", true, false);
            }
        });

        while (helper.getValueDialog().equals("-")){}

        if(prefs.getPin().equals(helper.getValueDialog())){
            prefs.setPin(prefs.getPin());
            prefs.setNama(prefs.getNama());
            prefs.setKode(prefs.getKode());
            prefs.setImei(prefs.getImei());
            prefs.setTipe(prefs.getTipe());
            prefs.setOperator(prefs.getOperator());
            prefs.setCommit();
            Intent sin = new Intent(Splash.this, Home.class);
            sin.putExtra("kill", 0);
            startActivity(sin);
            finish();
        }else if(pinTries == 1){
            runOnUiThread(new Runnable() {
                public void run() {
                    helper.setDialog(Splash.this, "Pin salah, silahkan LOGIN ulang");
                    xmpp.logout();
                    prefs.setKeeplogin(false);
                    prefs.setCommit();
                }
            });

            while (!helper.getValueDialog().equals("1")){}
            Intent sin = new Intent(Splash.this, Loginr.class);
            startActivity(sin);
            finish();

        }else{
            pinTries++;
            masukanPin("Pin salah, silahkan masukkan pin yang benar");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the overlay-settings request. Setup is retried only when the permission callback
        // hasn't already succeeded. A still-missing permission makes setIjin launch its requests
        // again.
        if(requestCode == 1234 && !ijin && setIjin()){
            setMain();
        }
    }

    /**
     * Below Android M, permissions are granted at install and this returns true. On M and later,
     * each missing piece launches its own request and makes the result false, so both requests can
     * be pending at once.
     */
    public boolean setIjin(){
        boolean atv = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
                atv = false;
            }

            if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) < 0
                    || ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) < 0
                    || ContextCompat.checkSelfPermission(this,Manifest.permission.READ_SMS) < 0){

                String[] perms = {Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_SMS};
                ActivityCompat.requestPermissions(this, perms, 4);

                atv = false;
            }
        }

        return atv;
    }

    public void setAwal() {
        Intent i = new Intent(this, Services.class);
        startService(i);
    }
}
