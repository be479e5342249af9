package com.priralor.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;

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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** The account application form and the trade and notice screens that open it. */
@RunWith(RobolectricTestRunner.class)
public class ApplyAccountActivityTest {

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(RuntimeEnvironment.getApplication());
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The request the server keeps (read back at endpoint) whose key has the value, or null. */
	static JSONObject kept(String endpoint, String key, String value) throws Exception {
		JSONArray data = new JSONObject(CommonUtils.getConnResponse(Constants.API_URL + endpoint, null, true, false)).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			if (value.equals(data.getJSONObject(i).optString(key))) {
				return data.getJSONObject(i);
			}
		}
		return null;
	}

	/** The form as the trade screen's button opens it. */
	private static ApplyAccountActivity openFromTrade() {
		TradeActivity trade = Robolectric.buildActivity(TradeActivity.class).setup().get();
		trade.findViewById(R.id.btnTrade).performClick();
		Intent started = shadowOf(trade).getNextStartedActivity();
		return Robolectric.buildActivity(ApplyAccountActivity.class, started).setup().get();
	}

	/** Fills in a name and phone, applies and waits for the form to close; the request the server keeps. */
	private static JSONObject apply(final ApplyAccountActivity activity) throws Exception {
		String name = "张" + System.nanoTime();
		((EditText) activity.findViewById(R.id.et_rlname)).setText(name);
		((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
		activity.findViewById(R.id.btn_apply).performClick();
		waitFor(() -> activity.isFinishing());
		return kept("getOpenAccount.do", "name", name);
	}

	@Test
	public void anApplicationIsPostedAndKeptByTheServer() throws Exception {
		final ApplyAccountActivity activity = openFromTrade();
		// The form opens on the first tab with its info.
		assertTrue(((TextView) activity.findViewById(R.id.desc)).getText().toString().startsWith("连24小时交易"));
		assertEquals("交 易 所 ：天津贵金属交易所", ((TextView) activity.findViewById(R.id.platform_text)).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.navviewpager);
		pager.getChildAt(0).findViewById(R.id.bourse3).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) activity.findViewById(R.id.et_qq)).setText("10001");
		JSONObject kept = apply(activity);
		assertEquals("提交成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678 10001 原油", kept.getString("phone") + " " + kept.getString("qq") + " " + kept.getString("type"));
	}

	@Test
	public void aMissingNameIsRefusedBeforeAnythingIsPosted() throws Exception {
		ApplyAccountActivity activity = openFromTrade();
		((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
		activity.findViewById(R.id.btn_apply).performClick();
		assertEquals("您还未输入姓名", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aTappedCategoryShowsItsDescriptionAndTheLastOneTakesFreeInput() throws Exception {
		ApplyAccountActivity activity = openFromTrade();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.navviewpager);
		TextView second = (TextView) pager.getChildAt(0).findViewById(R.id.bourse2);
		assertEquals("粤贵银", second.getText().toString());
		second.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(((TextView) activity.findViewById(R.id.desc)).getText().toString().startsWith("支持安卓"));
		assertEquals("交 易 所 ：广东贵金属交易所", ((TextView) activity.findViewById(R.id.platform_text)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.name).getVisibility());

		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		TextView other = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.bourse4);
			if ("其它".equals(t.getText().toString())) {
				other = t;
			}
		}
		other.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("输入您想投资的品种", ((TextView) activity.findViewById(R.id.desc)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.name).getVisibility());
		((EditText) activity.findViewById(R.id.name)).setText("白糖");
		assertEquals("白糖", apply(activity).getString("type"));
	}

	@Test
	public void aTradeRowOpensTheWebAddressWhenTheAppIsNotInstalled() {
		Activity trade = Robolectric.buildActivity(TradeActivity.class).setup().get();
		ListView list = (ListView) trade.findViewById(R.id.listview_trade);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("MT4", ((TextView) row.findViewById(R.id.title)).getText().toString());
		list.performItemClick(row, 2, 2);
		Intent started = shadowOf(trade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://android.app.qq.com/myapp/detail.htm?apkName=net.metaquotes.metatrader4"), started.getData());
		// every installer is fetched over https
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals("https", shadowOf(trade).getNextStartedActivity().getData().getScheme());
		}
	}

	@Test
	public void anInstalledTradeAppIsLaunchedInstead() {
		ComponentName main = new ComponentName("com.llbt.tmbs", "com.llbt.tmbs.Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		Activity trade = Robolectric.buildActivity(TradeActivity.class).setup().get();
		ListView list = (ListView) trade.findViewById(R.id.listview_trade);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(main, shadowOf(trade).getNextStartedActivity().getComponent());
	}

	@Test
	public void aNoticeLoadsItsUrlAndOffersTheFormUnlessShownAsAPlainPage() {
		String url = "http://api.example:9300/ifuture/notice.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NofiticonActivity.class).putExtra("url", url);
		NofiticonActivity notice = Robolectric.buildActivity(NofiticonActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl());
		notice.findViewById(R.id.btn_kaihu).performClick();
		assertEquals(ApplyAccountActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
		// without QQ its installer is fetched over https
		notice.findViewById(R.id.btn_call_qq).performClick();
		assertEquals("https", shadowOf(notice).getNextStartedActivity().getData().getScheme());

		NofiticonActivity page = Robolectric.buildActivity(NofiticonActivity.class, intent.putExtra("activity", "")).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.ll).getVisibility());
		assertEquals("网页", ((TextView) page.findViewById(R.id.titleTxt)).getText().toString());
	}
}
