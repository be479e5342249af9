/*
 * Draws moving-average lines over a sliding candlestick chart, plus a crosshair at the last touch
 * point. onDraw lets the parent draw first; then, only when line data exists, it plots each
 * displayed line across the visible window and finally draws the crosshair. drawLines records the
 * x centre of every visible slot in center_pos, taken from the first displayed line, and
 * drawWithFingerClick snaps the touch x to one of those centres. For that reason the lines must be
 * drawn before the crosshair in each pass.
 */
package com.priralor.finance.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Message;
import android.util.AttributeSet;

import com.priralor.finance.chart.entity.LineEntity;

import java.util.List;

public class MASlipCandleStickChart extends SlipCandleStickChart{
	/**
	 * Starts empty, so no crosshair is drawn until drawLines has filled it.
	 */
	float[] center_pos = new float[0];
	
    public MASlipCandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MASlipCandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MASlipCandleStickChart(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (null == lineData || lineData.size() == 0)
    		return;
    	drawLines(canvas);
    	drawWithFingerClick(canvas);
    }
    
    protected void drawLines(Canvas canvas) {
    	// Width of one slot minus a 1px gap: a 400px view with margins 50 and 10 showing 34 items
    	// gives 340/34 - 1 = 9.
    	float lineLength = ((super.getWidth() - super.getAxisMarginLeft() - super
                .getAxisMarginRight()) / (super.getDisplayNumber() * 1f)) - 1;
    	boolean no_center_pos = true;
    	int i_index = 0;
    	for(int j = 0;  j < lineData.size(); j ++)
    	{
    		LineEntity<Float> line = lineData.get(j);
    		if(line.isDisplay()){
    			Paint mPaint = new Paint();
    			mPaint.setColor(line.getLineColor());
    	        mPaint.setAntiAlias(true);
    	        List<Float> items = line.getLineData();
    	 
    	        if (no_center_pos )
    	        {
    	        	// The array fits the visible window, or holds fewer slots when the data ends
    	        	// early: starting at 90 and showing 34 of 100 values gives 10.
    	        	if ((super.getDisplayFrom() + super.getDisplayNumber()) < items.size())
    	        		center_pos = new float[super.getDisplayNumber()];
    	        	else
    	        		center_pos = new float[(items.size() - super.getDisplayFrom())];
    	        }
    	        
    	        // The first point sits in the middle of the first line length, 50 + 4.5 = 54.5 in
    	        // the example above.
    	        float startX = super.getAxisMarginLeft() + ( lineLength / 2f );
    	        PointF ptFirst = null;
    	        if (items != null) {
    	            for (int i = super.getDisplayFrom(); i < (super.getDisplayFrom()
    	                    + super.getDisplayNumber()) && i < items.size() && i >= 0; i += 1) {
    	                float value = items.get(i);
    	                // Maps the value linearly, with max at the top margin and min at the
    	                // bottom of the plot: min 10, max 20, value 15, plot height 200 and top
    	                // margin 10 give y 110.
    	                float valueY = (((1- (((value - super.getMinValue()) / (super.getMaxValue() - super.getMinValue())))) * (super
    	                        .getHeight() - super.getAxisMarginBottom() - super.getAxisMarginTop())) + super
    	                        .getAxisMarginTop());
    	                // A segment joins each point to the previous one, so the first visible
    	                // point only sets ptFirst.
    	                if (i > super.getDisplayFrom()) {
    	                    canvas.drawLine(ptFirst.x, ptFirst.y, startX, valueY, mPaint);
    	                }
    	                ptFirst = new PointF(startX, valueY);
    	                if (no_center_pos)
    	                	center_pos[i_index++] = startX;
    	                // Steps one full slot, the 9px line length plus the 1px gap, giving
    	                // centres 54.5, 64.5 and so on.
    	                startX += 1 + lineLength;
    	            }
    	            // Later lines reuse the centres recorded from the first displayed line.
    	            no_center_pos = false;
    	        }
    		}
    	}
    }
    
    protected void drawWithFingerClick(Canvas canvas) {
    	if (center_pos.length > 0)
    	{
    		Paint mPaint = new Paint();
			mPaint.setColor(Color.GRAY);
			// A touch left of the first centre or right of the last clamps to that end; otherwise
			// the x snaps to the nearer neighbour, and a tie goes left. With centres 54.5 and
			// 64.5, a touch at 60 is 5.5 from the left and 4.5 from the right, so it snaps to
			// 64.5.
			float center_x = center_pos[center_pos.length-1];
			if ( center_pos[0] > super.getClickPostX())
			{
				center_x = center_pos[0];
			}
			else if (center_pos[(center_pos.length-1)] < super.getClickPostX())
			{
				center_x = center_pos[(center_pos.length-1)];
			}
			else
			{
				// snap to the nearer of the two neighbouring centres
				for (int i_tmp = 0; i_tmp < (center_pos.length-1); i_tmp ++)
				{
					if ((center_pos[i_tmp] <= super.getClickPostX()) && (center_pos[i_tmp+1] >= super.getClickPostX()))
					{
						if ((super.getClickPostX() - center_pos[i_tmp]) <= (center_pos[i_tmp+1] - super.getClickPostX()))
						{
							center_x = center_pos[i_tmp];
						}
						else
						{
							center_x = center_pos[i_tmp+1];
						}
					}
				}
			}
			
			float drawVLineStopX = (float) (getWidth() - 2);
			float drawVLineStopY = (float) getHeight();
			
			drawVLineStopY -= super.getAxisMarginBottom();
			
			//日期横坐标
			if (super.getClickPostX() > 0 && super.getClickPostY() > 0 )
			{
				PointF BoxVS = new PointF(center_x,super.getAxisMarginTop());
				PointF BoxVE = new PointF(center_x + ((5*super.getLongitudeFontSize())/2),super.getAxisMarginTop()+super.getLongitudeFontSize());
				
				drawAlphaTextBoxV(BoxVS, BoxVE, getAxisXGraduate(center_x), super.getLongitudeFontSize(), canvas);

				// Each time the crosshair is drawn with a touch inside the view, the date label is
				// sent to the chart's handler under key t with what -2.
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("t", getAxisXGraduate(center_x));
				super.getKHandler().sendMessage(msg);
			}
			
			//坐标值
			drawVLineStopX -= getAxisMarginLeft();
			// The horizontal line and the value box follow the raw touch y, not a data point.
			if (center_x > 0 && super.getClickPostY() > 0 )
			{
				PointF BoxHS = new PointF(1,super.getClickPostY()-super.getLongitudeFontSize()/2);
				PointF BoxHE = new PointF(super.getAxisMarginLeft(),super.getClickPostY()+super.getLongitudeFontSize()/2);
				
				drawAlphaTextBoxH(BoxHS, BoxHE, getAxisYGraduate(super.getClickPostY()), super.getLongitudeFontSize(), canvas);
			}
			
			if (center_x > 0 && super.getClickPostY() > 0)
			{
				canvas.drawLine(center_x, super.getAxisMarginTop(), center_x, drawVLineStopY,mPaint);
				// The horizontal line runs from the left margin to two pixels short of the right
				// edge.
				canvas.drawLine(super.getAxisMarginLeft(), super.getClickPostY(), super.getAxisMarginLeft() + drawVLineStopX, super.getClickPostY(),mPaint);
			}
    	}
    }

	public List<LineEntity<Float>> getLineData() {
		return lineData;
	}
	
	public void setLineData(List<LineEntity<Float>> lineData) {
		// Replaces the lines read by the next onDraw; a null or empty list skips both the lines
		// and the crosshair.
		this.lineData = lineData;
	}
}
