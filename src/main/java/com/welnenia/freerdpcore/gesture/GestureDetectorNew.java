/*
 * Turns raw touches into mouse actions for a remote session: a quick tap becomes a left click, a
 * long press a right click, and a touch released after the show-press timer fired, then followed
 * by a moving touch nearby, starts a left-button drag. Moves either slide the on-screen pointer
 * view, scroll the 2D view when that pointer sits at an edge, or, when the pointer is hidden,
 * scroll the view by a smoothed average. Timing runs through handler messages scheduled on down
 * and up, whose callbacks set the show-press and long-press flags that the next up or move reads.
 */
package com.welnenia.freerdpcore.gesture;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Detects various gestures and events using the supplied {@link MotionEvent}s. The methods {@link OnGestureListener#onTouchLBClick(MotionEvent,boolean)}
 * and {@link OnGestureListener#onTouchRBClick(MotionEvent,boolean)} are used to report the mouse button input.
 */
public class GestureDetectorNew extends GestureDetector {

    /**
     * Edge limits for the pointer rectangle. They stay -1 until the first move with a pointer view
     * sets them from the scroll view size minus 55.
     */
    private int scrollViewScaleplateWidth = -1;
    private int scrollViewScaleplateHeight = -1;
    /**
     * Divisor of the smoothing average. It grows from 1 to 5 over the first four hidden-pointer
     * moves and then stays at 5.
     */
    private int mCritical = 1;
    /**
     * Holds the last scroll deltas, up to four, so the oldest can be subtracted from the running
     * sums.
     */
    private Queue<Float> mqScrollCacheX = new ArrayDeque<Float>();
    private Queue<Float> mqScrollCacheY = new ArrayDeque<Float>();
    private float mScrollCacheX = 0; //全部滚动量缓存值
    private float mScrollCacheY = 0; //全部滚动量缓存值

    private float mScrollAvgX = 0;
    private float mScrollAvgY = 0;
    
    /**
     * Copy of the down event of a touch released after a show press. The next touch that moves and
     * started near it begins a drag.
     */
    private MotionEvent mDragEvent = null;

	private boolean mDraging = false;

    /**
     * Creates a GestureDetector with the supplied listener.
     *
     * @param context the application's context
     * @param listener the listener invoked for all the callbacks
     */
    public GestureDetectorNew(Context context, OnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
        super(context, listener, handler, ignoreMultitouch);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent curEvent, MotionEvent offsetEvent) {


        final int action = curEvent.getAction();
        final float y = curEvent.getY();
        final float x = curEvent.getX();
        // Without multitouch filtering every event counts as handled. With it, only down, up and
        // cancel set this true.
        boolean handled = !mIgnoreMultitouch;

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_UP:
        	// 手指松开后不一定所有报告，焦点重新调整，所以记录的最后位置可以跳变，故此处重置
            if (mIgnoreMultitouch && curEvent.getPointerCount() == 2) {
                // Index of the lifting finger. The other finger of the two becomes the reference,
                // so the next move delta doesn't jump.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
           		final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
           		mLastMotionX = curEvent.getX(newPointerIndex);
           		mLastMotionY = curEvent.getY(newPointerIndex);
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
            mLastMotionX = x;
            mLastMotionY = y;
            if(mCurrentDownEvent != null) {
            	mCurrentDownEvent.recycle();
            }
            mCurrentDownEvent = MotionEvent.obtain(curEvent);
            mOffsetEvent = offsetEvent;
            mAlwaysInTapRegion = true;
            mAlwaysInBiggerTapRegion = true;
            mStillDown = true;
            mInLongPress = false;
            mInShowPress = false;
            mDraging = false;

            mHandler.removeMessages(2);
            // Both timers count from the touch's down time: one fires after 200 ms, the other
            // after 200 ms plus the long-press timeout.
            mHandler.sendEmptyMessageAtTime(2, mCurrentDownEvent.getDownTime() + 200L + mLongpressTimeout);
            mHandler.sendEmptyMessageAtTime(1, mCurrentDownEvent.getDownTime() + 200L);
            
            mListener.onDown(curEvent);
            handled = true;
            break;
        }

        case MotionEvent.ACTION_MOVE:
        	if(mIgnoreMultitouch && curEvent.getPointerCount() > 1)
        		break;
        		
            // Deltas are previous minus current position, so a finger moving right by 5 gives
            // scrollX = -5.
            final float scrollX = mLastMotionX - x;
            final float scrollY = mLastMotionY - y;
            boolean bScroll = false;
            // While the touch is still in the tap region the last position isn't advanced, so the
            // first reported delta spans from the down point.
            if (mAlwaysInTapRegion) {
                if (isNotInTapRegion(mCurrentDownEvent, x, y)) {
                    bScroll = true;
                }
            } else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                // 这么细微的移动还是算作移动事件，在具体处理的时候，根据情况做取舍。
                bScroll = true;
                mLastMotionX = x;
                mLastMotionY = y;
            }

            if (bScroll) {
				// 短长按后开始移动，且记录点与按下点很近，则视为左键按下（拖动）。
				if (mDragEvent != null) {
					// The drag starts only when the new down point is within touch slop of the
					// earlier released one. The left-button result decides whether up or cancel
					// later sends the release.
					if(TapRegionDistance(mCurrentDownEvent, mDragEvent.getX(),mDragEvent.getY()) < mTouchSlopSquare) {
						mDragEvent.recycle();
						mDragEvent = null;
						mDraging = mListener.onTouchLBClick(mCurrentDownEvent, true);
					}
				}
				
				if (mTPView != null) {
					// 判断位置
					RectF rect = mTPView.getCurrentPointerArea(0);
					// 首次使用时计算边界
					if (scrollViewScaleplateWidth < 0) {
						// Measured once, so later size changes of the scroll view don't move these
						// bounds.
						scrollViewScaleplateWidth = mScrollView2D.getWidth() - 55;
						scrollViewScaleplateHeight = mScrollView2D.getHeight() - 55;
					}
					if (mTPView.getVisibility() == View.VISIBLE) {
						// 触摸点到达边缘时滚动视图，否则移动触摸点
						if ((rect.left <= -55 && scrollX > 0.1f) || (rect.top <= -55 && scrollY > 0.1f)
								|| (rect.left >= scrollViewScaleplateWidth && scrollX < -0.1f)
								|| (rect.top >= scrollViewScaleplateHeight && scrollY < -0.1f)) {

							// Scrolls by half the delta with its sign flipped; e.g. rect.left =
							// -60 with scrollX = 8 scrolls -4 horizontally.
							mScrollView2D.scrollBy((int) (-scrollX / 2), (int) (-scrollY / 2));
						} else {
							// Otherwise the pointer follows the finger.
							mTPView.movePointer(-scrollX, -scrollY);
						}
					} else {
						mqScrollCacheX.add(scrollX);
						mqScrollCacheY.add(scrollY);

						// 用全部缓存量除以个数从而得到平均值
						if (mCritical < 5) {
							mCritical++;
							mScrollCacheX += 2 * scrollX;
							mScrollCacheY += 2 * scrollY;
						} else {
							mScrollCacheX = (mScrollCacheX - 2 * mqScrollCacheX.remove() + 2 * scrollX);
							mScrollCacheY = (mScrollCacheY - 2 * mqScrollCacheY.remove() + 2 * scrollY);
						}

						mScrollAvgX = mScrollCacheX / mCritical;
						mScrollAvgY = mScrollCacheY / mCritical;

						// The cast truncates toward zero, so an average below 1 in size scrolls
						// nothing.
						mScrollView2D.scrollBy((int) mScrollAvgX, (int) mScrollAvgY);

					}

				} else {
					// Without a pointer view the listener gets the raw deltas.
					mListener.onScroll(mCurrentDownEvent, curEvent, scrollX, scrollY);
				}
            }

            break;
        case MotionEvent.ACTION_UP:
        {
            mStillDown = false;

            mHandler.removeMessages(2);
            // Any earlier drag marker ends with this touch, whether or not it started a drag. A
            // new one may be set below.
            if(mDragEvent != null) {
                mDragEvent.recycle();
                mDragEvent = null;
            }
            
			// 拖动中抬起时，释放左键。
			if (mDraging) {
	            mDraging = false;
				mListener.onTouchLBClick(mCurrentDownEvent, false);
			}
			
            // Only one case applies, checked in this order: a long press needs nothing more, a
            // show press arms a drag for the next touch, and a plain tap reschedules its timer.
            if (mInLongPress) {
                mHandler.removeMessages(3);
                mInLongPress = false;
            } else if(mInShowPress) {
            	// 短长按时记录按下事件，供之后移动时判断是否拖动。
				mDragEvent = MotionEvent.obtain(mCurrentDownEvent);
			} else if (mAlwaysInTapRegion) {
				// 取消消息1，改为按按下时间重新安排消息3。
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageAtTime(3, mCurrentDownEvent.getDownTime() + 200L);
            } 

            mInShowPress = false;
            
            if(mPreviousUpEvent != null) {
            	mPreviousUpEvent.recycle();
            }            
            mPreviousUpEvent = MotionEvent.obtain(curEvent);
            mListener.onUp(mPreviousUpEvent);
            handled = true;

            break;
        }
        case MotionEvent.ACTION_CANCEL:
        {
            // 手势取消
            cancel();
            handled = true;
            break;
        }
        }
        return handled;

    }
    @Override
	protected void dispatchLongPress() {
		mHandler.removeMessages(3);
		mInLongPress = true;
		// Long press counts as a right click, a press and then a release. If the press returns
		// false the release is never sent. If either returns false, the listener gets
		// onSingleTapUp2 instead.
		if (!mListener.onTouchRBClick(mCurrentDownEvent, true) || !mListener.onTouchRBClick(mCurrentDownEvent, false)) {
			// 右键按下或抬起未被处理时，只显示焦点位置
			if(mOffsetEvent != null) {
	        	// A copy is moved, so later uses of the down event keep the touched position.
	        	MotionEvent evTemp = MotionEvent.obtain(mCurrentDownEvent);
	        	evTemp.setLocation(mOffsetEvent.getX(),  mOffsetEvent.getY());
	        	mListener.onSingleTapUp2(evTemp);
	        	evTemp.recycle();
	        } else {
	        	mListener.onSingleTapUp2(mCurrentDownEvent);
	        }
		}
    }
    
    @Override
    protected void cancel() {
    	// a cancelled drag releases the left button it holds
    	if (mDraging) {
    		// Releases the drag's left button before the base class resets its state.
    		mDraging = false;
    		mListener.onTouchLBClick(mCurrentDownEvent, false);
    	}
    	super.cancel();
    }

    /**
     * Only marks a show press. The up that follows reads it to arm a drag instead of a tap.
     */
    @Override
    protected void dispatchShowPress() {
    	// 不响应点击事件，只设短长按标记
    	mInShowPress = true;
    }
    
    @Override
    protected void dispatchTapPress() {
    	// 执行一次点击事件
    	mInShowPress = false;
		// Sends a left press and release. As with the long press, a false press result skips the
		// release, and a false from either falls back to onSingleTapUp.
		if (!mListener.onTouchLBClick(mCurrentDownEvent, true) || !mListener.onTouchLBClick(mCurrentDownEvent, false)) {
			// 左键按下或抬起未被处理时，按普通点击处理
			if (mOffsetEvent != null) {
				MotionEvent evTemp = mCurrentDownEvent;
				// Moves the stored down event itself, so later uses of mCurrentDownEvent see the
				// offset position.
				evTemp.setLocation(mOffsetEvent.getX(), mOffsetEvent.getY());
				mListener.onSingleTapUp(evTemp);
			} else {
				mListener.onSingleTapUp(mCurrentDownEvent);
			}
		}
    }
}
