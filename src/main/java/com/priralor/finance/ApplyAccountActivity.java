/*
 * Shows an account-opening form with a tab strip of investment categories and posts the filled
 * form to a server. onCreate fills a title list and a title-to-InvestInfo map, then hands the list
 * and mHandler to the pager adapter. It selects tab 0 by posting a message to that handler.
 * handleMessage turns a tab position into shown info: it marks the adapter, fills the description,
 * exchange and contact views from the map, and shows the free-text category field only on the last
 * tab. The apply button checks the name and phone, sends the form on an AsyncTask, and closes the
 * screen when the reply's status is "0".
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priralor.finance.adapter.IFutureHomeNavViewPagerAdapter;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplyAccountActivity extends Activity {

	/**
	 * 姓名
	 */
	private EditText et_rlname;

	/**
	 * 电话
	 */
	private EditText et_phone;

	/**
	 * qq
	 */
	private EditText et_qq;

	/**
	 * 其它
	 */
	private EditText et_remark;

	/**
	 * scrollView
	 */
	private ScrollView scrollView;

	private Context mContext;

	/**
	 * 投资品类
	 */
	private EditText invest_category;

	/**
	 * 交易所
	 */
	private TextView invest_exchange;

	/**
	 * 描述
	 */
	private TextView invest_description;

	/**
	 * 服务热线
	 */
	private TextView invest_contactWay;

	/**
	 * 投资方式
	 */
	private IFutureHomeNavViewPagerAdapter mNavAdapter;

	private int preSelectedId;

	/**
	 * Tab titles in display order. The index of a title is the tab position carried in handler
	 * messages and returned by the adapter, and the last entry is the custom tab whose category
	 * comes from the free-text field.
	 */
	private final List<String> titleList = new ArrayList<String>(8);

	/**
	 * Keyed by title, so duplicate titles in titleList share one entry; onCreate adds one entry
	 * per distinct title, five in all, so every title in the list finds its info.
	 */
	private final Map<String, InvestInfo> investInfoMap = new HashMap<String, InvestInfo>(8);

	/**
	 * 投资等级
	 */
	private String investlevel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes right after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kaihu_activity);
		mContext = this;

		scrollView = (ScrollView) findViewById(R.id.apply_scrollView);

		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 获取基本信息
		et_rlname = (EditText) findViewById(R.id.et_rlname);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_qq = (EditText) findViewById(R.id.et_qq);
		invest_category = (EditText) findViewById(R.id.name);
		invest_exchange = (TextView) findViewById(R.id.platform_text);
		invest_description = (TextView) findViewById(R.id.desc);
		invest_contactWay = (TextView) findViewById(R.id.phoneTxt);

		// 将标签中第5个字符标红
		TextView tv1=(TextView)findViewById(R.id.tv_name);
		TextView tv2=(TextView)findViewById(R.id.tv_phone);
		ForegroundColorSpan colorSpan= new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder ssb = new SpannableStringBuilder(tv1.getText().toString());
		SpannableStringBuilder ssb2 = new SpannableStringBuilder(tv2.getText().toString());
		// Indices 4 to 5 cover exactly the fifth character, so both labels need at least five
		// characters or setSpan throws.
		ssb.setSpan(colorSpan, 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb2.setSpan(colorSpan, 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv1.setText(ssb);
		tv2.setText(ssb2);

		titleList.clear();
		titleList.add("天通银");
		titleList.add("粤贵银");
		titleList.add("原油");
		titleList.add("T+D");
		titleList.add("粤贵银");
		titleList.add("原油");
		titleList.add("T+D");
		// Positions run 0 to 7; positions 4 to 6 repeat the titles at 1 to 3 and so show the same
		// info, and position 7 is the custom tab.
		titleList.add("其它");

		investInfoMap.clear();
		investInfoMap.put("天通银", new InvestInfo("连24小时交易，资金银行托管，12.5-20倍杠杆。双边交易",
				"交 易 所 ：天津贵金属交易所", "联系方式：4000-000-000"));
		investInfoMap.put("粤贵银", new InvestInfo("支持安卓，苹果手机交易，杠杆最低12.5倍的，开户简单，可做原油。",
				"交 易 所 ：广东贵金属交易所", "联系方式：4000-000-000"));
		investInfoMap.put("原油", new InvestInfo(
				"液体黄金，中石化，中石油监管，5-25倍杠杆，3w门槛，支持全国网上快速开户!",
				"交 易 所 ：北京石油交易所", "联系方式：4000-000-000"));
		investInfoMap.put("T+D", new InvestInfo("双向交易，保证金模式，直接线上操作",
				"交 易 所 ：各银行可开通", "联系方式：4000-000-000"));
		// The custom tab has empty exchange text and a null contact, which the contact TextView
		// shows as empty.
		investInfoMap.put("其它", new InvestInfo("输入您想投资的品种", "", null));

		// mHandler is set by a field initializer, so it already exists here even though it is
		// declared below onCreate.
		mNavAdapter = new IFutureHomeNavViewPagerAdapter(this, titleList, mHandler);
		((ViewPager) findViewById(R.id.navviewpager)).setAdapter(mNavAdapter);

		// Tab 0 starts selected so getSelectedPosition returns a valid index before any tap, and
		// shows its info as a tap on it would.
		mNavAdapter.setSelectedPosition(0);
		mHandler.sendMessage(mHandler.obtainMessage(1, 0, 0));
		// 联系我们
		findViewById(R.id.tv_phone1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String
						.format("tel:%s", "13800000000")));
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_phone2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String
						.format("tel:%s", "13800000001")));
				startActivity(intent);
			}
		});
		// 提交开户申请
		findViewById(R.id.btn_apply).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked, name before phone, so one tap shows at most one
				// toast; QQ and remark may be empty.
				if (et_rlname.getText().length() == 0) {
					Toast.makeText(ApplyAccountActivity.this, "您还未输入姓名", Toast.LENGTH_SHORT).show();
				} else if (et_phone.getText().length() == 0) {
					Toast.makeText(ApplyAccountActivity.this, "您还未输入手机号码", Toast.LENGTH_SHORT).show();
				} else {
					final String invest_method;
					int position = mNavAdapter.getSelectedPosition();
					// With eight titles, position 7 takes the typed category text, which may be
					// empty, instead of the title.
					if (position == (titleList.size() - 1)) {
						invest_method = invest_category.getText().toString();
					} else {
						invest_method = titleList.get(position);
					}

					// Captured as final strings on the UI thread so the background task works with
					// fixed values.
					final String contactname = et_rlname.getText().toString();
					final String phoneno = et_phone.getText().toString();
					final String remarks = et_remark.getText().toString();

					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected String doInBackground(Void... params) {
							// QQ is read here, when the task runs, rather than captured with the
							// other fields.
							return HTTPRequestHelper.postOpenAccount(remarks, invest_method, contactname, phoneno, et_qq.getText().toString());
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							try {
								// A reply that is not a JSON object, or that lacks message or
								// status, throws and falls to the catch, which shows a generic
								// error and keeps the screen open.
								JSONObject jo = new JSONObject(result);
								String message = jo.getString("message");
								Toast.makeText(ApplyAccountActivity.this, message, Toast.LENGTH_SHORT).show();
								// Only status "0" closes the screen; any other status leaves the
								// form filled after the server's message is shown.
								if (jo.getString("status").equals("0")) {
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(ApplyAccountActivity.this, R.string.msg_exception, Toast.LENGTH_SHORT).show();
							}
						}
					};
					// The three nulls fill the Void varargs; each tap builds and starts a new
					// task, so repeated taps send separate requests.
					task.execute(null, null, null);
				}
			}
		});

		//滚动时隐藏键盘
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// This listener fires on each scroll change, so the keyboard is dismissed as soon
				// as the form moves.
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(ApplyAccountActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/**
	 * 投资等级选择处理消息队列
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//点击tab一定要隐藏键盘
			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(ApplyAccountActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			int position = msg.arg1;
			// Setting the adapter's selection here keeps getSelectedPosition, which the apply
			// button reads, in step with the info shown.
			mNavAdapter.setSelectedPosition(position);
			InvestInfo info = investInfoMap.get(titleList.get(position));
			invest_description.setText(info.getDescription());
			invest_exchange.setText(info.getExchange());
			invest_contactWay.setText(info.getContactWay());
			// With eight titles, position 7 shows the category field, and positions 0 to 6 take it
			// out of the layout with GONE.
			invest_category.setVisibility(position == titleList.size() - 1 ? View.VISIBLE : View.GONE);
		}
	};
}
