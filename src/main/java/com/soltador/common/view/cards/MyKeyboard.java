package com.soltador.common.view.cards;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.soltador.common.R;

/**
 * The distances cards' own numeric keypad (layout keyboard). Its keys type into whatever field's
 * InputConnection was handed to it last: digits and the decimal point are committed, delete removes
 * the selection or the character before the cursor, minus puts a leading sign, plus takes it away,
 * and enter performs the field's "done" action and hides the keypad.
 */
public class MyKeyboard extends LinearLayout implements View.OnClickListener {

    private static final int[] DIGIT_KEYS = {R.id.button_0, R.id.button_1, R.id.button_2,
            R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7,
            R.id.button_8, R.id.button_9};

    private InputConnection mInputConnection;

    public MyKeyboard(Context context) {
        this(context, null);
    }

    public MyKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.keyboard, this, true);
        for (int id : DIGIT_KEYS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.button_decimal_point).setOnClickListener(this);
        findViewById(R.id.button_minus).setOnClickListener(this);
        findViewById(R.id.button_plus).setOnClickListener(this);
        findViewById(R.id.button_delete).setOnClickListener(this);
        findViewById(R.id.button_enter).setOnClickListener(this);
    }

    public void setInputConnection(InputConnection ic) {
        mInputConnection = ic;
    }

    @Override
    public void onClick(View key) {
        InputConnection ic = mInputConnection;
        if (ic == null) {
            return;
        }
        int id = key.getId();
        for (int digit = 0; digit < DIGIT_KEYS.length; digit++) {
            if (id == DIGIT_KEYS[digit]) {
                ic.commitText(String.valueOf(digit), 1);
                return;
            }
        }
        if (id == R.id.button_decimal_point) {
            ic.commitText(".", 1);
        } else if (id == R.id.button_delete) {
            if (TextUtils.isEmpty(ic.getSelectedText(0))) {
                ic.deleteSurroundingText(1, 0);
            } else {
                ic.commitText("", 1);
            }
        } else if (id == R.id.button_minus || id == R.id.button_plus) {
            ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
            String text = extracted == null || extracted.text == null ? "" : extracted.text.toString();
            boolean negative = text.startsWith("-");
            if (id == R.id.button_minus && !negative) {
                ic.setSelection(0, 0);
                ic.commitText("-", 1);
                ic.setSelection(text.length() + 1, text.length() + 1);
            } else if (id == R.id.button_plus && negative) {
                ic.setSelection(0, 1);
                ic.commitText("", 1);
                ic.setSelection(text.length() - 1, text.length() - 1);
            }
        } else if (id == R.id.button_enter) {
            ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
            setVisibility(View.GONE);
        }
    }
}
