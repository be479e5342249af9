/*
 * Drives the favourites editor, MyStockActivity, through its grid of chosen products and its pager
 * of exchange pages, then checks that leaving writes the new order to the local database and the
 * server. setUp registers a fresh account, loads the exchange list, stores XHAU and XHAG as that
 * account's favourites, and waits for the pager's adapter before any test looks at a page. The
 * helpers find tiles by the text of their first child, build touch events in the grid's
 * coordinates, and advance the main looper one second so that layout and pager scrolls finish
 * between steps.
 */
package com.priralor.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.fragment.IFutureHomeFragment;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** The favourites editor against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyStockActivityTest {
	/**
	 * A unique account per test, also written as ACCOUNT into the preferences file the app reads.
	 */
	private String account;
	/**
	 * The editor under test; it is built only after its favourites are in the database.
	 */
	private MyStockActivity edit;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		Context app = RuntimeEnvironment.getApplication();
		CommonUtils.init(app);
		// Constants.DEVICE_WIDTH is static; it is taken from the Robolectric display before the
		// editor is built.
		Constants.DEVICE_WIDTH = app.getResources().getDisplayMetrics().widthPixels;
		// Reset because the back-button step expects it to turn true, and the static would
		// otherwise carry over from an earlier test.
		IFutureHomeFragment.isFromAdd = false;
		account = "user" + System.nanoTime();
		HTTPRequestHelper.register(account, "pw", "");
		app.getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE).edit().putString("ACCOUNT", account).commit();
		// The account's favourites as LoadingActivity stores them, the products as the home page does.
		HTTPRequestHelper.getBourseList(app);
		// Only stock ids are set. XHAU and XHAG become the starting tiles, shown as 现货黄金 then
		// 现货白银.
		List<MyStockVO> favourites = new ArrayList<MyStockVO>();
		for (String id : new String[] { "XHAU", "XHAG" }) {
			MyStockVO vo = new MyStockVO();
			vo.setStockId(id);
			favourites.add(vo);
		}
		DatabaseHelper.insertMyStockVO(DatabaseHelper.open(app), favourites, account);
		edit = Robolectric.buildActivity(MyStockActivity.class).setup().get();
		// Waits until the pager has an adapter; before that, the page lookups in the tests would
		// find no list.
		ApplyAccountActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager().getAdapter() != null;
			}
		});
	}

	private ViewPager pager() {
		return (ViewPager) edit.findViewById(R.id.viewpager);
	}

	/** The names on the grid's tiles, in order. */
	private String tiles() {
		String names = "";
		for (int i = 0; i < edit.gridview.getChildCount(); i++) {
			// Each tile is a ViewGroup whose first child is the TextView with the product name.
			// The names are joined with spaces and the last space is trimmed, so an empty grid
			// gives "".
			names += ((TextView) ((ViewGroup) edit.gridview.getChildAt(i)).getChildAt(0)).getText() + " ";
		}
		return names.trim();
	}

	private static View tile(MyStockActivity edit, String name) {
		for (int i = 0; i < edit.gridview.getChildCount(); i++) {
			View tile = edit.gridview.getChildAt(i);
			// Matches the whole name and returns null when no tile carries it, so touch would then
			// fail with a NullPointerException.
			if (name.equals(((TextView) ((ViewGroup) tile).getChildAt(0)).getText().toString())) {
				return tile;
			}
		}
		return null;
	}

	private static void touch(MyStockActivity edit, int action, View at) {
		long now = SystemClock.uptimeMillis();
		// The x coordinate subtracts the grid's horizontal scroll so that the event lands on the
		// tile's centre after a scroll; the y coordinate uses the tile's top as is.
		MotionEvent event = MotionEvent.obtain(now, now, action, at.getLeft() - edit.gridview.getScrollX() + at.getWidth() / 2,
				at.getTop() + at.getHeight() / 2, 0);
		edit.gridview.dispatchTouchEvent(event);
		// Runs the main looper after each event, so work posted in response has happened before
		// the next step.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the grid's tile of that name. */
	static void tap(MyStockActivity edit, String name) {
		// Settling first lets the layout from the previous step finish, so the tile positions are
		// current.
		settle();
		touch(edit, MotionEvent.ACTION_DOWN, tile(edit, name));
		// The tile is looked up again for the up event rather than reusing the one found for the
		// down event.
		touch(edit, MotionEvent.ACTION_UP, tile(edit, name));
	}

	/** Runs the main looper a second on: layout passes and the pagers' scrolls finish. */
	static void settle() {
		// idleFor moves the looper clock ahead one second and runs everything due in that span,
		// including delayed posts such as the long-press timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The list the pager shows. */
	static ListView shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page counts as shown when its left edge equals the current item times the pager
			// width; for example, item 1 of a 720-pixel pager is the child at left 720. Returns
			// null when no child sits there, as before layout.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ListView) pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The product cells of the shown exchange page. */
	private String offered() {
		ListView page = shown(pager());
		String names = "";
		for (int i = 0; i < page.getChildCount(); i++) {
			// Each row holds up to three product cells, and only visible cells add a name.
			for (int id : new int[] { R.id.item1, R.id.item2, R.id.item3 }) {
				if (page.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) {
					names += ((TextView) page.getChildAt(i).findViewById(id)).getText() + " ";
				}
			}
		}
		return names.trim();
	}

	@Test
	public void addsFromAnExchangeReordersRemovesAndSavesOnBack() throws Exception {
		assertEquals("现货黄金 现货白银", tiles());
		// The first exchange's products are all favourites already, so its page offers none.
		settle();
		assertEquals("", offered());
		// bourse2 is the second exchange's tab. The click moves the pager, and settle lets the
		// scroll end before offered reads the new page.
		TextView forex = (TextView) edit.findViewById(R.id.bourse2);
		assertEquals("外汇", forex.getText().toString());
		forex.performClick();
		settle();
		assertEquals("欧元美元 美元人民币", offered());

		// Two quick taps on one product: it is added once, the second tap refused.
		View euro = shown(pager()).getChildAt(0).findViewById(R.id.item1);
		euro.performClick();
		euro.performClick();
		settle();
		// The second tap brings the refusal toast, and the grid grows by one tile only.
		assertEquals("你已经添加过欧元美元", ShadowToast.getTextOfLatestToast());
		assertEquals("现货黄金 现货白银 欧元美元", tiles());
		// An added product disappears from its exchange page.
		assertEquals("美元人民币", offered());

		// A long press on gold, then a move onto the euro tile swaps them.
		settle();
		touch(edit, MotionEvent.ACTION_DOWN, tile(edit, "现货黄金"));
		// A second of looper time lets the long press take effect before the move.
		settle();
		touch(edit, MotionEvent.ACTION_MOVE, tile(edit, "欧元美元"));
		touch(edit, MotionEvent.ACTION_UP, tile(edit, "欧元美元"));
		// Gold and euro trade places, while silver keeps the middle slot.
		assertEquals("欧元美元 现货白银 现货黄金", tiles());

		// A tap removes a tile and offers its product again.
		tap(edit, "现货白银");
		assertEquals("欧元美元 现货黄金", tiles());
		// Back on the first exchange, silver is offered again now that it is no longer a
		// favourite.
		edit.findViewById(R.id.bourse1).performClick();
		settle();
		assertEquals("现货白银", offered());

		// The back press is where saving happens: the flag, the database order and the server copy
		// are all checked after it.
		edit.findViewById(R.id.backBtn).performClick();
		assertTrue(edit.isFinishing());
		assertTrue(IFutureHomeFragment.isFromAdd);
		List<MyStockVO> saved = DatabaseHelper.getMyStockList(DatabaseHelper.open(edit), account);
		// The euro product's stock id is HLEURUSD, and the saved order matches the grid order.
		assertEquals("HLEURUSD", saved.get(0).getStockId());
		assertEquals("XHAU", saved.get(1).getStockId());
		assertEquals(2, saved.size());
		// The server copy is polled rather than read once, so the check allows the upload to
		// finish after the back press returns.
		ApplyAccountActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray server = new JSONObject(HTTPRequestHelper.getSelectedStock(account)).getJSONArray("data");
				return server.length() == 2 && "HLEURUSD".equals(server.getJSONObject(0).getString("code"))
						&& "XHAU".equals(server.getJSONObject(1).getString("code"));
			}
		});
	}

	@Test
	public void theLastTileIsNotRemoved() {
		// Removing silver leaves one tile. Tapping that last tile is refused with msg_error_last,
		// and the tile stays.
		tap(edit, "现货白银");
		tap(edit, "现货黄金");
		assertEquals("现货黄金", tiles());
		assertEquals(edit.getString(R.string.msg_error_last), ShadowToast.getTextOfLatestToast());
	}
}
