/*
 * Shows the quote pages in one ViewPager and their titles in a second, kept in step by messages to
 * mHandler. While the fragment is resumed and shown, updatePosition runs initData on a timer. Each
 * run's AsyncTask loads the exchanges and favourites when they are not held yet, fetches one batch
 * of quotes, matches it to each page's products, stores every page in the database and reads all
 * pages back. onPostExecute refills homeFutureVOs, othersMap and titleList in place, because the
 * adapters hold those same objects. onPause and hiding stop the timer; onDestroyView cancels a
 * running task.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priralor.finance.R;
import com.priralor.finance.TradeActivity;
import com.priralor.finance.adapter.IFutureHomeNavViewPagerAdapter;
import com.priralor.finance.adapter.IFutureHomeViewPagerAdapter;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.BourseVO;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页行情fragment: page 0 the account's favourites as a grid, then one list per exchange. The
 * quotes are fetched every Constants.REFRESH_DURATION seconds while the fragment is shown and
 * stored per page as home items ("0" the favourites, n the n-th exchange).
 */
@SuppressLint("NewApi")
public class IFutureHomeFragment extends CustomFragment {
	/** Set by MyStockActivity when it saves; the next resume reloads the favourites. */
	public static boolean isFromAdd = false;

	private Context mContext;
	private ViewPager mViewPager;
	private ViewPager mNavViewPager;
	private IFutureHomeViewPagerAdapter mAdapter;
	private IFutureHomeNavViewPagerAdapter mNavAdapter;
	/**
	 * Shared with mAdapter by reference, so it is cleared and refilled rather than replaced.
	 */
	private List<StockVO> homeFutureVOs = new ArrayList<StockVO>();
	/**
	 * Keyed by exchange index from "0", one less than the page index: page 2, the second exchange,
	 * is stored in the database under "2" but kept here under "1".
	 */
	private Map<String, ArrayList<StockVO>> othersMap = new HashMap<String, ArrayList<StockVO>>();
	/** The favourites' title, then the exchanges' names once loaded. */
	private ArrayList<String> titleList = new ArrayList<String>(Arrays.asList("自选"));
	/** Read in the background; null until loaded and after a save in MyStockActivity. */
	private List<BourseVO> bourseVOlist;
	/**
	 * A null value makes the next fetch read the favourites from the database again for the saved
	 * account.
	 */
	private List<MyStockVO> mystocks;
	private AsyncTask<Void, Void, List<List<StockVO>>> receiveDataTask;
	/**
	 * Drives only the refresh timer; mHandler is a separate Handler for the pager messages.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ifuture_home_fragment, null, false);
		mContext = getActivity();
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mNavViewPager = (ViewPager) view.findViewById(R.id.navviewpager);

		view.findViewById(R.id.textViewTrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TradeActivity.class);
				mContext.startActivity(intent);
			}
		});

		// Both adapters share titleList, so the titles each run appends show in both pagers.
		mAdapter = new IFutureHomeViewPagerAdapter(mContext, homeFutureVOs, othersMap, titleList);
		mNavAdapter = new IFutureHomeNavViewPagerAdapter(mContext, titleList, mHandler);
		mViewPager.setAdapter(mAdapter);
		mNavViewPager.setAdapter(mNavAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Selecting a content page highlights the matching title.
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		});
		return view;
	}

	/** Message 1 (a tapped title) moves the content pager; message 2 moves and marks the titles. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int postion = msg.arg1;
			if (msg.what == 1) {
				mViewPager.setCurrentItem(postion);
			} else if (msg.what == 2) {
				// The nav page is the position divided by four, so positions 0 to 3 map to nav
				// page 0 and position 5 to nav page 1; the nav pager moves only when that page
				// differs.
				if (postion / 4 != mNavViewPager.getCurrentItem()) {
					mNavViewPager.setCurrentItem(postion / 4);
				}
				mNavAdapter.setSelectedPosition(postion);
			}
		}
	};

	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};

	// Each run fetches the quotes and posts itself again after REFRESH_DURATION seconds; a value
	// of zero or below fetches once with no repeat.
	private void updatePosition() {
		// Dropping a queued run first keeps at most one pending, even when startRefresh calls this
		// while a timed run is still waiting.
		handler.removeCallbacks(updatePositionRunnable);
		initData();
		if (Constants.REFRESH_DURATION > 0) {
			// The duration is in seconds, so a value of 5 posts the next run 5000 ms later.
			handler.postDelayed(updatePositionRunnable, 1000 * Constants.REFRESH_DURATION);
		}
	}

	private void startRefresh() {
		if (isFromAdd) {
			// The flag is static and shared, so it is cleared here once consumed and the reload
			// happens a single time.
			isFromAdd = false;
			mystocks = null;
		}
		updatePosition();
	}

	private void stopRefresh() {
		handler.removeCallbacks(updatePositionRunnable);
	}

	private void initData() {
		if (receiveDataTask != null && !receiveDataTask.isCancelled()) {
			// A cancelled AsyncTask skips onPostExecute, so an older fetch can no longer overwrite
			// the lists once a new one starts.
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
		receiveDataTask = new AsyncTask<Void, Void, List<List<StockVO>>>() {
			@Override
			protected List<List<StockVO>> doInBackground(Void... params) {
				SQLiteDatabase db = DatabaseHelper.open(mContext);
				// An empty result counts as not loaded, so the exchanges are requested and read
				// again on the next run.
				if (bourseVOlist == null || bourseVOlist.size() == 0) {
					// Stores what it fetches; the exchanges come from the local database either way.
					HTTPRequestHelper.getBourseList(mContext);
					bourseVOlist = DatabaseHelper.getBourseList(db);
				}
				if (mystocks == null) {
					SharedPreferences sp = mContext.getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
					// The account comes from the saved preferences, "" when none is stored.
					mystocks = DatabaseHelper.getMyStockList(db, sp.getString("ACCOUNT", ""));
				}
				List<List<MyStockVO>> pageStocks = new ArrayList<List<MyStockVO>>();
				// Page 0 is the favourites and page n the n-th exchange, in the same order
				// onPostExecute uses for the titles.
				pageStocks.add(mystocks);
				for (BourseVO bourse : bourseVOlist) {
					pageStocks.add(bourse.getStockList());
				}

				Map<String, StockVO> quotes = new HashMap<String, StockVO>();
				for (StockVO quote : HTTPResponseParser.parseGetBatchFutures(HTTPRequestHelper.getBatchFutures(""))) {
					// Quotes are indexed by stock id; a repeated id keeps the later quote.
					quotes.put(quote.getStockId(), quote);
				}
				// Without quotes the pages show what was stored last.
				List<List<StockVO>> pages = new ArrayList<List<StockVO>>();
				for (int i = 0; i < pageStocks.size(); i++) {
					if (quotes.size() > 0) {
						Map<String, String> previous = new HashMap<String, String>();
						// The stored rows of this page are read before they are overwritten, to
						// supply each product's last sell price.
						for (StockVO old : DatabaseHelper.getHomeItemByBourseCode(db, "" + i)) {
							previous.put(old.getStockId(), old.getSellPrice());
						}
						List<StockVO> page = new ArrayList<StockVO>();
						for (MyStockVO stock : pageStocks.get(i)) {
							StockVO quote = quotes.get(stock.getStockId());
							if (quote != null) {
								String sell = previous.get(quote.getStockId());
								// A product with no stored row takes its current sell price, so it
								// shows no change; a stored sell of "100" with a new quote of
								// "101" gives previousSellPrice "100".
								quote.setPreviousSellPrice(sell != null ? sell : quote.getSellPrice());
								page.add(quote);
							}
						}
						// Stored under the page index, "0" for the favourites.
						DatabaseHelper.insertHomeItem(db, page, "" + i);
					}
					// Every page is read back from the database, so with no quotes the last stored
					// rows are shown.
					pages.add(DatabaseHelper.getHomeItemByBourseCode(db, "" + i));
				}
				return pages;
			}

			@Override
			protected void onPostExecute(List<List<StockVO>> pages) {
				super.onPostExecute(pages);
				homeFutureVOs.clear();
				homeFutureVOs.addAll(pages.get(0));
				// Clearing from index 1 keeps the favourites title and drops the exchange names of
				// the previous run before they are added again.
				titleList.subList(1, titleList.size()).clear();
				othersMap.clear();
				for (int i = 1; i < pages.size(); i++) {
					// pages holds one entry more than bourseVOlist, so page i takes the name of
					// exchange i - 1.
					titleList.add(bourseVOlist.get(i - 1).getBourseName());
					othersMap.put(i - 1 + "", new ArrayList<StockVO>(pages.get(i)));
				}
				mAdapter.notifyDataSetChanged();
				mNavAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			stopRefresh();
		} else {
			startRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
		MobclickAgent.onResume(mContext);
		// A hidden fragment also resumes; it starts refreshing only once onHiddenChanged shows it.
		if (!isHidden()) {
			startRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
		MobclickAgent.onPause(mContext);
		// Only the timer stops here; a fetch already running still completes and updates the
		// lists.
		stopRefresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling keeps a late onPostExecute from notifying the adapters of a view that is
		// gone.
		if (receiveDataTask != null) {
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
	}
}
