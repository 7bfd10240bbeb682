/*
 * Binds an ArrayList of Item to rows inflated from list_row. Each row puts the item's headline,
 * parsed as HTML, in tv_headline and its date as plain text in tv_date. A recycled convertView is
 * reused with only its two texts replaced, so both must be set on every call.
 */
package library.customlistview;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.payment.android.javapay.R;

/**
 * History rows: the headline (HTML from tbHistory) and its date.
 */
public class CustomListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Kept by reference, not copied, so edits to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Item> listData;

	public CustomListAdapter(Activity activity, ArrayList<Item> listData) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);
		}
		Item item = listData.get(position);
		((TextView) convertView.findViewById(R.id.tv_headline)).setText(Html.fromHtml(item.getHeadline()));
		((TextView) convertView.findViewById(R.id.tv_date)).setText(item.getDate());
		return convertView;
	}
}
