/*
 * Checks what StockChartActivity and CandleChartView draw from the server's candle series, and how
 * touches move the candle chart and the MACD chart below it. setUp fetches the same series the
 * screen loads, so the expected dates and price range come from it. startActivity waits for the
 * load to end, finds both charts and keeps the candle chart's middle height for touch. Drawing
 * into a Robolectric legacy canvas records every line, rectangle and text. The helpers count these
 * by colour to count candles and MACD sticks, and collect the axis labels.
 */
package com.priralor.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.priralor.finance.chart.event.ChartMotionEvent;
import com.priralor.finance.chart.view.GridChart;
import com.priralor.finance.chart.view.MASlipCandleStickChart;
import com.priralor.finance.chart.view.MASlipMinusStickChart;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ApiServer;

/**
 * StockChartActivity and CandleChartView against the stand-in server: the day candles they draw,
 * and touches replayed on the charts through their handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class StockChartActivityTest {
	private StockChartActivity activity;
	private MASlipCandleStickChart candles;
	private MASlipMinusStickChart macd;
	/**
	 * The "data" array of the candle reply: one object per candle, read here for "t", "h" and "l".
	 */
	private JSONArray series;
	/**
	 * Window y of the candle chart's vertical middle, set in startActivity, used for every pointer
	 * so touches land on that chart.
	 */
	private float y;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(RuntimeEnvironment.getApplication());
		// Fetched once per test before the activity exists, so assertions can index into the same
		// candles the charts draw.
		series = new JSONObject(HTTPRequestHelper.getCandleStickList(RuntimeEnvironment.getApplication(), null, null))
				.getJSONArray("data");
	}

	private void startActivity() throws Exception {
		activity = Robolectric.setupActivity(StockChartActivity.class);
		waitForLoad(activity.findViewById(R.id.mProgressBar));
		candles = (MASlipCandleStickChart) activity.findViewById(R.id.maslipcandlestickchart);
		macd = (MASlipMinusStickChart) activity.findViewById(R.id.maslipminusstickchart);
		int[] location = new int[2];
		candles.getLocationInWindow(location);
		y = location[1] + candles.getHeight() / 2f;
	}

	private static void waitForLoad(View progressBar) throws InterruptedException {
		// Polls up to 200 rounds of 50 ms, about 10 s, until the progress bar is GONE; the idle
		// after the loop runs anything posted together with hiding it.
		for (int i = 0; i < 200 && progressBar.getVisibility() != View.GONE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	private static ShadowLegacyCanvas draw(View chart) {
		// The bitmap is only a target the size of the view; the drawing calls are read back from
		// the shadow, and the cast holds only under Robolectric's legacy graphics mode.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	/** Candle wicks: the vertical lines drawn in the rising, falling and flat colours. */
	private static int candleCount(ShadowLegacyCanvas canvas) {
		int count = 0;
		for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
			int color = line.paint.getColor();
			// Wicks are vertical lines in red, green or white; gray vertical lines, which the
			// crosshair test looks for, are not counted.
			if (line.startX == line.stopX && (color == Color.RED || color == Color.GREEN || color == Color.WHITE)) {
				count++;
			}
		}
		return count;
	}

	private static int stickCount(ShadowLegacyCanvas canvas) {
		int count = 0;
		for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
			// MACD sticks are taken as the rectangles painted blue.
			if (canvas.getDrawnRect(i).paint.getColor() == Color.BLUE) {
				count++;
			}
		}
		return count;
	}

	private static List<String> texts(ShadowLegacyCanvas canvas) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	private String date(int index) throws Exception {
		// The first ten characters of "t" are what the charts print as a date label.
		return series.getJSONObject(index).getString("t");
	}

	/** A touch on the activity with one pointer per x, all at the charts' middle height. */
	private void touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		// Dispatched to the activity, not the chart, so it is routed to whichever view lies under
		// the pointers. Idling afterwards runs the messages the charts send to their handlers.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	private float slot(GridChart chart) {
		// Width of one candle's slot in the plot area: for example, 300 px between the axis
		// margins with 30 candles shown gives 10 px.
		return (chart.getWidth() - chart.getAxisMarginLeft() - chart.getAxisMarginRight()) / chart.getDisplayNumber();
	}

	@Test
	public void showsTheServersDayCandlesWithTheirRangeAndMacd() throws Exception {
		startActivity();
		// max starts at 0 and min at Double.MAX_VALUE, so the first candle sets both; the axis
		// should print the range of the whole series.
		double max = 0, min = Double.MAX_VALUE;
		for (int i = 0; i < series.length(); i++) {
			max = Math.max(max, series.getJSONObject(i).getDouble("h"));
			min = Math.min(min, series.getJSONObject(i).getDouble("l"));
		}

		ShadowLegacyCanvas canvas = draw(candles);
		// The window shows candles 10 to 39 of the series, between its lowest low and highest high.
		assertEquals(30, candleCount(canvas));
		List<String> texts = texts(canvas);
		DecimalFormat df = new DecimalFormat("0.00");
		// Cast to float before formatting so the label text matches the float values the chart
		// draws.
		assertTrue(texts.contains(df.format((float) max)));
		assertTrue(texts.contains(df.format((float) min)));
		assertTrue(texts.contains(date(10).substring(0, 10)));
		assertTrue(texts.contains(date(39).substring(0, 10)));
		assertEquals(30, stickCount(draw(macd)));
	}

	@Test
	public void aTapPutsTheCrosshairOnTheNearestCandleAndReportsItsDate() throws Exception {
		startActivity();
		final List<Message> reported = new ArrayList<Message>();
		Handler kHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reported.add(Message.obtain(msg));
			}
		};
		candles.setKHandler(kHandler);
		float slot = slot(candles);
		// Middle of the eighth candle in the window: the left margin, half a slot less one pixel,
		// then seven slots. With the window starting at 10, that is series candle 17.
		float centre = candles.getAxisMarginLeft() + (slot - 1) / 2 + 7 * slot;

		// Tapping 0.3 slot right of the middle is still nearest candle 7, so the crosshair must
		// snap to its middle, not to the touch point.
		touch(MotionEvent.ACTION_DOWN, centre + slot * 0.3f);
		touch(MotionEvent.ACTION_UP, centre + slot * 0.3f);
		ShadowLegacyCanvas canvas = draw(candles);
		ShadowLooper.idleMainLooper();

		boolean crosshair = false;
		for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
			crosshair |= Math.abs(line.startX - centre) < 0.01f && line.startX == line.stopX
					&& line.paint.getColor() == Color.GRAY;
		}
		assertTrue(crosshair);
		// The tap reports message what -2 with the candle's fields in its data bundle; "t" must be
		// candle 17's time.
		assertEquals(-2, reported.get(0).what);
		assertEquals(date(17), reported.get(0).getData().getString("t"));

		// A tap that began on the lower chart (what 1) asks the K handler for the next lower chart.
		macd.setmKHandler(kHandler);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			ChartMotionEvent event = new ChartMotionEvent();
			event.setAction(action);
			event.setPointerCount(1);
			event.setX0(centre);
			event.setY0(10);
			// Messages go straight to the MACD chart's handler, as a touch forwarded from the
			// candle chart would arrive, with what 1 and the event in the data bundle.
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putSerializable("event", event);
			macd.getmHandler().sendMessage(msg);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(-4, reported.get(reported.size() - 1).what);
	}

	@Test
	public void aDragSlidesBothChartsAndAPinchZoomsWithinBounds() throws Exception {
		startActivity();
		float slot = slot(candles);

		// Dragging left by five slots shows five later candles; far right stops at the first.
		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_MOVE, 199 - 5 * slot);
		touch(MotionEvent.ACTION_UP, 199 - 5 * slot);
		assertEquals(15, candles.getDisplayFrom());
		assertEquals(15, macd.getDisplayFrom());
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 310);
		touch(MotionEvent.ACTION_UP, 310);
		assertEquals(0, candles.getDisplayFrom());

		// Spreading two fingers to twice their distance halves the window around its centre.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(MotionEvent.ACTION_DOWN, 100);
		// Fingers 40 px apart spread to 80 px: 30 shown becomes 15, and from 0 the window starts
		// at 7, leaving 7 and 8 of the dropped candles on either side.
		touch(pointerDown, 100, 140);
		touch(MotionEvent.ACTION_MOVE, 80, 160);
		assertEquals(15, candles.getDisplayNumber());
		assertEquals(7, candles.getDisplayFrom());
		// Pinching shows at most the whole series, spreading at least the minimum of 5.
		touch(MotionEvent.ACTION_MOVE, 118, 122);
		assertEquals(series.length(), candles.getDisplayNumber());
		assertEquals(0, candles.getDisplayFrom());
		touch(pointerUp, 118, 122);
		touch(MotionEvent.ACTION_UP, 118);
		touch(MotionEvent.ACTION_DOWN, 150);
		touch(pointerDown, 150, 155);
		// Spreading from 5 px to 300 px stops at the minimum of 5, and the MACD chart follows.
		touch(MotionEvent.ACTION_MOVE, 10, 310);
		assertEquals(5, candles.getDisplayNumber());
		assertEquals(5, macd.getDisplayNumber());
	}

	@Test
	public void theTitleDropsTheChannelFilterAndTheFilterButtonReloadsOnACycle() throws Exception {
		startActivity();
		activity.findViewById(R.id.titleTxt).performClick();
		PopupWindow popup = ((ShadowApplication) Shadow.extract(RuntimeEnvironment.getApplication()))
				.getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(1, ((ViewGroup) popup.getContentView()).getChildCount());

		activity.findViewById(R.id.filterBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Moved off the start before the reload, so reading 10 afterwards shows the reload set the
		// window again.
		candles.setDisplayFrom(20);
		dialog.findViewById(R.id.oneMinsBtn).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// The reload sets the charts up again from the start of their window, with the 5-minute
		// candles of the last hours in place of the day candles.
		waitForLoad(activity.findViewById(R.id.mProgressBar));
		assertEquals(10, candles.getDisplayFrom());
		// The reloaded candles no longer carry candle 10's day, so that date is not among the
		// labels.
		assertFalse(texts(draw(candles)).contains(date(10).substring(0, 10)));
	}

	@Test
	public void aFirstLoadStillRunningWhenTheScreenStopsIsDrawnOnReturn() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		// The executor keeps the AsyncTask's runnable instead of running it, so the first load is
		// still pending when the screen stops. Passing null afterwards puts back the default
		// executor for later tasks.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<StockChartActivity> controller = Robolectric.buildActivity(StockChartActivity.class).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		controller.pause().stop();
		// The held load runs on its own thread while the activity is stopped; join makes sure it
		// has finished before the screen returns.
		Thread load = new Thread(held.get(0));
		load.start();
		load.join();
		controller.restart().start().resume();
		View progressBar = controller.get().findViewById(R.id.mProgressBar);
		waitForLoad(progressBar);
		assertEquals(View.GONE, progressBar.getVisibility());
		assertEquals(30, candleCount(draw(controller.get().findViewById(R.id.maslipcandlestickchart))));
	}

	@Test
	public void candleChartViewBuiltWithAStockFillsItsCharts() throws Exception {
		StockVO stock = new StockVO();
		stock.setStockId("TJAGOO");
		Activity host = Robolectric.setupActivity(Activity.class);
		// CandleChartView loads its own data for the stock it is given, so a plain Activity is
		// enough to host it.
		CandleChartView view = new CandleChartView(host, stock);
		host.setContentView(view);
		waitForLoad(view.findViewById(R.id.mProgressBar));

		assertEquals(30, candleCount(draw(view.findViewById(R.id.maslipcandlestickchart))));
		assertEquals(30, stickCount(draw(view.findViewById(R.id.maslipminusstickchart))));
	}
}
