/*
 * Lists today's news of type NT01. Each view creation fixes the time range and runs initData once:
 * the cached rows for that range show at once, the server's list is fetched in the background and
 * stored when it is not empty, and the screen then switches to it. The time of each fetch is saved
 * in preferences, and an icon shows when no rows are left to display.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.priralor.finance.R;
import com.priralor.finance.adapter.IFutureNewsItemAdapter;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.VIPNewsVO;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.DateProcess;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻页面: today's news (NT01), newest first, cached in the database.
 */
@SuppressLint("NewApi")
public class IFutureNewsFragment extends CustomFragment {
	private Context mContext;
	private ListView news_listview;
	/**
	 * Used to save the time of the last fetch under "last_time_4_news".
	 */
	SharedPreferences sharedPrefs;
	// 显示进度条
	private ProgressBar mProgressBar;
	// 显示无数据状态图标
	private ImageView nodatainf;
	DateProcess dp = new DateProcess();
	/**
	 * Set in onCreateView and then kept, so the cache read and the server request both use this
	 * same range.
	 */
	private String from_time, to_time;
	private List<VIPNewsVO> newsList = new ArrayList<VIPNewsVO>();
	private IFutureNewsItemAdapter newsItemAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ifuture_news_fragment, null,
				false);
		mContext = getActivity();
		sharedPrefs = getActivity().getSharedPreferences("sp_ifuture.sp",
				Context.MODE_PRIVATE);
		news_listview = (ListView) view.findViewById(R.id.news_listview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
		nodatainf = (ImageView) view.findViewById(R.id.icon_nodata);
		nodatainf.setVisibility(View.INVISIBLE);
		newsItemAdapter = new IFutureNewsItemAdapter(mContext, newsList);
		news_listview.setAdapter(newsItemAdapter);
		from_time = dp.getDefaultTodayFromTime();
		to_time = dp.getDefaultTodayToTime();
		// News is loaded once per view creation; onResume only reports the page view and does not
		// fetch again.
		initData();
		return view;
	}

	// Shows the cached rows of today at once, then the server's, which are cached in turn. When the
	// server has nothing the cached rows stay.
	private void initData() {
		new AsyncTask<Void, Void, List<VIPNewsVO>>() {
			// Runs on the main thread before the fetch, so the database read happens there and the
			// cached rows appear before any network result.
			protected void onPreExecute() {
				mProgressBar.setVisibility(View.VISIBLE);
				// 显示历史数据缓存
				SQLiteDatabase db = DatabaseHelper.open(mContext);
				newsList.clear();
				newsList.addAll(DatabaseHelper.getVIPNewsVOList(db,
						Constants.NEWS_TYPE_NT01, "", from_time, to_time));
				newsItemAdapter.notifyDataSetChanged();
			}

			@Override
			protected List<VIPNewsVO> doInBackground(Void... params) {
				String response = HTTPRequestHelper.getNewsList(from_time, to_time);
				List<VIPNewsVO> tempList = HTTPResponseParser.parseGetNewsList(
						response, Constants.NEWS_TYPE_NT01);
				// Only a non-empty result is stored, so an empty response leaves the cache
				// untouched.
				if (tempList.size() > 0) {
					SQLiteDatabase db = DatabaseHelper.open(mContext);
					DatabaseHelper.insertVIPNewsVO(db, tempList,
							Constants.NEWS_TYPE_NT01, "");
				}
				return tempList;
			}

			protected void onPostExecute(List<VIPNewsVO> tempList) {
				mProgressBar.setVisibility(View.GONE);
				// The same rule holds on screen: an empty result keeps the cached rows in view.
				if (tempList.size() > 0) {
					newsList.clear();
					newsList.addAll(tempList);
				}
				newsItemAdapter.notifyDataSetChanged();
				// 保存最后刷新的时间
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// The time is saved after every fetch, even one that returned nothing.
				editor.putString("last_time_4_news", dp.getDefaultCurrentTime());
				editor.commit();
				// 刷新无数据图标的显示
				nodatainf.setVisibility(newsList.size() == 0 ? View.VISIBLE
						: View.INVISIBLE);
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("新闻页面"); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("新闻页面");
		MobclickAgent.onPause(mContext);
	}
}
