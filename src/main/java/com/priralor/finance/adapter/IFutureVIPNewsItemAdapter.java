package com.priralor.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priralor.finance.NofiticonActivity;
import com.priralor.finance.R;
import com.priralor.finance.entity.VIPNewsVO;
import com.priralor.finance.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * One VIP news row: time and content. A tapped row opens its notice page (getNotification) in
 * NofiticonActivity. It keeps its own copy of the rows it is given, so the fragment's list can be
 * refilled off the main thread without changing what the list shows.
 */
public class IFutureVIPNewsItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<VIPNewsVO> items;

	public IFutureVIPNewsItemAdapter(Context context, List<VIPNewsVO> items) {
		this.context = context;
		this.items = new ArrayList<VIPNewsVO>(items);
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<VIPNewsVO> items) {
		this.items = new ArrayList<VIPNewsVO>(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final VIPNewsVO item = items.get(position);
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.ifuture_vip_news_item_adapter, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}
		holder.time.setText(item.getTimeHHMM2());
		holder.title.setText(item.getContent());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NofiticonActivity.class);
				intent.putExtra("url", Constants.API_URL_GETNOTIFICATION + "?id=" + item.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView title;
	}
}
