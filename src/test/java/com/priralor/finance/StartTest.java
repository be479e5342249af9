/*
 * Drives the app's start under Robolectric against ApiServer: LoadingActivity's load, the
 * MainActivity it opens, the tab bar it lights, and TestActivity turning push extras into the next
 * screen. The static helpers load, main, shown and tabs are shared by the tests, and StartApp
 * reuses load and tabs. Work started by an activity is waited for by polling: a short sleep lets
 * the background thread run, then idling the main looper runs whatever it posted back, with a cap
 * on the rounds. Tests set up each start by writing the app's preferences file directly, and some
 * reset static Constants fields before launching.
 */
package com.priralor.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.fragment.BlankFragment;
import com.priralor.finance.fragment.ChartKLineFragment;
import com.priralor.finance.fragment.IFutureHomeFragment;
import com.priralor.finance.fragment.IFutureMoreFragment;
import com.priralor.finance.fragment.IFutureNewsFragment;
import com.priralor.finance.fragment.IFutureSettingFragment;
import com.priralor.finance.fragment.IFutureVIPNewsFragment;
import com.priralor.finance.jpush.TestActivity;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;

/** The app from its start: LoadingActivity, then MainActivity with its tabs, and the push opener. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The preferences file the app reads at start (keys such as IS_FIRST_TIME_LAUNCH and ACCOUNT);
	 * tests write it before building an activity so the launch takes the first-launch or
	 * later-launch path.
	 */
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// Every test fetches from ApiServer, so it has to be up before any activity is built.
		ApiServer.startOnce();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
	}

	/** Waits for LoadingActivity's load to end and runs the main thread on until it opens a screen. */
	static Intent load(LoadingActivity loading) throws InterruptedException {
		// Polls for at most 500 rounds of 10 ms, about 5 s. Each sleep gives the task's worker
		// thread time, and each idle runs its result on the main thread; the loop stops as soon as
		// the task is FINISHED.
		for (int i = 0; i < 500 && loading.retrieveDataTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// A first launch starts MainActivity as soon as the load ends. A later launch waits, so
		// when nothing has started yet, the paused looper's clock is moved on 1.5 s to run the
		// delayed start; the method returns null if even that starts nothing.
		Intent next = shadowOf(loading).getNextStartedActivity();
		if (next == null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			next = shadowOf(loading).getNextStartedActivity();
		}
		return next;
	}

	/**
	 * Builds MainActivity from the intent LoadingActivity produced, then gives it a fixed 20
	 * rounds (about 200 ms), since there is no single condition to wait on for the fetches it
	 * starts.
	 */
	static MainActivity main(Intent intent) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return main;
	}

	/**
	 * The fragment in the body_frag container, i.e. the page the screen shows at the moment.
	 */
	static Fragment shown(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.body_frag);
	}

	/** The labels of the tab bar, the lit one in brackets. */
	static List<String> tabs(MainActivity main) {
		// A tab counts as lit when its label's text colour equals the toolbarbg colour. The lit
		// label is wrapped in brackets so that one string list shows both the labels and the
		// selection, e.g. "[首页]" for the home tab.
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.actionbar_layout);
		int lit = main.getResources().getColor(R.color.toolbarbg);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView text = (TextView) bar.getChildAt(i).findViewById(R.id.tab_text);
			tabs.add(text.getCurrentTextColor() == lit ? "[" + text.getText() + "]" : text.getText().toString());
		}
		return tabs;
	}

	/**
	 * Reads the account's saved favourites from the local database in their stored order and keeps
	 * only the ids; the empty account "" is where favourites are saved when no one is logged in.
	 */
	private List<String> favourites(String account) {
		List<String> ids = new ArrayList<String>();
		for (MyStockVO vo : DatabaseHelper.getMyStockList(DatabaseHelper.open(RuntimeEnvironment.getApplication()), account)) {
			ids.add(vo.getStockId());
		}
		return ids;
	}

	@Test
	public void aFirstLaunchSeedsTheDefaultsAndOpensTheHomeTabAtOnce() throws Exception {
		// Cleared first so the last assertion proves this launch set DEVICE_WIDTH from the
		// display, not an earlier test.
		Constants.DEVICE_WIDTH = 0;
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = load(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
		// A first launch seeds these six ids under the empty account and marks later launches with
		// "N".
		assertEquals(Arrays.asList("HLEURUSD", "XHAU", "XHAG", "ZSSZZS", "ZSBP500", "ZSIXIC"), favourites(""));
		assertEquals("N", sp.getString("IS_FIRST_TIME_LAUNCH", ""));

		MainActivity main = main(next);
		assertEquals(Arrays.asList("[首页]", "资讯", "VIP资讯", "我的"), tabs(main));
		assertTrue(shown(main) instanceof IFutureHomeFragment);
		// StartApp.favourites polls until the first tile carries a price. The patterns check the
		// decimals per product: four for the euro pair and two for the last tile.
		List<String> tiles = StartApp.favourites(main);
		assertEquals(6, tiles.size());
		assertTrue(tiles.get(0), tiles.get(0).matches("欧元美元 \\d+\\.\\d{4}"));
		assertTrue(tiles.get(5), tiles.get(5).matches("纳斯达克 \\d+\\.\\d{2}"));
		assertEquals(main.getResources().getDisplayMetrics().widthPixels, Constants.DEVICE_WIDTH);
	}

	@Test
	public void aLaterLaunchWaitsAndTakesTheAccountsFavouritesFromTheServer() throws Exception {
		CommonUtils.init(RuntimeEnvironment.getApplication());
		// System.nanoTime gives an account name that no earlier run has registered; the server
		// then holds two favourites for it.
		String account = "user" + System.nanoTime();
		HTTPRequestHelper.register(account, "pw", "");
		HTTPRequestHelper.setFocusFuture(account, "AUTD,XHAG");
		// commit writes synchronously, so LoadingActivity sees a later launch and the account as
		// soon as it is created.
		sp.edit().putString("IS_FIRST_TIME_LAUNCH", "N").putString("ACCOUNT", account).commit();

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		for (int i = 0; i < 500 && loading.retrieveDataTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Right after the load ends nothing has started yet, because a later launch delays the
		// main screen. load then advances the clock and finds MainActivity. The favourites come
		// from the server under the account, and no defaults are seeded under "".
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), load(loading).getComponent().getClassName());
		assertEquals(Arrays.asList("AUTD", "XHAG"), favourites(account));
		assertEquals(Arrays.asList(), favourites(""));
	}

	@Test
	public void aTapOnTheLastGuidePageLoadsAsAFirstLaunchAndOpensOneMainScreen() throws Exception {
		// A later launch with no account, so the load runs without seeding and then waits to open
		// the main screen.
		sp.edit().putString("IS_FIRST_TIME_LAUNCH", "N").commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The later launch's load ends and waits 1.5 s to open the main screen when the tap comes.
		for (int i = 0; i < 500 && loading.retrieveDataTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		ViewPager pager = (ViewPager) loading.findViewById(R.id.navviewpager);
		// The guide has four pages; the last child is taken as the page just made current, and its
		// image is tapped.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.img).performClick();
		ShadowLooper.idleMainLooper();
		// The load reruns as a first launch: it opens the main screen at once, with the defaults.
		for (int i = 0; i < 500 && shadowOf(loading).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertEquals(6, favourites("").size());
		// Moving the clock past the later launch's 1.5 s delay must start nothing more, so only
		// one MainActivity is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void theMainScreenTakesTheSavedIntervalAndKeepsAPushsVIPTabWhenTurned() throws Exception {
		CommonUtils.init(RuntimeEnvironment.getApplication());
		// Saved before MainActivity is created, which copies it into Constants.REFRESH_DURATION,
		// as the next assertion checks; index 7 is the position that shows the VIP news page.
		sp.edit().putInt("KEY_REFRESH_DURATION", 15).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("index", 7)).setup();
		assertEquals(15, Constants.REFRESH_DURATION);
		// Changed by hand after create; after the rotation only the page shown is checked.
		Constants.REFRESH_DURATION = 4;
		// The land qualifier plus configurationChange recreates the activity with the same intent,
		// which must still give the VIP news page and not fall back to the home tab.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(IFutureVIPNewsFragment.class, shown(controller.get()).getClass());
	}

	@Test
	public void eachTabClickShowsItsFragmentAndLightsItsTab() throws Exception {
		CommonUtils.init(RuntimeEnvironment.getApplication());
		MainActivity main = main(new Intent());
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.actionbar_layout);
		Class<?>[] fragments = { IFutureHomeFragment.class, IFutureNewsFragment.class, IFutureVIPNewsFragment.class,
				IFutureMoreFragment.class };
		String[] lit = { "[首页], 资讯, VIP资讯, 我的", "首页, [资讯], VIP资讯, 我的", "首页, 资讯, [VIP资讯], 我的",
				"首页, 资讯, VIP资讯, [我的]" };
		// Clicks 1, 2, 3 and then 0, so each click moves the selection: home is lit at start, and
		// clicking it first would prove nothing. lit[i] in brackets matches List.toString, e.g.
		// "[首页, [资讯], VIP资讯, 我的]".
		for (int i : new int[] { 1, 2, 3, 0 }) {
			bar.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(fragments[i], shown(main).getClass());
			assertEquals("[" + lit[i] + "]", tabs(main).toString());
		}
		// positions without a tab: 4 the settings, any other unknown one a blank page
		assertTrue(shown(main(new Intent().putExtra("index", 4))) instanceof IFutureSettingFragment);
		assertTrue(shown(main(new Intent().putExtra("index", 6))) instanceof BlankFragment);
	}

	@Test
	public void theNewsCountsMarkTheNewsAndVIPTabs() throws Exception {
		CommonUtils.init(RuntimeEnvironment.getApplication());
		// Keys on a news marker: an old news time and a far-future VIP time should mark only the
		// news tab. The second half swaps them to mark only the VIP tab.
		sp.edit().putString("last_time_4_news", "2000-01-01 00:00:00").putString("last_time_4_vipnews", "2999-01-01 00:00:00").commit();
		MainActivity main = main(new Intent());
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.actionbar_layout);
		// Polls up to 200 rounds of 10 ms for the news tab's count mark to appear, since the
		// counts arrive from the server.
		for (int i = 0; i < 200 && bar.getChildAt(1).findViewById(R.id.tab_count).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		int[] marks = new int[4];
		for (int i = 0; i < 4; i++) {
			marks[i] = bar.getChildAt(i).findViewById(R.id.tab_count).getVisibility();
		}
		assertEquals(Arrays.toString(new int[] { View.GONE, View.VISIBLE, View.GONE, View.GONE }), Arrays.toString(marks));

		sp.edit().putString("last_time_4_news", "2999-01-01 00:00:00").putString("last_time_4_vipnews", "2000-01-01 00:00:00").commit();
		main = main(new Intent());
		bar = (ViewGroup) main.findViewById(R.id.actionbar_layout);
		for (int i = 0; i < 200 && bar.getChildAt(2).findViewById(R.id.tab_count).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.GONE, bar.getChildAt(1).findViewById(R.id.tab_count).getVisibility());
		assertEquals(View.VISIBLE, bar.getChildAt(2).findViewById(R.id.tab_count).getVisibility());
		assertEquals(View.GONE, bar.getChildAt(3).findViewById(R.id.tab_count).getVisibility());
	}

	@Test
	public void aPushOnOT02OpensItsVIPNewsAndAWarningOpensTheKLine() throws Exception {
		CommonUtils.init(RuntimeEnvironment.getApplication());
		// The push payload is JSON in the "extras" string; type OT02 makes TestActivity start
		// MainActivity at index 7.
		Intent push = new Intent().putExtra("extras", "{\"type\":\"OT02\"}");
		TestActivity test = Robolectric.buildActivity(TestActivity.class, push).setup().get();
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals(7, next.getIntExtra("index", 0));
		MainActivity main = main(next);
		assertEquals(IFutureVIPNewsFragment.class, shown(main).getClass());
		assertEquals("[首页, 资讯, [VIP资讯], 我的]", tabs(main).toString());
		// OT02's list: the notices
		View progressBar = main.findViewById(R.id.mProgressBar);
		// The progress bar is hidden once the OT02 list has loaded; the adapter then holds the
		// list headers plus exactly one notice.
		for (int i = 0; i < 200 && progressBar.getVisibility() != View.GONE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		ListView list = (ListView) main.findViewById(R.id.news_listview);
		assertEquals(list.getHeaderViewsCount() + 1, list.getAdapter().getCount());
		assertEquals("周末系统维护通知", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.title)).getText().toString());

		// A WARNING push opens ChartActivity for the code it carries, at index 1, which shows the
		// K-line fragment.
		push = new Intent().putExtra("extras", "{\"type\":\"WARNING\",\"code\":\"XHAU\",\"name\":\"伦敦金\"}");
		test = Robolectric.buildActivity(TestActivity.class, push).setup().get();
		next = shadowOf(test).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("XHAU", next.getStringExtra("stockId"));
		assertEquals(1, next.getIntExtra("index", 0));
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, next).setup().get();
		assertTrue(shown(chart) instanceof ChartKLineFragment);
	}
}
