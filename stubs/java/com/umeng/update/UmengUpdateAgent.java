package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for Umeng's update SDK (UmengUpdateAgent), which no registry serves. There is no
 * update server here: a check finds no newer version. The launch-time check shows nothing; the
 * check the user asks for says so on screen.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	/** The check the user asks for, which also offers an ignored version. */
	public static void forceUpdate(Context context) {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
