package com.welrelio.jmobile.jpmobile.tris;

/**
 * Shows the server reply. Android views must be updated on the UI thread.
 */
class TrikpkResultTask implements Runnable {
    final Trikpk activity;

    TrikpkResultTask(Trikpk activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tvResultCheckSaldo.setText(activity.result);
    }
}
