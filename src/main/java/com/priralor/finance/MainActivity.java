package com.priralor.finance;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import cn.jpush.android.api.JPushInterface;

import com.priralor.finance.fragment.BlankFragment;
import com.priralor.finance.fragment.IFutureHomeFragment;
import com.priralor.finance.fragment.IFutureMoreFragment;
import com.priralor.finance.fragment.IFutureNewsFragment;
import com.priralor.finance.fragment.IFutureSettingFragment;
import com.priralor.finance.fragment.IFutureVIPNewsFragment;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * The main screen: the tab bar (ActionBarView) at the bottom and the selected tab's fragment in
 * body_frag. Started with the extra "index" (default 0), the position handed to showFragment.
 */
public class MainActivity extends Activity {
	public static MainActivity ifuture;
	ActionBarView actionbar;
	SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ifuture = this;
		setContentView(R.layout.activity_main);
		sharedPrefs = getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		// The refresh interval saved in Settings, as SettingsActivity reads it.
		Constants.REFRESH_DURATION = sharedPrefs.getInt("KEY_REFRESH_DURATION", 4);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.DEVICE_WIDTH = dm.widthPixels;

		actionbar = (ActionBarView) findViewById(R.id.actionbar_layout);
		actionbar.initView(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionbar.setSelection(v.getId());
			}
		});
		actionbar.setSelection(getIntent().getIntExtra("index", 0));
	}

	/**
	 * Shows the fragment of a position in body_frag: 0 home, 1 news, 2 VIP news, 3 more, 4 settings,
	 * 7 and 8 the VIP news of OT02 and OT03 (a push message's own tab), any other a blank page.
	 */
	public void showFragment(int position, Object object) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new IFutureHomeFragment();
			break;
		case 1:
			fragment = new IFutureNewsFragment();
			break;
		case 2:
			fragment = new IFutureVIPNewsFragment(null);
			break;
		case 3:
			fragment = new IFutureMoreFragment();
			break;
		case 4:
			fragment = new IFutureSettingFragment();
			break;
		case 7:
			fragment = new IFutureVIPNewsFragment("OT02");
			actionbar.setSelectionTab(2);
			break;
		case 8:
			fragment = new IFutureVIPNewsFragment("OT03");
			actionbar.setSelectionTab(2);
			break;
		default:
			fragment = new BlankFragment();
			break;
		}
		getFragmentManager().beginTransaction().replace(R.id.body_frag, fragment).commit();
	}

	/** Hands the comma-separated push tags on to JPush. */
	public void setTag(String tags) {
		JPushInterface.setAliasAndTags(getApplicationContext(), null,
				new LinkedHashSet<String>(Arrays.asList(tags.split(","))));
	}

	/** Hands the push alias on to JPush. */
	public void setAlias(String alias) {
		JPushInterface.setAliasAndTags(getApplicationContext(), alias, null);
	}

	/** Fetches the counts of news and VIP news newer than the tabs last showed and marks the tabs. */
	private void updateNews() {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				return HTTPRequestHelper.getNewsCount(params[0], params[1], params[2], params[3]);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject data = new JSONObject(result).getJSONObject("data");
					actionbar.updateNews(data.getString("normal"), data.getString("vip"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(sharedPrefs.getString("last_time_4_news", ""), sharedPrefs.getString("last_time_4_vipnews", ""),
				sharedPrefs.getString("USER_AGENT_CODE", ""), sharedPrefs.getString("USER_LEVEL", ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		updateNews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
}
