/*
 * A BaseAdapter over the list it is given, kept by reference. Each row shows the entry's icon
 * resource, title and description, with the views cached in a ViewHolder stored as the row's tag.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.entity.TradeApp;

import java.util.List;

/**
 * One row per trading app: its icon, title and description.
 */
public class TradeListItemAdapter extends BaseAdapter {
	private List<TradeApp> items;
	private LayoutInflater inflater;

	public TradeListItemAdapter(Context context, List<TradeApp> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeApp item = items.get(position);
		ViewHolder holder;
		// Only a missing view is checked here; a recycled view is expected to carry the holder set
		// below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_trade, null);
			holder = new ViewHolder();
			holder.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// AppIcon is used as a drawable resource id, as setImageResource requires.
		holder.image_icon.setImageResource(item.AppIcon);
		holder.title.setText(item.Title);
		holder.desc.setText(item.Desc);
		return convertView;
	}

	class ViewHolder {
		ImageView image_icon;
		TextView title;
		TextView desc;
	}
}
