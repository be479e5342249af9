package com.priralor.finance.chart.entity;

import java.util.List;

/**
 * A line drawn over a chart: its title, colour and one value per point.
 */
public class LineEntity<T> {
	private List<T> lineData;
	private String title;
	private int lineColor;
	private boolean display = true;

	public List<T> getLineData() {
		return lineData;
	}

	public void setLineData(List<T> lineData) {
		this.lineData = lineData;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public boolean isDisplay() {
		return display;
	}
}
