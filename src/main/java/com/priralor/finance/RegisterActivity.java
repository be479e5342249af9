/*
 * Checks that account and password are filled, sends them with the upper-cased agent code through
 * HTTPRequestHelper.register on an AsyncTask and, on status "0", stores the account through
 * LoginActivity.saveLogin before closing. The "isfromlogin" extra decides whether a result is set
 * for LoginActivity.
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.priralor.finance.utils.HTTPRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account with a password and an optional agent code, then logs it in as
 * LoginActivity does. Opened from LoginActivity ("isfromlogin" "Y") it returns RESULT_OK, so
 * that LoginActivity closes too.
 */
public class RegisterActivity extends Activity {
	Context mContext;
	EditText usernameText, passwordText, agentcodeText;
	/**
	 * getStringExtra gives null when the extra is absent; the "Y".equals test below then simply
	 * fails.
	 */
	String isfromlogin = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		isfromlogin = getIntent().getStringExtra("isfromlogin");
		usernameText = (EditText) findViewById(R.id.usernameText);
		passwordText = (EditText) findViewById(R.id.passwordText);
		agentcodeText = (EditText) findViewById(R.id.agentcodeText);

		findViewById(R.id.btn_reg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String account = usernameText.getText().toString();
				final String password = passwordText.getText().toString();
				final String agentcode = agentcodeText.getText().toString().toUpperCase();//机构代码转换为大写
				// The agent code is not checked, so an empty one is sent as "".
				if("".equals(account) || "".equals(password)){
					Toast.makeText(mContext, R.string.msg_empty_password, Toast.LENGTH_SHORT).show();
					return;
				}
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						return HTTPRequestHelper.register(account, password, agentcode);
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							JSONObject jo = new JSONObject(result);
							Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_SHORT).show();
							if("0".equals(jo.getString("status"))){
								LoginActivity.saveLogin(mContext, account, password, jo.getJSONObject("data"));
								if("Y".equals(isfromlogin)){
									// Without RESULT_OK, a LoginActivity underneath would stay
									// open after registration.
									setResult(RESULT_OK);
								}
								finish();
							}
						} catch (JSONException e) {
							Toast.makeText(mContext, R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(null, null, null);
			}
		});
	}
}
