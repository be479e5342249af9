/*
 * Loads candlestick bars for a chart cycle in the background and draws them in two charts: a price
 * chart with 5, 10 and 25-point moving averages, and a MACD chart of DIF and DEA lines with their
 * difference drawn as sticks. initView starts the load, and its onPostExecute stores the parsed
 * bars in ohlc. Every indicator method reads ohlc, so they can only run after a load has finished.
 * Touches on the activity are copied into messages for both charts' handlers. A cycle picker
 * dialog reports its choice back through mHandler, which starts a new load.
 */
package com.priralor.finance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priralor.finance.chart.entity.LineEntity;
import com.priralor.finance.chart.entity.OHLCEntity;
import com.priralor.finance.chart.entity.StickEntity;
import com.priralor.finance.chart.event.ChartMotionEvent;
import com.priralor.finance.chart.view.MASlipCandleStickChart;
import com.priralor.finance.chart.view.MASlipMinusStickChart;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.quickaction.QuickAction;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.priralor.finance.view.DialogSetCycleType;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class StockChartActivity extends Activity {
	private Context mContext;

	private TextView titleTxt;
	private Button kLineChartBtn, fenshiChartBtn, refreshBtn, remindBtn,
			filterBtn;
	private FrameLayout mContainer;
	private StockVO stockVO;

	public static String id;

	private View view;
	private LayoutInflater inflater;
	private QuickAction mQuickAction;

	ProgressBar mProgressBar;
	/**
	 * Holds only the latest load. initView cancels it before starting another, and onDestroy
	 * cancels it too.
	 */
	private AsyncTask<Void, Void, String> receiveDataTask;
	/**
	 * Bars of the last completed load. Every MA, DIF, DEA and MACD list built from them has one
	 * entry per bar, index by index.
	 */
	List<OHLCEntity> ohlc;

	MASlipCandleStickChart maslipcandlestickchart;
	MASlipMinusStickChart maslipminusstickchart;
	public Dialog popupDialog;
	ProgressDialog progressDialog;

	/**
	 * Cycle codes handed to both the HTTP request and the parser in initView.
	 */
	private final String FIVE_MINS = "5M";
	private final String FIFTEEN_MINS = "15M";
	private final String DAY = "D";
	private final String WEEK = "W";

	URL url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		setContentView(R.layout.stock_chart);

		fenshiChartBtn = (Button) findViewById(R.id.fenshiChartBtn);
		kLineChartBtn = (Button) findViewById(R.id.kLineChartBtn);
		remindBtn = (Button) findViewById(R.id.remindBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		filterBtn = (Button) findViewById(R.id.filterBtn);

		mContainer = (FrameLayout) findViewById(R.id.mContainer);
		titleTxt = (TextView) findViewById(R.id.titleTxt);

		filterBtn.setOnClickListener(new ButtonOnClickListener(5));
		titleTxt.setOnClickListener(MyClickListener);

		// The first load uses the daily cycle.
		initView(DAY);
	}

	/**
	 * 初始化图表周期
	 * 
	 * @param cycleType
	 *            图表周期
	 */
	private void initView(String cycleType) {
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		// Any earlier load still pending is cancelled before the new one is created, so
		// receiveDataTask holds at most one task.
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
				// Runs off the UI thread and returns the raw response text, which onPostExecute
				// parses for the same cycleType.
				return HTTPRequestHelper.getCandleStickList(mContext, null, cycleType);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// ohlc is replaced here on the UI thread, so a cancelled older load can't replace it.
				ohlc = HTTPResponseParser.parseGetCandleStickList(StockChartActivity.this, result, "TJAGOO", cycleType);
				mProgressBar.setVisibility(View.GONE);
				// Both charts are rebuilt from the new ohlc. Each does nothing when the list is
				// empty, so the previous drawing stays.
				initMASlipCandleStickChart();
				initMASlipMinusStickChart();
			}
		}.execute(null, null, null);
	}

	/**
	 * 初始化K线图表滞后MA
	 */

	private void initMASlipCandleStickChart() {
		// The view is looked up before the size check, so this field is set even when no bars
		// arrived.
		maslipcandlestickchart = (MASlipCandleStickChart) findViewById(R.id.maslipcandlestickchart);
		if (ohlc.size() > 0) {
			List<LineEntity<Float>> lines = new ArrayList<LineEntity<Float>>();
			// 5日均线数据
			LineEntity<Float> MA5 = new LineEntity<Float>();
			MA5.setTitle("MA5");
			MA5.setLineColor(Color.WHITE);
			MA5.setLineData(initMA(5));
			lines.add(MA5);
			// 10日均线数据
			LineEntity<Float> MA10 = new LineEntity<Float>();
			MA10.setTitle("MA10");
			MA10.setLineColor(Color.RED);
			MA10.setLineData(initMA(10));
			lines.add(MA10);
			// 25日均线数据
			LineEntity<Float> MA25 = new LineEntity<Float>();
			MA25.setTitle("MA25");
			MA25.setLineColor(Color.GREEN);
			MA25.setLineData(initMA(25));
			lines.add(MA25);

			maslipcandlestickchart.setAxisXColor(Color.LTGRAY);
			maslipcandlestickchart.setAxisYColor(Color.LTGRAY);
			maslipcandlestickchart.setLatitudeColor(Color.GRAY);
			maslipcandlestickchart.setLongitudeColor(Color.GRAY);
			maslipcandlestickchart.setBorderColor(Color.LTGRAY);
			maslipcandlestickchart.setLongitudeFontColor(Color.WHITE);
			maslipcandlestickchart.setLatitudeFontColor(Color.WHITE);
			maslipcandlestickchart.setAxisMarginRight(1f);
			maslipcandlestickchart.setLatitudeNum(5);
			maslipcandlestickchart.setLongitudeNum(5);
			// The value range comes from fixed constants rather than from the bars.
			maslipcandlestickchart.setMaxValue((float) Constants.MAX_VALUE);
			maslipcandlestickchart.setMinValue((float) Constants.MIN_VALUE);
			// Shows 30 bars starting at bar 10, and zooming stops at 5 bars. The MACD chart uses
			// the same three values, so both charts show the same bars.
			maslipcandlestickchart.setDisplayFrom(10);
			maslipcandlestickchart.setDisplayNumber(30);
			maslipcandlestickchart.setMinDisplayNumber(5);
			maslipcandlestickchart.setZoomBaseLine(0);
			maslipcandlestickchart.setDisplayAxisXTitle(true);
			maslipcandlestickchart.setDisplayAxisYTitle(true);
			maslipcandlestickchart.setDisplayLatitude(true);
			maslipcandlestickchart.setDisplayLongitude(true);
			maslipcandlestickchart.setBackgroundColor(Color.BLACK);

			maslipcandlestickchart.setLineData(lines);
			maslipcandlestickchart.setOHLCData(ohlc);
			maslipcandlestickchart.invalidate();

		}
	}

	/**
	 * 初始化MACD图表
	 */

	private void initMASlipMinusStickChart() {
		if (ohlc.size() > 0) {
			maslipminusstickchart = (MASlipMinusStickChart) findViewById(R.id.maslipminusstickchart);

			List<LineEntity<Float>> lines = new ArrayList<LineEntity<Float>>();
			LineEntity<Float> DIF = new LineEntity<Float>();
			DIF.setTitle("DIF");
			DIF.setLineColor(Color.YELLOW);
			DIF.setLineData(initDIF());
			lines.add(DIF);
			LineEntity<Float> DEA = new LineEntity<Float>();
			DEA.setTitle("DEA");
			DEA.setLineColor(Color.RED);
			// DEA is a 9-point average of a second initDIF list. That list holds the same values
			// because initDIF reads only ohlc.
			DEA.setLineData(initDEA(initDIF()));
			lines.add(DEA);
			maslipminusstickchart.setLineData(lines);

			List<StickEntity> sticks = new ArrayList<StickEntity>();
			// Sticks are derived from the two line lists just set, so stick i matches bar i.
			sticks = initMACD(DIF.getLineData(), DEA.getLineData());
			maslipminusstickchart.setStickData(sticks);

			maslipminusstickchart.setAxisMarginRight(1f);
			maslipminusstickchart.setAxisMarginTop(5f);
			maslipminusstickchart.setBorderColor(Color.GRAY);
			maslipminusstickchart.setAxisXColor(Color.WHITE);
			maslipminusstickchart.setAxisYColor(Color.WHITE);
			maslipminusstickchart.setLatitudeFontColor(Color.WHITE);
			maslipminusstickchart.setLatitudeColor(Color.GRAY);
			maslipminusstickchart.setLongitudeFontColor(Color.WHITE);
			maslipminusstickchart.setLongitudeColor(Color.GRAY);
			maslipminusstickchart.setLatitudeNum(5);
			maslipminusstickchart.setLongitudeNum(5);
			maslipminusstickchart.setDisplayFrom(10);
			maslipminusstickchart.setDisplayNumber(30);
			maslipminusstickchart.setMinDisplayNumber(5);
			maslipminusstickchart.setZoomBaseLine(0);
			maslipminusstickchart.setDisplayAxisXTitle(true);
			maslipminusstickchart.setDisplayAxisYTitle(true);
			// Touch crosshairs are turned off on this chart only.
			maslipminusstickchart.setDisplayCrossXOnTouch(false);
			maslipminusstickchart.setDisplayCrossYOnTouch(false);
			maslipminusstickchart.setDisplayLatitude(true);
			maslipminusstickchart.setDisplayLongitude(true);
			maslipminusstickchart.setStickBorderColor(Color.WHITE);
			maslipminusstickchart.setStickFillColor(Color.BLUE);

			maslipminusstickchart.invalidate();
		}

	}

	/**
	 * 计算所输入日期的均值
	 * 
	 * @param day
	 * @return List<Float>
	 */
	private List<Float> initMA(int day) {
		// Periods below 2 return null instead of a list.
		if (day < 2) {
			return null;
		}
		List<Float> MA5Values = new ArrayList<Float>();
		float totalMoney = 0f;// 总价格
		float moneyMA = 0f;// 价格均线
		// Uses a running sum. The first day bars average all bars so far; after that, each bar
		// adds its close and drops the close day places back. With closes 1,2,3,4,5,6 and day 5,
		// bar 4 gives 15/5 = 3 and bar 5 gives (15 + 6 - 1)/5 = 4.
		for (int i = 0; i < ohlc.size(); i++) {
			Float close = (float) (ohlc.get(i).getClose());
			if (i < day) {
				// 1,2,3,4,... MA取当前以及之前的平均值
				totalMoney += close;
				moneyMA = totalMoney / (float) (i + 1);
			} else {
				// 5,6,7,... MA取之前day天的平均值
				totalMoney = totalMoney + close - (float) ohlc.get(i - day).getClose();
				moneyMA = totalMoney / (float) day;
			}
			MA5Values.add(moneyMA);
		}

		return MA5Values;
	}

	/**
	 * 计算DIF
	 * 
	 * @return List<Float>
	 */
	private List<Float> initDIF() {
		// Both EMAs start from the same seed, so the first DIF equals (close - seed) × (2/13 -
		// 2/27).
		float default_ema = 43.96f;
		float pre_ema_val12 = default_ema;
		float pre_ema_val26 = default_ema;
		float curr_ema_val12, curr_ema_val26, dif;
		List<Float> difValues = new ArrayList<Float>();
		for (int i = 0; i < ohlc.size(); i++) {
			// Exponential averages with smoothing 2/(n+1): n = 12 gives 2/13 and n = 26 gives
			// 2/27. Each bar's value becomes the previous value for the next bar.
			curr_ema_val12 = (float) (ohlc.get(i).getClose() * (2.0 / 13.0) + pre_ema_val12 * (11.0 / 13.0));
			curr_ema_val26 = (float) (ohlc.get(i).getClose() * (2.0 / 27.0) + pre_ema_val26 * (25.0 / 27.0));
			dif = curr_ema_val12 - curr_ema_val26;
			pre_ema_val12 = curr_ema_val12;
			pre_ema_val26 = curr_ema_val26;
			difValues.add(dif);
		}
		return difValues;
	}

	/**
	 * 计算DEA
	 * 
	 * @return List<Float>
	 */
	private List<Float> initDEA(List<Float> difList) {
		List<Float> deaValues = new ArrayList<Float>();
		float totalMoney = 0f;// 总价格
		float moneyMA = 0f;// 价格均线
		// Same running-sum average as initMA with a fixed window of 9. From i = 9 on, the value
		// nine places back leaves the sum, so the window covers indices i-8 to i.
		for (int i = 0; i < difList.size(); i++) {
			Float close = difList.get(i);
			if (i < 9) {
				// 1,2,3,4,... MA取当前以及之前的平均值
				totalMoney += close;
				moneyMA = totalMoney / (float) (i + 1);
			} else {
				// 9,10,11,... MA取之前9天的平均值
				totalMoney = totalMoney + close - (float) difList.get(i - 9);
				moneyMA = totalMoney / 9;
			}
			deaValues.add(moneyMA);
		}
		return deaValues;
	}

	/**
	 * Builds one stick per bar from DIF minus DEA. Both lists must be at least as long as ohlc.
	 */
	private List<StickEntity> initMACD(List<Float> difList, List<Float> deaList) {
		List<StickEntity> macdValues = new ArrayList<StickEntity>();
		for (int i = 0; i < ohlc.size(); i++) {
			OHLCEntity ohlcList = ohlc.get(i);
			StickEntity item = new StickEntity();
			item.setDate(ohlcList.getDate());
			double macd_value = difList.get(i) - deaList.get(i);
			// A positive difference is drawn above zero as the high, otherwise below zero as the
			// low. For example, DIF 0.3 and DEA 0.1 give high 0.2 and low 0. A difference of
			// exactly 0 gives high 0 and low 0.
			if (macd_value > 0) {
				item.setHigh(macd_value);
				item.setLow(0);
			} else {
				item.setHigh(0);
				item.setLow(macd_value);
			}
			macdValues.add(item);
		}
		return macdValues;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are forwarded only once both chart fields are set, which first happens after a
		// load that returned bars.
		if (maslipminusstickchart != null && maslipcandlestickchart != null) {
			Handler mHandler1 = maslipminusstickchart.getmHandler();
			Handler mHandler2 = maslipcandlestickchart.getmHandler();
			ChartMotionEvent e = new ChartMotionEvent();
			e.setAction(event.getAction());
			e.setPointerCount(event.getPointerCount());
			// A single pointer uses the primary coordinates. With two or more pointers, only the
			// first two are copied.
			if (event.getPointerCount() == 1) {
				e.setX0(event.getX());
				e.setY0(event.getY());
			} else {
				e.setX0(event.getX(0));
				e.setY0(event.getY(0));
				e.setX1(event.getX(1));
				e.setY1(event.getY(1));
			}
			// This event goes under key "event" to the MACD chart's handler, and the copy below
			// goes under "event2" to the candlestick chart. Each chart needs its own Message
			// because a Message can be queued only once.
			Message msg = new Message();
			msg.getData().putSerializable("event", e);

			ChartMotionEvent e1 = new ChartMotionEvent();
			e1.setAction(event.getAction());
			e1.setPointerCount(event.getPointerCount());
			if (event.getPointerCount() == 1) {
				e1.setX0(event.getX());
				e1.setY0(event.getY());
			} else {
				e1.setX0(event.getX(0));
				e1.setY0(event.getY(0));
				e1.setX1(event.getX(1));
				e1.setY1(event.getY(1));
			}
			Message msg1 = new Message();
			msg1.getData().putSerializable("event2", e1);
			mHandler1.sendMessage(msg);
			mHandler2.sendMessage(msg1);
		}
		// After forwarding, the event still goes to the default handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Passes a fixed action code to changeChild; filterBtn uses 5.
	 */
	private class ButtonOnClickListener implements OnClickListener {
		private int type = 0;

		public ButtonOnClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			changeChild(type);
		}
	}

	private void changeChild(int type) {
		switch (type) {
		case 0:
			break;
		// Opens the cycle picker and gives it mHandler to report the choice. The dialog closes
		// with back but not with a touch outside it.
		case 5:
			int width = CommonUtils.dip2px(this, 560);
			int height = CommonUtils.dip2px(this, 800);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupDialog = new Dialog(this, R.style.MyDialogStyle);
			popupDialog.setContentView(new DialogSetCycleType(this, mHandler), params);
			popupDialog.setCanceledOnTouchOutside(false);
			popupDialog.setCancelable(true);
			popupDialog.show();
			break;
		default:
		}
	}

	/**
	 * Created on the UI thread, so handleMessage and the initView call it makes run there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a message whose what equals the oneMinsBtn id is handled. It reloads with the
			// FIVE_MINS cycle and then closes the dialog.
			if(msg.what==R.id.oneMinsBtn){
				initView(FIVE_MINS);
				hiddenPopup();
			}
		};
	};

	private void hiddenPopup() {
		if (popupDialog != null) {
			popupDialog.dismiss();
			// Cleared so that a repeated call does nothing.
			popupDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute from touching views after the activity is gone. A load
		// still running when the activity stops goes on, so the charts are drawn on return.
		if (receiveDataTask != null) {
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
	}

	private OnClickListener MyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleTxt:
				// Any open filter popup is closed before a new one is inflated, so at most one is
				// tracked.
				if (mQuickAction != null) {
					mQuickAction.dismiss();
					mQuickAction = null;
				}
				View buycar = View.inflate(mContext, R.layout.channel_filter, null);
				mQuickAction = new QuickAction(mContext, false, 3);
				mQuickAction.addView(buycar);
				mQuickAction.showFilter(v);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking starts here and is paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
