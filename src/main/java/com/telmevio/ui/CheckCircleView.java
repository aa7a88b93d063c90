package com.telmevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

public class CheckCircleView extends View {
	private int color = 0xffff0000;
	private int radius;
	private boolean checked = false;
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private Paint paint;
	private int defaultSize = 30;

	private Context context;

	public CheckCircleView(Context context, int color) {
		super(context);
		this.context = context;
		this.color = color;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This width applies to the check mark lines. The circle is drawn with the default fill
		// style.
		paint.setStrokeWidth(5);
		// The size is converted from dp to px once, here, so onMeasure can use it directly.
		defaultSize = DisplayUtils.dpToPx(this.context, defaultSize);
	}

	private void drawCircle(Canvas canvas) {
		paint.setColor(color);
		// the circle sits in the centred square of side 2 * radius
		canvas.drawCircle(offsetX + radius, offsetY + radius, radius,
				paint);
	}

	private void drawCheckMark(Canvas canvas) {
		// The mark is black only when the packed ARGB int lies strictly between -40 and 40. Every
		// other colour gets a white mark.
		if (color > -40 && color < 40) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(Color.WHITE);
		}

		// The three points are fractions of the radius measured from the square's corner. They
		// form a short stroke down to p2 and a longer stroke up to p3.
		Point p1 = new Point(offsetX + (int) (radius * .3), offsetY + radius);
		Point p2 = new Point(offsetX + (int) (radius * .8), offsetY
				+ (int) (radius * 1.4));
		Point p3 = new Point(offsetX + (int) (radius * 1.4), offsetY
				+ (int) (radius * .4));
		canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
		canvas.drawLine(p2.x, p2.y, p3.x, p3.y, paint);
	}

	public boolean isChecked() {
		return checked;
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCircle(canvas);
		if (isChecked()) {
			drawCheckMark(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getWidth();
		height = getHeight();
		// The radius comes from the shorter side, so the circle always fits. For example, 100x60
		// gives radius 30.
		radius = Math.min(width, height) / 2;
		// This centres the 2 * radius square horizontally. For example, (100 - 60) / 2 = 20.
		offsetX = (width - radius * 2) / 2;
		offsetY = (height - radius * 2) / 2;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		// A wrap_content side uses defaultSize in pixels. When neither side is AT_MOST, the size
		// set by super.onMeasure is kept.
		if ((specModeWidth == MeasureSpec.AT_MOST)
				&& (specModeHeight == MeasureSpec.AT_MOST)) {
			setMeasuredDimension(defaultSize, defaultSize);
		} else if (specModeWidth == MeasureSpec.AT_MOST) {
			setMeasuredDimension(defaultSize, specSizeHeight);
		} else if (specModeHeight == MeasureSpec.AT_MOST) {

			setMeasuredDimension(specSizeWidth, defaultSize);
		}
	}

	/**
	 * This redraws so the check mark appears or disappears straight away.
	 */
	public void setChecked(boolean isChecked) {
		this.checked = isChecked;
		invalidate();
	}
}
