/*
 * Backs a six-cell grid of operator entries, each cell a grid_row layout whose label and icon are
 * set from its position alone. getView reuses the recycled row if there is one, otherwise it
 * inflates a new row against parent without attaching it. It then rewrites both views, so stale
 * content never carries over.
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

public class GridViewCustomAdapterPaketinet extends ArrayAdapter{
	Context context;
	
	public GridViewCustomAdapterPaketinet(Context context) {
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	// Matches the branches in getView for positions 0 to 5; the XL, Axis and Indosat entries use
	// the same images as the BlackBerry package grid.
	return 6;
	}

	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		 View row=convertView;
	if(row==null){
	// Requires the stored context to be an Activity; any other Context throws ClassCastException
	// here.
	LayoutInflater inflater=((Activity)context).getLayoutInflater();
	row=inflater.inflate(R.layout.grid_row, parent,false);
	}
	TextView textViewTitle=(TextView) row.findViewById(R.id.tv_isi);
	ImageView imageViewItem=(ImageView) row.findViewById(R.id.imageView);
	if(position==0){
		textViewTitle.setText("Bolt");
		imageViewItem.setImageResource(R.drawable.bolt);
		
		}  else if(position==1){
		textViewTitle.setText("Telkomsel");
		imageViewItem.setImageResource(R.drawable.telkomsel);
		} else if(position==2){
		textViewTitle.setText("XL");
		imageViewItem.setImageResource(R.drawable.xl);
		} else if(position==3){
		textViewTitle.setText("Axis");
		imageViewItem.setImageResource(R.drawable.axis);
		} else if(position==4){
		textViewTitle.setText("Indosat");
		imageViewItem.setImageResource(R.drawable.isat2);
		} else if(position==5){
		textViewTitle.setText("Tri");
		imageViewItem.setImageResource(R.drawable.tri);
		}

	


	return row;
	}

	
	}
