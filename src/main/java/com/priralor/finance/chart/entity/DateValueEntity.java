package com.priralor.finance.chart.entity;

/**
 * One value of a line at a date.
 */
public class DateValueEntity {
	private float value;
	private String date;

	public DateValueEntity(float value, String date) {
		this.value = value;
		this.date = date;
	}

	public float getValue() {
		return value;
	}

	public String getDate() {
		return date;
	}
}
