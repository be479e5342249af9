/*
 * Lets a logged-in user set or clear a price alert for one instrument, made of a low value, a high
 * value and an expiry of 24, 48 or 72 hours. onStart reads the account and any locally saved alert
 * from the shared preferences file. onCreateView fills the inputs and starts the price request.
 * onResume then either asks the user to log in or fetches the alert saved on the server. Save and
 * clear both run through setQuotaTask, and each writes its outcome under the same preferences key
 * that onStart parses.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.priralor.finance.ChartActivity;
import com.priralor.finance.LoginActivity;
import com.priralor.finance.R;
import com.priralor.finance.RegisterActivity;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.view.MyPopupView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class IFutureQuotaFragment extends CustomFragment {

	// Instrument id sent with every quota and detail request, and part of the preferences key
	// quota|<stockid>.
	private String stockid;
	private String stockName;
	// min, max and expirehour hold the alert being edited: onStart fills them from the saved
	// string, and each button click refreshes them from the inputs before its request runs.
	private String min;
	private String max;
	private String expirehour;

	// Opened in onCreateView from sp_ifuture.sp. onStart reads it, which works because the
	// fragment lifecycle runs onCreateView before onStart.
	SharedPreferences sp = null;

	private TextView stocknametxt;
	private TextView buytxt;
	private TextView selltxt;

	private ProgressBar mProgressBar;

	private EditText minTxt, maxTxt;
	RadioButton expired24, expired48, expired72;
	Button btnsave;

	// One task per kind of request, and each launcher cancels the earlier task of its kind first.
	// Save and clear share setQuotaTask, so a cancelled one gets onCancelled instead of
	// onPostExecute and never shows its toast or writes preferences.
	private AsyncTask receiveDataTask;
	private AsyncTask receiveDetailTask;
	private AsyncTask setQuotaTask;

	// The login prompt, kept so it can be dismissed before a new one is shown or when the fragment
	// resumes.
	MyPopupView popupView = null;

	// Read from the ACCOUNT key in onStart and empty when nobody is logged in; every server call
	// here except the detail request sends it.
	private String account;

	private Context context;

	public IFutureQuotaFragment() {
	}

	public IFutureQuotaFragment(String stockid, String stockName) {
		this.stockid = stockid;
		this.stockName = stockName;
		keepArguments("stockid", stockid, "stockName", stockName);
	}

	// Reads back what keepArguments kept, also in a fragment the system made again.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stockid = getArguments().getString("stockid");
		stockName = getArguments().getString("stockName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ifuture_quota_fragment, null,
				false);
		context = getActivity();
		sp = getActivity().getSharedPreferences("sp_ifuture.sp",
				Context.MODE_PRIVATE);
		stocknametxt = (TextView) view.findViewById(R.id.stocknametxt);
		buytxt = (TextView) view.findViewById(R.id.buytxt);
		selltxt = (TextView) view.findViewById(R.id.selltxt);

		mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
		btnsave = (Button) view.findViewById(R.id.btnsave);
		expired24 = (RadioButton) view.findViewById(R.id.expired24);
		expired48 = (RadioButton) view.findViewById(R.id.expired48);
		expired72 = (RadioButton) view.findViewById(R.id.expired72);

		minTxt = (EditText) view.findViewById(R.id.minTxt);
		maxTxt = (EditText) view.findViewById(R.id.maxTxt);

		// These fields are filled by onStart, which runs after this method, so on first creation
		// they are still null. Only a view rebuilt after an earlier start shows the values parsed
		// or typed before.
		minTxt.setText(min);
		maxTxt.setText(max);

		if ("24".equalsIgnoreCase(expirehour)) {
			expired24.setChecked(true);
		} else if ("48".equalsIgnoreCase(expirehour)) {
			expired48.setChecked(true);
		} else if ("72".equalsIgnoreCase(expirehour)) {
			expired72.setChecked(true);
		}

		// Clear asks the server to delete the alert for this instrument and account; the bounds
		// and expiry read below update the fields but are not sent.
		view.findViewById(R.id.btnclear).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty account means nobody is logged in, so the login prompt is shown
						// instead of a request.
						if ("".equals(account)) {
							checkLogin();
						} else {

							min = minTxt.getText().toString();
							max = maxTxt.getText().toString();

							if (expired24.isChecked()) {
								expirehour = "24";
							} else if (expired48.isChecked()) {
								expirehour = "48";
							} else if (expired72.isChecked()) {
								expirehour = "72";
							}
							// Drops a pending save or clear so only this request updates the
							// screen and the preferences.
							if (setQuotaTask != null
									&& !setQuotaTask.isCancelled()) {
								setQuotaTask.cancel(true);
								setQuotaTask = null;
							}
							setQuotaTask = new AsyncTask<Void, Void, String>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									mProgressBar.setVisibility(View.VISIBLE);
								}

								@Override
								protected String doInBackground(Void... f_url) {
									String response = HTTPRequestHelper
											.deleteQuota(stockid, account);
									return response;
								}

								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									mProgressBar.setVisibility(View.GONE);
									try {
										JSONObject jo = new JSONObject(result);

										// Status "0" means success: the saved string becomes
										// empty, which onStart then skips, and the form returns to
										// blank bounds with 24 hours selected.
										if ("0".equals(jo.getString("status"))) {
											Editor edit = sp.edit();
											edit.putString(
													"quota|" + stockid, "");
											edit.commit();

											minTxt.setText("");
											maxTxt.setText("");
											expired24.setChecked(true);
											expired48.setChecked(false);
											expired72.setChecked(false);

											Toast.makeText(
													context,
													context.getResources()
															.getString(
																	R.string.clear_success),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													context,
													context.getResources()
															.getString(
																	R.string.clear_failed),
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										// A null or non-JSON response lands here and is only
										// printed; the progress bar has already been hidden.
										e.printStackTrace();
									}
								}
							}.execute(null, null, null);
						}
					}
				});

		btnsave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("".equals(account)) {
					checkLogin();
				} else {
					min = minTxt.getText().toString();
					max = maxTxt.getText().toString();

					if (expired24.isChecked()) {
						expirehour = "24";
					} else if (expired48.isChecked()) {
						expirehour = "48";
					} else if (expired72.isChecked()) {
						expirehour = "72";
					}

					// At least one bound must be non-blank, e.g. min "" with max "120" passes. An
					// expiry must also be set, and expirehour keeps its earlier value when no
					// radio button is checked.
					if ((min != null && !"".equals(min.trim()))
							|| (max != null && !"".equals(max.trim()))) {
						if (expirehour != null && !"".equals(expirehour.trim())) {
							if (setQuotaTask != null
									&& !setQuotaTask.isCancelled()) {
								setQuotaTask.cancel(true);
								setQuotaTask = null;
							}
							setQuotaTask = new AsyncTask<Void, Void, String>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									mProgressBar.setVisibility(View.VISIBLE);
								}

								@Override
								protected String doInBackground(Void... f_url) {
									// The task reads the fields when it runs in the background,
									// not at click time, so it sends whatever min, max and
									// expirehour hold then.
									String response = HTTPRequestHelper
											.setQuota(stockid, max, min,
													expirehour, account);
									return response;
								}

								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									mProgressBar.setVisibility(View.GONE);
									try {
										JSONObject jo = new JSONObject(result);
										// Any server message is shown as is. No status is checked,
										// so success and failure alike go on to the steps below.
										if (jo.has("message")) {
											String message = jo
													.getString("message");
											Toast.makeText(context, message,
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Stored as max#min#expirehour whatever the server replied.
									// For max 120, an empty min and 24 hours the value is 120##24,
									// which onStart splits back at the first and last #.
									Editor edit = sp.edit();
									edit.putString("quota|" + stockid, max
											+ "#" + min + "#" + expirehour);
									edit.commit();
									// Switches the chart screen to its fragment at index 1 through
									// the static ChartActivity.ichart reference.
									ChartActivity.ichart.showFragment(1);
								}
							}.execute(null, null, null);
						} else {
							// Reached when expirehour is still null or blank, that is, no expiry
							// has been picked.
							Toast.makeText(context, "请设置预警时间",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Reached when both bounds are blank.
						Toast.makeText(context, "请至少输入一个预警值",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Only the name and the buy and sell prices load here; the alert stored on the server
		// loads in onResume.
		initDetail();
		return view;
	}

	// Fetches the alert stored on the server for this instrument and account and shows it in the
	// inputs. It changes only the views, not min, max or expirehour.
	private void initData() {
		if (receiveDataTask != null && !receiveDataTask.isCancelled()) {
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
		receiveDataTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... f_url) {
				return HTTPRequestHelper.getQuota(stockid, account);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						// Any status other than "0", or none at all, leaves the inputs as they
						// are.
						if (jo.has("status")) {
							String status = jo.getString("status");
							if ("0".equals(status)) {
								// With a data array only its first element is read, and an empty
								// array throws at get(0) into the catch below. Without one, the
								// values come from the top-level object.
								if (jo.has("data")) {
									JSONArray data = jo.getJSONArray("data");
									for (int i = 0; i < 1; i++) {
										JSONObject joItem = (JSONObject) data
												.get(i);
										if (joItem.has("min")) {
											minTxt.setText(joItem
													.getString("min"));
										}
										if (joItem.has("max")) {
											maxTxt.setText(joItem
													.getString("max"));
										}
										if (joItem.has("expirehour")) {
											// This local shadows the field, so the field keeps its
											// value until the next click reads the radio buttons.
											String expirehour = joItem
													.getString("expirehour");
											if ("24".equals(expirehour)) {
												expired24.setChecked(true);
											} else if ("48"
													.equals(expirehour)) {
												expired48.setChecked(true);
											} else if ("72"
													.equals(expirehour)) {
												expired72.setChecked(true);
											}
										}
									}
								} else {
									if (jo.has("min")) {
										minTxt.setText(jo.getString("min"));
									}
									if (jo.has("max")) {
										maxTxt.setText(jo.getString("max"));
									}
									if (jo.has("expirehour")) {
										String expirehour = jo
												.getString("expirehour");
										if ("24".equals(expirehour)) {
											expired24.setChecked(true);
										} else if ("48".equals(expirehour)) {
											expired48.setChecked(true);
										} else if ("72".equals(expirehour)) {
											expired72.setChecked(true);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(null, null, null);
	}

	// Shows the name at once, then fills the sell and buy labels from keys s and b of the
	// response's data object. A response without data throws into the catch and leaves the labels
	// unchanged.
	private void initDetail() {
		stocknametxt.setText(stockName);
		if (receiveDetailTask != null && !receiveDetailTask.isCancelled()) {
			receiveDetailTask.cancel(true);
			receiveDetailTask = null;
		}
		receiveDetailTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... f_url) {
				return HTTPRequestHelper.getFutureDetail(stockid);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);

						JSONObject data = jo.getJSONObject("data");
						if (data.has("margin")) {

							if (Float.parseFloat(data.getString("margin")) > 0) {
							} else {
							}
						}

						if (data.has("s")) {
							selltxt.setText(data.getString("s"));
						}

						if (data.has("b")) {
							buytxt.setText(data.getString("b"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(null, null, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so after returning from the login screen onResume checks
		// the account freshly read here.
		account = sp.getString("ACCOUNT", "");
		// The saved value has the form max#min#expirehour. For 120#100#48 the first # is at 3 and
		// the last at 7, giving max 120, min 100 and expiry 48.
		String quota = sp.getString("quota|" + stockid, "");
		if (!"".equals(quota)) {
			int index = quota.indexOf("#");
			int index2 = quota.lastIndexOf("#");
			// index must be above 0, so a value starting with # (an empty max, e.g. #100#24) is
			// not restored and the fields keep their earlier values.
			if (index > 0) {
				max = quota.substring(0, index);
				min = quota.substring(index + 1, index2);
				expirehour = quota.substring(index2 + 1);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking, paired with onPageEnd and onPause in onPause under the same page name.
		MobclickAgent.onPageStart("预警页面");
		MobclickAgent.onResume(context);

		// A prompt left open when another screen such as login was started is dropped before the
		// account is checked again.
		if (popupView != null) {
			popupView.dismiss();
			popupView = null;
		}

		if ("".equals(account)) {
			checkLogin();
		} else {
			initData();
		}
	}

	// Builds a 300 by 200 dp prompt, converted to pixels. Its OK button opens the login screen and
	// its cancel button opens registration with isfromlogin set to N; back or an outside tap
	// closes it.
	private void checkLogin() {
		// Dismissing first keeps at most one prompt held in popupView.
		if (popupView != null) {
			popupView.dismiss();
			popupView = null;
		}
		int width = CommonUtils.dip2px(context, 300.0f);
		int height = CommonUtils.dip2px(context, 200.0f);

		popupView = new MyPopupView(context, R.style.MyDialogStyle);
		LinearLayout body = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.popup_check_login, null);
		body.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
		body.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("isfromlogin", "N");
						intent.setClass(context, RegisterActivity.class);
						context.startActivity(intent);
					}
				});
		popupView.addView(body, width, height);
		popupView.setCancelable(true);
		popupView.setCanceledOnTouchOutside(true);
		popupView.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("预警页面");
		MobclickAgent.onPause(context);
	}
}
