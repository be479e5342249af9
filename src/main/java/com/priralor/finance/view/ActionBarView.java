/*
 * Builds a horizontal bar of four equally wide tabs, each inflated from one shared layout with an
 * icon, a label and a count badge. initView must run first: it creates the children, gives each
 * tab its index as view id and keeps its views in a holder tag, which updateUI and updateNews then
 * read. selectedPosition is the only state shared between calls, and updateUI compares it with
 * each tab's id to swap in the hover icon and highlight colour. setSelection also asks the main
 * activity to show the matching fragment, while setSelectionTab only changes the highlight.
 */
package com.priralor.finance.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.MainActivity;
import com.priralor.finance.R;
import com.priralor.finance.utils.CommonUtils;

public class ActionBarView extends LinearLayout {
	// actionbar text name
	public final static int[] TAB_NAMES = new int[]{R.string.home,R.string.news,R.string.vip_news,R.string.more};
	// actionbar icon
	public final static int[] TAB_ICONS = new int[]{R.drawable.icon_home,R.drawable.icon_news,R.drawable.icon_vip_news,
		   R.drawable.icon_more};
	// actionbar icon hover
	public final static int[] TAB_ICONS_HOVER = new int[]{R.drawable.icon_home_hover,R.drawable.icon_news_hover,
		R.drawable.icon_vip_news_hover,R.drawable.icon_more_hover};
	
	private LayoutInflater infalter;
	private Context context;
	/**
	 * -1 matches no tab id, so nothing is highlighted until a selection is made.
	 */
	private int selectedPosition=-1; // current select tab id

	public ActionBarView(Context context) {
		super(context);
		this.context = context;
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint({ "NewApi", "NewApi" })
	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	/**
	 * To initialize the tab in ActionBar
	 * @param clickListener
	 */
	public void initView(OnClickListener clickListener) {	
		// Clearing first lets initView be called again without stacking duplicate tabs.
		this.removeAllViews();
		infalter=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int index = 0; index < ActionBarView.TAB_NAMES.length; index++) {
			View view = infalter.inflate(R.layout.action_bar_tab,null);
			ActionBarHolder holder = new ActionBarHolder();		
			// With weight 1 on every tab, LinearLayout splits the row width evenly across the
			// tabs.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 0),LayoutParams.MATCH_PARENT);
		    param.weight = 1;
			view.setLayoutParams(param);
			// The id equals the array index; updateUI matches it against selectedPosition, and a
			// shared click listener can read it to tell which tab was tapped.
			view.setId(index);			
			view.setOnClickListener(clickListener);
			holder.text = (TextView) view.findViewById(R.id.tab_text);
			holder.tab_count = (TextView)view.findViewById(R.id.tab_count);
			holder.text.setTextSize(12);
			holder.actionbar_pic = (ImageView) view.findViewById(R.id.actionbar_pic);
			holder.text.setText(ActionBarView.TAB_NAMES[index]);
			holder.actionbar_pic.setImageResource(ActionBarView.TAB_ICONS[index]);
			view.setTag(holder);
			this.addView(view);
		}
	}

	/**
	 * Set current tab selection according to position
	 * @param position
	 */
	public void setSelection(int position) {		
		if(position<5){
			selectedPosition = position;
			updateUI();
		}
		// This runs even when position is 5 or more, so the fragment switch does not depend on the
		// check above.
		MainActivity.ifuture.showFragment(position,null);
	}
	
	/**
	 * Same highlight update as setSelection, but the shown fragment is left unchanged.
	 */
	public void setSelectionTab(int position) {		
		if(position<5){
			selectedPosition = position;
			updateUI();
		}
	}
	
	/**
	 * Only tabs 1 (news) and 2 (VIP news) can show a count badge. It is hidden only for the exact
	 * string "0"; any other value, null included, shows it. All other tabs always hide it.
	 */
	public void updateNews(String Normal, String Vip){
		// Only the badge's visibility changes here; its text is not set.
		for(int i=0;i<this.getChildCount();i++){			
			View view = this.getChildAt(i);
			ActionBarHolder holder= (ActionBarHolder) view.getTag();
			if(i==1){
				if("0".equals(Normal))
					holder.tab_count.setVisibility(View.GONE);
				else
					holder.tab_count.setVisibility(View.VISIBLE);				
			}else if(i==2){
				if("0".equals(Vip))
					holder.tab_count.setVisibility(View.GONE);
				else
					holder.tab_count.setVisibility(View.VISIBLE);
			}else{
				holder.tab_count.setVisibility(View.GONE);
			}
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
				// Icons are picked by child index i, which equals the id given in initView.
				holder.actionbar_pic.setImageResource(TAB_ICONS_HOVER[i]);
				holder.text.setTextColor(context.getResources().getColor(R.color.toolbarbg));
			}else{
				holder.actionbar_pic.setImageResource(TAB_ICONS[i]);
				holder.text.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
	}
	
	/**
	 * Views of a single tab
	 */
	private class ActionBarHolder {
		TextView text;
		TextView tab_count;
		ImageView actionbar_pic;
	}

}
