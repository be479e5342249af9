/*
 * Binds MyStockVO entries to rows showing stock names, coloring the row whose id equals
 * currentStockId with the hover color and the rest with the normal nav color. A tap does not move
 * the highlight here; it posts that row's id and name to the Handler given at construction, and
 * the owner calls setCurrentStockId to move it. Rows are reused through a ViewHolder kept as the
 * view tag.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.entity.MyStockVO;

import java.util.List;

public class BourseProductListViewItemAdapter extends BaseAdapter {
	private List<MyStockVO> items;
	private LayoutInflater inflater;
	private Context context;
	private String currentStockId;
	private Handler mHandler;

	public BourseProductListViewItemAdapter(Context context,
			List<MyStockVO> items, String currentStockId, Handler mHandler) {
		this.context = context;
		this.items = items;
		this.mHandler = mHandler;
		this.currentStockId = currentStockId;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list without notifying; notifyDataSetChanged must follow for the rows to change.
	 */
	public void setItems(List<MyStockVO> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for one.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyStockVO item = items.get(position);
		ViewHolder holder;
		// A recycled view without a tag is inflated afresh, since the holder cast below needs one.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.bourse_product_listview_item_adapter, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.stock_name = (TextView) convertView.findViewById(R.id.stock_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			holder.stock_name.setText(item.getStockName());
			if (item.getStockId().equals(currentStockId)) {
				holder.stock_name.setTextColor(context.getResources().getColor(R.color.nav_color_hover));
			} else {
				holder.stock_name.setTextColor(context.getResources().getColor(R.color.nav_color));
			}
			// A new listener is made on each bind, so a reused view sends the id and name of the
			// stock it now shows.
			holder.layout.setOnClickListener(new MyClickListener(item.getStockId(), item.getStockName()));
		}
		return convertView;
	}

	public void setCurrentStockId(String currentStockId) {
		this.currentStockId = currentStockId;
		// Redraws the visible rows so the highlight moves to the new id.
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		LinearLayout layout;
		TextView stock_name;
	}

	private class MyClickListener implements View.OnClickListener {
		private String stockId;
		private String stockName;
		
		public MyClickListener(String stockId, String stockName) {
			this.stockId = stockId;
			this.stockName = stockName;
		}
		
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			// what is -1, and the id and name travel in the message's Bundle under the keys
			// stockId and stockName.
			msg.what = -1;
			msg.getData().putString("stockId", stockId);
			msg.getData().putString("stockName", stockName);
			mHandler.sendMessage(msg);
		}
	}
}
