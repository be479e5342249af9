package com.priralor.finance.chart.entity;

/**
 * One stick of a stick chart, from low to high, at a date.
 */
public class StickEntity {
	private double high;
	private double low;
	private String date;

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
