package com.priralor.finance.chart.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.priralor.finance.chart.event.ChartMotionEvent;
import com.priralor.finance.utils.Constants;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The frame every chart draws on: border, axes, latitude (horizontal) and longitude (vertical)
 * lines with their titles, and the window of displayNumber entries starting at displayFrom that
 * the slipping charts show. Touches arrive as ChartMotionEvent messages on getmHandler(), under
 * the key of getEventKey(): a tap sets the click position, a one-finger drag slides the window
 * and two fingers zoom it.
 */
public class GridChart extends View implements IChart {
	/** Zoom keeps the centre, the first or the last entry of the window in place. */
	private static final int ZOOM_BASE_LINE_CENTER = 0;
	private static final int ZOOM_BASE_LINE_LEFT = 1;
	private static final int ZOOM_BASE_LINE_RIGHT = 2;

	/** A touch that moves less than this many pixels sideways is a tap. */
	private static final float TOUCH_SLOP = 10f;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SLIDE = 1;
	private static final int TOUCH_ZOOM = 2;

	private int axisXColor = Color.GRAY;
	private int axisYColor = Color.GRAY;
	private int borderColor = Color.GRAY;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int latitudeFontColor = Color.GRAY;
	private int longitudeFontColor = Color.GRAY;
	private int latitudeFontSize;
	private int longitudeFontSize;

	private float axisMarginLeft;
	private float axisMarginRight = 5f;
	private float axisMarginTop = 5f;
	private float axisMarginBottom;

	private int latitudeNum = 4;
	private int longitudeNum = 3;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayBorder = true;
	private boolean displayCrossXOnTouch = true;
	private boolean displayCrossYOnTouch = true;
	private List<String> axisXTitles;
	private List<String> axisYTitles;

	private float maxValue;
	private float minValue;
	private int displayFrom = 0;
	private int displayNumber = 50;
	private int minDisplayNumber = 5;
	private int zoomBaseLine = ZOOM_BASE_LINE_CENTER;

	private float clickPostX = 0f;
	private float clickPostY = 0f;
	private String cycleType = "D";
	/** Where the candle chart reports the date it points at; screens without one keep this idle one. */
	private Handler kHandler = new Handler();

