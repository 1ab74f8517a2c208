/*
 * Makes a back key, seen before the input method gets it, clear this field's focus, then returns
 * the result of the view's normal key dispatch.
 */
package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class AutoUnfocusableEditText extends AppCompatEditText {

    public AutoUnfocusableEditText(Context context) {
        super(context);
    }

    public AutoUnfocusableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoUnfocusableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.clearFocus();
        }
        // A true result from dispatchKeyEvent keeps the event from reaching the input method.
        return super.dispatchKeyEvent(event);
    }
}
