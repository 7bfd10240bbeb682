/*
 * Shows a recap table built from a message stored in Sharedpref. onCreate fills the date label
 * from getTemp and wires the update button, then splits the stored message into lines and turns
 * each "|"-separated line into a row under a fixed header. Amount columns are right-aligned, and a
 * minus sign is moved out of the figure into its own "(-)" cell. Once the table is drawn, the
 * stored message and date are overwritten with "-" and committed, so the data is shown only once.
 * The update button opens Cekrekap and finishes this screen.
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

import database.tbMessage;

import library.Sharedpref;

public class Tcekrekap extends Activity{
	private TableLayout tbStatus; 
	private TableRow tbRow;
	private TextView tvRow; 
	private Button bUpdate;
	private TextView tvTanggal;
	private String[] header;
	private String[] col;
	private int columnIndex;
	private int gravity;
	private Boolean min;
	private tbMessage messageTable;
	private Sharedpref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_table);
    	
    	sharedPref = new Sharedpref(this);
        
    	addListenerButton();
        // String.valueOf turns a null message into the text "null". That line, like any other line
        // without "|", adds no data row, so only the header is shown.
        addRowColumnTable(String.valueOf(sharedPref.getMsg()).split("\n"));
    }
    
    public void addListenerButton(){
		tvTanggal = (TextView) findViewById(R.id.tv_tanggal);
		tvTanggal.setText(sharedPref.getTemp());
    	
    	bUpdate = (Button) findViewById(R.id.b_update);
    	bUpdate.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View view){
    			Intent sin = new Intent(Tcekrekap.this, Cekrekap.class);
    			startActivity(sin);
    			// Finishing here keeps the old table off the back stack once Cekrekap is open.
    			finish();
    		}
    	});
    }

    private void addRowColumnTable(String[] msg){
    	header = new String[5];
        header[0] = "KETERANGAN";
        header[1] = "TRX";
        header[2] = "MUTASI";
        header[3] = " ";
        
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
    		tvRow.setPadding(11, 0, 3, 0);
    		tbRow.addView(tvRow);
    	}
    	
    	tbStatus.addView(tbRow);
        
        for(String msgs : msg){
	        if(msgs.contains("|")){
	        	// The pipe sits in a character class because a bare "|" is regex alternation,
	        	// which would split the line between every character.
	        	col = msgs.split("[|]");
	        	tbRow = new TableRow(this);
	        	tbRow.setBackgroundColor(Color.WHITE);
	        	columnIndex = 0;
	        	min = false;
        		for(String cols:col){
        			// first column left, second centered, amounts right-aligned with the sign moved to a "(-)" cell
        			if(columnIndex == 0){gravity = Gravity.LEFT;}
        			else if(columnIndex == 1){gravity = Gravity.CENTER;}
        			else{
        				// Example: "Setoran|3|-50.000" gives "Setoran" left, "3" centred and
        				// "50.000" right, followed by an extra "(-)" cell. replace removes every
        				// hyphen in the cell, not only a leading one.
        				if(cols.contains("-")){
        					cols = cols.replace("-", "");
        					min = true;
        				}
        				gravity = Gravity.RIGHT;
        			}
        			
	        		tvRow = new TextView(this);
					tvRow.setTextSize(12);
					tvRow.setText(cols);
					tvRow.setTextColor(Color.BLACK);
					tvRow.setGravity(gravity);
					tvRow.setPadding(11, 0, 3, 0);
					tbRow.addView(tvRow);
					
					columnIndex++;
					if(min){
						tvRow = new TextView(this);
						tvRow.setTextSize(12);
						tvRow.setText("(-)");
						tvRow.setTextColor(Color.BLACK);
						tvRow.setGravity(Gravity.LEFT);
						tbRow.addView(tvRow);
						min = false;
					}
        		}
	        	tbStatus.addView(tbRow);
	        }
    	}
        
        // Because "-" contains no "|", reopening the screen shows "-" as the date and only the
        // header row.
        sharedPref.setMsg("-");
		sharedPref.setTemp("-");
		sharedPref.setCommit();
    }
}
