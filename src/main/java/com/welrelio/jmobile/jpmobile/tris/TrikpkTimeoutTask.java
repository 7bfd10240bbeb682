package com.welrelio.jmobile.jpmobile.tris;

/**
 * Shows the server timeout dialog. Run it on the UI thread.
 */
class TrikpkTimeoutTask implements Runnable {
    final Trikpk activity;

    TrikpkTimeoutTask(Trikpk activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progress.setDialog(activity, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
    }
}
