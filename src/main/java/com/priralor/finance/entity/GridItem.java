/*
 * Holds one favourites-grid tile whose six fields are set once in the constructor and never
 * changed, since the class has no setters; only id, stockid, name and boursecode can be read back.
 */
package com.priralor.finance.entity;

/**
 * One tile of the favourites grid: a stock with its exchange.
 */
public class GridItem {
	private int id;
	private int seqNo;
	private String stockid;
	private String name;
	private int drawableId;
	private String boursecode;

	public GridItem(int id, int seqNo, String stockid, String name, int drawableId, String boursecode) {
		this.id = id;
		this.seqNo = seqNo;
		this.stockid = stockid;
		this.name = name;
		this.drawableId = drawableId;
		this.boursecode = boursecode;
	}

	public int getId() {
		return id;
	}

	public String getStockid() {
		return stockid;
	}

	public String getName() {
		return name;
	}

	public String getBoursecode() {
		return boursecode;
	}
}
