/*
 * Covers the settings screen and the screens it starts: refresh-interval stepping, cache clearing,
 * the analysis switch, about us, the disclaimer and feedback. setUp builds a fresh
 * SettingsActivity after the ApiServer and CommonUtils are ready. open taps a row, checks which
 * activity the intent names and builds that activity from the intent. Constants.REFRESH_DURATION
 * and the preferences outlive an activity instance, so some tests rebuild the screen to show that
 * a value is read back.
 */
package com.priralor.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.entity.VIPNewsVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Rebuilt within some tests to check that a setting survives a new instance.
	 */
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(RuntimeEnvironment.getApplication());
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Taps the settings row and starts the screen it asks for. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		settings.findViewById(row).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		// Fails early when the row starts a different screen than expected.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the button and checks the duration shown and the number of toasts so far. */
	private void tap(int button, String shown, int toasts) {
		// After each tap, checks that the screen's text and the static Constants.REFRESH_DURATION
		// agree. The toast count is cumulative within the test and rises only when a limit is hit.
		settings.findViewById(button).performClick();
		assertEquals(shown, text(settings, R.id.text_refresh_duration));
		assertEquals(shown, "" + Constants.REFRESH_DURATION);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void refreshDurationStepsFrom4To100StopsAtBothEndsAndIsKept() {
		// 4 is the lower limit: a minus tap shows the first toast and keeps 4.
		assertEquals("4", text(settings, R.id.text_refresh_duration));
		tap(R.id.btn_minus, "4", 1);
		assertEquals("已经不能下调了", ShadowToast.getTextOfLatestToast());
		// From 4 the first plus goes to 5, then 10. Minus goes 10 to 5 and then 5 to 4, so the
		// bottom step is 1 rather than 5.
		tap(R.id.btn_plus, "5", 1);
		tap(R.id.btn_plus, "10", 1);
		tap(R.id.btn_minus, "5", 1);
		tap(R.id.btn_minus, "4", 1);
		// Climbs 5, 10 … 100: twenty taps and no new toast.
		for (int i = 5; i <= 100; i += 5) {
			tap(R.id.btn_plus, "" + i, 1);
		}
		// At 100 a further plus keeps 100 and shows the second toast.
		tap(R.id.btn_plus, "100", 2);
		assertEquals("已经不能上调了", ShadowToast.getTextOfLatestToast());

		// The static is put back to 4 before rebuilding, so reading 100 shows that the new screen
		// took the saved value rather than the static's.
		Constants.REFRESH_DURATION = 4;
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("100", text(settings, R.id.text_refresh_duration));
		assertEquals(100, Constants.REFRESH_DURATION);
	}

	@Test
	public void clearingTheCacheEmptiesTheNewsAndHomeQuotesAndKeepsTheFavouritesAndTheUpdateCheckAnswers() {
		SQLiteDatabase db = DatabaseHelper.open(settings);
		VIPNewsVO news = new VIPNewsVO();
		news.setId("1");
		news.setTime("2026-01-01 10:00:00");
		// A news item, a home quote and a favourite are stored first, so the clear can be seen to
		// remove the first two and keep the third.
		DatabaseHelper.insertVIPNewsVO(db, Arrays.asList(news), "NT01", "");
		StockVO quote = new StockVO();
		quote.setStockId("XHAU");
		DatabaseHelper.insertHomeItem(db, Arrays.asList(quote), "0");
		MyStockVO favourite = new MyStockVO();
		favourite.setStockId("XHAU");
		DatabaseHelper.insertMyStockVO(db, Arrays.asList(favourite), "");

		settings.findViewById(R.id.settings_clear_view).performClick();
		assertEquals(settings.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
		// The 2000 to 3000 range covers the stored news time, so a count of zero means the item
		// was removed, not filtered out.
		assertEquals(0, DatabaseHelper.getVIPNewsVOList(db, "NT01", "", "2000", "3000").size());
		assertEquals(0, DatabaseHelper.getHomeItemByBourseCode(db, "0").size());
		assertEquals(1, DatabaseHelper.getMyStockList(db, "").size());

		// The version row's update check answers with the already-latest toast.
		settings.findViewById(R.id.settings_version_view).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAnalysisSwitchIsSavedAndExplainedInAPopup() {
		Switch analysis = (Switch) settings.findViewById(R.id.open_analysis_data_switch);
		// The switch starts checked. One click turns it off, stores N under KEY_OPEN_ANALYSIS_DATA
		// and opens the explaining popup.
		assertTrue(analysis.isChecked());
		analysis.performClick();
		assertEquals("N", settings.getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE).getString("KEY_OPEN_ANALYSIS_DATA", ""));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// The popup's OK button dismisses it.
		popup.findViewById(R.id.btn_ok).performClick();
		assertFalse(popup.isShowing());

		// A new instance reads the stored N and shows the switch off.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((Switch) settings.findViewById(R.id.open_analysis_data_switch)).isChecked());
	}

	@Test
	public void aboutUsShowsTheServersTextAndClosesWithItsBackView() throws Exception {
		final AboutUsActivity about = open(R.id.settings_about_us_view, AboutUsActivity.class);
		// Polls until text_content is non-empty, then compares it with the data field of a direct
		// getAboutUs call.
		ApplyAccountActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(about, R.id.text_content).length() > 0;
			}
		});
		assertEquals(new JSONObject(HTTPRequestHelper.getAboutUs()).getString("data"), text(about, R.id.text_content));
		about.findViewById(R.id.backBtn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void theDisclaimerShowsTheRawText() {
		DisclaimerActivity disclaimer = open(R.id.settings_disclaimer_view, DisclaimerActivity.class);
		String shown = text(disclaimer, R.id.text_content);
		// Checks the heading line and one phrase of the text.
		assertTrue(shown.startsWith("免责声明\n") && shown.contains("不构成任何投资建议"));
	}

	@Test
	public void feedbackIsPostedAndKeptAndAnEmptyOneRefused() throws Exception {
		final SuggestionActivity suggestion = open(R.id.settings_suggestion_view, SuggestionActivity.class);
		((EditText) suggestion.findViewById(R.id.text_suggestion_phone)).setText("13912345678");
		((EditText) suggestion.findViewById(R.id.text_suggestion_content)).setText("   ");
		// Content made only of spaces is refused as empty.
		suggestion.findViewById(R.id.btnsave).performClick();
		assertEquals("反馈内容不可为空", ShadowToast.getTextOfLatestToast());

		// nanoTime makes the content unique, so that the server lookup below finds this test's
		// feedback.
		String content = "希望增加夜盘提醒 " + System.nanoTime();
		((EditText) suggestion.findViewById(R.id.text_suggestion_content)).setText(content);
		suggestion.findViewById(R.id.btnsave).performClick();
		// Waits for the screen to finish before reading the toast.
		ApplyAccountActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return suggestion.isFinishing();
			}
		});
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// ApplyAccountActivityTest.kept is given the getFeedback.do endpoint and this content; the
		// phone typed earlier must come back with that record.
		assertEquals("13912345678", ApplyAccountActivityTest.kept("getFeedback.do", "content", content).getString("phone"));
	}
}
