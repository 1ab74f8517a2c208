package com.soltador.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.soltador.common.R;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.DigitsInputFilter;
import com.soltador.utilities.Log;
import com.soltador.utilities.SafeConverter;
import com.soltador.utilities.ValueFormatter;

import java.lang.reflect.Field;

/**
 * This is a basic implementation of an edit text view. It is highly configurable by style attributes.
 * As soon as any change happens to the value of the view the {@link ISKFEditText} callbacks are
 * called
 */
public class SKFEditText extends AppCompatEditText
        implements TextView.OnEditorActionListener,
        View.OnFocusChangeListener,
        DigitsInputFilter.IDigitsInputFilter,
        TextWatcher {

    public interface ISKFEditText {
        /**
         * Triggered on value change
         * @param view the view
         * @param mode the mode of the view
         * @param value the value with respect to mode
         *              {@link #MODE_DISTANCE} the value is a distance
         *              {@link #MODE_TEMPERATURE} the value is a temperature
         */
        void onValueChanged(SKFEditText view, String mode, double value);

        /**
         * Triggered on focus change
         * @param view the view
         * @param hasFocus has focus or not
         */
        void onFocusChanged(SKFEditText view, boolean hasFocus);
    }
    private static final String TAG = "SKFEditText";

    // Modes
    public static final String MODE_DISTANCE = "distance";
    public static final String MODE_TEMPERATURE = "temperature";
    public static final String MODE_ANGLE = "angle";
    public static final String MODE_OFFSET = "offset";
    public static final String MODE_TOLERANCE = "tolerance";
    public static final String MODE_NOT_SET = "";

    public static final int DISTANCE_IMPERIAL_DIGITS_BEFORE_DOT = 3;
    public static final int DISTANCE_IMPERIAL_DIGITS_AFTER_DOT = 2;
    public static final int DISTANCE_METRIC_DIGITS_BEFORE_DOT = 4;
    public static final int DISTANCE_METRIC_DIGITS_AFTER_DOT = 0;

    public static final int TEMPERATURE_DIGITS_BEFORE_DOT = 3;
    public static final int TEMPERATURE_DIGITS_AFTER_DOT = 0;

    public static final int ANGLE_IMPERIAL_DIGITS_BEFORE_DOT = 3;
    public static final int ANGLE_IMPERIAL_DIGITS_AFTER_DOT = 1;
    public static final int ANGLE_METRIC_DIGITS_BEFORE_DOT = 2;
    public static final int ANGLE_METRIC_DIGITS_AFTER_DOT = 2;

    public static final int OFFSET_IMPERIAL_DIGITS_BEFORE_DOT = 3;
    public static final int OFFSET_IMPERIAL_DIGITS_AFTER_DOT = 2;
    public static final int OFFSET_METRIC_DIGITS_BEFORE_DOT = 2;
    public static final int OFFSET_METRIC_DIGITS_AFTER_DOT = 3;

    public static final int TOLERANCE_IMPERIAL_DIGITS_BEFORE_DOT = 2;
    public static final int TOLERANCE_IMPERIAL_DIGITS_AFTER_DOT = 1;
    public static final int TOLERANCE_METRIC_DIGITS_BEFORE_DOT = 1;
    public static final int TOLERANCE_METRIC_DIGITS_AFTER_DOT = 2;

    private static final int COLOR_DEFAULT = Color.BLACK;

    // Font types
    private static final String FONT_STYLE_BOLD = "bold";
    private static final String FONT_STYLE_MEDIUM = "medium";
    private static final String FONT_STYLE_LIGHT = "light";
    private static final FontHelper.FontStyle FONT_STYLE_DEFAULT = FontHelper.FontStyle.MEDIUM;
    // Font sizes
    private static final String FONT_SIZE_MEGA = "mega";
    private static final String FONT_SIZE_LARGE = "large";
    private static final String FONT_SIZE_MEDIUM = "medium";
    private static final String FONT_SIZE_SMALL = "small";
    private static final String FONT_SIZE_BUTTON = "button";
    private static final int FONT_SIZE_RESOURCE_DEFAULT = R.dimen.theme_text_size_large;

    private static final float MAX_TEXT_SIZE = 20;
    private static final float MIN_TEXT_SIZE = 8;

    private String mMode = MODE_NOT_SET;
    private double mMinValue = -Double.MAX_VALUE;
    private double mMaxValue = Double.MAX_VALUE;
    private double mValue;

    private boolean mPendingClearInput;
    private DigitsInputFilter mFilter;
    private ISKFEditText mListener;
    private float mMaxTextSize;
    private float mMinTextSize;

    private int mMaxDigisBeforeDot;
    private int mMaxDigitsAfterDot;

    private double userInput;

    public SKFEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public SKFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SKFEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        adjustTextConditionally();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustTextConditionally();
    }


    // Put cursor at the end of the text
    protected void onSelectionChanged(int selStart, int selEnd) {
        setSelection(getText().length());

    }

    /**
     * When the editable buffer is null, the text is read through reflection from a field named
     * mText on the runtime class; if that lookup or cast fails, the error is logged and null is
     * returned, so callers that dereference the result can throw.
     */
    @Override
    public Editable getText() {

        if(super.getEditableText() != null) {
            return super.getText();
        } else {
            try {
                // Try to access the private field which contains the text
                Field mText = getClass().getDeclaredField("mText");
                mText.setAccessible(true);
                String result = (String) mText.get(this);
                return Editable.Factory.getInstance().newEditable(result);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return null;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        Log.v(TAG, "onEditorAction() " + actionId);
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            hideKeyboard(view);
            broadcastValue();
        }
        return false;
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Force that no content is allowed to survive focus gain
            mPendingClearInput = true;
            mFilter.setPendingClearInput();

            String packagename = getContext().getApplicationInfo().packageName;

            // The pre-focus value is kept in userInput only for packages whose name contains this
            // string, and the filter is run once with an empty source.
            if(packagename.contains("com.soltador.train")) {
                SpannedString spannedString= new SpannedString("");
                Log.d(TAG,"package name : "+packagename);
                userInput = getValue();
                mFilter.filter(null, 0, 0, spannedString, 0, 0);
            }
        } else {
            // Final user input check in case user has changed focus
            if (getValue() == 0) {
                setValue(userInput);
            }
            hideKeyboard(view);
            // The keyboard is hidden before broadcasting so the listener sees the final text after
            // the focus change.
            broadcastValue();

        }

        // Callback should the caller want to act on focus change as well
        if (mListener != null) {
            mListener.onFocusChanged(this, hasFocus);
        }
    }

    /**
     * This method is provided by the digits filter. While a clear of the
     * input is pending, the text of the view is replaced by the source shortly after.
     * @param source the source
     * @param start the start index
     * @param end the end index
     * @param dest the destination
     * @param dstart the dest start index
     * @param dend the dest end
     */
    @Override
    public void onDigitsFilter(final CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Log.v(TAG, "onDigitsFilter() " + source);

        // Forcing source text as a new input.
        if(mPendingClearInput) {
            // The new text is set 5 ms later rather than inside the filter callback, because
            // calling setText while the filter is still running would re-enter the filter on the
            // same edit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Replacing the whole text with the typed source makes the first keystroke
                    // after focus gain start a fresh value instead of appending to the old one.
                    setText(source);
                    setSelection(getText().length());
                    // The flag is cleared only after the delayed replacement, so every filter call
                    // until then schedules its own replacement.
                    mPendingClearInput = false;
                }
            }, 5);
        }
    }

    /**
     * Initialize the widget view and specialise it with it's different properties.
     * @param ctx The context
     * @param attrs The attributes
     */
    private void initView(Context ctx, AttributeSet attrs) {
        if (ctx == null) {
            throw new IllegalStateException("Initiated with null context. Functionality broken");
        }

        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setSelectAllOnFocus(true);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE, getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE, getResources().getDisplayMetrics());
        setMovementMethod(null);
        setColorFromAttrs(ctx, attrs);
        setModeFromAttrs(ctx, attrs);
        setFontStyleFromAttrs(ctx, attrs);
        setFontSizeFromAttrs(ctx, attrs);
        setRangeFromAttrs(ctx, attrs);
    }

    /**
     * Update the value, assuming it is a low level value in metric or uk (temperature)
     */
    private void updateValueConditionally() {
        // Unparseable or empty text is handed to SafeConverter; the mode-specific converters then
        // turn the displayed units into the stored value.
        float parsedFloat = SafeConverter.safeStringToFloat(getText().toString().trim());
        double value = 0;
        if (MODE_TEMPERATURE.equals(mMode)) {
            value = ValueFormatter.getInstance(getContext()).toTemperatureValue(parsedFloat);
            // The text is rewritten from the converted value, so reading the value also normalises
            // what is displayed.
            setText(ValueFormatter.getInstance(getContext()).fromTemperatureValue(value , false));
        } else if (MODE_DISTANCE.equals(mMode)) {
            value = ValueFormatter.getInstance(getContext()).toDistanceValue(parsedFloat);
            setText(ValueFormatter.getInstance(getContext()).fromDistanceValue(value, false));
        } else if (MODE_ANGLE.equals(mMode)) {
            value = ValueFormatter.getInstance(getContext()).toAngleValue(parsedFloat);
            setText(ValueFormatter.getInstance(getContext()).fromAngleValue(value, false));
        } else if (MODE_OFFSET.equals(mMode)) {
            value = ValueFormatter.getInstance(getContext()).toOffsetValue(parsedFloat);
            setText(ValueFormatter.getInstance(getContext()).fromOffsetValue(value, false));
        } else if (!MODE_TOLERANCE.equals(mMode)) {
            Log.w(TAG, "broadcastValueConditionally() Mode not supported.");
        }
        mValue = value;
    }

    /**
     * Broadcast a value update on the set listener
     */
    private void broadcastValue() {
        // The value is re-parsed before broadcasting so listeners always receive the number
        // matching the current text.
        updateValueConditionally();
        if (mListener != null) {
            mListener.onValueChanged(this, mMode, mValue);
            // Text size is adjusted only when a listener exists, because the text may have been
            // reformatted by the update above.
            adjustTextSize(String.valueOf(getText()));
        }
    }

    /**
     * Adjusts the text size unless in edit mode.
     */
    private void adjustTextConditionally() {
        Log.v(TAG, "adjustTextContitionally() " + isInEditMode());
        if (!isInEditMode()) {
            adjustTextSize(String.valueOf(getText()));
        }
    }

    /**
     * Internal view settings
     * @param ctx the context
     * @param attrs the attributes
     */
    private void setColorFromAttrs(Context ctx, AttributeSet attrs) {
        // Pure white text from the style is replaced with black; any other colour is kept.
        if (getCurrentTextColor() == 0xFFFFFFFF) {
            setTextColor(COLOR_DEFAULT);
        }
    }

    /**
     * Set the mode property
     * @param ctx the context
     */
    private void setModeFromAttrs(Context ctx, AttributeSet attrs) {
        TypedArray values = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.SKFTextView, 0, 0);
        try {
            setMode(values.getString(R.styleable.SKFTextView_mode));
        } finally {
            values.recycle();
        }
    }

    /**
     * Attempt to set the range from defined attrs
     * @param ctx the context
     * @param attrs the attributes
     */
    private void setRangeFromAttrs(Context ctx, AttributeSet attrs) {
        TypedArray values = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.SKFTextView, 0, 0);
        try {
            String maxValueDefined = values.getString(R.styleable.SKFTextView_maxValue);
            String minValueDefined = values.getString(R.styleable.SKFTextView_minValue);
            // The range is applied only when both bounds are present; a single bound or an
            // unparseable number leaves the unbounded defaults in place.
            if (maxValueDefined != null && minValueDefined != null) {
                try {
                    double maxValue = Double.parseDouble(maxValueDefined);
                    double minValue = Double.parseDouble(minValueDefined);
                    setRange(minValue, maxValue);
                } catch (NumberFormatException err) {
                    Log.e(TAG, err.getMessage());
                }
            }
        } finally {
            values.recycle();
        }
    }

    /**
     * Method to resolve the font style to be set for this view
     * @param ctx the context
     * @param attrs the attributes
     */
    private void setFontStyleFromAttrs(Context ctx, AttributeSet attrs) {
        FontHelper.FontStyle fontStyle = FONT_STYLE_DEFAULT;
        if (attrs != null) {
            TypedArray values = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.SKFTextView, 0, 0);
            try {
                String styleAttr = values.getString(R.styleable.SKFTextView_fontType);
                Log.v(TAG, "Setting font style: " + styleAttr);
                if (styleAttr != null) {
                    if (FONT_STYLE_BOLD.equals(styleAttr)) {
                        fontStyle = FontHelper.FontStyle.BOLD;
                    } else if (FONT_STYLE_MEDIUM.equals(styleAttr)) {
                        fontStyle = FontHelper.FontStyle.MEDIUM;
                    } else if (FONT_STYLE_LIGHT.equals(styleAttr)) {
                        fontStyle = FontHelper.FontStyle.LIGHT;
                    } else {
                        // An unrecognised font type attribute fails inflation instead of falling
                        // back to the default style.
                        throw new IllegalStateException("Font style not supported");
                    }
                }
            } finally {
                values.recycle();
            }
        }
        FontHelper.setFont(ctx, this, fontStyle);
    }

    /**
     * Method to resolve the attributes to select a certain font size
     * @param ctx the context
     * @param attrs the attributes
     */
    private void setFontSizeFromAttrs(Context ctx, AttributeSet attrs) {
        int resource = FONT_SIZE_RESOURCE_DEFAULT;
        if (attrs != null) {
            TypedArray values = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.SKFTextView, 0, 0);
            try {
                String fontSizeAttr = values.getString(R.styleable.SKFTextView_fontSize);
                Log.v(TAG, "Setting font size: " + fontSizeAttr);
                resource = getFontSizeResourceFromAttr(fontSizeAttr);
            } finally {
                values.recycle();
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(resource));
    }

    /**
     * Resolve the attribute font size to the correct resource based on the theme name
     * @param fontSize the font size
     * @return the found resource or the default resource
     */
    private int getFontSizeResourceFromAttr(String fontSize) {
        int resource = FONT_SIZE_RESOURCE_DEFAULT;
        if (FONT_SIZE_BUTTON.equals(fontSize)) {
            resource = R.dimen.theme_text_size_button;
        } else if (FONT_SIZE_SMALL.equals(fontSize)) {
            resource = R.dimen.theme_text_size_small;
        } else if (FONT_SIZE_MEDIUM.equals(fontSize)) {
            resource = R.dimen.theme_text_size_medium;
        } else if (FONT_SIZE_LARGE.equals(fontSize)) {
            resource = R.dimen.theme_text_size_large;
        } else if (FONT_SIZE_MEGA.equals(fontSize)) {
            resource = R.dimen.theme_text_size_mega;
        }
        return resource;
    }

    /**
     * This method updates the font to fit width if needed.
     * @param str the string to measure
     */
    private void adjustTextSize(String str) {
        Log.v(TAG, "adjustTextSize() " + str);
        if (str.length() <= 0) {
            return;
        }

        Paint myPaint = new Paint(getPaint());
        float widthOfText = myPaint.measureText(str);
        float textSize = myPaint.getTextSize();

        // The available width excludes compound padding, and nothing is resized before layout
        // gives the view a positive width.
        int widthOfView = getWidth() - getCompoundPaddingStart() - getCompoundPaddingEnd();
        if (widthOfView <= 0) {
            return;
        }

        // Size moves in 1 px steps. Shrinking stops once the size drops below the minimum and then
        // clamps to it; growing stops once the text reaches the view width or passes the maximum.
        if (widthOfText > widthOfView) {
            while (widthOfText > widthOfView) {
                textSize -= 1;
                myPaint.setTextSize(textSize);
                widthOfText = myPaint.measureText(str);
                if (textSize < mMinTextSize) {
                    textSize = mMinTextSize;
                    break;
                }
            }
            if (textSize > mMaxTextSize) {
                textSize = mMaxTextSize;
            }
        } else {
            // The loop ends on the first size whose width reaches the view width, so the text can
            // end up slightly wider than the view.
            while (widthOfText < widthOfView) {
                textSize += 1;
                myPaint.setTextSize(textSize);
                widthOfText = myPaint.measureText(str);
                if (textSize > mMaxTextSize) {
                    textSize = mMaxTextSize;
                    break;
                }
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Hide keyboard
     * @param view The view
     */
    private void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Update the filters based on the view mode
     */
    private void updateFilters() {
        Log.v(TAG, "updateFilters() " + mMode + " " + isMetric());
        boolean signed = true;

        if (MODE_DISTANCE.equals(mMode)) {
              // For this package, distance input is treated as unsigned.
              if(getContext().getPackageName().equalsIgnoreCase("com.soltador.train")){
                signed = false;
            }
            if (isMetric()) {
                mMaxDigisBeforeDot = DISTANCE_METRIC_DIGITS_BEFORE_DOT;
                mMaxDigitsAfterDot = DISTANCE_METRIC_DIGITS_AFTER_DOT;
            } else {
                mMaxDigisBeforeDot = DISTANCE_IMPERIAL_DIGITS_BEFORE_DOT;
                mMaxDigitsAfterDot = DISTANCE_IMPERIAL_DIGITS_AFTER_DOT;
            }
        } else if (MODE_TEMPERATURE.equals(mMode)) {
            mMaxDigisBeforeDot = TEMPERATURE_DIGITS_BEFORE_DOT;
            mMaxDigitsAfterDot = TEMPERATURE_DIGITS_AFTER_DOT;

        } else if (MODE_OFFSET.equals(mMode)) {
            if (isMetric()) {
                mMaxDigisBeforeDot = OFFSET_METRIC_DIGITS_BEFORE_DOT;
                mMaxDigitsAfterDot = OFFSET_METRIC_DIGITS_AFTER_DOT;
            } else {
                mMaxDigisBeforeDot = OFFSET_IMPERIAL_DIGITS_BEFORE_DOT;
                mMaxDigitsAfterDot = OFFSET_IMPERIAL_DIGITS_AFTER_DOT;
            }
        } else if (MODE_TOLERANCE.equals(mMode)) {
            if (isMetric()) {
                mMaxDigisBeforeDot = TOLERANCE_METRIC_DIGITS_BEFORE_DOT;
                mMaxDigitsAfterDot = TOLERANCE_METRIC_DIGITS_AFTER_DOT;
            } else {
                mMaxDigisBeforeDot = TOLERANCE_IMPERIAL_DIGITS_BEFORE_DOT;
                mMaxDigitsAfterDot = TOLERANCE_IMPERIAL_DIGITS_AFTER_DOT;
            }
        } else if (MODE_ANGLE.equals(mMode)) {
            if (isMetric()) {
                mMaxDigisBeforeDot = ANGLE_METRIC_DIGITS_BEFORE_DOT;
                mMaxDigitsAfterDot = ANGLE_METRIC_DIGITS_AFTER_DOT;
            } else {
                mMaxDigisBeforeDot = ANGLE_IMPERIAL_DIGITS_BEFORE_DOT;
                mMaxDigitsAfterDot = ANGLE_IMPERIAL_DIGITS_AFTER_DOT;
            }
        } else {
            Log.w(TAG, "Mode has not been set");
        }
        // A new filter is built on every mode or range change, carrying the current digit limits
        // and range; a clear that is already pending is copied onto it.
        mFilter = new DigitsInputFilter(mMaxDigisBeforeDot,
                mMaxDigitsAfterDot, mMinValue, mMaxValue);
        mFilter.setListener(this);
        if (mPendingClearInput) {
            mFilter.setPendingClearInput();
        }
        setFilters(new InputFilter[] {mFilter});

        // Digits after the dot decide whether the decimal key is offered. For example, metric
        // distance allows 0 digits after the dot, so it gets an integer keyboard.
        boolean decimal = (mMaxDigitsAfterDot > 0);
        if (signed && decimal) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            Log.d("message", "1");
        } else if (signed && !decimal) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            Log.d("message", "2");
        } else if (!signed && decimal) {
            // In the unsigned decimal case the signed flag is still set, so only the unsigned
            // integer case drops the sign key.
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            Log.d("message", "3");
        } else {
            setInputType(InputType.TYPE_CLASS_NUMBER);
            Log.d("message", "4");
        }
    }

    /**
     * Resolves if we are currently using imperial or metric
     * @return true iff we resolved to metric
     */
    private boolean isMetric() {
        ValueFormatter.DisplayUnit unit = ValueFormatter.getInstance(getContext()).resolveSystemDefaultUnit();
        return unit == ValueFormatter.DisplayUnit.METRIC;
    }

    /**
     * Register a listener for any change in value or focus
     * @param listener My listener.
     */
    public void registerListener(ISKFEditText listener) {
        Log.v(TAG, "registerListener()");
        mListener = listener;
        // Passing null detaches the editor-action and focus listeners and the text watcher.
        if (listener == null) {
            setOnEditorActionListener(null);
            setOnFocusChangeListener(null);
            removeTextChangedListener(this);
        } else {
            setOnEditorActionListener(this);
            setOnFocusChangeListener(this);
            // Each call with a listener adds this watcher again, so registering more than once
            // adds repeated text callbacks.
            addTextChangedListener(this);

        }
    }

    public void unregisterListener() {
        Log.v(TAG, "unregisterListener()");
        registerListener(null);
    }

    public void setMode(String mode) {
        Log.v(TAG, "setMode() " + mode);
        if (MODE_DISTANCE.equals(mode) ||
                MODE_TEMPERATURE.equals(mode) ||
                MODE_NOT_SET.equals(mode) ||
                MODE_ANGLE.equals(mode) ||
                MODE_OFFSET.equals(mode) ||
                MODE_TOLERANCE.equals(mode)) {
            mMode = mode;
            updateFilters();
        } else {
            Log.w(TAG, "Unsupported mode " + mode);
            // An unsupported mode falls back to not set, so the filters are still rebuilt, with
            // the digit limits left as they were.
            mMode = MODE_NOT_SET;
            updateFilters();
        }
    }

    /**
     * Update the range of values accepted by the input filter
     * @param min The minimum value
     * @param max The maximum vale
     */
    public void setRange(double min, double max) {
        Log.v(TAG, "setRange() " + min + " " + max);
        mMinValue = min;
        mMaxValue = max;
        updateFilters();
    }

    /**
     * Get the value depending on the set mode. The value is parsed from the text
     * and stored in the mValue variable.
     * @return the value
     */
    public double getValue() {
        updateValueConditionally();
        Log.v(TAG, "getValue() " + mValue);
        return mValue;
    }

    /**
     * Set the view value and show it formatted according to the mode
     * @param value the value
     */
    public void setValue(double value) {
        Log.v(TAG, "setValue() " + value);
        mValue = value;
        if (MODE_TEMPERATURE.equals(mMode)) {
            setText(ValueFormatter.getInstance(getContext()).fromTemperatureValue(mValue, false));
        } else if (MODE_DISTANCE.equals(mMode)) {
            setText(ValueFormatter.getInstance(getContext()).fromDistanceValue(mValue, false));
        } else if (MODE_ANGLE.equals(mMode)) {
            setText(ValueFormatter.getInstance(getContext()).fromAngleValue(mValue, false));
        } else if (MODE_OFFSET.equals(mMode)) {
            setText(ValueFormatter.getInstance(getContext()).fromOffsetValue(mValue, false));
        } else if (!MODE_TOLERANCE.equals(mMode)) {
            Log.w(TAG, "Mode is not supported.");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The size is re-fitted on every edit so the number keeps fitting the field width.
        adjustTextSize(String.valueOf(getText()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
