/*
 * Draws the image clipped to a rounded rectangle the size of the view. The clip path is built at
 * construction and rebuilt whenever the size changes, and onDraw applies it before the normal
 * image drawing.
 */
package com.drarevan.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class RoundedCornersImageView extends ImageView {

	private Path roundedPath;

	public RoundedCornersImageView(Context context) {
		super(context);
		baseInit();
	}

	public RoundedCornersImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseInit();
	}

	public RoundedCornersImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit();
	}
	
	@TargetApi(11)
	private void baseInit() {
		// Path clipping needs software rendering
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		roundedPath = new Path();

		// The radius is one ninth of the width, truncated, so a 180 px wide view gets 20 px
		// corners.
		int r = getWidth() / 9;
		roundedPath.addRoundRect(new RectF(0.0f, 0.0f, getWidth(), getHeight()), r, r, Path.Direction.CW);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The path is replaced only when a dimension really changed, so repeated layouts at the
		// same size keep the existing path.
		if (w != oldw || h != oldh) {
			roundedPath = new Path();
			int r = getWidth() / 9;
			roundedPath.addRoundRect(new RectF(0.0f, 0.0f, w, h), r, r,
					Path.Direction.CW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.clipPath(roundedPath);
			super.onDraw(canvas);
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), ex.toString());
			// If clipping throws, the error is logged and the image is still drawn, just without
			// the rounded clip.
			super.onDraw(canvas);
		}
	}

}
