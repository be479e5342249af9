/*
 * Checks PullListView's pull to refresh: only a pull past the hidden header calls the refresh
 * listener, a second pull while refreshing does not, and onRefreshComplete hides the header and
 * allows the next refresh.
 */
package com.priralor.finance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PullListViewTest {
	private PullListView list;

	/**
	 * Goes down at y 10, moves to half and then the full distance, and lifts there; idling runs
	 * anything the release posted.
	 */
	private void pull(float distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + distance / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 10 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void onlyAPullPastTheHeaderRefreshesAndOnlyOnceUntilComplete() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new PullListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		activity.setContentView(list);
		final int[] refreshes = {0};
		list.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		ShadowLooper.idleMainLooper();
		// The header starts hidden above the list by a negative top padding.
		int hidden = list.getChildAt(0).getPaddingTop();
		assertTrue(hidden < 0);

		pull(20);
		assertEquals(0, refreshes[0]);
		// The second 600 px pull comes during the refresh and is not counted.
		pull(600);
		pull(600);
		assertEquals(1, refreshes[0]);
		assertEquals(0, list.getChildAt(0).getPaddingTop());

		list.onRefreshComplete();
		assertEquals(hidden, list.getChildAt(0).getPaddingTop());
		pull(600);
		assertEquals(2, refreshes[0]);
	}
}
