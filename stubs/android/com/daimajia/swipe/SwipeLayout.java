/*
 * Stand-in for com.daimajia.swipe.SwipeLayout of the "swipe" library (com.daimajia.swipe:library),
 * which no package registry serves. Our own small version with the members the app and
 * RecyclerSwipeAdapter use: the last child (the surface) is dragged sideways to reveal the first
 * child (the bottom view, e.g. a Delete button) at the right edge.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /** LayDown: the bottom view stays put and the surface slides off it. */
    public enum ShowMode {
        LayDown
    }

    /** Told when the user's drag leaves the row open or closed. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private SwipeListener mSwipeListener;
    private final int mTouchSlop;

    private boolean mOpen = false;
    private boolean mDragging = false;
    private float mDownX, mDownY, mStartOffset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        // LayDown is the only mode this stand-in has.
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void open(boolean animate) {
        mOpen = true;
        moveTo(-getBottomWidth(), animate);
    }

    public void close(boolean animate) {
        mOpen = false;
        moveTo(0, animate);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getBottomWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private float getSurfaceOffset() {
        View surface = getSurfaceView();
        return surface == null ? 0 : surface.getTranslationX();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bottom view always sits at the right edge, whatever gravity the layout gives it,
        // because that is the side the surface uncovers.
        View bottomView = getBottomView();
        if (bottomView != null) {
            int w = bottomView.getMeasuredWidth();
            int r = right - left - getPaddingRight();
            bottomView.layout(r - w, bottomView.getTop(), r, bottomView.getBottom());
        }
        // open() may have been called before the bottom view had a width.
        if (!mDragging) {
            applyOffset(mOpen ? -getBottomWidth() : 0);
        }
    }

    private void moveTo(float offset, boolean animate) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (animate) {
            surface.animate().translationX(offset).setDuration(150).start();
        } else {
            applyOffset(offset);
        }
    }

    private void applyOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // Only leftward drags, and never further than the bottom view is wide.
        offset = Math.max(-getBottomWidth(), Math.min(0, offset));
        surface.animate().cancel();
        surface.setTranslationX(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps still reach the children; only a sideways drag is taken over.
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = getSurfaceOffset();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    // Keeps the list from scrolling while the row is dragged.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    applyOffset(mStartOffset + dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    settle();
                    return true;
                }
                break;
        }
        return mDragging;
    }

    /**
     * A row dragged past half of the bottom view's width opens, anything less springs back.
     */
    private void settle() {
        boolean wasOpen = mOpen;
        if (getSurfaceOffset() < -getBottomWidth() / 2f) {
            open(true);
        } else {
            close(true);
        }
        if (mSwipeListener != null && wasOpen != mOpen) {
            if (mOpen) {
                mSwipeListener.onOpen(this);
            } else {
                mSwipeListener.onClose(this);
            }
        }
    }
}
