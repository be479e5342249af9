/*
 * Declares the same listener registry for the trend chart, holding ITouchEventResponseTrend
 * listeners that are notified with a TrendGridChart.
 */
package com.priralor.finance.chart.event;

import com.priralor.finance.chart.view.TrendGridChart;

public interface ITouchEventNotifyTrend {
	 public abstract void addNotify(ITouchEventResponseTrend objresp);
	 public abstract void removeNotify(int index);
	 public abstract void removeAllNotify();
	 public abstract void notifyEventAll(TrendGridChart obj);
}
