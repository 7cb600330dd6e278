/*
 * Sends touches straight to the remote mouse. Each single-finger move goes out as a mouse move,
 * and a touch still in the tap region becomes a tap on up. A long press presses the middle button;
 * the following up releases it, presses it again and releases it. Down schedules two handler
 * timers and up removes both, and the long-press callback sets the flag that up reads.
 */
package com.welnenia.freerdpcore.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Detects various gestures and events using the supplied {@link MotionEvent}s. Moves are reported through
 * {@link OnGestureListener#onTouchMouseMove(MotionEvent)} and long presses through
 * {@link OnGestureListener#onTouchMBClick(MotionEvent,boolean)}.
 */
public class GestureDetectorOEMPTC extends GestureDetector {

    /**
     * Creates a GestureDetector with the supplied listener.
     *
     * @param context the application's context
     * @param listener the listener invoked for all the callbacks
     */
    public GestureDetectorOEMPTC(Context context, OnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
        super(context, listener, handler, ignoreMultitouch);
    }

    @Override
    public boolean onTouchEvent(MotionEvent curEvent, MotionEvent offsetEvent) {
        final int action = curEvent.getAction();
        final float y = curEvent.getY();
        final float x = curEvent.getX();

        // Starts false and collects the listener's results for down, tap and up.
        boolean handled = false;

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_UP:
            if (mIgnoreMultitouch && curEvent.getPointerCount() == 2) {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            }
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
        	// 有其他手指按下，为防对手势干扰，取消之前的记录
            if (mIgnoreMultitouch) {
            	cancel();
            }
            break;
                
        case MotionEvent.ACTION_DOWN:
        {
            // The previous down copy is recycled before it is replaced.
            if(mCurrentDownEvent!=null) {
            	mCurrentDownEvent.recycle();
            }
            mCurrentDownEvent = MotionEvent.obtain(curEvent);
            mOffsetEvent = offsetEvent;
            mAlwaysInTapRegion = true;
            mAlwaysInBiggerTapRegion = true;
            mStillDown = true;
            mInLongPress = false;

            mHandler.removeMessages(2);
            // Unlike the other timer, this one counts from when the event is handled, not from its
            // down time: 200 ms plus the long-press timeout.
            mHandler.sendEmptyMessageDelayed(2, mLongpressTimeout + 200);
            mHandler.sendEmptyMessageAtTime(1, mCurrentDownEvent.getDownTime() + 200L);
            handled |= mListener.onDown(curEvent);
            break;
        }

        case MotionEvent.ACTION_MOVE:
        	if(mIgnoreMultitouch && curEvent.getPointerCount() > 1)
        		break;
            // Moves don't touch the tap-region state here. Each one is passed on as a mouse move.
            mListener.onTouchMouseMove(curEvent);
            break;
        case MotionEvent.ACTION_UP:
        {
            mStillDown = false;

            MotionEvent currentUpEvent = MotionEvent.obtain(curEvent);
            // After a long press, the already pressed middle button is released, pressed and
            // released again, all at the up event's position.
            if (mInLongPress) {
                mHandler.removeMessages(3);
                // 长按抬起时，依次发送中键抬起、按下、抬起。
                mListener.onTouchMBClick(curEvent, false);
                mListener.onTouchMBClick(curEvent, true);
                mListener.onTouchMBClick(curEvent, false);
                mInLongPress = false;
            } else if (mAlwaysInTapRegion) {
                if(mOffsetEvent != null) {
                	// Moves the stored down event itself to the offset position before reporting
                	// the tap.
                	MotionEvent evTemp = mCurrentDownEvent;
                	evTemp.setLocation(mOffsetEvent.getX(),  mOffsetEvent.getY());
                	handled = mListener.onSingleTapUp(evTemp);
                } else {
                	handled = mListener.onSingleTapUp(mCurrentDownEvent);
                }
            } 
            if(mPreviousUpEvent != null) {
            	mPreviousUpEvent.recycle();
            }
            // The up copy replaces the previous one, which is recycled first.
            mPreviousUpEvent = currentUpEvent;
           // Both timers are dropped on every up, so neither fires after this up.
           mHandler.removeMessages(1);
        	mHandler.removeMessages(2);
            handled |= mListener.onUp(curEvent);
            
            break;
        }
        // Cancel leaves handled false and defers to the base reset.
        case MotionEvent.ACTION_CANCEL:
        {
            // 手势取消
            cancel();
            break;
        }
        }

        return handled;

    }
    
    @Override
	protected void dispatchLongPress() {
		mHandler.removeMessages(3);
		mInLongPress = true;
        // Same object as the stored down event, so the offset location applied here stays on it.
        MotionEvent evTemp = mCurrentDownEvent;
        if (mOffsetEvent != null) {
            evTemp.setLocation(mOffsetEvent.getX(),  mOffsetEvent.getY());
        }
		// Press only; the release comes from the up handler.
		mListener.onTouchMBClick(evTemp,true);
    }
}
