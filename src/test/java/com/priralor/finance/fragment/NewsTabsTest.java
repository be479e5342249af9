/*
 * Shows the news fragment and the VIP news fragment inside a plain Activity, or inside
 * MainActivity for the recreate case, and compares the rows of news_listview with what ApiServer
 * or the local database holds. show adds the fragment to android.R.id.content, runs the pending
 * transaction and then calls waitUntilLoaded, which treats mProgressBar turning GONE as the end of
 * a load. titles and row read rows through the list's adapter, skipping the header views that come
 * first. setAgent writes the agent code into the preferences, which changes what a pull on the
 * first VIP tab fetches.
 */
package com.priralor.finance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.MainActivity;
import com.priralor.finance.NofiticonActivity;
import com.priralor.finance.R;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.VIPNewsVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.DateProcess;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;

import java.time.LocalDate;
import java.time.ZoneId;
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

/**
 * The news tab and the VIP news tab, each added to an Activity as MainActivity adds its tabs,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabsTest {
	/**
	 * Both fields are replaced by each show, so the helpers always act on the most recently shown
	 * fragment.
	 */
	private Activity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(RuntimeEnvironment.getApplication());
	}

	private void show(Fragment fragment) throws InterruptedException {
		activity = Robolectric.setupActivity(Activity.class);
		// commit only schedules the transaction; idling the main looper runs it so the list exists
		// for findViewById.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		ShadowLooper.idleMainLooper();
		list = (ListView) activity.findViewById(R.id.news_listview);
		waitUntilLoaded();
	}

	private void waitUntilLoaded() throws InterruptedException {
		View progressBar = activity.findViewById(R.id.mProgressBar);
		// At most 200 rounds of 50 ms, ten seconds; a load that never ends is not asserted here
		// and shows up later as a wrong list.
		for (int i = 0; i < 200 && progressBar.getVisibility() != View.GONE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// One more idle lets anything posted in the same step as hiding the bar run before the
		// rows are read.
		ShadowLooper.idleMainLooper();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Positions below getHeaderViewsCount belong to the pull header, not to news items.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) row(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private View row(int position) {
		// A null convertView makes the adapter build a fresh row, so rows scrolled off screen can
		// be read as well.
		return list.getAdapter().getView(position, null, list);
	}

	private void click(int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		waitUntilLoaded();
	}

	private void setAgent(String agentcode) {
		// The same preferences file the More tab tests seed; commit makes the change visible
		// before the next pull.
		activity.getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE).edit()
				.putString("USER_AGENT_CODE", agentcode).commit();
	}

	/** Pulls the list down far past its header and lets go, then waits for the header to rest. */
	private void pull() throws InterruptedException {
		// All events share down time t: the finger goes down at y 10, moves 300 px four times to
		// 1210 and lifts there, 1200 px in all.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int step = 1; step <= 4; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, 50, 10 + step * 300, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, 1210, 0));
		// refreshing: the header shows in full until the refresh completes
		assertEquals(0, list.getChildAt(0).getPaddingTop());
		// Padding stays 0 while refreshing; this waits, up to ten seconds, for the refresh to
		// finish and the header to slide back to a negative padding.
		for (int i = 0; i < 200 && list.getChildAt(0).getPaddingTop() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(list.getChildAt(0).getPaddingTop() < 0);
	}

	@Test
	public void theNewsTabListsTodaysNewsNewestFirstWithTheirMarks() throws Exception {
		// The stand-in's clock at noon, so that all its items (minutes before it) are of today.
		System.setProperty("standin.now", "" + LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
		try {
		DateProcess dp = new DateProcess();
		List<String> expected = new ArrayList<String>();
		// The expected titles come from calling the same request for today's range and parsing it
		// for NEWS_TYPE_NT01, so the tab must show exactly those contents in that order.
		for (VIPNewsVO vo : HTTPResponseParser.parseGetNewsList(HTTPRequestHelper.getNewsList(
				dp.getDefaultTodayFromTime(), dp.getDefaultTodayToTime()), Constants.NEWS_TYPE_NT01)) {
			expected.add(vo.getContent());
		}
		show(new IFutureNewsFragment());
		assertEquals(expected, titles());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.icon_nodata).getVisibility());

		// A rising mark with two stars and its values; a notice without marks or values.
		int gdp = expected.indexOf("美国第三季度GDP年化季率初值") + list.getHeaderViewsCount();
		int notice = expected.indexOf("黄金ETF持仓较上一交易日增加3.2吨") + list.getHeaderViewsCount();
		View row = row(gdp);
		assertEquals("利多金银", ((TextView) row.findViewById(R.id.btn_status)).getText().toString());
		assertEquals("1.6%", ((TextView) row.findViewById(R.id.publish_value)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.value_layout).getVisibility());
		row = row(notice);
		assertEquals(View.GONE, row.findViewById(R.id.impact_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.value_layout).getVisibility());
		assertEquals(activity.getResources().getColor(R.color.noticeblue),
				((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
		} finally {
			// System properties outlive the test, so the clock setting is cleared even when an
			// assertion fails.
			System.clearProperty("standin.now");
		}
	}

	@Test
	public void theVIPTabShowsEachFilterAndOpensAnItemsNoticePage() throws Exception {
		// A null filter lists one item; btn_notice and btn_analysis each reload the list with
		// their own items.
		show(new IFutureVIPNewsFragment(null));
		assertEquals(Arrays.asList("美元走弱，金价短线上攻1300关口"), titles());

		click(R.id.btn_notice);
		assertEquals(Arrays.asList("周末系统维护通知"), titles());
		click(R.id.btn_analysis);
		assertEquals(Arrays.asList("技术面：银价站上20日均线，关注3700阻力"), titles());

		// The first child after the header is the single analysis item; tapping it opens
		// NofiticonActivity with the address of that item, id 8.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NofiticonActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("url").endsWith("/ifuture/getNotification.do?id=8"));
	}

	@Test
	public void aPushsVIPTabIsMadeAgainWithItsFilterWhenTheSystemRecreatesTheScreen() throws Exception {
		// Index 7 opens a VIP tab with a filter; recreate destroys and rebuilds the activity as
		// the system does, and the rebuilt tab must again list the notice item.
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, new Intent().putExtra("index", 7)).setup();
		controller.recreate();
		// get after recreate returns the new instance, so its views are looked up afresh.
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.news_listview);
		waitUntilLoaded();
		assertEquals(Arrays.asList("周末系统维护通知"), titles());
	}

	@Test
	public void aPullOnTheFirstVIPTabFetchesAgainWithTheAgentsItems() throws Exception {
		// With no agent stored, the OT01 list has a single item.
		show(new IFutureVIPNewsFragment("OT01"));
		assertEquals(1, titles().size());
		setAgent("A001");
		// Once A001 is stored, the pull fetches again and the agent's item follows the general
		// one.
		pull();
		assertEquals(Arrays.asList("美元走弱，金价短线上攻1300关口", "华东营业部：白银日内区间操作为主"), titles());

		// On the other tabs a pull only ends the refresh.
		click(R.id.btn_notice);
		// With the agent cleared, the pull leaves the notice list as it was.
		setAgent("");
		pull();
		assertEquals(Arrays.asList("周末系统维护通知"), titles());
	}

	@Test
	public void withNothingFromTheServerTheFirst20CachedRowsOfTodayShow() throws Exception {
		// The first 11 characters of today's start time serve as the date prefix; adding "08:00:"
		// and a two-digit second gives a time this morning.
		String today = new DateProcess().getDefaultTodayFromTime().substring(0, 11);
		List<VIPNewsVO> cached = new ArrayList<VIPNewsVO>();
		// Items 10 to 34 make 25 rows of today, one second apart, plus one row from 2000; only the
		// 20 newest of today are expected, 34 down to 15.
		for (int i = 10; i < 35; i++) {
			cached.add(item(String.valueOf(i), today + "08:00:" + i));
		}
		cached.add(item("old", "2000-01-01 23:59:59"));
		// Written to the local cache under NEWS_TYPE_NT02 and OT09, which the fragment shows
		// because the server has nothing for that filter.
		DatabaseHelper.insertVIPNewsVO(DatabaseHelper.open(RuntimeEnvironment.getApplication()), cached,
				Constants.NEWS_TYPE_NT02, "OT09");

		show(new IFutureVIPNewsFragment("OT09"));
		List<String> titles = titles();
		assertEquals(20, titles.size());
		assertEquals("34", titles.get(0));
		assertEquals("15", titles.get(19));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.icon_nodata).getVisibility());

		// OT08 has neither server nor cached rows, so the list is empty and the no-data icon
		// shows.
		show(new IFutureVIPNewsFragment("OT08"));
		assertEquals(0, titles().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_nodata).getVisibility());
	}

	/**
	 * Id and content are the same text, so a title identifies its row.
	 */
	private static VIPNewsVO item(String content, String time) {
		VIPNewsVO vo = new VIPNewsVO();
		vo.setId(content);
		vo.setTime(time);
		vo.setContent(content);
		return vo;
	}
}
