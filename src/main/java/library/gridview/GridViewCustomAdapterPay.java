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
 * Payment grid of 17 fixed tiles. The backing list stays empty, so only getCount sets the size.
 */
public class GridViewCustomAdapterPay extends ArrayAdapter{
	Context context;

	/**
	 * Must be given an Activity, because getView casts it to get the inflater.
	 */
	public GridViewCustomAdapterPay(Context context) {
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	return 17;
	}



		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			int i;
			View row=convertView;
			i = position;
	if(row==null){
	LayoutInflater inflater=((Activity)context).getLayoutInflater();
	row=inflater.inflate(R.layout.grid_row, parent,false);
	}
	TextView textViewTitle=(TextView) row.findViewById(R.id.tv_isi);
	ImageView imageViewIte=(ImageView) row.findViewById(R.id.imageView);

	if(i==0){
		textViewTitle.setText("PLN");
		imageViewIte.setImageResource(R.drawable.pln);
		}  else if(i==1){
		textViewTitle.setText("Telkom Group");
		imageViewIte.setImageResource(R.drawable.telkom);
		} else if(i==2){
		textViewTitle.setText("PDAM");
		imageViewIte.setImageResource(R.drawable.pdam);
		} else if(i==3){
		textViewTitle.setText("Indovision");
		imageViewIte.setImageResource(R.drawable.indv);
		} else if(i==4){
		textViewTitle.setText("Okevision");
		imageViewIte.setImageResource(R.drawable.oke);
		} else if(i==5){
		textViewTitle.setText("Aora TV");
		imageViewIte.setImageResource(R.drawable.aora);
		} else if(i==6){
		textViewTitle.setText("Top TV");
		imageViewIte.setImageResource(R.drawable.top);
		} else if(i==7){
		textViewTitle.setText("Halo");
		imageViewIte.setImageResource(R.drawable.halo);
		} else if(i==8){
		textViewTitle.setText("Xplor");
		imageViewIte.setImageResource(R.drawable.xplor);
		} else if(i==9){
		textViewTitle.setText("Matrix");
		imageViewIte.setImageResource(R.drawable.matrix);
		} else if(i==10){
		textViewTitle.setText("WOM");
		imageViewIte.setImageResource(R.drawable.wom);
		} else if(i==11){
		textViewTitle.setText("Adira");
		imageViewIte.setImageResource(R.drawable.adira);
	}  else if(i==12){
	textViewTitle.setText("BAF");
	imageViewIte.setImageResource(R.drawable.baf);
	}  else if(i==13){
	textViewTitle.setText("FIF");
	imageViewIte.setImageResource(R.drawable.fif);
	}  else if(i==14){
	textViewTitle.setText("BPJS Kesehatan");
	imageViewIte.setImageResource(R.drawable.bpjs);
	}  else if(i==15){
	textViewTitle.setText("Kereta Api");
	imageViewIte.setImageResource(R.drawable.kai);
	}  else if(i==16){
	textViewTitle.setText("Admin & Fee");
	imageViewIte.setImageResource(R.drawable.price);
	}



	return row;
		}


	}
