/*
 * Recognises two-finger taps, pinches and scrolls. ACTION_DOWN resets the flags.
 * ACTION_POINTER_DOWN with exactly two fingers stores the start, records the span and queues the
 * TAP timer. ACTION_MOVE chooses a mode once: pinch when the straight-line span changes by at
 * least the base threshold, scroll after SCROLL_SCORE_TO_REACH moves that do not. Pinch events go
 * to the ScaleGestureDetector and scroll moves to onDoubleTouchRoll1, while a quick lift with no
 * mode reports onDoubleTouchSingleTap.
 */
package com.welnenia.freerdpcore.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

public class DoubleGestureDetectorOld extends DoubleGestureDetector
{
	private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mPreviousPointerUpEvent;
    private MotionEvent mCurrentDoubleDownEvent;
    
    private int mScrollDetectionScore;
	
    private class GestureHandler extends Handler
    {       
        GestureHandler() {}
        
        GestureHandler( Handler handler )
        {
            super( handler.getLooper() );
        }               
    }
    
	public DoubleGestureDetectorOld(Context context, Handler handler, OnDoubleGestureListener listener)
	{
		super(context, handler, listener);
		
		
		// mHandler is created here, after the base constructor, and must exist before cancel runs.
		if (handler != null)
            mHandler = new GestureHandler(handler);
        else
            mHandler = new GestureHandler();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{	
		int actionCode = e.getAction() & 0xFF;
		boolean handled = false;
		
		switch (actionCode)
		{			
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				if( e.getPointerCount() != 2 )     
					cancel();
				else
				{
					if( !mCancelDetection )
					{
						// Stores the two-finger span when it differs from the stored one by at
						// least the threshold, so the pinch test in ACTION_MOVE measures from it.
						pointerDistanceChanged( e );
						
						mDoubleInProgress = (e.getPointerCount() == 2);
						
						if(mCurrentDoubleDownEvent != null)
			            	mCurrentDoubleDownEvent.recycle();
						
					    mCurrentDoubleDownEvent = MotionEvent.obtain(e);	
					    
					    mCurrentMode = MODE_UNKNOWN;
						mHandler.sendEmptyMessageDelayed( TAP, SINGLE_DOUBLE_TOUCH_TIMEOUT );
		            	
						mListener.onDoubleTouchDown(e);
					}
				}
				break;
			}
			
			case MotionEvent.ACTION_UP:
			{					
				// If more than DOUBLE_TOUCH_TIMEOUT ms passed since the first finger lifted, the
				// gesture is cancelled and nothing is reported.
				if(mPreviousPointerUpEvent != null && e.getEventTime()-mPreviousPointerUpEvent.getEventTime()>DOUBLE_TOUCH_TIMEOUT)
				{
					mPreviousPointerUpEvent.recycle();
		            mPreviousPointerUpEvent = null; 		            
		            cancel();
				}
				else if( !mCancelDetection && mDoubleInProgress)
				{				
					boolean bClick = mHandler.hasMessages(TAP);														
					MotionEvent currentUp = MotionEvent.obtain(e);						
					
					// A tap needs the TAP message still queued, that is, under
					// SINGLE_DOUBLE_TOUCH_TIMEOUT ms since the second finger went down, and no
					// mode chosen.
					if (mCurrentMode == MODE_UNKNOWN && bClick)
	                {
	                    mListener.onDoubleTouchSingleTap(mCurrentDoubleDownEvent);	                    
	                }
	                else if (mCurrentMode == MODE_PINCH_ZOOM)
	                {
	                	// Passes the final up so the scale detector ends its pinch;
	                	// scaleGestureDetector must be set.
	                	scaleGestureDetector.onTouchEvent(e);
	                }
					if(mPreviousUpEvent != null)
						mPreviousUpEvent.recycle();
					
					this.mPreviousUpEvent = currentUp;	
					mListener.onDoubleTouchUp(e);					
				}
				break;
			}
			
			case MotionEvent.ACTION_POINTER_UP:
			{
				if(mPreviousPointerUpEvent != null)
					mPreviousPointerUpEvent.recycle();
				
				// Only this copy's event time is read, by the next ACTION_UP.
				mPreviousPointerUpEvent = MotionEvent.obtain(e);
				break;
			}
			
			case MotionEvent.ACTION_DOWN: 
			{							
				if(mCurrentDownEvent != null)
		            mCurrentDownEvent.recycle();

				mCurrentMode = MODE_UNKNOWN;
				
		        mCurrentDownEvent = MotionEvent.obtain(e);
		        
		        // Each new touch sequence clears a cancel left over from the previous one.
		        mCancelDetection = false;
		        mDoubleInProgress = false;
		        mScrollDetectionScore = 0;
				break;
			}
			
			case MotionEvent.ACTION_MOVE:
			{					
				if( !mCancelDetection )
				{
					if( mDoubleInProgress )
					{			
						if( e.getPointerCount() >= 2 )
						{					
							if (mCurrentMode == MODE_UNKNOWN)
			                {
			                    // Uses the threshold from init; with densityDpi 320, a span change
			                    // of about 63 pixels selects pinch. scaleGestureDetector must be
			                    // set before this branch runs.
			                    if (pointerDistanceChanged( e ) != 0)
			                	{
			                    	// Replays the one-finger down, then this move carrying the
			                    	// stored POINTER_DOWN action, so the scale detector starts
			                    	// tracking from the current two-finger positions.
			                    	handled = handled | scaleGestureDetector.onTouchEvent(mCurrentDownEvent);
			                    	
			                    	MotionEvent extra = MotionEvent.obtain(e);
			                    	extra.setAction(mCurrentDoubleDownEvent.getAction());
			                    	
			                    	handled = handled | scaleGestureDetector.onTouchEvent(extra);
			                    	extra.recycle();
			                    	mCurrentMode = MODE_PINCH_ZOOM;
			                    	
			                    	// Returns early, so this move does not also go through the
			                    	// mode switch.
			                    	return handled;
			                	}
			                    else
			                    {
			                    	// The fifth move in a row whose span stays within the
			                    	// threshold selects MODE_SCROLL.
			                    	mScrollDetectionScore++;
			                    	
			                    	if( mScrollDetectionScore >= SCROLL_SCORE_TO_REACH )			                    
				                    	mCurrentMode = MODE_SCROLL;
			                    }
			                }
							
			                switch( mCurrentMode )
			                {
			                	case MODE_PINCH_ZOOM:
			                	{
			                		if(scaleGestureDetector != null)
			                			handled = handled | scaleGestureDetector.onTouchEvent( e );
			                		break;
			                	}
			                	
			                	case MODE_SCROLL:
			                	{			                		
		                    		// Each scroll move goes to onDoubleTouchRoll1 with only the
		                    		// current event, and its result becomes the return value.
		                    		handled = mListener.onDoubleTouchRoll1(e);			                	
			                		break;
			                	}
			                	
			                	case MODE_UNKNOWN:			                					                	
			                	default:
			                		// Moves are consumed while the mode is still undecided.
			                		handled = true;
			                		break;
			                }
						}					
					}
				}
				break;
			}
		}
		
		
		return handled;
	}
}
