package com.evnerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The direction switch of a line row.
 */
public class ChangeImageView extends ImageView {

	/**
	 * Only the XML inflation constructor exists, so the view can only come from a layout.
	 */
	public ChangeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
