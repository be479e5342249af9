/*
 * Lays out a watch list in a ListView as rows of three names, where slot i of row r holds item
 * 3*r+i. Slots past the end of the list turn invisible, and names of five or more characters get a
 * 12sp font instead of 16sp. Clicking a name posts a Message to the Handler given at construction,
 * with the stock id, name and bourse code in its data. setItems only swaps the list and does not
 * itself call notifyDataSetChanged.
 */
package com.priralor.finance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.entity.MyStockVO;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class IFutureMyStockGridItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<MyStockVO> items;
	private Handler mHandler;
	private int red = Color.parseColor("#ff0000");
	private int green = Color.parseColor("#00ff00");
	public IFutureMyStockGridItemAdapter(Context context, List<MyStockVO> items, Handler mHandler) {
		this.context = context;
		this.items = items;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<MyStockVO> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Three items a row: 7 items give 3 rows and 6 items give 2. A null list gives 0 rows.
		return items != null ? (items.size()+2)/3 : 0;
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
		// A recycled view is reused only if it carries a ViewHolder tag; otherwise the row is
		// inflated and its three TextViews are cached in a new holder set as its tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.ifuture_favored_grid_item_adapter, null);
			holder = new ViewHolder();
			holder.item1 = (TextView) convertView.findViewById(R.id.item1);
			holder.item2 = (TextView) convertView.findViewById(R.id.item2);
			holder.item3 = (TextView) convertView.findViewById(R.id.item3);
			convertView.setTag(holder);
		}
		// Row 2 covers items 6, 7 and 8; with 7 items only item 6 exists, so the second and third
		// slots become invisible.
		if(position*3<items.size()){
			MyStockVO item = items.get(position*3);
			
			holder.item1.setVisibility(View.VISIBLE);
			holder.item1.setText(item.getStockName());
			if(item.getStockName().length()>=5){
				//文字太多超出范围显示小字
				holder.item1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}else{
				holder.item1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			}
			// Each bind attaches a new listener tied to this item, so a recycled row never posts
			// the item it showed before.
			holder.item1.setOnClickListener(new MyClickListener(item));
			
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space in the layout, so the
			// remaining names stay in their columns.
			holder.item1.setVisibility(View.INVISIBLE);
		}
		if(position*3+1<items.size()){
			MyStockVO item = items.get(position*3+1);
			
			holder.item2.setVisibility(View.VISIBLE);
			if(item!=null){
				holder.item2.setText(item.getStockName());
				if(item.getStockName().length()>=5){
					//文字太多超出范围显示小字
					holder.item2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}else{
					holder.item2.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				}
			}
			holder.item2.setOnClickListener(new MyClickListener(item));
			
		}else{
			holder.item2.setVisibility(View.INVISIBLE);
		}
		if(position*3+2<items.size()){
			MyStockVO item = items.get(position*3+2);
			
			holder.item3.setVisibility(View.VISIBLE);
			if(item!=null){
				holder.item3.setText(item.getStockName());
				if(item.getStockName().length()>=5){
					//文字太多超出范围显示小字
					holder.item3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}else{
					holder.item3.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				}
			}
			holder.item3.setOnClickListener(new MyClickListener(item));
			
		}else{
			holder.item3.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView item1;
		TextView item2;
		TextView item3;
	}
	
	private class MyClickListener implements View.OnClickListener {
		MyStockVO item;

		MyClickListener(MyStockVO item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The message has no what code; the handler can tell the stock only by the Bundle keys
			// stockId, name and boursecode.
			Message msg = new Message();
			msg.getData().putString("stockId", item.getStockId());
			msg.getData().putString("name", item.getStockName());
			msg.getData().putString("boursecode", item.getBourseCode());
			mHandler.sendMessage(msg);
		}
	}
}
