/*
 * Draws the grid, then for each entry in the display window a high-low wick and an open-close
 * body, then up to six quota price lines. setOHLCData both stores the entries and fits the value
 * range to them, so quota lines outside the candles' high-low span are left out. The quota setters
 * only store values, which are read on the next draw.
 */
package com.priralor.finance.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.priralor.finance.chart.entity.LineEntity;
import com.priralor.finance.chart.entity.OHLCEntity;
import com.priralor.finance.utils.Constants;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Candles of the OHLC entries in the window, red when the close is above the open, green below
 * it and white when equal, with the account's quota prices drawn across as horizontal lines.
 * Its touch events arrive under "event2".
 */
public class SlipCandleStickChart extends CandleGridChart {
	private List<OHLCEntity> ohlcData;
	/** The lines a subclass draws over the candles. */
	protected List<LineEntity<Float>> lineData;

	/**
	 * The quotas default to 0 and, like any quota that is set, are drawn only when their value
	 * lies within the value range.
	 */
	private float minQuota;
	private float maxQuota;
	private float buyingpriceQuota;
	private float sallingpriceQuota;
	private float lineQuota;
	private float targetQuota;

	public SlipCandleStickChart(Context context) {
		super(context);
	}

	public SlipCandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlipCandleStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ohlcData == null) {
			return;
		}
		drawCandleSticks(canvas);
		drawQuotaLines(canvas);
	}

	private void drawCandleSticks(Canvas canvas) {
		// Bodies are one pixel narrower than the slot, which keeps neighbouring candles apart; the
		// wick runs through the body's centre.
		float stickWidth = getSlotWidth() - 1;
		float left = getAxisMarginLeft();
		Paint rise = new Paint();
		rise.setColor(Color.RED);
		Paint fall = new Paint();
		fall.setColor(Color.GREEN);
		Paint flat = new Paint();
		flat.setColor(Color.WHITE);
		for (int i = getDisplayFrom(); i < getDisplayFrom() + getDisplayNumber() && i < ohlcData.size(); i++) {
			OHLCEntity entity = ohlcData.get(i);
			float openY = valueToY(entity.getOpen());
			float closeY = valueToY(entity.getClose());
			float centre = left + stickWidth / 2;
			// Only strict comparisons pick red or green, so a close equal to the open falls
			// through to white.
			Paint paint = entity.getClose() > entity.getOpen() ? rise : entity.getClose() < entity.getOpen() ? fall : flat;
			canvas.drawLine(centre, valueToY(entity.getHigh()), centre, valueToY(entity.getLow()), paint);
			// A zero-height rectangle would fill nothing, so an open equal to the close is drawn
			// as a horizontal bar instead.
			if (openY == closeY) {
				canvas.drawLine(left, openY, left + stickWidth, closeY, paint);
			} else {
				canvas.drawRect(left, Math.min(openY, closeY), left + stickWidth, Math.max(openY, closeY), paint);
			}
			left += getSlotWidth();
		}
	}

	/** Each quota within the value range is a line with its price above it at the left. */
	private void drawQuotaLines(Canvas canvas) {
		// Quotas and colours pair by index: min is green, max red, buying price yellow, selling
		// price cyan, line magenta and target blue.
		float[] quotas = { minQuota, maxQuota, buyingpriceQuota, sallingpriceQuota, lineQuota, targetQuota };
		int[] colors = { Color.GREEN, Color.RED, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.BLUE };
		// Prices get four decimals when Constants.decimal_format is 4 and two otherwise, so 1234.5
		// prints as 1234.50.
		DecimalFormat df = new DecimalFormat(Constants.decimal_format == 4 ? "0.0000" : "0.00");
		Paint paint = new Paint();
		paint.setTextSize(getLongitudeFontSize());
		paint.setAntiAlias(true);
		for (int i = 0; i < quotas.length; i++) {
			// The check is in value units with both ends included, so a quota exactly at the
			// lowest low is still drawn.
			if (quotas[i] >= getMinValue() && quotas[i] <= getMaxValue()) {
				float y = valueToY(quotas[i]);
				paint.setColor(colors[i]);
				canvas.drawLine(getAxisMarginLeft(), y, getWidth() - getAxisMarginRight(), y, paint);
				// The price label sits 2 pixels right of the margin and 2 pixels above its line.
				canvas.drawText(df.format(quotas[i]), getAxisMarginLeft() + 2, y - 2, paint);
			}
		}
	}

	@Override
	protected int getDataSize() {
		return ohlcData == null ? 0 : ohlcData.size();
	}

	@Override
	protected String getDate(int index) {
		return ohlcData.get(index).getDate();
	}

	@Override
	protected String getEventKey() {
		return "event2";
	}

	/** The value range becomes the lowest low and the highest high of the entries. */
	public void setOHLCData(List<OHLCEntity> ohlcData) {
		this.ohlcData = ohlcData;
		// An empty list keeps the previous range. The display window is ignored here, so the range
		// covers every entry, not just those on screen. Example: highs 12.5 and 13.1 with lows
		// 11.9 and 12.2 give a range of 11.9 to 13.1.
		if (ohlcData.size() > 0) {
			double max = ohlcData.get(0).getHigh();
			double min = ohlcData.get(0).getLow();
			for (OHLCEntity entity : ohlcData) {
				max = Math.max(max, entity.getHigh());
				min = Math.min(min, entity.getLow());
			}
			setMaxValue((float) max);
			setMinValue((float) min);
		}
	}

	public void setMinQuota(float minQuota) {
		this.minQuota = minQuota;
	}

	public void setMaxQuota(float maxQuota) {
		this.maxQuota = maxQuota;
	}

	public void setBuyingpriceQuota(float buyingpriceQuota) {
		this.buyingpriceQuota = buyingpriceQuota;
	}

	public void setSallingpriceQuota(float sallingpriceQuota) {
		this.sallingpriceQuota = sallingpriceQuota;
	}

	public void setLineQuota(float lineQuota) {
		this.lineQuota = lineQuota;
	}

	public void setTargetQuota(float targetQuota) {
		this.targetQuota = targetQuota;
	}
}
