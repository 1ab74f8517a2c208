/*
 * An edit field that falls back to a default text when left empty and reports its trimmed text to
 * a listener when the user leaves it with a new value. The user leaves it either by pressing back
 * while the keyboard is up, caught in onKeyPreIme, or by losing focus, caught by a listener that
 * every constructor installs. Both paths use the same changed-value test and go through callSave.
 * callSave drops any save within 800 ms of the last reported one, so a back press and the focus
 * loss that may follow it do not both report.
 */
package com.soltador.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class AutoResettingEditText extends EditText {

    private static final long RATE_LIMIT = 800;

    /**
     * Null or empty turns off both the reset and the back-key save.
     */
    private String defaultText;
    private AutomaticSaveListener mAutomaticSaveListener;

    public AutoResettingEditText(Context context) {
        super(context);
        setOnFocusChangeListener(focusListener);
    }

    public AutoResettingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnFocusChangeListener(focusListener);
    }

    public AutoResettingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnFocusChangeListener(focusListener);
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public AutomaticSaveListener getAutomaticSaveListener() {
        return mAutomaticSaveListener;
    }

    public void setAutomaticSaveListener(AutomaticSaveListener mAutomaticSaveListener) {
        this.mAutomaticSaveListener = mAutomaticSaveListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean backPressed = keyCode == KeyEvent.KEYCODE_BACK;
        boolean hasDefault = !TextUtils.isEmpty(defaultText);
        boolean isTextEmpty = TextUtils.isEmpty(getText().toString().trim());
        // True only for non-empty trimmed text that differs from the default; with default "0",
        // text " 0 " gives false.
        boolean notSame = (hasDefault) ?
                ((TextUtils.isEmpty(getText().toString().trim()) ||
                        TextUtils.equals(getText().toString().trim(), defaultText)) ? false : true) :
                TextUtils.isEmpty(getText().toString().trim()) ? false : true;

        if (hasDefault && backPressed && !isTextEmpty && notSame) {
            callSave();
        }

        // Returning false lets the back key continue to the input method after the default is
        // restored.
        if (hasDefault && backPressed && isTextEmpty) {
            setText(defaultText);
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            boolean hasDefault = !TextUtils.isEmpty(defaultText);
            boolean isTextEmpty = TextUtils.isEmpty(getText().toString().trim());

            // Restoring first makes the test below see the default, so an emptied field is reset
            // without a save.
            if (!hasFocus && hasDefault && isTextEmpty) {
                setText(defaultText);
            }

            boolean notSame = (hasDefault) ?
                    ((TextUtils.isEmpty(getText().toString().trim()) ||
                            TextUtils.equals(getText().toString().trim(), defaultText)) ? false : true) :
                    TextUtils.isEmpty(getText().toString().trim()) ? false : true;

            // Unlike the back-key path, this saves any non-empty text even when no default is set.
            if (!hasFocus && notSame) {
                callSave();
            }
        }
    };

    long lastCall = 0;

    private void callSave() {
        if (mAutomaticSaveListener != null) {
            long currentCall = System.currentTimeMillis();
            // Example: a save reported at 1000 ms blocks one at 1500 ms, and lastCall stays 1000;
            // lastCall starting at 0 lets the first call through.
            if (Math.abs(lastCall - currentCall) > RATE_LIMIT) {
                mAutomaticSaveListener.onPerformSave(getText().toString().trim());
                lastCall = currentCall;
            }
        }
    }

    public interface AutomaticSaveListener {

        void onPerformSave(String value);
    }
}
