/*
 * Holds the shared state and distance tests for two-finger gesture detection, and leaves event
 * handling to the subclasses through onTouchEvent. The constructor checks the listener and derives
 * a pixel threshold from the screen density. Each subclass then creates mHandler and uses a
 * delayed TAP message on it as a tap timer. pointerDistanceChanged tracks the finger span step by
 * step through mPointsDistance, while pointerDistanceChanged2 compares two events directly.
 * mCurrentMode, mCancelDetection and mDoubleInProgress are the flags the subclasses read and reset
 * while a gesture runs.
 */
package com.welnenia.freerdpcore.gesture;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public abstract class DoubleGestureDetector
{
	public interface OnDoubleGestureListener
	{						
		public boolean onDoubleTouchDown( MotionEvent e );
		public boolean onDoubleTouchUp( MotionEvent e );
		public boolean onDoubleTouchMove( MotionEvent originalDownEvent, MotionEvent e );
		public boolean onDoubleTouchSingleTap(MotionEvent e);
		public boolean onDoubleTouchRoll1( MotionEvent e );
		public boolean onDoubleTouchRoll2( boolean disDos );
		public boolean onDoubleTouchRButtonClick(MotionEvent e, boolean bLeftBottom);
	}
	
	protected static final int MODE_UNKNOWN    = 0;
	protected static final int MODE_PINCH_ZOOM = 1;
	protected static final int MODE_SCROLL     = 2;
	/**
	 * In the detectors that count it, this many two-finger moves without enough span change turn
	 * MODE_UNKNOWN into MODE_SCROLL.
	 */
	protected static final int SCROLL_SCORE_TO_REACH = 5;
	
	protected static final int TAP = 1;
	
	/**
	 * Milliseconds allowed between the first finger lifting and the last one; a longer gap cancels
	 * the gesture on ACTION_UP.
	 */
	protected static final long DOUBLE_TOUCH_TIMEOUT = 100;
	/**
	 * Milliseconds the TAP message stays queued after the second finger goes down; a final lift
	 * before then, with no mode chosen, counts as a tap.
	 */
	protected static final long SINGLE_DOUBLE_TOUCH_TIMEOUT = 1000;
	
	protected final OnDoubleGestureListener mListener;
	
	protected boolean mCancelDetection = false;
	protected boolean mDoubleInProgress = false;
	protected Handler mHandler = null;
	
	protected int mCurrentMode;
	
	/**
	 * Last finger span in pixels accepted by pointerDistanceChanged; it changes only in steps of
	 * at least the threshold.
	 */
	protected float mPointsDistance = 0;

	/**
	 * Pixel threshold; the 100 is replaced in init, and DoubleGestureDetectorNew replaces it
	 * again.
	 */
	protected float mPointerDistanceSquare = 100;
	protected int mViewWidth = 0;
	
	protected ScaleGestureDetector scaleGestureDetector;
	
	public DoubleGestureDetector(Context context, Handler handler, OnDoubleGestureListener listener)
	{	
		mListener = listener;
		
		init(context, handler);
	}
	
	private void init(Context context, Handler handler)
	{
		if (mListener == null) 
	    {
	        throw new NullPointerException("OnGestureListener must not be null");
	    }
		float pixelsPerInch = context.getResources().getDisplayMetrics().densityDpi;
		
		// With densityDpi 320 this gives 0.5 * 320 / 2.54, about 63 pixels.
		mPointerDistanceSquare = 0.5f * (pixelsPerInch / 2.54f);//0.5 cm on screen
		Log.i("DGDetector", "Square: "+mPointerDistanceSquare);
	}
	
	public void setScaleGestureDetector(ScaleGestureDetector detector)
	{
		scaleGestureDetector = detector;
	}
	
	public void setViewOEMWith(int width)
	{
		mViewWidth = width;
	}
	
	public abstract boolean onTouchEvent( MotionEvent e );
	
	/**
	 * Requires mHandler, which the subclass constructors set. mCancelDetection stays true, so the
	 * rest of the gesture is ignored until the next ACTION_DOWN clears it.
	 */
	protected void cancel()
	{
		mHandler.removeMessages( TAP );		
		mCurrentMode = MODE_UNKNOWN;
		mCancelDetection = true;
		mDoubleInProgress = false;
	}
	
	/**
	 * Returns 1 or -1 when the span between pointers 0 and 1 differs from the stored span by at
	 * least the threshold, and then stores the new span; otherwise it returns 0 and stores
	 * nothing. With a stored 200, a threshold of 63 and a span of 270, it returns 1 and stores
	 * 270; a following 300 returns 0, since it is only 30 away from 270. e needs at least two
	 * pointers.
	 */
	protected int pointerDistanceChanged(MotionEvent e)
	{
		int diff = 0;		
			double	deltaX = (e.getX(1) - e.getX(0)), deltaY = (e.getY(1) - e.getY(0));
		double distance = Math.sqrt(deltaX*deltaX + deltaY*deltaY);		
		double diffD = distance - mPointsDistance;
		
		boolean bChange = Math.abs((float)diffD)>=mPointerDistanceSquare;
		if(bChange)
		{
			mPointsDistance = (float) distance;
			diff = diffD>0?1:-1;
		}		
		
		return diff;
	}

	/**
	 * Sums the squared changes of the x and y spans, cut to whole pixels, and compares the sum
	 * with the square of mPointerDistanceSquare; for example, spans 100x50 then 110x60 give
	 * 100 + 100 = 200.
	 */
	protected boolean pointerDistanceChanged2(MotionEvent down0, MotionEvent up1)
	{		
		int down0DefX = Math.abs((int)down0.getX(0)-(int)down0.getX(1));
    	int up1DefX= Math.abs((int)up1.getX(0)-(int)up1.getX(1));
		
		int xSquare = (up1DefX-down0DefX)*(up1DefX-down0DefX);
		
		int down0DefY = Math.abs((int)down0.getY(0)-(int)down0.getY(1));
		int up1DefY = Math.abs((int)up1.getY(0)-(int)up1.getY(1));
		int ySquare = (up1DefY-down0DefY)*(up1DefY-down0DefY);
		
		return (xSquare+ySquare)>mPointerDistanceSquare*mPointerDistanceSquare;
	}	
}
