/*
 * Pairs an exchange's code and name with the products listed on it.
 */
package com.priralor.finance.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An exchange and the products traded on it.
 */
public class BourseVO {
	private String bourseCode;
	private String bourseName;
	private List<MyStockVO> stockList = new ArrayList<MyStockVO>();

	public String getBourseCode() {
		return bourseCode;
	}

	public void setBourseCode(String bourseCode) {
		this.bourseCode = bourseCode;
	}

	public String getBourseName() {
		return bourseName;
	}

	public void setBourseName(String bourseName) {
		this.bourseName = bourseName;
	}

	/**
	 * Returns the live list, which starts empty and has no setter, so callers fill it by adding to
	 * what this returns.
	 */
	public List<MyStockVO> getStockList() {
		return stockList;
	}
}
