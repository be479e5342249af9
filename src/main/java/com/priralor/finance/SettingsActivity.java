/*
 * Shows the app's settings screen and keeps two preferences in the private SharedPreferences file
 * "sp_ifuture.sp": whether analysis data is enabled, and a refresh duration. The duration is held
 * in the static Constants.REFRESH_DURATION, mirrored in text_refresh_duration and written back to
 * preferences on each minus or plus tap. Toggling the switch saves "Y" or "N" and opens an
 * explanatory popup. Other rows clear the database cache, open about, disclaimer and suggestion
 * screens, or run an update check. Page visits are reported to MobclickAgent from onResume and
 * onPause.
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.UMengUtils;
import com.priralor.finance.view.MyPopupView;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends Activity {
	ImageView icon_back;
	TextView btn_minus, btn_plus;
	Switch open_analysis_data_switch;
	String is_opened_analysis_data;
	TextView text_refresh_duration;
	MyPopupView popupView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_settings);

		// sp must be assigned here before any listener below runs, since every handler writes
		// through it.
		sp = getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		is_opened_analysis_data = sp.getString("KEY_OPEN_ANALYSIS_DATA", "Y");
		// The stored value overwrites the static field, so it is visible to any code reading
		// Constants; 4 is both the default and the lowest value the minus button keeps.
		Constants.REFRESH_DURATION = sp.getInt("KEY_REFRESH_DURATION", 4);

		icon_back = (ImageView) findViewById(R.id.icon_back);
		btn_minus = (TextView) findViewById(R.id.btn_minus);
		btn_plus = (TextView) findViewById(R.id.btn_plus);
		open_analysis_data_switch = (Switch) findViewById(R.id.open_analysis_data_switch);
		// Any stored value other than "Y" leaves the switch off.
		if (is_opened_analysis_data.equals("Y")) {
			open_analysis_data_switch.setChecked(true);
		} else {
			open_analysis_data_switch.setChecked(false);
		}

		text_refresh_duration = (TextView) findViewById(R.id.text_refresh_duration);
		text_refresh_duration.setText("" + Constants.REFRESH_DURATION);

		// Either direction saves the new flag and shows the same popup; commit writes the
		// preference synchronously.
		open_analysis_data_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("KEY_OPEN_ANALYSIS_DATA", "Y");
					popup();
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("KEY_OPEN_ANALYSIS_DATA", "N");
					popup();
					editor.commit();
				}
			}

			// A previous popup is dismissed first so that popupView refers to at most one dialog
			// created here.
			public void popup() {
				if (popupView != null) {
					popupView.dismiss();
					popupView = null;
				}

				// The dialog size is given as 300 by 220 and passed through CommonUtils.dip2px
				// before being used in addView.
				int dialogWidth = CommonUtils.dip2px(SettingsActivity.this, 300);
				int dialogHeight = CommonUtils.dip2px(SettingsActivity.this, 220);
				popupView = new MyPopupView(SettingsActivity.this, R.style.MyDialogStyle);

				final LinearLayout myView = (LinearLayout) LayoutInflater.from(SettingsActivity.this).inflate(R.layout.popup_analysis, null);
				View btn_ok = myView.findViewById(R.id.btn_ok);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing popupView after dismissing lets the next popup() call see that
						// no dialog is open.
						if (popupView != null) {
							popupView.dismiss();
							popupView = null;
						}
					}
				});

				popupView.addView(myView, dialogWidth, dialogHeight);
				// The user can also close the dialog with back or by touching outside it.
				popupView.setCancelable(true);
				popupView.setCanceledOnTouchOutside(true);
				popupView.show();
			}
		});

		icon_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsActivity.this.finish();
			}
		});

		btn_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps down by 5 while the result stays above zero, e.g. 15 becomes 10 and 10
				// becomes 5.
				if (Constants.REFRESH_DURATION - 5 > 0) {
					Constants.REFRESH_DURATION -= 5;
					text_refresh_duration.setText("" + Constants.REFRESH_DURATION);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("KEY_REFRESH_DURATION", Constants.REFRESH_DURATION);
					editor.commit();
				} else if (Constants.REFRESH_DURATION - 1 == 4) {
					Constants.REFRESH_DURATION -= 1;
					text_refresh_duration.setText("" + Constants.REFRESH_DURATION);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("KEY_REFRESH_DURATION", Constants.REFRESH_DURATION);
					editor.commit();
				} else {
					// Any remaining value (4 or less) is reset to 4, saved, and a toast says it
					// cannot go lower.
					Constants.REFRESH_DURATION = 4;
					text_refresh_duration.setText("" + 4);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("KEY_REFRESH_DURATION", Constants.REFRESH_DURATION);
					Toast.makeText(SettingsActivity.this, "已经不能下调了", Toast.LENGTH_SHORT).show();
					editor.commit();
				}
			}
		});

		btn_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the displayed text rather than the static field; both are set together in
				// onCreate and every handler, so they hold the same number.
				int myDuration = Integer.parseInt(text_refresh_duration.getText().toString());
				// From 4 the first step is to 5, so later steps of 5 fall on multiples of 5.
				if (myDuration == 4) {
					Constants.REFRESH_DURATION = myDuration + 1;
					text_refresh_duration.setText("" + Constants.REFRESH_DURATION);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("KEY_REFRESH_DURATION", Constants.REFRESH_DURATION);
					editor.commit();
				} else if (myDuration + 5 > 100) {
					Constants.REFRESH_DURATION = 100;
					text_refresh_duration.setText("" + Constants.REFRESH_DURATION);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("KEY_REFRESH_DURATION", Constants.REFRESH_DURATION);
					Toast.makeText(SettingsActivity.this, "已经不能上调了", Toast.LENGTH_SHORT).show();
					editor.commit();
				} else {
					// Ordinary step, e.g. 5 becomes 10.
					Constants.REFRESH_DURATION = myDuration + 5;
					text_refresh_duration.setText("" + Constants.REFRESH_DURATION);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("KEY_REFRESH_DURATION", Constants.REFRESH_DURATION);
					editor.commit();
				}
			}
		});

		// 清除数据
		findViewById(R.id.settings_clear_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the database through DatabaseHelper and clears its cache before confirming
				// with a toast.
				DatabaseHelper.clearCache(DatabaseHelper.open(SettingsActivity.this));
				Toast.makeText(SettingsActivity.this, R.string.clear_success, Toast.LENGTH_SHORT).show();
			}
		});

		// 关于我们
		findViewById(R.id.settings_about_us_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each navigation row starts its target activity with an explicit intent and
				// leaves this screen on the back stack.
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});

		// 免责声明
		findViewById(R.id.settings_disclaimer_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, DisclaimerActivity.class);
				startActivity(intent);
			}
		});

		// 给我们建议
		findViewById(R.id.settings_suggestion_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, SuggestionActivity.class);
				startActivity(intent);
			}
		});

		// 检查更新
		findViewById(R.id.settings_version_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UMengUtils.checkUpdate(SettingsActivity.this, true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page name goes to onPageStart here and onPageEnd in onPause so the two calls
		// pair up.
		MobclickAgent.onPageStart("设置页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置页面");
		MobclickAgent.onPause(this);
	}

	LinearLayout settings_wifi_view;
	CheckBox wifi_checkbox;
	Switch wifi_switch;

	LinearLayout settings_push_view;
	CheckBox push_checkbox;
	Switch push_switch;

	CheckBox text_color_check;

	/**
	 * Assigned in onCreate and shared by all listeners in this activity.
	 */
	SharedPreferences sp = null;
}
