/*
 * Lays out a list of StockVO items as rows of three stock tiles, with a tile for adding stocks
 * placed in the last row. getCount sets the number of rows from the item count, and getView maps
 * row r to items 3r, 3r+1 and 3r+2. getView fills each tile's name, sell price, change and
 * percent, colours them red or green, and flashes a coloured overlay through startAnimator when
 * the sell price has moved. Tapping a stock tile opens ChartActivity with that stock's id and
 * name, and the add tile opens MyStockActivity. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.priralor.finance.adapter;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.ChartActivity;
import com.priralor.finance.MyStockActivity;
import com.priralor.finance.R;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;

import java.util.List;

/**
 * 首页ListView适配器
 * 
 * Shows stocks three to a row: row r holds items 3r, 3r+1 and 3r+2. The first row with an
 * empty slot also shows the tile that opens MyStockActivity.
 */
@SuppressLint("ResourceAsColor")
public class IFutureHomeGridItemAdapter extends BaseAdapter {
	private Context context;
	private List<StockVO> items;
	private LayoutInflater inflater;

	/**
	 * One fade animation, loaded once in the constructor, is shared by every overlay that
	 * startAnimator flashes.
	 */
	Animation mAnimation = null;

	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that built
	 * the adapter; build the adapter on a thread that has one, such as the main thread.
	 */
	Handler mHandler = new Handler();

	public IFutureHomeGridItemAdapter(Context context, List<StockVO> items) {
		this.context = context;
		this.items = items;
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.qa_disappear);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setItems(List<StockVO> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Counts rows as size/3 + 1, so there is always one more row than the full rows. Seven
		// items give 3 rows, the last holding item 6 alone. Six items also give 3 rows, and the
		// last holds no stock, only the add tile.
		return items != null ? items.size() / 3 + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not backed by a single object, so no item is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Set when any of the three slots in this row has no item. With the row count above, this
		// is true only for the last row.
		boolean isEnd = false;
		// A recycled row already carries its holder, so the sizing and lookups below run only for
		// newly inflated rows.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Splits the screen width into three tiles with four 10dp gaps. If DEVICE_WIDTH is
			// 1080 and dip2px gives 30 per 10dp, each tile is (1080 - 120) / 3 = 320 px wide and
			// 300 px high.
			int width = (Constants.DEVICE_WIDTH - CommonUtils.dip2px(context,
					10.0f) * 4) / 3;
			int height = width - 20;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					width, height);
			lp.leftMargin = CommonUtils.dip2px(context, 10.0f);
			lp.topMargin = CommonUtils.dip2px(context, 10.0f);
			lp.bottomMargin = CommonUtils.dip2px(context, 2.0f);

			// Same as lp but with a right margin; it goes on the third tile and the add tile,
			// which supply the fourth gap.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					width, height);
			lp2.leftMargin = CommonUtils.dip2px(context, 10.0f);
			lp2.topMargin = CommonUtils.dip2px(context, 10.0f);
			lp2.rightMargin = CommonUtils.dip2px(context, 10.0f);
			lp2.bottomMargin = CommonUtils.dip2px(context, 2.0f);

