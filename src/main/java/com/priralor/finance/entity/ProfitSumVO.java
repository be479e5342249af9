/*
 * Holds one product's summary: its price, units and digit count, then each figure as a left field
 * for the long side and a right field for the short side. No value is computed here; every field
 * comes in through its setter. The lots behind the summary go into subItems, which starts empty
 * and has no setter, so callers add to the list it returns.
 */
package com.priralor.finance.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The position lots of one product summed per side: left is long, right is short.
 */
public class ProfitSumVO {
	private String id;
	private String name;
	private float price;
	private String uom;
	private String priceUom;
	private int digitnumber;
	/**
	 * Each left/right pair from here to timesright holds the same figure for the two sides, and a
	 * setter on one side never touches the other.
	 */
	private float zhuanleft;
	private float zhuanright;
	private float chichangleft;
	private float chichangright;
	private float junjialeft;
	private float junjiaright;
	private float shouyilvleft;
	private float shouyilvright;
	/**
	 * These two counts are whole numbers, unlike the float figures above.
	 */
	private int timesleft;
	private int timesright;
	private List<ProfitVO> subItems = new ArrayList<ProfitVO>();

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

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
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

	public float getZhuanleft() {
		return zhuanleft;
	}

	public void setZhuanleft(float zhuanleft) {
		this.zhuanleft = zhuanleft;
	}

	public float getZhuanright() {
		return zhuanright;
	}

	public void setZhuanright(float zhuanright) {
		this.zhuanright = zhuanright;
	}

	public float getChichangleft() {
		return chichangleft;
	}

	public void setChichangleft(float chichangleft) {
		this.chichangleft = chichangleft;
	}

	public float getChichangright() {
		return chichangright;
	}

	public void setChichangright(float chichangright) {
		this.chichangright = chichangright;
	}

	public float getJunjialeft() {
		return junjialeft;
	}

	public void setJunjialeft(float junjialeft) {
		this.junjialeft = junjialeft;
	}

	public float getJunjiaright() {
		return junjiaright;
	}

	public void setJunjiaright(float junjiaright) {
		this.junjiaright = junjiaright;
	}

	public float getShouyilvleft() {
		return shouyilvleft;
	}

	public void setShouyilvleft(float shouyilvleft) {
		this.shouyilvleft = shouyilvleft;
	}

	public float getShouyilvright() {
		return shouyilvright;
	}

	public void setShouyilvright(float shouyilvright) {
		this.shouyilvright = shouyilvright;
	}

	public int getTimesleft() {
		return timesleft;
	}

	public void setTimesleft(int timesleft) {
		this.timesleft = timesleft;
	}

	public int getTimesright() {
		return timesright;
	}

	public void setTimesright(int timesright) {
		this.timesright = timesright;
	}

	/**
	 * Returns the live list, so adding lots to it changes this summary directly.
	 */
	public List<ProfitVO> getSubItems() {
		return subItems;
	}
}
