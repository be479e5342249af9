/*
 * Lists the price alerts set for the account saved under "ACCOUNT" and lets the user delete one.
 * initData fetches the alerts in an AsyncTask, parses the JSON in onPostExecute into QuotaVO rows,
 * and refreshes a single adapter bound to the shared items list. deleteQuota sends a delete
 * request for the id held in the tapped view's tag. On success it overwrites that alert's
 * preference entry and calls initData again to reload. MobclickAgent page timing runs between
 * onResume and onPause.
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priralor.finance.adapter.IFutureQuotaSumListViewAdapter;
import com.priralor.finance.entity.QuotaVO;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotaActivity extends Activity{
	ProgressBar mProgressBar;
	IFutureQuotaSumListViewAdapter adapter;
	private ImageView nodatainf;
	private Context context;// 上下文
	SharedPreferences sp = null;
	private String account;
	private AsyncTask receiveDataTask; // 获取数据
	ListView mlistview;
	ImageView backBtn;
	/**
	 * One list instance for the activity's lifetime; it is cleared and refilled in place, which is
	 * why notifyDataSetChanged is enough after the first load.
	 */
	List<QuotaVO> items = new ArrayList<QuotaVO>();
	DecimalFormat   df   = new   DecimalFormat("#.##");
	float totalprofit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_quota); 
		context=this;
		sp = getSharedPreferences("sp_ifuture.sp", MODE_PRIVATE);
		account = sp.getString("ACCOUNT", "");//获取用户名
		mProgressBar=(ProgressBar)findViewById(R.id.mProgressBar);
		nodatainf = (ImageView) findViewById(R.id.icon_nodata);
		nodatainf.setVisibility(View.INVISIBLE);
		mlistview = (ListView) findViewById(R.id.mlistview);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				QuotaActivity.this.finish();
			}
		});
		initData();
	}
	
	/**
	 * The view's tag must be the product id as a String; a tag of any other type throws
	 * ClassCastException on this cast.
	 */
	public void deleteQuota(View v){
		final String stockid = (String) v.getTag();
		AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>(){
			// Set from params[0] in doInBackground and read again in onPostExecute to build the
			// preference key.
			String stockid;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(String... params) {
				stockid = params[0];
				return HTTPRequestHelper.deleteQuota(stockid,account);// 阻塞方法
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mProgressBar.setVisibility(View.GONE);
				try {
					// A null or malformed result throws here and falls into the catch, which shows
					// the failure toast.
					JSONObject jo = new JSONObject(result);
					String status = jo.getString("status");
					// Status "0" means success: the "quota|" plus id entry is overwritten rather
					// than removed, and the list reload starts before the success toast.
					if("0".equals(status)){
						Editor edit = sp.edit();
						edit.putString("quota|"+stockid, "");
						edit.commit();
						// initData cancels any earlier load that is still live before starting
						// this reload.
						initData();
						Toast.makeText(context, context.getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, context.getResources().getString(R.string.clear_failed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, context.getResources().getString(R.string.clear_failed), Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		asyncTask.execute(stockid,null,null);
	}
	
	private void initData() {
		// Cancels an earlier load that has not already been cancelled, so a reload after a delete
		// starts from a single running task.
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
				return HTTPRequestHelper.getQuota("",account);// 阻塞方法
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Every parse step below is guarded by has checks; if status is missing or not
				// "0", or data is absent, items is left as it was and the old rows stay on screen.
				if(result != null){
					try {
						JSONObject jo = new JSONObject(result);
						if(jo.has("status")){
							String status = jo.getString("status");
							if("0".equals(status)){
								if(jo.has("data")){
									// Cleared only once a data array is known to exist, so a
									// failed reload does not blank the list; a parse error inside
									// the loop leaves only the rows added before it.
									items.clear();
									JSONArray ja = jo.getJSONArray("data");
									for (int i = 0 ;i < ja.length();i++){
										QuotaVO item = new QuotaVO();
										// Each element must be a JSON object; otherwise the cast
										// throws and the catch keeps the rows built so far.
										JSONObject joo = (JSONObject) ja.get(i);
										// Each field is copied as a string only when its key is
										// present, so missing keys leave the QuotaVO default.
										if(joo.has("id")){
											item.setId(joo.getString("id"));
										}
										if(joo.has("name")){
											item.setName(joo.getString("name"));
										}
										if(joo.has("expirehour")){
											item.setExpirehour(joo.getString("expirehour"));
										}
										if(joo.has("min")){
											item.setMin(joo.getString("min"));
										}
										if(joo.has("max")){
											item.setMax(joo.getString("max"));
										}
										if(joo.has("expireddate")){
											item.setExpireddate(joo.getString("expireddate"));
										}
										items.add(item);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The adapter is created once and later loads only notify it, which works because
				// items is the same list it holds.
				if(adapter == null){
					adapter = new IFutureQuotaSumListViewAdapter(context, items);
					mlistview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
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
		MobclickAgent.onPageStart("总的预警页面"); // 统计页面
		MobclickAgent.onResume(this); // 友盟统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("总的预警页面");
		MobclickAgent.onPause(this);
	}
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			String stockid = bd.getString("stockid");
			
		}
	};
}
