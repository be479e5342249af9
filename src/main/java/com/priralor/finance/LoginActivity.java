/*
 * The login button checks that both fields are filled, sends them through HTTPRequestHelper.login
 * on an AsyncTask and, when the JSON reply has status "0", stores the account through saveLogin
 * and closes. The register button opens RegisterActivity for a result, and onActivityResult closes
 * this screen too once registration has logged in. The forget-password button opens a dialog
 * prefilled from the account field. saveLogin is static and package-visible so that
 * RegisterActivity stores a new account the same way.
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.fragment.IFutureHomeFragment;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.view.MyPopupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs an account in with its password. On success the account data is kept in "sp_ifuture.sp"
 * under the keys IFutureMoreFragment reads, and the screen closes.
 */
public class LoginActivity extends Activity {
	Context mContext;
	EditText usernameText, passwordText;
	/**
	 * At most one forget-password dialog is kept; it is set back to null on every dismiss so later
	 * code can test for it.
	 */
	MyPopupView popupView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		usernameText = (EditText) findViewById(R.id.usernameText);
		passwordText = (EditText) findViewById(R.id.passwordText);

		findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String account = usernameText.getText().toString();
				final String password = passwordText.getText().toString();
				// Only empty fields are refused; a field of spaces is still sent.
				if("".equals(account) || "".equals(password)){
					Toast.makeText(mContext, R.string.msg_empty_password, Toast.LENGTH_SHORT).show();
					return;
				}
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						return HTTPRequestHelper.login(account, password);
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							JSONObject jo = new JSONObject(result);
							// The server's message is shown on success and failure alike; only
							// status "0" counts as success.
							Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_SHORT).show();
							if("0".equals(jo.getString("status"))){
								saveLogin(mContext, account, password, jo.getJSONObject("data"));
								finish();
							}
						} catch (JSONException e) {
							Toast.makeText(mContext, R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(null, null, null);
			}
		});

		findViewById(R.id.btn_register).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// RegisterActivity only sets RESULT_OK when it sees "Y" here, which is what lets
				// this screen close after a registration.
				intent.putExtra("isfromlogin", "Y");
				intent.setClass(mContext, RegisterActivity.class);
				// onActivityResult does not check the request code 0, only the result code.
				startActivityForResult(intent, 0);
			}
		});

		findViewById(R.id.btn_forgetpassword).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showForgetPassword();
			}
		});
	}

	/** Sends a new password to the phone of the account entered in popup_forget_password. */
	private void showForgetPassword() {
		// Any dialog still showing is dismissed before a new one replaces it.
		if(popupView != null){
			popupView.dismiss();
			popupView = null;
		}
		int width = CommonUtils.dip2px(mContext, 300);
		int height = CommonUtils.dip2px(mContext, 200);
		popupView = new MyPopupView(mContext, R.style.MyDialogStyle);

		LinearLayout body = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_forget_password, null);
		final EditText phoneTxt = (EditText) body.findViewById(R.id.phoneTxt);
		// The account typed on the login screen is taken as the phone number to prefill.
		phoneTxt.setText(usernameText.getText());
		body.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AsyncTask<String, String, String>(){
					@Override
					protected String doInBackground(String... params) {
						// params[0] is the phone text handed to execute below.
						return HTTPRequestHelper.forgetPassword(params[0]);
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// The dialog is closed as soon as any reply arrives, before the reply is
						// parsed.
						if(popupView != null){
							popupView.dismiss();
							popupView = null;
						}
						try {
							JSONObject jo = new JSONObject(result);
							Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							Toast.makeText(mContext, R.string.msg_exception, Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(phoneTxt.getText().toString(), null, null);
			}
		});
		body.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupView != null){
					popupView.dismiss();
					popupView = null;
				}
			}
		});

		// The 300 by 200 dp size above is converted to pixels for the dialog body.
		popupView.addView(body, width, height);
		popupView.setCancelable(true);
		popupView.setCanceledOnTouchOutside(true);
		popupView.show();
	}

	/** RegisterActivity, opened from here, returns RESULT_OK once it has logged the new account in. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of registration, leaves the login screen
		// open.
		if(resultCode == RESULT_OK){
			finish();
		}
	}

	/**
	 * Keeps a logged-in account as IFutureMoreFragment.initLevelAndAgent does: the account, its
	 * password and the agent and level of the reply's data. Then takes the account's favourites
	 * from the server into the local store, as LoadingActivity does on a later launch.
	 */
	static void saveLogin(Context context, String account, String password, JSONObject data) throws JSONException {
		SharedPreferences.Editor edit = context.getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE).edit();
		edit.putString("ACCOUNT", account);
		edit.putString("PASSWORD", password);
		// Keys missing from the reply are not removed, so they keep the values an earlier login
		// stored.
		if(data.has("agentcode"))
			edit.putString("USER_AGENT_CODE", data.getString("agentcode"));
		if(data.has("agentname"))
			edit.putString("USER_AGENT_NAME", data.getString("agentname"));
		if(data.has("level"))
			edit.putString("USER_LEVEL", data.getString("level"));
		if(data.has("levelname"))
			edit.putString("USER_LEVEL_NAME", data.getString("levelname"));
		// commit writes the preferences synchronously before the global account and favourites are
		// updated.
		edit.commit();

		Constants.ACCOUNT = account;//全局保存登陆信息
		// The application context is passed because this activity finishes right after saveLogin
		// returns.
		loadFavourites(context.getApplicationContext(), account);
	}

	/** Stores the account's favourites from the server off the main thread; the home tab then reloads them. */
	private static void loadFavourites(final Context context, final String account) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Any failure, whether in the request, the JSON or the database, is only
					// printed, and the favourites are not stored.
					JSONArray items = new JSONObject(HTTPRequestHelper.getSelectedStock(account)).getJSONArray("data");
					List<MyStockVO> myStockVOs = new ArrayList<MyStockVO>();
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						MyStockVO myStockVO = new MyStockVO();
						myStockVO.setAccount(account);
						// optString with a null fallback stores a missing field as null instead of
						// failing the whole list.
						myStockVO.setBourseCode(item.optString("bourse_code", null));
						myStockVO.setStockId(item.optString("code", null));
						myStockVO.setStockName(item.optString("name", null));
						myStockVOs.add(myStockVO);
					}
					DatabaseHelper.insertMyStockVO(DatabaseHelper.open(context), myStockVOs, account);
					// Set only once the insert has returned without an exception.
					IFutureHomeFragment.isFromAdd = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
}
