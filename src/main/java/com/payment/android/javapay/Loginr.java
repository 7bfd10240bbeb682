/*
 * Runs agent login in steps: it checks ID, phone number and PIN against the verification endpoint,
 * asks for a password (filled in from a matching inbox SMS when one arrives), logs in over XMPP,
 * then saves the account and opens Home. The click handler starts a worker thread, and login,
 * resetPassword, gantiPassword, gantiPassword2 and goHome all run on that thread. They send every
 * dialog to the UI through runOnUiThread. They wait for the user by polling
 * helper.getValueDialog(), where "-" means no answer yet and "-0-" means the prompt was cancelled.
 * getUrl, statPin, statPass and smsReader are fields shared by these steps.
 */
package com.payment.android.javapay;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import database.dbHelper;
import database.tbSetting;

import java.text.SimpleDateFormat;
import java.util.Date;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;

public class Loginr extends Activity {
	/*lib*/
	private plugin helper;
	private Sharedpref prefs;
	private format formatter;
	/*components*/
	private EditText etIdagen, etPin, etNomorhp;
	private Button bLogin;
	/*var*/
	private String getUrl, idagen, nomorhp, pin, password, smsPassword, passwordBaru, passwordBaru2, tipe, imei, operator, username, nama, versi;
	private boolean statPass, statPin;
	String sentTime;
	/*var sistem*/
	private int timeout;
	/*classes*/
	private MyXMPP xmpp;
	private AsyncTask<Void, Void, Boolean> smsReader;
	
