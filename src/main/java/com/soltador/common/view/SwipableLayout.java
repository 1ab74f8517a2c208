package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row that a horizontal swipe slides aside to reveal what lies under it. The first child is
 * the back view (e.g. a delete icon at the end of the row), the last child the front view that
 * slides. A swipe towards the start past half of the back view's width opens the row; anything
 * less, or a swipe back, closes it. Taps that do not move reach the children as usual.
 */
public class SwipableLayout extends FrameLayout {

    public enum State {OPEN, CLOSED}

    private State mState = State.CLOSED;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public SwipableLayout(Context context) {
        this(context, null);
    }

    public SwipableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Puts the row into the state at once.
     */
    public void toggleState(State state) {
        mState = state;
        View front = getFrontView();
        if (front != null) {
            front.animate().cancel();
            front.setTranslationX(translationFor(state));
        }
    }

    /**
     * Slides the row into the state.
     */
    public void animateState(State state) {
        mState = state;
        View front = getFrontView();
        if (front != null) {
            front.animate().cancel();
            front.animate().translationX(translationFor(state))
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .start();
        }
    }

    private View getFrontView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private float openDistance() {
        View back = getChildAt(0);
        return back == null ? 0 : back.getWidth();
    }

    private float translationFor(State state) {
        return state == State.OPEN ? -openDistance() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                View front = getFrontView();
                mStartTranslation = front != null ? front.getTranslationX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View front = getFrontView();
        if (front == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: follow it from here.
                mDownX = event.getX();
                mDownY = event.getY();
                mStartTranslation = front.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    float translation = mStartTranslation + event.getX() - mDownX;
                    front.setTranslationX(Math.max(-openDistance(), Math.min(0, translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    animateState(-front.getTranslationX() > openDistance() / 2 ? State.OPEN : State.CLOSED);
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return true;
        }
    }
}
