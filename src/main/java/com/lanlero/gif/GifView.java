/*
 * An ImageView that loads a drawable resource and, when the drawable is Animatable, starts its
 * animation right after setting it.
 */
package com.lanlero.gif;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a GIF resource and plays its animation.
 */
public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		Drawable gif = getContext().getDrawable(resId);
		setImageDrawable(gif);
		// A drawable that is not Animatable is shown as a still image.
		if (gif instanceof Animatable) {
			((Animatable) gif).start();
		}
	}
}
