/*
 * Resizes text across a view tree using the sizes GNAdjustViewSize picks for the screen. Each
 * child of root that is a TextView, including subclasses such as EditText and Button, gets
 * TextSize in raw pixels. Any other ViewGroup is walked recursively with the same sizes.
 */
package com.lanlero.Utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class GNAdjustSetView extends GNAdjustViewSize {
	private static final String TAG="AdjustSetView";
	public GNAdjustSetView(Activity context) {
		super(context);
	}
	@Override
	protected boolean LoopAdjustView(ViewGroup root, float TextSize,float EditSize) {
		int nCount=root.getChildCount();
		for(int i=0;i<nCount;i++){
			View view=root.getChildAt(i);
			// The TextView test comes first, so a view that is a TextView is resized and never
			// descended into.
			if(view instanceof TextView){
				((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSize);
			}
			else if(view instanceof ViewGroup){
				LoopAdjustView((ViewGroup)view, TextSize, EditSize);
			}
		}
		return true;
	}

}
