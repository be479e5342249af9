package com.priralor.finance.quickaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priralor.finance.R;

/**
 * A popup that drops the views added to it below an anchor, over the dimmed background that
 * PopupWindows keeps.
 */
public class QuickAction extends PopupWindows {
	/** Animation style that grows the popup down from the middle of its top edge. */
	private static final int ANIM_GROW_FROM_CENTER = 3;

	private LinearLayout mTrack;
	private int mAnimStyle;

	/**
	 * @param horizontal whether the added views sit side by side rather than one under another
	 * @param animStyle how the popup appears
	 */
	public QuickAction(Context context, boolean horizontal, int animStyle) {
		super(context);
		mAnimStyle = animStyle;
		setContentView(R.layout.qa_popup_choose);
		mTrack = (LinearLayout) mRootView.findViewById(R.id.tracks);
		mTrack.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	}

	/** Adds a view, taking it from the popup it was in before. */
	public void addView(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mTrack.addView(view);
	}

	/** Shows the dimmed background and the popup below the anchor. */
	public void showFilter(View anchor) {
		preShow();
		if (mAnimStyle == ANIM_GROW_FROM_CENTER) {
			mWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		}
		BackGroundPopupWindow.showAsDropDown(anchor);
		mWindow.showAsDropDown(anchor);
	}
}
