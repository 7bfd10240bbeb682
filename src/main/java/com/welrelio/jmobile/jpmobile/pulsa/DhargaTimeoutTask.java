package com.welrelio.jmobile.jpmobile.pulsa;

/**
 * Shows the server timeout dialog. Run it on the UI thread.
 */
class DhargaTimeoutTask implements Runnable {
    final Dharga activity;

    DhargaTimeoutTask(Dharga activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progress.setDialog(activity, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
    }
}
