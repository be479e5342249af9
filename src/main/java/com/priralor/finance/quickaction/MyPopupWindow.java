/*
 * PopupWindow whose dismissal also closes the shared backdrop window held by PopupWindows, and can
 * notify a handler.
 */
package com.priralor.finance.quickaction;

import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow {

	public Handler mHandler;
    private boolean isNeedReset=false;

	public MyPopupWindow(Context ctx) {
		super(ctx);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

    public boolean isNeedReset() {
        return isNeedReset;
    }

    public void setNeedReset(boolean isNeedReset) {
        this.isNeedReset = isNeedReset;
    }

    @Override
	public void dismiss() {
		super.dismiss();
		// The static backdrop is created by the PopupWindows constructor, which must have run
		// first.
		PopupWindows.BackGroundPopupWindow.dismiss();
		if (mHandler != null && isNeedReset) {
			// Sent only when a handler and the reset flag were both set beforehand.
			mHandler.sendEmptyMessage(-3);
		}
	}
}
