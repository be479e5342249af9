/*
 * Declares a callback that receives the TrendGridChart a touch event concerns.
 */
package com.priralor.finance.chart.event;

import com.priralor.finance.chart.view.TrendGridChart;

public interface ITouchEventResponseTrend {
	public abstract void notifyEvent(TrendGridChart obj);
}
