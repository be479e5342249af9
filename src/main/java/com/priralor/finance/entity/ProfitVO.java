package com.priralor.finance.entity;

/**
 * One position lot of an account: bullbear "0" is long and "1" short; count is negative for a lot
 * taken out.
 */
public class ProfitVO {
	private String itemId;
	private String stockId;
	private String bullbear;
	private float count;
	private float price;
	private String time;

	/**
	 * Profit of this lot at currentPrice: (currentPrice - price) * count for a long lot, (price -
	 * currentPrice) * count for a short one.
	 */
	public float getProfit(float currentPrice) {
		if ("0".equals(bullbear)) {
			return (currentPrice - price) * count;
		}
		return (price - currentPrice) * count;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public String getBullbear() {
		return bullbear;
	}

	public void setBullbear(String bullbear) {
		this.bullbear = bullbear;
	}

	public float getCount() {
		return count;
	}

	public void setCount(float count) {
		this.count = count;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
