/*
 * Shows a report page in a WebView behind a progress dialog. A watchdog thread closes the activity
 * with a toast if the page hasn't finished after 120 one-unit delays. onPageFinished and onDestroy
 * set timeout to 121, which ends the watchdog loop without the toast. On creation the activity
 * stamps both active time and timeouts with the current time, and Splash and Services read these
 * back.
 */
package com.payment.android.javapay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import library.Sharedpref;
import library.format;
import library.plugin;

public class Struk extends Activity {
    private plugin helper;
    private format formatter;
    private WebView webView;
    private Sharedpref prefs;
    /**
     * Written on the UI thread and read by the watchdog, hence volatile. 121 is the "stop" value.
     */
    private volatile int timeout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        helper = new plugin();
        formatter = new format();
        prefs = new Sharedpref(this);
        prefs.setActive_time(formatter.getNown());
        prefs.setTimeouts(formatter.getNown());

        setTimeout();
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        helper.setProgresdialog(Struk.this, "", "Mohon tunggu");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http links open in an external app through ACTION_VIEW. Any other URL loads
                // inside the WebView.
                if ((url != null) && (url.startsWith("http://"))) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a finish while the dialog is still showing stops the watchdog, so later
                // page loads don't affect it.
                if (helper.getProgresdialogshow()) {
                    helper.stopProgresdialog();
                    timeout = 121;
                }
            }

        });
        webView.loadUrl("http://reports.example/sfor_mobile");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeout = 121;
    }

    private void setTimeout(){
        new Thread() {
            public void run() {
                do{
                    timeout++;
                    helper.setDelay(1);

                    // At exactly 120 the close is posted to the UI thread and the loop breaks. A
                    // value already set to 121 skips this check and exits through the loop
                    // condition.
                    if(timeout == 120){
                        Struk.this.runOnUiThread(new Runnable() {
                            public void run() {
                                helper.stopProgresdialog();
                                helper.setToast(Struk.this.getBaseContext(), "TIMEOUT, Silahkan perikasa jaringan dan ulangi lagi");
                                finish();
                            }
                        });
                        break;
                    }

                }while (timeout <= 120);
            }
        }.start();
    }
}
