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
		 int i=position;
	if(row==null){
	LayoutInflater inflater=((Activity)context).getLayoutInflater();
	row=inflater.inflate(R.layout.grid_row, parent,false);
	}
	TextView textViewTitle=(TextView) row.findViewById(R.id.tv_isi);
	ImageView imageViewIte=(ImageView) row.findViewById(R.id.imageView);
	
	if(i==0){
		textViewTitle.setText("Game");
		imageViewIte.setImageResource(R.drawable.game);
		} else if(i==1){
		textViewTitle.setText("Pulsa");
		imageViewIte.setImageResource(R.drawable.pulsa);
		} else if(i==2){
		textViewTitle.setText("Tri");
		imageViewIte.setImageResource(R.drawable.tri);
		} else if(i==3){
		textViewTitle.setText("TV");
		imageViewIte.setImageResource(R.drawable.tv);
		}

	
	


	return row;
	}

	
	}
