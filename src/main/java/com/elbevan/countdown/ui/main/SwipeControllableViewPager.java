/*
 * Turns off user paging by refusing touch events while swipeEnabled is false. Only touch handling
 * is blocked, so setCurrentItem and tab clicks still change pages.
 */
package com.elbevan.countdown.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off, as PlayFragment does for a countdown.
 */
public class SwipeControllableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public SwipeControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, super is skipped and false is returned, so touches still reach the
        // child views and the pager never starts a drag.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also ignores touches that reach the pager itself, such as on empty space
        // between children.
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
