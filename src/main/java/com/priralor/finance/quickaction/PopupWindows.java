/*
 * Wraps a MyPopupWindow holding a content view and pairs it with a focusable backdrop PopupWindow
 * inflated from gridview_pop and sized to fill its parent. The constructor builds both windows. A
 * content view must then be set, and preShow or preShow(w, h) configures the popup and backdrop
 * before showing. Every dismissal path here, and MyPopupWindow.dismiss, closes the backdrop along
 * with the popup.
 */
package com.priralor.finance.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.priralor.finance.R;
import com.priralor.finance.utils.Constants;

/**
 * PopupWindows is an abstraction layer for popup windows
 * 
 */
public class PopupWindows {
	protected Context mContext;
	protected MyPopupWindow mWindow;
	protected View mRootView;
	protected Drawable mBackground = null;
	protected WindowManager mWindowManager;
	/**
	 * Static and replaced by every constructor, so all instances, and every MyPopupWindow, act on
	 * the backdrop of the most recently constructed PopupWindows.
	 */
	protected static PopupWindow BackGroundPopupWindow;

	/**
	 * Constructor.
	 * 
	 * @param context Context
	 */
	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new MyPopupWindow(context);

		mWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch reaching the popup resets this shared counter before the action is
				// checked.
				Constants.SINGLE_CLICK_COUNT = 0;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					BackGroundPopupWindow.dismiss();

					return true;
				}

				// Other events are not consumed, so the popup handles them normally.
				return false;
			}
		});

		ViewGroup mView = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.gridview_pop, null, true);
		BackGroundPopupWindow = new PopupWindow(mView,  ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

	}

	/**
	 * On dismiss
	 */
	protected void onDismiss() {
		BackGroundPopupWindow.dismiss();
	}

	/**
	 * On show
	 */
	protected void onShow() {
		// A fully transparent color keeps the backdrop invisible; this only configures it and does
		// not show it.
		ColorDrawable dw = new ColorDrawable(0);
		BackGroundPopupWindow.setBackgroundDrawable(dw);
		BackGroundPopupWindow.setTouchable(true);
		BackGroundPopupWindow.setFocusable(true);
		BackGroundPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * On pre show
	 */
	protected void preShow() {

		// setContentView must have run; otherwise this throws before either window is changed.
		if (mRootView == null) {
			System.out.println("setContentView was not called with a view object display.");
			throw new IllegalStateException("setContentView was not called with a view object display.");
		}

		onShow();

		// Without a custom background an empty BitmapDrawable is installed, so the popup always
		// has some background drawable.
		if (mBackground == null) {
			mWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			mWindow.setBackgroundDrawable(mBackground);
		}

		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);

		mWindow.setContentView(mRootView);
	}

	/**
	 * On pre show
	 */
	protected void preShow(int w, int h) {

		if (mRootView == null) {
			throw new IllegalStateException("setContentView was not called with a view object display.");
		}

		onShow();

		if (mBackground == null) {
			mWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			mWindow.setBackgroundDrawable(mBackground);
		}

		// Same setup as preShow() but with a fixed size instead of wrapping the content.
		mWindow.setWidth(w);
		mWindow.setHeight(h);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRootView);

	}

	/**
	 * Set background drawable.
	 * 
	 * @param background Background drawable
	 */
	public void setBackgroundDrawable(Drawable background) {
		mBackground = background;
	}

	/**
	 * Set content view.
	 * 
	 * @param root Root view
	 */
	public void setContentView(View root) {
		// Kept so preShow can check it; preShow applies it to the window again.
		mRootView = root;

		mWindow.setContentView(root);
	}

	/**
	 * Set content view.
	 * 
	 * @param layoutResID Resource id
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(inflator.inflate(layoutResID, null));
	}

	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void setmHandler(Handler mHandler) {
		if (mWindow != null) {
			// MyPopupWindow.dismiss posts message -3 to this handler only if setNeedReset(true)
			// was also called.
			mWindow.setmHandler(mHandler);
		}
	}

    public void setNeedReset(boolean needReset) {
        if (mWindow != null) {
            mWindow.setNeedReset(needReset);
        }
    }

	public void dismiss() {
		// Resets the shared click counter, as the outside-touch path does, before closing both
		// windows.
		Constants.SINGLE_CLICK_COUNT = 0;
		mWindow.dismiss();
		BackGroundPopupWindow.dismiss();
	}

}
