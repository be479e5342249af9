/*
 * Fills a list with one row per ProfitSumVO, each row showing a name, a total, and paired left and
 * right columns of figures; a click on a row opens ChartActivity. getView inflates the row layout
 * once, caches its text views in a ViewHolder stored as the view's tag, and reuses them when a row
 * is recycled. Number formatting depends on each item's digit count and is kept in the shared df
 * field, so every bound row resets it before formatting. setItems only swaps the list reference
 * and does not itself refresh the view.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.ChartActivity;
import com.priralor.finance.R;
import com.priralor.finance.entity.ProfitSumVO;
import com.priralor.finance.utils.Constants;

import java.text.DecimalFormat;
import java.util.List;

public class IFutureProfitSumListViewAdapter extends BaseAdapter {
	/**
	 * Reassigned by getView for each row, so this initial pattern only lasts until the first row
	 * is bound.
	 */
	DecimalFormat df = new DecimalFormat("#.##");
	private LayoutInflater inflater;
	private List<ProfitSumVO> items;
	private Context context;

	public IFutureProfitSumListViewAdapter(Context c, List<ProfitSumVO> items) {
		this.context = c;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<ProfitSumVO> items) {
		this.items = items;
	}

	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		// The position doubles as the row id, so ids stay stable only while the list order does.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The item is read before any view work, so position must lie within the list held at that
		// moment.
		ProfitSumVO item = items.get(position);
		// A recycled view without a ViewHolder tag is treated like a fresh one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.ifuture_profit_sum_listview_adapter, null);
			holder = new ViewHolder();
			holder.parent = (LinearLayout) convertView.findViewById(R.id.parent);
			holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
			holder.total_profit_text = (TextView) convertView.findViewById(R.id.total_profit_text);
			holder.zhuan_left = (TextView) convertView.findViewById(R.id.zhuan_left);
			holder.junjia_left = (TextView) convertView.findViewById(R.id.junjia_left);
			holder.chicang_left = (TextView) convertView.findViewById(R.id.chicang_left);
			holder.shouyilv_left = (TextView) convertView.findViewById(R.id.shouyilv_left);
			holder.zhuan_right = (TextView) convertView.findViewById(R.id.zhuan_right);
			holder.junjia_right = (TextView) convertView.findViewById(R.id.junjia_right);
			holder.chicang_right = (TextView) convertView.findViewById(R.id.chicang_right);
			holder.shouyilv_right = (TextView) convertView.findViewById(R.id.shouyilv_right);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			// A digit count of four selects pattern 0.0000, so 1.5 shows as 1.5000; any other
			// count uses 0.00 and shows 1.50.
			if(item.getDigitnumber() == 4){
				df = new DecimalFormat("0.0000");
			}else{
				df = new DecimalFormat("0.00");
			}
			
			// The total is the sum of the two sides. Like each side below, only a total above zero
			// is red; zero shows green.
			float total_profit = item.getZhuanleft() + item.getZhuanright();
			holder.title_text.setText(item.getName());

			if (total_profit > 0)
			{
				holder.total_profit_text.setText(df.format(total_profit));
				holder.total_profit_text.setTextColor(context.getResources().getColor(R.color.red));
			}
			else
			{
				holder.total_profit_text.setText(df.format(total_profit));
				holder.total_profit_text.setTextColor(context.getResources().getColor(R.color.green));
			}
			// With a left of 3.2 and a right of -5, the left amount is red, the right is green,
			// and the total of -1.8 shows as -1.80 in green.
			if (item.getZhuanleft() > 0)
				holder.zhuan_left.setTextColor(context.getResources().getColor(R.color.red));
			else
				holder.zhuan_left.setTextColor(context.getResources().getColor(R.color.green));

			if (item.getZhuanright() > 0)
				holder.zhuan_right.setTextColor(context.getResources().getColor(R.color.red));
			else
				holder.zhuan_right.setTextColor(context.getResources().getColor(R.color.green));

			if (item.getShouyilvleft() > 0)
				holder.shouyilv_left.setTextColor(context.getResources().getColor(R.color.red));
			else
				holder.shouyilv_left.setTextColor(context.getResources().getColor(R.color.green));

			if (item.getShouyilvright() > 0)
				holder.shouyilv_right.setTextColor(context.getResources().getColor(R.color.red));
			else
				holder.shouyilv_right.setTextColor(context.getResources().getColor(R.color.green));

			holder.zhuan_left.setText(df.format(item.getZhuanleft()));
			holder.junjia_left.setText(df.format(item.getJunjialeft())+" "+item.getPriceUom());
			// A price text longer than nine characters, unit included, is shrunk to 14sp to fit
			// the column.
			if(holder.junjia_left.length() > 9){
				 holder.junjia_left.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
			}
			holder.chicang_left.setText(df.format(item.getChichangleft())+" "+item.getUom());
			holder.shouyilv_left.setText(df.format(item.getShouyilvleft()) + "%");
			holder.zhuan_right.setText(df.format(item.getZhuanright()));
			holder.junjia_right.setText(df.format(item.getJunjiaright())+" "+item.getPriceUom());
			if(holder.junjia_right.length() > 9){
				 holder.junjia_right.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
			}
			holder.chicang_right.setText(df.format(item.getChichangright())+" "+item.getUom());
			holder.shouyilv_right.setText(df.format(item.getShouyilvright()) + "%");
			// The listener captures this item's id, name and digit count; a fixed index of 3 is
			// passed on to the chart screen.
			holder.parent.setOnClickListener(new MyClickListener(item.getId(), item.getName(),3,item.getDigitnumber()));
		}

		return convertView;
	}

	/**
	 * Starts ChartActivity for one item and marks the launch as coming from the summary by setting
	 * is_from_summary to Y.
	 */
	private class MyClickListener implements View.OnClickListener {
		String stockid;
		String stockname;
		int index;
		int digitnumber;
		MyClickListener(String id, String n ,int index,int dig) {
			this.stockid = id;
			this.stockname = n;
			this.index = index;
			this.digitnumber = dig;
		}
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("stockId", stockid);
			intent.putExtra("stockName", stockname);
			intent.putExtra("index", index);
			intent.putExtra("is_from_summary", "Y");
			intent.setClass(context, ChartActivity.class);
			// The digit count travels through the static Constants.decimal_format rather than the
			// intent, and it is set before startActivity.
			Constants.decimal_format = digitnumber;
			context.startActivity(intent);
		}
	}

	/**
	 * Holds the row's views after a single lookup, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout parent;
		TextView title_text;
		TextView total_profit_text;
		TextView zhuan_left;
		TextView junjia_left;
		TextView chicang_left;
		TextView shouyilv_left;
		TextView zhuan_right;
		TextView junjia_right;
		TextView chicang_right;
		TextView shouyilv_right;

	}
}
