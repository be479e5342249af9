/*
 * Builds a price panel: a candlestick chart with three moving averages above an indicator chart of
 * DIF and DEA lines and bars, both filled from data fetched over HTTP. The constructor inflates
 * the layout and starts an AsyncTask. Its onPostExecute parses the reply into ohlc and only then
 * configures both charts, so every calculation reads ohlc after it is set. DIF comes from two
 * exponential averages of closing prices, DEA is a 9-point average of DIF, and each bar is their
 * difference. Touches on this layout are copied into ChartMotionEvent objects and sent to both
 * charts' handlers.
 */
package com.priralor.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.priralor.finance.chart.entity.LineEntity;
import com.priralor.finance.chart.entity.OHLCEntity;
import com.priralor.finance.chart.entity.StickEntity;
import com.priralor.finance.chart.event.ChartMotionEvent;
import com.priralor.finance.chart.view.MASlipCandleStickChart;
import com.priralor.finance.chart.view.MASlipMinusStickChart;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class CandleChartView extends LinearLayout {
	/**
	 * Field initializers run before this body, and initView starts the download at once, so both
	 * charts stay unconfigured until the reply arrives.
	 */
	public CandleChartView(Context context,StockVO stockVO) {
		super(context);
		mContext = context;
		this.stockVO = stockVO;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	/**
	 * Null until the download finishes; every indicator method iterates it, so they can only run
	 * once onPostExecute has set it.
	 */
	List<OHLCEntity> ohlc;
	public static String id;

	ProgressDialog progressDialog;
	
	private AsyncTask<Void, Void, String> receiveDataTask;
	
	private LayoutInflater inflater;
	
	private View view;

	// 蜡烛图
	MASlipCandleStickChart maslipcandlestickchart;
	MASlipMinusStickChart maslipminusstickchart;

	URL url;

	private Context mContext;

	private StockVO stockVO;

	ProgressBar mProgressBar;

	private void initView(){
		// Inflated without a parent, then added with match-parent parameters so the layout fills
		// this LinearLayout.
		view=inflater.inflate(R.layout.candle_chart, null);
		mProgressBar=(ProgressBar)view.findViewById(R.id.mProgressBar);
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(view, params);
		// Cancels any earlier task before a new one replaces it, so only one download feeds ohlc.
		if(receiveDataTask!=null&&!receiveDataTask.isCancelled()){
			receiveDataTask.cancel(true);
			receiveDataTask=null;
		}
		// execute returns the task itself, so receiveDataTask holds the running download.
		receiveDataTask=new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getCandleStickList(mContext, null, null);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The two string arguments choose the parsed series; chart setup follows this line
				// because both setup methods read ohlc.
				ohlc = HTTPResponseParser.parseGetCandleStickList(mContext, result, "TJAGOO", "D");
				mProgressBar.setVisibility(View.GONE);
				initMASlipCandleStickChart();
				initMASlipMinusStickChart();
			}
		}.execute(null,null,null);
	}

	private void initMASlipCandleStickChart() {
		maslipcandlestickchart = (MASlipCandleStickChart) findViewById(R.id.maslipcandlestickchart);
		// MA曲线
		List<LineEntity<Float>> lines = new ArrayList<LineEntity<Float>>();
		LineEntity<Float> MA5 = new LineEntity<Float>();
		MA5.setTitle("MA5");
		MA5.setLineColor(Color.WHITE);
		// Each MA list holds one value per candle, so lines match candles by index.
		MA5.setLineData(initMA(5));
		lines.add(MA5);
		LineEntity<Float> MA10 = new LineEntity<Float>();
		MA10.setTitle("MA10");
		MA10.setLineColor(Color.RED);
		MA10.setLineData(initMA(10));
		lines.add(MA10);
		LineEntity<Float> MA25 = new LineEntity<Float>();
		MA25.setTitle("MA25");
		MA25.setLineColor(Color.GREEN);
		MA25.setLineData(initMA(25));
		lines.add(MA25);
		/**
		 * 设置坐标轴等颜色
		 */

		maslipcandlestickchart.setAxisXColor(Color.LTGRAY);
		maslipcandlestickchart.setAxisYColor(Color.LTGRAY);
		maslipcandlestickchart.setLatitudeColor(Color.GRAY);
		maslipcandlestickchart.setLongitudeColor(Color.GRAY);
		maslipcandlestickchart.setBorderColor(Color.LTGRAY);
		maslipcandlestickchart.setLongitudeFontColor(Color.WHITE);
		maslipcandlestickchart.setLatitudeFontColor(Color.WHITE);

		maslipcandlestickchart.setAxisMarginRight(1);
		maslipcandlestickchart.setLatitudeNum(5);
		maslipcandlestickchart.setLongitudeNum(5);

		// The vertical range comes from fixed constants, not from the highs and lows in ohlc.
		maslipcandlestickchart
				.setMaxValue((float) Constants.MAX_VALUE);
		maslipcandlestickchart
				.setMinValue((float) Constants.MIN_VALUE);
		// The indicator chart below gets the same window (start 10, 30 shown, minimum 5), which
		// keeps both charts aligned candle for candle.
		maslipcandlestickchart.setDisplayFrom(10);
		maslipcandlestickchart.setDisplayNumber(30);
		maslipcandlestickchart.setMinDisplayNumber(5);
		maslipcandlestickchart.setZoomBaseLine(0);

		maslipcandlestickchart.setDisplayAxisXTitle(true);
		maslipcandlestickchart.setDisplayAxisYTitle(true);
		maslipcandlestickchart.setDisplayLatitude(true);
		maslipcandlestickchart.setDisplayLongitude(true);

		maslipcandlestickchart.setBackgroundColor(Color.BLACK);
		// 添加MA曲线数据
		maslipcandlestickchart.setLineData(lines);
		// Lines and candles are both set before invalidate, so one redraw shows them together.
		maslipcandlestickchart.setOHLCData(ohlc);

		maslipcandlestickchart.invalidate();
	}

	private void initMASlipMinusStickChart() {
		maslipminusstickchart = (MASlipMinusStickChart) findViewById(R.id.maslipminusstickchart);
		// 趋势曲线
		List<LineEntity<Float>> lines = new ArrayList<LineEntity<Float>>();
		LineEntity<Float> DIF = new LineEntity<Float>();
		DIF.setTitle("DIF");
		DIF.setLineColor(Color.YELLOW);
		DIF.setLineData(initDIF());
		lines.add(DIF);
		LineEntity<Float> DEA = new LineEntity<Float>();
		DEA.setTitle("DEA");
		DEA.setLineColor(Color.RED);
		// initDIF reads only ohlc, so this second call yields the same values as the DIF line's
		// data.
		DEA.setLineData(initDEA(initDIF()));
		lines.add(DEA);
		maslipminusstickchart.setLineData(lines);
		// 柱状图
		List<StickEntity> sticks = new ArrayList<StickEntity>();
		// The empty list made above is replaced here; bar i is DIF[i] minus DEA[i].
		sticks = initMACD(DIF.getLineData(), DEA.getLineData());
		maslipminusstickchart.setStickData(sticks);
		maslipminusstickchart.setAxisMarginRight(1);
		maslipminusstickchart.setAxisMarginTop(5);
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
		maslipminusstickchart.setDisplayCrossXOnTouch(true);
		maslipminusstickchart.setDisplayCrossYOnTouch(true);
		maslipminusstickchart.setDisplayLatitude(true);
		maslipminusstickchart.setDisplayLongitude(true);
		// 柱状描边色和填充色
		maslipminusstickchart.setStickBorderColor(Color.WHITE);
		maslipminusstickchart.setStickFillColor(Color.BLUE);
		maslipminusstickchart.invalidate();
	}

	/**
	 * 计算MA曲线的值
	 * 
	 * @param days
	 * @return
	 */
	private List<Float> initMA(int days) {
		// Periods below 2 return null rather than a list, so a caller passing 1 gets no line data.
		if (days < 2) {
			return null;
		}
		List<Float> result = new ArrayList<Float>();
		float sum = 0.0f;
		for (int i = 0; i < ohlc.size(); i++) {
			float curPrice = (float) ohlc.get(i).getClose();
			// For the first days points the average covers the i + 1 closes seen so far; after
			// that the oldest close leaves the window. Example with days 5 and closes 1 to 6:
			// points 0 to 4 give 1, 1.5, 2, 2.5, 3, and point 5 gives (15 + 6 - 1) / 5 = 4.
			if (i < days) {
				sum += curPrice;
				result.add(sum / (i + 1));
			} else {
				sum = sum + curPrice - (float) ohlc.get(i - days).getClose();
				result.add(sum / days);
			}
		}
		return result;
	}

	/**
	 * 计算DIF：12日EMA与26日EMA之差
	 * 
	 * @return
	 */
	private List<Float> initDIF() {
		// Both averages start from the same seed, so the first DIF is (2/13 - 2/27) times the
		// first close minus the seed.
		float default_ema = 43.96f;
		float EMA_val_12 = default_ema;
		float EMA_val_26 = default_ema;
		List<Float> result = new ArrayList<Float>();
		for (int i = 0; i < ohlc.size(); i++) {
			// Smoothing factor 2/(n+1): 2/13 for 12 periods and 2/27 for 26, with the rest, 11/13
			// and 25/27, weighting the previous average.
			float EMA_cur_12 = (float) (EMA_val_12 * (11.0 / 13.0) + 2.0
					/ 13.0 * ohlc.get(i).getClose());
			float EMA_cur_26 = (float) (EMA_val_26 * (25.0 / 27.0) + 2.0
					/ 27.0 * ohlc.get(i).getClose());
			float diff = EMA_cur_12 - EMA_cur_26;
			EMA_val_12 = EMA_cur_12;
			EMA_val_26 = EMA_cur_26;
			result.add(diff);
		}
		return result;
	}

	/**
	 * 计算DEA：DIF的9日移动平均
	 * 
	 * @param sourceData
	 * @return
	 */
	private List<Float> initDEA(List<Float> sourceData) {
		List<Float> result = new ArrayList<Float>();
		float sum = 0.0f;
		for (int i = 0; i < sourceData.size(); i++) {
			float curPrice = sourceData.get(i);
			// Same warm-up as initMA: the first nine points average all values so far, then a
			// 9-point window slides, dropping sourceData[i - 9].
			if (i < 9) {
				sum += curPrice;
				result.add(sum / (i + 1));
			} else {
				sum = sum + curPrice - sourceData.get(i - 9);
				result.add(sum / 9);
			}
		}
		return result;
	}

	/**
	 * 计算MACD柱：DIF与DEA之差
	 * 
	 * @param DIF
	 * @param DEA
	 * @return
	 */
	private List<StickEntity> initMACD(List<Float> DIF, List<Float> DEA) {
		List<StickEntity> sticks = new ArrayList<StickEntity>();
		// Loops over ohlc.size(), so DIF and DEA need at least that many values; both are built
		// from ohlc and have exactly that length.
		for (int i = 0; i < ohlc.size(); i++) {
			OHLCEntity ohlcEntity = ohlc.get(i);
			StickEntity stickEntity = new StickEntity();
			stickEntity.setDate(ohlcEntity.getDate());
			double value = DIF.get(i) - DEA.get(i);
			// Positive values make a bar from 0 up; zero and negatives take the else branch, so a
			// zero gives high and low both 0.
			if (value > 0) {
				stickEntity.setHigh(value);
				stickEntity.setLow(0);
			} else {
				stickEntity.setHigh(0);
				stickEntity.setLow(value);
			}
			sticks.add(stickEntity);
		}
		return sticks;
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event) {
		// Both charts are null until the download finishes, so earlier touches get only the
		// default handling.
		if(maslipminusstickchart!=null&&maslipcandlestickchart!=null){
			Handler mHandler = maslipminusstickchart.getmHandler();
			Handler mHandler2 = maslipcandlestickchart.getmHandler();
			
			ChartMotionEvent evt = new ChartMotionEvent();
			evt.setAction(event.getAction());
			evt.setPointerCount(event.getPointerCount());
			// With one pointer getX() equals getX(0); with two or more, only the first two
			// pointers are copied.
			if(event.getPointerCount() == 1){
				evt.setX0(event.getX());
				evt.setY0(event.getY());
			}else{
				evt.setX0(event.getX(0));
				evt.setY0(event.getY(0));
				evt.setX1(event.getX(1));
				evt.setY1(event.getY(1));
			}
			// This message carries the event under key "event"; the second chart's message uses
			// "event2".
			Message msg = new Message();
			msg.getData().putSerializable("event", evt);
				
			// A separate object is built for the second chart so the two messages do not share one
			// event.
			ChartMotionEvent evt2 = new ChartMotionEvent();
			evt2.setAction(event.getAction());
			evt2.setPointerCount(event.getPointerCount());
			if(event.getPointerCount() == 1){
				evt2.setX0(event.getX());
				evt2.setY0(event.getY());
			}else{
				evt2.setX0(event.getX(0));
				evt2.setY0(event.getY(0));
				evt2.setX1(event.getX(1));
				evt2.setY1(event.getY(1));
			}
			Message msg2 = new Message();
			msg2.getData().putSerializable("event2", evt2);
			
			// Both messages are queued, not handled here, so the charts react after this method
			// returns.
			mHandler.sendMessage(msg);
			mHandler2.sendMessage(msg2);
		}
		// The result comes from the default handling, so forwarding to the charts does not by
		// itself consume the event.
		return super.onTouchEvent(event);
	}
}
