package com.evnerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evnerel.R;

/**
 * An arrow toward a stop: the stop's bearing less the device's heading.
 */
public class DirectionCompassView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Path mArrow = new Path();

	/** The orientation sensor's values, heading in [0]; null before the first reading. */
	private float[] mValues;

	/** Bearing of the stop in degrees. */
	private double mDirectionAngle;

	public DirectionCompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(context.getResources().getColor(R.color.directionCompass));
	}

	public void setValues(float[] values) {
		mValues = values;
		invalidate();
	}

	public void setDirectionAngle(double angle) {
		mDirectionAngle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before the first reading, heading is 0, and the arrow shows the bearing from north.
		float heading = mValues == null ? 0 : mValues[0];
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the shorter side, so the arrow fits whatever the view's proportions.
		float r = Math.min(cx, cy);
		mArrow.reset();
		// The tip points straight up before rotation.
		mArrow.moveTo(cx, cy - r);
		mArrow.lineTo(cx + r / 2, cy + r * 0.8f);
		mArrow.lineTo(cx, cy + r * 0.4f);
		mArrow.lineTo(cx - r / 2, cy + r * 0.8f);
		mArrow.close();
		// Saved and restored so the rotation doesn't carry into later drawing.
		canvas.save();
		canvas.translate(cx, cy);
		// Rotation is clockwise in degrees. A bearing of 90 with a heading of 30 turns the arrow
		// 60° right.
		canvas.rotate((float) (mDirectionAngle - heading));
		canvas.translate(-cx, -cy);
		canvas.drawPath(mArrow, mPaint);
		canvas.restore();
	}
}
