/*
 * Main menu shown after login: a grid of labelled items opens product, payment, history and info
 * screens, some of them through a choice dialog first. Choice dialogs share one string value with
 * the helper p; it is set to "-" before the dialog opens, and a background thread waits until it
 * changes, then starts the matching screen. The bHome flag lets onUserLeaveHint tell navigation
 * started here apart from the user leaving the app. Each leave or minimize path writes the current
 * time as the active time and the timeout in the shared preferences.
 */
package com.payment.android.javapay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.payment.android.javapay.Setting.Setting;
import com.payment.android.javapay.lain.Lain;
import com.payment.android.javapay.paketbb.Bb;
import com.payment.android.javapay.paketinet.Inet;
import com.payment.android.javapay.payment.Payment;
import com.payment.android.javapay.payment.kolter.Daftar_kolektif;
import com.payment.android.javapay.payment.kolter.Daftar_terjadwal;
import com.payment.android.javapay.poin.Katalog;
import com.payment.android.javapay.poin.Produk;
import com.payment.android.javapay.pulsa.Cdma;
import com.payment.android.javapay.pulsa.Dharga;
import com.payment.android.javapay.pulsa.Gsm;
import com.payment.android.javapay.pulsa.Ket;
import com.payment.android.javapay.pulsa.Plain;
import com.payment.android.javapay.tris.Tris;
import com.payment.android.javapay.voucher.Voucher;

import database.tbHistory;

import java.util.ArrayList;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterHome;
import library.plugin;
import library.sessionXMPP;

public class Home extends Activity {

	/**
	 * In every path here, each group of setter calls on this helper ends with setCommit.
	 */
	private Sharedpref sp;
	private tbHistory th;
	private MyXMPP ym;
	private plugin p;
	private format f;
	
	private int jmlPsn;
	private GridView ls_menu;
	private String msg = null;
	private ArrayList alRecFrom,alRecMsg;
	/**
	 * Static, so its value outlives the instance: onStart sets it true, and the kill path and
	 * onUserLeaveHint clear it.
	 */
	static boolean active = false;
	/**
	 * bHome is true while the next onUserLeaveHint should count as leaving the app. It is set
	 * false just before this screen starts another screen itself.
	 */
	private boolean koneksi,bHome;
	
	/**
	 * The click handler looks up the label at the clicked grid position in this array, so this
	 * order has to match the order of the grid's items.
	 */
	private String[] menu = new String[] {
		"Profil",
		"Isi Pulsa",
		"Paket Internet",
		"Paket BlackBerry",
		"Payment",
		"Voucher",
		"Tri Spesial",
		"Admin",
		"Poin",
		"Struk",
		"History",
		"Info",
		"Keluar"
	};
	/**
	 * Options of the dialog being shown; rebuilt on each submenu click.
	 */
	private String[] choise;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// A "kill" extra of 1 tears the session down instead of showing the menu: the XMPP
		// connection is closed, every activity in the task is finished and the login screen is
		// started. getExtras() is used directly, so this screen has to be launched with extras.
		if(getIntent().getExtras().getInt("kill")==1){
			sessionXMPP.getConnection().disconnect();
			
			active = false;
			ActivityCompat.finishAffinity(this);
			Intent sin = new Intent(Home.this,Loginr.class);
			startActivity(sin);
			// Returns before setContentView so no menu is built for a screen that is already
			// finishing.
			return;
		}

		setContentView(R.layout.activity_grid);
		
		// Resets the shared counter that the History item later passes as its jmlPsn extra.
		format.setJmlpsn(0);
		koneksi = true;
		ym = new MyXMPP();
		ym.isLogin();
		
		f=new format();
		p = new plugin();
		th = new tbHistory(this); 
		
