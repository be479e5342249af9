/*
 * Shows a candlestick chart for one product, with nine selectable time cycles, an MA or BOLL
 * overlay on the price chart, and a lower chart that rotates between MACD, RSI and KDJ. initView
 * fetches the candle list for the chosen cycle in the background. It keeps the full list in ohlc
 * and the part after the first startIndex bars in sub_ohlc, then rebuilds every indicator series
 * and chart from them, so each series is index-aligned with sub_ohlc. mHandler is handed to the
 * cycle pager, the product filter list, the popup and the charts; its message codes switch
 * product, show one bar's values, reset the filter arrow, rotate the lower chart or select a
 * cycle. A repeating detail request fills the landscape quote header and then reloads the candles,
 * and every touch on a chart is copied to all four charts so they scroll and zoom together.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priralor.finance.ChartActivity;
import com.priralor.finance.R;
import com.priralor.finance.SettingTipsActivity;
import com.priralor.finance.adapter.BourseProductListViewItemAdapter;
import com.priralor.finance.adapter.IFutureCycleTypeViewPagerAdapter;
import com.priralor.finance.chart.entity.DateValueEntity;
import com.priralor.finance.chart.entity.LineEntity;
import com.priralor.finance.chart.entity.OHLCEntity;
import com.priralor.finance.chart.entity.StickEntity;
import com.priralor.finance.chart.event.ChartMotionEvent;
import com.priralor.finance.chart.view.MASlipCandleStickChart;
import com.priralor.finance.chart.view.MASlipMinusStickChart;
import com.priralor.finance.chart.view.SlipLineChart;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.quickaction.QuickAction;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ValidFragment is suppressed because the fragment also has a constructor with arguments; the
 * fragment itself is the touch listener of all four charts.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ChartKLineFragment extends CustomFragment implements
		OnTouchListener {
	// Text labels of the nine cycle tabs, in the same order as cycleTypeIDs; NavClickListener
	// tints only the chosen one.
	private TextView btn_m_text, btn_w_text, btn_d_text, btn_1_text,
			btn_5_text, btn_15_text, btn_30_text, btn_60_text, btn_240_text;
	// Marker views under each tab; NavClickListener makes only the selected tab's marker visible.
	private View btn_m_selector, btn_w_selector, btn_d_selector, btn_1_selector,
			btn_5_selector, btn_15_selector, btn_30_selector, btn_60_selector,
			btn_240_selector;
	// Readouts for the bar under the cursor: prices, MA and BOLL values, MACD, RSI and KDJ values.
	// The _landscape views belong to the landscape layout, and sell_landscape, margin_mp_landscape
	// and date_landscape are filled by initDetail.
	private TextView titleTxt, txt_ma5, txt_ma10, txt_ma25, txt_dif, txt_dea,
			txt_macd, txt_rsi6, txt_rsi12, txt_kdj, txt_d, txt_j, txt_upper,txt_mid, txt_lower,
			open, close, high, low, high_title, low_title,open_landscape, close_landscape, mp,date_landscape,
			sell_landscape,margin_mp_landscape,mp_title,high_landscape,low_landscape,title_landscape;
	private LinearLayout backBtn, nav_layout,nav_layout_landscape;
	// Legend rows for the BOLL and MA overlays; the switch buttons show one and hide the other.
	LinearLayout boll_layout,ma_layout;
	private ImageView icon_filter,icon_landscape;
	// btn_switch's text names the overlay it will switch to, not the one on show: "BOLL" means the
	// MA lines are drawn. Both buttons read and change only btn_switch's text, and
	// initMASlipCandleStickChart reads it to keep the overlay across reloads.
	Button btn_switch,btn_switch_landscape;

	ProgressBar mProgressBar;
	MASlipCandleStickChart maslipcandlestickchart;
	MASlipMinusStickChart maslipminusstickchart;
	// The lower area shows one of maslipminusstickchart (MACD), rsilinechart and kdjlinechart at a
	// time; refreshSecondChart picks which.
	SlipLineChart rsilinechart, kdjlinechart;

	private Context mContext;

	private View view;
	private View rootView;
	// Popup holding filterView; it is built again on each open, with any earlier one dismissed
	// first.
	private QuickAction mQuickAction;
	public Dialog popupDialog;

	private StockVO stockVO;
	// Current product; both values are replaced when message -1 arrives, and stockId is sent with
	// every request.
	public String stockName;
	public String stockId;

	URL url;
	ProgressDialog progressDialog;
	// Read from preferences in onCreateView; the quota overlay is fetched only when it is not
	// empty.
	private String account;

	private ViewPager mViewPager, mNavViewPager;
	// Tab adapter for the cycles; NavClickListener keeps its selection in step through
	// setSelectedPos.
	private IFutureCycleTypeViewPagerAdapter mAdapter;

	LinearLayout macd_layout, kdj_layout,
			rsi_layout;

	// Full candle list for the current cycle and product, replaced by each load. The first
	// startIndex entries only supply history for the indicator windows and are not drawn.
	List<OHLCEntity> ohlc;
	// ohlc without its first startIndex entries. The candle chart draws this list, and index k in
	// every indicator series refers to its bar k.
	List<OHLCEntity> sub_ohlc=new ArrayList<>();
	// Leading bars kept out of view so indicator windows have history. DIF reaches furthest back,
	// to i-25, so this must stay at least 25 or ohlc.get would be called with a negative index.
	int startIndex = 35;

	// String resources for the tab titles, index-aligned with cycleTypeIDs.
	private int[] cycleTypeNames = { R.string.yuexian, R.string.zhouxian,
			R.string.rixian, R.string.yifenzhong, R.string.wufenzhong,
			R.string.shiwufenzhong, R.string.sanshifenzhong,
			R.string.yixiaoshi, R.string.sixiaoshi };

	// Cycle codes sent to the server, indexed by currentPos and in the same order as the tabs and
	// cycleTypeNames.
	private String[] cycleTypeIDs = { "M", "W", "D", "1", "5", "15", "30", "60",
			"240" };
	private final String TYPE_1_MINS = "1";
	private final String TYPE_15_MINS = "15";
	private final String TYPE_30_MINS = "30";
	private final String TYPE_DAY = "D";
	private final String TYPE_MONTH = "M";
	// Index in sub_ohlc of the first bar on screen. It is set so the newest 50 bars show, and all
	// four charts receive the same value so they start aligned.
	int displayFrom = 0;

	BourseProductListViewItemAdapter filterAdapter;
	ListView bourse_product_listview;
	View filterView = null;
	// Products listed in the filter popup, built from the database rows with bourse code "0".
	List<MyStockVO> currentBourseProductList = new ArrayList<MyStockVO>();
	// Selected cycle index into cycleTypeIDs; reloads after a product change or a detail refresh
	// use it.
	private int currentPos = 0;

	// Formats the readouts; switched between two and four decimals by the product's digit count in
	// initFilterView and on a product change.
	DecimalFormat df = new DecimalFormat("0.00");


	// Empty constructor for instances the system creates; onCreate then reads stockId and
	// stockName from the arguments.
	public ChartKLineFragment() {
	}

	public ChartKLineFragment(String stockId, String stockName) {
		this.stockId = stockId; 
		this.stockName = stockName;
		// The values are stored as arguments as well as fields, so an instance built with the
		// empty constructor still receives them.
		keepArguments("stockId", stockId, "stockName", stockName);
	}

	// Reads back what keepArguments kept, also in a fragment the system made again.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stockId = getArguments().getString("stockId");
		stockName = getArguments().getString("stockName");
	}

	// Overlay series for the candle chart, rebuilt on each load by initMAData and initBollData;
	// each holds three lines sized like sub_ohlc.
	List<LineEntity<Float>> ma_lines=null;
	List<LineEntity<Float>> boll_lines=null;
	
	// Message codes: -1 switches product using stockId and stockName in the data, -2 shows the bar
	// whose date is in "t", -3 resets the filter arrow, -4 rotates the lower chart, and any other
	// what is taken as a tab index.
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Product change. The product's digit count in the database picks the number format
			// before the reload, so readouts for the new data already use it.
			if (msg.what == -1) {
				stockId = msg.getData().getString("stockId");
				stockName = msg.getData().getString("stockName");
				// 更新筛选列表显示当前产品
				if (filterAdapter != null) {
					filterAdapter.setCurrentStockId(stockId);
				}
				titleTxt.setText(stockName);
				title_landscape.setText(stockName);
				SQLiteDatabase db = DatabaseHelper.open(mContext);
				MyStockVO item = DatabaseHelper.getProduct(db,
						stockId);
				if(item.getDigitnumber()==4){
					df = new DecimalFormat("0.0000");
					Constants.decimal_format=4;
				}else{
					df = new DecimalFormat("0.00");
					Constants.decimal_format=2;
				}
				// The activity's static ichart also gets the new product, then the charts reload
				// for the same cycle through cycleTypeIDs[currentPos].
				ChartActivity.ichart.updateStockInfo(stockId, stockName);
				initView(cycleTypeIDs[currentPos]);
			} else if(msg.what==-2){
				String t = msg.getData().getString("t");
				initPriceStatus(t);
			}else if(msg.what==-3){
				icon_filter.setImageResource(R.drawable.icon_down);
			}else if(msg.what==-4){
				refreshSecondChart();
			}else{
				// Codes 0 to 8 replay the matching tab's click, which repeats the highlight, the
				// adapter selection and the load. Example: what 2 clicks the day tab and loads
				// cycle "D".
				if (mAdapter != null) {
					currentPos = msg.what;
					if (currentPos == 0) {
						btn_m_text.callOnClick();
					} else if (currentPos == 1) {
						btn_w_text.callOnClick();
					} else if (currentPos == 2) {
						btn_d_text.callOnClick();
					} else if (currentPos == 3) {
						btn_1_text.callOnClick();
					} else if (currentPos == 4) {
						btn_5_text.callOnClick();
					} else if (currentPos == 5) {
						btn_15_text.callOnClick();
					} else if (currentPos == 6) {
						btn_30_text.callOnClick();
					} else if (currentPos == 7) {
						btn_60_text.callOnClick();
					} else if (currentPos == 8) {
						btn_240_text.callOnClick();
					}
				}
			}
		}
	};

	// Preferences holding the account, the analysis-data flag and the first K-line visit flag.
	SharedPreferences sp = null;

	// Binds views and listeners, starts the first load through message 2 and the detail refresh
	// through updatePosition, and builds the filter popup.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		sp = this.getActivity().getSharedPreferences("sp_ifuture.sp",
				Context.MODE_PRIVATE);
		account = sp.getString("ACCOUNT", "");
		// Defaults to "Y", so the buying, selling, line and target values are fetched unless the
		// stored value differs.
		is_opened_analysis_data=sp.getString("KEY_OPEN_ANALYSIS_DATA", "Y");
		rootView = inflater.inflate(R.layout.chart_kline_fragment, container,
				false);

		nav_layout = (LinearLayout) rootView.findViewById(R.id.nav_layout);
		nav_layout_landscape = (LinearLayout) rootView.findViewById(R.id.nav_layout_landscape);
		
		btn_m_text = (TextView) rootView.findViewById(R.id.btn_m_text);
		btn_w_text = (TextView) rootView.findViewById(R.id.btn_w_text);
		btn_d_text = (TextView) rootView.findViewById(R.id.btn_d_text);
		btn_1_text = (TextView) rootView.findViewById(R.id.btn_1_text);
		btn_5_text = (TextView) rootView.findViewById(R.id.btn_5_text);
		btn_15_text = (TextView) rootView.findViewById(R.id.btn_15_text);
		btn_30_text = (TextView) rootView.findViewById(R.id.btn_30_text);
		btn_60_text = (TextView) rootView.findViewById(R.id.btn_60_text);
		btn_240_text = (TextView) rootView.findViewById(R.id.btn_240_text);

		btn_m_selector = rootView.findViewById(R.id.btn_m_selector);
		btn_w_selector = rootView.findViewById(R.id.btn_w_selector);
		btn_d_selector = rootView.findViewById(R.id.btn_d_selector);
		btn_1_selector = rootView.findViewById(R.id.btn_1_selector);
		btn_5_selector = rootView.findViewById(R.id.btn_5_selector);
		btn_15_selector = rootView.findViewById(R.id.btn_15_selector);
		btn_30_selector = rootView.findViewById(R.id.btn_30_selector);
		btn_60_selector = rootView.findViewById(R.id.btn_60_selector);
		btn_240_selector = rootView.findViewById(R.id.btn_240_selector);

		open = (TextView) rootView.findViewById(R.id.open);
		open_landscape = (TextView) rootView.findViewById(R.id.open_landscape);
		close = (TextView) rootView.findViewById(R.id.close);
		close_landscape = (TextView) rootView.findViewById(R.id.close_landscape);
		mp = (TextView) rootView.findViewById(R.id.mp);
		mp_title = (TextView) rootView.findViewById(R.id.mp_title);
		high = (TextView) rootView.findViewById(R.id.high);
		high_landscape = (TextView) rootView.findViewById(R.id.high_landscape);
		low = (TextView) rootView.findViewById(R.id.low);
		low_landscape = (TextView) rootView.findViewById(R.id.low_landscape);
		
		high_title = (TextView) rootView.findViewById(R.id.high_title);
		low_title = (TextView) rootView.findViewById(R.id.low_title);

		backBtn = (LinearLayout) rootView.findViewById(R.id.backBtn);
		btn_switch = (Button) rootView.findViewById(R.id.btn_switch);
		btn_switch_landscape = (Button) rootView.findViewById(R.id.btn_switch_landscape);
		date_landscape = (TextView) rootView.findViewById(R.id.date_landscape);
		sell_landscape = (TextView) rootView.findViewById(R.id.sell_landscape);
		margin_mp_landscape = (TextView) rootView.findViewById(R.id.margin_mp_landscape);
		
		
		// Only these three views use MyClickListener; the tabs use NavClickListener.
		backBtn.setOnClickListener(MyClickListener);
		btn_switch.setOnClickListener(MyClickListener);
		btn_switch_landscape.setOnClickListener(MyClickListener);

		btn_m_text.setOnClickListener(NavClickListener);
		btn_w_text.setOnClickListener(NavClickListener);
		btn_d_text.setOnClickListener(NavClickListener);
		btn_1_text.setOnClickListener(NavClickListener);
		btn_5_text.setOnClickListener(NavClickListener);
		btn_15_text.setOnClickListener(NavClickListener);
		btn_30_text.setOnClickListener(NavClickListener);
		btn_60_text.setOnClickListener(NavClickListener);
		btn_240_text.setOnClickListener(NavClickListener);

		titleTxt = (TextView) rootView.findViewById(R.id.titleTxt);
		title_landscape = (TextView) rootView.findViewById(R.id.title_landscape);
		
		txt_ma5 = (TextView) rootView.findViewById(R.id.txt_ma5);
		txt_ma10 = (TextView) rootView.findViewById(R.id.txt_ma10);
		txt_ma25 = (TextView) rootView.findViewById(R.id.txt_ma25);

		txt_dif = (TextView) rootView.findViewById(R.id.txt_dif);
		txt_dea = (TextView) rootView.findViewById(R.id.txt_dea);
		txt_macd = (TextView) rootView.findViewById(R.id.txt_macd);

		txt_rsi6 = (TextView) rootView.findViewById(R.id.txt_rsi6);
		txt_rsi12 = (TextView) rootView.findViewById(R.id.txt_rsi12);
		txt_kdj = (TextView) rootView.findViewById(R.id.txt_kdj);
		txt_d = (TextView) rootView.findViewById(R.id.txt_d);
		txt_j = (TextView) rootView.findViewById(R.id.txt_j);

		txt_mid=(TextView) rootView.findViewById(R.id.txt_mid);
		txt_upper=(TextView) rootView.findViewById(R.id.txt_upper);
		txt_lower=(TextView) rootView.findViewById(R.id.txt_lower);
		
		icon_filter = (ImageView) rootView.findViewById(R.id.icon_filter);
		icon_landscape = (ImageView) rootView.findViewById(R.id.icon_landscape);

		titleTxt.setText(stockName);
		title_landscape.setText(stockName);
		
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);
		maslipcandlestickchart = (MASlipCandleStickChart) rootView
				.findViewById(R.id.maslipcandlestickchart);
		maslipcandlestickchart.updateSize(getActivity());
		maslipminusstickchart = (MASlipMinusStickChart) rootView
				.findViewById(R.id.maslipminusstickchart);
		maslipminusstickchart.updateSize(getActivity());
		rsilinechart = (SlipLineChart) rootView.findViewById(R.id.rsilinechart);

		rsilinechart.updateSize(getActivity());

		kdjlinechart = (SlipLineChart) rootView.findViewById(R.id.kdjlinechart);
		kdjlinechart.updateSize(getActivity());

		macd_layout = (LinearLayout) rootView.findViewById(R.id.macd_layout);
		kdj_layout = (LinearLayout) rootView.findViewById(R.id.kdj_layout);
		rsi_layout = (LinearLayout) rootView.findViewById(R.id.rsi_layout);
		boll_layout = (LinearLayout) rootView.findViewById(R.id.boll_layout);
		ma_layout = (LinearLayout) rootView.findViewById(R.id.ma_layout);

		// The fragment receives every touch on all four charts and forwards it in onTouch.
		maslipcandlestickchart.setOnTouchListener(this);
		maslipminusstickchart.setOnTouchListener(this);

		rsilinechart.setOnTouchListener(this);
		kdjlinechart.setOnTouchListener(this);

		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

		// The adapter receives mHandler, whose default branch turns a tab index into the matching
		// click.
		mAdapter = new IFutureCycleTypeViewPagerAdapter(mContext, cycleTypeNames,mHandler);

		mViewPager.setAdapter(mAdapter);

		// what 2 reaches the default branch and clicks the day tab, starting the first load.
		// Because it is posted, it runs only after onCreateView returns, when initFilterView has
		// already set df and filterAdapter.
		mHandler.sendEmptyMessage(2);

		// Manual rotation buttons. After the orientation is requested, hideOrShow runs at once
		// with the configuration current at that moment.
		rootView.findViewById(R.id.btn_portrait).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ChartActivity.ichart
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						hideOrShow();
					}
				});
		rootView.findViewById(R.id.btn_landscape).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ChartActivity.ichart
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						hideOrShow();
					}
				});
		// The buttons are shown only when auto-rotate is off (ACCELEROMETER_ROTATION is 0) and are
		// hidden when it is on.
		int flag = Settings.System.getInt(getActivity()
				.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if (flag == 0) {
			rootView.findViewById(R.id.btn_portrait).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btn_landscape).setVisibility(
					View.VISIBLE);
		} else {
			rootView.findViewById(R.id.btn_portrait).setVisibility(View.GONE);
			rootView.findViewById(R.id.btn_landscape).setVisibility(View.GONE);
		}
		// Picks the portrait or landscape layout for the current orientation before any data
		// arrives.
		hideOrShow();

		// Starts the detail request. Its completion loads the candles again, and it schedules
		// itself again when REFRESH_DURATION is positive.
		updatePosition();
		// Must run after rootView is set, because it attaches the click listener to filter_layout
		// inside it.
		initFilterView(inflater);

		return rootView;
	}
	
	// Fills every readout for the first bar of sub_ohlc whose date equals t, using that bar's
	// index i in ma_lines, boll_lines, DIF, DEA, data and the RSI and KDJ lines, which are all
	// sized like sub_ohlc. Nothing changes when no date matches, and t must not be null.
	private void initPriceStatus(String t){
		for(int i=0;i<sub_ohlc.size();i++){
			OHLCEntity item = sub_ohlc.get(i);
			if(t.equals(item.getDate())){
				open.setText(""+item.getOpen());
				close.setText(""+item.getClose());
				high.setText(""+item.getHigh());
				low.setText(""+item.getLow());
				
				open_landscape.setText(""+item.getOpen());
				close_landscape.setText(""+item.getClose());
				high_landscape.setText(""+item.getHigh());
				low_landscape.setText(""+item.getLow());
				
				// Colors compare against the bar's open: above is red, below is green, equal is
				// white. Example: open 10.00 and close 10.50 give (10.50-10.00)/10.00*100 = 5.00%,
				// shown in red.
				if(item.getClose()>0d){
					double margin_percent=(item.getClose() - item.getOpen()) / item.getOpen() * 100d;
					mp.setText(df.format(margin_percent)+"%");
					
					if(item.getClose() - item.getOpen() >0){
						mp.setTextColor(mContext.getResources().getColor(R.color.red));
						close.setTextColor(mContext.getResources().getColor(R.color.red));
						close_landscape.setTextColor(mContext.getResources().getColor(R.color.red));
					}else if(item.getClose() - item.getOpen()<0){
						mp.setTextColor(mContext.getResources().getColor(R.color.green));
						close.setTextColor(mContext.getResources().getColor(R.color.green));
						close_landscape.setTextColor(mContext.getResources().getColor(R.color.green));
					}else{
						mp.setTextColor(mContext.getResources().getColor(R.color.white));
						close.setTextColor(mContext.getResources().getColor(R.color.white));
						close_landscape.setTextColor(mContext.getResources().getColor(R.color.white));
					}
					// Low and high are colored by the same rule relative to the open, so a low
					// above the open is red.
					if(item.getLow()-item.getOpen()>0){
						low.setTextColor(mContext.getResources().getColor(R.color.red));
						low_landscape.setTextColor(mContext.getResources().getColor(R.color.red));
					}else if(item.getLow()-item.getOpen()<0){
						low.setTextColor(mContext.getResources().getColor(R.color.green));
						low_landscape.setTextColor(mContext.getResources().getColor(R.color.green));
					}else{
						low.setTextColor(mContext.getResources().getColor(R.color.white));
						low_landscape.setTextColor(mContext.getResources().getColor(R.color.white));
					}
					if(item.getHigh()-item.getOpen()>0){
						high.setTextColor(mContext.getResources().getColor(R.color.red));
						high_landscape.setTextColor(mContext.getResources().getColor(R.color.red));
					}else if(item.getHigh()-item.getOpen()<0){
						high.setTextColor(mContext.getResources().getColor(R.color.green));
						high_landscape.setTextColor(mContext.getResources().getColor(R.color.green));
					}else{
						high.setTextColor(mContext.getResources().getColor(R.color.white));
						high_landscape.setTextColor(mContext.getResources().getColor(R.color.white));
					}
					
				}
				
				// The size checks guard each line. MA lines are stored MA5, MA10, MA20 in that
				// order, and the third one goes to txt_ma25.
				if(ma_lines.size()>0){
					txt_ma5.setText(df.format(ma_lines.get(0).getLineData().get(i)));	
				}
				if(ma_lines.size()>1){
					txt_ma10.setText(df.format(ma_lines.get(1).getLineData().get(i)));
				}
				if(ma_lines.size()>2){
					txt_ma25.setText(df.format(ma_lines.get(2).getLineData().get(i)));
				}
				// BOLL lines are stored MID, UPPER, LOWER, as built in initBollData.
				if(boll_lines.size()>0){
					txt_mid.setText(df.format(boll_lines.get(0).getLineData().get(i)));	
				}
				if(boll_lines.size()>1){
					txt_upper.setText(df.format(boll_lines.get(1).getLineData().get(i)));
				}
				if(boll_lines.size()>2){
					txt_lower.setText(df.format(boll_lines.get(2).getLineData().get(i)));
				}
				txt_dif.setText(df.format(DIF.getLineData().get(i)));
				txt_dea.setText(df.format(DEA.getLineData().get(i)));
				// A MACD stick keeps a positive value in high and a zero or negative one in low
				// (see initMACD), so whichever side is set is shown.
				if(data.get(i).getHigh()>0){
					txt_macd.setText(df.format(data.get(i).getHigh()));	
				}else{
					txt_macd.setText(df.format(data.get(i).getLow()));
				}

				txt_rsi6.setText("(" + df.format(RSI6.getLineData().get(i).getValue())
						+ ")");
				txt_rsi12.setText("(" + df.format(RSI12.getLineData().get(i).getValue())
						+ ")");
				txt_kdj.setText("(" + df.format(KDJ_K_Items.getLineData().get(i).getValue())
						+ ")");
				txt_d.setText("(" + df.format(KDJ_D_Items.getLineData().get(i).getValue())
						+ ")");
				txt_j.setText("(" + df.format(KDJ_J_Items.getLineData().get(i).getValue())
						+ ")");	
				break;
			}
		}
	}
	
	// Builds the product list for the popup from the database and attaches the popup to
	// filter_layout. It also sets df from the current product's digit count, which the first
	// readouts rely on.
	private void initFilterView(LayoutInflater inflater) {
		filterView = inflater
				.inflate(R.layout.bourse_product_filter, null, false);
		bourse_product_listview = (ListView) filterView
				.findViewById(R.id.bourse_product_listview);

		SQLiteDatabase db = DatabaseHelper.open(mContext);
		// Each row with bourse code "0" is copied into a MyStockVO that holds only the id and the
		// name.
		List<StockVO> tempHomeFutureVOs = DatabaseHelper.getHomeItemByBourseCode(db,
				"0");
		currentBourseProductList.clear();
		for (StockVO item : tempHomeFutureVOs) {
			MyStockVO stockVO = new MyStockVO();
			stockVO.setStockId(item.getStockId());
			stockVO.setStockName(item.getName());
			currentBourseProductList.add(stockVO);
		}
		
		MyStockVO item = DatabaseHelper.getProduct(db,
				stockId);
		// Four digits selects "0.0000", so 1.23456 shows as 1.2346; any other count uses "0.00".
		if(item.getDigitnumber()==4){
			df = new DecimalFormat("0.0000");
			Constants.decimal_format=4;
		}else{
			df = new DecimalFormat("0.00");
			Constants.decimal_format=2;
		}

		// The adapter gets stockId to mark the current item, and mHandler, whose -1 branch expects
		// stockId and stockName in the message data.
		filterAdapter = new BourseProductListViewItemAdapter(getActivity(),
				currentBourseProductList, stockId, mHandler);
		bourse_product_listview.setAdapter(filterAdapter);

		rootView.findViewById(R.id.filter_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Any earlier popup is closed first with its reset turned off, so at most
						// one is open. The arrow turns to icon_up here, and message -3 turns it
						// back to icon_down.
						if (mQuickAction != null) {
							mQuickAction.setNeedReset(false);
							mQuickAction.dismiss();
							mQuickAction = null;
						}
						icon_filter.setImageResource(R.drawable.icon_up);
						mQuickAction = new QuickAction(mContext, false,
								3);
						mQuickAction.setmHandler(mHandler);
						mQuickAction.setNeedReset(true);
						mQuickAction.addView(filterView);
						mQuickAction.showFilter(v);
					}
				});

	}

	// Current candle load; each initView call replaces it, and onDetach cancels it.
	private AsyncTask<Void, Void, String> receiveDataTask;

	// Any running load is cancelled before a new one starts, so a slow reply for an older cycle
	// cannot be applied. onPostExecute replaces ohlc and rebuilds sub_ohlc on the UI thread, which
	// draws them.
	private void initView(final String cycleType) {
		if (receiveDataTask != null && !receiveDataTask.isCancelled()) {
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
				return HTTPRequestHelper.getCandleStickList(mContext,
						stockId, cycleType);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				ohlc = HTTPResponseParser.parseGetCandleStickList(mContext,
						result, stockId, cycleType);
				sub_ohlc.clear();
				// Bars are kept only when there are more than startIndex of them; with 35 or
				// fewer, sub_ohlc stays empty and the charts get empty series. Example: 100 bars
				// give a sub_ohlc of 65, which are ohlc indexes 35 to 99.
				if(ohlc.size()>startIndex){
					sub_ohlc.addAll(ohlc.subList(startIndex, ohlc.size()));
				}
				mProgressBar.setVisibility(View.GONE);
				// The candle chart must be built first, because it creates ma_lines and boll_lines
				// and sets displayFrom, which the other three charts then use.
				initMASlipCandleStickChart(cycleType);
				initMASlipMinusStickChart();
				initRSILineChart();
				initKDJLineChart();
				// Quota lines are requested only for a non-empty account.
				if (account != null && account.length() > 0) {
					initQuotaData();
				}
				if(ohlc!=null&&ohlc.size()>0){
					// The readouts start on the newest bar.
					initPriceStatus(ohlc.get(ohlc.size()-1).getDate());
				}
				
				// On the first load that completes, the tips screen opens once; the flag is
				// committed before the screen starts.
				String isFirstTimeKline =sp.getString("KEY_IS_FIRST_TIME_KLINE", "Y");
				if("Y".equals(isFirstTimeKline)){
					SharedPreferences.Editor edit=sp.edit();
					edit.putString("KEY_IS_FIRST_TIME_KLINE", "N");
					edit.commit();
					
					Intent intent = new Intent();
					intent.setClass(mContext, SettingTipsActivity.class);
					mContext.startActivity(intent); 
					((Activity)mContext).overridePendingTransition(R.anim.dync_in_from_right,R.anim.dync_out_to_left);
				}
			}

		}.execute(null, null, null);

	}
	
	// Builds Bollinger bands over ohlc from index startIndex on, so entry k belongs to bar k of
	// sub_ohlc. The middle line is the mean close of the bar and the 19 before it, and the bands
	// are that mean plus or minus twice the standard deviation of those 20 closes, divided by 20.
	// Example: ten closes of 10 and ten of 12 give a mean of 11 and a deviation of 1, so UPPER is
	// 13 and LOWER is 9.
	private void initBollData(){
		boll_lines = new ArrayList<>();
		List<Float> mid=new ArrayList<>();
		List<Float> upper=new ArrayList<>();
		List<Float> lower=new ArrayList<>();

		for(int i=startIndex;i<ohlc.size();i++){
			if(i<startIndex){
				float y = 0;
				mid.add(y);
				upper.add(y);
				lower.add(y);
			}else{
				int days=20;
				float val=0;
				for(int j=i;j>i-days;j--){
					val+=ohlc.get(j).getClose();
				}
				val=val/days;
				mid.add(val);
				
				
				double mdval =0d;
				for(int j=i;j>i-days;j--){
					float c=(float)ohlc.get(j).getClose();
					mdval+=(c-val)*(c-val);
				}
				mdval=Math.sqrt(mdval/days);
				
				upper.add((float)(val+2*mdval));
				lower.add((float)(val-2*mdval));
			}
		}
		// The order MID, UPPER, LOWER is the order initPriceStatus reads by index.
		LineEntity<Float> mid_items = new LineEntity<Float>();
		mid_items.setTitle("MID");
		mid_items.setLineColor(Color.WHITE);
		mid_items.setLineData(mid);
		boll_lines.add(mid_items);
		
		LineEntity<Float> upper_items = new LineEntity<Float>();
		upper_items.setTitle("UPPER");
		upper_items.setLineColor(Color.RED);
		upper_items.setLineData(upper);
		boll_lines.add(upper_items);
		
		LineEntity<Float> lower_items = new LineEntity<Float>();
		lower_items.setTitle("LOWER");
		lower_items.setLineColor(Color.GREEN);
		lower_items.setLineData(lower);
		boll_lines.add(lower_items);
	}
	
	
	// Builds three moving averages of the sub_ohlc closes, MA5, MA10 and MA20, in the order
	// initPriceStatus reads them.
	private void initMAData(){
		ma_lines=new ArrayList<>();

		int MA5_COLOR = Color.YELLOW;
		int MA10_COLOR = Color.WHITE;
		Color mColor = new Color();
		int MA20_COLOR = mColor.argb(255, 255, 0, 204);

		LineEntity<Float> MA5 = new LineEntity<Float>();
		MA5.setTitle("MA5");
		MA5.setLineColor(MA5_COLOR);
		MA5.setLineData(initMA(5));
		ma_lines.add(MA5);

		LineEntity<Float> MA10 = new LineEntity<Float>();
		MA10.setTitle("MA10");
		MA10.setLineColor(MA10_COLOR);
		MA10.setLineData(initMA(10));
		ma_lines.add(MA10);

		LineEntity<Float> MA20 = new LineEntity<Float>();
		MA20.setTitle("MA20");
		MA20.setLineColor(MA20_COLOR);
		MA20.setLineData(initMA(20));
		ma_lines.add(MA20);
	}

	// Rebuilds the overlay series and sets the candle chart to show the newest 50 bars.
	// displayFrom is set here and reused by the other three charts, so this method must run before
	// theirs.
	private void initMASlipCandleStickChart(String cycleType) {
		initMAData();
		initBollData();
		
		// Example: 120 bars in sub_ohlc give displayFrom 70, so bars 70 to 119 are on show; 50 or
		// fewer bars start at 0.
		if (sub_ohlc.size() <= 50) {
			displayFrom = 0;
		} else {
			displayFrom = sub_ohlc.size()
					- 50;
		}

		maslipcandlestickchart.setAxisXColor(Color.GRAY);
		maslipcandlestickchart.setAxisYColor(Color.GRAY);
		maslipcandlestickchart.setLatitudeColor(Color.GRAY);
		maslipcandlestickchart.setLongitudeColor(Color.GRAY);
		maslipcandlestickchart.setBorderColor(Color.GRAY);
		maslipcandlestickchart.setLongitudeFontColor(Color.GRAY);
		maslipcandlestickchart.setLatitudeFontColor(Color.GRAY);
		maslipcandlestickchart.setAxisMarginRight(1f);
		
		// setKHandler gives the chart mHandler, whose -2 branch fills the readouts from a date.
		maslipcandlestickchart.setCycleType(cycleType);
		maslipcandlestickchart.setKHandler(mHandler);
		maslipcandlestickchart
				.setLatitudeNum(5);
		maslipcandlestickchart
				.setLongitudeNum(5);

		maslipcandlestickchart.setDisplayFrom(displayFrom);
		// Fifty bars at a time, zoomable down to five; the other charts receive the same numbers
		// so they stay in step.
		maslipcandlestickchart
				.setDisplayNumber(50);
		maslipcandlestickchart
				.setMinDisplayNumber(5);
		maslipcandlestickchart.setZoomBaseLine(0);

		maslipcandlestickchart.setDisplayAxisXTitle(false);
		maslipcandlestickchart.setDisplayAxisYTitle(true);
		maslipcandlestickchart.setDisplayLatitude(true);
		maslipcandlestickchart.setDisplayLongitude(false);
		maslipcandlestickchart.setDisplayCrossXOnTouch(true);
		maslipcandlestickchart.setDisplayCrossYOnTouch(true);

		
		// Keeps the user's overlay across reloads: btn_switch reading "BOLL" means the MA lines
		// are on show.
		if(btn_switch.getText().equals("BOLL")){
			maslipcandlestickchart.setLineData(ma_lines);
		}else{
			maslipcandlestickchart.setLineData(boll_lines);
		}
		
		maslipcandlestickchart.setOHLCData(sub_ohlc);
		
		// All four charts are reset here together, though the lower ones receive their new data
		// only in the calls that follow.
		maslipcandlestickchart.resetRadio(); 
		if(maslipminusstickchart!=null){
			maslipminusstickchart.resetRadio(); 
		}
		if(rsilinechart!=null){
			rsilinechart.resetRadio(); 
		}
		if(kdjlinechart!=null){
			kdjlinechart.resetRadio(); 
		}
		
		maslipcandlestickchart.invalidate(); 
	}

	// Kept as fields because initPriceStatus reads them by bar index.
	LineEntity<Float> DIF;
	LineEntity<Float> DEA; 
	List<StickEntity> data;

	// Builds the MACD chart from a DIF line, a DEA line and one stick per bar for DIF minus DEA.
	private void initMASlipMinusStickChart() {
		/** 初始化DIF,DEA **/
		List<LineEntity<Float>> macdlines = new ArrayList<LineEntity<Float>>();

		DIF = new LineEntity<Float>();
		DIF.setTitle("DIF");
		DIF.setLineColor(Color.YELLOW);
		DIF.setLineData(initDIF());
		macdlines.add(DIF);

		DEA = new LineEntity<Float>();
		DEA.setTitle("DEA");
		DEA.setLineColor(Color.RED);
		// initDIF runs a second time, so DEA is computed from a fresh list with the same values as
		// DIF's data.
		DEA.setLineData(initDEA(initDIF()));
		macdlines.add(DEA);

		maslipminusstickchart.setLineData(macdlines);

		/** 初始化MACD **/
		data = new ArrayList<StickEntity>();
		data = initMACD(DIF.getLineData(), DEA.getLineData());

		maslipminusstickchart.setStickData(data);

		maslipminusstickchart.setmKHandler(mHandler);
		maslipminusstickchart.setAxisMarginRight(1f);
		maslipminusstickchart.setBorderColor(Color.GRAY);
		maslipminusstickchart.setAxisXColor(Color.GRAY);
		maslipminusstickchart.setAxisYColor(Color.GRAY);
		maslipminusstickchart.setLatitudeFontColor(Color.GRAY);
		maslipminusstickchart.setLatitudeColor(Color.GRAY);
		maslipminusstickchart.setLongitudeFontColor(Color.GRAY);
		maslipminusstickchart.setLongitudeColor(Color.GRAY);

		maslipminusstickchart
				.setLatitudeNum(5);
		maslipminusstickchart
				.setLongitudeNum(5);

		maslipminusstickchart.setDisplayFrom(displayFrom);
		maslipminusstickchart
				.setDisplayNumber(50);
		maslipminusstickchart
				.setMinDisplayNumber(5);
		maslipminusstickchart.setZoomBaseLine(0);

		maslipminusstickchart.setDisplayAxisXTitle(false);
		maslipminusstickchart.setDisplayAxisYTitle(true);
		// The crosshair is off on this chart, unlike the candle, RSI and KDJ charts.
		maslipminusstickchart.setDisplayCrossXOnTouch(false);
		maslipminusstickchart.setDisplayCrossYOnTouch(false);

		maslipminusstickchart.setDisplayLatitude(true);
		maslipminusstickchart.setDisplayLongitude(false);
		maslipminusstickchart.setStickBorderColor(Color.GREEN);
		maslipminusstickchart.setStickFillColor(Color.GREEN);
		maslipminusstickchart.invalidate();
	}
	
	// Replaced in initRSILineChart; they are fields so initPriceStatus can read them.
	LineEntity<DateValueEntity> RSI6 = new LineEntity<DateValueEntity>();
	LineEntity<DateValueEntity> RSI12 = new LineEntity<DateValueEntity>();
	
	
	// Builds two RSI lines, RSI6 over a 7-bar window and RSI12 over a 14-bar window, and fits the
	// y range to them.
	private void initRSILineChart() {
		/** 初始化RSI6,RSI12 **/
		List<LineEntity<DateValueEntity>> rsilines = new ArrayList<LineEntity<DateValueEntity>>();

		RSI6 = new LineEntity<DateValueEntity>();
		RSI6.setTitle("RSI6");
		RSI6.setLineColor(Color.WHITE);
		RSI6.setLineData(initRSI(7));
		rsilines.add(RSI6);

		RSI12 = new LineEntity<DateValueEntity>();
		RSI12.setTitle("RSI12");
		RSI12.setLineColor(Color.YELLOW);
		RSI12.setLineData(initRSI(14));
		rsilines.add(RSI12);

		// The range starts from Constants.MIN_VALUE and MAX_VALUE and widens for any value outside
		// it. If no value lies outside, isFixed stays false and the range becomes 0 to 0.
		float min = (float) Constants.MIN_VALUE, max = (float) Constants.MAX_VALUE;
		boolean isFixed=false;
		for (LineEntity<DateValueEntity> item : rsilines) {

			for (int i = 0; i < item.getLineData().size(); i++) {
				DateValueEntity dv = item.getLineData().get(i);
				if (dv.getValue() > max) {
					max = dv.getValue();
					isFixed=true;
				}
				if (dv.getValue() < min) {
					min = dv.getValue();
					isFixed=true;
				}
			}
		}
		if(!isFixed){
			max=0;
			min=0;
		}
		rsilinechart.setAxisXColor(Color.GRAY);
		rsilinechart.setAxisYColor(Color.GRAY);
		rsilinechart.setLatitudeColor(Color.GRAY);
		rsilinechart.setLongitudeColor(Color.GRAY);
		rsilinechart.setBorderColor(Color.GRAY);
		rsilinechart.setLongitudeFontColor(Color.GRAY);
		rsilinechart.setLatitudeFontColor(Color.GRAY);
		rsilinechart.setAxisMarginRight(1f);

		rsilinechart.setLatitudeNum(5);
		rsilinechart
				.setLongitudeNum(5);
		rsilinechart.setMaxValue(max);
		rsilinechart.setMinValue(min);

		rsilinechart.setDisplayFrom(displayFrom);
		rsilinechart.setDisplayNumber(50);
		rsilinechart.setMinDisplayNumber(5);
		rsilinechart.setZoomBaseLine(0);

		rsilinechart.setDisplayAxisXTitle(false);
		rsilinechart.setDisplayAxisYTitle(true);
		rsilinechart.setDisplayLatitude(true);
		rsilinechart.setDisplayLongitude(false);
		rsilinechart.setDisplayCrossXOnTouch(true);
		rsilinechart.setDisplayCrossYOnTouch(true);

		rsilinechart.setLinesData(rsilines);

		rsilinechart.invalidate();
	}

	// Created once; initKDJ replaces only their data on each load.
	LineEntity<DateValueEntity> KDJ_K_Items = new LineEntity<DateValueEntity>();
	LineEntity<DateValueEntity> KDJ_D_Items = new LineEntity<DateValueEntity>();
	LineEntity<DateValueEntity> KDJ_J_Items = new LineEntity<DateValueEntity>();

	private void initKDJLineChart() {
		/** 初始化KDJ_K,KDJ_D,KDJ_J **/
		List<LineEntity<DateValueEntity>> kdjlines = new ArrayList<LineEntity<DateValueEntity>>();

		initKDJ();
		KDJ_K_Items.setTitle("KDJ");
		KDJ_K_Items.setLineColor(Color.WHITE);
		kdjlines.add(KDJ_K_Items);

		KDJ_D_Items.setTitle("D");
		KDJ_D_Items.setLineColor(Color.YELLOW);
		kdjlines.add(KDJ_D_Items);

		KDJ_J_Items.setTitle("J");
		KDJ_J_Items.setLineColor(Color.RED);
		kdjlines.add(KDJ_J_Items);

		// Same range search as the RSI chart but with no 0-to-0 fallback, so the starting bounds
		// stay when no value lies outside them.
		float min = (float) Constants.MIN_VALUE, max = (float) Constants.MAX_VALUE;

		for (LineEntity<DateValueEntity> item : kdjlines) {
			for (int i = 0; i < item.getLineData().size(); i++) {
				DateValueEntity dv = item.getLineData().get(i);
				if (dv.getValue() > max) {
					max = dv.getValue();
				}
				if (dv.getValue() < min) {
					min = dv.getValue();
				}
			}
		}

		kdjlinechart.setAxisXColor(Color.GRAY);
		kdjlinechart.setAxisYColor(Color.GRAY);
		kdjlinechart.setLatitudeColor(Color.GRAY);
		kdjlinechart.setLongitudeColor(Color.GRAY);
		kdjlinechart.setBorderColor(Color.GRAY);
		kdjlinechart.setLongitudeFontColor(Color.GRAY);
		kdjlinechart.setLatitudeFontColor(Color.GRAY);
		kdjlinechart.setAxisMarginRight(1f);

		kdjlinechart.setLatitudeNum(5);
		kdjlinechart
				.setLongitudeNum(5);
		kdjlinechart.setMaxValue(max);
		kdjlinechart.setMinValue(min);

		kdjlinechart.setDisplayFrom(displayFrom);
		kdjlinechart
				.setDisplayNumber(50);
		kdjlinechart.setMinDisplayNumber(5);
		kdjlinechart.setZoomBaseLine(0);

		kdjlinechart.setDisplayAxisXTitle(false);
		kdjlinechart.setDisplayAxisYTitle(true);
		kdjlinechart.setDisplayLatitude(true);
		kdjlinechart.setDisplayLongitude(false);
		kdjlinechart.setDisplayCrossXOnTouch(true);
		kdjlinechart.setDisplayCrossYOnTouch(true);

		kdjlinechart.setLinesData(kdjlines);

		kdjlinechart.invalidate();
	}

	/**
	 * 初始化MA值
	 */
	private List<Float> initMA(int Days) {
		// Returns one average per bar of sub_ohlc. For the first Days bars it is the mean of all
		// closes so far; after that, a sliding sum drops the close Days bars back. Example: Days 5
		// with closes 1 to 6 gives 1, 1.5, 2, 2.5, 3, then (15+6-1)/5 = 4. A Days below 2 returns
		// null.
		if(Days<2) {
			return null;
		}
		
		List<Float> MA5Values = new ArrayList<Float>();

		float sum = 0, ma = 0;
		for (int i = 0; i < sub_ohlc.size(); i++) {
			float close =(float) sub_ohlc.get(i).getClose();
			if (i < Days) {
				sum+=close;
				ma=sum/(i+1);
			} else {
				sum+=close;
				sum-=(float)sub_ohlc.get(i-Days).getClose();
				ma=sum/Days;
			}
			MA5Values.add(ma);
		}

		return MA5Values;
	}

	/**
	 * 初始化RSI值
	 */
	private List<DateValueEntity> initRSI(int day) {
		// One value per bar from index startIndex of ohlc, so aligned with sub_ohlc. Over the last
		// day bars, rises of close over open add to incVal and falls add to decVal, and RSI = 100
		// - 100/(1+incVal/decVal). Example: rises of 3 and falls of 1 give rs 3 and RSI 75. With
		// no falling bar, rs is infinite and RSI is 100.
		List<DateValueEntity> rsiValues = new ArrayList<DateValueEntity>();
		for (int i = startIndex; i < ohlc.size(); i++) {
			if (i < startIndex) {//酌情修改
				DateValueEntity item = new DateValueEntity(0,
						ohlc.get(i).getDate());
				rsiValues.add(item);
			} else {
				float incVal = 0, decVal = 0;
				for (int j = i; j > i - day; j--) {
					float close = (float) ohlc.get(j).getClose();
					float open = (float) ohlc.get(j).getOpen();
					float interval = close - open;
					// A bar whose close equals its open counts as a rise of zero.
					if (interval >= 0) {
						incVal += interval;
					} else {
						decVal -= interval;
					}
				}
				float rs = incVal / decVal;
				float rsi = 100f - 100f / (1 + rs);
				DateValueEntity item = new DateValueEntity(rsi,
						ohlc.get(i).getDate());
				rsiValues.add(item);
			}
		}

		return rsiValues;
	}

	/**
	 * 初始化KDJ值
	 */
	private void initKDJ() {
		// For each bar from startIndex, h and l are the highest high and lowest low of that bar
		// and the 9 before it. RSV = (close-l)/(h-l)*100, K = 2/3 of the previous K plus 1/3 of
		// RSV, D = 2/3 of the previous D plus 1/3 of K, J = 3K-2D. Example: with K and D at 50, h
		// 12, l 8 and close 11 give RSV 75, K 58.33, D 52.78, J 69.44.
		List<DateValueEntity> kdj_k = new ArrayList<DateValueEntity>();
		List<DateValueEntity> kdj_d = new ArrayList<DateValueEntity>();
		List<DateValueEntity> kdj_j = new ArrayList<DateValueEntity>();

		// prev_k and prev_d carry from bar to bar, so each value depends on every earlier bar from
		// startIndex on.
		float prev_k = 50f;
		float prev_d = 50f;
		// Starts at 0, so a flat first window gives an RSV of 0.
		float rsv = 0f;
		for (int i = startIndex; i < ohlc.size(); i++) {
			if (i < startIndex) {//酌情修改
				DateValueEntity item = new DateValueEntity(0,
						ohlc.get(i).getDate());
				kdj_k.add(item);
				kdj_d.add(item);
				kdj_j.add(item);
			} else {
				float h = (float) ohlc.get(i).getHigh();
				float l = (float) ohlc.get(i).getLow();
				float c = (float) ohlc.get(i).getClose();

				// The search starts from the current bar's own high and low, and j runs from i
				// down to i-9.
				for (int j = i; j > i - 10; j--) {
					if (ohlc.get(j).getHigh() > h) {
						h = (float) ohlc.get(j).getHigh();
					}
					if (ohlc.get(j).getLow() < l) {
						l = (float) ohlc.get(j).getLow();
					}
				}
				// 最高价等于最低价时沿用上一个RSV
				if(h!=l){
					rsv = (c - l) / (h - l) * 100f;	
				}
				
				float k = 2f * prev_k / 3f + 1f * rsv / 3f;
				float d = 2f * prev_d / 3f + 1f * k / 3f;
				float j = 3f * k - 2f * d;

				prev_k = k;
				prev_d = d;

				DateValueEntity item_k = new DateValueEntity(k,
						ohlc.get(i).getDate());
				DateValueEntity item_d = new DateValueEntity(d,
						ohlc.get(i).getDate());
				DateValueEntity item_j = new DateValueEntity(j,
						ohlc.get(i).getDate());

				kdj_k.add(item_k);
				kdj_d.add(item_d);
				kdj_j.add(item_j);
			}
		}

		// The data goes onto the existing line objects, which initKDJLineChart then titles and
		// adds to the chart.
		KDJ_K_Items.setLineData(kdj_k);
		KDJ_D_Items.setLineData(kdj_d);
		KDJ_J_Items.setLineData(kdj_j);
	}

	/**
	 * 求DIF值（12日均价减26日均价）
	 */
	private List<Float> initDIF() {
		// One value per bar from startIndex: the simple mean close of the last 12 bars minus that
		// of the last 26. Example: averages of 10.5 and 10.2 give a DIF of 0.3. The 26-bar window
		// reaches back to i-25, the deepest look-back of any indicator here.
		List<Float> difValues = new ArrayList<Float>();
		for (int i = startIndex; i < ohlc.size(); i++) {
			if (i < startIndex-9) {//酌情修改
				float dif = 0;
				difValues.add(dif);
			} else {
				float val12 = 0, val26 = 0;
				for (int j = i; j > i - 12; j--) {
					val12 += ohlc.get(j).getClose();
				}
				val12 = val12 / 12;

				for (int j = i; j > i - 26; j--) {
					val26 += ohlc.get(j).getClose();
				}
				val26 = val26 / 26;

				float val = val12 - val26;
				difValues.add(val);
			}
		}

		return difValues;
	}

	/**
	 * 求DEA值
	 */
	private List<Float> initDEA(List<Float> difList) {
		// Entry k is the simple mean of DIF at k and the 8 entries before it. Entries 0 to 8 are
		// 0, and the indexes follow difList, so entry k belongs to bar k of sub_ohlc.
		List<Float> deaValues = new ArrayList<Float>();
		for (int i = 0; i < difList.size(); i++) {
			if (i < 9) {//酌情修改
				deaValues.add(0f);
			} else {
				float val9 = 0;
				for (int j = i; j > i - 9; j--) {
					val9 += difList.get(j);
				}
				val9 = val9 / 9;

				deaValues.add(val9);
			}
		}

		return deaValues;
	}

	/**
	 * 求MACD值
	 */
	private List<StickEntity> initMACD(List<Float> difList,
			List<Float> deaList) {
		// One stick per bar for DIF minus DEA, sized like deaList. A positive value becomes high
		// with low 0, and anything else becomes low with high 0. Example: DIF 0.3 and DEA 0.1 give
		// a high of about 0.2.
		List<StickEntity> macdValues = new ArrayList<StickEntity>();
		
		for (int i = 0; i < deaList.size(); i++) {
			float val = difList.get(i) - deaList.get(i); 
			StickEntity item = new StickEntity();
			if(val>0){
				item.setHigh(val);
				item.setLow(0D); 
			}else{
				item.setHigh(0D);
				item.setLow(val); 
			}
			macdValues.add(item);
		}

		return macdValues;
	}
	
	// Which lower chart is shown: 0 MACD, 1 RSI, 2 KDJ. It starts at 0, so the first -4 message
	// moves to RSI.
	int index=0; 
	private void refreshSecondChart(){ 
		// Each call moves one step round: 0, 1, 2, 0.
		index++;
		index%=3;
		
		if(index==0){
			maslipminusstickchart.setVisibility(View.VISIBLE);
			rsilinechart.setVisibility(View.GONE);
			kdjlinechart.setVisibility(View.GONE);

			macd_layout.setVisibility(View.VISIBLE);
			kdj_layout.setVisibility(View.GONE);
			rsi_layout.setVisibility(View.GONE);
		}else if(index==1){
			rsilinechart.setVisibility(View.VISIBLE);
			maslipminusstickchart.setVisibility(View.GONE);
			kdjlinechart.setVisibility(View.GONE);
			
			rsi_layout.setVisibility(View.VISIBLE);
			kdj_layout.setVisibility(View.GONE);
			macd_layout.setVisibility(View.GONE);
		}else{
			rsilinechart.setVisibility(View.GONE);
			maslipminusstickchart.setVisibility(View.GONE);
			kdjlinechart.setVisibility(View.VISIBLE);
			
			kdj_layout.setVisibility(View.VISIBLE);
			rsi_layout.setVisibility(View.GONE);
			macd_layout.setVisibility(View.GONE);
		}
	}

	// Quota request; a new call cancels one still running.
	AsyncTask receiveQuotaData = null;
	// Kept as strings. "" means not received and is skipped when drawing; "-1" is stored for a
	// non-zero status or an empty value and is drawn like any number.
	private String quota_min = "";
	private String quota_max = "";
	private String quota_buyingprice = "";
	private String quota_sallingprice = "";
	private String quota_line = "";
	private String quota_target = "";
	// From preference KEY_OPEN_ANALYSIS_DATA; only "Y" fetches and draws the buying, selling, line
	// and target values.
	private String is_opened_analysis_data;

	private void initQuotaData() {
		if (receiveQuotaData != null && !receiveQuotaData.isCancelled()) {
			receiveQuotaData.cancel(true);
			receiveQuotaData = null;
		}
		receiveQuotaData = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Both requests run on the background thread; the parsed values land in fields
				// that onPostExecute reads on the UI thread.
				String response = HTTPRequestHelper.getQuota(stockId,
						account);
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.has("status")) {
						String status = jo.getString("status");
						if ("0".equals(status)) {
							if (jo.has("data")) {
								JSONArray data = jo.getJSONArray("data");
								// Only the first element of data is read for min and max.
								for (int i = 0; i < 1; i++) {
									JSONObject joItem = (JSONObject) data
											.get(i);
									if (joItem.has("min")) {
										quota_min = joItem
												.getString("min");
									}
									if (joItem.has("max")) {
										quota_max = joItem
												.getString("max");
									}
								}
							}
						} else {
							// A status other than "0" sets both values to "-1".
							quota_min = "-1";
							quota_max = "-1";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				if(is_opened_analysis_data.equals("Y")){
					String response_back = HTTPRequestHelper.getBackQuota(stockId,
							account);
					try {
						JSONObject jo = new JSONObject(response_back);
						if (jo.has("status")) {
							String status = jo.getString("status");
							if ("0".equals(status)) {
								if (jo.has("data")) {
									JSONArray data = jo.getJSONArray("data");
									// Every element of data is read; if several carry the same
									// key, the last one wins.
									for (int i = 0; i < data.length(); i++) {
										JSONObject joItem = (JSONObject) data
												.get(i);
										if (joItem.has("buyingprice")) {
											quota_buyingprice = joItem
													.getString("buyingprice");
											// An empty value becomes "-1", so it is passed to the
											// chart instead of being skipped.
											if ("".equals(quota_buyingprice)) {
												quota_buyingprice = "-1";
											}
										}
										if (joItem.has("sallingprice")) {
											quota_sallingprice = joItem
													.getString("sallingprice");
											if ("".equals(quota_sallingprice)) {
												quota_sallingprice = "-1";
											}
										}
										if (joItem.has("line")) {
											quota_line = joItem
													.getString("line");
											if ("".equals(quota_line)) {
												quota_line = "-1";
											}
										}
										if (joItem.has("target")) {
											quota_target = joItem
													.getString("target");
											if ("".equals(quota_target)) {
												quota_target = "-1";
											}
										}
									}
								}
							} else {
								quota_buyingprice = "-1";
								quota_sallingprice = "-1";
								quota_line = "-1";
								quota_target = "-1";
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The first response is returned, but onPostExecute reads only the fields.
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Values still at "" are not sent. Any parse failure skips the remaining
					// setters and the redraw.
					if (!"".equals(quota_min)) {
						maslipcandlestickchart.setMinQuota(Float.parseFloat(quota_min)); 
					}
					if (!"".equals(quota_max)) {
						maslipcandlestickchart.setMaxQuota(Float.parseFloat(quota_max));
					}
					
					if(is_opened_analysis_data.equals("Y")){
						if (!"".equals(quota_buyingprice)) {
							maslipcandlestickchart
									.setBuyingpriceQuota(Float
											.parseFloat(quota_buyingprice));
						}
						if (!"".equals(quota_sallingprice)) {
							maslipcandlestickchart
									.setSallingpriceQuota(Float
											.parseFloat(quota_sallingprice));
						}
						if (!"".equals(quota_line)) {
							maslipcandlestickchart.setLineQuota(Float
									.parseFloat(quota_line));
						}
						if (!"".equals(quota_target)) {
							maslipcandlestickchart
									.setTargetQuota(Float
											.parseFloat(quota_target));
						}	
					}
					
					
					maslipcandlestickchart.invalidate(); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute(null, null, null);
	}

 
	// The chart data and detail tasks are cancelled here.
	@Override
	public void onDetach() {
		super.onDetach();
		if (receiveDataTask != null) {
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
		if (receiveDetailTask != null) {
			receiveDetailTask.cancel(true);
			receiveDetailTask = null;
		}
	}

	// Clears every tab, then highlights the tapped one and loads its cycle. The setSelectedPos
	// index must match the position in cycleTypeIDs, and currentPos takes the same index, which
	// later reloads use.
	private OnClickListener NavClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			btn_m_text.setTextColor(getResources().getColor(R.color.white));
			btn_w_text.setTextColor(getResources().getColor(R.color.white));
			btn_d_text.setTextColor(getResources().getColor(R.color.white));
			btn_1_text.setTextColor(getResources().getColor(R.color.white));
			btn_5_text.setTextColor(getResources().getColor(R.color.white));
			btn_15_text.setTextColor(getResources().getColor(R.color.white));
			btn_30_text.setTextColor(getResources().getColor(R.color.white));
			btn_60_text.setTextColor(getResources().getColor(R.color.white));
			btn_240_text.setTextColor(getResources().getColor(R.color.white));

			btn_m_selector.setVisibility(View.INVISIBLE);
			btn_w_selector.setVisibility(View.INVISIBLE);
			btn_d_selector.setVisibility(View.INVISIBLE);
			btn_1_selector.setVisibility(View.INVISIBLE);
			btn_5_selector.setVisibility(View.INVISIBLE);
			btn_15_selector.setVisibility(View.INVISIBLE);
			btn_30_selector.setVisibility(View.INVISIBLE);
			btn_60_selector.setVisibility(View.INVISIBLE);
			btn_240_selector.setVisibility(View.INVISIBLE);

			switch (v.getId()) {
			case R.id.btn_m_text:
				// Example: tapping the month tab sets currentPos 0, selects page 0 and loads cycle
				// "M".
				btn_m_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_m_selector.setVisibility(View.VISIBLE);
				currentPos = 0;
				mAdapter.setSelectedPos(0);
				initView(TYPE_MONTH);
				break;
			case R.id.btn_w_text:
				btn_w_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_w_selector.setVisibility(View.VISIBLE);
				currentPos = 1;
				mAdapter.setSelectedPos(1);
				// Week, 5, 60 and 240 pass their codes as literals that equal the entries of
				// cycleTypeIDs at the same index.
				initView("W");
				break;
			case R.id.btn_d_text:
				btn_d_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_d_selector.setVisibility(View.VISIBLE);
				currentPos = 2;
				mAdapter.setSelectedPos(2);
				initView(TYPE_DAY);
				break;
			case R.id.btn_1_text:
				btn_1_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_1_selector.setVisibility(View.VISIBLE);
				currentPos = 3;
				mAdapter.setSelectedPos(3);
				initView(TYPE_1_MINS);
				break;
			case R.id.btn_5_text:
				btn_5_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_5_selector.setVisibility(View.VISIBLE);
				currentPos = 4;
				mAdapter.setSelectedPos(4);
				initView("5");
				break;
			case R.id.btn_15_text:
				btn_15_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_15_selector.setVisibility(View.VISIBLE);
				currentPos = 5;
				mAdapter.setSelectedPos(5);
				initView(TYPE_15_MINS);
				break;
			case R.id.btn_30_text:
				btn_30_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_30_selector.setVisibility(View.VISIBLE);
				currentPos = 6;
				mAdapter.setSelectedPos(6);
				initView(TYPE_30_MINS);
				break;
			case R.id.btn_60_text:
				btn_60_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_60_selector.setVisibility(View.VISIBLE);
				currentPos = 7;
				mAdapter.setSelectedPos(7);
				initView("60");
				break;
			case R.id.btn_240_text:
				btn_240_text.setTextColor(getResources().getColor(
						R.color.nav_color_hover));
				btn_240_selector.setVisibility(View.VISIBLE);
				currentPos = 8;
				mAdapter.setSelectedPos(8);
				initView("240");
				break;

			}
		}
	};

	// Listener for backBtn and both switch buttons; it also has cases for titleTxt and icon_filter
	// that open the same filter popup without the reset flag.
	private OnClickListener MyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				ChartKLineFragment.this.getActivity().finish();
				break;
			case R.id.titleTxt:
				if (mQuickAction != null) {
					mQuickAction.dismiss();
					mQuickAction = null;
				}
				icon_filter.setImageResource(R.drawable.icon_up);
				mQuickAction = new QuickAction(mContext, false,
						3);
				mQuickAction.setmHandler(mHandler);
				mQuickAction.addView(filterView);
				mQuickAction.showFilter(v);
				break;
			case R.id.icon_filter:
				if (mQuickAction != null) {
					mQuickAction.dismiss();
					mQuickAction = null;
				}
				icon_filter.setImageResource(R.drawable.icon_up);
				mQuickAction = new QuickAction(mContext, false,
						3);
				mQuickAction.setmHandler(mHandler);
				mQuickAction.addView(filterView);
				mQuickAction.showFilter(v);
				break;
				
			case R.id.btn_switch:
				// Flips the overlay and its legend. The text "MA" means BOLL is on show, so the MA
				// lines are drawn and the text becomes "BOLL". The lines come from the last load.
				if(btn_switch.getText().equals("MA")){
					btn_switch.setText("BOLL");
					maslipcandlestickchart.setLineData(ma_lines);
					maslipcandlestickchart.invalidate();
					
					boll_layout.setVisibility(View.GONE);
					ma_layout.setVisibility(View.VISIBLE);
				}else{
					btn_switch.setText("MA");
					maslipcandlestickchart.setLineData(boll_lines);
					maslipcandlestickchart.invalidate();
					
					boll_layout.setVisibility(View.VISIBLE);
					ma_layout.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_switch_landscape:
				// Same toggle as btn_switch. It changes btn_switch's text, so both buttons share
				// one state and the next reload keeps the choice.
				if(btn_switch.getText().equals("MA")){
					btn_switch.setText("BOLL");
					maslipcandlestickchart.setLineData(ma_lines);
					maslipcandlestickchart.invalidate();
					
					boll_layout.setVisibility(View.GONE);
					ma_layout.setVisibility(View.VISIBLE);
				}else{
					btn_switch.setText("MA");
					maslipcandlestickchart.setLineData(boll_lines);
					maslipcandlestickchart.invalidate();
					
					boll_layout.setVisibility(View.VISIBLE);
					ma_layout.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	// Consumes every touch by returning true, and does nothing until all four charts exist. Each
	// chart's own handler gets a separate ChartMotionEvent with the action and the first one or
	// two pointers, so one gesture scrolls and zooms every chart together.
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (maslipminusstickchart == null || maslipcandlestickchart == null
				|| rsilinechart == null || kdjlinechart == null) {
			return true;
		}

		Handler mHandler = this.maslipminusstickchart.getmHandler();
		Handler mHandler2 = this.maslipcandlestickchart.getmHandler();
		Handler mHandler3 = this.rsilinechart.getmHandler();
		Handler mHandler4 = this.kdjlinechart.getmHandler();
		
		/** 把主图的event传递给所有子图 **/
		ChartMotionEvent chartMotionEvent = new ChartMotionEvent();
		chartMotionEvent.setAction(event.getAction());
		Log.d("event.getAction()", "event.getAction()>>>" + event.getAction());
		chartMotionEvent.setPointerCount(event.getPointerCount());
		// With one pointer only X0 and Y0 are set; with two or more, pointers 0 and 1 are copied
		// and any others are ignored.
		if (event.getPointerCount() == 1) {
			chartMotionEvent.setX0(event.getX());
			chartMotionEvent.setY0(event.getY());
		} else {
			chartMotionEvent.setX0(event.getX(0));
			chartMotionEvent.setY0(event.getY(0));
			chartMotionEvent.setX1(event.getX(1));
			chartMotionEvent.setY1(event.getY(1));
		}
		Message msg = new Message();
		msg.getData().putSerializable("event", chartMotionEvent);
		// This message goes to the MACD chart and carries what 0 when the touch began on the
		// candle chart and 1 otherwise.
		if (view.getId() == R.id.maslipcandlestickchart) {
			msg.what = 0;
		} else {
			msg.what = 1;
		}

		ChartMotionEvent chartMotionEvent2 = new ChartMotionEvent();
		chartMotionEvent2.setAction(event.getAction());
		chartMotionEvent2.setPointerCount(event.getPointerCount());
		if (event.getPointerCount() == 1) {
			chartMotionEvent2.setX0(event.getX());
			chartMotionEvent2.setY0(event.getY());
		} else {
			chartMotionEvent2.setX0(event.getX(0));
			chartMotionEvent2.setY0(event.getY(0));
			chartMotionEvent2.setX1(event.getX(1));
			chartMotionEvent2.setY1(event.getY(1));
		}

		Message msg2 = new Message();
		// Bundle keys differ per chart: "event" for the MACD chart, "event2" for the candle chart
		// and "event3" for the RSI and KDJ charts.
		msg2.getData().putSerializable("event2", chartMotionEvent2);

		ChartMotionEvent chartMotionEvent3 = new ChartMotionEvent();
		chartMotionEvent3.setAction(event.getAction());
		chartMotionEvent3.setPointerCount(event.getPointerCount());
		if (event.getPointerCount() == 1) {
			chartMotionEvent3.setX0(event.getX());
			chartMotionEvent3.setY0(event.getY());
		} else {
			chartMotionEvent3.setX0(event.getX(0));
			chartMotionEvent3.setY0(event.getY(0));
			chartMotionEvent3.setX1(event.getX(1));
			chartMotionEvent3.setY1(event.getY(1));
		}

		Message msg3 = new Message();
		msg3.getData().putSerializable("event3", chartMotionEvent3);

		ChartMotionEvent chartMotionEvent4 = new ChartMotionEvent();
		chartMotionEvent4.setAction(event.getAction());
		chartMotionEvent4.setPointerCount(event.getPointerCount());
		if (event.getPointerCount() == 1) {
			chartMotionEvent4.setX0(event.getX());
			chartMotionEvent4.setY0(event.getY());
		} else {
			chartMotionEvent4.setX0(event.getX(0));
			chartMotionEvent4.setY0(event.getY(0));
			chartMotionEvent4.setX1(event.getX(1));
			chartMotionEvent4.setY1(event.getY(1));
		}

		Message msg4 = new Message();
		msg4.getData().putSerializable("event3", chartMotionEvent4);

		// Each chart gets its own Message, since a Message can be sent only once.
		mHandler.sendMessage(msg);
		mHandler2.sendMessage(msg2);
		mHandler3.sendMessage(msg3);
		mHandler4.sendMessage(msg4);

		return true;
	}

	// Swaps the portrait and landscape layouts when a rotation reaches the fragment.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		hideOrShow();

	}

	// In landscape the title, the tab bar, the lower chart with its header and the portrait status
	// row are hidden, the landscape tab bar and status row are shown, and the activity's action
	// bar is hidden. Portrait reverses this, and other orientation values change nothing.
	private void hideOrShow() {
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			rootView.findViewById(R.id.title_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.nav_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.secondchart_title_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.secondchart_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.state_layout).setVisibility(View.GONE);
			
			rootView.findViewById(R.id.nav_layout_landscape).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.state_layout_landscape).setVisibility(View.VISIBLE);
			
			ChartActivity.ichart.hiddenActionBar();
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			rootView.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.secondchart_title_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.secondchart_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.nav_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.state_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.state_layout_landscape).setVisibility(View.GONE);
			
			rootView.findViewById(R.id.nav_layout_landscape).setVisibility(View.GONE);
			ChartActivity.ichart.showActionBar();
		}
	}

	// Posts updatePositionRunnable; onStop removes it.
	private Handler handler = new Handler();
	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};

	// When REFRESH_DURATION is positive, any queued refresh is dropped first so at most one is
	// pending, and the next one is posted REFRESH_DURATION seconds on. Both branches load the
	// detail.
	private void updatePosition() {
		if (Constants.REFRESH_DURATION > 0) {
			handler.removeCallbacks(updatePositionRunnable);
			initDetail();
			// Example: a REFRESH_DURATION of 5 schedules the next run 5000 ms later.
			handler.postDelayed(updatePositionRunnable, 1000*Constants.REFRESH_DURATION);
		} else {

			initDetail();
		}
	}

	private AsyncTask<Void, Void, String> receiveDetailTask;
	// Fetches the quote detail for the landscape header. Once the task completes, it reloads the
	// candles for the current cycle whatever the outcome, so each periodic refresh also refreshes
	// the charts.
	private void initDetail() {
		// A new call cancels any detail request still running, so only the latest one updates the
		// header.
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
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getFutureDetail(stockId);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result!=null){
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject data=jo.getJSONObject("data");
						
						boolean isRaised=false;
						
						// A positive margin gives red text and the red arrow; a zero, negative or
						// missing margin gives green.
						if(data.has("margin")){
							float margin = Float.parseFloat(data.getString("margin"));
							if(margin>0){
								isRaised = true;
							}else{
								isRaised = false;
							}
						}
						
						if(data.has("s")){
							sell_landscape.setText(data.getString("s"));
						}
						
						if(data.has("margin")){
							margin_mp_landscape.setText(data.getString("margin"));
						}
						// mp is appended to the margin text. Example: margin 0.5 and mp 1.2 show
						// "0.5    [1.2%]".
						if(data.has("mp")){
							margin_mp_landscape.setText(margin_mp_landscape.getText().toString()+"    ["+data.getString("mp")+"%]");
						}
						if(data.has("t")){
							String d =data.getString("t");
							// Characters 4-5, 6-7, 8-9, 10-11 and 12-13 of t are joined as "xx-xx
							// xx:xx:xx". A t shorter than 14 characters throws, which skips the
							// coloring below.
							date_landscape.setText(d.substring(4, 6)+"-"+d.substring(6, 8)+" "+d.substring(8, 10)+":"+d.substring(10,12)+":"+d.substring(12, 14));
						}
						
						if(isRaised){	
							sell_landscape.setTextColor(mContext.getResources().getColor(R.color.red));
							margin_mp_landscape.setTextColor(mContext.getResources().getColor(R.color.red));
							icon_landscape.setBackgroundResource(R.drawable.red_arrow); 
						}else{
							sell_landscape.setTextColor(mContext.getResources().getColor(R.color.green));
							margin_mp_landscape.setTextColor(mContext.getResources().getColor(R.color.green));
							icon_landscape.setBackgroundResource(R.drawable.green_arrow); 
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// Runs after every completed detail request, even when result is null or cannot be
				// parsed.
				initView(cycleTypeIDs[currentPos]);
			}

		}.execute(null, null, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause under the same page name.
		MobclickAgent.onPageStart("K线页面"); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("K线页面");
		MobclickAgent.onPause(mContext);
	}

	// The refresh that onStop removes is posted again when the fragment starts; the first run
	// drops any second one still queued.
	@Override
	public void onStart() {
		super.onStart();
		if (Constants.REFRESH_DURATION > 0) {
			handler.postDelayed(updatePositionRunnable, 1000*Constants.REFRESH_DURATION);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Removes the pending refresh so no detail request starts while the fragment is stopped.
		if (handler != null) {
			handler.removeCallbacks(updatePositionRunnable);
		}
	}
}
