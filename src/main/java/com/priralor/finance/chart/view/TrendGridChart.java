package com.priralor.finance.chart.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of the intraday trend chart; the trend touch interfaces of chart.event name it.
 */
public class TrendGridChart extends GridChart {

	public TrendGridChart(Context context) {
		super(context);
	}

	public TrendGridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrendGridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
