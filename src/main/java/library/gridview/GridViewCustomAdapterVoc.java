/*
 * Fills a fixed four-tile grid with no backing data: getCount always returns 4, and getView picks
 * each caption and drawable from the position alone.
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

public class GridViewCustomAdapterVoc extends ArrayAdapter{
	Context context;
	
	public GridViewCustomAdapterVoc(Context context) {
	 // Resource id 0 is passed because getView inflates grid_row itself; the ArrayAdapter's own
	 // list stays empty.
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	return 4;
	}

	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		 View row=convertView;
	if(row==null){
	// The Context must be an Activity, or this cast throws ClassCastException.
	LayoutInflater inflater=((Activity)context).getLayoutInflater();
	row=inflater.inflate(R.layout.grid_row, parent,false);
	}
	TextView textViewTitle=(TextView) row.findViewById(R.id.tv_isi);
	ImageView imageViewItem=(ImageView) row.findViewById(R.id.imageView);
	
	// Both text and image are set for every position, so a recycled row is fully relabeled;
	// position 2, for example, becomes "Tri" with the same tri drawable the Tris grid uses.
	if(position==0){
		textViewTitle.setText("Game");
		imageViewItem.setImageResource(R.drawable.game);
		} else if(position==1){
		textViewTitle.setText("Pulsa");
		imageViewItem.setImageResource(R.drawable.pulsa);
		} else if(position==2){
		textViewTitle.setText("Tri");
		imageViewItem.setImageResource(R.drawable.tri);
		} else if(position==3){
		textViewTitle.setText("TV");
		imageViewItem.setImageResource(R.drawable.tv);
		}

	
	


	return row;
	}

	
	}
