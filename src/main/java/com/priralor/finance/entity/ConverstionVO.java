package com.priralor.finance.entity;

/**
 * A silver product of one exchange in the conversion list: sell and buy price, their spread
 * (agoverflow) and the ratio of sell to the reference price.
 */
public class ConverstionVO {
	private String id;
	private String name;
	private String sell;
	private String buy;
	private String agoverflow;
	private float radio;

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

	public String getSell() {
		return sell;
	}

	public void setSell(String sell) {
		this.sell = sell;
	}

	public String getBuy() {
		return buy;
	}

	public void setBuy(String buy) {
		this.buy = buy;
	}

	public String getAgoverflow() {
		return agoverflow;
	}

	public void setAgoverflow(String agoverflow) {
		this.agoverflow = agoverflow;
	}

	public float getRadio() {
		return radio;
	}

	public void setRadio(float radio) {
		this.radio = radio;
	}
}
