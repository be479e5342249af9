package com.priralor.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priralor.finance.chart.view.GridChart;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;

/**
 * ChartActivity as a quote, a push or a profit row starts it, against the stand-in server: the
 * trend tab (index 0) and the K-line tab (index 1).
 */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(RuntimeEnvironment.getApplication());
	}

	private static ChartActivity start(String stockId, String stockName, int index) throws Exception {
		return startController(stockId, stockName, index).get();
	}

	private static ActivityController<ChartActivity> startController(String stockId, String stockName, int index)
			throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
				.putExtra("stockId", stockId).putExtra("stockName", stockName).putExtra("index", index);
		ActivityController<ChartActivity> controller = Robolectric.buildActivity(ChartActivity.class, intent).setup();
		waitForLoad(controller.get());
		return controller;
	}

	/** The home page's favourites, which the title's filter lists. */
	private static void saveFavourites() {
		List<StockVO> favourites = new ArrayList<StockVO>();
		for (String id : new String[] { "TJAGOO", "XHAU" }) {
			StockVO stock = new StockVO();
			stock.setStockId(id);
			stock.setName(id.equals("XHAU") ? "现货黄金" : "天津白银");
			favourites.add(stock);
		}
		DatabaseHelper.insertHomeItem(DatabaseHelper.open(RuntimeEnvironment.getApplication()), favourites, "0");
	}

	/** Opens the title's filter and taps its second product, 现货黄金. */
	private static void pickGoldInTheFilter(ChartActivity activity) throws Exception {
		activity.findViewById(R.id.filter_layout).performClick();
		PopupWindow popup = ((ShadowApplication) Shadow.extract(RuntimeEnvironment.getApplication()))
				.getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.bourse_product_listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("现货黄金", ((TextView) row.findViewById(R.id.stock_name)).getText().toString());
		row.findViewById(R.id.layout).performClick();
		ShadowLooper.idleMainLooper();
		waitForLoad(activity);
		assertEquals("现货黄金", ((TextView) activity.findViewById(R.id.titleTxt)).getText().toString());
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	private static void waitForLoad(final ChartActivity activity) throws Exception {
		waitUntil(() -> activity.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
	}

	private static String text(ChartActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ShadowLegacyCanvas draw(View chart) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	/** How many line segments the chart draws in each colour. */
	private static int[] segments(View chart, int... colors) {
		ShadowLegacyCanvas shadow = draw(chart);
		int[] counts = new int[colors.length];
		for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = shadow.getDrawnLine(i);
			for (int c = 0; c < colors.length; c++) {
				if (line.paint.getColor() == colors[c]) {
					counts[c]++;
				}
			}
		}
		return counts;
	}

	/** The lowest and highest of the first counts[d] + 1 values of the server's days dv1, dv2, ... */
	private static float[] trendRange(String stockId, int[] counts) throws Exception {
		JSONObject data = new JSONObject(HTTPRequestHelper.getFutureTrend(null, stockId, "0600", "0600", "0600"))
				.getJSONObject("data");
		float min = Float.MAX_VALUE, max = 0;
		for (int d = 0; d < counts.length; d++) {
			JSONArray day = data.getJSONArray("dv" + (d + 1));
			for (int i = 0; i <= counts[d]; i++) {
				float v = (float) day.getJSONObject(i).getDouble("v");
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		return new float[] { min, max };
	}

	@Test
	public void theTrendTabShowsTheProductsQuoteAndTodaysTrendFromTheServer() throws Exception {
		ChartActivity activity = start("TJAGOO", "天津白银", 0);
		waitUntil(() -> text(activity, R.id.sell).length() > 0);
		JSONObject detail = new JSONObject(HTTPRequestHelper.getFutureDetail("TJAGOO")).getJSONObject("data");

		assertEquals("天津白银", text(activity, R.id.titleTxt));
		assertEquals(detail.getString("o"), text(activity, R.id.open).replaceAll(".* ", ""));
		assertTrue(text(activity, R.id.buy).startsWith("买入   "));
		GridChart chart = (GridChart) activity.findViewById(R.id.linechart);
		// Only today's line is drawn on the 24-hour tab, one segment a minute since 6:00.
		int[] counts = segments(chart, Color.GREEN, Color.WHITE);
		assertTrue(counts[0] > 0);
		assertEquals(0, counts[1]);
		float[] range = trendRange("TJAGOO", new int[] { counts[0] });
		assertEquals(range[0], chart.getMinValue(), 0);
		assertEquals(range[1], chart.getMaxValue(), 0);
	}

	@Test
	public void theDayTabsAddEarlierDaysAndAnotherProductFromTheFilterReloadsItsTrend() throws Exception {
		saveFavourites();
		ChartActivity activity = start("TJAGOO", "天津白银", 0);
		GridChart chart = (GridChart) activity.findViewById(R.id.linechart);

		activity.findViewById(R.id.btn_72_hours).performClick();
		waitForLoad(activity);
		int[] counts = segments(chart, Color.GREEN, Color.WHITE, Color.CYAN);
		assertEquals(1319, counts[1]);
		assertEquals(1319, counts[2]);

		pickGoldInTheFilter(activity);
		float[] range = trendRange("XHAU", segments(chart, Color.GREEN, Color.WHITE, Color.CYAN));
		assertEquals(range[0], chart.getMinValue(), 0);
		assertEquals(range[1], chart.getMaxValue(), 0);
	}

	/** The open of the server's newest candle of a cycle, which stays put within that candle. */
	private static double newestOpen(String stockId, String cycle) throws Exception {
		JSONArray candles = new JSONObject(HTTPRequestHelper.getCandleStickList(null, stockId, cycle)).getJSONArray("data");
		return candles.getJSONObject(candles.length() - 1).getDouble("o");
	}

	@Test
	public void theKLineTabLoadsDayCandlesAndAnotherCycleReloadsThem() throws Exception {
		ChartActivity activity = start("TJAGOO", "天津白银", 1);
		assertEquals(newestOpen("TJAGOO", "D"), Double.parseDouble(text(activity, R.id.open)), 0);
		assertEquals("天津白银", text(activity, R.id.titleTxt));

		// The cycle pager shows four cycles a page, month first.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		View month = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.btn_1);
		assertEquals("月线", ((TextView) month).getText().toString());
		month.performClick();
		ShadowLooper.idleMainLooper();
		waitForLoad(activity);
		assertEquals(newestOpen("TJAGOO", "M"), Double.parseDouble(text(activity, R.id.open)), 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_m_selector).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_d_selector).getVisibility());
	}

	@Test
	public void theFirstKLineLoadOpensTheTipsOnceAndATapClosesThem() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("sp_ifuture.sp", 0).edit().clear().commit();
		ChartActivity activity = start("TJAGOO", "天津白银", 1);
		Intent tips = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingTipsActivity.class.getName(), tips.getComponent().getClassName());
		assertNull(shadowOf(start("XHAU", "现货黄金", 1)).getNextStartedActivity());

		SettingTipsActivity tipsActivity = Robolectric.buildActivity(SettingTipsActivity.class, tips).setup().get();
		assertFalse(tipsActivity.isFinishing());
		((ViewGroup) tipsActivity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(tipsActivity.isFinishing());
	}
	@Test
	public void aTabShowsItsScreenAndIsTheOneHighlighted() throws Exception {
		ChartActivity activity = start("TJAGOO", "天津白银", 0);
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.actionbar_layout);
		assertEquals(5, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		waitForLoad(activity);

		assertTrue(activity.findViewById(R.id.maslipcandlestickchart) != null);
		assertNull(activity.findViewById(R.id.linechart));
		int highlighted = activity.getResources().getColor(R.color.toolbarbg);
		for (int i = 0; i < 5; i++) {
			TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.tab_text);
			assertEquals(i == 1 ? highlighted : Color.WHITE, text.getCurrentTextColor());
		}
	}

	@Test
	public void theLandscapeKLineShowsItsOwnRowsAndACycleChosenThereHoldsForAnotherProduct() throws Exception {
		saveFavourites();
		ActivityController<ChartActivity> controller = startController("TJAGOO", "天津白银", 1);
		ChartActivity activity = controller.get();
		activity.findViewById(R.id.btn_landscape).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, activity.findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.actionbar_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_layout_landscape).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.state_layout_landscape).getVisibility());
		assertEquals("天津白银", text(activity, R.id.title_landscape));
		assertTrue(text(activity, R.id.sell_landscape).length() > 0);

		activity.findViewById(R.id.btn_w_text).performClick();
		waitForLoad(activity);
		activity.findViewById(R.id.btn_portrait).performClick();
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.actionbar_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.nav_layout_landscape).getVisibility());

		pickGoldInTheFilter(activity);
		assertEquals(newestOpen("XHAU", "W"), Double.parseDouble(text(activity, R.id.open)), 0);
	}

	/** A tap at x within the chart, passed through the activity as a finger would. */
	private static void tap(ChartActivity activity, View chart, float x) {
		int[] location = new int[2];
		chart.getLocationInWindow(location);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, location[0] + x,
					location[1] + chart.getHeight() / 2f, 0));
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void aTappedCandleShowsItsPricesAndAveragesAndATapBelowTurnsTheLowerChart() throws Exception {
		ChartActivity activity = start("TJAGOO", "天津白银", 1);
		JSONArray candles = new JSONObject(HTTPRequestHelper.getCandleStickList(null, "TJAGOO", "D")).getJSONArray("data");
		GridChart chart = (GridChart) activity.findViewById(R.id.maslipcandlestickchart);
		float slot = (chart.getWidth() - chart.getAxisMarginLeft() - chart.getAxisMarginRight()) / chart.getDisplayNumber();

		// The chart leaves out the first 35 candles and shows the newest 50 of the rest, so its
		// eighth slot holds candle 57.
		tap(activity, chart, chart.getAxisMarginLeft() + 7.5f * slot);
		draw(chart);
		ShadowLooper.idleMainLooper();
		assertEquals(candles.getJSONObject(57).getDouble("o"), Double.parseDouble(text(activity, R.id.open)), 0);
		assertEquals(candles.getJSONObject(57).getDouble("c"), Double.parseDouble(text(activity, R.id.close)), 0);
		double ma5 = 0;
		for (int i = 53; i <= 57; i++) {
			ma5 += candles.getJSONObject(i).getDouble("c") / 5;
		}
		assertEquals(ma5, Double.parseDouble(text(activity, R.id.txt_ma5)), 0.011);

		View lower = activity.findViewById(R.id.maslipminusstickchart);
		tap(activity, lower, 100);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rsilinechart).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rsi_layout).getVisibility());
		assertEquals(View.GONE, lower.getVisibility());
		// RSI lies between 0 and 100, and its axis with it, not on the candles' price range.
		GridChart rsi = (GridChart) activity.findViewById(R.id.rsilinechart);
		assertTrue(rsi.getMinValue() + " " + rsi.getMaxValue(), rsi.getMinValue() >= 0 && rsi.getMaxValue() <= 100);
		tap(activity, activity.findViewById(R.id.rsilinechart), 100);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.kdj_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rsi_layout).getVisibility());
	}

	private static List<String> texts(View chart) {
		ShadowLegacyCanvas canvas = draw(chart);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void theAlertOfASignedInAccountIsDrawnAcrossTheCandles() throws Exception {
		String account = "user" + System.nanoTime();
		HTTPRequestHelper.register(account, "pw", "");
		JSONObject candle = new JSONObject(HTTPRequestHelper.getCandleStickList(null, "TJAGOO", "D")).getJSONArray("data")
				.getJSONObject(60);
		HTTPRequestHelper.setQuota("TJAGOO", candle.getString("h"), candle.getString("l"), "24", account);
		RuntimeEnvironment.getApplication().getSharedPreferences("sp_ifuture.sp", 0).edit().putString("ACCOUNT", account)
				.commit();
		ChartActivity activity = start("TJAGOO", "天津白银", 1);
		View chart = activity.findViewById(R.id.maslipcandlestickchart);
		// Its low and high prices are written over their lines.
		waitUntil(() -> texts(chart).contains(candle.getString("l")));
		assertTrue(texts(chart).contains(candle.getString("l")));
		assertTrue(texts(chart).contains(candle.getString("h")));
	}

	@Test
	public void positionFiveShowsTheRecordFormForTheProduct() throws Exception {
		ChartActivity activity = start("TJAGOO", "天津白银", 5);
		waitUntil(() -> text(activity, R.id.buytxt).length() > 0);
		assertEquals("天津白银", text(activity, R.id.stocknametxt));
		assertTrue(Double.parseDouble(text(activity, R.id.buytxt)) > Double.parseDouble(text(activity, R.id.selltxt)));
	}

	@Test
	public void theQuoteRefreshesEachIntervalAlsoAfterTheScreenWasStoppedAndStartedAgain() throws Exception {
		Constants.REFRESH_DURATION = 4;
		// the trend tab and the K-line tab, whose quote is on its landscape row
		for (int index = 0; index < 2; index++) {
			ActivityController<ChartActivity> controller = startController("TJAGOO", "天津白银", index);
			TextView sell = (TextView) controller.get().findViewById(index == 0 ? R.id.sell : R.id.sell_landscape);
			waitUntil(() -> sell.length() > 0);
			// two refreshes in a row, then one after the screen was stopped and started again
			for (int round = 0; round < 3; round++) {
				if (round == 2) {
					controller.pause().stop().restart().start().resume();
				}
				sell.setText("");
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.REFRESH_DURATION));
				waitUntil(() -> sell.length() > 0);
				assertTrue("tab " + index + ", round " + round, sell.length() > 0);
			}
		}
	}

	@Test
	public void eachTabIsMadeAgainWhenTheSystemRecreatesTheScreen() throws Exception {
		for (int index = 0; index < 6; index++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
					.putExtra("stockId", "TJAGOO").putExtra("stockName", "天津白银").putExtra("index", index);
			ActivityController<ChartActivity> controller = Robolectric.buildActivity(ChartActivity.class, intent).setup();
			Class<?> shown = controller.get().getFragmentManager().findFragmentById(R.id.body_frag).getClass();
			controller.recreate();
			ShadowLooper.idleMainLooper();
			assertEquals(shown, controller.get().getFragmentManager().findFragmentById(R.id.body_frag).getClass());
		}
	}
}
