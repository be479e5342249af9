/*
 * Declares the same listener registry for the candle chart, holding ITouchEventResponseCandle
 * listeners that are notified with a CandleGridChart.
 */
package com.priralor.finance.chart.event;

import com.priralor.finance.chart.view.CandleGridChart;

public interface ITouchEventNotifyCandle {
	 public abstract void addNotify(ITouchEventResponseCandle objresp);
	 public abstract void removeNotify(int index);
	 public abstract void removeAllNotify();
	 public abstract void notifyEventAll(CandleGridChart obj);
}
