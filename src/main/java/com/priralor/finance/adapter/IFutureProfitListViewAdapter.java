/*
 * Lists open positions, showing each one's direction, count, entry price, and its profit at the
 * price last passed to setcurrentPrice. Each row has a delete button that stays hidden until the
 * row is tapped. Tapping a row toggles its button, and tapping the button posts a Message with the
 * position's item id to the Handler given at construction. setItems only swaps the list reference.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.entity.ProfitVO;
import com.priralor.finance.utils.Constants;

import java.text.DecimalFormat;
import java.util.List;

public class IFutureProfitListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ProfitVO> items;
	private Handler mHandler;
	/**
	 * Starts at 0, which shows no profits. A new value only affects rows bound after it is set.
	 */
	private float currentPrice;

	/**
	 * Replaced in getView before any formatting, so this pattern never reaches the screen.
	 */
	DecimalFormat df = new DecimalFormat("#.##");

	public IFutureProfitListViewAdapter(Context context, List<ProfitVO> items, Handler mHandler) {
		this.context = context;
		this.items = items;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<ProfitVO> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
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
		ProfitVO item = items.get(position);
		ViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.ifuture_profit_listview_adapter, null);
			holder = new ViewHolder();
			holder.action = (TextView) convertView.findViewById(R.id.action);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.icon_delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		}
		// A decimal_format of 4 turns 1.5 into "1.5000"; any other value gives "1.50".
		if (Constants.decimal_format == 4) {
			df = new DecimalFormat("0.0000");
		} else {
			df = new DecimalFormat("0.00");
		}

		if (item != null) {
			// A bullbear of "0" shows the kaiduo string in red; any other value, null included,
			// shows kaikong in green.
			if ("0".equals(item.getBullbear())) {
				holder.action.setText(context.getResources().getString(R.string.kaiduo));
				holder.action.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.action.setText(context.getResources().getString(R.string.kaikong));
				holder.action.setTextColor(context.getResources().getColor(R.color.green));
			}
			// The button's tag holds the item id that MyClickListener later reads and sends.
			holder.icon_delete.setTag(item.getItemId());
			// A recycled row starts with its delete button hidden again.
			holder.icon_delete.setVisibility(View.GONE);
			// Type 0 on the row toggles the button, and type 1 on the button sends the item id.
			holder.layout.setOnClickListener(new MyClickListener(holder.icon_delete, 0));
			holder.icon_delete.setOnClickListener(new MyClickListener(holder.icon_delete, 1));
			holder.count.setText(item.getCount() + "");
			holder.price.setText(item.getPrice() + "");
			// A price of 0 is none yet, so no profit is shown.
			holder.date.setText(currentPrice == 0 ? "" : df.format(item.getProfit(currentPrice)));
			// A profit of exactly 0 is coloured green, like a loss, and with no price yet the
			// colour still follows getProfit(0).
			if (item.getProfit(currentPrice) > 0) {
				holder.date.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.date.setTextColor(context.getResources().getColor(R.color.green));
			}

		}
		return convertView;
	}

	public void setcurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}

	class ViewHolder {
		TextView action;
		LinearLayout layout;
		Button icon_delete;
		TextView count;
		TextView price;
		TextView date;
	}

	private class MyClickListener implements View.OnClickListener {
		View view;
		int type;

		MyClickListener(View view, int type) {
			this.view = view;
			this.type = type;
		}

		@Override
		public void onClick(View arg0) {
			if (type == 0) {
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			} else {
				// The id is read from the button's tag at click time, so a recycled row sends the
				// id of the item it is currently bound to.
				String itemid = (String) view.getTag();
				Message msg = new Message();
				msg.getData().putString("itemid", itemid);
				mHandler.sendMessage(msg);
			}
		}
	}
}
