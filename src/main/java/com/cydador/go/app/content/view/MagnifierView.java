/*
 * Draws a round magnifier: the view is clipped to a circle, a source bitmap is scaled so that a
 * chosen source point sits at the circle's center, and a blue crosshair, a white center dot and a
 * translucent white ring are drawn over it. Drawing needs the diameter constructor, which builds
 * the paint, clip path and destination rectangle, plus setSource and updateDestRect. diameterSize
 * sets the line widths and dot size.
 */
package com.cydador.go.app.content.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class MagnifierView extends View {

	private Bitmap bitmap;
	private float scale, radius;

	private Paint paint;
	private Path circlePath;
	private RectF destRect;
	private float diameterSize;

	public MagnifierView(Context context) {
		super(context);
	}

	/**
	 * The circular clip path is built once from the diameter.
	 */
	public MagnifierView(Context context, double diameter) {
		super(context);
		radius = (float) (diameter / 2.0);
		paint = new Paint();

		circlePath = new Path();
		circlePath.addCircle(radius, radius, radius, Path.Direction.CCW);

		destRect = new RectF();
	}

	public void setSource(Bitmap bitmap, double scale, double size) {
		this.bitmap = bitmap;
		this.scale = (float) scale;
		this.diameterSize = (float) size;
	}

	/**
	 * Places the scaled bitmap so that source point (sx, sy) lands at the center; with a radius of
	 * 50 and a scale of 2, sx = 30 gives left = -10, and source x 30 then falls at x 50.
	 */
	public void updateDestRect(float sx, float sy) {
		destRect.set(radius - scale * sx, radius - scale * sy, radius - scale * sx + bitmap.getWidth() * scale, radius - scale * sy + bitmap.getHeight() * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.clipPath(circlePath);
		canvas.drawColor(0xFF424242);

		// Filtering and dither apply only to the bitmap and are turned off again before the lines
		// are drawn.
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		canvas.drawBitmap(bitmap, null, destRect, paint);

		paint.setDither(false);
		paint.setFilterBitmap(false);

		// Draw Axis
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);

		// Line widths come from diameterSize: the axes use one thirtieth of it, and the dot radius
		// and the ring width use one tenth.
		float strokeWidth = Math.round(diameterSize / 30.0f);
		paint.setStrokeWidth(strokeWidth);

		float x1, y1, x2, y2;

		x1 = 0;
		y1 = radius;
		x2 = bitmap.getWidth() * scale;
		y2 = radius;

		canvas.drawLine(x1, y1, x2, y2, paint);

		x1 = radius;
		y1 = 0;
		x2 = radius;
		y2 = bitmap.getHeight() * scale;

		canvas.drawLine(x1, y1, x2, y2, paint);

		// Draw Center
		paint.setColor(Color.WHITE);
		canvas.drawCircle(radius, radius, diameterSize / 10.0f, paint);

		// Draw Border
		paint.setColor(Color.WHITE);
		paint.setAlpha(0xDC);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(diameterSize / 10.0f);
		canvas.drawCircle(radius, radius, radius, paint);
	}
}
