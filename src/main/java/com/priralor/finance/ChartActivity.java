/*
 * Hosts one stock's chart screens below a custom action bar, swapping the body frame between six
 * fragment kinds. onCreate reads the stock id, name, summary flag and start index from the
 * launching intent, then wires the action bar with a click listener and gives it the start index.
 * showFragment(int, Object) builds the fragment for a position, and show() puts it in the body
 * frame and on the back stack. The static context, aQuery and ichart fields point at the latest
 * created instance, and the stored stock id and name feed each fragment built afterwards.
 */
package com.priralor.finance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.priralor.finance.fragment.ChartKLineFragment;
import com.priralor.finance.fragment.ChartTrendFragment;
import com.priralor.finance.fragment.IFutureExchangeFragment;
import com.priralor.finance.fragment.IFutureProfitFragment;
import com.priralor.finance.fragment.IFutureQuotaFragment;
import com.priralor.finance.fragment.IFutureRecordFragment;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.DateProcess;
import com.priralor.finance.view.ChartActionBarView;

@SuppressLint("NewApi")
public class ChartActivity extends Activity {
	public static Context context;
	public static Typeface tScoreBoard;
	public static AQuery aQuery;
	public static ChartActivity ichart=null;
	private static DateProcess dp = new DateProcess();

	private ImageView setting;
	public Dialog popupDialog;

	private TextView setting_text_view;
	private Fragment currentFragment;

	private FragmentManager fm;
	private boolean currentCheckstate = false;
	private boolean isBackPressed = false;

	private boolean isExit = false;
	private Handler mhandler = new Handler();

	private FrameLayout bodyFrag;
	private Dialog faqDialog;

	private ChartActionBarView actionbar;

	private String stockId;
	private String stockName;
	private Intent intent;
	/**
	 * Passed only to the position 3 fragment; onCreate overwrites the "N" default with the intent
	 * extra, which is null when the extra is absent.
	 */
	private String isFromSummary="N";

	SharedPreferences sp = null;
	/**
	 * Logged-in account read from preferences in each onStart; empty when none is stored.
	 */
	private String account = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		
		setContentView(R.layout.activity_chart);

		Intent intent = getIntent();
		stockId = intent.getStringExtra("stockId");
		stockName = intent.getStringExtra("stockName");
		isFromSummary = intent.getStringExtra("is_from_summary");
		// A missing extra starts at position 0, the trend chart.
		int index = intent.getIntExtra("index", 0);

		actionbar = (ChartActionBarView) findViewById(R.id.actionbar_layout);
		bodyFrag = (FrameLayout) findViewById(R.id.body_frag);
		fm = getFragmentManager();
		
		// Each new instance replaces these shared statics, so they refer to the most recently
		// created chart screen.
		aQuery = new AQuery(this);
		ichart = this;
		context = this;

		actionbar.initView(selector);
		actionbar.setSelection(index);
	}

	public void hidePopup() {

		if (popupDialog != null) {
			popupDialog.dismiss();
		}
	}

	/**
	 * Only forwards the position to the action bar's setSelection, the same entry used at start
	 * and on clicks.
	 */
	public void showFragment(int pos) {
		actionbar.setSelection(pos);
	}

	/**
	 * Only positions 0 to 5 build a new fragment. Any other value re-shows the current fragment,
	 * or does nothing if none was shown yet.
	 */
	public void showFragment(int position, Object object) {

		if (position == 0) {
			currentFragment = new ChartTrendFragment(stockId, stockName);
			// Only the K-line tab at position 1 may rotate.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (position == 1) {
			currentFragment = new ChartKLineFragment(stockId, stockName);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (position == 2) {
			currentFragment = new IFutureQuotaFragment(stockId,stockName);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (position == 3) {
			currentFragment = new IFutureProfitFragment(stockId,stockName,isFromSummary);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (position == 4) {
			currentFragment = new IFutureExchangeFragment();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (position == 5) {
			currentFragment = new IFutureRecordFragment(stockId, stockName);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// The tag is the fragment's simple class name, e.g. "ChartKLineFragment" for position 1,
		// used for both the replace and the back-stack entry.
		if (currentFragment != null) {
			show(currentFragment, currentFragment.getClass().getSimpleName());
		}

	}
	
	@SuppressLint("NewApi")
	public void show(Fragment fragment, String tag) {

		FragmentTransaction ft = fm.beginTransaction();
		// Replacing body_frag removes whatever fragment was there; the commit and back-stack entry
		// happen only while isBackPressed is false.
		currentFragment = fragment;
		ft.replace(R.id.body_frag, currentFragment, tag);

		if (!isBackPressed) {
			ft.addToBackStack(tag);
			ft.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Re-initialises CommonUtils, before super.onResume resumes the fragments, whenever the
		// API URL constant is null or empty.
		if (Constants.API_URL == null || "".equals(Constants.API_URL)) {
			CommonUtils.init(this);
		}
		super.onResume();
	}
	


	@Override
	protected void onStart() {
		super.onStart();
		
		// Same preference file and ACCOUNT key that LoadingActivity reads; re-read on every start
		// so a value saved while this screen was stopped is picked up.
		sp = this.getSharedPreferences(
				"sp_ifuture.sp", Context.MODE_PRIVATE);
		account = sp.getString("ACCOUNT", "");
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity outright instead of stepping back through the chart fragments
		// on the back stack; the event still goes to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Uses the clicked view's id as the selection value given to the action bar.
	 */
	private OnClickListener selector = new OnClickListener() {

		@Override
		public void onClick(View v) {
			actionbar.setSelection(v.getId());
		}

	};
	
	public void hiddenActionBar(){
		actionbar.setVisibility(View.GONE);
	}
	
	public void showActionBar(){
		actionbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Only fragments built later by showFragment get the new id and name; the fragment already
	 * shown keeps the values passed to its constructor.
	 */
	public void updateStockInfo(String stockId,String stockName){
		this.stockId=stockId;
		this.stockName=stockName;
	}
	
}
