/*
 * Collects feedback text and a contact entry, posts them with the stored account in the
 * background, and shows the server's reply.
 */
package com.priralor.finance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priralor.finance.utils.HTTPRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SuggestionActivity extends Activity{
	Context mContext;
	ProgressBar mProgressBar;
	TextView text_content, text_phone;
	SharedPreferences sp = null;
	/**
	 * Inputs are copied into these fields on save and then read by the background task.
	 */
	String account = "", content = "", phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_suggestion);
		
		// If the ACCOUNT key is absent, account stays the empty string, and that value is still
		// sent.
		sp = getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		account = sp.getString("ACCOUNT", "");
		mContext = this;
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		text_content = (TextView) findViewById(R.id.text_suggestion_content);
		text_phone = (TextView) findViewById(R.id.text_suggestion_phone);
		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnsave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				content = text_content.getText().toString();
				phone = text_phone.getText().toString();
				// Content is checked before contact, so when both are blank only the content
				// message shows. Whitespace-only input counts as blank.
				if (content != null && !"".equals(content.trim())) {
					if(phone != null && !"".equals(phone.trim())) {
						uploadSuggestion();
					} else {
						Toast.makeText(mContext, "请输入联系方式", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "反馈内容不可为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void uploadSuggestion() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.postFeedback(account, content, phone);
			}
			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				mProgressBar.setVisibility(View.GONE);
				try {
					// The reply's message field is shown and the screen closes. Any exception
					// here, such as a reply that isn't JSON or has no message, shows a generic
					// error and keeps the form open for another try.
					JSONObject object = new JSONObject(result);
					String message = object.getString("message");
					Toast.makeText(SuggestionActivity.this, message, Toast.LENGTH_SHORT).show();
					SuggestionActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SuggestionActivity.this, R.string.msg_exception, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(null, null, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking start here and end in onPause under the same page name.
		MobclickAgent.onPageStart("反馈页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("反馈页面");
		MobclickAgent.onPause(this);
	}

}
