package com.welrelio.jmobile.jpmobile.tris;

/**
 * Opens the "Mohon tunggu" progress dialog. Run it on the UI thread.
 */
class TrikpkProgressTask implements Runnable {
    final Trikpk activity;

    TrikpkProgressTask(Trikpk activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progress.setProgresdialog(activity, "", "Mohon tunggu");
    }
}