	/*database*/
	private tbSetting settings;
	private String[] data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginr);
		
		// Relaxes the main-thread StrictMode policy to permit all operations, so helper calls made
		// here are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		/*Sistem*/
		helper = new plugin();
		formatter = new format();
		// Device model, IMEI and operator are read once here. They are reused in every request URL
		// and written to prefs by both the click thread and remember.
		tipe = helper.getPhonemodel();
		imei = helper.getImei(this);
		operator = helper.getOperator(this);
		prefs = new Sharedpref(this);
		/*component*/
		etIdagen = (EditText) findViewById(R.id.et_idagen);
		etPin = (EditText) findViewById(R.id.et_pin);
		etNomorhp = (EditText) findViewById(R.id.et_nomorhp);
		addListenerButton();
	}
	
	/*------------------------------------------------------------ add listener button ---------------------------------------------------------*/
	private void addListenerButton() {
		bLogin = (Button) findViewById(R.id.b_cari);
		bLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//setting keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus() is used here, so the keyboard is hidden from whichever field
				// had focus when the button was pressed.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				idagen = etIdagen.getText().toString();
				pin = etPin.getText().toString();
				nomorhp = etNomorhp.getText().toString();
				//validating
				if (TextUtils.isEmpty(idagen)) {
					etIdagen.requestFocus();
					etIdagen.setError("ID Agen harus diisi..");
					return;
				} else if (TextUtils.isEmpty(nomorhp)) {
					etNomorhp.requestFocus();
					etNomorhp.setError("Nomor HP harus diisi..");
					return;
				} else if (TextUtils.isEmpty(pin)) {
					etPin.requestFocus();
					etPin.setError("PIN harus diisi..");
					return;
				} else {
					helper.setProgresdialog(Loginr.this, "", "Verifikasi data, mohon tunggu..");
			    	//execution
			    	Date d = new Date();
					// Records the request time before the request is sent. getSMS accepts only an
					// SMS dated at or after this fixed-width digit stamp, so an older password
					// message in the inbox is ignored.
					sentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(d);
			    	new Thread() {
			            public void run() {
			            	prefs.setImei(imei);
			            	prefs.setTipe(tipe);
			            	prefs.setOperator(operator);
			            	prefs.setCommit();
			            	// The blocking request runs on this worker thread, not the UI thread.
			            	// Every query value is passed through Uri.encode first.
			            	getUrl = helper.getURL("https://server.example/ver.php?k="+Uri.encode(idagen)+"&n="+Uri.encode(nomorhp)+"&pins="+Uri.encode(pin)+"&im="+Uri.encode(imei)+"&ph="+Uri.encode(tipe)+"&a=login");
			            	// The response is decoded into helper only if it is not "xxx", is
			            	// longer than one character and starts with "{". Anything else leaves
			            	// getUrl for login() to route to the connection-error dialog.
			            	if (!getUrl.equals("xxx") && getUrl.length()>1){
				          		 if (getUrl.substring(0, 1).equals("{")){
				          			 helper.setDecode_json(getUrl);
				          		 }
				          	}
			            	helper.stopProgresdialog();
			            	// login() runs on this same worker thread, so its wait loops do not
			            	// block the UI.
			            	login();
			            }
			        }.start();
				}
			}
		});
	}

	/*------------------------------------------------------------------------ login -------------------------------------------------------*/
    private void login() {
    	// Resets the shared dialog value to "-", the not-yet-answered state that the wait loop
    	// below polls for.
    	helper.setValueDialog("-");
    	if (!getUrl.equals("xxx") && getUrl.length()>=1){
	  		 if (getUrl.substring(0, 1).equals("{")){
	  		 // JSON field "s" equal to "err" means rejection, and "m" holds the message shown. Any
	  		 // other "s" is treated as accepted: "m" becomes the XMPP username, "n" the name, "v"
	  		 // the latest version, and "p" the prompt text.
	  		 if (helper.getDecode_json("s").equals("err")){
	  			statPin = false; //tidak terdaftar
	  			runOnUiThread(new Runnable() {
				     public void run() {
				    	 helper.setDialog(Loginr.this, helper.getDecode_json("m"));
				     }
				});
	  		} else{
	  			
	  			statPin = true; //terdaftar
	  			username = helper.getDecode_json("m");
	  			nama = helper.getDecode_json("n");
	  			versi = helper.getDecode_json("v"); //versi baru
	  			//set dialog password
		    	runOnUiThread(new Runnable() {
				     public void run() {
				    	 // When the prompt text contains that phrase, the input dialog opens with
				    	 // its fourth argument false; otherwise it is true.
				    	 if (helper.getDecode_json("p").contains("sudah di kirim")){
				    		 helper.setInputDialog(Loginr.this, helper.getDecode_json("p"), "OK", false, false);
				    	 } else{
						 helper.setInputDialog(Loginr.this, helper.getDecode_json("p"), "OK", true, false);
				    	 }
				     }
				});
		    	//----------------------get password dari SMS
    	    	getSMS();
	  		}
	  		 } else{
	  			// Reached when the reply does not start with "{", so statPin is false and the XMPP
	  			// section below is skipped.
	  			statPin = false; //tidak ada jawaban dari pusat
	  			runOnUiThread(new Runnable() {
				     public void run() {
				    	 helper.setDialog(Loginr.this, "KONEKSI SERVER BERMASALAH, SILAHKAN TUNGGU BEBERAPA SAAT LAGI");
				     }
				});
	  		 }
    	} else{
    		statPin = false; //tidak ada jawaban dari pusat
			runOnUiThread(new Runnable() {
			     public void run() {
			    	 helper.setDialog(Loginr.this, "KONEKSI SERVER BERMASALAH, SILAHKAN TUNGGU BEBERAPA SAAT LAGI");
			     }
			});
    	}
    	//--------------------------------------------------------xmpp login
		if (statPin) {
			//PASSWORD
			statPass = true;
			// Busy-waits until the prompt is answered. "-0-" cancels and leaves statPass false;
			// any other value is taken as the password. Either way the SMS poller is cancelled.
			while (true){
				if (helper.getValueDialog().equals("-0-")){
					smsReader.cancel(true); //stop reading SMS
					statPass = false;
					break;
				}else if (!helper.getValueDialog().equals("-") &&  !helper.getValueDialog().equals("-0-")){
					smsReader.cancel(true); //stop reading SMS
					break;
				}
			}
			if (statPass) {
				runOnUiThread(new Runnable() {
				     public void run() {
				    	 helper.setProgresdialog(Loginr.this, "", "Login Javapay, Mohon Tunggu..");
				     }
				});
					password = helper.getValueDialog();
     	    	 	// Creates a sessionXMPP from fresh device details before the MyXMPP login; the
     	    	 	// instance is not kept.
     	    	 	new sessionXMPP(helper.getImei(Loginr.this), helper.getPhonemodel(), helper.getOperator(Loginr.this));
     	    	 	//login
	     	    	xmpp = new MyXMPP();
	     	    	xmpp.setLogin(username, password);
	     	    	helper.setDelay(1);
	     	    	// Login counts as successful only if getStat() reports "LOGGED_ON" after one
	     	    	// setDelay(1) pause.
	     	    	if ((xmpp.getStat()).equals("LOGGED_ON")) {
	     	    	 helper.stopProgresdialog();
	     	    	 // A password whose last three characters are "JM8" forces a password change
	     	    	 // before anything is saved. Any other password goes straight to remember and
	     	    	 // goHome.
	     	    	 if (password.substring(password.length()-3).equals("JM8")){ //ganti password
	     	    		gantiPassword();
	     	    	 } else{
	     	    	//--------------------------------------- remember prefs
	            	remember(idagen, nama, username, password, pin, tipe, imei, operator);
	     	        goHome(idagen, versi);
	     	    	 }
	     	    	} else{
	     	    	helper.stopProgresdialog();
	     	    	helper.setValueDialog("-");
	     	    	// Puts a default message in place of a null error, so the contains check below
	     	    	// always has a string to test.
	     	    	if(xmpp.getMsg_err() == null){ xmpp.setMsg_err("SILAHKAN CEK KONEKSI JARINGAN ANDA"); }
	     	    	if (xmpp.getMsg_err().contains("not-authorized")){
			     	    	runOnUiThread(new Runnable() {
							     public void run() {
							    	 helper.setInputtext("");
							    	 helper.setYesNoDialog(Loginr.this, "Password yang Anda masukkan salah", "COBA LAGI", "RESET", false);
							     }
							});
			     	    	// Waits on the yes/no dialog. "1" (first button) retries the whole
			     	    	// login, which reuses the decoded JSON, prompts again and starts a new
			     	    	// SMS poller. Any other answer requests a reset.
			     	    	while (helper.getValueDialog().equals("-")){
			     	    	}
			     	    	if (helper.getValueDialog().equals("1")){
			     	    		login();
			     	    	} else{
			     	    		resetPassword();
			     	    	}
	     	    	} else{
	     	    		//gagal login lain
	     	    		runOnUiThread(new Runnable() {
						     public void run() {
						    	 helper.setDialog(Loginr.this, xmpp.getMsg_err());
						     }
						});
	     	    	}
	     	    	}
			 } else{
				 runOnUiThread(new Runnable() {
				     public void run() {
				    	 helper.setDialog(Loginr.this, "Silahkan masukkan password!");
				     }
				});
			 }
		 }
    }
    //--------------------------------------------------------------------------------------------reset password
    private void resetPassword() {
    	runOnUiThread(new Runnable() {
		     public void run() {
		    	 helper.setProgresdialog(Loginr.this, "", "Reset Password, Mohon Tunggu..");
		     }
		});
    	getUrl = helper.getURL("https://server.example/ver.php?k="+Uri.encode(idagen)+"&n="+Uri.encode(nomorhp)+"&pins="+Uri.encode(pin)+"&im="+Uri.encode(imei)+"&ph="+Uri.encode(tipe)+"&a=reset");
    	helper.setDecode_json(getUrl);
    	helper.stopProgresdialog();
    	login();
	}
	//----------------------------------------------------------------------ganti password
	private void gantiPassword() {
		helper.setValueDialog("-");
		runOnUiThread(new Runnable() {
		     public void run() {
		    	 helper.setInputtext("");
		    	 helper.setInputDialog(Loginr.this, "Password harus diganti dan minimal 6 karakter, silahkan masukkan password baru", "OK", true, false);
		     }
		});
		statPass = true;
		while (true){
	    	if (helper.getValueDialog().equals("-0-")){
	    		statPass = false;
	    		break;
	    	}else if (!helper.getValueDialog().equals("-") &&  !helper.getValueDialog().equals("-0-")){
	    		passwordBaru = helper.getValueDialog();
	    			if (passwordBaru.length()>=6){
	    				statPass = true;
	    			} else{
	    				statPass = false;
	    			}
	    		break;
	    	}
		}
		if (statPass){
			gantiPassword2();
		} else{
			gantiPassword();
		}
	}
	
	/**
	 * Asks for the new password again and requires an exact match with passwordBaru. On a match it
	 * sends the old and new passwords to the change endpoint.
	 */
	private void gantiPassword2() {
		helper.setValueDialog("-");
		runOnUiThread(new Runnable() {
		     public void run() {
		    	 helper.setInputtext("");
		    	 helper.setInputDialog(Loginr.this, "Silahkan ulangi password baru", "OK", true, false);
		     }
		});
		statPass = true;
		while (true){
	    	if (helper.getValueDialog().equals("-0-")){
	    		statPass = false;
	    		break;
	    	}else if (!helper.getValueDialog().equals("-") &&  !helper.getValueDialog().equals("-0-")){
	    		passwordBaru2 = helper.getValueDialog();
	    			if (passwordBaru.equals(passwordBaru2)){
	    				statPass = true;
	    				runOnUiThread(new Runnable() {
	    				     public void run() {
	    				    	 helper.setProgresdialog(Loginr.this, "", "loading..");
	    				     }
	    				});
	    			} else{
	    				statPass = false;
	    			}
	    		break;
	    	}
		}
		if (statPass){
			getUrl = helper.getURL("https://server.example/vero.php?un="+Uri.encode(username)+"&pl="+Uri.encode(password)+"&pb="+Uri.encode(passwordBaru));
			helper.setDecode_json(getUrl);
			// Only "s" equal to "succ" counts as a successful change. Any other reply goes back to
			// gantiPassword to choose a new password again.
			if (helper.getDecode_json("s").equals("succ")){
				helper.stopProgresdialog();
				helper.setValueDialog("-");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						helper.setYesNoDialog(Loginr.this, "Password Anda berhasil diubah", "LANJUTKAN", "KELUAR", false);
					}
				});
				while (helper.getValueDialog().equals("-")){
				}
    	    	 // "1" (LANJUTKAN) saves the account with the new password and continues to
    	    	 // goHome. The other button logs out of XMPP and ends the process with
    	    	 // System.exit(0).
    	    	 if (helper.getValueDialog().equals("1")){
	     	    	//--------------------------------------- remember prefs
		            	remember(idagen, nama, username, passwordBaru, pin, tipe, imei, operator);
		     	        goHome(idagen, versi);
		         } else{
		        	xmpp.logout();
		        	System.exit(0);
		         }
			} else{
				gantiPassword();
			}
		} else{
			// A mismatch or a cancel logs out and tells the user to log in again. Unlike a short
			// password, this does not ask again.
			runOnUiThread(new Runnable() {
				     public void run() {
				    	 xmpp.logout();
				    	 helper.setDialog(Loginr.this, "Password tidak sama, silahkan LOGIN ulang");
				     }
			});
		}
	}
	
	//----------------------------------------------------------------------------SIMPAN SEMENTARA
	private void remember(String k, String nm, String un, String p, String pin, String pm, String i, String o){
		prefs.setKeeplogin(true);
 	    prefs.setTipe(pm.replace("-", " "));
 		// Keeps only the first 7 IMEI characters and masks the rest with "XXXXXXXX".
 		prefs.setImei(i.substring(0,7)+"XXXXXXXX");
 		prefs.setOperator(o);
 		//--------------------------------------------------save account
 		prefs.setKode(k);
 		prefs.setIdagen(k);
 		prefs.setUsername(un);
 		prefs.setPassword(p);
 		prefs.setPin(pin);
 		prefs.setNama(nm);
 		// Seeds the timeout timestamp with the current time. Profil refreshes this value later.
 		prefs.setTimeouts(formatter.getNown()); //get the first time
 		prefs.setCommit();
	}
	
	//----------------------------------------------------------------------------GET SMS PASSWORD
	public void getSMS(){
		smsReader = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
            	while (true){ //run in background
	            		Uri inboxURI = Uri.parse("content://sms/inbox");
	            		String[] reqCols = new String[] { "_id", "address", "body", "date"};
	            		ContentResolver cr = getContentResolver();
	            		// Matches only unread messages whose body contains all three phrases. Only
	            		// the first matching row is examined on each pass.
	            		Cursor c = cr.query(inboxURI, reqCols, "read = 0 AND body like '%JPMOBILE%' AND body like '%password anda%' AND body like '%silahkan%'", null, null);
		
	            		c.moveToFirst();
	            		if (c.getCount() > 0 && !c.isAfterLast()){
	            			if (Long.valueOf(sentTime)<=Long.valueOf(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(c.getLong(3))))){
	            				smsPassword = c.getString(2);
	            				// Takes the text between the phrase and " silahkan". The offset 14
	            				// skips the 13-character phrase plus one separator. For example,
	            				// "...password anda ABC123 silahkan..." yields "ABC123".
	            				smsPassword = smsPassword.substring(smsPassword.indexOf("password anda")+14,smsPassword.indexOf(" silahkan"));
	            				runOnUiThread(new Runnable() {
	    						     public void run() {
	    						    	helper.setInputtext(smsPassword);
	    						     }
	    						});
	            				// Cancels itself after putting the password into the dialog's
	            				// input field. The loop still finishes this pass and exits at the
	            				// isCancelled check below.
	            				smsReader.cancel(true); //stop reading SMS
	            			}
	            	        //---------------------------------------------------mark as read
	            	        ContentValues values = new ContentValues();
	            	        values.put("read", true);
	            	        cr.update(inboxURI, values, "_id="+c.getString(0), null);
	            	    }  
	            		helper.setDelay(3);
            		if (isCancelled()){
	            		return  true;
	            	}
            	}
            }
		};
		smsReader.execute();
	}
	
	/**
	 * Selects the agent's own database by kode, records the app version, and compares it with the
	 * server version. Then it either opens Home or, when the user chooses UPDATE, logs out and
	 * opens the store URL.
	 */
	private void goHome(String kode, String ver) {
		//update versi
		dbHelper.setDb_name(kode); //set database for get data base
		settings = new tbSetting(this);
		settings.open();
		settings.updateSetingVersi("2.0.2"); //updateVersi
    	 settings.selectSetting();
    	 //check db version
    	 int new_v = Integer.valueOf(ver.replace(".", ""));
    	 int old_v = Integer.valueOf((settings.getVersion()).replace(".", ""));
       	 if (old_v<new_v){
       		helper.setValueDialog("-");
        	runOnUiThread(new Runnable() {
				     public void run() {
				    	 helper.setYesNoDialog(Loginr.this, "Anda menggunakan versi lama, silahkan update versi "+versi, "ABAIKAN", "UPDATE", false);
				     }
			});
       	 } else{
       		// When no update is needed, the value is preset to "1", so the wait loop below exits
       		// at once and Home opens.
       		helper.setValueDialog("1");
       	 }
    	settings.close();
    	//waiting
    	while (helper.getValueDialog().equals("-")){
    	}
		if (helper.getValueDialog().equals("1")){
			//go home after check version
	     	Intent sin = new Intent(Loginr.this, Home.class);
	    	// Home receives "kill" as 0.
	    	sin.putExtra("kill", 0);
	    	startActivity(sin);
			//closing
			settings.close();
			finish();
		} else{
			/*mematikan xmpp*/
			xmpp.logout();
			String url = "https://play.google.com/store/apps/details?id=com.payment.android.javapay";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	}
}
