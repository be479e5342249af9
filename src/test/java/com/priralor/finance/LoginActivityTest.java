/*
 * Drives the login and registration screens in Robolectric against the ApiServer started in setUp,
 * and checks the toasts, activity results and stored preferences they leave. Each form is filled
 * and sent through submit, which types up to three fields in a fixed order and passes the button
 * to click. click runs the main looper until a new toast appears. Accounts carry System.nanoTime
 * so that tests sharing one server never collide. The preferences file the app writes is opened by
 * name, so that assertions can read what each screen stored.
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
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.priralor.finance.fragment.IFutureHomeFragment;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * The app's preferences file, opened in setUp. Tests read it to check what login or
	 * registration saved, and clear it to start a second login from nothing.
	 */
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// Called before any activity is built, because the screens under test send requests
		// through HTTPRequestHelper when their buttons are clicked.
		ApiServer.startOnce();
		// Initialises CommonUtils with the Robolectric application before any activity of the test
		// is created.
		CommonUtils.init(RuntimeEnvironment.getApplication());
		// The name must match the file the app writes to; otherwise every stored-key assertion
		// would read an empty file.
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
	}

	/** Fills the screen's account, password and agent code fields, clicks the button and waits for its toast. */
	private static String submit(Activity activity, int button, String... fields) throws Exception {
		// The order is fixed: the first value goes to the account, the second to the password and
		// the third to the agent code. The login tests pass two values, so the agent code field is
		// left untouched.
		int[] ids = { R.id.usernameText, R.id.passwordText, R.id.agentcodeText };
		for (int i = 0; i < fields.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(fields[i]);
		}
		return click(activity.findViewById(button));
	}

	private static String click(View button) throws Exception {
		// The toast count before the click is the baseline, so a toast left over from an earlier
		// step is not mistaken for the answer.
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		// The sleep gives background work time to post its result, and idleMainLooper runs
		// whatever was posted. This repeats for at most 500 rounds of 10 ms, about five seconds.
		// On timeout it still returns the previous latest toast, and the caller's assertEquals
		// reports the failure.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerFromLoginThenLoginStoresTheAccountWithItsLevelAndAgent() throws Exception {
		// Gives each run a fresh account on the shared server.
		String account = "user" + System.nanoTime();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		// Shows that the register screen was started for a result, which the login screen receives
		// later through receiveResult.
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("Y", toRegister.getStringExtra("isfromlogin"));

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		// The agent code is typed in lower case as b002; the value stored and checked below is
		// upper case.
		assertEquals("注册成功", submit(register, R.id.btn_reg, account, "pw", "b002"));
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("B002", sp.getString("USER_AGENT_CODE", ""));
		// Robolectric does not pass results between activities by itself, so the OK result is
		// handed to the login screen here, which then finishes.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());

		// Clearing the preferences and the static Constants.ACCOUNT means every value checked
		// after this second login must come from the login itself.
		sp.edit().clear().commit();
		Constants.ACCOUNT = "";
		login = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("登录成功", submit(login, R.id.btn_login, account, "pw"));
		assertTrue(login.isFinishing());
		assertEquals(account, sp.getString("ACCOUNT", ""));
		assertEquals("pw", sp.getString("PASSWORD", ""));
		assertEquals("B002", sp.getString("USER_AGENT_CODE", ""));
		// The agent name, level and level name were never typed; with the preferences cleared,
		// they can only have been stored from the login's answer.
		assertEquals("华南营业部", sp.getString("USER_AGENT_NAME", ""));
		assertEquals("1", sp.getString("USER_LEVEL", ""));
		assertEquals("普通会员", sp.getString("USER_LEVEL_NAME", ""));
		assertEquals(account, Constants.ACCOUNT);
	}

	@Test
	public void afterALoginFromTheMoreTabTheHomeTabShowsTheAccountsFavouritesFromTheServer() throws Exception {
		String account = "user" + System.nanoTime();
		// The account and its favourites AUTD and XHAG are created directly on the server, so the
		// app learns them only by logging in.
		HTTPRequestHelper.register(account, "pw", "");
		HTTPRequestHelper.setFocusFuture(account, "AUTD,XHAG");
		// isFromAdd is static and would carry over from an earlier test. It is reset here and
		// polled below until the login flow sets it.
		IFutureHomeFragment.isFromAdd = false;
		// MainActivity is opened with the index extra 3, and its icon_login button starts the
		// login screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
		main.findViewById(R.id.icon_login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("登录成功", submit(login, R.id.btn_login, account, "pw"));
		// The same polling scheme as in click, waiting here for IFutureHomeFragment.isFromAdd to
		// turn true after the login.
		for (int i = 0; i < 500 && !IFutureHomeFragment.isFromAdd; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		((ViewGroup) main.findViewById(R.id.actionbar_layout)).getChildAt(0).performClick();
		List<String> tiles = StartApp.favourites(main);
		assertEquals(2, tiles.size());
		// The order follows the server list, AUTD then XHAG; each tile's text starts with the
		// product name and a space.
		assertTrue(tiles.get(0).startsWith("黄金T+D ") && tiles.get(1).startsWith("现货白银 "));
	}

	@Test
	public void aRefusedRegisterOrLoginShowsTheServersMessageAndStoresNothing() throws Exception {
		String account = "user" + System.nanoTime();
		HTTPRequestHelper.register(account, "pw", "");
		// An isfromlogin extra of N opens registration on its own rather than from the login
		// screen.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("isfromlogin", "N")).setup().get();
		// The account was registered just above, so the server refuses it, and the screen stays
		// open.
		assertEquals("账号已存在", submit(register, R.id.btn_reg, account, "pw", ""));
		assertFalse(register.isFinishing());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// A wrong password leaves the login screen open and writes no ACCOUNT key.
		assertEquals("密码错误", submit(login, R.id.btn_login, account, "wrong"));
		assertFalse(login.isFinishing());
		assertFalse(sp.contains("ACCOUNT"));
	}

	@Test
	public void anEmptyAccountOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
		// The expected message is read from resources, so the test does not depend on its wording.
		String empty = RuntimeEnvironment.getApplication().getString(R.string.msg_empty_password);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// A request for an unknown account would be answered with another message.
		assertEquals(empty, submit(login, R.id.btn_login, "nobody" + System.nanoTime(), ""));
		assertEquals(empty, submit(login, R.id.btn_login, "", "pw"));
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("isfromlogin", "N")).setup().get();
		assertEquals(empty, submit(register, R.id.btn_reg, "nobody" + System.nanoTime(), ""));
		// Extra looper rounds give any late request time to produce one more toast. A total of
		// three toasts proves that each click gave only the local refusal.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(sp.contains("ACCOUNT"));
	}

	@Test
	public void forgetPasswordSendsTheEnteredAccountAndShowsTheServersMessage() throws Exception {
		String account = "user" + System.nanoTime();
		HTTPRequestHelper.register(account, "pw", "");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.usernameText)).setText(account);
		// The account typed on the login screen is carried into the popup's phone field.
		login.findViewById(R.id.btn_forgetpassword).performClick();
		// Picks up the popup that the click has just shown.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(account, ((EditText) popup.findViewById(R.id.phoneTxt)).getText().toString());

		// Clicking OK waits for the server's toast, after which the popup must be dismissed.
		assertEquals("新密码已发送到您的手机", click(popup.findViewById(R.id.btn_ok)));
		assertFalse(popup.isShowing());
	}
}
