package com.priralor.finance.entity;

/**
 * The latest quote of a product as the home page shows it. Prices are kept as the server sends
 * them; previousSellPrice is the sell price of the quote shown before this one.
 */
public class StockVO {
	private String stockId;
	private String name;
	private String bourseCode;
	private String sellPrice;
	private String buyPrice;
	private String previousSellPrice;
	private String margin;
	private String marginPercent;

	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBourseCode() {
		return bourseCode;
	}

	public void setBourseCode(String bourseCode) {
		this.bourseCode = bourseCode;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public String getPreviousSellPrice() {
		return previousSellPrice;
	}

	public void setPreviousSellPrice(String previousSellPrice) {
		this.previousSellPrice = previousSellPrice;
	}

	public String getMargin() {
		return margin;
	}

	public void setMargin(String margin) {
		this.margin = margin;
	}

	public String getMarginPercent() {
		return marginPercent;
	}

	public void setMarginPercent(String marginPercent) {
		this.marginPercent = marginPercent;
	}
}
