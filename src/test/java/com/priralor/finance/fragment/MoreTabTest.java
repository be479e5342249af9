/*
 * Opens MainActivity on tab index 3 under Robolectric against ApiServer and checks the account
 * area, where each row leads, and how password and agent changes reach both the preferences and
 * the server. Each test writes the account it wants into the preferences file sp before building
 * the activity, because the tab reads it while opening. setUp clears Constants.ACCOUNT, and
 * openMoreTab then waits until a login has set it to the stored account. Replies are awaited by
 * polling: short sleeps alternate with idling the main looper, so results posted back to the main
 * thread get applied.
 */
package com.priralor.finance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priralor.finance.ApplyAccountActivity;
import com.priralor.finance.LoginActivity;
import com.priralor.finance.MainActivity;
import com.priralor.finance.ProfitActivity;
import com.priralor.finance.R;
import com.priralor.finance.RegisterActivity;
import com.priralor.finance.SettingsActivity;
import com.priralor.finance.scanner.CaptureActivity;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** The More tab of MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	/**
	 * Preferences that the tests seed before opening the tab and read back to see what the screen
	 * stored; the assertions only hold if the app uses this same file.
	 */
	SharedPreferences sp;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(RuntimeEnvironment.getApplication());
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		// Constants.ACCOUNT is static and keeps its value between tests; resetting it makes
		// openMoreTab wait for this test's own login instead of seeing an earlier account.
		Constants.ACCOUNT = "";
	}

	private void openMoreTab() throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
		// a stored account is logged in again as the tab opens
		for (int i = 0; i < 500 && !Constants.ACCOUNT.equals(sp.getString("ACCOUNT", "")); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	/** Types text into a field of the open popup, taps its OK button and waits for the given toast. */
	private void submit(int field, String text, String toast) throws InterruptedException {
		// The latest dialog is the popup opened by the click made just before submit, so each
		// submit must follow its own click.
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(field)).setText(text);
		popup.findViewById(R.id.btn_ok).performClick();
		// Waits for this exact text, not just any toast, since an earlier toast may still be the
		// latest; after about five seconds the assertion below reports the text actually shown.
		for (int i = 0; i < 500 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String data(String reply, String key) throws Exception {
		// getJSONObject throws if the reply has no data object, so this only suits accepted
		// replies.
		return new JSONObject(reply).getJSONObject("data").getString(key);
	}

	@Test
	public void aLoggedInUserChangesPasswordAndAgentThenLogsOff() throws Exception {
		// A nanoTime suffix gives a name the server has not seen, as registering an existing name
		// is refused and the server is started only once per run.
		String account = "user" + System.nanoTime();
		HTTPRequestHelper.register(account, "pw", "A001");
		// commit writes synchronously, so the values are in place before the activity reads them
		// on creation.
		sp.edit().putString("ACCOUNT", account).putString("PASSWORD", "pw").putString("USER_LEVEL_NAME", "普通会员").commit();
		// At 320 by 470 dp the settings row starts out below the tab bar, which is what the scroll
		// below must correct.
		RuntimeEnvironment.setQualifiers("w320dp-h470dp");
		openMoreTab();
		assertEquals(account, ((TextView) view(R.id.txt_account)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.layout_acount_info).getVisibility());
		assertEquals(View.GONE, view(R.id.txt_msg_login).getVisibility());
		// the login on opening stored the account's agent
		assertEquals("A001", sp.getString("USER_AGENT_CODE", ""));

		// on a small screen the rows scroll until the settings row stands above the tab bar
		View row = view(R.id.settings_icon);
		// Climbs from the row through its parents to the nearest ScrollView, whatever layout lies
		// between them.
		View scroll = row;
		while (!(scroll instanceof ScrollView)) {
			scroll = (View) scroll.getParent();
		}
		((ScrollView) scroll).fullScroll(View.FOCUS_DOWN);
		ShadowLooper.idleMainLooper();
		// Index 1 of each location is the y coordinate in the window; the row's bottom must not
		// pass the bar's top.
		int[] rowAt = new int[2], barAt = new int[2];
		row.getLocationInWindow(rowAt);
		view(R.id.actionbar_layout).getLocationInWindow(barAt);
		assertTrue(rowAt[1] + row.getHeight() <= barAt[1]);
		row.performClick();
		// getNextStartedActivity takes the oldest unchecked start off Robolectric's queue, so each
		// such assertion checks the next start in order.
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		view(R.id.layout_update_password).performClick();
		// Submitting the popup must store the new password in the preferences as well as change it
		// on the server.
		submit(R.id.txt_new_password, "pw2", "密码修改成功");
		assertEquals("pw2", sp.getString("PASSWORD", ""));
		// Status "0" marks an accepted login and "1" a refused one, so after the change only the
		// new password works.
		assertEquals("0", new JSONObject(HTTPRequestHelper.login(account, "pw2")).getString("status"));
		assertEquals("1", new JSONObject(HTTPRequestHelper.login(account, "pw")).getString("status"));

		view(R.id.btn_change_agent).performClick();
		// An agent code the server does not know is refused and leaves the stored code as it was.
		submit(R.id.txt_new_agent, "x999", "切换机构失败");
		assertEquals("A001", sp.getString("USER_AGENT_CODE", ""));
		view(R.id.btn_change_agent).performClick();
		// The code is typed in lower case and comes back as B002 both in the preferences and in a
		// new login, together with the agent's name.
		submit(R.id.txt_new_agent, "b002", "切换机构成功");
		assertEquals("B002", sp.getString("USER_AGENT_CODE", ""));
		assertEquals("华南营业部", sp.getString("USER_AGENT_NAME", ""));
		assertEquals("B002", data(HTTPRequestHelper.login(account, "pw2"), "agentcode"));

		view(R.id.record_icon).performClick();
		assertEquals(ProfitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logging off empties the stored account and password and swaps the account block for the
		// login prompt.
		view(R.id.icon_logoff).performClick();
		// The default "x" tells an emptied value apart from a removed one, which would read back
		// as "x".
		assertEquals("", sp.getString("ACCOUNT", "x"));
		assertEquals("", sp.getString("PASSWORD", "x"));
		assertEquals(View.GONE, view(R.id.layout_acount_info).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.txt_msg_login).getVisibility());
	}

	@Test
	public void anAgentChangeTheServerRefusesIsNeitherKeptNorShownAsDone() throws Exception {
		// an account the server does not know, with an agent code that it does
		sp.edit().putString("ACCOUNT", "unknown" + System.nanoTime()).putString("USER_AGENT_CODE", "A001").commit();
		// No wait for a login follows here, since the server does not know this account.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
		view(R.id.btn_change_agent).performClick();
		submit(R.id.txt_new_agent, "b002", "切换机构失败");
		// The refusal comes from the server: the same code b002 is accepted for a known account in
		// the first test.
		assertEquals("A001", sp.getString("USER_AGENT_CODE", ""));

		// nor is a change that gets no answer
		String change = Constants.API_URL_CHANGEAGENTCODE;
		// Pointing the change at an endpoint the server lacks leaves the request without a usable
		// answer; the field is static, so finally restores it for later tests.
		Constants.API_URL_CHANGEAGENTCODE = Constants.API_URL + "noSuchEndpoint.do";
		// The failure toast from the first half is still the latest one and has the same text, so
		// without this reset submit would return before the second change is answered.
		ShadowToast.reset();
		try {
			view(R.id.btn_change_agent).performClick();
			submit(R.id.txt_new_agent, "b002", "切换机构失败");
		} finally {
			Constants.API_URL_CHANGEAGENTCODE = change;
		}
		assertEquals("A001", sp.getString("USER_AGENT_CODE", ""));
	}

	@Test
	public void theScannedAgentCodeFillsTheField() throws Exception {
		String account = "user" + System.nanoTime();
		// Registered without an agent code, so the agent field has nothing in it before the scan.
		HTTPRequestHelper.register(account, "pw", "");
		sp.edit().putString("ACCOUNT", account).putString("PASSWORD", "pw").commit();
		openMoreTab();
		view(R.id.btn_change_agent).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.btn_scanner).performClick();
		// The scanner button starts CaptureActivity for a result; receiveResult below hands the
		// reply back by matching this intent.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A successful scan with a "result" extra writes that text into the agent field of the
		// popup, which stays open.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "A001"));
		EditText field = (EditText) popup.findViewById(R.id.txt_new_agent);
		assertEquals("A001", field.getText().toString());
		// A canceled scan with no data empties the field again.
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("", field.getText().toString());
	}

	@Test
	public void loggedOutTheAlertsAskForALoginAndTheOtherRowsOpenTheirScreens() throws Exception {
		// Nothing is stored, so the account wait ends at once and the tab shows its logged-out
		// state.
		openMoreTab();
		assertEquals(View.VISIBLE, view(R.id.txt_msg_login).getVisibility());
		assertEquals(View.GONE, view(R.id.icon_logoff).getVisibility());
		// Without an account the alerts row opens a popup whose OK starts LoginActivity and whose
		// cancel starts RegisterActivity.
		view(R.id.quota_icon).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.btn_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		popup.findViewById(R.id.btn_cancel).performClick();
		Intent register = shadowOf(main).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("N", register.getStringExtra("isfromlogin"));
		view(R.id.icon_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		view(R.id.settings_icon).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		view(R.id.applyacct_icon).performClick();
		assertEquals(ApplyAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// without QQ its installer is fetched over https
		view(R.id.bt_zhibo).performClick();
		((ShadowApplication) Shadow.extract(RuntimeEnvironment.getApplication())).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_QQ).performClick();
		assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());
		view(R.id.settings_umeng).performClick();
		// Sharing goes through a chooser; the text to share rides in the wrapped intent under
		// EXTRA_TEXT.
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("www.baidu.com", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}
}
