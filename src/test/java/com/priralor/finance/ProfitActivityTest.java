/*
 * Checks the profit summary screen, which lists each product the account holds lots in, shows its
 * long and short sides, and totals the profit. setUp loads the exchange list, registers a fresh
 * account and stores it as ACCOUNT. Each test then writes lots with
 * HTTPRequestHelper.setAccounting before opening ProfitActivity, and polls with
 * QuotaActivityTest.waitFor until the list fills. The latest price is not fixed by the test, so
 * per-side figures are checked against the price the activity holds, while the totals are chosen
 * so that the price cancels out.
 */
package com.priralor.finance;

import static com.priralor.finance.QuotaActivityTest.text;
import static com.priralor.finance.QuotaActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.HTTPRequestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfitActivityTest {
	/**
	 * JUnit makes a new instance for each test, so these initialisers give every test its own
	 * account.
	 */
	Context context = RuntimeEnvironment.getApplication();
	String account = "user" + System.nanoTime();
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(context);
		HTTPRequestHelper.getBourseList(context);
		HTTPRequestHelper.register(account, "pw", "");
		sp = context.getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		sp.edit().putString("ACCOUNT", account).commit();
	}

	static float number(View row, int id) {
		// Keeps the part before the first space or percent sign, so text such as "12.50 %" gives
		// 12.5.
		return Float.parseFloat(text(row, id).split("[ %]")[0]);
	}

	@Test
	public void totalsEachProductsLongAndShortLotsAtTheLatestPriceAndARowOpensItsProfitTab() throws Exception {
		// Long 2 at 3600 and 3 at 3700 average (7200 + 11100) / 5 = 3660; short 5 at 3760. Whatever the
		// latest price, the two sides together gain 3760 * 5 - 3660 * 5 = 500.
		HTTPRequestHelper.setAccounting(account, "AGTD", "", "2", "3600", "1", "0");
		// In these calls the last argument picks the side: 0 for the two long lots, 1 for the
		// short one.
		HTTPRequestHelper.setAccounting(account, "AGTD", "", "3", "3700", "1", "0");
		HTTPRequestHelper.setAccounting(account, "AGTD", "", "5", "3760", "1", "1");
		// Gold: long 1 at 1200 and short 1 at 1300 gain 100 together.
		HTTPRequestHelper.setAccounting(account, "XHAU", "", "1", "1300", "1", "1");
		// Gold is written short first, yet silver is still checked as the first row below.
		HTTPRequestHelper.setAccounting(account, "XHAU", "", "1", "1200", "1", "0");
		final ProfitActivity activity = Robolectric.setupActivity(ProfitActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.mlistview);
		// Two rows, one per product, however many lots each product has.
		waitFor(() -> list.getChildCount() == 2);
		// 500 from silver plus 100 from gold gives 600.00. A positive total is drawn in red; the
		// zero total in the other test is drawn in white.
		assertEquals("600.00", ((TextView) activity.findViewById(R.id.total_profit)).getText().toString());
		assertEquals(context.getResources().getColor(R.color.red), ((TextView) activity.findViewById(R.id.total_profit)).getCurrentTextColor());

		View silver = list.getChildAt(0);
		// The latest price the activity used, read from its items, so the side checks hold
		// whatever price the server gave.
		float price = activity.items.get(0).getPrice();
		assertEquals("白银T+D 500.00", text(silver, R.id.title_text) + " " + text(silver, R.id.total_profit_text));
		assertEquals("3660.00 元/千克 5.00 千克", text(silver, R.id.junjia_left) + " " + text(silver, R.id.chicang_left));
		assertEquals("3760.00 元/千克 5.00 千克", text(silver, R.id.junjia_right) + " " + text(silver, R.id.chicang_right));
		// The long side gains (price − 3660) × 5 and the short side (3760 − price) × 5. At a price
		// of 3700, for example, that is 200 plus 300, the 500 shown.
		assertEquals((price - 3660) * 5, number(silver, R.id.zhuan_left), 0.01);
		assertEquals((3760 - price) * 5, number(silver, R.id.zhuan_right), 0.01);
		// The yield is the gain per unit over the entry price, in percent. At 3700 the long side
		// gives 40 / 3660 × 100 ≈ 1.09.
		assertEquals((price - 3660) / 3660 * 100, number(silver, R.id.shouyilv_left), 0.01);
		assertEquals((3760 - price) / 3760 * 100, number(silver, R.id.shouyilv_right), 0.01);
		assertEquals("现货黄金 100.00", text(list.getChildAt(1), R.id.title_text) + " " + text(list.getChildAt(1), R.id.total_profit_text));

		// A row tap opens ChartActivity for that product, with index 3 and is_from_summary Y in
		// the intent.
		silver.findViewById(R.id.parent).performClick();
		Intent chart = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("AGTD 白银T+D 3 Y", chart.getStringExtra("stockId") + " " + chart.getStringExtra("stockName") + " "
				+ chart.getIntExtra("index", 0) + " " + chart.getStringExtra("is_from_summary"));
	}

	@Test
	public void anAccountWithoutLotsShowsTheNoDataIconAndAWhiteZero() throws Exception {
		final ProfitActivity activity = Robolectric.setupActivity(ProfitActivity.class);
		// With no lots the list stays empty, and the no-data icon becomes visible instead.
		waitFor(() -> activity.findViewById(R.id.icon_nodata).getVisibility() == View.VISIBLE);
		TextView total = (TextView) activity.findViewById(R.id.total_profit);
		assertEquals("0.00", total.getText().toString());
		assertEquals(context.getResources().getColor(R.color.white), total.getCurrentTextColor());
	}
}
