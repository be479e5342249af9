/*
 * Declares a callback that receives the CandleGridChart a touch event concerns.
 */
package com.priralor.finance.chart.event;

import com.priralor.finance.chart.view.CandleGridChart;

public interface ITouchEventResponseCandle {
	public abstract void notifyEvent(CandleGridChart obj);
}
