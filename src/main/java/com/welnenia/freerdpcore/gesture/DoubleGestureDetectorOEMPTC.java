/*
 * Turns two-finger gestures into listener calls, with no ScaleGestureDetector during moves. A
 * threshold step in finger span reports onDoubleTouchRoll2, with true when the fingers spread. A
 * move without such a step calls onDoubleTouchRButtonClick with true once, then onDoubleTouchMove
 * with x mirrored across mViewWidth. mDoublePointerMove marks that press as open; a pinch step, a
 * finger lifting or the final lift closes it with onDoubleTouchRButtonClick(e, false).
 * onTouchEvent returns false for every event.
 */
package com.welnenia.freerdpcore.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

public class DoubleGestureDetectorOEMPTC extends DoubleGestureDetector
{
	private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mPreviousPointerUpEvent;
    private MotionEvent mCurrentDoubleDownEvent;
    
    private int mScrollDetectionScore;
    /**
     * True between the onDoubleTouchRButtonClick call with true and its matching call with false.
     */
    private boolean mDoublePointerMove = false;
	
    private class GestureHandler extends Handler
    {       
        GestureHandler() {}
        
        GestureHandler( Handler handler )
        {
            super( handler.getLooper() );
        }               
    }
    
	public DoubleGestureDetectorOEMPTC(Context context, Handler handler, OnDoubleGestureListener listener)
	{
		super(context, handler, listener);
		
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
						// Stores the new two-finger span when it differs from the stored one by at
						// least the threshold, so later moves measure from it; the result is not
						// needed here.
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
				// A gap above DOUBLE_TOUCH_TIMEOUT between the two lifts cancels the gesture
				// instead of reporting it.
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
					
					// Reports a tap only while the TAP message from the second finger's down is
					// still queued and no pinch was started.
					if (mCurrentMode == MODE_UNKNOWN && bClick)
	                {
	                    mListener.onDoubleTouchSingleTap(mCurrentDoubleDownEvent);	                    
	                }
	                else if (mCurrentMode == MODE_PINCH_ZOOM)
	                {
	                	scaleGestureDetector.onTouchEvent(e);
	                }
					if(mPreviousUpEvent != null)
						mPreviousUpEvent.recycle();
					
					this.mPreviousUpEvent = currentUp;	
					mListener.onDoubleTouchUp(e);
					
					// Closes the press if it is still open when the last finger lifts.
					if( mDoublePointerMove )
					{

						mDoublePointerMove = false;
						mListener.onDoubleTouchRButtonClick(e, false);	
					}										
				}
				break;
			}
			
			case MotionEvent.ACTION_POINTER_UP:
			{
				if(mPreviousPointerUpEvent != null)
					mPreviousPointerUpEvent.recycle();
				
				mPreviousPointerUpEvent = MotionEvent.obtain(e);
				
				// Lifting one finger ends the drag, so the open press is closed with the
				// pointer-up event.
				if( mDoublePointerMove )
				{
					mDoublePointerMove = false;
					mListener.onDoubleTouchRButtonClick(e, false);
				}
				break;
			}
			
			case MotionEvent.ACTION_DOWN: 
			{							
				if(mCurrentDownEvent != null)
		            mCurrentDownEvent.recycle();

				mCurrentMode = MODE_UNKNOWN;
				
		        mCurrentDownEvent = MotionEvent.obtain(e);
		        
		        // A new touch sequence clears any cancel from the previous one.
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
			                // Each threshold step in span makes one onDoubleTouchRoll2 call;
			                // smaller changes count as a drag.
			                int diff = pointerDistanceChanged(e);
			                
			                if(diff != 0)//pinch event
			                {

								if( mDoublePointerMove )
								{
									mDoublePointerMove = false;
									mListener.onDoubleTouchRButtonClick(e, false);	
								}
								
			                	mListener.onDoubleTouchRoll2(diff>(float)0?true:false);
			                }
			                else
			                {//Down and Move
			                	
			                	MotionEvent me = MotionEvent.obtain(e);
			                	// setLocation puts pointer 0 at the mirrored x; with mViewWidth
			                	// 1080, an x of 200 becomes 880. If setViewOEMWith was never
			                	// called, mViewWidth is 0 and x becomes negative.
			                	me.setLocation(mViewWidth-e.getX(), e.getY());
			                	if( !mDoublePointerMove )
			                	{

			                		mDoublePointerMove = true;
			                		mListener.onDoubleTouchRButtonClick(me, true);
			                	}			                	
		                		
		                		// The original event given is the one-finger ACTION_DOWN, and the
		                		// mirrored copy is recycled after both calls.
		                		mListener.onDoubleTouchMove(mCurrentDownEvent, me);    
		                		me.recycle();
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
