/*
 * A floating call-service button that slides most of the way off to the right when closed and back
 * when opened. A tap on the closed button opens it, and an open button then closes itself 3
 * seconds later. A tap on the open button asks for confirmation in a dialog and, on OK, calls
 * callService on the activity given through setPermissionActivity. isClose alone decides which of
 * the two a tap does, and shake wiggles the icon before closing.
 */
package com.belleto.youcab.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.Logger;

public class CallServiceView extends LinearLayout {

    /**
     * Stays null until setPermissionActivity is called; until then the dialog's OK button only
     * dismisses it.
     */
    private BaseActivity mPermissionActivity;

    private boolean isClose = false;

    private View callIcon;

    /**
     * Created on the thread that builds the view, so the delayed close runs on that thread's
     * looper.
     */
    private final Handler handler = new Handler();

    public CallServiceView(Context context) {
        super(context);
        init(context);
    }

    public CallServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent, so the root layout params in the XML are dropped and addView
        // gives the child this layout's default params.
        View child = LayoutInflater.from(context).inflate(R.layout.view_call_order, null);
        callIcon = child.findViewById(R.id.call_icon);
        addView(child);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isClose){
                    open();
                } else {
                    showSendCarHomeDialog();
                }
            }
        });
    }

    // show dialog
    private void showSendCarHomeDialog() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.main_send_car_home_dialog_title).setMessage(R.string.main_send_car_home_dialog_message).setPositiveButton(R.string.main_send_car_home_dialog_ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPermissionActivity != null) {
                    mPermissionActivity.callService();
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.main_send_car_home_dialog_cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public void close() {
        // The flag is set before the slide starts, so a tap during the animation already opens the
        // button again.
        isClose = true;

        // The view keeps 38% of its width on screen; for a measured width of 200px it moves 124px.
        // Before the first measure, the width is 0 and it does not move.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, getMeasuredWidth() * .62f);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void open() {
        isClose = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getMeasuredWidth() * .62f, 0);
        objectAnimator.setDuration(200);
        objectAnimator.start();

        // The close an earlier open() posted is removed, so the view slides away 3 s after the
        // latest open.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable(){
            public void run() {
                close();
            }
        }, 3000);
    }

    public void setPermissionActivity(BaseActivity permissionActivity) {
        mPermissionActivity = permissionActivity;
    }

    public void shake() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(callIcon, "rotation", -10, 10);
        objectAnimator.setDuration(100);
        // Ten repeats mean 11 swings of 100ms each, about 1.1s, after which the end listener
        // closes the button.
        objectAnimator.setRepeatCount(10);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.log(" shake() end");
                close();
            }
        });
        objectAnimator.start();
    }
}
