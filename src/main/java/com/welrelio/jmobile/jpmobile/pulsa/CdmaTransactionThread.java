package com.welrelio.jmobile.jpmobile.pulsa;

import data.member;
import data.server;

/**
 * Waits for the confirm dialog, then logs and sends one CDMA request and closes the screen.
 */
class CdmaTransactionThread extends Thread {
    final Cdma activity;

    CdmaTransactionThread(Cdma activity) {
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
                activity.database2.open();
                // Puts the spinner's provider code in front of nomorUrut, so the history, the
                // message and the toast all carry it.
                activity.nomorUrut = activity.provider.getProviderCdma()[1][activity.spinnerCdma.getSelectedItemPosition()] + activity.nomorUrut;

                activity.database2.insertHistory(activity.waktu.getToday("yyyy-MM-dd HH:mm:ss"), activity.nomorUrut + "." + activity.nominal + "." + activity.tujuan + ".pin", "1");
                //kirim permintaan transaksi
                activity.yahoo.sendMessanges(server.getYmCenter(), activity.nomorUrut + "." + activity.nominal + "." + activity.tujuan + "." + member.getPin());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.proses.setToast(activity.getBaseContext(), "Transaksi " + activity.spinnerCdma.getSelectedItem().toString() + " "
                                + activity.nomorUrut + ".000 " + activity.tujuan + " sedang diproses");
                    }
                });
                activity.database2.close();
                activity.finish();

                break;
            }else if(activity.proses.getValueDialog().equals("2")){
                break;
            }
        } while (true);
    }
}
