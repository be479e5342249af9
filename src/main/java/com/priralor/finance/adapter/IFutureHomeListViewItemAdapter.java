/*
 * Binds one StockVO per row of a list, showing its name, buy and sell prices, change and percent.
 * getView reuses a ViewHolder stored in the row's tag, colours the change red or green by the sign
 * of marginPercent, and calls startAnimator to flash an overlay when the sell price has moved.
 * Tapping a row opens ChartActivity with the stock's id and name.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.ChartActivity;
import com.priralor.finance.R;
import com.priralor.finance.entity.StockVO;

import java.util.List;

/**
 * 首页ListView适配器
 * 
 * One row per stock, showing name, buy and sell prices and the change. Tapping a row opens the
 * chart.
 */
public class IFutureHomeListViewItemAdapter extends BaseAdapter {
	private Context context;
	private List<StockVO> items;
	private LayoutInflater inflater;

	Animation mAnimation = null;

	/**
	 * Binds to the Looper of the constructing thread, which runs the delayed hide tasks posted by
	 * startAnimator.
	 */
	Handler mHandler = new Handler();

	public IFutureHomeListViewItemAdapter(Context context, List<StockVO> items) {
		this.context = context;
		this.items = items;
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.qa_disappear);
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces only the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setItems(List<StockVO> items) {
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
		ViewHolder holder;
		// Only new rows are inflated and looked up. Recycled rows keep their holder, so every
		// field below is set on each bind.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.ifuture_home_listview_item_adapter, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.mp_layout = (LinearLayout) convertView
					.findViewById(R.id.mp_layout);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.buy = (TextView) convertView.findViewById(R.id.buy);
			holder.sell = (TextView) convertView.findViewById(R.id.sell);
			holder.margin = (TextView) convertView.findViewById(R.id.margin);
			holder.mp = (TextView) convertView.findViewById(R.id.mp);
			holder.bglayout = convertView.findViewById(R.id.bglayouttest);
			convertView.setTag(holder);
		}
		// A null entry, or a position beyond a list that shrank before the redraw, leaves the
		// recycled row showing its earlier content.
		if (position < items.size()) {
			StockVO stockVO = items.get(position);
			if (stockVO != null) {
				holder.name.setText(stockVO.getName());
				holder.sell.setText(stockVO.getSellPrice());
				holder.buy.setText(stockVO.getBuyPrice());
				// Shrinks the name to 12sp above five characters and each price above seven
				// characters, measured on the text just set. For example, "12345.678" has nine
				// characters and is drawn at 12sp.
				if (holder.name.getText().toString().length() > 5) {
					holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				} else {
					holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				if (holder.sell.getText().toString().length() > 7) {
					holder.sell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				} else {
					holder.sell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				if (holder.buy.getText().toString().length() > 7) {
					holder.buy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				} else {
					holder.buy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				holder.margin.setText(stockVO.getMargin());
				holder.mp.setText(stockVO.getMarginPercent() + "%");
				// Throws if marginPercent is not a number. A value above zero is red, and zero or
				// below is green, which applies to both the text colour and the percent badge's
				// background.
				if (Float.parseFloat(stockVO.getMarginPercent()) > 0) {
					holder.margin.setTextColor(context.getResources().getColor(
							R.color.red));
					holder.mp.setBackgroundResource(R.drawable.btn_oval_gradient_red);
					// The flash fires only when the sell price has changed, compared ignoring
					// case.
					if (!stockVO.getSellPrice().equalsIgnoreCase(
							stockVO.getPreviousSellPrice())) {
						startAnimator(holder.bglayout,true);
					}
				} else {
					holder.margin.setTextColor(context.getResources().getColor(
							R.color.green));
					holder.mp.setBackgroundResource(R.drawable.btn_oval_gradient_green);

					if (!stockVO.getSellPrice().equalsIgnoreCase(
							stockVO.getPreviousSellPrice())) {
						startAnimator(holder.bglayout,false);
					}
				}
				holder.layout.setOnClickListener(new MyClickListener(stockVO
						.getStockId(), stockVO.getName()));
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout layout;
		LinearLayout mp_layout;
		View bglayout;
		TextView name;
		TextView buy;
		TextView sell;
		TextView margin;
		TextView mp;
	}

	/**
	 * Colours the overlay, shows it and animates it, then hides it 2000 ms later through mHandler.
	 */
	private void startAnimator(final View v, boolean isred) {
		if (isred) {
			v.setBackgroundColor(context.getResources()
					.getColor(R.color.red));
		} else {
			v.setBackgroundColor(context.getResources().getColor(
					R.color.green));
		}
		v.setVisibility(View.VISIBLE);
		v.startAnimation(mAnimation);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(View.GONE);
			}
		}, 2000);
	}

	/**
	 * Stores the id and name at bind time and sends both as extras to ChartActivity.
	 */
	private class MyClickListener implements View.OnClickListener {
		private String stockId;
		private String stockName;

		public MyClickListener(String stockId, String stockName) {
			this.stockId = stockId;
			this.stockName = stockName;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("stockId", stockId);
			intent.putExtra("stockName", stockName);
			intent.setClass(context, ChartActivity.class);
			context.startActivity(intent);
		}

	}

}
