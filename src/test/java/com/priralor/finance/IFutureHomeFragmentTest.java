/*
 * Hosts IFutureHomeFragment in a plain Activity and checks its favourites grid and exchange pages
 * against ApiServer's batch quotes. setUp fixes the server's clock through the standin.now system
 * property, sets a four-second refresh, stores four favourite ids, adds the fragment and waits
 * until their four tiles appear in order; tearDown clears the property. Tests move the clock
 * forward and run the main looper by the refresh period to trigger a refresh, then compare each
 * tile's "name:sell" with sells(). While the fragment is hidden its views are not laid out, so the
 * rows it stores in the database show whether a refresh ran.
 */
package com.priralor.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.adapter.IFutureHomeGridItemAdapter;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.fragment.IFutureHomeFragment;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

/** The home tab's quotes, its fragment added to an Activity as the main screen adds it. */
@RunWith(RobolectricTestRunner.class)
public class IFutureHomeFragmentTest {
	/** A fixed time of the stand-in's clock, so that the prices shown can be checked exactly. */
	private static final long T0 = 1718000000L;
	private ActivityController<Activity> host;
	private IFutureHomeFragment home;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		Context app = RuntimeEnvironment.getApplication();
		CommonUtils.init(app);
		System.setProperty("standin.now", "" + T0);
		// Read as seconds: the tests run the looper for Duration.ofSeconds of this value to reach
		// the next refresh.
		Constants.REFRESH_DURATION = 4;
		Constants.DEVICE_WIDTH = app.getResources().getDisplayMetrics().widthPixels;
		// A static flag, reset so that a value left by another test does not change how the
		// fragment starts.
		IFutureHomeFragment.isFromAdd = false;
		// The favourites as LoadingActivity stores them on a first launch: ids only.
		List<MyStockVO> favourites = new ArrayList<MyStockVO>();
		for (String id : new String[] { "XHAU", "ZSSZZS", "HLEURUSD", "AUTD" }) {
			MyStockVO vo = new MyStockVO();
			vo.setStockId(id);
			favourites.add(vo);
		}
		DatabaseHelper.insertMyStockVO(DatabaseHelper.open(app), favourites, "");
		// A bare Activity hosts the fragment, added into android.R.id.content.
		host = Robolectric.buildActivity(Activity.class).setup();
		home = new IFutureHomeFragment();
		host.get().getFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		waitForTiles("现货黄金 上证指数 欧元美元 黄金T+D");
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.now");
	}

	private ViewPager pager() {
		return (ViewPager) home.getView().findViewById(R.id.viewpager);
	}

	/**
	 * The pager also holds the exchange pages; the grid is the page whose adapter is
	 * IFutureHomeGridItemAdapter, and null is returned before it is laid out.
	 */
	private ListView grid() {
		for (int i = 0; i < pager().getChildCount(); i++) {
			ListView page = (ListView) pager().getChildAt(i);
			if (page.getAdapter() instanceof IFutureHomeGridItemAdapter) {
				return page;
			}
		}
		return null;
	}

	/** Tile k of the grid: the view with id ids[k % 3] in row k / 3. */
	private View tile(int k, int[] ids) {
		// Three tiles a row: tile 4 is ids[1] in row 1.
		return grid().getChildAt(k / 3).findViewById(ids[k % 3]);
	}

	private static final int[] TILES = { R.id.layout, R.id.layout2, R.id.layout3 };
	private static final int[] NAMES = { R.id.name, R.id.name2, R.id.name3 };
	private static final int[] SELLS = { R.id.sell, R.id.sell2, R.id.sell3 };

	/** "name:sell" of each tile shown. */
	private String tiles() {
		String shown = "";
		// The null check ends the loop at once while the grid is not laid out yet, so tiles() is
		// then empty.
		for (int k = 0; grid() != null && k < grid().getChildCount() * 3; k++) {
			// Unused slots in the last row are not visible and are skipped.
			if (tile(k, TILES).getVisibility() == View.VISIBLE) {
				shown += ((TextView) tile(k, NAMES)).getText() + ":" + ((TextView) tile(k, SELLS)).getText() + " ";
			}
		}
		return shown.trim();
	}

	/**
	 * Runs the main looper 50ms on (a layout pass); in the real time the caller waits, a refresh
	 * started finishes long before the next one is due.
	 */
	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private void waitForTiles(final String names) throws Exception {
		ApplyAccountActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				step();
				// Prices are stripped so only names and their order are compared: "A:1.2 B:3"
				// becomes "A B".
				return tiles().replaceAll(":\\S*", "").equals(names);
			}
		});
	}

	/** The server's sell price of each product now. */
	private static Map<String, String> sells() {
		Map<String, String> sells = new HashMap<String, String>();
		for (StockVO quote : HTTPResponseParser.parseGetBatchFutures(HTTPRequestHelper.getBatchFutures(""))) {
			// Keyed by product name, which is what the tiles show.
			sells.put(quote.getName(), quote.getSellPrice());
		}
		return sells;
	}

	private void assertServerPrices() {
		Map<String, String> sells = sells();
		for (String tile : tiles().split(" ")) {
			// The tile text is the message, so a failure names the product and its shown price.
			assertEquals(tile, sells.get(tile.split(":")[0]), tile.split(":")[1]);
		}
	}

	@Test
	public void theFavouritesShowTheServersPricesAndTheNextRefreshTheChangedOnes() throws Exception {
		assertServerPrices();
		final String first = tiles();
		// Moving the clock 120 seconds on gives the server different prices for the next refresh.
		System.setProperty("standin.now", "" + (T0 + 120));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.REFRESH_DURATION));
		ApplyAccountActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				step();
				return !tiles().equals(first);
			}
		});
		assertServerPrices();
		// A changed price flashes its tile; the chart screens' pickers read the favourites page.
		assertNotEquals(first.split(" ")[0], tiles().split(" ")[0]);
		// A tile whose price changed gets a background set to flash it.
		assertNotNull(grid().getChildAt(0).findViewById(R.id.bglayout).getBackground());
		List<StockVO> stored = DatabaseHelper.getHomeItemByBourseCode(DatabaseHelper.open(home.getActivity()), "0");
		assertEquals("XHAU", stored.get(0).getStockId());
		// The first favourite's stored row keeps the price shown before the refresh as its
		// previous sell price.
		assertEquals(first.split(" ")[0].split(":")[1], stored.get(0).getPreviousSellPrice());
	}

	private Intent started() {
		return shadowOf(host.get()).getNextStartedActivity();
	}

	@Test
	public void aQuoteTheTradeViewAndTheAddTileOpenTheirScreensAndASavedEditIsShownOnResume() throws Exception {
		tile(0, TILES).performClick();
		Intent chart = started();
		assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("XHAU", chart.getStringExtra("stockId"));
		assertEquals("现货黄金", chart.getStringExtra("stockName"));
		home.getView().findViewById(R.id.textViewTrade).performClick();
		assertEquals(TradeActivity.class.getName(), started().getComponent().getClassName());

		// Four favourites: the second row holds one tile and the add tile.
		grid().getChildAt(1).findViewById(R.id.add_layout).performClick();
		// Pausing the host while MyStockActivity runs lets the resume reload the favourites.
		host.pause();
		MyStockActivity edit = Robolectric.buildActivity(MyStockActivity.class, started()).setup().get();
		// Tapping the second favourite's name drops it, so three tiles remain.
		MyStockActivityTest.tap(edit, "上证指数");
		edit.findViewById(R.id.backBtn).performClick();
		host.resume();
		waitForTiles("现货黄金 欧元美元 黄金T+D");
		assertServerPrices();
	}

	@Test
	public void noRefreshWhileHiddenOneAtOnceWhenShownAndTheExchangePagesListTheirQuotes() throws Exception {
		final String first = tiles();
		host.get().getFragmentManager().beginTransaction().hide(home).commit();
		step();
		System.setProperty("standin.now", "" + (T0 + 120));
		// Three refresh periods pass while the fragment is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3 * Constants.REFRESH_DURATION));
		// Real time is given for any request started in the background to finish before the stored
		// rows are read.
		Thread.sleep(500);
		step();
		// Hidden views are not laid out again, so the stored page tells whether a refresh ran.
		List<StockVO> stored = DatabaseHelper.getHomeItemByBourseCode(DatabaseHelper.open(home.getActivity()), "0");
		// The stored first row still holds the first price shown, so no refresh stored anything
		// while hidden.
		assertEquals(first.split(" ")[0], stored.get(0).getName() + ":" + stored.get(0).getSellPrice());

		// Showing the fragment again brings the new prices without the looper being advanced by a
		// refresh period.
		host.get().getFragmentManager().beginTransaction().show(home).commit();
		ApplyAccountActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !tiles().equals(first);
			}
		});
		assertServerPrices();

		// Titles: 自选, then the exchanges; the third shows the forex products.
		TextView forex = (TextView) home.getView().findViewById(R.id.bourse3);
		assertEquals("外汇", forex.getText().toString());
		forex.performClick();
		MyStockActivityTest.settle();
		ListView page = MyStockActivityTest.shown(pager());
		Map<String, String> sells = sells();
		// The forex page lists exactly two products, each with the server's sell price.
		assertEquals(2, page.getChildCount());
		for (int i = 0; i < 2; i++) {
			String name = ((TextView) page.getChildAt(i).findViewById(R.id.name)).getText().toString();
			assertEquals(i == 0 ? "欧元美元" : "美元人民币", name);
			assertEquals(sells.get(name), ((TextView) page.getChildAt(i).findViewById(R.id.sell)).getText().toString());
		}
		String buy = ((TextView) page.getChildAt(0).findViewById(R.id.buy)).getText().toString();
		// Buy is sell plus 0.0003 for the first forex product.
		assertEquals(Float.parseFloat(sells.get("欧元美元")) + 0.0003f, Float.parseFloat(buy), 0.00001f);
	}
}
