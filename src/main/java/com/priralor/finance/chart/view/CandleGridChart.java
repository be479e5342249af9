package com.priralor.finance.chart.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of the candle charts; the candle touch interfaces of chart.event name it.
 */
public class CandleGridChart extends GridChart {

	public CandleGridChart(Context context) {
		super(context);
	}

	public CandleGridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CandleGridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
