/*
 * A FrameLayout that draws the theme's press feedback over its child and handles every touch
 * itself.
 */
package cn.solvavan.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps one child and takes its touches itself: a tap shows the platform's touch ripple over the
 * child and goes to this layout's click listener.
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The theme's selectableItemBackground becomes the foreground, so the press feedback draws
        // above the child. The TypedArray is recycled once the drawable is taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        setForeground(a.getDrawable(0));
        a.recycle();
        // Being clickable lets this layout's onTouchEvent consume the whole gesture, which drives
        // both the pressed state and the click.
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true, so the child never gets a touch event, and listeners set on the child do
        // not fire.
        return true;
    }
}
