/*
 * One flag turns off the pager's swipes and its programmatic page changes, and turns them back on.
 * All four overrides check it.
 */
package com.bravetor.radio.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main tab pager. While paging is disabled it ignores swipes and page changes asked by the tabs.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, the pager never claims a touch, so its children get every gesture.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        // A page change asked while disabled is dropped, not deferred: enabling paging later does
        // not move to that page.
        if (pagingEnabled)
            super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (pagingEnabled)
            super.setCurrentItem(item, smoothScroll);
    }
}
