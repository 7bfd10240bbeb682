/*
 * Fills a fixed grid of 13 cells, each a grid_row layout showing a label and an icon chosen only
 * by position. The grid asks getCount for the cell total, then calls getView for each visible
 * cell. getView reuses a recycled row when one is passed in, then overwrites both its label and
 * its icon, so the position-to-entry mapping lives only in the if chain. Adding or removing an
 * entry means editing getCount and the chain together.
 */
package library.gridview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.payment.android.javapay.R;

public class GridViewCustomAdapterHome extends ArrayAdapter{
	Context context;

	/**
	 * Passes 0 and no list to the superclass, so the adapter's own item storage stays empty; the
	 * context is kept only for inflating rows.
	 */
	public GridViewCustomAdapterHome(Context context) {
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	// Must equal the number of branches in getView, which cover positions 0 to 12.
	return 13;
	}



		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			View row=convertView;
	if(row==null){
	// The stored context must be an Activity; any other Context makes this cast throw
	// ClassCastException.
	LayoutInflater inflater=((Activity)context).getLayoutInflater();
	row=inflater.inflate(R.layout.grid_row, parent,false);
	}
	TextView textViewTitle=(TextView) row.findViewById(R.id.tv_isi);
	ImageView imageViewItem=(ImageView) row.findViewById(R.id.imageView);
	if(position==0){
	textViewTitle.setText("Profil");
	imageViewItem.setImageResource(R.drawable.profil);
	}  else if(position==1){
	textViewTitle.setText("Isi Pulsa");
	imageViewItem.setImageResource(R.drawable.pulsa);
	}  else if(position==2){
	textViewTitle.setText("Paket Internet");
	imageViewItem.setImageResource(R.drawable.inet);
	}  else if(position==3){
	textViewTitle.setText("Paket BlackBerry");
	imageViewItem.setImageResource(R.drawable.bb);
	}  else if(position==4){
	textViewTitle.setText("Payment");
	imageViewItem.setImageResource(R.drawable.pay);
	}   else if(position==5){
	textViewTitle.setText("Voucher");
	imageViewItem.setImageResource(R.drawable.voucher);
	} else if(position==6){
	textViewTitle.setText("Spesial TRI");
	imageViewItem.setImageResource(R.drawable.tris2);
	} else if(position==7){
	textViewTitle.setText("Admin");
	imageViewItem.setImageResource(R.drawable.lain);
	} else if(position==8){
	textViewTitle.setText("Poin");
	imageViewItem.setImageResource(R.drawable.poin);
	} else if(position==9){
	textViewTitle.setText("Struk");
	imageViewItem.setImageResource(R.drawable.print);
	} else if(position==10){
	textViewTitle.setText("History");
	imageViewItem.setImageResource(R.drawable.his);
	} else if(position==11){
	textViewTitle.setText("Info");
	imageViewItem.setImageResource(R.drawable.info);
	} else if(position==12){
	textViewTitle.setText("Keluar");
	imageViewItem.setImageResource(R.drawable.exit);
	}
	


	return row;
		}


	}
