/*
 * Builds the account ("more") tab as a fragment. It shows the login state stored in the
 * "sp_ifuture.sp" preferences and opens the settings, profit, quota, account-opening and share
 * screens. onCreateView wires every listener and reads the cached credentials. If an account is
 * stored, initLevelAndAgent silently logs in again to refresh agency, level and push tags. onStart
 * calls initView, which rereads preferences and switches between the logged-in and logged-out
 * layouts. Logoff, agency change and password change write preferences and then rely on initView
 * or on the stored values. popupView holds one dialog at a time: each opener dismisses the
 * previous one, and onResume closes any that is left.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralor.finance.ApplyAccountActivity;
import com.priralor.finance.LoginActivity;
import com.priralor.finance.MainActivity;
import com.priralor.finance.ProfitActivity;
import com.priralor.finance.QuotaActivity;
import com.priralor.finance.R;
import com.priralor.finance.RegisterActivity;
import com.priralor.finance.SettingsActivity;
import com.priralor.finance.scanner.CaptureActivity;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.UMengUtils;
import com.priralor.finance.view.MyPopupView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IFutureMoreFragment extends CustomFragment implements OnClickListener{
	/**
	 * Set to the host activity in onCreateView. Every listener uses it for toasts and
	 * startActivity, so they assume the fragment is still attached.
	 */
	private Context mContext;
	private ImageView icon_login;
	TextView txt_msg_login, txt_account, txt_level;
	private TextView icon_logoff;
	RelativeLayout quota_icon, applyacct_icon, record_icon, settings_icon;
	LinearLayout layout_acount_info, layout_update_password;
	private RelativeLayout bt_zhibo;
	/**
	 * Dropdown shown under the title bar. Its three rows are routed to this class's onClick.
	 */
	private PopupWindow popupWindows;
	/**
	 * Store for the ACCOUNT, PASSWORD and USER_* keys. It is written after login refresh, agency
	 * change, password change and logoff.
	 */
	SharedPreferences sp = null;
	/**
	 * Cached copies of preference values. An empty account means logged out, and the profit and
	 * quota buttons test for exactly that.
	 */
	String account = "", agentname = "", levelname = "", nickName = "", password = "";
	
	/**
	 * txt_new_agent lives in the agency view, which is built once, and is also filled by the
	 * scanner result. txt_new_password is replaced each time the password dialog opens.
	 */
	private EditText txt_new_agent, txt_new_password;
	/**
	 * Progress bar of the agency view only; the password dialog uses its own local bar.
	 */
	ProgressBar mProgressBar;
	
	/**
	 * The dialog currently open, or null. Every opener dismisses it first so only one stays on
	 * screen.
	 */
	MyPopupView popupView = null;
	/**
	 * Built once in initChangeAgentView and handed to each new agency dialog.
	 */
	LinearLayout popup_change_agent_view = null;
	
	UMengUtils umengUtils = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mMainView = inflater.inflate(R.layout.ifuture_more_fragment, null, false);
		mContext = getActivity();
		umengUtils = new UMengUtils(getActivity());
		
		record_icon = (RelativeLayout)mMainView.findViewById(R.id.record_icon);
		quota_icon = (RelativeLayout) mMainView.findViewById(R.id.quota_icon);
		applyacct_icon = (RelativeLayout) mMainView.findViewById(R.id.applyacct_icon);
		settings_icon = (RelativeLayout) mMainView.findViewById(R.id.settings_icon);
		layout_acount_info = (LinearLayout) mMainView.findViewById(R.id.layout_acount_info);
		layout_update_password = (LinearLayout) mMainView.findViewById(R.id.layout_update_password);
		txt_msg_login = (TextView) mMainView.findViewById(R.id.txt_msg_login);
		txt_account = (TextView) mMainView.findViewById(R.id.txt_account);
		txt_level = (TextView) mMainView.findViewById(R.id.txt_level);
		icon_login = (ImageView)mMainView.findViewById(R.id.icon_login);
		icon_logoff = (TextView)mMainView.findViewById(R.id.icon_logoff);
		// Private preference file. All later reads and writes in this class go through sp.
		sp = getActivity().getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		
		bt_zhibo = (RelativeLayout) mMainView.findViewById(R.id.bt_zhibo);
		//加载popupwindow
		View popView= inflater.inflate(R.layout.popup_view, null);
		// The transparent background together with outside-touchable and focusable settings lets a
		// tap outside the popup, or the back key, close it.
		popupWindows = new PopupWindow();
		popupWindows.setContentView(popView);
		
		popupWindows.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindows.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindows.setOutsideTouchable(true);
		popupWindows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindows.setFocusable(true);
		final View titleLayout = mMainView.findViewById(R.id.title_layout);
		
		popView.findViewById(R.id.ll_kaihu).setOnClickListener(this);
		
		bt_zhibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Posted on the main thread's handler. The dismiss fires 5000 ms later whether or
				// not the user already closed the popup.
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
		
		// Loaded once here. initView later reloads all of these except PASSWORD, which only
		// initLevelAndAgent uses.
		account = sp.getString("ACCOUNT", "");
		agentname = sp.getString("USER_AGENT_NAME", "");
		levelname = sp.getString("USER_LEVEL_NAME", "");
		nickName = sp.getString("USER_NICK_NAME", "");
		password = sp.getString("PASSWORD", "");
		
		//设置
		settings_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SettingsActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		//收益
		record_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty account sends the user to the login/register prompt instead of the
				// profit screen.
				if("".equals(account)){
					checkLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, ProfitActivity.class);
					mContext.startActivity(intent);
				}
			}
		}); 
		//配额
		mMainView.findViewById(R.id.quota_icon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if("".equals(account)){
					checkLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, QuotaActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		//开户
		mMainView.findViewById(R.id.applyacct_icon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ApplyAccountActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		//分享友盟
		mMainView.findViewById(R.id.settings_umeng).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the share panel through the UMengUtils helper.
				umengUtils.showSharePanel(getActivity(), "www.baidu.com");
			}
		});
		//切换机构
		mMainView.findViewById(R.id.btn_change_agent).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes any open dialog so a new one does not stack on top of it.
				if(popupView != null){
					popupView.dismiss();
					popupView = null;
				}
				// Dialog size is given in dp and converted to pixels, 300 by 220 dp.
				int width = CommonUtils.dip2px(mContext, 300);
				int height = CommonUtils.dip2px(mContext, 220);
				popupView = new MyPopupView(mContext, R.style.MyDialogStyle);
				popupView.addView(popup_change_agent_view, width, height);
				popupView.setCancelable(true);
				popupView.setCanceledOnTouchOutside(true);
				popupView.show();
			}
		});
		
		//修改密码
		layout_update_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupView != null){
					popupView.dismiss();
					popupView = null;
				}
				int width = CommonUtils.dip2px(mContext, 300);
				int height = CommonUtils.dip2px(mContext, 200);
				popupView = new MyPopupView(mContext, R.style.MyDialogStyle);

				// A fresh password form is inflated on every open, so old text and listeners are
				// not kept.
				LinearLayout body = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_update_password, null);
				// This local bar shadows the field, so the agency view's bar is left alone.
				final ProgressBar mProgressBar = (ProgressBar)body.findViewById(R.id.mProgressBar);
				txt_new_password = (EditText)body.findViewById(R.id.txt_new_password);
				
				
				body.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final String newPassword = txt_new_password.getText().toString();
						// An empty entry stops here with a toast and sends no request.
						if("".equals(newPassword)){
							Toast.makeText(mContext, R.string.msg_empty_password, Toast.LENGTH_SHORT).show();
							return;
						}
						 new AsyncTask<String, String, String>(){

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								mProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							protected String doInBackground(String... params) {
								// The password arrives as params[0] from execute and is sent off
								// the main thread with the stored account.
								String newPassword = params[0];
								return HTTPRequestHelper.changePassword(account, newPassword);
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								// Runs on the main thread. It hides the progress bar and closes
								// the dialog before parsing, so the dialog closes on failure too.
								mProgressBar.setVisibility(View.GONE);
								if(popupView != null){
									popupView.dismiss();
									popupView = null;
								}
								try {
									// A reply that is not JSON or lacks status/message is only
									// logged, so the user sees no toast.
									JSONObject jo = new JSONObject(result);
									String status = jo.getString("status");
									String message = jo.getString("message");
									// Status "0" means success. The new password is then reread
									// from the field and stored so later silent logins use it.
									if("0".equals(status)){
										SharedPreferences.Editor edit = sp.edit();
										edit.putString("PASSWORD", txt_new_password.getText().toString());
										edit.commit();
										Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							 
						 }.execute(newPassword,null, null);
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
				
				popupView.addView(body, width, height);
				popupView.setCancelable(true);
				popupView.setCanceledOnTouchOutside(true);
				popupView.show();
				
			}
		});
		
		// Only a stored account triggers the background login refresh.
		if(!"".equals(account)){
			initLevelAndAgent();
		}
		// Must run before any click on btn_change_agent, because that listener hands
		// popup_change_agent_view to the dialog at click time.
		initChangeAgentView();
		return mMainView;
	}
	
	/**
	 * Kept so a repeated refresh can cancel the previous request before starting another.
	 */
	AsyncTask loginTask = null;
	private void initLevelAndAgent(){
		if (loginTask != null && !loginTask.isCancelled()) {
			loginTask.cancel(true);
			loginTask = null;
		}
		loginTask = new AsyncTask<Void, Void, String>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(Void... params) {
				String response;
				// An empty nickname means an account/password user. Otherwise the nickname and
				// account are re-registered as a third-party login with an empty third argument.
				if("".equals(nickName)){//用户名登陆老用户
					response = HTTPRequestHelper.login(account, password);
				}else{//第三方登陆新用户
					response = HTTPRequestHelper.registerThirdAccount(nickName, account, "");
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject jo = new JSONObject(result);
					// Replies without status are ignored. Any parse error, including a missing
					// data object, falls into the catch below.
					if(jo.has("status")){
						String status = jo.getString("status");
						String message = jo.getString("message");
						if("0".equals(status)){//登陆成功
							// Status "0" rewrites the credentials. Each of agentcode, agentname,
							// level and levelname is stored only if the reply has it, so missing
							// keys keep their old values.
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("ACCOUNT", account);
							edit.putString("PASSWORD", password);
							JSONObject data = jo.getJSONObject("data");
							if(data.has("agentcode")){
								edit.putString("USER_AGENT_CODE", data.getString("agentcode"));
							}
							if(nickName !=null && !"".equals(nickName)){
								edit.putString("USER_NICK_NAME", nickName);
								
							}
							if(data.has("agentname"))
								edit.putString("USER_AGENT_NAME", data.getString("agentname"));
							if(data.has("level"))
								edit.putString("USER_LEVEL", data.getString("level"));
							if(data.has("levelname"))
								edit.putString("USER_LEVEL_NAME", data.getString("levelname"));
							edit.commit();
							
							Constants.ACCOUNT = account;//全局保存登陆信息
							
							// The push tag is TAG_REGISTER plus each non-empty field, lowercased.
							// For example, level "2" with agentcode "AB1" appends ",2,ab1".
							StringBuffer tag = new StringBuffer(Constants.TAG_REGISTER);
							if(!"".equals(data.optString("level"))){
								tag.append(","+data.getString("level"));
							}
							if(!"".equals(data.optString("agentcode"))){
								tag.append(","+data.getString("agentcode"));
							}
							// Tag and alias go to the shared instance held statically by
							// MainActivity. The alias is the account just stored in
							// Constants.ACCOUNT.
							MainActivity.ifuture.setTag(tag.toString().toLowerCase());
							MainActivity.ifuture.setAlias(Constants.ACCOUNT);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.execute(null, null, null);
	}
	
	private void initChangeAgentView(){
		// Inflated once. The field, progress bar and buttons below all belong to this one view.
		popup_change_agent_view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_change_agent, null);
		txt_new_agent = (EditText)popup_change_agent_view.findViewById(R.id.txt_new_agent);
		mProgressBar = (ProgressBar) popup_change_agent_view.findViewById(R.id.mProgressBar);
		
		popup_change_agent_view.findViewById(R.id.btn_scanner).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				 // 打开扫描界面扫描条形码或二维码
                Intent intent = new Intent(mContext, CaptureActivity.class);
                // Request code 0 is what onActivityResult matches to put the scanned text into the
                // agency field.
                startActivityForResult(intent, 0);
			}
		});
		
		popup_change_agent_view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String new_agent = txt_new_agent.getText().toString();		
				// An empty code shows a toast and sends nothing.
				if("".equals(new_agent)){
					Toast.makeText(mContext, R.string.msg_empty_agentcode, Toast.LENGTH_LONG).show();
					return;
				}else{
					new AsyncTask<String, String, String>(){

						String agentcode = "";
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							mProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						protected String doInBackground(String... params) {
							// The code is uppercased before sending and storing, so "ab12" becomes
							// "AB12".
							agentcode = params[0].toUpperCase();//强制转换为大写
							String response = HTTPRequestHelper.changeAgentCode(account, agentcode);
							//---机构名称------
							String response2 = response;
							try {
								JSONObject jo = new JSONObject(response);
								String status = jo.getString("status");
								String message = jo.getString("message");
								if("0".equals(status)){
									//切换成功，获取机构名称
									response2 = HTTPRequestHelper.getAgentName(agentcode);
									// Shows the server's change message on the main thread via
									// onProgressUpdate while the name lookup result goes on to
									// onPostExecute.
									publishProgress(message);
								}
							} catch (Exception e) {
							}
							// Any parse error above is swallowed, so the unchanged change reply is
							// returned.
							return response2;
						}

						@Override
						protected void onProgressUpdate(String... values) {
							Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							mProgressBar.setVisibility(View.GONE);
							if(popupView != null){
								popupView.dismiss();
								popupView = null;
							}
							try {
								JSONObject jo = new JSONObject(result);
								String status = jo.getString("status");
								String message = jo.getString("message");
								// When the change succeeded, this status comes from the name
								// lookup rather than from the change itself.
								if("0".equals(status)){
									String agentname = jo.getString("data");
									SharedPreferences.Editor edit = sp.edit();
									edit.putString("USER_AGENT_NAME", agentname);
									edit.putString("USER_AGENT_CODE", agentcode);
									edit.commit();
									
									//重新设置推送标签
									StringBuffer tag = new StringBuffer(Constants.TAG_REGISTER);
									// The level is read from preferences because this flow does
									// not refetch it. The tag is rebuilt as in initLevelAndAgent.
									String level = sp.getString("USER_LEVEL", "");
									if(!"".equals(level)){
										tag.append(","+level);
									}
									if(!"".equals(agentcode)){
										tag.append(","+agentcode);
									}
									MainActivity.ifuture.setTag(tag.toString().toLowerCase());
									
									Toast.makeText(mContext, "切换机构成功", Toast.LENGTH_SHORT).show();
									// Redraws the account area from the values just stored.
									initView();
								}else{
									Toast.makeText(mContext, "切换机构失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing or unreadable reply is a failed change too.
								Toast.makeText(mContext, "切换机构失败", Toast.LENGTH_SHORT).show();
							}
						}
						
					}.execute(new_agent,null, null);
				}
			}
		});
		
		popup_change_agent_view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupView != null){
					popupView.dismiss();
					popupView = null;
				}
			}
		});
	}

	private void initView(){
		// Rereads preferences so changes made by login, registration or logoff elsewhere show up.
		account = sp.getString("ACCOUNT", "");
		agentname = sp.getString("USER_AGENT_NAME", "");
		levelname = sp.getString("USER_LEVEL_NAME", "");
		nickName = sp.getString("USER_NICK_NAME", "");
		
		// Logged out: account details are hidden and the avatar opens the login screen.
		if("".equals(account)){
			layout_acount_info.setVisibility(View.GONE);
			layout_update_password.setVisibility(View.GONE);
			txt_msg_login.setVisibility(View.VISIBLE);
			icon_logoff.setVisibility(View.GONE);//点登录图片进入登录页面
			icon_login.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			});
			
		}else{
			layout_acount_info.setVisibility(View.VISIBLE);
			layout_update_password.setVisibility(View.VISIBLE);
			txt_msg_login.setVisibility(View.GONE);
			// A third-party nickname, if stored, is shown in place of the account.
			if(!"".equals(nickName)){
				txt_account.setText(nickName);
			}else{
				txt_account.setText(account);
			}
			txt_level.setText("  "+levelname);
			icon_logoff.setVisibility(View.VISIBLE);//点注销按钮，注销用户
			icon_logoff.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logoff clears the login keys, resets the push tag and alias to
					// TAG_UNREGISTER, and then calls initView, which sees the empty ACCOUNT and
					// switches to the logged-out layout.
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("ACCOUNT", "");//清空登陆信息
					edit.putString("PASSWORD", "");
					edit.putString("USER_NICK_NAME", "");
					edit.putString("USER_LEVEL", "");
					edit.putString("USER_AGENT_CODE", "");
					edit.commit();
					
					StringBuffer tag = new StringBuffer(Constants.TAG_UNREGISTER);
					MainActivity.ifuture.setTag(tag.toString().toLowerCase());
					MainActivity.ifuture.setAlias(Constants.TAG_UNREGISTER);
					
					initView();
				}
			});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to this fragment, for example after LoginActivity finishes, so the
		// displayed state matches preferences.
		initView();
	}
	
	/**
	 * Prompt for logged-out users. OK opens login, and the cancel button opens registration with
	 * isfromlogin set to "N" rather than just closing.
	 */
	private void checkLogin() {
		if(popupView != null){
			popupView.dismiss();
			popupView = null;
		}
		int width = CommonUtils.dip2px(mContext, 300);
		int height = CommonUtils.dip2px(mContext, 200);
		popupView = new MyPopupView(mContext, R.style.MyDialogStyle);

		LinearLayout body = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_check_login, null);
		body.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		body.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("isfromlogin", "N");
				intent.setClass(mContext, RegisterActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		popupView.addView(body, width, height);
		popupView.setCancelable(true);
		popupView.setCanceledOnTouchOutside(true);
		popupView.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// RESULT_OK puts the scanner's "result" extra into the agency field, and a cancelled
			// scan clears the field.
			if (resultCode == getActivity().RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				txt_new_agent.setText(result);
				
			}else if(resultCode == getActivity().RESULT_CANCELED){
				txt_new_agent.setText("");	
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the onPageEnd call in onPause so the analytics agent pairs
		// them.
		MobclickAgent.onPageStart("我的页面");
		MobclickAgent.onResume(mContext);
		// Any dialog left open when the fragment resumes is closed.
		if(popupView != null){
			popupView.dismiss();
			popupView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的页面");
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Handles the three rows of the dropdown registered in onCreateView. Each one closes the popup
	 * before acting.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		String url_str = "";
		switch (view.getId()) {
		case R.id.ll_QQ:
			popupWindows.dismiss();
			// If the messaging app with this package name is installed, a group join is requested;
			// otherwise its download link opens in a viewer.
			if(CommonUtils.checkAppExist(mContext, "com.tencent.mobileqq")){
				//唤醒qq
				joinQQGroup("YOUR_QQ_GROUP_KEY");
			}else{
				url_str = "https://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_str));
		        startActivity(intent);
			}
			break;
		case R.id.ll_zhuanjia:
			popupWindows.dismiss();
			// The chat URI uses Constants.QQEXPORT as the target id. If the app is missing, the
			// download link opens through the same intent instead.
			if(CommonUtils.checkAppExist(mContext, "com.tencent.mobileqq")){
				//唤醒qq
				url_str = "mqqwpa://im/chat?chat_type=wpa&uin="+Constants.QQEXPORT;
				
			}else{
				url_str = "https://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_str));
	        startActivity(intent);
			
			break;
		case R.id.ll_kaihu:
			popupWindows.dismiss();
			intent = new Intent(getActivity(), ApplyAccountActivity.class);
	        startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/****************
	 * 发起添加群流程。调用 joinQQGroup(key) 即可发起手Q客户端申请加群
	 *
	 * @param key 由官网生成的key
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		// The key is appended to an already URL-encoded query and is not encoded here.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		// 此Flag可根据具体产品需要自定义，如设置，则在加群界面按返回，返回手Q主界面，不设置，按返回会返回到呼起产品界面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity throws if no installed app handles the URI. That is reported as false
		// instead of crashing.
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
}
