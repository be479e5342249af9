/*
 * Wraps a themed Dialog around one LinearLayout into which callers add their views. Added views
 * are cleared on dismiss, so a caller adds them again before each show.
 */
package com.priralor.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MyPopupView extends Dialog {
	// 这个视图中，只提供了一个线性布局的父视图，所有的子视图（或组件），均加到这个父视图中
	private LinearLayout contentView = null;
	private int width, height;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme_id
	 *            : 需要传入一个对话框的主题Id
	 */
	public MyPopupView(Context context, int theme_id) {
		super(context, theme_id);
		contentView = new LinearLayout(context);
		setContentView(contentView);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme_id
	 *            ：传入一个对话框的主题Id
	 * @param sub_width
	 *            ：该popup width
	 * @param sub_height
	 *            ：该popup height
	 */
	public MyPopupView(Context context, int theme_id, int sub_width, int sub_height) {		
		super(context, theme_id);
		contentView = new LinearLayout(context);
		// These params fix the size of the content layout to the given width and height.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sub_width, sub_height);
		setContentView(contentView,params);
	}

	/**
	 * 添加组件
	 * 
	 * @param view
	 *            ：传入一个View对象
	 */
	public void addView(View view) {
		if (contentView != null) {
			contentView.addView(view);
		}
	}
	
	public void addView(View view,int width,int height){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		if(contentView != null){
			// A view that already has a parent is detached first, since Android refuses to add a
			// view to a second parent.
			if(view.getParent() == null){
				contentView.addView(view, params);			
			}else{
				((ViewGroup)view.getParent()).removeView(view);
				contentView.addView(view, params);
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (contentView != null) {
			// Emptying the layout frees the views so they can be attached elsewhere or added again
			// next time.
			contentView.removeAllViews();
		}
	}

}
