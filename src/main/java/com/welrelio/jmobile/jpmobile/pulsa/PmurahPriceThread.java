package com.welrelio.jmobile.jpmobile.pulsa;

import data.server;

import library.yahooMessenger;

/**
 * Asks the server for the price of kodeProvider and shows the answer, or a timeout dialog.
 */
class PmurahPriceThread extends Thread {
    final Pmurah activity;

    PmurahPriceThread(Pmurah activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //show progress dialog
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.proses.setProgresdialog(activity, "", "Mohon tunggu");
            }
        });

        //delay 1 detik
        activity.proses.setDelay(1);
        // Set both values to "-" before sending, so an earlier reply is not read as the answer to
        // this one.
        yahooMessenger.setReceivedFrom("-");
        yahooMessenger.setReceivedMsg("-");
        activity.yahoo.sendMessanges(server.getYmCenter(), "CH." + activity.kodeProvider);

        // Each pass waits one second, so 90 passes give a timeout of about 90 seconds.
        do {
            //menghitung waktu
            activity.setTimeToWaitResponse++;
            //delay 1 detik
            activity.proses.setDelay(1);
            if (server.getYmSender().contains(yahooMessenger.getReceivedFrom())) {
                //stop progres dialog
                activity.proses.stopProgresdialog();

                activity.getMessanges = yahooMessenger.getReceivedMsg();
                if (activity.getMessanges.contains(activity.kodeProvider)) {
                    // Takes the text between the first "=" and the next newline. For example,
                    // "X10=10.250\n" gives "10.250". If no newline follows "=", substring throws.
                    activity.getMessanges = "Kode: " + activity.kodeProvider
                            + " Harga: Rp "
                            + activity.getMessanges.substring(activity.getMessanges.indexOf("=")
                            + 1, activity.getMessanges.indexOf("\n", activity.getMessanges.indexOf("=")));
                } else {
                    activity.getMessanges = "Kode " + activity.kodeProvider + " Sedang Kosong";
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.tvResultPrice.setText(activity.getMessanges);
                    }
                });
                break;
            }else if(activity.setTimeToWaitResponse >= 90){
                //stop progres dialog
                activity.proses.stopProgresdialog();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.proses.setDialog(activity, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                    }
                });
                activity.setTimeToWaitResponse = 0;
                break;
            }
        } while (true);
    }
}
