/*
 * Lays a StockVO list out three to a row, each row a set of three buttons showing the names at
 * indexes position*3 through position*3+2. Slots beyond the list end are hidden, and rows are
 * reused through a ViewHolder kept as the view tag.
 */
package com.priralor.finance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.priralor.finance.R;
import com.priralor.finance.entity.StockVO;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class IFutureFavoredGridItemAdapter extends BaseAdapter {
	private List<StockVO> items;
	private LayoutInflater inflater;
	private Context context;
	private int red = Color.parseColor("#ff0000");
	private int green = Color.parseColor("#00ff00");

	public IFutureFavoredGridItemAdapter(Context context, List<StockVO> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the list; the grid is not redrawn until notifyDataSetChanged is called.
	 */
	public void setItems(List<StockVO> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Uses integer division plus one; 7 items give 7/3 + 1 = 3 rows, the last showing only
		// item 6.
		return items != null ? items.size() / 3 + 1 : 0;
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
		ViewHolder holder;
		// A view without a holder tag is inflated again, so the cast below never sees null.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(
					R.layout.ifuture_favored_grid_item_adapter, null);
			holder = new ViewHolder();
			holder.item1 = (Button) convertView.findViewById(R.id.item1);
			holder.item2 = (Button) convertView.findViewById(R.id.item2);
			holder.item3 = (Button) convertView.findViewById(R.id.item3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (position * 3 < items.size()) {
			StockVO item1 = items.get(position * 3);
			holder.item1.setVisibility(View.VISIBLE);
			holder.item1.setText(item1.getName());
		} else {
			// INVISIBLE keeps the empty slot's space, so the row's other buttons stay in their
			// columns.
			holder.item1.setVisibility(View.INVISIBLE);
		}
		
		if (position * 3 + 1 < items.size()) {
			StockVO item2 = items.get(position * 3 + 1);
			holder.item2.setVisibility(View.VISIBLE);
			// A null entry leaves the button visible with whatever text the reused button last
			// showed.
			if (item2 != null) {
				holder.item2.setText(item2.getName());
			}
		} else {
			holder.item2.setVisibility(View.INVISIBLE);
		}
		
		if (position * 3 + 2 < items.size()) {
			StockVO item3 = items.get(position * 3 + 2);
			holder.item3.setVisibility(View.VISIBLE);
			if (item3 != null) {
				holder.item3.setText(item3.getName());
			}
		} else {
			holder.item3.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		Button item1;
		Button item2;
		Button item3;
	}
}
