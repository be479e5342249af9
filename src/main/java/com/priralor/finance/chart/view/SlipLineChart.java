/*
 * Draws the grid, joins each line's consecutive points in the display window, then draws the cross
 * lines. The first line sets the data size and supplies the dates, so all lines are read by its
 * indices. Without line data the size is 0 and only the grid is drawn.
 */
package com.priralor.finance.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.priralor.finance.chart.entity.DateValueEntity;
import com.priralor.finance.chart.entity.LineEntity;

import java.util.List;

/**
 * Lines of dated values in the window (RSI, KDJ), one point per slot, between the value range
 * its caller sets. Its touch events arrive under "event3".
 */
public class SlipLineChart extends GridChart {
	private List<LineEntity<DateValueEntity>> linesData;

	public SlipLineChart(Context context) {
		super(context);
	}

	public SlipLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlipLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (linesData == null) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		for (LineEntity<DateValueEntity> line : linesData) {
			paint.setColor(line.getLineColor());
			List<DateValueEntity> values = line.getLineData();
			// Points sit at slot centres, so a slot width of 9 puts the first point at the left
			// margin plus 4.
			float x = getAxisMarginLeft() + (getSlotWidth() - 1) / 2;
			for (int i = getDisplayFrom(); i < getDisplayFrom() + getDisplayNumber() && i < values.size(); i++) {
				// Segments begin at the second point in the window, each joined to the point one
				// slot to its left.
				if (i > getDisplayFrom()) {
					canvas.drawLine(x - getSlotWidth(), valueToY(values.get(i - 1).getValue()), x,
							valueToY(values.get(i).getValue()), paint);
				}
				x += getSlotWidth();
			}
		}
		drawCrossLines(canvas);
	}

	@Override
	protected int getDataSize() {
		// An empty list is treated like null, so the first line is only read when one exists.
		return linesData == null || linesData.isEmpty() ? 0 : linesData.get(0).getLineData().size();
	}

	@Override
	protected String getDate(int index) {
		return linesData.get(0).getLineData().get(index).getDate();
	}

	@Override
	protected String getEventKey() {
		return "event3";
	}

	public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
		this.linesData = linesData;
	}
}
