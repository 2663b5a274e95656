/*
 * Adapter behind the drawer list. Count and rows come straight from the list passed in, which it
 * keeps by reference rather than copying. Each row is drawn from drawer_list_item with the entry's
 * icon and title.
 */
package co.selberex.v1.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.selberex.v1.R;

import java.util.ArrayList;

/**
 * Shows the left drawer's rows in layout drawer_list_item.
 */
public class NavigationDrawerListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NavigationDrawerItem> mItems;

	public NavigationDrawerListAdapter(Context context, ArrayList<NavigationDrawerItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids stay tied to an entry only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it stands; the icon and title are both set every time, so
		// nothing from its previous entry remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		icon.setImageResource(mItems.get(position).getIcon());
		title.setText(mItems.get(position).getTitle());
		return convertView;
	}
}
