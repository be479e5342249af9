/*
 * Fits the value range to the data, lets the grid draw, then draws the sticks from the zero line,
 * the lines over them and the cross lines, all for the slots from getDisplayFrom onward. The
 * setters supply the sticks, lines, colours and handler before drawing. Until sticks are set, only
 * the grid is drawn and the data size is 0.
 */
package com.priralor.finance.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;

import com.priralor.finance.chart.entity.LineEntity;
import com.priralor.finance.chart.entity.StickEntity;

import java.util.List;

/**
 * Sticks that rise above or fall below zero (the MACD bars) with lines over them (DIF and DEA).
 * The value range spans all sticks and line values. Its touch events arrive under "event"; a tap
 * on the chart below the candles (what 1) asks the K handler, as -4, to show the next chart there.
 */
public class MASlipMinusStickChart extends GridChart {
	private List<StickEntity> stickData;
	private List<LineEntity<Float>> lineData;
	private int stickFillColor;
	private int stickBorderColor;
	private Handler mKHandler;

	public MASlipMinusStickChart(Context context) {
		super(context);
	}

	public MASlipMinusStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MASlipMinusStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stickData != null) {
			// Both bounds start at 0, so the range always contains zero and the stick baseline at
			// valueToY(0) lies inside it. Example: highs up to 0.3, lows down to -0.2 and a line
			// reaching 0.5 give a max of 0.5 and a min of -0.2.
			float max = 0, min = 0;
			for (StickEntity stick : stickData) {
				max = (float) Math.max(max, stick.getHigh());
				min = (float) Math.min(min, stick.getLow());
			}
			for (LineEntity<Float> line : lineData) {
				for (Float value : line.getLineData()) {
					max = Math.max(max, value);
					min = Math.min(min, value);
				}
			}
			// This is set before super.onDraw runs, so the sticks and lines drawn below are scaled
			// to this frame's data.
			setMaxValue(max);
			setMinValue(min);
		}
		super.onDraw(canvas);
		if (stickData == null) {
			return;
		}
		drawSticks(canvas);
		drawLines(canvas);
		drawCrossLines(canvas);
	}

	private void drawSticks(Canvas canvas) {
		// Each stick is one pixel narrower than its slot, which leaves a gap between neighbouring
		// sticks.
		float stickWidth = getSlotWidth() - 1;
		float left = getAxisMarginLeft();
		Paint fill = new Paint();
		fill.setColor(stickFillColor);
		Paint border = new Paint();
		border.setColor(stickBorderColor);
		border.setStyle(Paint.Style.STROKE);
		float zeroY = valueToY(0);
		for (int i = getDisplayFrom(); i < getDisplayFrom() + getDisplayNumber() && i < stickData.size(); i++) {
			StickEntity stick = stickData.get(i);
			// A stick reaches its high when the high is positive and its low otherwise. A bar with
			// high 0.3 spans 0.3 down to zero, and one with high 0 and low -0.2 spans zero down to
			// -0.2.
			float y = valueToY(stick.getHigh() > 0 ? stick.getHigh() : stick.getLow());
			// min and max order the top and bottom edges whichever side of zero the bar falls on;
			// the border is then stroked over the same fill.
			canvas.drawRect(left, Math.min(y, zeroY), left + stickWidth, Math.max(y, zeroY), fill);
			canvas.drawRect(left, Math.min(y, zeroY), left + stickWidth, Math.max(y, zeroY), border);
			left += getSlotWidth();
		}
	}

	private void drawLines(Canvas canvas) {
		float stickWidth = getSlotWidth() - 1;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		for (LineEntity<Float> line : lineData) {
			paint.setColor(line.getLineColor());
			List<Float> values = line.getLineData();
			// Points sit at the centre of each stick's slot, matching the left edges that
			// drawSticks steps through.
			float x = getAxisMarginLeft() + stickWidth / 2;
			for (int i = getDisplayFrom(); i < getDisplayFrom() + getDisplayNumber() && i < values.size(); i++) {
				// The first point in the window only starts the line. Each later point is joined
				// to the previous slot's point, so no segment reaches back before getDisplayFrom.
				if (i > getDisplayFrom()) {
					canvas.drawLine(x - getSlotWidth(), valueToY(values.get(i - 1)), x, valueToY(values.get(i)), paint);
				}
				x += getSlotWidth();
			}
		}
	}

	@Override
	protected void onTap(float x, float y, int what) {
		super.onTap(x, y, what);
		if (what == 1) {
			mKHandler.sendEmptyMessage(-4);
		}
	}

	@Override
	protected int getDataSize() {
		return stickData == null ? 0 : stickData.size();
	}

	@Override
	protected String getDate(int index) {
		return stickData.get(index).getDate();
	}

	public void setStickData(List<StickEntity> stickData) {
		this.stickData = stickData;
	}

	public void setLineData(List<LineEntity<Float>> lineData) {
		this.lineData = lineData;
	}

	public void setStickFillColor(int stickFillColor) {
		this.stickFillColor = stickFillColor;
	}

	public void setStickBorderColor(int stickBorderColor) {
		this.stickBorderColor = stickBorderColor;
	}

	public void setmKHandler(Handler mKHandler) {
		this.mKHandler = mKHandler;
	}
}
