package com.torrivik.lib.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image is moved and scaled by its image matrix; two fingers pinch-zoom it.
 */
public class PinchImageView extends ImageView
{
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;

	public PinchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Set to MATRIX, because the view ignores the image matrix under any other scale type.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// Scales about the fingers' focus point, so that point stays under them. Each
				// factor compounds onto the earlier scale and moves.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public float getScale()
	{
		float[] values = new float[9];
		mMatrix.getValues(values);
		// The x scale stands for the zoom, because x and y are always scaled by the same factor
		// here.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Shows the image at the given scale from its top-left corner, dropping any earlier move.
	 */
	public void zoomTo(float scale)
	{
		mMatrix.setScale(scale, scale);
		setImageMatrix(mMatrix);
	}

	public void postTranslate(float dx, float dy)
	{
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes to the scale detector. A one-finger drag does not move the image in
		// this view.
		return mScaleDetector.onTouchEvent(event);
	}
}
