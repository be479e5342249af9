/*
 * Declares a registry of ITouchEventResponse listeners that can be added, removed by index or
 * cleared, and notified with a GridChart.
 */
package com.priralor.finance.chart.event;

import com.priralor.finance.chart.view.GridChart;

public interface ITouchEventNotify {
	 public abstract void addNotify(ITouchEventResponse objresp);
	 public abstract void removeNotify(int index);
	 public abstract void removeAllNotify();
	 public abstract void notifyEventAll(GridChart obj);
}
