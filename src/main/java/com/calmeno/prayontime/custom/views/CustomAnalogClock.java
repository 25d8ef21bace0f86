/*
 * Draws a white dial with a dark rim and hour and minute hands taken from the device clock.
 * onMeasure sizes the view from mDialWidth and mDialHeight. onDraw schedules its own next redraw
 * at the start of the next minute, so the clock keeps itself current once it is drawn. Both hands
 * share one Paint, and drawHand sets the stroke width of that Paint before each line.
 */
package com.calmeno.prayontime.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * Shows the current time as a dial with hour and minute hands. The screens set mDialWidth and
 * mDialHeight in pixels in onCreate, before the first measure, which takes that size.
 */
public class CustomAnalogClock extends View {

	/**
	 * The size in pixels used when a screen does not set one.
	 */
	public int mDialWidth = 100;
	public int mDialHeight = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomAnalogClock(Context context) {
		super(context);
	}

	public CustomAnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the dial size unless the parent's spec is exact or smaller.
		setMeasuredDimension(resolveSize(mDialWidth, widthMeasureSpec),
				resolveSize(mDialHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius fits the shorter half-side, less 2 px.
		float radius = Math.min(cx, cy) - 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(radius / 15);
		canvas.drawCircle(cx, cy, radius, paint);

		Calendar now = Calendar.getInstance();
		float minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
		// Calendar.HOUR runs 0 to 11, so each hour is 30 degrees. At 3:30:00, hours is 3.5, which
		// gives 105 degrees, and minutes is 30, which gives 180 degrees.
		float hours = now.get(Calendar.HOUR) + minutes / 60f;
		drawHand(canvas, cx, cy, radius * 0.5f, hours * 30, radius / 10);
		drawHand(canvas, cx, cy, radius * 0.8f, minutes * 6, radius / 15);

		// Redraw when the minute turns.
		postInvalidateDelayed((60 - now.get(Calendar.SECOND)) * 1000L);
	}

	private void drawHand(Canvas canvas, float cx, float cy, float length, float degrees,
			float width) {
		// 0 degrees points to 12, and angles grow clockwise. x adds the sine, and y subtracts the
		// cosine because screen y grows downward.
		double angle = Math.toRadians(degrees);
		paint.setStrokeWidth(width);
		canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(angle)),
				cy - (float) (length * Math.cos(angle)), paint);
	}
}
