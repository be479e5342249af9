/*
 * Shows gold and silver prices in three linked fields per metal, plus a list of quotes scaled from
 * the silver price. On view creation and on the refresh button it starts two background fetches:
 * one fills exchangerateMap, whose values seed the fields, the four info labels and the saved
 * fallbacks; the other loads converstionList into the list view. Text watchers recompute the other
 * two fields of a row when the field matching focus_index changes, and a silver change also
 * rescales the list through calcCoverstionList. Each list item keeps a ratio of its sell price to
 * silver field 2, set after a fetch, so later silver edits move its sell and buy prices.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.adapter.ConverstionListViewItemAdapter;
import com.priralor.finance.entity.ConverstionVO;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单位换算fragment
 */
@SuppressLint("NewApi")
public class IFutureExchangeFragment extends CustomFragment {
	/**
	 * Gold row: field 1 holds the fetched XHAU price, field 3 is that times HLUSDCNY, field 2 is
	 * field 3 divided by rate.
	 */
	EditText huangjin1, huangjin2, huangjin3;
	/**
	 * Silver row: field 1 holds XHAG, field 3 is XHAG times HLUSDCNY, field 2 is field 3 divided
	 * by rate and times 1000; the list prices are scaled from field 2.
	 */
	EditText baiyin1, baiyin2, baiyin3;
	/**
	 * Info labels for HLUSDCNY, JYBJ, HJTD and BYTD; each falls back to its saved text when a
	 * response lacks the value.
	 */
	TextView sjhl, jybj, hjtd, bytd;
	private ListView converstionListview;
	CheckBox wifi_checkbox, push_checkbox;
	CheckBox text_color_check;
	LinearLayout settings_wifi_view, settings_push_view;
	Switch wifi_switch;
	Switch push_switch;
	/**
	 * Latest fetch tasks; a new fetch cancels the previous one of its kind first, so a superseded
	 * task does not reach onPostExecute.
	 */
	private AsyncTask receiveDataTask;
	private AsyncTask receiveCoverstionListTask;
	/**
	 * Replaced as a whole by each rate fetch on the background thread; the watchers read it on the
	 * UI thread whenever a field is edited.
	 */
	private Map<String, Float> exchangerateMap = new HashMap<String, Float>();
	/**
	 * Quote items; each item's radio ties its sell price to the silver field 2 price.
	 */
	private List<ConverstionVO> converstionList = new ArrayList<ConverstionVO>();
	/**
	 * Divisor between field 3 and field 2 of both rows, with an extra factor of 1000 for silver.
	 */
	double rate = 31.1035;

	SharedPreferences sp = null;
	/**
	 * Up to two decimals with trailing zeros dropped: 4501.1012 becomes "4501.1" and 7000.0
	 * becomes "7000".
	 */
	DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * Index 1 to 3 of the field that last gained focus, shared by both rows; 0 until any field
	 * gains focus, so no watcher recomputes before the user taps a field. Only the watcher at the
	 * focused index recomputes, so its setText calls on the other two fields do not set off their
	 * watchers in turn.
	 */
	int focus_index = 0;

	/**
	 * Fallback label texts, read from preferences once per onCreateView; values saved later take
	 * effect only from the next view creation.
	 */
	String default_sjhl = "0";
	String default_jybj = "0";
	String default_hjtd = "0";
	String default_bytd = "0";

