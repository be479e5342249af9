/*
 * Tests the screen for recording a lot on a product. It shows the product's name, units and buy
 * and sell prices, refuses incomplete or bad input with a toast, and finishes on success. The test
 * sets up one long lot of 5 AGTD at 3500, opens RecordActivity with the product in the extras and
 * tries three bad forms. It then records an outflow of 2 and confirms through ProfitActivity that
 * the long position shrank.
 */
package com.priralor.finance;

import static com.priralor.finance.QuotaActivityTest.text;
import static com.priralor.finance.QuotaActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.HTTPRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	/**
	 * Fills the quantity and price, clicks save and returns the first new toast, with the count
	 * before the click as the baseline.
	 */
	private static String save(RecordActivity activity, String count, String price) throws Exception {
		((EditText) activity.findViewById(R.id.qualityTxt)).setText(count);
		((EditText) activity.findViewById(R.id.priceTxt)).setText(price);
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(R.id.btnsave).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsTheProductTakesALotOutOfTheLongPositionOrRefusesTheForm() throws Exception {
		ApiServer.startOnce();
		Context context = RuntimeEnvironment.getApplication();
		CommonUtils.init(context);
		HTTPRequestHelper.getBourseList(context);
		String account = "user" + System.nanoTime();
		HTTPRequestHelper.register(account, "pw", "");
		context.getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE).edit().putString("ACCOUNT", account).commit();
		HTTPRequestHelper.setAccounting(account, "AGTD", "", "5", "3500", "1", "0");

		final RecordActivity activity = Robolectric.buildActivity(RecordActivity.class,
				new Intent().putExtra("stockid", "AGTD").putExtra("stockname", "白银T+D")).setup().get();
		final TextView sell = (TextView) activity.findViewById(R.id.selltxt);
		// The prices are filled in after the screen opens, so the test waits until the sell text
		// is non-empty.
		waitFor(() -> sell.length() > 0);
		// Only the difference between buy and sell is checked, since the test fixes the spread but
		// not the prices.
		float spread = Float.parseFloat(((TextView) activity.findViewById(R.id.buytxt)).getText().toString())
				- Float.parseFloat(sell.getText().toString());
		assertEquals(3, spread, 0.001);
		assertEquals("白银T+D", ((TextView) activity.findViewById(R.id.stocknametxt)).getText().toString());
		assertEquals("千克 元/千克", ((TextView) activity.findViewById(R.id.text_uom)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.text_price_uom)).getText());

		// A quantity of a single space counts as missing.
		assertEquals("请输入品种数量", save(activity, " ", "3600"));
		assertEquals("请输入品种价格", save(activity, "2", ""));
		// A lone dot passes the empty check but still produces the failure toast, and the screen
		// stays open.
		assertEquals("添加特仓失败", save(activity, "2", "."));
		assertFalse(activity.isFinishing());

		// 出货 of 2 out of the long lot of 5 leaves a long position of 3.
		activity.findViewById(R.id.status_out).performClick();
		assertEquals("添加特仓成功", save(activity, "2", "3600"));
		assertTrue(activity.isFinishing());
		// Read back through the profit screen: the average price stays 3500, and 5 − 2 = 3 lots
		// remain long.
		final ProfitActivity profit = Robolectric.setupActivity(ProfitActivity.class);
		final ListView list = (ListView) profit.findViewById(R.id.mlistview);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("3500.00 元/千克 3.00 千克", text(list.getChildAt(0), R.id.junjia_left) + " "
				+ text(list.getChildAt(0), R.id.chicang_left));
	}
}
