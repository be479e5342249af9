/*
 * Immutable holder for an investment entry's description, exchange and contact way, set once in
 * the constructor and read through getters.
 */
package com.priralor.finance;

class InvestInfo {
	private String description;
	private String exchange;
	private String contactWay;

	public InvestInfo(String description, String exchange, String contactWay) {

		this.description = description;
		this.exchange = exchange;
		this.contactWay = contactWay;
	}

	public String getDescription() {
		return description;
	}

	public String getExchange() {
		return exchange;
	}

	public String getContactWay() {
		return contactWay;
	}
}
