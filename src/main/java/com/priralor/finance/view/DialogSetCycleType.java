/*
 * Shows a set of K-line period buttons, from one minute to one month, and reports a tap by sending
 * an empty message to the supplied handler. The message's what field is the tapped button's view
 * id, so the handler tells periods apart by those ids.
 */
package com.priralor.finance.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.R;

/**
 * 设置k线周期类型dialog
 */
public class DialogSetCycleType extends LinearLayout implements OnClickListener {
	private static final String TAG = DialogSetCycleType.class.getSimpleName();
	
	private TextView oneMinsBtn, fiveMinsBtn, fifteenMinsBtn;
	private TextView thirtyMinsBtn, sixtyMinsBtn, dayBtn;
	private TextView weekBtn, monthBtn;
	private Handler mHandler;
	private Context context;
	
	/**
	 * The handler must be non-null, as every click dereferences it.
	 */
	public DialogSetCycleType(Context context, Handler mHandler) {
		super(context);
		this.mHandler = mHandler;
		this.context = context;
		initView();
	}
	
	private void initView() {
		View view = View.inflate(context, R.layout.dialog_set_cycle_type, null);
		
		oneMinsBtn = (TextView) view.findViewById(R.id.oneMinsBtn);
		fiveMinsBtn = (TextView) view.findViewById(R.id.fiveMinsBtn);
		fifteenMinsBtn = (TextView) view.findViewById(R.id.fifteenMinsBtn);
		thirtyMinsBtn = (TextView) view.findViewById(R.id.thirtyMinsBtn);
		sixtyMinsBtn = (TextView) view.findViewById(R.id.sixtyMinsBtn);
		dayBtn = (TextView) view.findViewById(R.id.dayBtn);
		weekBtn = (TextView) view.findViewById(R.id.weekBtn);
		monthBtn = (TextView) view.findViewById(R.id.monthBtn);
		
		oneMinsBtn.setOnClickListener(this);
		fiveMinsBtn.setOnClickListener(this);
		fifteenMinsBtn.setOnClickListener(this);
		thirtyMinsBtn.setOnClickListener(this);
		sixtyMinsBtn.setOnClickListener(this);
		dayBtn.setOnClickListener(this);
		weekBtn.setOnClickListener(this);
		monthBtn.setOnClickListener(this);
		
		// The inflated layout keeps its own size and is centred inside this LinearLayout.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(view, params);
	}

	@Override
	public void onClick(View v) {
		Log.e(TAG, "onClick() called");
		// No period value is computed here; the receiving handler maps the id to a cycle.
		mHandler.sendEmptyMessage(v.getId());
	}
}