	private int touchMode = TOUCH_NONE;
	private float touchStartX;
	private float lastX;
	private float startDistance;
	private int startDisplayNumber;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onChartTouch((ChartMotionEvent) msg.getData().getSerializable(getEventKey()), msg.what);
		}
	};

	public GridChart(Context context) {
		super(context);
		fitSize(getResources().getDisplayMetrics());
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		fitSize(getResources().getDisplayMetrics());
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fitSize(getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (displayBorder) {
			Paint paint = new Paint();
			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
		}
		drawLatitudes(canvas);
		drawLongitudes(canvas);
		Paint paint = new Paint();
		paint.setColor(axisXColor);
		canvas.drawLine(axisMarginLeft, getHeight() - axisMarginBottom, getWidth() - axisMarginRight,
				getHeight() - axisMarginBottom, paint);
		paint.setColor(axisYColor);
		canvas.drawLine(axisMarginLeft, axisMarginTop, axisMarginLeft, getHeight() - axisMarginBottom, paint);
	}

	/** Horizontal lines from the bottom of the plot to its top, with their values at the left. */
	private void drawLatitudes(Canvas canvas) {
		int count = axisYTitles != null ? axisYTitles.size() - 1 : latitudeNum;
		float step = getDataHeight() / count;
		Paint line = new Paint();
		line.setColor(latitudeColor);
		Paint font = textPaint(latitudeFontColor, latitudeFontSize);
		font.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= count; i++) {
			float y = getHeight() - axisMarginBottom - i * step;
			if (displayLatitude) {
				canvas.drawLine(axisMarginLeft, y, getWidth() - axisMarginRight, y, line);
			}
			if (displayAxisYTitle) {
				String title = axisYTitles != null ? axisYTitles.get(i) : getAxisYGraduate(y);
				// Titles are centred on their line; the lowest sits above it, the highest below.
				float textY = i == 0 ? y - 2 : (i == count ? y + latitudeFontSize : y + latitudeFontSize / 2f);
				canvas.drawText(title, axisMarginLeft - 2, textY, font);
			}
		}
	}

	/** Vertical lines from the left of the plot to its right, with their dates below. */
	private void drawLongitudes(Canvas canvas) {
		int count = axisXTitles != null ? axisXTitles.size() - 1 : longitudeNum;
		float step = getDataWidth() / count;
		Paint line = new Paint();
		line.setColor(longitudeColor);
		Paint font = textPaint(longitudeFontColor, longitudeFontSize);
		for (int i = 0; i <= count; i++) {
			float x = axisMarginLeft + i * step;
			if (displayLongitude) {
				canvas.drawLine(x, axisMarginTop, x, getHeight() - axisMarginBottom, line);
			}
			if (displayAxisXTitle) {
				String title = axisXTitles != null ? axisXTitles.get(i) : formatDate(getAxisXGraduate(x));
				float width = font.measureText(title);
				float textX = Math.max(0, Math.min(x - width / 2, getWidth() - width - 1));
				canvas.drawText(title, textX, getHeight() - axisMarginBottom + longitudeFontSize, font);
			}
		}
	}

	/** Day and longer cycles show the date of an entry, shorter cycles its time. */
	private String formatDate(String date) {
		boolean days = "D".equals(cycleType) || "W".equals(cycleType) || "M".equals(cycleType);
		if (date.length() >= 16) {
			return days ? date.substring(0, 10) : date.substring(5, 16);
		}
		return date;
	}

	/** Vertical line and value box at the click position, as the cross flags ask. */
	protected void drawCrossLines(Canvas canvas) {
		if (clickPostX <= 0 || clickPostY <= 0) {
			return;
		}
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		if (displayCrossXOnTouch) {
			canvas.drawLine(clickPostX, axisMarginTop, clickPostX, getHeight() - axisMarginBottom, paint);
		}
		if (displayCrossYOnTouch) {
			canvas.drawLine(axisMarginLeft, clickPostY, getWidth() - axisMarginRight, clickPostY, paint);
			drawAlphaTextBoxH(new PointF(1, clickPostY - latitudeFontSize / 2f), new PointF(axisMarginLeft,
					clickPostY + latitudeFontSize / 2f), getAxisYGraduate(clickPostY), latitudeFontSize, canvas);
		}
	}

	/** A value box in the left margin, between the two points. */
	protected void drawAlphaTextBoxH(PointF ptStart, PointF ptEnd, String content, int fontSize, Canvas canvas) {
		drawAlphaTextBox(ptStart.x, ptStart.y, ptEnd.x, ptEnd.y, content, fontSize, canvas);
	}

	/** A date box beside a vertical line, widened to its text and kept inside the view. */
	protected void drawAlphaTextBoxV(PointF ptStart, PointF ptEnd, String content, int fontSize, Canvas canvas) {
		String text = formatDate(content);
		float width = Math.max(ptEnd.x - ptStart.x, textPaint(Color.WHITE, fontSize).measureText(text) + 4);
		float left = Math.min(ptStart.x, getWidth() - width - 1);
		drawAlphaTextBox(left, ptStart.y, left + width, ptEnd.y, text, fontSize, canvas);
	}

	private void drawAlphaTextBox(float left, float top, float right, float bottom, String content, int fontSize,
			Canvas canvas) {
		Paint box = new Paint();
		box.setColor(Color.BLACK);
		box.setAlpha(160);
		canvas.drawRect(left, top, right, bottom, box);
		Paint border = new Paint();
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, border);
		Paint font = textPaint(Color.WHITE, fontSize);
		font.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(content, (left + right) / 2, (top + bottom) / 2 + fontSize / 3f, font);
	}

	private Paint textPaint(int color, int size) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		return paint;
	}

	/** The date of the window entry under x; "" where there is none. */
	public String getAxisXGraduate(float x) {
		int index = displayFrom + (int) ((x - axisMarginLeft) / getSlotWidth());
		index = Math.max(displayFrom, Math.min(index, Math.min(displayFrom + displayNumber, getDataSize()) - 1));
		if (index < 0 || index >= getDataSize()) {
			return "";
		}
		return getDate(index);
	}

	/** The value at height y, with the product's decimals. */
	public String getAxisYGraduate(float y) {
		float value = minValue + (maxValue - minValue) * (getHeight() - axisMarginBottom - y) / getDataHeight();
		return new DecimalFormat(Constants.decimal_format == 4 ? "0.0000" : "0.00").format(value);
	}

	/** Height of a value on the plot: the maximum on the top margin, the minimum on the bottom. */
	protected float valueToY(double value) {
		return (float) ((1 - (value - minValue) / (maxValue - minValue)) * getDataHeight() + axisMarginTop);
	}

	protected float getDataWidth() {
		return getWidth() - axisMarginLeft - axisMarginRight;
	}

	protected float getDataHeight() {
		return getHeight() - axisMarginTop - axisMarginBottom;
	}

	/** Width of one window entry, its stick and the 1px gap after it. */
	protected float getSlotWidth() {
		return getDataWidth() / displayNumber;
	}

	/** Number of entries the chart holds; the window slides and zooms within it. */
	protected int getDataSize() {
		return 0;
	}

	/** Date of entry index, which is within the data. */
	protected String getDate(int index) {
		return "";
	}

	/** Bundle key under which this chart's touch events arrive. */
	protected String getEventKey() {
		return "event";
	}

	/** Replays one touch event; what says where the touch began, as the caller sets it. */
	protected void onChartTouch(ChartMotionEvent event, int what) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCH_NONE;
			touchStartX = event.getX0();
			lastX = event.getX0();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = TOUCH_ZOOM;
			startDistance = distance(event);
			startDisplayNumber = displayNumber;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_ZOOM && event.getPointerCount() > 1) {
				zoom(distance(event));
			} else if (touchMode == TOUCH_SLIDE || (touchMode == TOUCH_NONE
					&& Math.abs(event.getX0() - touchStartX) > TOUCH_SLOP)) {
				touchMode = TOUCH_SLIDE;
				slide(event.getX0());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchMode == TOUCH_NONE) {
				onTap(event.getX0(), event.getY0(), what);
			}
			touchMode = TOUCH_NONE;
			break;
		}
		invalidate();
	}

	/** A tap puts the cross lines there when the chart shows them. */
	protected void onTap(float x, float y, int what) {
		if (displayCrossXOnTouch || displayCrossYOnTouch) {
			clickPostX = x;
			clickPostY = y;
		}
	}

	/** Dragging right by one slot shows one earlier entry. */
	private void slide(float x) {
		int moved = (int) ((x - lastX) / getSlotWidth());
		if (moved != 0) {
			lastX += moved * getSlotWidth();
			moveWindow(displayFrom - moved);
		}
	}

	/** Spreading the fingers shows fewer entries, pinching more. */
	private void zoom(float distance) {
		int number = Math.round(startDisplayNumber * startDistance / distance);
		number = Math.max(minDisplayNumber, Math.min(number, getDataSize()));
		if (number == displayNumber) {
			return;
		}
		int from = displayFrom + (displayNumber - number) / 2;
		if (zoomBaseLine == ZOOM_BASE_LINE_LEFT) {
			from = displayFrom;
		} else if (zoomBaseLine == ZOOM_BASE_LINE_RIGHT) {
			from = displayFrom + displayNumber - number;
		}
		displayNumber = number;
		moveWindow(from);
	}

	private void moveWindow(int from) {
		displayFrom = Math.max(0, Math.min(from, getDataSize() - displayNumber));
	}

	private float distance(ChartMotionEvent event) {
		float dx = event.getX1() - event.getX0();
		float dy = event.getY1() - event.getY0();
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Sizes the chart again for the activity's screen as it is now, turned or not. */
	public void updateSize(Activity activity) {
		fitSize(activity.getResources().getDisplayMetrics());
	}

	/** Scales fonts to the screen and fits the left margin to the widest value title. */
	private void fitSize(DisplayMetrics metrics) {
		latitudeFontSize = (int) (10 * metrics.density);
		longitudeFontSize = (int) (10 * metrics.density);
		axisMarginLeft = textPaint(latitudeFontColor, latitudeFontSize).measureText("00000.00") + 4;
		axisMarginBottom = longitudeFontSize + 4;
	}

	/** Forgets the click position and any touch in progress, as when new data is loaded. */
	public void resetRadio() {
		clickPostX = 0f;
		clickPostY = 0f;
		touchMode = TOUCH_NONE;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public Handler getKHandler() {
		return kHandler;
	}

	public void setKHandler(Handler kHandler) {
		this.kHandler = kHandler;
	}

	public void setCycleType(String cycleType) {
		this.cycleType = cycleType;
	}

	public float getClickPostX() {
		return clickPostX;
	}

	public float getClickPostY() {
		return clickPostY;
	}

	public float getAxisMarginLeft() {
		return axisMarginLeft;
	}

	public float getAxisMarginRight() {
		return axisMarginRight;
	}

	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
	}

	public float getAxisMarginTop() {
		return axisMarginTop;
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
	}

	public float getAxisMarginBottom() {
		return axisMarginBottom;
	}

	public int getLongitudeFontSize() {
		return longitudeFontSize;
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayBorder(boolean displayBorder) {
		this.displayBorder = displayBorder;
	}

	public void setDisplayCrossXOnTouch(boolean displayCrossXOnTouch) {
		this.displayCrossXOnTouch = displayCrossXOnTouch;
	}

	public void setDisplayCrossYOnTouch(boolean displayCrossYOnTouch) {
		this.displayCrossYOnTouch = displayCrossYOnTouch;
	}

	public void setAxisXTitles(List<String> axisXTitles) {
		this.axisXTitles = axisXTitles;
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		this.axisYTitles = axisYTitles;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public int getDisplayFrom() {
		return displayFrom;
	}

	public void setDisplayFrom(int displayFrom) {
		this.displayFrom = displayFrom;
	}

	public int getDisplayNumber() {
		return displayNumber;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setMinDisplayNumber(int minDisplayNumber) {
		this.minDisplayNumber = minDisplayNumber;
	}

	public void setZoomBaseLine(int zoomBaseLine) {
		this.zoomBaseLine = zoomBaseLine;
	}
}
