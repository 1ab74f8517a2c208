package com.soltador.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.soltador.common.R;

/**
 * A snackbar: a bar at the bottom of the screen, shown as a Dialog, with a text and one action.
 * Tapping the action runs it and hides the bar; otherwise the bar hides itself when the dismiss
 * timer (3 s unless set) runs out. Hiding slides the bar out, dismisses the dialog and then calls
 * the hide listener, if one is set. The timer and the hide run on the main looper.
 */
public class MySnackbar extends Dialog {

    public interface OnHideListener {
        void onHide();
    }

    private static final int DEFAULT_DISMISS_TIMER = 3000;

    private final String mText;
    private final String mActionText;
    private final View.OnClickListener mAction;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnHideListener mOnHideListener;
    private int mDismissTimer = DEFAULT_DISMISS_TIMER;
    private View mView;
    private boolean mHiding;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public MySnackbar(Activity activity, String text, String actionText, View.OnClickListener action) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mText = text;
        mActionText = actionText;
        mAction = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snackbar);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        mView = findViewById(R.id.snackbar);
        ((TextView) findViewById(R.id.text)).setText(mText);
        ButtonFlat button = (ButtonFlat) findViewById(R.id.buttonflat);
        button.setText(mActionText);
        button.setTextColor(Color.rgb(130, 190, 255));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs first, so it can still drop the hide listener before the hide.
                if (mAction != null) {
                    mAction.onClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        mHiding = false;
        super.show();
        mView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.snackbar_show_animation));
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, mDismissTimer);
    }

    /**
     * Slides the bar out, then dismisses the dialog and calls the hide listener. Runs once; a
     * second call while hiding does nothing.
     */
    @Override
    public void dismiss() {
        if (mHiding) {
            return;
        }
        mHiding = true;
        mHandler.removeCallbacks(mTimeout);
        long duration = 0;
        if (mView != null && isShowing()) {
            Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.snackbar_hide_animation);
            hide.setFillAfter(true);
            mView.startAnimation(hide);
            duration = hide.getDuration();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    MySnackbar.super.dismiss();
                }
                if (mOnHideListener != null) {
                    mOnHideListener.onHide();
                }
            }
        }, duration);
    }

    public void setOnhideListener(OnHideListener onHideListener) {
        mOnHideListener = onHideListener;
    }

    /** How long, in milliseconds, the bar stays before it hides itself. */
    public void setDismissTimer(int time) {
        mDismissTimer = time;
    }
}
