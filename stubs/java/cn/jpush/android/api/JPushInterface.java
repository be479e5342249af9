package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for JPush's client SDK (JPushInterface), which no registry serves; there is no push
 * server here. It shows nothing and delivers no messages.
 */
public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Sets the device's alias and tags for targeted pushes; a null argument leaves that one as it was. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
