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
 * Home menu of 13 fixed tiles. The backing list stays empty, so only getCount sets the size.
 */
public class GridViewCustomAdapterHome extends ArrayAdapter{
	Context context;

	/**
	 * Must be given an Activity, because getView casts it to get the inflater.
	 */
	public GridViewCustomAdapterHome(Context context) {
	 super(context, 0);
	 this.context=context;
	}

	@Override
	public int getCount() {
	return 13;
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
	textViewTitle.setText("Profil");
	imageViewIte.setImageResource(R.drawable.profil);
	}  else if(i==1){
	textViewTitle.setText("Isi Pulsa");
	imageViewIte.setImageResource(R.drawable.pulsa);
	}  else if(i==2){
	textViewTitle.setText("Paket Internet");
	imageViewIte.setImageResource(R.drawable.inet);
	}  else if(i==3){
	textViewTitle.setText("Paket BlackBerry");
	imageViewIte.setImageResource(R.drawable.bb);
	}  else if(i==4){
	textViewTitle.setText("Payment");
	imageViewIte.setImageResource(R.drawable.pay);
	}   else if(i==5){
	textViewTitle.setText("Voucher");
	imageViewIte.setImageResource(R.drawable.voucher);
	} else if(i==6){
	textViewTitle.setText("Spesial TRI");
	imageViewIte.setImageResource(R.drawable.tris2);
	} else if(i==7){
	textViewTitle.setText("Admin");
	imageViewIte.setImageResource(R.drawable.lain);
	} else if(i==8){
	textViewTitle.setText("Poin");
	imageViewIte.setImageResource(R.drawable.poin);
	} else if(i==9){
	textViewTitle.setText("Struk");
	imageViewIte.setImageResource(R.drawable.print);
	} else if(i==10){
	textViewTitle.setText("History");
	imageViewIte.setImageResource(R.drawable.his);
	} else if(i==11){
	textViewTitle.setText("Info");
	imageViewIte.setImageResource(R.drawable.info);
	} else if(i==12){
	textViewTitle.setText("Keluar");
	imageViewIte.setImageResource(R.drawable.exit);
	}
	


	return row;
		}


	}
