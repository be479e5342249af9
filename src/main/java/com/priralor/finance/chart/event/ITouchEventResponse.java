/*
 * Declares a callback that receives the GridChart a touch event concerns.
 */
package com.priralor.finance.chart.event;

import com.priralor.finance.chart.view.GridChart;

public interface ITouchEventResponse {
	public abstract void notifyEvent(GridChart obj);
}
