/*
 * Shows three operator cells in a grid, each a grid_row with a label and an icon picked by
 * position, reusing recycled rows when they are offered.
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

public class GridViewCustomAdapterPaketbb extends ArrayAdapter{
	Context context;
	
	public GridViewCustomAdapterPaketbb(Context context) {
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	// One per branch in getView, covering positions 0 to 2.
	return 3;
	}

	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		 View row=convertView;
	if(row==null){
	LayoutInflater inflater=((Activity)context).getLayoutInflater();
	row=inflater.inflate(R.layout.grid_row, parent,false);
	}
	TextView textViewTitle=(TextView) row.findViewById(R.id.tv_isi);
	ImageView imageViewItem=(ImageView) row.findViewById(R.id.imageView);
	// The branches are tested out of order, but the displayed order follows position: 0 is
	// Indosat, 1 is XL and 2 is Axis.
	if(position==1){
		textViewTitle.setText("XL");
		imageViewItem.setImageResource(R.drawable.xl);
		
		}  else if(position==0){
		textViewTitle.setText("Indosat");
		imageViewItem.setImageResource(R.drawable.isat2);
		} else if(position==2){
		textViewTitle.setText("Axis");
		imageViewItem.setImageResource(R.drawable.axis);
		}
	

	


	return row;
	}

	
	}
