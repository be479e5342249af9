package com.priralor.finance.entity;

import com.priralor.finance.chart.entity.DateValueEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The intraday trend of a product: one value per minute for today (dv1), yesterday (dv2) and the
 * day before (dv3).
 */
public class FutureTrendVO {
	private List<DateValueEntity> dv1 = new ArrayList<DateValueEntity>();
	private List<DateValueEntity> dv2 = new ArrayList<DateValueEntity>();
	private List<DateValueEntity> dv3 = new ArrayList<DateValueEntity>();

	public List<DateValueEntity> getDv1() {
		return dv1;
	}

	public void setDv1(List<DateValueEntity> dv1) {
		this.dv1 = dv1;
	}

	public List<DateValueEntity> getDv2() {
		return dv2;
	}

	public void setDv2(List<DateValueEntity> dv2) {
		this.dv2 = dv2;
	}

	public List<DateValueEntity> getDv3() {
		return dv3;
	}

	public void setDv3(List<DateValueEntity> dv3) {
		this.dv3 = dv3;
	}
}
