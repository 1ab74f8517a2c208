/*
 * Stand-in for the button base of com.gc.materialdesign.views (navasmdc MaterialDesign), which no
 * registry serves here: a RelativeLayout that holds its caption (android:text) in a centred
 * TextView and, after a tap, draws a ripple growing from the touch point at the ripple speed.
 * ButtonFlat and ButtonRectangle set its colours.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class Button extends RelativeLayout {

    static final String ANDROID_XML = "http://schemas.android.com/apk/res/android";
    static final int[][] STATES = { { -android.R.attr.state_enabled }, { android.R.attr.state_pressed }, {} };

    protected TextView textButton;

    private float rippleSpeed = 12f;
    private float rippleX;
    private float rippleY;
    private float rippleRadius = -1f;
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setMinimumHeight((int) (36 * getResources().getDisplayMetrics().density));
        ripplePaint.setColor(Color.argb(70, 255, 255, 255));
        setAttributes(attrs);
    }

    /** The caption's colours: enabled, pressed and disabled states. */
    abstract ColorStateList textColors();

    /** The background when the layout gives none. */
    abstract Drawable defaultBackground();

    /** Reads the caption and background from the layout. Called from the constructor. */
    protected void setAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        if (attrs.getAttributeValue(ANDROID_XML, "background") == null) {
            setBackground(defaultBackground());
        }
        int textRes = attrs.getAttributeResourceValue(ANDROID_XML, "text", -1);
        String text = textRes != -1 ? getResources().getString(textRes) : attrs.getAttributeValue(ANDROID_XML, "text");
        if (text != null) {
            createTextView().setText(text);
        }
    }

    private TextView createTextView() {
        if (textButton == null) {
            textButton = new TextView(getContext());
            textButton.setGravity(Gravity.CENTER);
            textButton.setTextColor(textColors());
            textButton.setDuplicateParentStateEnabled(true);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            textButton.setPadding(pad, 0, pad, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(textButton, params);
        }
        return textButton;
    }

    public TextView getTextView() {
        return textButton;
    }

    public void setText(String text) {
        createTextView().setText(text);
    }

    public void setTextColor(int color) {
        createTextView().setTextColor(color);
    }

    /** Pixels the ripple's radius grows by each frame. */
    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            rippleX = event.getX();
            rippleY = event.getY();
            rippleRadius = 0f;
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rippleRadius < 0f) {
            return;
        }
        canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        rippleRadius += Math.max(rippleSpeed, 1f);
        if (rippleRadius > Math.hypot(getWidth(), getHeight())) {
            rippleRadius = -1f;
        }
        postInvalidateOnAnimation();
    }
}
