package com.lanlero.Utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public abstract class GNAdjustViewSize {
	public static final int RESOLUTION_LOW=0;
	public static final int RESOLUTION_NORMAL=1;
	public static final int RESOLUTION_MIDDLE=2;
	public static final int RESOLUTION_HIGH=3;
	public static final int RESOLUTION_UNKNOWN=-1;
	protected int resolution;
	/**
	 * Be used in below:
	 *    QWVGA and HVGA: TextSize=18, edittext=16;
	 *    WVGA and FWVGA: TextSize=22, edittext=20;
	 *    WXGA and High: TextSize=24, edittext=22;
	 */
	protected DisplayMetrics metrics;
	protected Activity context;
	public GNAdjustViewSize(Activity context){
		super();
		this.context=context;
		metrics=new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the longer and shorter sides so rotation does not change the classification.
		int width=Math.max(metrics.widthPixels, metrics.heightPixels);
		int hight=Math.min(metrics.widthPixels, metrics.heightPixels);
		// Low is up to 480x320, normal up to 854x480, high above that; 800x480 is normal, 1280x720
		// is high.
		if((width>480)&&(hight>320)){
			if((width>854) && (hight>480)){
				resolution=RESOLUTION_HIGH;
			}
			else{
				resolution=RESOLUTION_NORMAL;
			}
		}
		else{//low: HVGA and smaller
			resolution=RESOLUTION_LOW;
		}
	}
	/**
	 * Applies text sizes matching the screen resolution to all views under root.
	 */
	public boolean AdjustView(ViewGroup root,boolean bChanged){
		float TextSize;
		float EditSize;
		if(bChanged){
			// Refreshes the metrics only; the resolution class chosen in the constructor is kept.
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		switch (resolution) {
		// RESOLUTION_MIDDLE is never set by the constructor but shares the high sizes.
		case RESOLUTION_MIDDLE:
		case RESOLUTION_HIGH:
			TextSize=24;
			EditSize=22;
			break;
		case RESOLUTION_NORMAL:
			TextSize=22;
			EditSize=20;
			break;
		// Low and RESOLUTION_UNKNOWN both fall back to the smallest sizes.
		default:
			TextSize=18;
			EditSize=16;
			break;
		}
		LoopAdjustView(root,TextSize,EditSize);
		return true;
	}
	public int getResolution(){
		return resolution;
	}
	protected abstract boolean LoopAdjustView(ViewGroup root,float TextSize,float EditSize);
}