			convertView = inflater.inflate(R.layout.ifuture_home_grid_item_adapter,
					null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
			holder.layout3 = (LinearLayout) convertView.findViewById(R.id.layout3);
			holder.bglayout = convertView.findViewById(R.id.bglayout);
			holder.bglayout2 = convertView.findViewById(R.id.bglayout2);
			holder.bglayout3 = convertView.findViewById(R.id.bglayout3);
			holder.layout.setLayoutParams(lp);
			holder.layout2.setLayoutParams(lp);
			holder.layout3.setLayoutParams(lp2);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.name2 = (TextView) convertView.findViewById(R.id.name2);
			holder.name3 = (TextView) convertView.findViewById(R.id.name3);
			holder.sell = (TextView) convertView.findViewById(R.id.sell);
			holder.sell2 = (TextView) convertView.findViewById(R.id.sell2);
			holder.sell3 = (TextView) convertView.findViewById(R.id.sell3);
			holder.margin = (TextView) convertView.findViewById(R.id.margin);
			holder.margin2 = (TextView) convertView.findViewById(R.id.margin2);
			holder.margin3 = (TextView) convertView.findViewById(R.id.margin3);
			holder.mp = (TextView) convertView.findViewById(R.id.mp);
			holder.mp2 = (TextView) convertView.findViewById(R.id.mp2);
			holder.mp3 = (TextView) convertView.findViewById(R.id.mp3);
			holder.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
			holder.stateImg2 = (ImageView) convertView
					.findViewById(R.id.stateImg2);
			holder.stateImg3 = (ImageView) convertView
					.findViewById(R.id.stateImg3);
			holder.add_layout = (LinearLayout) convertView
					.findViewById(R.id.add_layout);
			holder.addnew_btn = (ImageView) convertView
					.findViewById(R.id.addnew_btn);
			holder.add_layout.setLayoutParams(lp2);
			convertView.setTag(holder);
		}
		// Each slot is written on every call, both when shown and when hidden, because a recycled
		// row still holds the previous row's text, colours and visibility.
		if (position * 3 < items.size()) {
			StockVO stockVO = items.get(position * 3);
			holder.name.setText(stockVO.getName());
			// Names longer than four characters are drawn at 12sp, the others at 16sp.
			if (stockVO.getName().length()>4){
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			} else {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			holder.sell.setText(stockVO.getSellPrice());
			holder.margin.setText(stockVO.getMargin());
			holder.mp.setText("["+stockVO.getMarginPercent() + "%]");
			// marginPercent must parse as a float, or this throws. A value above zero paints the
			// tile red, and zero or below paints it green.
			if (Float.parseFloat(stockVO.getMarginPercent()) > 0) {
				holder.sell.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.margin.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.mp.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.stateImg.setBackgroundResource(R.drawable.red_arrow);
				// The overlay flashes only when the sell price differs from the previous one,
				// compared ignoring case. An unchanged price leaves the tile without a flash.
				if (!stockVO.getSellPrice().equalsIgnoreCase(
						stockVO.getPreviousSellPrice()) ) {
					startAnimator(holder.bglayout,true);
				}
			} else {
				holder.sell.setTextColor(context.getResources().getColor(
						R.color.green));
				holder.margin.setTextColor(context.getResources().getColor(
						R.color.green));
				holder.mp.setTextColor(context.getResources().getColor(
						R.color.green));
				holder.stateImg.setBackgroundResource(R.drawable.green_arrow);
				if (!stockVO.getSellPrice().equalsIgnoreCase(
						stockVO.getPreviousSellPrice())) {
					startAnimator(holder.bglayout,false);
				}
			}
			holder.layout.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind, so a recycled tile always opens the stock
			// it now shows.
			holder.layout.setOnClickListener(new MyClickListener(stockVO
					.getStockId(), stockVO.getName()));
		} else {
			holder.layout.setVisibility(View.GONE);
			isEnd = true;
		}
		if (position * 3 + 1 < items.size()) {
			StockVO stockVO = items.get(position * 3 + 1);
			// A null entry leaves this slot visible, with whatever texts the recycled view held,
			// and removes its click listener.
			if (stockVO != null) {
				holder.name2.setText(stockVO.getName());
				if (stockVO.getName().length()>4){
  				  holder.name2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
  			   } else {
  				  holder.name2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
  			   }
				holder.sell2.setText(stockVO.getSellPrice());
				holder.margin2.setText(stockVO.getMargin());
				holder.mp2.setText("["+stockVO.getMarginPercent() + "%]");
				if (Float.parseFloat(stockVO.getMarginPercent()) > 0) {
					holder.sell2.setTextColor(context.getResources().getColor(
							R.color.red));
					holder.margin2.setTextColor(context.getResources()
							.getColor(R.color.red));
					holder.mp2.setTextColor(context.getResources().getColor(
							R.color.red));
					holder.stateImg2.setBackgroundResource(R.drawable.red_arrow);
					if (!stockVO.getSellPrice().equalsIgnoreCase(
							stockVO.getPreviousSellPrice())) {
						startAnimator(holder.bglayout2,true);
					}
				} else {
					holder.sell2.setTextColor(context.getResources().getColor(
							R.color.green));
					holder.margin2.setTextColor(context.getResources()
							.getColor(R.color.green));
					holder.mp2.setTextColor(context.getResources().getColor(
							R.color.green));
					holder.stateImg2
							.setBackgroundResource(R.drawable.green_arrow);
					if (!stockVO.getSellPrice().equalsIgnoreCase(
							stockVO.getPreviousSellPrice())) {
						startAnimator(holder.bglayout2,false);
					}
				}
			}
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout2.setOnClickListener(stockVO == null ? null : new MyClickListener(stockVO
					.getStockId(), stockVO.getName()));
			// A filled second or third slot hides the add button. The isEnd step below shows it
			// again whenever the row is short.
			holder.addnew_btn.setVisibility(View.GONE);
		} else {
			holder.layout2.setVisibility(View.GONE);
			isEnd = true;
		}
		if (position * 3 + 2 < items.size()) {
			StockVO stockVO = items.get(position * 3 + 2);
			if (stockVO != null) {
				holder.name3.setText(stockVO.getName());
				if (stockVO.getName().length()>4){
   				   holder.name3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
   			    } else {
   				   holder.name3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
   			    }
				holder.sell3.setText(stockVO.getSellPrice());
				holder.margin3.setText(stockVO.getMargin());
				holder.mp3.setText("["+stockVO.getMarginPercent() + "%]");
				if (Float.parseFloat(stockVO.getMarginPercent()) > 0) {
					holder.sell3.setTextColor(context.getResources().getColor(
							R.color.red));
					holder.margin3.setTextColor(context.getResources()
							.getColor(R.color.red));
					holder.mp3.setTextColor(context.getResources().getColor(
							R.color.red));
					holder.stateImg3.setBackgroundResource(R.drawable.red_arrow);
					if (!stockVO.getSellPrice().equalsIgnoreCase(
							stockVO.getPreviousSellPrice())) {
						startAnimator(holder.bglayout3,true);
					}
				} else {
					holder.sell3.setTextColor(context.getResources().getColor(
							R.color.green));
					holder.margin3.setTextColor(context.getResources()
							.getColor(R.color.green));
					holder.mp3.setTextColor(context.getResources().getColor(
							R.color.green));
					holder.stateImg3
							.setBackgroundResource(R.drawable.green_arrow);
					if (!stockVO.getSellPrice().equalsIgnoreCase(
							stockVO.getPreviousSellPrice())) {
						startAnimator(holder.bglayout3,false);
					}
				}
			}
			holder.layout3.setVisibility(View.VISIBLE);
			holder.layout3.setOnClickListener(stockVO == null ? null : new MyClickListener(stockVO
					.getStockId(), stockVO.getName()));
			holder.addnew_btn.setVisibility(View.GONE);
		} else {
			holder.layout3.setVisibility(View.GONE);
			isEnd = true;
		}
		// Only the last row reaches this branch. For 7 items, row 2 has item 6 alone, its second
		// and third slots are gone, and the add tile appears.
		if (isEnd) {
			holder.add_layout.setVisibility(View.VISIBLE);
			holder.addnew_btn.setVisibility(View.VISIBLE);
			holder.add_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MyStockActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			holder.add_layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the views of one three-tile row. Fields ending in 2 and 3 belong to the second and
	 * third tiles.
	 */
	class ViewHolder {
		LinearLayout layout;
		LinearLayout layout2;
		LinearLayout layout3;
		LinearLayout add_layout;
		View bglayout;
		View bglayout2;
		View bglayout3;
		ImageView addnew_btn;
		ImageView stateImg;
		ImageView stateImg2;
		ImageView stateImg3;
		TextView name;
		TextView name2;
		TextView name3;
		TextView sell;
		TextView sell2;
		TextView sell3;
		TextView margin;
		TextView margin2;
		TextView margin3;
		TextView mp;
		TextView mp2;
		TextView mp3;
	}

	/**
	 * Paints the overlay red or green, shows it and runs the shared animation, then posts a task
	 * that hides it after 1500 ms. The hide task holds the view passed in, so if the row is
	 * rebound within that time, the new flash is hidden when the earlier task fires.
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
		}, 1500);
	}

	/**
	 * Captures the id and name when the row is bound, so a click uses the stock shown at bind time
	 * even after setItems replaces the list.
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
