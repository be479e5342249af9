package com.priralor.finance.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.priralor.finance.R;
import com.priralor.finance.entity.BourseVO;

import java.util.List;

/**
 * 自选编辑页面的交易所分页适配器: one page per exchange, each a grid of the products it still
 * offers. A tapped product goes to mHandler through IFutureMyStockGridItemAdapter.
 */
public class IFutureMyStockViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<BourseVO> bourseVOlist;
	private Handler mHandler;

	public IFutureMyStockViewPagerAdapter(Context context, List<BourseVO> bourseVOlist, Handler mHandler) {
		this.mContext = context;
		this.bourseVOlist = bourseVOlist;
		this.mHandler = mHandler;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is rebuilt on notifyDataSetChanged, so added and removed products show.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.ifuture_favored_view_pager_adapter, null);
		ListView listview = (ListView) view.findViewById(R.id.mlistview);
		listview.setAdapter(new IFutureMyStockGridItemAdapter(mContext, bourseVOlist.get(position).getStockList(), mHandler));
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return bourseVOlist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
