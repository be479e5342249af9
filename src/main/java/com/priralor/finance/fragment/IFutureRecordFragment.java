/*
 * Shows the name and current buy and sell prices of one instrument, fetched by one background
 * request each time the view is created. It also reports page views to analytics while the
 * fragment is resumed.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class IFutureRecordFragment extends CustomFragment {

	private String stockid;
	private String stockName;

	// The same preferences file the quota screen uses, opened in onCreateView to read the ACCOUNT
	// key.
	SharedPreferences sp = null;

	private TextView stocknametxt;
	private TextView buytxt;
	private TextView selltxt;

	private AsyncTask receiveDetailTask;

	private String account;

	// getActivity() returns null before the fragment is attached, so this value is replaced in
	// onCreateView, which runs only after attachment.
	private Context context = getActivity();

	public IFutureRecordFragment() {
	}

	public IFutureRecordFragment(String stockid, String stockName) {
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
		View view = inflater
				.inflate(R.layout.ifuture_record_fragment, null, false);
		context = getActivity();
		sp = getActivity().getSharedPreferences("sp_ifuture.sp",
				Context.MODE_PRIVATE);
		account = sp.getString("ACCOUNT", "");
		stocknametxt = (TextView) view.findViewById(R.id.stocknametxt);
		buytxt = (TextView) view.findViewById(R.id.buytxt);
		selltxt = (TextView) view.findViewById(R.id.selltxt);
		initDetail();
		return view;
	}

	// Shows the name at once, then fills sell and buy from keys s and b of the detail response's
	// data object. A null result is skipped, and a malformed one is only printed.
	private void initDetail() {
		stocknametxt.setText(stockName);
		// A task still pending from an earlier view is cancelled, so its result never reaches
		// onPostExecute to overwrite the labels.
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
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd and onPause in onPause under the same page name.
		MobclickAgent.onPageStart("记账页面");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("记账页面");
		MobclickAgent.onPause(context);
	}
}
