package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's client SDK (JPushInterface), which no registry serves; there is no push
 * server here. It shows nothing and delivers no messages.
 */
public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
