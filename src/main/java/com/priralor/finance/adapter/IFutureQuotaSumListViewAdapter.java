/*
 * A BaseAdapter over the list it is given, kept by reference. Each row's views are found once and
 * kept in a ViewHolder stored as the row's tag. The click handler can then read which alert to
 * delete from the delete view's tag alone, without a row position.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.entity.QuotaVO;

import java.util.List;

/**
 * Lists the account's price alerts: product name, max, min and expiry. The delete view of a row
 * carries the product id as its tag; its click (android:onClick in the layout) reaches
 * QuotaActivity.deleteQuota.
 */
public class IFutureQuotaSumListViewAdapter extends BaseAdapter {
	private List<QuotaVO> items;
	private LayoutInflater inflater;

	public IFutureQuotaSumListViewAdapter(Context context, List<QuotaVO> items) {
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
		// getItem always returns null; the delete click works from the tag set below instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuotaVO item = items.get(position);
		ViewHolder holder;
		// A recycled view without a holder tag is not reused; a fresh row is inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.ifuture_quota_sum_listview_adapter, null);
			holder = new ViewHolder();
			holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
			holder.max_text = (TextView) convertView.findViewById(R.id.max_text);
			holder.min_text = (TextView) convertView.findViewById(R.id.min_text);
			holder.expired_date_text = (TextView) convertView.findViewById(R.id.expired_date_text);
			holder.img_delete = convertView.findViewById(R.id.img_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves a reused row's earlier texts and delete tag as they were.
		if (item != null) {
			holder.title_text.setText(item.getName());
			holder.max_text.setText(item.getMax());
			holder.min_text.setText(item.getMin());
			holder.expired_date_text.setText(item.getExpireddate());
			// The tag is reset on every bind, so a recycled row always deletes the alert it now
			// shows.
			holder.img_delete.setTag(item.getId());
		}
		return convertView;
	}

	class ViewHolder {
		TextView title_text;
		TextView max_text;
		TextView min_text;
		TextView expired_date_text;
		View img_delete;
	}
}
