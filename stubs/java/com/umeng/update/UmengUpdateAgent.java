package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update SDK (UmengUpdateAgent), which no registry serves. There is no
 * update server here: a check finds no newer version and shows nothing.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	/** The check the user asks for, which also offers an ignored version. */
	public static void forceUpdate(Context context) {
	}
}
