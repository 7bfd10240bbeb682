/*
 * Lists a user's scheduled transactions in a table and lets each row be deleted or switched
 * between active and inactive through chat commands. onCreate sets up the helpers, then setHarga
 * fetches the list over HTTP on a worker thread and hands the "<br/>"-separated lines to
 * addRowColumnTable on the UI thread. Each row's UBAH button opens a choice dialog, and a worker
 * thread waits on the dialog value before calling hapus or statuskan. Both ask for confirmation,
 * send a command through MyXMPP, and poll for a reply from a sender listed by server. A successful
 * reply clears the table and calls setHarga again.
 */
package com.payment.android.javapay.payment.kolter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import data.server;

import library.Sharedpref;
import library.plugin;
import library.MyXMPP;

public class Daftar_terjadwal extends Activity {
    private TableLayout tbStatus;
	private TableRow tbRow;
	private String[] header,col;
	private TextView tvRow;
	private Button bRow,bTambah;
	private String msg;
	private plugin pluginHelper;
	private MyXMPP messenger;
	private Sharedpref sharedPrefs;
	/**
	 * Counts reply-polling passes and is shared by the hapus and statuskan worker threads; each
	 * resets it to 0 before and after waiting.
	 */
	private int timeout=0;
	/**
	 * Holds the running instance and is assigned in onCreate.
	 */
	public static Activity tA;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table5);
        tA=this;
        pluginHelper=new plugin();
        messenger=new MyXMPP();
        sharedPrefs=new Sharedpref(this);
        // setHarga returns at once because the fetch runs on its own thread, so the table fills
        // after onCreate has finished.
        setHarga();
        addListenerButton();
		
	}
	
	private void addListenerButton(){
	    bTambah=(Button)findViewById(R.id.b_tambah);
	    bTambah.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sin = new Intent(Daftar_terjadwal.this, Terjadwal.class);
	            startActivity(sin);
			}
		});
	}
	
    private void setHarga(){
        pluginHelper.setProgresdialog(this, "", "mohon tunggu..");
   	    Thread thread = new Thread() {
            @Override
                public void run(){  
            	// The network call runs on the worker thread, and the stored code is sent as the k
            	// parameter.
            	final String getUrl = pluginHelper.getURL("https://service.example/pulsa.php?h=terjadwal&k="+sharedPrefs.getKode());
                Daftar_terjadwal.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {                             
                     addRowColumnTable(getUrl.split("<br/>"));             
                }
                });
                // This runs on the worker right after the table build is posted, not after that
                // build finishes.
                pluginHelper.stopProgresdialog();
                }
            };
            thread.start();
    }
    
	/**
	 * The parameter msg hides the field of the same name inside this method.
	 */
	private void addRowColumnTable(String[] msg){
		header = new String[5];
		header[0]="PRODUK";
		header[1]="IDPEL";
		header[2]="WAKTU";
		header[3]="STATUS";
		header[4]="UBAH";
		
        tbStatus = (TableLayout) findViewById(R.id.tb_status);
        tbStatus.setBackgroundColor(Color.BLACK);
        
        tbRow = new TableRow(this);
        tbRow.setBackgroundColor(Color.BLACK);
        
        // The header row is black with bold white text, and it is added again on every refetch
        // because the table is cleared first.
        for( String head : header) {
                tvRow = new TextView(this);
                tvRow.setPadding(53, 2, 3, 2);
                tvRow.setTextSize(15);
                tvRow.setTypeface(null, Typeface.BOLD);
                tvRow.setText(head);
                tvRow.setTextColor(Color.WHITE);
                tvRow.setGravity(Gravity.CENTER);
                
                
                tbRow.addView(tvRow);               
            }   
        tbStatus.addView(tbRow);
        for(String msgs:msg){
        	// Lines without "|" are skipped, such as an empty piece after the last "<br/>".
        	if(msgs.contains("|")){
        		// The bar is put in a character class because a bare "|" is regex alternation. For
        		// example, "a|b|c|d|2---X---Y" gives col[0]="a", col[1]="b" and
        		// col[4]="2---X---Y". A line needs at least five fields or the index reads throw.
        		col = msgs.split("[|]");
        		 tbRow = new TableRow(this);
                  tbRow.setBackgroundColor(Color.WHITE);
                  final String produk=col[0];
                  final String idpel=col[1];
                  // From the example above, status is {"2","X","Y"}. The cells shown in the row
                  // come from col, not from this array.
                  final String[] status= col[4].split("---");
                 /*
                  * 0 status ("2" = inactive)
                  * 1 delete command prefix
                  * 2 status change command prefix
                  */
                  int c=0;
                 // The field at index 4 is replaced by the UBAH button. Every other field,
                 // including any past index 4, becomes a plain text cell.
                 for(String cols : col) {
                    if(c==4){
                    	bRow = new Button(this);
            	        bRow.setText("UBAH");  
            	        bRow.setBackgroundResource(R.drawable.flat_selector);
      	                bRow.setTextColor(Color.parseColor("white"));
      	                bRow.setOnClickListener(new OnClickListener() {
      						
      						@Override
      						public void onClick(View v) {
      							// The value is reset to "-" so the waiting thread can tell when
      							// the list dialog has written a new choice.
      							pluginHelper.setValueDialog("-");
      			      			String[] choise={"STATUS","HAPUS"};
      							pluginHelper.setListDialog(Daftar_terjadwal.this, choise);	  
      							 Thread thread = new Thread() {
                                   @Override
                                   public void run(){ 
                                	   // This spins without sleeping until the dialog stores a
                                	   // choice. Dismissing the dialog without a choice leaves the
                                	   // thread spinning.
                                	   while(pluginHelper.getValueDialog().equals("-")){
                                	   }
                                	   if(pluginHelper.getValueDialog().equals("HAPUS")){
                                	   // hapus and statuskan open dialogs, so they are posted to
                                	   // the UI thread.
                                	   Daftar_terjadwal.this.runOnUiThread(new Runnable() {
                                    	 @Override
                                         public void run() {
                                		   hapus(produk,idpel,status[1]+sharedPrefs.getPin());
                                		   }
                                       });
                                	   }else
                                	   if(pluginHelper.getValueDialog().equals("STATUS")){
                                        	   Daftar_terjadwal.this.runOnUiThread(new Runnable() {
                                            	 @Override
                                                 public void run() {
                                        		   // If status[0] is "2", the label is AKTIFKAN and
                                        		   // "1." is appended. Otherwise it is NONAKTIFKAN with
                                        		   // "2.". With status[2]="Y" and status[0]="2", the
                                        		   // command is "Y1." plus the PIN.
                                        		   statuskan(produk,idpel,(status[0].equals("2"))?"AKTIFKAN":"NONAKTIFKAN",status[2]+((status[0].equals("2"))?"1":"2")+"."+sharedPrefs.getPin());
                                        		   }
                                               });
                                        	   }
                                	   // This runs right after posting, so the next button press
                                	   // starts from "-" again.
                                	   pluginHelper.setValueDialog("-");
                                   }
                               };
                                 thread.start();       								
      						}
      					});
      	                
                	  bRow.setGravity(Gravity.CENTER);
                      tbRow.addView(bRow);
                    }else{
                    	tvRow = new TextView(this);
                    	tvRow.setTextSize(14);
                    	tvRow.setPadding(23, 10, 10, 10);
                    	tvRow.setText(cols);
                    	tvRow.setTextColor(Color.BLACK);
                    	tvRow.setGravity(Gravity.LEFT);
                        tbRow.addView(tvRow);
                    }
                    c++;
                      
                  }   
                  tbStatus.addView(tbRow);
        		
        	}
        }
       
        // The stored message and temp values are cleared and committed after the table is built.
        sharedPrefs.setMsg("-");
        sharedPrefs.setTemp("-");
        sharedPrefs.setCommit();
	}
	
	/**
	 * psn is the full command text. The confirm dialog writes "1" for the HAPUS button and "2" for
	 * BATAL, and the thread below polls that value once per setDelay(1).
	 */
	private void hapus(final String pr,final String ip,final String psn){
		pluginHelper.setValueDialog("-");
        pluginHelper.setYesNoDialog(Daftar_terjadwal.this,"Anda Yakin Hapus Produk "+pr+" ID Pelanggan "+ip+"?","HAPUS","BATAL", true);          
        Thread main = new Thread(){public void run(){
        while(true){
	    pluginHelper.setDelay(1);
        if(pluginHelper.getValueDialog().equals("1")){
        // The received fields are reset before sending so that a reply left over from an earlier
        // command is not read as this one's answer.
        messenger.setReceivedFrom("-");
        messenger.setReceivedMsg("-");
        messenger.sendMessanges(server.getYmCenter(), psn, sharedPrefs.getImei(), sharedPrefs.getTipe(),sharedPrefs.getUsername(),sharedPrefs.getPassword(),sharedPrefs.getPin(),sharedPrefs.getNama(),sharedPrefs.getKode());

        Daftar_terjadwal.this.runOnUiThread(new Runnable() {
    	@Override
        public void run() {
        pluginHelper.setProgresdialog(Daftar_terjadwal.this, "", "Mohon tunggu");
 	    }  
        });
        timeout=0;
        // wait up to 210 seconds for the server's reply
        while(true){
        	 timeout++;
 	        pluginHelper.setDelay(1);
 	        // A reply counts only when its sender appears in the text returned by
 	        // server.getYmSender().
 	        if(server.getYmSender().contains(messenger.getReceivedFrom())){
 	        	 pluginHelper.stopProgresdialog();
 	        	 msg = messenger.getReceivedMsg();
 	        	 // A reply containing GAGAL is shown in a dialog and leaves the table as it is.
 	        	 if(msg.contains("GAGAL")){
 	        		Daftar_terjadwal.this.runOnUiThread(new Runnable() {
 		        	@Override
 		            public void run() {
 		                pluginHelper.setDialog(Daftar_terjadwal.this, msg);
 		            }
 	        		});		
 	        		return;
 	        	 }
    	         Daftar_terjadwal.this.runOnUiThread(new Runnable() {
    	         @Override
                 public void run() {
	             pluginHelper.setToast(getBaseContext(),msg);
	             // The table is cleared before the refetch so that rows are not added twice.
	             // setHarga rebuilds the header as well.
	             tbStatus.removeAllViewsInLayout();
 	             setHarga();
 		         }  
                 });
	    		 return;
 	        }
 	        // After 210 passes without a matching reply, the loop exits to the timeout dialog.
 	        if(timeout>=210){
		    	  break; 
    		}
        	
        }
    		pluginHelper.stopProgresdialog();
    		Daftar_terjadwal.this.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
            		pluginHelper.setDialog(Daftar_terjadwal.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
 		        }  
 		     });
    		timeout=0;
    		// This ends the confirmation loop, so the worker thread finishes after a timeout.
    		break;
        }else if(pluginHelper.getValueDialog().equals("2")){
    	  // BATAL ends the thread without sending anything.
    	  break;  
        }
       }	
        }};

        main.start();
	}
	
	/**
	 * This follows the same confirm, send and poll flow as hapus. Only the dialog text and the
	 * confirm button's label, nmTombol, differ, and psn already carries the 1 or 2 flag and the
	 * PIN.
	 */
	private void statuskan(final String pr,final String ip,final String nmTombol,final String psn){
		pluginHelper.setValueDialog("-");
        pluginHelper.setYesNoDialog(Daftar_terjadwal.this,"Anda Yakin "+nmTombol+" Status Produk "+pr+" ID Pelanggan "+ip+"?",nmTombol,"BATAL", true);
        Thread main = new Thread(){public void run(){
        while(true){    
      	pluginHelper.setDelay(1);
        // Polling continues until the dialog answers "1" to send or "2" to cancel.
        if(pluginHelper.getValueDialog().equals("1")){
        messenger.setReceivedFrom("-");
        messenger.setReceivedMsg("-");
        messenger.sendMessanges(server.getYmCenter(), psn, sharedPrefs.getImei(), sharedPrefs.getTipe(),sharedPrefs.getUsername(),sharedPrefs.getPassword(),sharedPrefs.getPin(),sharedPrefs.getNama(),sharedPrefs.getKode());

        Daftar_terjadwal.this.runOnUiThread(new Runnable() {
    	@Override
        public void run() {
        pluginHelper.setProgresdialog(Daftar_terjadwal.this, "", "Mohon tunggu");
 	    }  
        });
        timeout=0;
        // wait up to 210 seconds for the server's reply
        while(true){
        	 timeout++;
 	        pluginHelper.setDelay(1);
 	        // As in hapus, msg is set on this thread before the UI runnable reads it.
 	        if(server.getYmSender().contains(messenger.getReceivedFrom())){
 	        	 pluginHelper.stopProgresdialog();
 	        	 msg = messenger.getReceivedMsg();
 	        	 if(msg.contains("GAGAL")){
 	        		Daftar_terjadwal.this.runOnUiThread(new Runnable() {
 		        	@Override
 		            public void run() {
 		                 pluginHelper.setDialog(Daftar_terjadwal.this, msg);
 		                 }
 	        		});		
 	        		return;
 	        	 }
    	         Daftar_terjadwal.this.runOnUiThread(new Runnable() {
    	         @Override
                 public void run() {
	             pluginHelper.setToast(getBaseContext(),msg);
	             tbStatus.removeAllViewsInLayout();
 	             // After a successful status change, the list is refetched so that later presses
 	             // use the updated status field.
 	             setHarga();
 	             }  
                 });
	    		 return;
 	        }
 	        // This uses the same 210-pass limit as hapus, and the shared timeout counter is reset
 	        // after the timeout dialog.
 	        if(timeout>=210){
		    	  break; 
    		}
        	
        }
    		pluginHelper.stopProgresdialog();
    		Daftar_terjadwal.this.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
            		pluginHelper.setDialog(Daftar_terjadwal.this,"TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
 		        }  
 		     });
    		timeout=0;
    		break;
        }else if(pluginHelper.getValueDialog().equals("2")){
    	  break;  
        }
       }	
        }};
       main.start();
	}
	
	
}
