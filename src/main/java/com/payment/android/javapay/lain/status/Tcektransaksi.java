/*
 * Shows a transaction-status table from data held in Sharedpref. The date label comes from
 * getTemp, and the message from getMsg is split into lines; each line containing "|" becomes one
 * row of centred cells beneath a six-column header. After drawing, both stored values are replaced
 * with "-" and committed, so the next visit shows only the header. The update button opens
 * Cektransaksi and finishes this screen, so the stale table is not left on the back stack.
 */
package com.payment.android.javapay.lain.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.payment.android.javapay.R;

import library.Sharedpref;

public class Tcektransaksi extends Activity{
	private TableLayout tbStatus; 
	private TableRow tbRow;
	private TextView tvRow; 
	private Button bUpdate;
	private TextView tvTanggal;
	private String[] header;
	private String[] col;
	private Sharedpref sp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_table);
    	
        sp = new Sharedpref(this);
        
        addListenerButton();
        // A null message becomes the string "null" through String.valueOf and yields no rows,
        // since it has no "|".
        addRowColumnTable(String.valueOf(sp.getMsg()).split("\n"));
    }
    
    public void addListenerButton(){
		tvTanggal = (TextView) findViewById(R.id.tv_tanggal);
		tvTanggal.setText(sp.getTemp());
    	
    	bUpdate = (Button) findViewById(R.id.b_update);
    	bUpdate.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View view){
    			Intent sin = new Intent(Tcektransaksi.this, Cektransaksi.class);
    			startActivity(sin);
    			finish();
    		}
    	});
    }

    private void addRowColumnTable(String[] msg){
    	header = new String[6];
        header[0] = "PRODUK";
        header[1] = "TUJUAN";
        header[2] = "HARGA";
        header[3] = "JAM";
        header[4] = "STATUS";
        header[5] = "SN";
        
        tbStatus = (TableLayout) findViewById(R.id.tb_status);
		tbStatus.setBackgroundColor(Color.BLACK);
		
        tbRow = new TableRow(this);
    	tbRow.setBackgroundColor(Color.BLACK);
    	
    	for(String head : header){
    		tvRow = new TextView(this);
    		tvRow.setPadding(3, 2, 3, 2);
    		tvRow.setTextSize(13);
    		tvRow.setTypeface(null, Typeface.BOLD);
    		tvRow.setText(head);
    		tvRow.setTextColor(Color.WHITE);
    		tvRow.setGravity(Gravity.CENTER);
    		tbRow.addView(tvRow);
    	}
    	
    	tbStatus.addView(tbRow);
        
        for(String msgs : msg){
	        if(msgs.contains("|")){
	        	// Fields are added in the order they appear and are not padded to the six headers.
	        	// String.split also drops trailing empty fields, so "A|B||" fills only PRODUK and
	        	// TUJUAN and leaves the remaining columns blank.
	        	col = msgs.split("[|]");
	        	tbRow = new TableRow(this);
	        	tbRow.setBackgroundColor(Color.WHITE);
        		for(String cols:col){
	        		tvRow = new TextView(this);
					tvRow.setTextSize(12);
					tvRow.setText(cols);
					tvRow.setTextColor(Color.BLACK);
					tvRow.setGravity(Gravity.CENTER);
					tbRow.addView(tvRow);
        		}
	        	tbStatus.addView(tbRow);
	        }
    	}
        
        // Overwriting both values with "-" and committing means a later visit finds no "|" lines
        // and shows the date label as "-".
        sp.setMsg("-");
        sp.setTemp("-");
        sp.setCommit();
    }
}
