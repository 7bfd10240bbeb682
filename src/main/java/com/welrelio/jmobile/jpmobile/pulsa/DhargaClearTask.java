package com.welrelio.jmobile.jpmobile.pulsa;

/**
 * Passes armadaDharga a placeholder array built from "-" instead of server lines.
 */
class DhargaClearTask implements Runnable {
    final Dharga activity;

    DhargaClearTask(Dharga activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.armadaDharga("-".split(""));
    }
}
