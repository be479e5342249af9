/*
 * Checks that tapping a period button in DialogSetCycleType, used as the activity's content view,
 * sends one message to the Handler it was given, whose what is that button's view id.
 */
package com.priralor.finance.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priralor.finance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogSetCycleTypeTest {

	@Test
	public void clickingAPeriodSendsItsViewId() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final List<Integer> received = new ArrayList<Integer>();
		// Bound to the main looper, so idleMainLooper delivers the message before the assertions.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(msg.what);
			}
		};
		DialogSetCycleType dialog = new DialogSetCycleType(activity, handler);
		activity.setContentView(dialog);

		dialog.findViewById(R.id.oneMinsBtn).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(1, received.size());
		assertEquals(R.id.oneMinsBtn, (int) received.get(0));
	}
}
