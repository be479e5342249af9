/*
 * Shows a per-product profit summary and a colored grand total for the account saved under
 * "ACCOUNT" in the "sp_ifuture.sp" preferences. onCreate binds the views and then calls initData.
 * initData's AsyncTask fetches the account's positions on a background thread; for each product it
 * also fetches the latest price, copies units and digit count from the local product table, and
 * adds up per-side totals. onPostExecute then binds the filled items list to the list view, writes
 * totalprofit and toggles the empty-state icon. MobclickAgent page and session timing starts in
 * onResume and ends in onPause.
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priralor.finance.adapter.IFutureProfitSumListViewAdapter;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.ProfitSumVO;
import com.priralor.finance.entity.ProfitVO;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfitActivity extends Activity{
	ProgressBar mProgressBar;
	IFutureProfitSumListViewAdapter adapter;
	TextView total_profit;
	private ImageView nodatainf;
	private Context context;// 上下文
	SharedPreferences sp = null;
	private String account;
	private AsyncTask receiveDataTask; // 获取数据
	ListView mlistview;
	ImageView backBtn;
	/**
	 * Filled in place by the background task and then handed to the adapter, so the adapter holds
	 * this same list instance.
	 */
	List<ProfitSumVO> items = new ArrayList<ProfitSumVO>();
	/**
	 * Always prints two decimals, so 12.5 becomes "12.50" and -3 becomes "-3.00".
	 */
	DecimalFormat   df   = new   DecimalFormat("0.00");
	/**
	 * Running sum of both sides' results over all products; it starts at 0 and initData only ever
	 * adds to it.
	 */
	float totalprofit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_profit); 
		context=this;
		sp = getSharedPreferences("sp_ifuture.sp", MODE_PRIVATE);
		account = sp.getString("ACCOUNT", "");//获取用户名
		mProgressBar=(ProgressBar)findViewById(R.id.mProgressBar);
		nodatainf = (ImageView) findViewById(R.id.icon_nodata);
		nodatainf.setVisibility(View.INVISIBLE);
		mlistview = (ListView) findViewById(R.id.mlistview);
		total_profit=(TextView)findViewById(R.id.total_profit);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ProfitActivity.this.finish();
			}
		});
		// Runs after every view above is bound, because the task's callbacks touch mProgressBar,
		// the list view and total_profit.
		initData();
	}
	private void initData() {
		// Cancels an earlier load that has not already been cancelled before starting a new one;
		// cancel(true) also interrupts its thread if it is still running.
		if (receiveDataTask != null && receiveDataTask.isCancelled() == false) {
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
		receiveDataTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(Void... params) {
				String result;
				// Blocking network call; the parser turns the response into one ProfitSumVO per
				// product, whose positions are read back below through getSubItems.
				result = HTTPRequestHelper.getAccounting(account,"");// 阻塞方法
				List<ProfitSumVO> mylist = HTTPResponseParser.parseGetProfitSum(result);
				// Cleared before refilling so that a rerun replaces the rows instead of appending
				// duplicates.
				items.clear();
				items.addAll(mylist);
				for(int i = 0;i<items.size();i++){
					ProfitSumVO i_Item = items.get(i);
					String response;
					response = HTTPRequestHelper.getFutureDetail(i_Item.getId());
					// A product whose detail request returns null keeps what the parser gave it
					// and adds nothing to totalprofit.
					if (response != null) {
						// Unit, price unit and digit count come from the local product table keyed
						// by the same id, not from the detail response.
						SQLiteDatabase db = DatabaseHelper.open(context);
						MyStockVO mystockvo = DatabaseHelper.getProduct(db,
								i_Item.getId());
						i_Item.setUom(mystockvo.getUom());
						i_Item.setPriceUom(mystockvo.getPriceUom());
						i_Item.setDigitnumber(mystockvo.getDigitnumber());
						try {
							JSONObject jo = new JSONObject(response);
							JSONObject data = jo.getJSONObject("data");
							if (data.has("p")) {
								String p = data.getString("p");// 最新价
								// The latest price is stored before the loop below, which measures
								// every position against it.
								i_Item.setPrice(Float.parseFloat(p));
							}
							if (data.has("n")) {
								String n = data.getString("n");// 现货名称
								i_Item.setName(n);
							}
							List<ProfitVO> profit_list = i_Item.getSubItems();
							for(int t = 0 ; t < profit_list.size();t++){
								ProfitVO p_item = profit_list.get(t);
								// Positions with a count of 0 or less are skipped on both sides;
								// bullbear "0" goes left and any other value goes right. Left
								// gains when the price rises: with latest 10, entry 8 and count 5,
								// Zhuanleft grows by (10-8)*5 = 10, Chichangleft by 5 and
								// Junjialeft by 8*5 = 40.
								if("0".equals(p_item.getBullbear()) && p_item.getCount() > 0){//多仓
									i_Item.setZhuanleft(i_Item.getZhuanleft()+(i_Item.getPrice()-p_item.getPrice()) * p_item.getCount());
									i_Item.setChichangleft(i_Item.getChichangleft()+p_item.getCount());
									i_Item.setJunjialeft(i_Item.getJunjialeft()+p_item.getPrice()*p_item.getCount());
									i_Item.setTimesleft(i_Item.getTimesleft()+1);
								}else if(p_item.getCount() > 0){
									// The right side uses entry minus latest, so entry 8, latest
									// 10 and count 5 add (8-10)*5 = -10.
									i_Item.setZhuanright(i_Item.getZhuanright()+(p_item.getPrice()-i_Item.getPrice()) * p_item.getCount());
									i_Item.setChichangright(i_Item.getChichangright()+p_item.getCount());
									i_Item.setJunjiaright(i_Item.getJunjiaright()+p_item.getPrice()*p_item.getCount());
									i_Item.setTimesright(i_Item.getTimesright()+1);
								}
							}
							// Until this point Junjialeft holds a count-weighted price sum, and
							// dividing by the total count gives the average entry, e.g. 40/5 = 8.
							// The guard avoids dividing by zero when the side has no positions.
							if(i_Item.getChichangleft()>0){
								i_Item.setJunjialeft(i_Item.getJunjialeft()/i_Item.getChichangleft());
							}
							// Shouyilvleft is the result as a percent of cost, e.g. 10/(8*5)*100 =
							// 25; it stays unset when the average is 0, which also covers a side
							// with no positions.
							if(i_Item.getJunjialeft() > 0){
								i_Item.setShouyilvleft((i_Item.getZhuanleft()/(i_Item.getJunjialeft()*i_Item.getChichangleft())) * 100f);
							}
							
							if(i_Item.getChichangright()>0){
								i_Item.setJunjiaright(i_Item.getJunjiaright()/i_Item.getChichangright());
							}
							if(i_Item.getJunjiaright() > 0){
								i_Item.setShouyilvright((i_Item.getZhuanright()/(i_Item.getJunjiaright()*i_Item.getChichangright())) * 100f);
							}
							// Reached only when the JSON parsed; an exception above skips this
							// product's share of the total.
							totalprofit = totalprofit + i_Item.getZhuanleft() + i_Item.getZhuanright();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Each run builds a new adapter over the same items list.
				adapter = new IFutureProfitSumListViewAdapter(context, items);
				mlistview.setAdapter(adapter);
				// Positive totals show in red, negative ones in green, and zero shows in white as
				// the fixed text "0.00".
				if(totalprofit>0){
					total_profit.setTextColor(context.getResources().getColor(R.color.red));
					total_profit.setText(df.format(totalprofit));
				}
				else if(totalprofit<0){
					total_profit.setTextColor(context.getResources().getColor(R.color.green));
					total_profit.setText(df.format(totalprofit));
				}
				else{
					total_profit.setTextColor(context.getResources().getColor(R.color.white));
					total_profit.setText("0.00");
				}
				// The no-data icon is shown only when the list ended up empty.
				if (items != null) {
					nodatainf.setVisibility(View.INVISIBLE);
					if (items.size() == 0) {
						nodatainf.setVisibility(View.VISIBLE);
					}
				} else {
					nodatainf.setVisibility(View.VISIBLE);
				}
				mProgressBar.setVisibility(View.GONE);
			}
		}.execute(null, null, null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("总的盈亏页面"); // 统计页面
		MobclickAgent.onResume(this); // 友盟统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("总的盈亏页面");
		MobclickAgent.onPause(this);
	}
	
}
