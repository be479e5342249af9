/*
 * A BaseAdapter over the list it is given, kept by reference, so changes to that list show after
 * notifyDataSetChanged. Each row's three text views are found once and kept in a ViewHolder set as
 * the row's tag, then reused when the list recycles that row.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.entity.ConverstionVO;

import java.util.List;

/**
 * Lists the silver products of the conversion list by name with their sell and buy prices, as
 * IFutureExchangeFragment last computed them.
 */
public class ConverstionListViewItemAdapter extends BaseAdapter {
	private List<ConverstionVO> items;
	private LayoutInflater inflater;

	public ConverstionListViewItemAdapter(Context context, List<ConverstionVO> items) {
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
		// getItem always returns null, so callers read rows from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConverstionVO item = items.get(position);
		ViewHolder holder;
		// A recycled view without a holder tag is not reused; a fresh row is inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.converstion_listview_item_adapter, null);
			holder = new ViewHolder();
			holder.platform_text = (TextView) convertView.findViewById(R.id.platform_text);
			holder.sell_text = (TextView) convertView.findViewById(R.id.sell_text);
			holder.buy_text = (TextView) convertView.findViewById(R.id.buy_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves a reused row's earlier texts in place.
		if (item != null) {
			holder.platform_text.setText(item.getName());
			holder.sell_text.setText(item.getSell());
			holder.buy_text.setText(item.getBuy());
		}
		return convertView;
	}

	class ViewHolder {
		TextView platform_text;
		TextView sell_text;
		TextView buy_text;
	}
}
