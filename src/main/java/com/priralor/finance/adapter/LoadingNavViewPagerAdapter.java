/*
 * Pages through a list of drawable resource ids, one ImageView per page, and reports a tap on a
 * page to the given Handler as an empty message whose what is that page's position. Pages are
 * added to and removed from the ViewPager directly, and each page's view serves as its own key
 * object.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.priralor.finance.R;

import java.util.List;

public class LoadingNavViewPagerAdapter extends PagerAdapter {
	private List<Integer> items;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater inflater = null;

	public LoadingNavViewPagerAdapter(Context context, List<Integer> item,
			Handler mHandler) {
		this.items = item;
		this.mContext = context;
		this.mHandler = mHandler;
		this.inflater = LayoutInflater.from(context);
	}

	public void destroyItem(View arg0, int arg1, Object arg2) {

		((ViewPager) arg0).removeView((View) arg2);
	}

	public void finishUpdate(View arg0) {
	}

	public int getCount() {
		return items.size();
	}

	public Object instantiateItem(View arg0, final int position) {
		View view = inflater.inflate(R.layout.loading_nav_viewpager_adapter,
				null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.setBackgroundResource(items.get(position));
		((ViewPager) arg0).addView(view);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The position is captured when the page is created, so the message identifies the
				// tapped page.
				mHandler.sendEmptyMessage(position);
			}
		});
		return view;
	}

	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}

	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	public Parcelable saveState() {

		return null;
	}

	public void startUpdate(View arg0) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged rebuild all pages.
		return POSITION_NONE;
	}
}
