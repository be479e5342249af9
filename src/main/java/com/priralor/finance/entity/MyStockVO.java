/*
 * Carries one product's fields through plain accessors, with no logic of its own; account can be
 * set here but has no getter.
 */
package com.priralor.finance.entity;

/**
 * A product as the favourites, the exchange lists and the local database hold it.
 */
public class MyStockVO {
	private String account;
	/**
	 * The home fragment matches this id against each quote's stock id, so a product whose id has
	 * no quote in a batch is left off its page.
	 */
	private String stockId;
	private String stockName;
	private String bourseCode;
	private int seqNo;
	private String uom;
	private String priceUom;
	private int digitnumber;

	public void setAccount(String account) {
		this.account = account;
	}

	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getBourseCode() {
		return bourseCode;
	}

	public void setBourseCode(String bourseCode) {
		this.bourseCode = bourseCode;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getPriceUom() {
		return priceUom;
	}

	public void setPriceUom(String priceUom) {
		this.priceUom = priceUom;
	}

	public int getDigitnumber() {
		return digitnumber;
	}

	public void setDigitnumber(int digitnumber) {
		this.digitnumber = digitnumber;
	}
}
