package com.priralor.finance.entity;

/**
 * A price alert of an account on one product: the product id and name, the bounds, the hours it
 * lasts and when it expires.
 */
public class QuotaVO {
	private String id;
	private String name;
	private String min;
	private String max;
	private String expirehour;
	private String expireddate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public void setExpirehour(String expirehour) {
		this.expirehour = expirehour;
	}

	public String getExpireddate() {
		return expireddate;
	}

	public void setExpireddate(String expireddate) {
		this.expireddate = expireddate;
	}
}
