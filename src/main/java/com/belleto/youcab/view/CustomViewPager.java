/*
 * Both touch entry points depend on one flag, so while it is off the pager neither takes touches
 * from its pages nor handles drags itself.
 */
package com.belleto.youcab.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still works while it is off.
 */
public class CustomViewPager extends ViewPager {
    private boolean canScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While off, super is not called and false is returned, so the pager never starts a drag
        // and the touch goes on to the pages.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While off, the event is reported as unhandled, so it passes back up to the parent.
        return canScroll && super.onTouchEvent(ev);
    }
}
