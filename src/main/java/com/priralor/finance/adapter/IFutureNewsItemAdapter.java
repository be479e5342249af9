/*
 * Binds news entries to rows showing a time, the content, an impact badge with up to three stars,
 * and a block of previous, forecast and published values. The tag code picks the badge text,
 * background and star colour, and the level code picks how many stars are filled. The category
 * code picks the title colour, and a tag code not listed hides the impact block. Views are cached
 * in a ViewHolder set as the row's tag. Because rows are recycled, each bind sets the visibility
 * of both blocks and the title colour afresh.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.entity.VIPNewsVO;

import java.util.List;

public class IFutureNewsItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<VIPNewsVO> items;
	public IFutureNewsItemAdapter(Context context, List<VIPNewsVO> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<VIPNewsVO> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		VIPNewsVO item = items.get(position);
		// A convertView without a holder tag is treated like no view at all and inflated anew.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.ifuture_news_item_adapter, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.previous_value = (TextView) convertView.findViewById(R.id.previous_value);
			holder.expert_value = (TextView) convertView.findViewById(R.id.expert_value);
			holder.publish_value = (TextView) convertView.findViewById(R.id.publish_value);
			holder.btn_status = (Button) convertView.findViewById(R.id.btn_status);
			
			holder.impact_layout = (LinearLayout) convertView.findViewById(R.id.impact_layout);
			holder.value_layout = (LinearLayout) convertView.findViewById(R.id.value_layout);
			holder.value_layout0 = (LinearLayout) convertView.findViewById(R.id.value_layout0);
			//影响指标
			holder.indicate1 = (ImageView) convertView.findViewById(R.id.rate_indicate1);
			holder.indicate2 = (ImageView) convertView.findViewById(R.id.rate_indicate2);
			holder.indicate3 = (ImageView) convertView.findViewById(R.id.rate_indicate3);
			
			convertView.setTag(holder);
		}
		if(item!=null){
			holder.time.setText(item.getTimeHHMM2());
			holder.title.setText(item.getContent());
			// 标签为空、无利多利空指标时布局隐藏
			if("".equals(item.getTag())){
				// Only the empty string matches here; a null tag falls through to the final else
				// below, which also hides the block.
				holder.impact_layout.setVisibility(View.GONE);
			} else {
				// 将指标默认为空心
				holder.indicate1.setBackgroundResource(R.drawable.news_empty_star);
				holder.indicate2.setBackgroundResource(R.drawable.news_empty_star);
				holder.indicate3.setBackgroundResource(R.drawable.news_empty_star);
				
				// The stars are reset to empty first because a recycled row may still show filled
				// stars from an earlier item; the level branches then fill stars from the left.
				holder.impact_layout.setVisibility(View.VISIBLE);
				// 根据 利多利空设定指标默认值
				if ("NB03".equals(item.getTag())) {
					// Tag NB03 gets the mini-impact badge and yellow stars: level NL01 fills one
					// star, NL02 two and NL03 three, and any other level leaves all three empty.
					holder.btn_status.setText(context.getResources().getString(R.string.yingxiangjiaoxiao));
					holder.btn_status.setBackgroundResource(R.drawable.news_btn_mini_impact);
					holder.btn_status.setTextColor(context.getResources().getColor(R.color.news_color_mini_impact));
					
					if ("NL01".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_yellow_star);
					} else if ("NL02".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_yellow_star);
						holder.indicate2.setBackgroundResource(R.drawable.news_yellow_star);
					} else if ("NL03".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_yellow_star);
						holder.indicate2.setBackgroundResource(R.drawable.news_yellow_star);
						holder.indicate3.setBackgroundResource(R.drawable.news_yellow_star);
					}
				} else if ("NB02".equals(item.getTag())) {
					// NB02 uses the same level rule with red stars and a fixed badge text colour.
					holder.btn_status.setText(context.getResources().getString(R.string.liduojinyin));
					holder.btn_status.setBackgroundResource(R.drawable.news_btn_liduo);
					holder.btn_status.setTextColor(Color.parseColor("#fc7e7e"));
					
					if ("NL01".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_red_star);
					} else if ("NL02".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_red_star);
						holder.indicate2.setBackgroundResource(R.drawable.news_red_star);
					} else if ("NL03".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_red_star);
						holder.indicate2.setBackgroundResource(R.drawable.news_red_star);
						holder.indicate3.setBackgroundResource(R.drawable.news_red_star);
					}
				} else if ("NB01".equals(item.getTag())) {
					// NB01 likewise, with green stars.
					holder.btn_status.setText(context.getResources().getString(R.string.likongjinyin));
					holder.btn_status.setBackgroundResource(R.drawable.news_btn_likong);
					holder.btn_status.setTextColor(Color.parseColor("#c2eaaf"));
					
					if ("NL01".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_green_star);
					} else if ("NL02".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_green_star);
						holder.indicate2.setBackgroundResource(R.drawable.news_green_star);
					} else if ("NL03".equals(item.getLevel())) {
						holder.indicate1.setBackgroundResource(R.drawable.news_green_star);
						holder.indicate2.setBackgroundResource(R.drawable.news_green_star);
						holder.indicate3.setBackgroundResource(R.drawable.news_green_star);
					}
				} else {
					// The block was made visible above, so a tag that matches none of the codes
					// hides it again.
					holder.impact_layout.setVisibility(View.GONE);
				}
			}
			
			//前值、预期值、公布值均为空时，布局隐藏
			if("".equals(item.getPrevious_value()) && "".equals(item.getForecast_value()) && "".equals(item.getPublish_value())){
				// The two value layouts are always hidden or shown together, and the three text
				// views are only rewritten when the block is shown.
				holder.value_layout.setVisibility(View.GONE);
				holder.value_layout0.setVisibility(View.GONE);
			}else{
				holder.value_layout.setVisibility(View.VISIBLE);
				holder.value_layout0.setVisibility(View.VISIBLE);
				holder.previous_value.setText(item.getPrevious_value());
				holder.expert_value.setText(item.getForecast_value());
				holder.publish_value.setText(item.getPublish_value());
			}
			// Categories NC02 and NC04 tint the title with the notice colour; every other category
			// sets it to white1, which resets the colour a recycled row may carry.
			if("NC02".equals(item.getCategory())|| "NC04".equals(item.getCategory())){
				holder.title.setTextColor(context.getResources().getColor(R.color.noticeblue));
			}else{
				holder.title.setTextColor(context.getResources().getColor(R.color.white1));
			}
			
		}
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView title;
		TextView previous_value;
		/**
		 * Shows the item's forecast value.
		 */
		TextView expert_value;
		TextView publish_value;
		Button btn_status;
		LinearLayout impact_layout;
		LinearLayout value_layout;
		LinearLayout value_layout0;
		ImageView indicate1;
		ImageView indicate2;
		ImageView indicate3;
	}
}
