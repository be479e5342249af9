/*
 * Shows a tabbed list of VIP news items for one of three filter types ("OT01", "OT02", "OT03"),
 * keeping newsList as the single list the adapter displays. initData first fills newsList from the
 * database cache, then fetches from the server in the background, stores any results in the
 * database and swaps them into the list on the UI thread. Pull-to-refresh repeats the fetch only
 * after initData has finished and only on the first tab. A title-bar button opens a popup with
 * links to account opening, a chat group and an expert chat. Analytics page timing is reported in
 * onResume and onPause.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priralor.finance.ApplyAccountActivity;
import com.priralor.finance.R;
import com.priralor.finance.adapter.IFutureVIPNewsItemAdapter;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.VIPNewsVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.DateProcess;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.priralor.finance.view.PullListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class IFutureVIPNewsFragment extends CustomFragment implements
		android.view.View.OnClickListener {
	private Context mContext;
	private TextView text_header, btn_ad, btn_notice, btn_analysis;
	private PullListView news_listview;
	SharedPreferences sharedPrefs;
	// 显示进度条
	private ProgressBar mProgressBar;
	// 显示无数据状态图标
	private ImageView nodatainf;
	private PopupWindow popupWindows;
	private List<VIPNewsVO> allNewsList = new ArrayList<VIPNewsVO>();
	DateProcess dp = new DateProcess();
	private AsyncTask receiveDataTask;
	LinearLayout nav_layout;
	private String from_time, to_time, news_last_time;
	// Maps to current_pos: "OT01" is 0, "OT02" is 1, "OT03" is 2; a tab click sets both together.
	private String filter_type = "OT01";
	private int current_pos = 0;
	// Backs the adapter; it is only cleared and refilled on the UI thread, in onPreExecute and
	// onPostExecute.
	private List<VIPNewsVO> newsList = new ArrayList<VIPNewsVO>();
	private IFutureVIPNewsItemAdapter newsItemAdapter;
	// False while initData's task runs and true once its onPostExecute has run; pull-to-refresh
	// fetches nothing while it is false.
	private boolean isLoaded = false;
	private RelativeLayout bt_zhibo;

	public IFutureVIPNewsFragment() {
	}

	@SuppressLint("ValidFragment")
	public IFutureVIPNewsFragment(String type) {
		// A null type keeps the default "OT01", so the stored argument is never null from this
		// constructor.
		if (type != null) {
			filter_type = type;
		}
		keepArguments("type", filter_type);
	}

	// Reads back what keepArguments kept, also in a fragment the system made again.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filter_type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root the layout's own root layout params are not applied to the returned
		// view.
		View view = inflater.inflate(R.layout.ifuture_vip_news_fragment, null,
				false);
		mContext = getActivity();
		sharedPrefs = getActivity().getSharedPreferences("sp_ifuture.sp",
				Context.MODE_PRIVATE);
		news_listview = (PullListView) view.findViewById(R.id.news_listview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
		nodatainf = (ImageView) view.findViewById(R.id.icon_nodata);
		nodatainf.setVisibility(View.INVISIBLE);
		btn_ad = (TextView) view.findViewById(R.id.btn_ad);
		btn_notice = (TextView) view.findViewById(R.id.btn_notice);
		btn_analysis = (TextView) view.findViewById(R.id.btn_analysis);
		nav_layout = (LinearLayout) view.findViewById(R.id.nav_layout);
		text_header = (TextView) view.findViewById(R.id.text_header);
		text_header.setText("独家");

		bt_zhibo = (RelativeLayout) view.findViewById(R.id.bt_zhibo);
		View popView = inflater.inflate(R.layout.popup_view, null);

		popupWindows = new PopupWindow();
		popupWindows.setContentView(popView);
		popupWindows.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindows.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindows.setOutsideTouchable(true);
		// A transparent background, together with outside-touchable and focusable, lets touches
		// outside and the back key close the popup.
		popupWindows.setBackgroundDrawable(new ColorDrawable(0));
		popupWindows.setFocusable(true);
		final View titleLayout = view.findViewById(R.id.title_layout);
		popView.findViewById(R.id.ll_kaihu).setOnClickListener(this);

		bt_zhibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler is created on the UI thread, so the delayed dismiss runs there 5000
				// ms later; it also runs if the user has already closed the popup.
				popupWindows.showAsDropDown(titleLayout, 0, 0);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						popupWindows.dismiss();
					}
				}, 5000);

			}
		});
		popView.findViewById(R.id.ll_QQ).setOnClickListener(this);
		popView.findViewById(R.id.ll_zhuanjia).setOnClickListener(this);

		btn_ad.setOnClickListener(new MyClickListener());
		btn_notice.setOnClickListener(new MyClickListener());
		btn_analysis.setOnClickListener(new MyClickListener());
		// The field outlives a destroyed view, so rows from an earlier view are dropped before the
		// new adapter is bound.
		newsList.clear();
		newsItemAdapter = new IFutureVIPNewsItemAdapter(mContext, newsList);
		news_listview.setAdapter(newsItemAdapter);
		from_time = dp.getDefaultTodayFromTime();
		to_time = dp.getDefaultTodayToTime();
		// news_last_time starts at today's start time and is moved to the first fetched item's
		// time by initData.
		news_last_time = dp.getDefaultTodayFromTime();
		btn_ad.setTextColor(mContext.getResources().getColor(R.color.white));
		btn_notice.setTextColor(mContext.getResources().getColor(R.color.white));
		btn_analysis.setTextColor(mContext.getResources().getColor(
				R.color.white));
		// A type outside the three codes leaves current_pos and the nav background unchanged.
		if (filter_type.equals("OT01")) {
			current_pos = 0;
			nav_layout.setBackgroundResource(R.drawable.news_left);
		} else if (filter_type.equals("OT02")) {
			current_pos = 1;
			nav_layout.setBackgroundResource(R.drawable.news_middle);
		} else if (filter_type.equals("OT03")) {
			current_pos = 2;
			nav_layout.setBackgroundResource(R.drawable.news_right);
		}
		initData();
		news_listview
				.setonRefreshListener(new PullListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new AsyncTask<Void, Void, Void>() {
							// The fetched rows, put into newsList on the UI thread.
							List<VIPNewsVO> fresh = null;

							@Override
							protected Void doInBackground(Void... params) {
								// Only the first tab refetches, and only after the initial load;
								// otherwise fresh stays null and the shown list is kept.
								if (current_pos == 0 && isLoaded) {
									String response = HTTPRequestHelper.getOutlineList(
											filter_type,
											sharedPrefs.getString(
													"USER_AGENT_CODE", ""),
											sharedPrefs.getString("USER_LEVEL",
													""));
									List<VIPNewsVO> tempList = HTTPResponseParser.parseGetNewsList(
											response, Constants.NEWS_TYPE_NT02);
									if (tempList.size() > 0) {
										VIPNewsVO vo = tempList.get(0);
										SQLiteDatabase db = DatabaseHelper
												.open(mContext);
										DatabaseHelper.insertVIPNewsVO(db,
												tempList,
												Constants.NEWS_TYPE_NT02,
												filter_type);
										fresh = tempList;
									}
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// The adapter is notified and onRefreshComplete is called even
								// when nothing was fetched, so the pull header always closes.
								if (fresh != null) {
									newsList.clear();
									newsList.addAll(fresh);
								}
								if (newsList != null) {
									newsItemAdapter.setItems(newsList);
									newsItemAdapter.notifyDataSetChanged();
								}
								// 保存最后刷新的时间
								SharedPreferences.Editor editor = sharedPrefs.edit();
								// The same key initData writes, so it holds the time of whichever
								// load finished last.
								editor.putString("last_time_4_vipnews", dp
										.getDefaultCurrentTime());
								editor.commit();
								refreshnodatainf();
								news_listview.onRefreshComplete();
							}

						}.execute();
					}
				});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_kaihu:
			popupWindows.dismiss();
			Intent intent = new Intent(getActivity(), ApplyAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_QQ:
			popupWindows.dismiss();
			// With the app installed the group-join intent is sent; otherwise its download page
			// opens in a browser.
			if (CommonUtils.checkAppExist(mContext, "com.tencent.mobileqq")) {
				joinQQGroup("YOUR_QQ_GROUP_KEY");
			} else {
				String url = "https://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
				Intent intent1 = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent1);
			}

			break;
		case R.id.ll_zhuanjia:
			popupWindows.dismiss();
			String url = "";
			// The chat URI takes Constants.QQEXPORT as the contact number; without the app the
			// same download page is opened instead.
			if (CommonUtils.checkAppExist(mContext, "com.tencent.mobileqq")) {
				url = "mqqwpa://im/chat?chat_type=wpa&uin="
						+ Constants.QQEXPORT;
			} else {
				url = "https://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
			}
			Intent intent2 = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void initData() {
		nodatainf.setVisibility(View.INVISIBLE);
		// A running earlier load is cancelled so that its results cannot overwrite those of the
		// newly selected tab.
		if (receiveDataTask != null && !receiveDataTask.isCancelled()) {
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
		receiveDataTask = new AsyncTask<Void, Void, String>() {
			// The loaded rows, put into newsList on the UI thread.
			List<VIPNewsVO> tempList;

			// 在后台获取数据方法调用之前执行的方法，即初始化操作
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.setVisibility(View.VISIBLE);
				isLoaded = false;
				// 显示历史数据缓存
				SQLiteDatabase db = DatabaseHelper.open(mContext);
				List<VIPNewsVO> histList = DatabaseHelper
						.getVIPNewsVOList(db, Constants.NEWS_TYPE_NT02,
								filter_type, from_time, to_time);
				newsList.clear();
				newsList.addAll(histList);
			}

			@Override
			protected String doInBackground(Void... params) {
				SQLiteDatabase db = DatabaseHelper.open(mContext);
				// 执行后台耗时操作
				String response = HTTPRequestHelper.getOutlineList(filter_type,
						sharedPrefs.getString("USER_AGENT_CODE", ""),
						sharedPrefs.getString("USER_LEVEL", ""));
				tempList = HTTPResponseParser
						.parseGetNewsList(response, Constants.NEWS_TYPE_NT02);
				// With server results, they are cached and the newest item's time kept; e.g. with
				// 35 cached rows and an empty response, the else branch shows only the first 20.
				if (tempList.size() > 0) {
					DatabaseHelper.insertVIPNewsVO(db, tempList,
							Constants.NEWS_TYPE_NT02, filter_type);
					news_last_time = tempList.get(0).getTime();
				} else {
					List<VIPNewsVO> histList = DatabaseHelper
							.getVIPNewsVOList(db, Constants.NEWS_TYPE_NT02,
									filter_type, from_time, to_time);
					if (histList.size() > 20) {
						tempList.addAll(histList.subList(0, 20));
					} else {
						tempList.addAll(histList);
					}
				}
				return null;
			}

			protected void onPostExecute(String result) {
				// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
				super.onPostExecute(result);
				// 做一些UI 操作
				newsList.clear();
				// tempList holds either the server rows or the capped cache rows, so this replaces
				// the earlier cache preview.
				newsList.addAll(tempList);
				mProgressBar.setVisibility(View.GONE);
				newsItemAdapter.setItems(newsList);
				newsItemAdapter.notifyDataSetChanged();
				isLoaded = true;
				// 保存最后刷新的时间
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("last_time_4_vipnews",
						dp.getDefaultCurrentTime());
				editor.commit();
				refreshnodatainf();
			}

		}.execute(null, null, null);
	}

	// 刷新无数据图标的显示
	private void refreshnodatainf() {
		// The icon is shown when the list is null or has no rows and hidden otherwise.
		if (newsList != null) {
			nodatainf.setVisibility(View.INVISIBLE);
			if (newsList.size() == 0) {
				nodatainf.setVisibility(View.VISIBLE);
			}
		} else {
			nodatainf.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for the analytics
		// library to pair the two calls.
		MobclickAgent.onPageStart("独家页面"); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("独家页面");
		MobclickAgent.onPause(mContext);
	}

	// Shared by the three tab buttons; it resets all three to white, then sets the tab index,
	// background and filter type, and reloads through initData.
	private class MyClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			btn_ad.setTextColor(mContext.getResources().getColor(
					R.color.white));
			btn_notice.setTextColor(mContext.getResources().getColor(
					R.color.white));
			btn_analysis.setTextColor(mContext.getResources().getColor(
					R.color.white));
			if (v.getId() == R.id.btn_ad) {
				current_pos = 0;
				nodatainf.setVisibility(View.INVISIBLE);
				nav_layout.setBackgroundResource(R.drawable.news_left);
				filter_type = "OT01";
				initData();
			} else if (v.getId() == R.id.btn_notice) {
				current_pos = 1;
				nodatainf.setVisibility(View.INVISIBLE);
				nav_layout.setBackgroundResource(R.drawable.news_middle);
				filter_type = "OT02";
				initData();
			} else if (v.getId() == R.id.btn_analysis) {
				current_pos = 2;
				nodatainf.setVisibility(View.INVISIBLE);
				nav_layout.setBackgroundResource(R.drawable.news_right);
				filter_type = "OT03";
				initData();
			}
		}
	}

	// 通过群 key 发起手Q客户端的加群流程
	public boolean joinQQGroup(String key) {
		// The group key is appended to an already-encoded query string, so it is passed as given.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		// Lets the target app start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity throws when no installed app handles this URI, and false is returned in
		// that case.
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
}
