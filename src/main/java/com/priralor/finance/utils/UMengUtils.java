package com.priralor.finance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.update.UmengUpdateAgent;

/**
 * 友盟: update checks and sharing. No served package shares for the app, so the text goes to
 * Android's own share chooser.
 */
public class UMengUtils {

	private Activity mActivity;

	public UMengUtils(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Checks for a newer version. isManual is true when the user asked (Settings): the check then
	 * also offers a version the user chose to ignore before.
	 */
	public static void checkUpdate(Context context, boolean isManual) {
		if (isManual) {
			UmengUpdateAgent.forceUpdate(context);
		} else {
			UmengUpdateAgent.update(context);
		}
	}

	/**
	 * 分享: offers the text to the apps that can send it.
	 */
	public void showSharePanel(Activity activity, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
