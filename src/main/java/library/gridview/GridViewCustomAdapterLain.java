/*
 * Supplies an 8-cell grid of labelled icons, each cell a grid_row layout whose label and image
 * depend only on position. getView reuses a passed-in row or inflates a new one, then the if chain
 * rewrites both views, so a reused row never keeps its previous cell's content. The value from
 * getCount bounds the positions the grid asks for.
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

public class GridViewCustomAdapterLain extends ArrayAdapter{
	Context context;
	
	public GridViewCustomAdapterLain(Context context) {
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	// Kept in step with the if chain, where positions 0 through 7 each have a branch; a higher
	// count would leave the extra cells showing whatever the layout or a recycled row already
	// held.
	return 8;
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
	
	if(position==0){
		textViewTitle.setText("Rating");
		imageViewItem.setImageResource(R.drawable.rating);
		}  else if(position==1){
		textViewTitle.setText("Cek TRX");
		imageViewItem.setImageResource(R.drawable.cekt);
		} else if(position==2){
		textViewTitle.setText("Rekap TRX");
		imageViewItem.setImageResource(R.drawable.rekap);
		} else if(position==3){
		textViewTitle.setText("Mutasi");
		imageViewItem.setImageResource(R.drawable.mutasi);
		} else if(position==4){
		textViewTitle.setText("Mitra");
		imageViewItem.setImageResource(R.drawable.agen);
		} else if(position==5){
		textViewTitle.setText("Iklan");
		imageViewItem.setImageResource(R.drawable.iklan);
		} else if(position==6){
		textViewTitle.setText("Deposit");
		imageViewItem.setImageResource(R.drawable.depo);
		} else if(position==7){
		textViewTitle.setText("Komplain");
		imageViewItem.setImageResource(R.drawable.cs);
		}
	
	
	
	


	return row;
	}

	
	}
