// Replacement for com.chauthai.swipereveallayout.SwipeRevealLayout (swipe-reveal-layout), which no
// registry here serves: a row whose main view (the second child) slides right, by a drag or by
// open(), to reveal the view behind it (the first child). Only what the project uses.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A FrameLayout whose second child slides right over the first, through a ViewDragHelper drag or
 * through open()/close(). The row's listener and ViewBinderHelper's listener are told when it
 * comes to rest fully open or fully closed.
 */
public class SwipeRevealLayout extends FrameLayout {
    /** Told when the main view has come fully open or fully closed, and while it slides. */
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /** A SwipeListener for those who want only some of the events. */
    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    private final ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    /** ViewBinderHelper's own listener, heard beside the one that the row sets. */
    SwipeListener binderListener;
    private boolean lockDrag;
    private boolean opened;
    private int lastLeft;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        // In this stub the attributes go only to FrameLayout, so a dragEdge or mode set in the
        // layout XML has no effect and the main view always slides right. The library reads those
        // attributes.
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /** A locked row neither drags nor opens by touch. */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void open(boolean animation) {
        moveTo(revealWidth(), animation);
    }

    public void close(boolean animation) {
        moveTo(0, animation);
    }

    private View mainView() {
        return getChildCount() < 2 ? null : getChildAt(1);
    }

    private int revealWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void moveTo(int left, boolean animation) {
        View main = mainView();
        if (main == null) {
            opened = left > 0;
            return;
        }
        if (animation && dragHelper.smoothSlideViewTo(main, left, main.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            main.offsetLeftAndRight(left - main.getLeft());
            settled(left);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = mainView();
        if (main != null && opened) {
            main.offsetLeftAndRight(revealWidth() - main.getLeft());
        }
    }

    private void settled(int left) {
        boolean nowOpen = left > 0 && left >= revealWidth();
        boolean nowClosed = left == 0;
        if (nowOpen && !opened) {
            opened = true;
            if (binderListener != null) binderListener.onOpened(this);
            if (swipeListener != null) swipeListener.onOpened(this);
        } else if (nowClosed && opened) {
            opened = false;
            if (binderListener != null) binderListener.onClosed(this);
            if (swipeListener != null) swipeListener.onClosed(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return super.onInterceptTouchEvent(event);
        }
        return dragHelper.shouldInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !lockDrag && child == mainView();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, revealWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return revealWidth();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            lastLeft = left;
            int width = revealWidth();
            if (swipeListener != null && width > 0) {
                swipeListener.onSlide(SwipeRevealLayout.this, left / (float) width);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = revealWidth();
            boolean open = xvel > 0 || (xvel == 0 && lastLeft > width / 2);
            if (dragHelper.settleCapturedViewAt(open ? width : 0, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                View main = mainView();
                if (main != null) {
                    settled(main.getLeft());
                }
            }
        }
    }
}
