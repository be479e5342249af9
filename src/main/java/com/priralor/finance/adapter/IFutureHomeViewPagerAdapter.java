/*
 * Builds the pages of a ViewPager of stock lists, with as many pages as there are titles. Page 0
 * inflates a grid layout whose ListView shows homeFutureVOs. Every later page inflates a list
 * layout whose ListView shows the othersMap entry whose key is the page index minus one, as a
 * string. Each page view is added to the pager when it is instantiated and removed when it is
 * destroyed. getItemPosition reports every page as gone, so notifyDataSetChanged rebuilds them
 * all.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.priralor.finance.R;
import com.priralor.finance.entity.StockVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IFutureHomeViewPagerAdapter extends PagerAdapter {
	private Context mContext = null;

	private List<StockVO> homeFutureVOs = null;
	/**
	 * Keyed by decimal strings counting from "0"; page p reads key p-1.
	 */
	private Map<String, ArrayList<StockVO>> othersMap = null;
	/**
	 * Each of these two fields holds only the adapter of the most recently instantiated page of
	 * its kind.
	 */
	IFutureHomeGridItemAdapter homeFutureGridItemAdapter = null;
	IFutureHomeListViewItemAdapter homeFutureListViewItemAdapter = null;
	private ArrayList<String> titles;

	public IFutureHomeViewPagerAdapter(Context context,
			List<StockVO> homeFutureVOs,
			Map<String, ArrayList<StockVO>> othersMap, ArrayList<String> titles) {
		this.homeFutureVOs = homeFutureVOs;
		this.othersMap = othersMap;
		this.mContext = context;
		this.titles = titles;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-instantiate every page on
		// notifyDataSetChanged, so new list data reaches pages already on screen.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object instantiateItem(View container, int position) {
		View view;
		ListView home_listview;
		List<StockVO> specFutureVOs;
		if (position == 0) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.tab_home_future_grid, null);
			home_listview = (ListView) view.findViewById(R.id.home_listview);
			homeFutureGridItemAdapter = new IFutureHomeGridItemAdapter(mContext,
					homeFutureVOs);
			home_listview.setAdapter(homeFutureGridItemAdapter);
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.tab_home_future_listview, null);
			home_listview = (ListView) view.findViewById(R.id.home_listview);

			// Page 3 reads key "2"; a key that is not in the map gives the item adapter a null
			// list.
			specFutureVOs = othersMap.get(position - 1 + "");
			homeFutureListViewItemAdapter = new IFutureHomeListViewItemAdapter(
					mContext, specFutureVOs);
			home_listview.setAdapter(homeFutureListViewItemAdapter);
		}

		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public int getCount() {
		// Null titles give zero pages, so no page is ever instantiated.
		return titles != null ? titles.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
