/*
 * Lists one user's saved entries for one stock id, gets a current price, and shows the total
 * profit of both sides against that price. onStart reads the stored account, and onResume then
 * either shows a login prompt (empty account) or calls initData. initData runs one background task
 * that fetches the price and the entries, then refills the shared list and works out totals on the
 * UI thread. Any message posted to mHandler with an "itemid" goes to deleteAccounting, which
 * reloads through initData when the server answers status "0".
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priralor.finance.LoginActivity;
import com.priralor.finance.ProfitActivity;
import com.priralor.finance.R;
import com.priralor.finance.RecordActivity;
import com.priralor.finance.RegisterActivity;
import com.priralor.finance.adapter.IFutureProfitListViewAdapter;
import com.priralor.finance.entity.ProfitVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.priralor.finance.view.MyPopupView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class IFutureProfitFragment extends CustomFragment {
	
	Context context;
	ListView mlistview;
	IFutureProfitListViewAdapter adapter;
	ProgressBar mProgressBar;
	Button addBtn;
	ImageView backBtn;
	private TextView titleTxt,txt_total_profit;
	private String account,stockid,stockName;
	private AsyncTask receiveDataTask;
	SharedPreferences sp = null;
	// Passed to the adapter when the view is built, and later changed in place with clear and
	// addAll rather than replaced.
	List<ProfitVO> profitVOList = new ArrayList<ProfitVO>();
	private int type=0;
	// Last price parsed from a price response. It is kept across reloads, and 0 means no price has
	// been read yet.
	private float currentPrice=0;
	// "Y" makes the record icon only finish the activity; any other value starts ProfitActivity
	// first.
	private String isFromSummary="N";
	
	DecimalFormat df = new DecimalFormat("0.00");
	
	MyPopupView popupView = null;
	
	public IFutureProfitFragment() {
	}

	// Needs keepArguments because a fragment the system recreates goes through the empty
	// constructor above, so only the arguments survive.
	public IFutureProfitFragment(String stockid, String stockName, String isFromSummary){
		this.stockid	= stockid;
		this.stockName 	= stockName;
		this.isFromSummary = isFromSummary;
		keepArguments("stockid", stockid, "stockName", stockName, "isFromSummary", isFromSummary);
	}

	// Reads back what keepArguments kept, also in a fragment the system made again.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stockid = getArguments().getString("stockid");
		stockName = getArguments().getString("stockName");
		isFromSummary = getArguments().getString("isFromSummary");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ifuture_profit_fragment, null, false);
		context = getActivity();
		
		sp = getActivity().getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		// Swaps null for "" before the values reach the title, the requests and the intents.
		stockid = stockid==null?"":stockid;
		stockName = stockName==null?"":stockName;
		
		mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
		mlistview 	= (ListView) view.findViewById(R.id.mlistview);
		txt_total_profit = (TextView) view.findViewById(R.id.txt_total_profit);
		titleTxt = (TextView) view.findViewById(R.id.titleTxt);
		titleTxt.setText(stockName);
		adapter 	= new IFutureProfitListViewAdapter(context,profitVOList,mHandler);
		mlistview.setAdapter(adapter);
		
		backBtn = (ImageView) view.findViewById(R.id.backBtn);
		addBtn = (Button) view.findViewById(R.id.addBtn);
		
		backBtn.setVisibility(View.GONE);
		//记一笔
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// account is set in onStart from preferences, with "" standing for no stored
				// login.
				if("".equals(account)){
					checkLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(), RecordActivity.class);
					intent.putExtra("stockid", stockid);
					intent.putExtra("stockname", stockName);
					context.startActivity(intent);
				}
				
			}
		});
		view.findViewById(R.id.record_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(account)){
					checkLogin();
				}else{
					// Coming from the summary screen, finishing returns there; otherwise
					// ProfitActivity is opened before this activity closes.
					if("Y".equals(isFromSummary)){
						((Activity)context).finish();
					}else{
						Intent intent = new Intent();
						intent.setClass(context, ProfitActivity.class);
						context.startActivity(intent);
						((Activity)context).finish();
					}
				}
			}
		});
		return view;
	}
	
	private void initData() {
		// A cancelled AsyncTask does not run onPostExecute, so an older load cannot overwrite the
		// list after a newer one.
		if(receiveDataTask!=null && !receiveDataTask.isCancelled()){
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
		receiveDataTask = new AsyncTask<Void, Void, String>(){
			List<ProfitVO> loaded;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				
				// Both requests run one after the other on the worker thread. The price text
				// becomes the result, and the parsed entries wait in loaded for onPostExecute.
				String priceRes = HTTPRequestHelper.getFutureDetail(stockid);
				String response= HTTPRequestHelper.getAccounting(account,stockid);
				loaded = HTTPResponseParser.parseGetProfit(response);
				return priceRes;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The list is cleared and refilled on every load, on the UI thread that shows it,
				// so entries removed on the server disappear here.
				profitVOList.clear();
				profitVOList.addAll(loaded);
				// If the price request fails or "data" has no "s", currentPrice keeps its previous
				// value. While it is still 0, no price was ever had: the lots are listed without
				// profits or a total, and the user is told.
				if(result != null){
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject data = jo.getJSONObject("data");
						if(data.has("s")){
							currentPrice = Float.parseFloat(data.getString("s"));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
				adapter.setcurrentPrice(currentPrice);
				if(currentPrice == 0){
					Toast.makeText(context, R.string.msg_exception, Toast.LENGTH_SHORT).show();
					txt_total_profit.setText("");
					mProgressBar.setVisibility(View.GONE);
					return;
				}
				// "left" sums the bullbear "0" entries and "right" the rest. For each side this
				// means profit (zhuan), quantity (chicang), and the price times count sum (junjia)
				// that later becomes an average.
				float zhuanleft = 0;
				float zhuanright = 0;
				float profit = 0;
				float chicangleft = 0;
				float chicangright = 0;
				float junjialeft = 0;
				float junjiaright = 0;
				// bullbear "0" gains when the price rises, the other side when it falls
				for(ProfitVO profitvo :profitVOList){
					if("0".equals(profitvo.getBullbear())){
						// Entries with a count of 0 or less add nothing to either side.
						if(profitvo.getCount() > 0){
							// With a current price of 110, an entry at 100 with count 2 adds 20
							// here, while the same entry on the other side would add -20.
							zhuanleft = zhuanleft + (currentPrice - profitvo.getPrice()) * profitvo.getCount();
							chicangleft = chicangleft + profitvo.getCount();
							junjialeft = junjialeft + profitvo.getPrice()*profitvo.getCount();
						}
					
					}else{
						if(profitvo.getCount() > 0){
							zhuanright = zhuanright + (profitvo.getPrice() - currentPrice) * profitvo.getCount();
							chicangright = chicangright + profitvo.getCount();
							junjiaright = junjiaright + profitvo.getPrice()*profitvo.getCount();
						}
					}
				}
				// Turns the sum into an average price: entries (100,2) and (130,1) give 330/3 =
				// 110.
				if(chicangleft >0)
					junjialeft = junjialeft/chicangleft;
				// Profit as a percentage of the side's cost, e.g. 20/(100*2)*100 = 10. It stays 0
				// when the side has no entries.
				float zhuanratio = 0;
				if(junjialeft>0)
					zhuanratio = zhuanleft/(junjialeft*chicangleft)*100;
				if(chicangright >0)
					junjiaright = junjiaright/chicangright;
				
				float rightzhuanratio = 0;
				if(junjiaright>0)
					rightzhuanratio = zhuanright/(junjiaright*chicangright)*100;
	
				// A gain shows red and a loss green. Exactly zero shows "0.00" in white.
				profit = zhuanleft + zhuanright;
			if(profit>0){
				txt_total_profit.setTextColor(context.getResources().getColor(R.color.red));
				txt_total_profit.setText(df.format(profit));
			}else if(profit < 0){
				txt_total_profit.setTextColor(context.getResources().getColor(R.color.green));
				txt_total_profit.setText(df.format(profit));
			}else{
				txt_total_profit.setTextColor(context.getResources().getColor(R.color.white));
				txt_total_profit.setText("0.00");
			}
			mProgressBar.setVisibility(View.GONE);
			}
			
		}.execute(null,null,null);
	}
	
	// Whatever the message, its "itemid" is read and passed to deleteAccounting.
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String itemid = msg.getData().getString("itemid");
			deleteAccounting(itemid);
		}
		
	};
	
	// The entry is removed from the screen only by the reload on status "0". A null response or
	// any other status just hides the progress bar.
	public void deleteAccounting(String itemid){
		new AsyncTask<String, String, String>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... params) {
				String itemid = params[0];
				return HTTPRequestHelper.deleteAccounting(account,itemid);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mProgressBar.setVisibility(View.GONE);
				if(result!=null){
					try{
						JSONObject jo = new JSONObject(result);
						String status = jo.getString("status");
						if("0".equals(status)){
							initData();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}.execute(itemid,null, null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Re-read on every start, so a login finished in LoginActivity counts once the user comes
		// back. onStart runs before onResume, which checks this value.
		account = sp.getString("ACCOUNT", "");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("记账页面");
		MobclickAgent.onResume(context);
		// Closes a prompt left open before leaving, so a new one is shown only if the account is
		// still empty.
		if(popupView != null){
			popupView.dismiss();
			popupView = null;
		}
		if("".equals(account)){
			checkLogin();
		}
		else{
			initData();
		}
	}
	// Any open prompt is dismissed first so that only one is ever showing. The 300x200 dp size is
	// converted to pixels for the dialog body.
	private void checkLogin() {
		if(popupView !=null){
			popupView.dismiss();
			popupView = null;
		}
		int width = CommonUtils.dip2px(context, 300);
		int height = CommonUtils.dip2px(context, 200);
		
		popupView = new MyPopupView(context,R.style.MyDialogStyle);
		
		LinearLayout body = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.popup_check_login, null);
		
		// OK opens the login screen, and the other button opens registration with "isfromlogin"
		// set to "N".
		body.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
		body.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// 将一个数据压入这个 Intent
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
		MobclickAgent.onPageEnd("记账页面");
		MobclickAgent.onPause(context);
		
	}
}
