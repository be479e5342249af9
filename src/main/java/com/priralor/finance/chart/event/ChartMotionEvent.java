package com.priralor.finance.chart.event;

import java.io.Serializable;

/**
 * A touch on one chart, copied so that it can be handed to the other charts in a Bundle: the
 * action, the pointer count and the first two pointers' positions.
 */
public class ChartMotionEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private int action;
	private int pointerCount;
	private float x0, y0, x1, y1;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getPointerCount() {
		return pointerCount;
	}

	public void setPointerCount(int pointerCount) {
		this.pointerCount = pointerCount;
	}

	public float getX0() {
		return x0;
	}

	public void setX0(float x0) {
		this.x0 = x0;
	}

	public float getY0() {
		return y0;
	}

	public void setY0(float y0) {
		this.y0 = y0;
	}

	public float getX1() {
		return x1;
	}

	public void setX1(float x1) {
		this.x1 = x1;
	}

	public float getY1() {
		return y1;
	}

	public void setY1(float y1) {
		this.y1 = y1;
	}
}
