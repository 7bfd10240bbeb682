/*
 * Uses the same recycling pattern as CustomListAdapter over the same Item type, but inflates
 * list_row2. It shows nama, kelas, jadwal and harga as plain text with no HTML parsing, and never
 * reads headline or date.
 */
package library.customlistview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.payment.android.javapay.R;

/**
 * Train rows for Kereta: name, class, schedule and price.
 */
public class CustomListAdapter2 extends BaseAdapter {

	private Activity activity;
	private ArrayList<Item> listData;

	public CustomListAdapter2(Activity activity, ArrayList<Item> listData) {
		this.activity = activity;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_row2, parent, false);
		}
		// All four texts are set on every call, so a reused row never keeps the previous item's
		// values; harga is shown exactly as stored, with no number formatting.
		Item item = listData.get(position);
		((TextView) convertView.findViewById(R.id.tv_nama)).setText(item.getNama());
		((TextView) convertView.findViewById(R.id.tv_kelas)).setText(item.getKelas());
		((TextView) convertView.findViewById(R.id.tv_jadwal)).setText(item.getJadwal());
		((TextView) convertView.findViewById(R.id.tv_harga)).setText(item.getHarga());
		return convertView;
	}
}
