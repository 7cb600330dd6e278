package com.welnenia.freerdpcore.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Detects various gestures and events using the supplied {@link MotionEvent}s.
 * The {@link OnGestureListener} callback will notify users when a particular
 * motion event has occurred.
 */
public class GestureDetectorOld extends GestureDetector {
    /**
     * Creates a GestureDetector with the supplied listener.
     * @param listener the listener invoked for all the callbacks
     */
    public GestureDetectorOld(Context context, OnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
        super(context, listener,handler,  ignoreMultitouch);

    }
    
 
    /**
     * Analyzes the given motion event and if applicable triggers the
     * appropriate callbacks on the {@link OnGestureListener} supplied.
     *
     * @param ev The current motion event.
     * @param evOffset 点击时使用其坐标代替按下事件的坐标，可为空
     * @return true if the {@link OnGestureListener} consumed the event,
     *              else false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev, MotionEvent evOffset) {

        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();
        // Only read inside the POINTER_UP branch; the default of 1 is otherwise unused.
        int newPointerIndex = 1;
        boolean handled = false;

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_UP:
        	// 手指松开后不一定所有报告，焦点重新调整，所以记录的最后位置可以跳变，故此处重置
            if (mIgnoreMultitouch && ev.getPointerCount() == 2) {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
           		newPointerIndex = pointerIndex == 0 ? 1 : 0;
           		mLastMotionX = ev.getX(newPointerIndex);
           		mLastMotionY = ev.getY(newPointerIndex);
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
            if (mDoubleTapListener != null) {
                // A pending message 3 means the previous tap is still within its double-tap
                // window.
                boolean hadTapMessage = mHandler.hasMessages(3);
                if (hadTapMessage) mHandler.removeMessages(3);
                if ((mCurrentDownEvent != null) && (mPreviousUpEvent != null) &&
                        hadTapMessage &&
                        isConsideredDoubleTap(mCurrentDownEvent,
                                mPreviousUpEvent, ev)) {
                    // This is a second tap
                    mIsDoubleTapping = true;
                    // Give a callback with the first tap of the double-tap
                    handled |= mDoubleTapListener.onDoubleTap(mCurrentDownEvent);
                    // Give a callback with down event of the double-tap
                    handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                } else {
                    // This is a first tap
                    mHandler.sendEmptyMessageDelayed(3, 200L);
                }
            }

            mLastMotionX = x;
            mLastMotionY = y;
            if(mCurrentDownEvent != null) {
            	mCurrentDownEvent.recycle();
            }
            mCurrentDownEvent = MotionEvent.obtain(ev);
            mOffsetEvent = evOffset;
            mAlwaysInTapRegion = true;
            mAlwaysInBiggerTapRegion = true;
            mStillDown = true;
            mInLongPress = false;

            mHandler.removeMessages(2);
            // Message 2 is delayed 200 ms beyond the long-press timeout so it follows message 1.
            mHandler.sendEmptyMessageDelayed(2, 200 + mLongpressTimeout);
            mHandler.sendEmptyMessageAtTime(1, mCurrentDownEvent.getDownTime() + 200L);
            handled |= mListener.onDown(ev);
            break;
        }

        case MotionEvent.ACTION_MOVE:
        	if(mIgnoreMultitouch && ev.getPointerCount() > 1)
        		break;
        		
            final float scrollX = mLastMotionX - x;
            final float scrollY = mLastMotionY - y;
            if (mIsDoubleTapping) {
                // Give the move events of the double-tap
                handled |= mDoubleTapListener.onDoubleTapEvent(ev);
            } else if (mAlwaysInTapRegion) {
                // Called for its effect on the tap-region state; the scroll is reported even while
                // still in the region, and the next one counts from here.
                isNotInTapRegion(mCurrentDownEvent, x, y);
                handled = mListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
                mLastMotionX = x;
                mLastMotionY = y;
            } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
            	// 这么细微的移动还是算作移动事件，在具体处理的时候，根据情况做取舍。
                handled = mListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
                mLastMotionX = x;
                mLastMotionY = y;
            }

            break;
        case MotionEvent.ACTION_UP:
        {
            mStillDown = false;

            // Copied before the listener calls so it can outlive the framework's recycling of ev.
            MotionEvent currentUpEvent = MotionEvent.obtain(ev);
            if (mIsDoubleTapping) {
                // Finally, give the up event of the double-tap
                handled |= mDoubleTapListener.onDoubleTapEvent(ev);
            } else if (mInLongPress) {
                mHandler.removeMessages(3);
                mListener.onLongPressUp(ev);
                mInLongPress = false;
            } else if (mAlwaysInTapRegion) {
                if(mOffsetEvent != null) {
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
            mPreviousUpEvent = currentUpEvent;
            // Double tapping ends with every release regardless of which branch ran.
            mIsDoubleTapping = false;
            mHandler.removeMessages(1);
        	mHandler.removeMessages(2);
            handled |= mListener.onUp(ev);
            
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        {
            // 手势取消
            cancel();
            break;
        }
        }

        return handled;

    }
    
    /**
     * Determines whether two motion events form a "considered double tap"
     * <p>
     * 判断是否满足双击的条件
     * @param firstDown first down in the double tap gesture.
     * @param firstUp first up in the double tap gesture.
     * @param secondDown second down in the double tap gesture.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
            MotionEvent secondDown) {
        // A first tap that left the bigger tap region cannot start a double tap.
        if (!mAlwaysInBiggerTapRegion) {
            return false;
        }

        final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        // The second down must come within 200 ms of the first up, the same delay as message 3.
        if (deltaTime > 200L) {
            return false;
        }

        // Coordinates are truncated to int before squaring. Example: a 3 by 4 pixel offset gives
        // 25, compared against mDoubleTapSlopSquare.
        int deltaX = (int)firstDown.getX() - (int)secondDown.getX();
        int deltaY = (int)firstDown.getY() - (int)secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }
    


    @Override
	protected void dispatchLongPress() {
		mHandler.removeMessages(3);
		mInLongPress = true;
		mListener.onLongPress(mCurrentDownEvent);
		
	}

	@Override
	protected void dispatchTapPress() {
		// Confirmed only once the finger is up, so a held press does not count as a single tap.
		if (mDoubleTapListener != null && !mStillDown) {
			mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent);
		}
    	
    }


}
