package com.welrelio.jmobile.jpmobile.pulsa;

import data.member;
import data.server;

/**
 * Waits for the confirm dialog, then logs and sends one GSM request and closes the screen.
 */
class GsmTransactionThread extends Thread {
    final Gsm activity;

    GsmTransactionThread(Gsm activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checks the dialog value once a second. "1" sends, "2" leaves without sending, and
        // anything else keeps waiting.
        do {
            //delay 1 detik
            activity.proses.setDelay(1);
            if (activity.proses.getValueDialog().equals("1")) {
                // History stores the literal text "pin". Only the sent message carries
                // member.getPin().
                activity.database.open();
                //get current time
                activity.database.insertHistory(activity.waktu.getToday("yyyy-MM-dd HH:mm:ss"), activity.nomorUrut + "." + activity.nominal + "." + activity.tujuan + ".pin", "1");
                //kirim permintaan transaksi
                activity.yahoo.sendMessanges(server.getYmCenter(), activity.nomorUrut + "." + activity.nominal + "." + activity.tujuan + "." + member.getPin());
                // The toast must be shown on the UI thread, because this code runs on a worker
                // thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.proses.setToast(activity.getBaseContext(), "Transaksi "
                                + activity.provider.getNamaProvider() + " "
                                + activity.nomorUrut + ".000 "
                                + activity.tujuan
                                + " sedang diproses");
                    }
                });
                activity.database.close();
                activity.finish();
                break;
            } else if (activity.proses.getValueDialog().equals("2")) {
                break;
            }
        } while (true);
    }
}
