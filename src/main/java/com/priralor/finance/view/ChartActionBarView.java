/*
 * Builds a horizontal bar of five equally wide chart tabs, each inflated from the shared tab
 * layout with an icon and a label but no count badge. initView must run before updateUI, since the
 * highlight loop only walks existing children; each tab's id is its array index and its views sit
 * in a holder tag. selectedPosition links setSelection and setSelectionTab to updateUI, and
 * setSelection also tells the chart activity to show the fragment for that position.
 */
package com.priralor.finance.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.ChartActivity;
import com.priralor.finance.R;
import com.priralor.finance.utils.CommonUtils;

public class ChartActionBarView extends LinearLayout {
	// actionbar text name
	public final static int[] TAB_NAMES = new int[]{R.string.zoushi,R.string.kxian,R.string.yujing,R.string.jizhang,R.string.huansuan};
	// actionbar icon
	public final static int[] TAB_ICONS = new int[]{R.drawable.zoushi,R.drawable.kxian,R.drawable.yujing,R.drawable.jizhang,R.drawable.huansuan};
	// actionbar icon hover
	public final static int[] TAB_ICONS_HOVER = new int[]{R.drawable.zoushi_hover,R.drawable.kxian_hover,R.drawable.yujing_hover,R.drawable.jizhang_hover,R.drawable.huansuan_hover};
	
	private LayoutInflater infalter;
	private Context context;
	private int selectedPosition=-1; // current select tab id

	public ChartActionBarView(Context context) {
		super(context);
		this.context = context;
	}

	public ChartActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint({ "NewApi", "NewApi" })
	public ChartActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	/**
	 * To initialize the tab in ActionBar
	 * @param clickListener
	 */
	public void initView(OnClickListener clickListener) {	
		this.removeAllViews();
		infalter=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int index = 0; index < ChartActionBarView.TAB_NAMES.length; index++) {
			View view = infalter.inflate(R.layout.action_bar_tab,null);
			ActionBarHolder holder = new ActionBarHolder();		
			// A zero base width plus weight 1 gives each of the five tabs an equal share of the
			// row.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 0),LayoutParams.MATCH_PARENT);
		    param.weight = 1;
			view.setLayoutParams(param);
			view.setId(index);			
			view.setOnClickListener(clickListener);
			holder.text = (TextView) view.findViewById(R.id.tab_text);
			holder.text.setTextSize(12);
			holder.actionbar_pic = (ImageView) view.findViewById(R.id.actionbar_pic);
			holder.text.setText(ChartActionBarView.TAB_NAMES[index]);
			holder.actionbar_pic.setImageResource(ChartActionBarView.TAB_ICONS[index]);
			view.setTag(holder);
			this.addView(view);
		}
	}

	/**
	 * Set current tab selection according to position
	 * @param position
	 */
	public void setSelection(int position) {		
		// Only an upper bound is checked: a negative position is stored and leaves every tab
		// unhighlighted, and an out-of-range one skips the highlight but still reaches
		// showFragment below.
		if(position<TAB_NAMES.length){
			selectedPosition = position;
			updateUI();
		}	
		ChartActivity.ichart.showFragment(position,null);
	}
	
	/**
	 * Highlight only; the shown fragment is left as it is.
	 */
	public void setSelectionTab(int position) {		
		if(position<TAB_NAMES.length){
			selectedPosition = position;
			updateUI();
		}
	}

	/**
	 * refresh UI
	 */
	public void updateUI() {
		for(int i=0;i<this.getChildCount();i++){			
			View view = this.getChildAt(i);
			ActionBarHolder holder= (ActionBarHolder) view.getTag();
			if(view.getId()==selectedPosition){
				holder.actionbar_pic.setImageResource(TAB_ICONS_HOVER[i]);
				holder.text.setTextColor(context.getResources().getColor(R.color.toolbarbg));
			}else{
				holder.actionbar_pic.setImageResource(TAB_ICONS[i]);
				// Unselected labels use plain white directly rather than a colour resource.
				holder.text.setTextColor(Color.WHITE);
			}
		}
	}
	/**
	 * Views of a single tab
	 */
	private class ActionBarHolder {
		TextView text;
		ImageView actionbar_pic;
	}

}