		sp = new Sharedpref(this);
		// The active time and the timeout both start at the current time when the menu opens.
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setHome(false);
		sp.setCommit();
		//persipanan gridview
		addGridView();
		bHome = true;
	}
	
	/**
	 * Binds the adapter first because addListenerOnListView needs ls_menu to be set.
	 */
	private void addGridView(){
		//set adapter
		GridViewCustomAdapterHome gridViewCustomAdapter = new GridViewCustomAdapterHome(this);
        ls_menu = (GridView) findViewById(R.id.gv_payment);
        ls_menu.setAdapter(gridViewCustomAdapter);
        addListenerOnListView();
	}
	
	//olah gridview
	private void addListenerOnListView(){
		ls_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				
				// Cleared before any navigation, so the onUserLeaveHint that follows starting a
				// child screen only resets the flag and does not finish this screen.
				bHome = false;
				
				if(menu[position].equals("Profil")){
					
					Intent sin = new Intent(Home.this,Profil.class);
					startActivity(sin);
					
				}else if(menu[position].equals("Isi Pulsa")){
					
					// "-" means no choice has been made yet, and the worker below waits while the
					// value is still "-".
					p.setValueDialog("-");
					choise = new String[5];
					choise[0] = "GSM";
					choise[1] = "CDMA";
					choise[2] = "Pulsa Murah";
					choise[3] = "Produk Lain";
					choise[4] = "Daftar Harga";
					p.setListDialog(Home.this, choise);
					// The wait runs on its own thread because it spins until the dialog stores a
					// choice, which would otherwise block the UI thread that the dialog needs.
					new Thread() {
						
			            public void run() {
			            	
			            
			            	 // This empty loop ends only once the dialog stores a value other than
			            	 // "-". A value that matches none of the labels starts nothing.
			            	 while(p.getValueDialog().equals("-")){
								
							}if(p.getValueDialog().equals("GSM")){
								
								Intent sin = new Intent(Home.this,Gsm.class);
								startActivity(sin);
								
							}else if(p.getValueDialog().equals("CDMA")){
								
								Intent sin = new Intent(Home.this,Cdma.class);
								startActivity(sin);
								
							}else if(p.getValueDialog().equals("Pulsa Murah")){
								
								Intent sin = new Intent(Home.this,Ket.class);
								startActivity(sin);
								
								
							}else if(p.getValueDialog().equals("Daftar Harga")){
								
								Intent sin = new Intent(Home.this,Dharga.class);
								startActivity(sin);
								
							}else if(p.getValueDialog().equals("Produk Lain")){
								
								Intent sin = new Intent(Home.this,Plain.class);
								startActivity(sin);
								
							}
							 // Putting "-" back leaves the shared value ready for the next dialog.
							 p.setValueDialog("-");
			            }     
			       }.start();
					
				}else if(menu[position].equals("Paket Internet")){
					
					Intent sin = new Intent(Home.this,Inet.class);
					startActivity(sin);
					
				}else if(menu[position].equals("Paket BlackBerry")){
					
					Intent sin = new Intent(Home.this,Bb.class);
					startActivity(sin);
					
				}else if(menu[position].equals("Payment")){
					
					p.setValueDialog("-");
					choise = new String[3];
					choise[0] = "Produk";
					choise[1] = "Kolektif";
					choise[2] = "Terjadwal";
					p.setListDialog(Home.this, choise);
					new Thread() {
						
			            public void run() {
			            	
			            
			            	 while(p.getValueDialog().equals("-")){
								
							}if(p.getValueDialog().equals("Produk")){
								
								Intent sin = new Intent(Home.this,Payment.class);
								startActivity(sin);
								
							}else if(p.getValueDialog().equals("Kolektif")){
								
								Intent sin = new Intent(Home.this,Daftar_kolektif.class);
								startActivity(sin);
								
							}else if(p.getValueDialog().equals("Terjadwal")){
								
								Intent sin = new Intent(Home.this,Daftar_terjadwal.class);
								startActivity(sin);
								
							}
							 p.setValueDialog("-");
			            }     
			       }.start();
					
				}else if(menu[position].equals("Tri Spesial")){
					
					Intent sin = new Intent(Home.this,Tris.class);
					startActivity(sin);
					
				}else if(menu[position].equals("Voucher")){
					
					Intent sin = new Intent(Home.this,Voucher.class);
					startActivity(sin);
					
				}else if(menu[position].equals("Admin")){
					
					Intent sin = new Intent(Home.this,Lain.class);
					startActivity(sin);
					
				}else if(menu[position].equals("Poin")){
					
					p.setValueDialog("-");
					choise = new String[2];
					choise[0] = "Poin per Produk";
					choise[1] = "Katalog Hadiah";
					p.setListDialog(Home.this, choise);
					new Thread() {
						
			            public void run() {
			            	
			            
			            	 while(p.getValueDialog().equals("-")){
								
							}if(p.getValueDialog().equals("Poin per Produk")){
								
								Intent sin = new Intent(Home.this,Produk.class);
								startActivity(sin);
								
							}else if(p.getValueDialog().equals("Katalog Hadiah")){
								
								Intent sin = new Intent(Home.this,Katalog.class);
								startActivity(sin);
								
							}
							p.setValueDialog("-");
			            }     
			       }.start();
					
				}else if(menu[position].equals("Struk")){
					
					Intent sin = new Intent(Home.this,Struk.class);
					startActivity(sin);
					
				}else if(menu[position].equals("History")){
					
					Intent sin = new Intent(Home.this,History.class);
					// Passes the counter reset in onCreate, read at the time of the click.
					sin.putExtra("jmlPsn", format.getJmlpsn());
					startActivity(sin);
					
				}else if(menu[position].equals("Info")){

					p.setValueDialog("-");
					choise = new String[2];
					choise[0] = "Promo";
					choise[1] = "Info";
					p.setListDialog(Home.this, choise);
					new Thread() {
						
			            public void run() {
			            	
			            
			            	 while(p.getValueDialog().equals("-")){
								
							}if(p.getValueDialog().equals("Promo")){
								
								Intent sin = new Intent(Home.this,Info2.class);
								// Both info screens receive the second counter, and Info2 writes
								// the value it receives back into that counter.
								sin.putExtra("jmlPsn", format.getJmlpsn2());
								startActivity(sin);
								
							}else if(p.getValueDialog().equals("Info")){
								
								Intent sin = new Intent(Home.this,Info.class);
								sin.putExtra("jmlPsn", format.getJmlpsn2());
								startActivity(sin);
								
							}
							p.setValueDialog("-");
			            }     
			       }.start();
					
				}else if(menu[position].equals("Keluar")){
					
					p.setValueDialog("-");
					// Yes/no dialog. The worker polls the shared value once per setDelay(1) until
					// it reads "1", "2" or "c".
					p.setYesNoDialog(Home.this, "Anda ingin Logout?", "LOGOUT", "MINIMIZE", true);
					new Thread() {
						
			            public void run() {
			            	
			            	do{
								p.setDelay(1);
							}while(!(p.getValueDialog().equals("1") || p.getValueDialog().equals("2") || p.getValueDialog().equals("c")));
							
							// "1" logs out: the received sender and message become "-", the XMPP
							// logout runs, keep-login is turned off and the screen finishes. "2"
							// only records the current time as timeout and active time and
							// finishes, so the login is kept. "c" ends the loop without any
							// action.
							if(p.getValueDialog().equals("1")){
								
								ym.setReceivedFrom("-");
								ym.setReceivedMsg("-");
								ym.logout();
								sp.setKeeplogin(false);
								sp.setCommit();
								finish();
								
							}else if(p.getValueDialog().equals("2")){
								
								sp.setTimeouts(f.getNown());
								sp.setActive_time(f.getNown());
								sp.setCommit();
								finish();
								
							}
			            }     
			       }.start();
					
				}
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Settings clears bHome for the same reason as a grid click. The logout item repeats the
		// Keluar flow.
		if (id == R.id.action_setting) {
			bHome = false;
			Intent sin = new Intent(Home.this,Setting.class);
			startActivity(sin);
		}else if(id == R.id.action_keluar){
			p.setValueDialog("-");
			p.setYesNoDialog(Home.this, "Anda ingin Logout?", "LOGOUT", "MINIMIZE", true);
			new Thread() {
				
	            public void run() {
	            	
	            	do{
						p.setDelay(1);
					}while(!(p.getValueDialog().equals("1") || p.getValueDialog().equals("2") || p.getValueDialog().equals("c")));
					
					if(p.getValueDialog().equals("1")){
						
						ym.setReceivedFrom("-");
						ym.setReceivedMsg("-");
						ym.logout();
						sp.setKeeplogin(false);
						sp.setCommit();
						finish();
						
					}else if(p.getValueDialog().equals("2")){
						
						sp.setTimeouts(f.getNown());
						sp.setActive_time(f.getNown());
						sp.setCommit();
						finish();
						
					}
	            }     
	       }.start();
	}
		
			
		// Reached for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onUserLeaveHint() {
	  super.onUserLeaveHint();
	  // If bHome is still true, the user is leaving from this screen itself, so the times are
	  // stored and the screen finishes. Otherwise the call follows a screen started here, and only
	  // the flag is restored.
	  if(bHome){
		  sp.setTimeouts(f.getNown());
		  sp.setActive_time(f.getNown());
		  sp.setCommit();
		  active = false;
		  finish();
	  }else{
		  bHome = true;
	  }
	}
	
	@Override
	public void onBackPressed(){
		
		// super.onBackPressed is not called, so back only opens the logout/minimize dialog, and
		// whether the screen closes depends on the choice.
		p.setValueDialog("-");
		p.setYesNoDialog(Home.this, "Anda ingin Logout?", "LOGOUT", "MINIMIZE", true);
		new Thread() {
			
            public void run() {
            	
            	do{
					p.setDelay(1);
				}while(!(p.getValueDialog().equals("1") || p.getValueDialog().equals("2") || p.getValueDialog().equals("c")));
				
				if(p.getValueDialog().equals("1")){
					
					ym.setReceivedFrom("-");
					ym.setReceivedMsg("-");
					ym.logout();
					sp.setKeeplogin(false);
					sp.setCommit();
					finish();
					
				}else if(p.getValueDialog().equals("2")){
					
					sp.setTimeouts(f.getNown());
					sp.setActive_time(f.getNown());
					sp.setCommit();
					finish();
					
				}
            }     
       }.start();
	}
	
	@Override
	public void onStart(){
	  super.onStart();
	  active = true;
	}
}
