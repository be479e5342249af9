/*
 * Tests the price-alert list screen, and holds the polling and text helpers that the other screen
 * tests import statically. Each test creates alerts on the server with setQuota for a freshly
 * registered account, opens QuotaActivity and waits for the rows. Deleting a row is then checked
 * on screen, in the local quota preference and on the server.
 */
package com.priralor.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.util.concurrent.Callable;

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

@RunWith(RobolectricTestRunner.class)
public class QuotaActivityTest {
	/**
	 * A unique account for each test instance.
	 */
	String account = "user" + System.nanoTime();
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(RuntimeEnvironment.getApplication());
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		HTTPRequestHelper.register(account, "pw", "");
	}

	/** Runs the main looper until the condition holds, the app's requests going to the server meanwhile. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked first, so one that already holds costs no sleep. Otherwise it
		// runs up to 500 rounds of a 10 ms sleep and a main-looper run, about five seconds.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// The final assertTrue turns a timeout into a test failure rather than a silent return.
		assertTrue(condition.call());
	}

	static String text(View row, int id) {
		// Casts to TextView; an id missing from the row gives a NullPointerException.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheAccountsAlertsAndDeletesOneOnTheServer() throws Exception {
		// XHAU gets an upper bound of 1400 and a lower bound of 1200. AGTD gets only a lower bound
		// of 3500, so its max text is empty.
		HTTPRequestHelper.setQuota("XHAU", "1400", "1200", "24", account);
		HTTPRequestHelper.setQuota("AGTD", "", "3500", "72", account);
		// The local quota|XHAU entry holds the same bounds joined with #, so the delete can be
		// seen to blank it.
		sp.edit().putString("ACCOUNT", account).putString("quota|XHAU", "1400#1200#24").commit();
		final QuotaActivity activity = Robolectric.setupActivity(QuotaActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.mlistview);
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		assertEquals("现货黄金 1400 1200", text(row, R.id.title_text) + " " + text(row, R.id.max_text) + " " + text(row, R.id.min_text));
		// The empty max leaves two spaces between the name and 3500.
		assertEquals("白银T+D  3500", text(list.getChildAt(1), R.id.title_text) + " " + text(list.getChildAt(1), R.id.max_text)
				+ " " + text(list.getChildAt(1), R.id.min_text));
		// Only the shape yyyy-MM-dd HH:mm:ss is checked, not the value.
		assertTrue(text(row, R.id.expired_date_text).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.icon_nodata).getVisibility());

		int shown = ShadowToast.shownToastCount();
		row.findViewById(R.id.img_delete).performClick();
		// Waits for both a new toast and a single remaining row.
		waitFor(() -> ShadowToast.shownToastCount() > shown && list.getChildCount() == 1);
		assertEquals(activity.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
		assertEquals("白银T+D", text(list.getChildAt(0), R.id.title_text));
		// The entry is set to "" rather than removed; otherwise getString would return the null
		// default.
		assertEquals("", sp.getString("quota|XHAU", null));
		// Only the AGTD alert remains on the server.
		assertEquals(1, new JSONObject(HTTPRequestHelper.getQuota("", account)).getJSONArray("data").length());
	}

	@Test
	public void anAlertGoneFromTheServerIsNotClearedAndAnEmptyListShowsTheNoDataIcon() throws Exception {
		HTTPRequestHelper.setQuota("XHAG", "20", "", "48", account);
		sp.edit().putString("ACCOUNT", account).commit();
		final QuotaActivity activity = Robolectric.setupActivity(QuotaActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.mlistview);
		waitFor(() -> list.getChildCount() == 1);
		// Removed on the server behind the screen, so the row still shows, but deleting it through
		// the screen fails.
		HTTPRequestHelper.deleteQuota("XHAG", account);
		int shown = ShadowToast.shownToastCount();
		list.getChildAt(0).findViewById(R.id.img_delete).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		// The clear_failed toast reports the failure.
		assertEquals(activity.getString(R.string.clear_failed), ShadowToast.getTextOfLatestToast());

		// A new screen loads from the server, finds no alerts, shows the no-data icon and has an
		// empty list.
		final QuotaActivity again = Robolectric.setupActivity(QuotaActivity.class);
		waitFor(() -> again.findViewById(R.id.icon_nodata).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) again.findViewById(R.id.mlistview)).getCount());
	}
}
