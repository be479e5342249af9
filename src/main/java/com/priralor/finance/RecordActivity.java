/*
 * Records a position for one product whose id and name arrive as the "stockid" and "stockname"
 * intent extras. onCreate binds the form, wires the radio buttons to the bullbear and salesbuy
 * codes, and sets up the save button. Save checks that quantity and price are not blank, then
 * posts them with the account and both codes through HTTPRequestHelper.setAccounting in an
 * AsyncTask, closing the screen on status "0". After reading the extras, onCreate fills the unit
 * labels from the local product table and starts an AsyncTask that shows the current sell and buy
 * quotes.
 */
package com.priralor.finance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.utils.HTTPRequestHelper;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class RecordActivity extends Activity{
	ProgressBar mProgressBar;
	private Context context;// 上下文
	SharedPreferences sp = null;
	private EditText qualityTxt;//数量
	private EditText priceTxt;//价格
	private TextView selltxt;//卖出价
	private TextView buytxt;//买入价
	private TextView stocknametxt;//商品名称
	private String stockid;//商品Id
	/**
	 * Passed unchanged to setAccounting; nothing in this class gives it another value.
	 */
	String itemid="";
	private String stockName;//商品名称
	private String account;
	private AsyncTask receiveDetailTask; // 获取详情
	private TextView text_price_uom;//价格单位
	private TextView text_uom;//单位
	RadioButton type_more;//多仓
	RadioButton type_empty;//空仓
	RadioButton status_in;//进货
	RadioButton status_out;//出货
	Button btnsave;//保存
	ImageView backBtn;
	String quality;//数量
	String price;//价格
	/**
	 * Code sent as salesbuy: "1" while status_in is checked and "0" while status_out is.
	 */
	String salesbuy = "1";//销售状态
	/**
	 * Code sent as bullbear: "0" while type_more is checked and "1" while type_empty is;
	 * ProfitActivity counts "0" on the left side of its summary.
	 */
	String bullbear = "0";//仓位状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ifuture_record_fragment); 
		context=this;
		sp = getSharedPreferences("sp_ifuture.sp", MODE_PRIVATE);
		account = sp.getString("ACCOUNT", "");//获取用户名
		mProgressBar=(ProgressBar)findViewById(R.id.mProgressBar);
		stocknametxt = (TextView) findViewById(R.id.stocknametxt);
		buytxt = (TextView) findViewById(R.id.buytxt);
		selltxt = (TextView) findViewById(R.id.selltxt);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		btnsave = (Button) findViewById(R.id.btnsave);
		text_price_uom = (TextView) findViewById(R.id.text_price_uom);
		text_uom = (TextView) findViewById(R.id.text_uom);
		type_more = (RadioButton) findViewById(R.id.type_more);
		type_empty = (RadioButton) findViewById(R.id.type_empty);
		status_in = (RadioButton) findViewById(R.id.status_in);
		status_out = (RadioButton) findViewById(R.id.status_out);
		qualityTxt = (EditText) findViewById(R.id.qualityTxt);
		priceTxt = (EditText) findViewById(R.id.priceTxt);
		type_more.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each pair of listeners writes the same code from both sides, so switching
				// between the two buttons gives the same value whichever callback fires last.
				if(isChecked){
					bullbear = "0";
				}else{
					bullbear = "1";
				}
			}
		});
		type_empty.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					bullbear = "1";
				}else{
					bullbear = "0";
				}
			}
		});
		status_in.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					salesbuy = "1";
				}else{
					salesbuy = "0";
				}
			}
		});
		status_out.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					salesbuy = "0";
				}else{
					salesbuy = "1";
				}
			}
		});
		btnsave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read at tap time and sent as typed, neither trimmed nor parsed;
				// the blank check below is the only validation.
				quality = qualityTxt.getText().toString();
				price = priceTxt.getText().toString();
				// Blank means empty after trim, so "  " is rejected; quantity is checked first, so
				// only one toast shows at a time.
				if(quality == null || "".equals(quality.trim())){
					Toast.makeText(context, "请输入品种数量", Toast.LENGTH_SHORT).show();
				}else if(price == null || "".equals(price.trim())){
					Toast.makeText(context, "请输入品种价格", Toast.LENGTH_SHORT).show();
				}else{
					AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>(){
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							mProgressBar.setVisibility(View.VISIBLE);
						}
						@Override
						protected String doInBackground(Void... params) {
							// Blocking call on the background thread; the codes and text are read
							// from fields, so it sends their values at the moment the task runs.
							return HTTPRequestHelper.setAccounting(account, stockid, itemid, quality, price, salesbuy, bullbear);// 阻塞方法
						}
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							// A null result shows no toast, and the progress bar is hidden in
							// either case.
							if(result != null){
								try {
									JSONObject jo = new JSONObject(result);
									if(jo.has("status")){
										String status = jo.getString("status");
										// Status "0" closes the form; any other status shows the
										// add-failure toast, and a response without a status or
										// with bad JSON shows the generic failure string.
										if("0".equals(status)){
											Toast.makeText(context, "添加特仓成功", Toast.LENGTH_SHORT).show();
											finish();
										}else{
											Toast.makeText(context, "添加特仓失败", Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(context, context.getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(context, context.getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
								}
							}
							mProgressBar.setVisibility(View.GONE);
						}
					};
					asyncTask.execute(null, null, null);
				}
			}
		});
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				RecordActivity.this.finish();
			}
		});
		// The extras must be read before initDetail and initUom, which both depend on stockid.
		Intent inten = RecordActivity.this.getIntent();
		stockid = inten.getStringExtra("stockid");
		stockName = inten.getStringExtra("stockname");
		initDetail();
		initUom();
	}
	/*
	 * 显示商品的数量单位和价格单位
	 */
	private void initUom() {
		// Runs on the main thread, and the result of getProduct is used directly, so a local row
		// for stockid must exist.
		SQLiteDatabase db = DatabaseHelper.open(context);
		MyStockVO item = DatabaseHelper.getProduct(db, stockid);
		// A null unit leaves that label with its layout text.
		if(item.getUom() != null){
			text_uom.setText(item.getUom());
		}
		if(item.getPriceUom() != null){
			text_price_uom.setText(item.getPriceUom());
		}
		
	}
	
	/**
	 * 获取详情
	 */
	private void initDetail() {
		// The name is shown immediately from the extra, before any network reply.
		stocknametxt.setText(stockName);// 设置顶部商品名称
		// Cancels an earlier detail load that has not already been cancelled before starting a new
		// one.
		if (receiveDetailTask != null
				&& receiveDetailTask.isCancelled() == false) {
			receiveDetailTask.cancel(true);
			receiveDetailTask = null;
		}
		receiveDetailTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getFutureDetail(stockid);// 阻塞方法
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply leaves the quote labels unchanged; a parse error is printed and
				// likewise changes nothing.
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject data = jo.getJSONObject("data");
						if(data.has("margin")){
							String margin = data.getString("margin");
							if(Float.parseFloat(margin)>0){//保证金
								
							}
						}
						// The "s" and "b" values are shown exactly as the server sent them, with
						// no number formatting.
						if(data.has("s")){
							String s = data.getString("s");// 卖一
							selltxt.setText(s);
						}
						if(data.has("b")){
							String b = data.getString("b");// 买一
							buytxt.setText(b);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(null, null, null);
	}
}
