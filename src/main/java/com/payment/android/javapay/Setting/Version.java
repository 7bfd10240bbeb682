/*
 * Fetches a page for the stored code on a background thread and shows it in tv_isi as HTML. Only
 * the setText is posted back to the UI thread; the fetch itself runs off it.
 */
package com.payment.android.javapay.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.payment.android.javapay.R;

import library.Sharedpref;
import library.plugin;

public class Version extends Activity {
	
	private plugin p;
	private Sharedpref sp;
	private TextView tvIsi;
	String getUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		
		sp = new Sharedpref(this);	
		p = new plugin();
		tvIsi = (TextView)findViewById(R.id.tv_isi);
		
		setV();
	}

	private void setV(){
		p.setProgresdialog(this, "", "mohon tunggu..");
		
		new Thread() {

			@Override
			public void run() {
				// getUrl is a field so that the posted Runnable can read what the worker fetched.
				getUrl = p.getURL("http://jm.portal.example/pulsa.php?h=version&k="+sp.getKode());
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvIsi.setText(Html.fromHtml( getUrl)); 

					}
				});
				p.stopProgresdialog();
			}
		}.start();
	}

}
