/*
 * Drives ChartActivity under Robolectric for the product AGTD, opening it at a given tab index,
 * and checks the quota, records and exchange fragments against answers read back from ApiServer
 * through HTTPRequestHelper. setUp registers a fresh account whose name carries System.nanoTime,
 * so each test's server-side quotas and lots start empty. Each test writes or removes ACCOUNT in
 * the shared preferences before starting the activity, because the fragments read the login from
 * there. The helpers wait for the main looper before reading the shown fragment, and they wait for
 * a new toast after a click.
 */
package com.priralor.finance;

import static com.priralor.finance.QuotaActivityTest.text;
import static com.priralor.finance.QuotaActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** ChartActivity's quota (2), records (3) and exchange (4) tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChartDataTabsTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so every test registers and uses its own account.
	 */
	String account = "user" + System.nanoTime();
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(context);
		HTTPRequestHelper.getBourseList(context);
		HTTPRequestHelper.register(account, "pw", "");
		// The same preferences file the app writes; tests read the cached quota back from it under
		// the key "quota|AGTD".
		sp = context.getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
	}

	/**
	 * The index extra picks the first tab shown, and is_from_summary "Y" makes the record icon
	 * close the chart; setup() runs the activity through create, start and resume before
	 * returning.
	 */
	private static ActivityController<ChartActivity> start(int index, String isFromSummary) {
		Intent intent = new Intent().putExtra("stockId", "AGTD").putExtra("stockName", "白银T+D").putExtra("index", index)
				.putExtra("is_from_summary", isFromSummary);
		return Robolectric.buildActivity(ChartActivity.class, intent).setup();
	}

	/** The view of the shown fragment of the given class. */
	private static View tab(ChartActivity activity, Class<?> fragment) throws Exception {
		// A tab click only queues the fragment transaction, so the looper must run before
		// findFragmentById sees the new fragment; the assertion fails if another fragment class is
		// in the body.
		ShadowLooper.idleMainLooper();
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.body_frag);
		assertEquals(fragment, shown.getClass());
		return shown.getView();
	}

	private static String click(View button) throws Exception {
		// The count is taken before the click, so the wait ends only on a toast raised by this
		// click, not on one left over from an earlier step.
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(View form, int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	/** The fields' typed text is dark, so that it reads on their light field. */
	private static void assertDark(View form, int... ids) {
		for (int id : ids) {
			int c = ((TextView) form.findViewById(id)).getCurrentTextColor();
			// The channel sum must be below 384, which is a mean channel under 128: black (0)
			// passes and white (765) fails.
			assertTrue(Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 128);
		}
	}

	/** Taps tab i of the chart's tab bar and checks that it is the one lit. */
	private static void tapTab(ChartActivity activity, int i) {
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.actionbar_layout);
		tabs.getChildAt(i).performClick();
		TextView label = (TextView) tabs.getChildAt(i).findViewById(R.id.tab_text);
		// The lit tab's label takes the toolbarbg colour, so this checks the tap selected tab i.
		assertEquals(activity.getResources().getColor(R.color.toolbarbg), label.getCurrentTextColor());
	}

	@Test
	public void theQuotaTabSavesAnAlertOnTheServerShowsItAgainAndClearsIt() throws Exception {
		// With an account stored, the quota tab skips the login prompt that the next test expects.
		sp.edit().putString("ACCOUNT", account).commit();
		ChartActivity activity = start(0, null).get();
		((ViewGroup) activity.findViewById(R.id.actionbar_layout)).getChildAt(2).performClick();
		final View form = tab(activity, com.priralor.finance.fragment.IFutureQuotaFragment.class);
		// The sell price fills in once the quote arrives; typing before then could be overwritten.
		waitFor(() -> ((TextView) form.findViewById(R.id.selltxt)).length() > 0);
		assertEquals("白银T+D", text(form, R.id.stocknametxt));
		assertDark(form, R.id.maxTxt, R.id.minTxt);
		type(form, R.id.maxTxt, "4000");
		type(form, R.id.minTxt, "3000");
		form.findViewById(R.id.expired48).performClick();
		assertEquals("预警设置成功", click(form.findViewById(R.id.btnsave)));
		JSONObject quota = new JSONObject(HTTPRequestHelper.getQuota("AGTD", account)).getJSONArray("data").getJSONObject(0);
		// The server keeps max, min and the expiry in hours exactly as they were typed and chosen.
		assertEquals("4000 3000 48", quota.getString("max") + " " + quota.getString("min") + " " + quota.getString("expirehour"));
		// The local cache holds the same three values joined by '#'.
		assertEquals("4000#3000#48", sp.getString("quota|AGTD", ""));
		// After a successful save the chart is back on the K-line fragment.
		tab(activity, com.priralor.finance.fragment.ChartKLineFragment.class);

		((ViewGroup) activity.findViewById(R.id.actionbar_layout)).getChildAt(2).performClick();
		final View again = tab(activity, com.priralor.finance.fragment.IFutureQuotaFragment.class);
		// Reopening fills the form again; the wait ends once the saved 48-hour expiry is checked.
		waitFor(() -> ((RadioButton) again.findViewById(R.id.expired48)).isChecked());
		assertEquals("4000 3000", text(again, R.id.maxTxt) + " " + text(again, R.id.minTxt));
		assertEquals(activity.getString(R.string.clear_success), click(again.findViewById(R.id.btnclear)));
		// Clearing empties both fields and removes the cached entry, so the concatenation is
		// empty.
		assertEquals("", text(again, R.id.maxTxt) + text(again, R.id.minTxt) + sp.getString("quota|AGTD", ""));
		// The expiry falls back to the 24-hour choice.
		assertTrue(((RadioButton) again.findViewById(R.id.expired24)).isChecked());
		assertEquals(0, new JSONObject(HTTPRequestHelper.getQuota("AGTD", account)).getJSONArray("data").length());
	}

	@Test
	public void withoutAnAccountTheQuotaTabPromptsToLogInOrRegisterAndSendsNothing() throws Exception {
		// With no account the quota tab shows a dialog instead of the form's normal flow.
		sp.edit().remove("ACCOUNT").commit();
		ChartActivity activity = start(2, null).get();
		View form = tab(activity, com.priralor.finance.fragment.IFutureQuotaFragment.class);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// The dialog's OK leads to login and its cancel leads to registration, flagged "N" for
		// isfromlogin.
		prompt.findViewById(R.id.btn_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		prompt.findViewById(R.id.btn_cancel).performClick();
		Intent register = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("N", register.getStringExtra("isfromlogin"));

		// Even after the first prompt is dismissed, saving raises the prompt again and caches
		// nothing.
		prompt.dismiss();
		type(form, R.id.maxTxt, "4000");
		form.findViewById(R.id.btnsave).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(sp.contains("quota|AGTD"));
	}

	@Test
	public void theProfitTabListsTheLotsAddsOneThroughRecordActivityAndDeletesOne() throws Exception {
		sp.edit().putString("ACCOUNT", account).commit();
		// Long 2 at 3600 and short 2 at 3700 gain 200 together at any price.
		HTTPRequestHelper.setAccounting(account, "AGTD", "", "2", "3600", "1", "0");
		HTTPRequestHelper.setAccounting(account, "AGTD", "", "2", "3700", "1", "1");
		// A lot on another product, which must not appear: the wait below expects exactly two
		// rows.
		HTTPRequestHelper.setAccounting(account, "XHAU", "", "1", "1300", "1", "0");
		ActivityController<ChartActivity> controller = start(3, "Y");
		final View tab = tab(controller.get(), com.priralor.finance.fragment.IFutureProfitFragment.class);
		final ListView list = (ListView) tab.findViewById(R.id.mlistview);
		// Rows alone are not enough; the progress bar goes only after the profits are filled in.
		waitFor(() -> list.getChildCount() == 2 && tab.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
		assertEquals("白银T+D", text(tab, R.id.titleTxt));
		assertEquals("200.00", text(tab, R.id.txt_total_profit));
		assertEquals("开多 2.0 3600.0", text(list.getChildAt(0), R.id.action) + " " + text(list.getChildAt(0), R.id.count)
				+ " " + text(list.getChildAt(0), R.id.price));
		assertEquals("开空", text(list.getChildAt(1), R.id.action));
		// The date view of each row holds that lot's profit; the two rounded profits add up to 200
		// within a cent.
		assertEquals(200, Float.parseFloat(text(list.getChildAt(0), R.id.date)) + Float.parseFloat(text(list.getChildAt(1), R.id.date)), 0.011);

		tab.findViewById(R.id.addBtn).performClick();
		Intent toRecord = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("AGTD 白银T+D", toRecord.getStringExtra("stockid") + " " + toRecord.getStringExtra("stockname"));
		// Pausing the chart while RecordActivity runs lets the resume below reload the list with
		// the new lot.
		controller.pause();
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, toRecord).setup().get();
		type(record.getWindow().getDecorView(), R.id.qualityTxt, "1");
		type(record.getWindow().getDecorView(), R.id.priceTxt, "3650");
		assertEquals("添加特仓成功", click(record.findViewById(R.id.btnsave)));
		controller.resume();
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("1.0 3650.0", text(list.getChildAt(2), R.id.count) + " " + text(list.getChildAt(2), R.id.price));

		View row = list.getChildAt(0);
		// The delete button stays hidden until the row's layout is tapped.
		assertEquals(View.GONE, row.findViewById(R.id.btn_delete).getVisibility());
		row.findViewById(R.id.layout).performClick();
		row.findViewById(R.id.btn_delete).performClick();
		waitFor(() -> list.getChildCount() == 2);
		JSONArray lots = new JSONObject(HTTPRequestHelper.getAccounting(account, "AGTD")).getJSONArray("data");
		// The 3600 lot is gone; the server returns prices with two decimals, in the order kept.
		assertEquals("3700.00 3650.00", lots.getJSONObject(0).getString("price") + " " + lots.getJSONObject(1).getString("price"));

		// From the summary the summary icon goes back to it by closing the chart.
		tab.findViewById(R.id.record_icon).performClick();
		// Because the chart was started with is_from_summary "Y", the icon finishes it.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void withoutAPriceTheProfitTabListsTheLotsWithoutProfitsAndSaysSo() throws Exception {
		sp.edit().putString("ACCOUNT", account).commit();
		HTTPRequestHelper.setAccounting(account, "AGTD", "", "2", "3600", "1", "0");
		// The endpoint is a static field, so it is restored in finally; otherwise later tests in
		// the same process would still hit the missing endpoint.
		String detail = Constants.API_URL_GETFUTUREDETAIL;
		// the price request gets no answer
		Constants.API_URL_GETFUTUREDETAIL = Constants.API_URL + "noSuchEndpoint.do";
		try {
			final View tab = tab(start(3, null).get(), com.priralor.finance.fragment.IFutureProfitFragment.class);
			final ListView list = (ListView) tab.findViewById(R.id.mlistview);
			// Lots still load from their own request, so one row appears even though no price
			// does.
			waitFor(() -> list.getChildCount() == 1 && tab.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
			assertEquals("2.0 3600.0", text(list.getChildAt(0), R.id.count) + " " + text(list.getChildAt(0), R.id.price));
			// With no price, neither a lot's profit nor the total is shown.
			assertEquals("", text(list.getChildAt(0), R.id.date) + text(tab, R.id.txt_total_profit));
			assertEquals(context.getString(R.string.msg_exception), ShadowToast.getTextOfLatestToast());
		} finally {
			Constants.API_URL_GETFUTUREDETAIL = detail;
		}
	}

	@Test
	public void theRecordsTabLetsAnAccountWithoutLotsAddItsFirst() throws Exception {
		sp.edit().putString("ACCOUNT", account).commit();
		ActivityController<ChartActivity> controller = start(0, null);
		// Tab 3 is reached by tapping here instead of through the start index.
		tapTab(controller.get(), 3);
		assertEquals("记账", text(((ViewGroup) controller.get().findViewById(R.id.actionbar_layout)).getChildAt(3), R.id.tab_text));
		final View tab = tab(controller.get(), com.priralor.finance.fragment.IFutureProfitFragment.class);
		final ListView list = (ListView) tab.findViewById(R.id.mlistview);
		waitFor(() -> tab.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
		// The new account has no lots, so once loading ends the list is empty.
		assertEquals(0, list.getChildCount());

		tab.findViewById(R.id.addBtn).performClick();
		controller.pause();
		// RecordActivity is built from the intent the add button started, carrying the product's
		// id and name.
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		View form = record.getWindow().getDecorView();
		assertDark(form, R.id.qualityTxt, R.id.priceTxt);
		type(form, R.id.qualityTxt, "1");
		type(form, R.id.priceTxt, "3650");
		assertEquals("添加特仓成功", click(record.findViewById(R.id.btnsave)));
		controller.resume();
		waitFor(() -> list.getChildCount() == 1);
		// A lot saved without choosing a direction shows the same action text as the long lot in
		// the test above.
		assertEquals("开多 1.0 3650.0", text(list.getChildAt(0), R.id.action) + " " + text(list.getChildAt(0), R.id.count)
				+ " " + text(list.getChildAt(0), R.id.price));
	}

	@Test
	public void theExchangeTabConvertsGoldAndSilverFromTheServersRates() throws Exception {
		ChartActivity activity = start(0, null).get();
		tapTab(activity, 4);
		final View tab = tab(activity, com.priralor.finance.fragment.IFutureExchangeFragment.class);
		final ListView list = (ListView) tab.findViewById(R.id.exchange_listview);
		// The exchange tab is ready once the gold field has a value and the list holds three
		// exchange rows.
		waitFor(() -> ((TextView) tab.findViewById(R.id.huangjin1)).length() > 0 && list.getChildCount() == 3);
		// Up to two decimals, with no trailing zeros, matching the tab's own formatting.
		DecimalFormat df = new DecimalFormat("#.##");
		float usdcny = Float.parseFloat(text(tab, R.id.sjhl));
		float gold = Float.parseFloat(text(tab, R.id.huangjin1));
		float silver = Float.parseFloat(text(tab, R.id.baiyin1));
		JSONObject rates = new JSONObject(HTTPRequestHelper.getExchangeRate()).getJSONObject("data");
		assertEquals(rates.getDouble("HLUSDCNY"), usdcny, 0.01);
		// The gold field is checked only to within 5 of the XHAU rate read afterwards.
		assertEquals(rates.getDouble("XHAU"), gold, 5);
		// 31.1035 is grams in a troy ounce: dollars an ounce times the rate over 31.1035 gives
		// yuan a gram, e.g. 1500 at a rate of 7 is 337.58.
		assertEquals(df.format(gold * usdcny / 31.1035), text(tab, R.id.huangjin2));
		assertEquals(df.format(gold * usdcny), text(tab, R.id.huangjin3));
		// Silver's second field is yuan a kilogram, hence the factor 1000.
		assertEquals(df.format(silver * usdcny / 31.1035 * 1000), text(tab, R.id.baiyin2));
		assertEquals(df.format(silver * usdcny), text(tab, R.id.baiyin3));
		assertDark(tab, R.id.huangjin1, R.id.huangjin2, R.id.huangjin3, R.id.baiyin1, R.id.baiyin2, R.id.baiyin3);

		// 1500 dollars an ounce of gold in yuan a gram and an ounce.
		tab.findViewById(R.id.huangjin1).requestFocus();
		type(tab, R.id.huangjin1, "1500");
		assertEquals(df.format(1500 * usdcny / 31.1035), text(tab, R.id.huangjin2));
		assertEquals(df.format(1500 * usdcny), text(tab, R.id.huangjin3));

		// A lone decimal point counts as 0 until a digit follows.
		type(tab, R.id.huangjin1, ".");
		// Here "0" is yuan an ounce computed from 0 dollars.
		assertEquals("0", text(tab, R.id.huangjin3));

		// Grams of gold in yuan back to dollars an ounce.
		tab.findViewById(R.id.huangjin2).requestFocus();
		// 300 yuan a gram is 300 * 31.1035 = 9331.05 yuan an ounce, divided by the rate for
		// dollars.
		type(tab, R.id.huangjin2, "300");
		assertEquals(df.format(300 * 31.1035 / usdcny), text(tab, R.id.huangjin1));
		assertEquals(df.format(300 * 31.1035), text(tab, R.id.huangjin3));

		// Doubling silver in yuan a kilogram doubles each exchange's sell price; buy stays sell plus the spread.
		float baiyin2 = Float.parseFloat(text(tab, R.id.baiyin2));
		View row = list.getChildAt(0);
		assertEquals("白银T+D", text(row, R.id.platform_text));
		float sell = Float.parseFloat(text(row, R.id.sell_text));
		tab.findViewById(R.id.baiyin2).requestFocus();
		type(tab, R.id.baiyin2, df.format(baiyin2 * 2));
		// The list's sell prices are redrawn through the looper, so it is run before the row is
		// read again.
		ShadowLooper.idleMainLooper();
		// The row is fetched again, since the redraw may replace the child views.
		row = list.getChildAt(0);
		assertEquals(sell * 2, Float.parseFloat(text(row, R.id.sell_text)), 0.02);
		// Buy minus sell stays 3 to within a hundredth after the change.
		assertEquals(3, Float.parseFloat(text(row, R.id.buy_text)) - Float.parseFloat(text(row, R.id.sell_text)), 0.011);
		assertEquals(df.format(baiyin2 * 2 * 31.1035 / 1000), text(tab, R.id.baiyin3));
	}
}
