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

/**
 * Fixed grid of 8 tiles. Each tile is chosen by position, from 0 to 7.
 */
public class GridViewCustomAdapterLain extends ArrayAdapter{
	Context context;
	
	/**
	 * Must be given an Activity, because getView casts it to get the inflater.
	 */
	public GridViewCustomAdapterLain(Context context) {
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	return 8;
	}

	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		 View row=convertView;
		 int i=position;
	if(row==null){
	LayoutInflater inflater=((Activity)context).getLayoutInflater();
	row=inflater.inflate(R.layout.grid_row, parent,false);
	}
	TextView textViewTitle=(TextView) row.findViewById(R.id.tv_isi);
	ImageView imageViewIte=(ImageView) row.findViewById(R.id.imageView);
	
	if(i==0){
		textViewTitle.setText("Rating");
		imageViewIte.setImageResource(R.drawable.rating);
		}  else if(i==1){
		textViewTitle.setText("Cek TRX");
		imageViewIte.setImageResource(R.drawable.cekt);
		} else if(i==2){
		textViewTitle.setText("Rekap TRX");
		imageViewIte.setImageResource(R.drawable.rekap);
		} else if(i==3){
		textViewTitle.setText("Mutasi");
		imageViewIte.setImageResource(R.drawable.mutasi);
		} else if(i==4){
		textViewTitle.setText("Mitra");
		imageViewIte.setImageResource(R.drawable.agen);
		} else if(i==5){
		textViewTitle.setText("Iklan");
		imageViewIte.setImageResource(R.drawable.iklan);
		} else if(i==6){
		textViewTitle.setText("Deposit");
		imageViewIte.setImageResource(R.drawable.depo);
		} else if(i==7){
		textViewTitle.setText("Komplain");
		imageViewIte.setImageResource(R.drawable.cs);
		}
	
	
	
	


	return row;
	}

	
	}
