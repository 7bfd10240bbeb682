/*
 * Lists 17 bill and payment providers as grid cells, each a grid_row layout with a label and an
 * icon set only by position. The grid calls getCount to size itself and getView for each visible
 * cell. A recycled row is reused and both its views are overwritten; otherwise a new row is
 * inflated through the Activity's inflater. The position-to-provider table exists only as the if
 * chain, so inserting an entry shifts every later position.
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

public class GridViewCustomAdapterPay extends ArrayAdapter{
	Context context;

	/**
	 * Gives the superclass no layout id and no list; all cell content comes from the overrides
	 * below.
	 */
	public GridViewCustomAdapterPay(Context context) {
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	// Has to track the chain in getView, which covers positions 0 to 16, with 16 being "Admin &
	// Fee".
	return 17;
	}



		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			View row=convertView;
	if(row==null){
	LayoutInflater inflater=((Activity)context).getLayoutInflater();
	// Inflated with attachToRoot false so that the grid itself adds the row to parent.
	row=inflater.inflate(R.layout.grid_row, parent,false);
	}
	TextView textViewTitle=(TextView) row.findViewById(R.id.tv_isi);
	ImageView imageViewItem=(ImageView) row.findViewById(R.id.imageView);

	if(position==0){
		textViewTitle.setText("PLN");
		imageViewItem.setImageResource(R.drawable.pln);
		}  else if(position==1){
		textViewTitle.setText("Telkom Group");
		imageViewItem.setImageResource(R.drawable.telkom);
		} else if(position==2){
		textViewTitle.setText("PDAM");
		imageViewItem.setImageResource(R.drawable.pdam);
		} else if(position==3){
		textViewTitle.setText("Indovision");
		imageViewItem.setImageResource(R.drawable.indv);
		} else if(position==4){
		textViewTitle.setText("Okevision");
		imageViewItem.setImageResource(R.drawable.oke);
		} else if(position==5){
		textViewTitle.setText("Aora TV");
		imageViewItem.setImageResource(R.drawable.aora);
		} else if(position==6){
		textViewTitle.setText("Top TV");
		imageViewItem.setImageResource(R.drawable.top);
		} else if(position==7){
		textViewTitle.setText("Halo");
		imageViewItem.setImageResource(R.drawable.halo);
		} else if(position==8){
		textViewTitle.setText("Xplor");
		imageViewItem.setImageResource(R.drawable.xplor);
		} else if(position==9){
		textViewTitle.setText("Matrix");
		imageViewItem.setImageResource(R.drawable.matrix);
		} else if(position==10){
		textViewTitle.setText("WOM");
		imageViewItem.setImageResource(R.drawable.wom);
		} else if(position==11){
		textViewTitle.setText("Adira");
		imageViewItem.setImageResource(R.drawable.adira);
	}  else if(position==12){
	textViewTitle.setText("BAF");
	imageViewItem.setImageResource(R.drawable.baf);
	}  else if(position==13){
	textViewTitle.setText("FIF");
	imageViewItem.setImageResource(R.drawable.fif);
	}  else if(position==14){
	textViewTitle.setText("BPJS Kesehatan");
	imageViewItem.setImageResource(R.drawable.bpjs);
	}  else if(position==15){
	textViewTitle.setText("Kereta Api");
	imageViewItem.setImageResource(R.drawable.kai);
	}  else if(position==16){
	// This is the last branch; a count above 17 would reach no branch, leaving a new row with its
	// layout defaults or a reused row with its old label and icon.
	textViewTitle.setText("Admin & Fee");
	imageViewItem.setImageResource(R.drawable.price);
	}



	return row;
		}


	}
