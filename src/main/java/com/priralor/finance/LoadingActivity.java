/*
 * Runs the launch screen: it starts analytics and update checks, reads the first-launch flag and
 * saved account from preferences, shows a four-image guide pager and starts one background load.
 * The load seeds a default watch list on first launch and, when an account is stored, downloads
 * that account's selected stocks into the local database. When it finishes it opens MainActivity,
 * at once on first launch and after 1500 ms otherwise. A message with what 3 on mHandler, the
 * handler handed to the pager adapter, restarts the load as a first launch, and initData first
 * cancels any earlier load and its pending start.
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.priralor.finance.adapter.LoadingNavViewPagerAdapter;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.UMengUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingActivity extends Activity {
	private ViewPager mNavViewPager;
	private LoadingNavViewPagerAdapter mNavAdapter;
	public static AQuery aQuery;
	ImageView indicator_01,indicator_02,indicator_03,indicator_04;
	ImageView loading_img;
	SharedPreferences sharedPrefs;
	String account = "";
	/**
	 * Current load, kept so initData can cancel it before starting another.
	 */
	AsyncTask retrieveDataTask;
	
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Reruns the load with "Y", so the default list is inserted again and MainActivity
			// opens without the 1500 ms delay.
			if (msg.what == 3) {
				
				// 初始化数据
				initData("Y");
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//友盟
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);
		MobclickAgent.openActivityDurationTrack(false);  //禁止默认的页面activity
			
		// Must precede setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CommonUtils.init(LoadingActivity.this);

		// 设置keepScreenOn
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sharedPrefs = getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		// Defaults to "Y", so a fresh install with no stored flag counts as a first launch.
		String isFirstTimeLaunch = sharedPrefs.getString("IS_FIRST_TIME_LAUNCH", "Y");
		account = sharedPrefs.getString("ACCOUNT", "");

		// 检查更新
		UMengUtils.checkUpdate(this, false);

		aQuery = new AQuery(this);

		setContentView(R.layout.activity_loading);
		mNavViewPager = (ViewPager) findViewById(R.id.navviewpager);
		mNavAdapter = new LoadingNavViewPagerAdapter(this, Arrays.asList(R.drawable.nav1, R.drawable.nav2, R.drawable.nav3, R.drawable.nav4), mHandler);
		mNavViewPager.setAdapter(mNavAdapter);
		loading_img = (ImageView) findViewById(R.id.loading_img);

		// 初始化数据
		initData(isFirstTimeLaunch);
	}
	
	private void initData(String isFirstTimeLaunch) {
		// A start that an earlier load posted is dropped, so only this load opens MainActivity.
		mHandler.removeCallbacksAndMessages(null);
		
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the old load can no
		// longer start MainActivity.
		if (retrieveDataTask != null && !retrieveDataTask.isCancelled()) {
			retrieveDataTask.cancel(true);
			retrieveDataTask = null;
		}

		retrieveDataTask = new AsyncTask<String, String, String>() {

			// Shadows the method parameter; set in doInBackground from params[0] and read by
			// onPostExecute, which runs after it on the main thread.
			String isFirstTimeLaunch;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {

				SQLiteDatabase db = DatabaseHelper.open(LoadingActivity.this);
				
				isFirstTimeLaunch = params[0];
				// First launch: six fixed ids are stored with the account read in onCreate, which
				// is empty when nobody has logged in, and the flag is committed as "N" so later
				// launches skip this.
				if ("Y".equals(isFirstTimeLaunch)) {
					
					List<MyStockVO> myStockVOs = new ArrayList<MyStockVO>();
					
					MyStockVO hleurusdStock = new MyStockVO();
					hleurusdStock.setStockId("HLEURUSD");
					myStockVOs.add(hleurusdStock);
					
					MyStockVO xhauStock = new MyStockVO();
					xhauStock.setStockId("XHAU");
					myStockVOs.add(xhauStock);
					
					MyStockVO xhagStock = new MyStockVO();
					xhagStock.setStockId("XHAG");
					myStockVOs.add(xhagStock);
					
					MyStockVO zsszzsStock = new MyStockVO();
					zsszzsStock.setStockId("ZSSZZS");
					myStockVOs.add(zsszzsStock);
					
					MyStockVO zsbp500Stock = new MyStockVO();
					zsbp500Stock.setStockId("ZSBP500");
					myStockVOs.add(zsbp500Stock);
					
					MyStockVO zsixicStock = new MyStockVO();
					zsixicStock.setStockId("ZSIXIC");
					myStockVOs.add(zsixicStock);
					
					DatabaseHelper.insertMyStockVO(db, myStockVOs,account);

					SharedPreferences.Editor edit = sharedPrefs.edit();
					edit.putString("IS_FIRST_TIME_LAUNCH", "N");
					edit.commit();
				}
				
				//如果已登录则更新本地数据
				if(!"".equals(account)){

						// Any failure in the request, JSON parsing or insert is printed and
						// swallowed, so the main screen still opens with whatever was stored
						// before.
						try {
							//更新自选股数据
							List<MyStockVO> myStockVOs = new ArrayList<MyStockVO>();
							
							String response_selectedstcok = HTTPRequestHelper.getSelectedStock(account);
							JSONObject jo_selectedstock = new JSONObject(response_selectedstcok);
							// Expects a "data" array; each element becomes one row, with
							// bourse_code, code and name copied only when present, so a missing
							// key leaves that field unset.
							JSONArray items = jo_selectedstock.getJSONArray("data");
							
							for (int i = 0; i < items.length(); i++) {
								JSONObject item = items.getJSONObject(i);
								MyStockVO myStockVO = new MyStockVO();
								myStockVO.setAccount(account);
								
								if(item.has("bourse_code")){
									myStockVO.setBourseCode(item.getString("bourse_code"));
								}
								if(item.has("code")){
									myStockVO.setStockId(item.getString("code"));
								}
								if(item.has("name")){
									myStockVO.setStockName(item.getString("name"));
								}
								myStockVOs.add(myStockVO);
							}

							DatabaseHelper.insertMyStockVO(db, myStockVOs, account);
							
						} catch (Exception e) {
							e.printStackTrace();
						}

				}

				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// First launch opens the main screen immediately; otherwise the start is posted
				// with a 1500 ms delay on mHandler so onDestroy or a newer load can drop it.
				if ("Y".equals(isFirstTimeLaunch)) {
					Intent intent = new Intent();
					intent.setClass(LoadingActivity.this, MainActivity.class);
					startActivity(intent);
					LoadingActivity.this.finish();
				} else {
					// 延迟后进入主界面
					mHandler.postDelayed(new Runnable() {

						public void run() {
							
							Intent intent = new Intent();
							intent.setClass(LoadingActivity.this,MainActivity.class);
							startActivity(intent);
							LoadingActivity.this.finish();
						}
					}, 1500);
				}
			}
		}.execute(isFirstTimeLaunch, null, null);

	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_loading, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Leaving during the delay drops the pending start of the main screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//极光推送
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//极光推送
		JPushInterface.onResume(this);
		
	}

}
