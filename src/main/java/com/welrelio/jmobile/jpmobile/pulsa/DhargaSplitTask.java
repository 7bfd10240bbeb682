package com.welrelio.jmobile.jpmobile.pulsa;

/**
 * Sends each line of the server result to armadaDharga.
 */
class DhargaSplitTask implements Runnable {
    final Dharga activity;

    DhargaSplitTask(Dharga activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.armadaDharga(activity.result.split("\n"));
    }
}