	TextView btn_login;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ifuture_exchange_fragment,
				null, false);
		// Holds the last received HLUSDCNY, JYBJ, HJTD and BYTD values as strings, shown when a
		// later response lacks them.
		sp = this.getActivity().getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		// Kept for the task callbacks and analytics calls, which run after onCreateView returns.
		mContext = IFutureExchangeFragment.this.getActivity();
		
		default_sjhl = sp.getString("default_sjhl", "0");
		default_jybj = sp.getString("default_jybj", "0");
		default_hjtd = sp.getString("default_hjtd", "0");
		default_bytd = sp.getString("default_bytd", "0");

		huangjin1 = (EditText) view.findViewById(R.id.huangjin1);
		huangjin2 = (EditText) view.findViewById(R.id.huangjin2);
		huangjin3 = (EditText) view.findViewById(R.id.huangjin3);

		baiyin1 = (EditText) view.findViewById(R.id.baiyin1);
		baiyin2 = (EditText) view.findViewById(R.id.baiyin2);
		baiyin3 = (EditText) view.findViewById(R.id.baiyin3);
		sjhl = (TextView) view.findViewById(R.id.sjhl);
		jybj = (TextView) view.findViewById(R.id.jybj);
		hjtd = (TextView) view.findViewById(R.id.hjtd);
		bytd = (TextView) view.findViewById(R.id.bytd);
		converstionListview = (ListView) view
				.findViewById(R.id.exchange_listview);

		// Refresh reruns both fetches; each cancels its own previous task first.
		view.findViewById(R.id.refreshBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						initData();
						initCoverstionList();
					}
				});

		// Both fetches start together and may finish in either order; each computes item ratios
		// from silver field 2 when it finishes, so ratios are set by whichever finishes when both
		// the list and a silver price exist.
		initData();
		initCoverstionList();

		return view;
	}

	/**
	 * Loads the quote list in the background, binds a new adapter on the UI thread, then sets each
	 * item's radio from the silver field 2 price.
	 */
	private void initCoverstionList() {
		if (receiveCoverstionListTask != null
				&& !receiveCoverstionListTask.isCancelled()) {
			receiveCoverstionListTask.cancel(true);
			receiveCoverstionListTask = null;
		}
		receiveCoverstionListTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(Void... params) {
				String response = HTTPRequestHelper.getConverstionList();
				// Assigned on the background thread and read in onPostExecute on the UI thread.
				converstionList = HTTPResponseParser
						.parseGetConverstionList(response);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// A new adapter per load; calcCoverstionList notifies this one after rescaling.
				mAdapter = new ConverstionListViewItemAdapter(mContext,converstionList);
				converstionListview.setAdapter(mAdapter);

				// An empty silver field means the rate fetch has not filled it yet; the rate fetch
				// then computes the ratios itself.
				if (!"".equals(baiyin2.getText().toString())) {
					try {
						float baiyin2_price = Float.parseFloat(baiyin2
								.getText().toString());
						for (int i = 0; i < converstionList.size(); i++) {
							ConverstionVO item = converstionList.get(i);
							// Example: sell "9000" with silver field 2 at 4500 gives radio 2. A
							// sell text that Float cannot parse throws, ending the loop so later
							// items keep their old radio.
							float radio = Float.parseFloat(item.getSell())
									/ baiyin2_price;
							item.setRadio(radio);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}
		}.execute(null, null, null);
	}

	/**
	 * Rescales each item from a new silver field 2 price: sell = radio × price, buy = sell +
	 * agoverflow. With radio 2, price 5000 and agoverflow "50", sell becomes "10000" and buy
	 * "10050". A non-numeric agoverflow throws, leaving later items unchanged and skipping the
	 * adapter refresh.
	 */
	private void calcCoverstionList(float price) {
		if (converstionList != null) {
			try {
				for (ConverstionVO item : converstionList) {
					float sell_price = item.getRadio() * price;
					float buy_price = sell_price
							+ Float.parseFloat(item.getAgoverflow());
					item.setSell(df.format(sell_price));
					item.setBuy(df.format(buy_price));
				}

				// Null until the first list load finishes; then only the items change and the list
				// view is not refreshed.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches rates in the background and, only if both HLUSDCNY and XHAU came back, fills both
	 * rows, attaches focus listeners and text watchers, updates the info labels and preferences,
	 * and recomputes item ratios; otherwise nothing on screen changes.
	 */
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
			protected String doInBackground(Void... params) {
				String response = HTTPRequestHelper.getExchangeRate();
				exchangerateMap = HTTPResponseParser
						.parseGetExchangeRate(response);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (exchangerateMap.get("HLUSDCNY") != null
						&& exchangerateMap.get("XHAU") != null) {
					// Example: XHAU 1000 and HLUSDCNY 7 give field 3 "7000" and field 2 about
					// "225.06".
					huangjin1.setText(exchangerateMap.get("XHAU") + "");
					huangjin2.setText(df.format(exchangerateMap.get("XHAU")
							* exchangerateMap.get("HLUSDCNY") / rate) + "");
					huangjin3.setText(df.format(exchangerateMap.get("XHAU")
							* exchangerateMap.get("HLUSDCNY")) + "");

					// Gaining focus marks which field the user edits; losing focus leaves
					// focus_index unchanged.
					huangjin1
							.setOnFocusChangeListener(new View.OnFocusChangeListener() {

								@Override
								public void onFocusChange(View arg0,
										boolean arg1) {
									if (arg1) {
										focus_index = 1;
									}
								}
							});

					huangjin2
							.setOnFocusChangeListener(new View.OnFocusChangeListener() {

								@Override
								public void onFocusChange(View arg0,
										boolean arg1) {
									if (arg1) {
										focus_index = 2;
									}
								}
							});

					huangjin3
							.setOnFocusChangeListener(new View.OnFocusChangeListener() {

								@Override
								public void onFocusChange(View arg0,
										boolean arg1) {
									if (arg1) {
										focus_index = 3;
									}
								}
							});

					// Field 1 changed: field 2 = value × HLUSDCNY / rate, field 3 = value ×
					// HLUSDCNY.
					huangjin1.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							// Text without a digit ("", "." or "-") counts as 0, so clearing the
							// field zeroes its siblings.
							if (focus_index == 1) {
								String value = "0";
								if (arg0.toString().matches(".*[0-9].*")) {
									value = arg0.toString();
								}
								float xhau = Float.parseFloat(value);
								huangjin2.setText(df.format(xhau
										* exchangerateMap.get("HLUSDCNY")
										/ rate)
										+ "");
								huangjin3.setText(df.format(xhau
										* exchangerateMap.get("HLUSDCNY"))
										+ "");
							}
						}
					});

					// Field 2 changed: field 3 = value × rate and field 1 = that divided by
					// HLUSDCNY, the inverse of the field 1 watcher.
					huangjin2.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							if (focus_index == 2) {
								String value = "0";
								if (arg0.toString().matches(".*[0-9].*")) {
									value = arg0.toString();
								}
								float xhau2 = Float.parseFloat(value);
								huangjin1.setText(df.format(xhau2 * rate
										/ exchangerateMap.get("HLUSDCNY"))
										+ "");
								huangjin3
										.setText(df.format(xhau2 * rate) + "");
							}
						}
					});

					// Field 3 changed: field 1 = value / HLUSDCNY, field 2 = value / rate.
					huangjin3.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							if (focus_index == 3) {
								String value = "0";
								if (arg0.toString().matches(".*[0-9].*")) {
									value = arg0.toString();
								}
								float xhau3 = Float.parseFloat(value);
								huangjin1.setText(df.format(xhau3
										/ exchangerateMap.get("HLUSDCNY"))
										+ "");
								huangjin2.setText(df.format(xhau3 / rate) + "");
							}
						}
					});

					// 白银
					baiyin1
							.setOnFocusChangeListener(new View.OnFocusChangeListener() {

								@Override
								public void onFocusChange(View arg0,
										boolean arg1) {
									if (arg1) {
										focus_index = 1;
									}
								}
							});

					baiyin2
							.setOnFocusChangeListener(new View.OnFocusChangeListener() {

								@Override
								public void onFocusChange(View arg0,
										boolean arg1) {
									if (arg1) {
										focus_index = 2;
									}
								}
							});

					baiyin3
							.setOnFocusChangeListener(new View.OnFocusChangeListener() {

								@Override
								public void onFocusChange(View arg0,
										boolean arg1) {
									if (arg1) {
										focus_index = 3;
									}
								}
							});

					// Silver field 1 changed: field 2 = value × HLUSDCNY × 1000 / rate, field 3 =
					// value × HLUSDCNY, and the list is rescaled from the unrounded field 2 value.
					baiyin1.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							if (focus_index == 1) {
								String value = "0";
								if (arg0.toString().matches(".*[0-9].*")) {
									value = arg0.toString();
								}
								float xhag = Float.parseFloat(value);
								float baiyin2_value = (float) (exchangerateMap
										.get("HLUSDCNY") * xhag * 1000 / rate);
								baiyin2.setText(df.format(baiyin2_value) + "");
								baiyin3.setText(df.format(xhag
										* exchangerateMap.get("HLUSDCNY"))
										+ "");
								calcCoverstionList(baiyin2_value);
							}
						}
					});

					// Silver field 2 changed: it is the list's base price, so the typed value goes
					// straight to calcCoverstionList; field 3 = value × rate / 1000, field 1 =
					// field 3 / HLUSDCNY.
					baiyin2.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							if (focus_index == 2) {
								String value = "0";
								if (arg0.toString().matches(".*[0-9].*")) {
									value = arg0.toString();
								}
								float xhag2 = Float.parseFloat(value);
								baiyin1.setText(df.format(xhag2 * rate
										/ (exchangerateMap.get("HLUSDCNY") * 1000))
										+ "");
								baiyin3.setText(df.format(xhag2 * rate / 1000)
										+ "");
								calcCoverstionList(xhag2);
							}
						}
					});

					// Silver field 3 changed: field 2 = value / rate × 1000, field 1 = value /
					// HLUSDCNY. Example: 140 with HLUSDCNY 7 gives field 1 "20" and field 2 about
					// "4501.1".
					baiyin3.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							if (focus_index == 3) {
								String value = "0";
								if (arg0.toString().matches(".*[0-9].*")) {
									value = arg0.toString();
								}
								float xhag3 = Float.parseFloat(value);
								float xhag2 = (float) (xhag3 / rate * 1000);
								baiyin1.setText(df.format((xhag3 / exchangerateMap
										.get("HLUSDCNY")))
										+ "");
								baiyin2.setText(df.format(xhag2) + "");
								calcCoverstionList(xhag2);
							}
						}
					});

					// These calls come after the baiyin watchers are attached, so the matching
					// watcher runs if focus_index is already 1, 2 or 3. Without a silver price the
					// silver fields stay empty.
					if (exchangerateMap.get("XHAG") != null) {
						baiyin1.setText(exchangerateMap.get("XHAG") + "");
						baiyin2.setText(df.format(exchangerateMap.get("XHAG")
								* exchangerateMap.get("HLUSDCNY") / rate * 1000)
								+ "");
						baiyin3.setText(df.format(exchangerateMap.get("XHAG")
								* exchangerateMap.get("HLUSDCNY"))
								+ "");
					}

					// Only values present in this response are written; absent keys keep their
					// previously saved text.
					final SharedPreferences.Editor edit = sp.edit();
					if (exchangerateMap.get("HLUSDCNY") != null && !"".equals(exchangerateMap.get("HLUSDCNY"))) {
						sjhl.setText(exchangerateMap.get("HLUSDCNY") + "");
						edit.putString("default_sjhl",exchangerateMap.get("HLUSDCNY") + "");
					} else {
						sjhl.setText(default_sjhl+ "");
					}

					if (exchangerateMap.get("JYBJ") != null && !"".equals(exchangerateMap.get("JYBJ"))) {
						jybj.setText(exchangerateMap.get("JYBJ") + "");
						edit.putString("default_jybj", exchangerateMap.get("JYBJ")+ "");
					} else {
						jybj.setText(default_jybj+ "");
					}
					if (exchangerateMap.get("HJTD") != null && !"".equals(exchangerateMap.get("HJTD"))) {
						hjtd.setText(exchangerateMap.get("HJTD") + "");
						edit.putString("default_hjtd", exchangerateMap.get("HJTD")+ "");
					} else {
						hjtd.setText(default_hjtd);
					}
					// Text containing a minus sign shows green, any other text red; the check
					// reads the shown text, so a fallback value is coloured the same way.
					if (hjtd.getText().toString().indexOf("-") >= 0) {
						hjtd.setTextColor(mContext.getResources().getColor(R.color.green));
					} else {
						hjtd.setTextColor(mContext.getResources().getColor(R.color.red));
					}
					if (exchangerateMap.get("BYTD") != null && !"".equals(exchangerateMap.get("BYTD"))) {
						bytd.setText(exchangerateMap.get("BYTD") + "");
						edit.putString("default_bytd", exchangerateMap.get("BYTD")+ "");
					} else {
						bytd.setText(default_bytd);
					}
					if (bytd.getText().toString().indexOf("-") >= 0) {
						bytd.setTextColor(mContext.getResources().getColor(R.color.green));
					} else {
						bytd.setTextColor(mContext.getResources().getColor(R.color.red));
					}
					// commit stores the edits synchronously, so they are saved before the next
					// onCreateView reads them.
					edit.commit();
							// Same ratio step as in initCoverstionList: when the list loaded
							// first, this is where radio gets set, using the silver field 2 text
							// written above.
							if (!"".equals(baiyin2.getText().toString())  && converstionList != null) {
								try {
									float baiyin2_price = Float.parseFloat(baiyin2.getText().toString());
									for (int i = 0; i < converstionList.size(); i++) {
										ConverstionVO item = converstionList.get(i);
										float radio = Float.parseFloat(item.getSell())
												/ baiyin2_price;
										item.setRadio(radio);
									}
								} catch (Exception e) {

									e.printStackTrace();
								}
							}
				} 
			}
		}.execute(null, null, null);
	}

	/**
	 * Created in initCoverstionList's onPostExecute; null before that.
	 */
	private ConverstionListViewItemAdapter mAdapter = null;

	
	/**
	 * Page start and end calls pair with onPause so the analytics library records the time this
	 * page is visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("单位换算页面"); // 统计页面
		MobclickAgent.onResume(mContext);// 统计时长
		
	}
	
	/**
	 * Closes the page and session timing begun in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("单位换算页面"); 
		MobclickAgent.onPause(mContext);
	}

}
