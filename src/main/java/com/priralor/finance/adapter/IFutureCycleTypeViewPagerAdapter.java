/*
 * Pages an array of string resource ids into a ViewPager, four per page. Each slot is a label with
 * a marker that is shown only for the slot whose overall index equals selectedPos. Tapping a slot
 * sends the Handler an empty message whose what is that slot's index across all pages.
 * getItemPosition returns POSITION_NONE, so refresh and setSelectedPos, which call
 * notifyDataSetChanged, make the pager drop and rebuild every page; that rebuild is how new labels
 * or a new highlight reach the screen.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.R;

public class IFutureCycleTypeViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Each entry goes to TextView.setText(int), so each must be a string resource id.
	 */
	private int[] items = null;
	/**
	 * Index across the whole array, not within a page; the starting 0 highlights the first slot of
	 * page 0.
	 */
	private int selectedPos = 0;

	public IFutureCycleTypeViewPagerAdapter(Context context, int[] items, Handler mHandler) {
		mContext = context;
		this.items = items;
		this.mHandler = mHandler;
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every existing page as stale, so all of them are rebuilt after
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Page position covers array indexes position*4 through position*4+3; for a 6-item array,
		// page 1 fills slots 1 and 2 with items 4 and 5 and hides slots 3 and 4.
		View card = LayoutInflater.from(mContext).inflate(
				R.layout.ifuture_cycletype_viewpager_adapter, null);
		LinearLayout layout1 = (LinearLayout) card.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) card.findViewById(R.id.layout2);
		LinearLayout layout3 = (LinearLayout) card.findViewById(R.id.layout3);
		LinearLayout layout4 = (LinearLayout) card.findViewById(R.id.layout4);
		TextView btn1 = (TextView) card.findViewById(R.id.btn_1);
		TextView btn2 = (TextView) card.findViewById(R.id.btn_2);
		TextView btn3 = (TextView) card.findViewById(R.id.btn_3);
		TextView btn4 = (TextView) card.findViewById(R.id.btn_4);
		View btn_1_selector = card.findViewById(R.id.btn_1_selector);
		View btn_2_selector = card.findViewById(R.id.btn_2_selector);
		View btn_3_selector = card.findViewById(R.id.btn_3_selector);
		View btn_4_selector = card.findViewById(R.id.btn_4_selector);

		// A slot past the array end is made INVISIBLE rather than GONE, so the remaining slots
		// keep their place.
		if (position * 4 < items.length) {
			layout1.setVisibility(View.VISIBLE);
			btn1.setText(items[position * 4]);
			btn1.setOnClickListener(new MyClickListener(position * 4));
			if (position * 4 == selectedPos) {
				btn1.setTextColor(mContext.getResources().getColor(R.color.nav_color_hover));
				btn_1_selector.setVisibility(View.VISIBLE);
			} else {
				btn1.setTextColor(mContext.getResources().getColor(R.color.nav_color));
				btn_1_selector.setVisibility(View.INVISIBLE);
			}
		} else {
			layout1.setVisibility(View.INVISIBLE);
		}
		if (position * 4 + 1 < items.length) {
			layout2.setVisibility(View.VISIBLE);
			btn2.setText(items[position * 4 + 1]);
			btn2.setOnClickListener(new MyClickListener(position * 4 + 1));
			if (position * 4 + 1 == selectedPos) {
				btn2.setTextColor(mContext.getResources().getColor(R.color.nav_color_hover));
				btn_2_selector.setVisibility(View.VISIBLE);
			} else {
				btn2.setTextColor(mContext.getResources().getColor(R.color.nav_color));
				btn_2_selector.setVisibility(View.INVISIBLE);
			}
		} else {
			layout2.setVisibility(View.INVISIBLE);
		}
		if (position * 4 + 2 < items.length) {
			layout3.setVisibility(View.VISIBLE);
			btn3.setText(items[position * 4 + 2]);
			btn3.setOnClickListener(new MyClickListener(position * 4 + 2));
			if (position * 4 + 2 == selectedPos) {
				btn3.setTextColor(mContext.getResources().getColor(R.color.nav_color_hover));
				btn_3_selector.setVisibility(View.VISIBLE);
			} else {
				btn3.setTextColor(mContext.getResources().getColor(R.color.nav_color));
				btn_3_selector.setVisibility(View.INVISIBLE);
			}
		} else {
			layout3.setVisibility(View.INVISIBLE);
		}
		if (position * 4 + 3 < items.length) {
			layout4.setVisibility(View.VISIBLE);
			btn4.setText(items[position * 4 + 3]);
			btn4.setOnClickListener(new MyClickListener(position * 4 + 3));
			if (position * 4 + 3 == selectedPos) {
				btn4.setTextColor(mContext.getResources().getColor(R.color.nav_color_hover));
				btn_4_selector.setVisibility(View.VISIBLE);
			} else {
				btn4.setTextColor(mContext.getResources().getColor(R.color.nav_color));
				btn_4_selector.setVisibility(View.INVISIBLE);
			}
		} else {
			layout4.setVisibility(View.INVISIBLE);
		}
		((ViewPager) container).addView(card);
		return card;
	}

	@Override
	public int getCount() {
		// Rounds up: 9 items give 2 full pages plus 1 for the leftover item, 3 in all. A null
		// array gives none, so instantiateItem never reads it.
		return items != null ? (items.length%4 == 0 ? items.length/4 : items.length/4 + 1) : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public void refresh(int[] items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
		this.notifyDataSetChanged();
	}

	private class MyClickListener implements View.OnClickListener {
		int pos;

		MyClickListener(int i) {
			pos = i;
		}

		@Override
		public void onClick(View v) {
			// Sends the slot's index across all pages; the second slot of page 2, for example,
			// sends 9.
			mHandler.sendEmptyMessage(pos);
		}
	}
}
