/*
 * Pages a list of title strings four to a page for a ViewPager, inflating a fresh page of four
 * tabs each time one is instantiated. A tap on a tab sends the host's Handler a message with what
 * = 1 and arg1 = the tab's index in the whole list. The host is expected to call
 * setSelectedPosition with that index. setSelectedPosition stores the index and calls
 * notifyDataSetChanged, and because getItemPosition returns POSITION_NONE, every page is rebuilt
 * and the highlight moves. No state is saved or restored.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priralor.finance.R;

import java.util.List;

/**
 * IFuture首页的导航栏适配器
 * 
 * Splits the exchange titles into pages of four tabs. Taps are reported to the given Handler,
 * and the highlighted tab follows selectedPos.
 */
public class IFutureHomeNavViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private LayoutInflater inflater = null;
	private List<String> titleList;

	private Handler mHandler;

	/**
	 * Index in the whole title list, not a page index; the default 0 highlights the first tab of
	 * page 0.
	 */
	private int selectedPos;

	public IFutureHomeNavViewPagerAdapter(Context context,
			List<String> titleList, Handler mHandler) {
		this.titleList = titleList;
		mContext = context;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {}

	@Override
	public int getCount() {
		// Rounds size/4 up. Nine titles give 2 + 1 = 3 pages, and the last page fills only its
		// first tab.
		return titleList.size() / 4 + (titleList.size() % 4 == 0 ? 0 : 1);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		View view = inflater.inflate(R.layout.ifuture_home_nav_viewpager_adapter, null);
		TextView bourse1 = (TextView) view.findViewById(R.id.bourse1);
		TextView bourse2 = (TextView) view.findViewById(R.id.bourse2);
		TextView bourse3 = (TextView) view.findViewById(R.id.bourse3);
		TextView bourse4 = (TextView) view.findViewById(R.id.bourse4);

		View bourse1_selector = view.findViewById(R.id.bourse1_selector);
		View bourse2_selector = view.findViewById(R.id.bourse2_selector);
		View bourse3_selector = view.findViewById(R.id.bourse3_selector);
		View bourse4_selector = view.findViewById(R.id.bourse4_selector);

		// Global indices of this page's tabs. On page 2, they are 8, 9, 10 and 11.
		final int BOURSE1 = position*4;
		final int BOURSE2 = position*4+1;
		final int BOURSE3 = position*4+2;
		final int BOURSE4 = position*4+3;
		// Every tab starts in the unselected colours, and at most one of the branches below then
		// marks the selected index.
		bourse1.setTextColor(mContext.getResources().getColor(
				R.color.skin_white_tab_font));
		bourse2.setTextColor(mContext.getResources().getColor(
				R.color.skin_white_tab_font));
		bourse3.setTextColor(mContext.getResources().getColor(
				R.color.skin_white_tab_font));
		bourse4.setTextColor(mContext.getResources().getColor(
				R.color.skin_white_tab_font));

		bourse1_selector.setVisibility(View.VISIBLE);
		bourse2_selector.setVisibility(View.VISIBLE);
		bourse3_selector.setVisibility(View.VISIBLE);
		bourse4_selector.setVisibility(View.VISIBLE);

		bourse1_selector.setBackgroundResource(R.color.skin_white_section);// 设置为默认的颜色
		bourse2_selector.setBackgroundResource(R.color.skin_white_section);
		bourse3_selector.setBackgroundResource(R.color.skin_white_section);
		bourse4_selector.setBackgroundResource(R.color.skin_white_section);

		bourse1_selector.setVisibility(View.VISIBLE);
		bourse2_selector.setVisibility(View.VISIBLE);
		bourse3_selector.setVisibility(View.VISIBLE);
		bourse4_selector.setVisibility(View.VISIBLE);

		if (selectedPos == position * 4){
			bourse1.setTextColor(mContext.getResources().getColor(
					R.color.skin_white_tab_selected));
			bourse1_selector
					.setBackgroundResource(R.color.skin_white_tab_selected);
		} else if (selectedPos ==position * 4+1){
			bourse2.setTextColor(mContext.getResources().getColor(
					R.color.skin_white_tab_selected));
			bourse2_selector
					.setBackgroundResource(R.color.skin_white_tab_selected);
		} else if (selectedPos == position * 4+2){
			bourse3.setTextColor(mContext.getResources().getColor(
					R.color.skin_white_tab_selected));
			bourse3_selector
					.setBackgroundResource(R.color.skin_white_tab_selected);
		} else if (selectedPos == position * 4+3){
			bourse4.setTextColor(mContext.getResources().getColor(
					R.color.skin_white_tab_selected));
			bourse4_selector
					.setBackgroundResource(R.color.skin_white_tab_selected);
		}

		// The first tab needs no range check, because a page exists only when position*4 is below
		// the list size.
		String title = titleList.get(position * 4);
		bourse1.setText(title);
		bourse1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = BOURSE1;
				mHandler.sendMessage(msg);
			}
		});

		// Tabs past the end of the list keep the layout's own text, but a click listener is still
		// attached to each of them below.
		if (position * 4 + 1 < titleList.size()) {
			String title2 = titleList.get(position * 4 + 1);
			bourse2.setText(title2);
		}

		bourse2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = BOURSE2;
				mHandler.sendMessage(msg);
			}
		});

		if (position * 4 + 2 < titleList.size()) {
			String title3 = titleList.get(position * 4 + 2);
			bourse3.setText(title3);
		}

		bourse3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = BOURSE3;
				mHandler.sendMessage(msg);
			}
		});

		if (position * 4 + 3 < titleList.size()) {
			String title4 = titleList.get(position * 4 + 3);
			bourse4.setText(title4);
		}
		bourse4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = BOURSE4;
				mHandler.sendMessage(msg);
			}
		});
		
		((ViewPager) container).addView(view);
		return view;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void startUpdate(View container) {}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager drop and rebuild every page on notifyDataSetChanged, which is how a
		// change of selectedPos reaches pages that are already built.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Takes the global title index, for example the arg1 of a tab message, and redraws all pages.
	 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}
}
