/*
 * Draws each line's values as connected segments from the plot's left edge, spaced by the data
 * width divided by maxPointNum, then writes each title after the one before it along the top. Only
 * the grid is drawn until setLineData supplies lines, and maxPointNum sets the horizontal scale.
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
 * The intraday trend: each line's points from the left edge, maxPointNum of them filling the plot
 * width, with the line titles in their colours across the top.
 */
public class LineChart extends TrendGridChart {
	private List<LineEntity<DateValueEntity>> lineData;
	/**
	 * The default of 1 makes the step the whole data width, so each line gets a single segment
	 * across the plot.
	 */
	private int maxPointNum = 1;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lineData == null) {
			return;
		}
		// Example: a data width of 200 and maxPointNum 4 give a step of 50, so point i sits at the
		// left margin plus 50 times i.
		float step = getDataWidth() / maxPointNum;
		float titleX = getAxisMarginLeft() + 4;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(getLongitudeFontSize());
		for (LineEntity<DateValueEntity> line : lineData) {
			paint.setColor(line.getLineColor());
			List<DateValueEntity> values = line.getLineData();
			// Segment i joins points i-1 and i. Stopping at maxPointNum puts the last point on the
			// right edge, so any values beyond it are not drawn.
			for (int i = 1; i < values.size() && i <= maxPointNum; i++) {
				canvas.drawLine(getAxisMarginLeft() + (i - 1) * step, valueToY(values.get(i - 1).getValue()),
						getAxisMarginLeft() + i * step, valueToY(values.get(i).getValue()), paint);
			}
			canvas.drawText(line.getTitle(), titleX, getAxisMarginTop() + getLongitudeFontSize(), paint);
			// Titles advance by their measured width plus an 8-pixel gap, measured at the same
			// text size they were drawn with.
			titleX += paint.measureText(line.getTitle()) + 8;
		}
	}

	public void setLineData(List<LineEntity<DateValueEntity>> lineData) {
		this.lineData = lineData;
	}

	public void setMaxPointNum(int maxPointNum) {
		this.maxPointNum = maxPointNum;
	}
}
