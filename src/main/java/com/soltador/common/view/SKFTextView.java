/*
 * Styles a plain text view from XML attributes. Each constructor passes its context and attributes
 * to initView. initView sets the text color to black unless textColor is given, maps the fontType
 * string to a FontHelper style and maps the fontSize string to a dimension resource. It then
 * applies the font. Unrecognized names keep the defaults rather than raising an error.
 */
package com.soltador.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.soltador.common.R;
import com.soltador.common.helper.FontHelper;

/**
 * Custom implementation for the text view
 */
public class SKFTextView extends AppCompatTextView {

    // Font types
    private static final String FONT_STYLE_BOLD = "bold";
    private static final String FONT_STYLE_MEDIUM = "medium";
    private static final String FONT_STYLE_LIGHT = "light";

    // Font sizes
    private static final String FONT_SIZE_MEGA = "mega";
    private static final String FONT_SIZE_LARGE = "large";
    private static final String FONT_SIZE_MEDIUM = "medium";
    private static final String FONT_SIZE_MEDIUMX = "mediumx";
    private static final String FONT_SIZE_SMALL = "small";
    private static final String FONT_SIZE_BUTTON = "button";

    public SKFTextView(Context ctx) {
        super(ctx);
        initView(ctx, null);
    }

    public SKFTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView(ctx, attrs);
    }

    public SKFTextView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        initView(ctx, attrs);
    }

    /**
     * Initialize the view, setup font style and font size.
     * @param ctx the context
     * @param attrs attributes to resolve style
     */
    private void initView(Context ctx, AttributeSet attrs) {
        // With a null context the view gets no color, size or font setup, and no exception is
        // thrown.
        if (ctx == null) {
            return;
        }

        // Initiate settings
        TypedArray colorValues = attrs != null ? ctx.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor}) : null;
        // A view built in code has null attrs, so it also gets black; index 0 is the single
        // requested textColor attribute.
        if (colorValues == null || !colorValues.hasValue(0)) {
            setTextColor(Color.BLACK);
        }
        if (colorValues != null) {
            colorValues.recycle();
        }
        // Medium stays in effect when fontType is absent or matches none of the three names.
        FontHelper.FontStyle fontStyle = FontHelper.FontStyle.MEDIUM;

        if (attrs != null) {
            // Resolve font style including size
            TypedArray values = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.SKFTextView, 0, 0);
            try {
                String fontTypeAttr = values.getString(R.styleable.SKFTextView_fontType);
                String fontSizeAttr = values.getString(R.styleable.SKFTextView_fontSize);

                // Set font if set
                if (FONT_STYLE_BOLD.equals(fontTypeAttr)) {
                    fontStyle = FontHelper.FontStyle.BOLD;
                } else if (FONT_STYLE_MEDIUM.equals(fontTypeAttr)) {
                    fontStyle = FontHelper.FontStyle.MEDIUM;
                } else if (FONT_STYLE_LIGHT.equals(fontTypeAttr)) {
                    fontStyle = FontHelper.FontStyle.LIGHT;
                }

                // Set size if set
                if (fontSizeAttr != null) {
                    // A null or unknown size name leaves the size inherited from the superclass
                    // unchanged.
                    if (FONT_SIZE_BUTTON.equals(fontSizeAttr)) {
                        setTextSize(ctx, R.dimen.theme_text_size_button);
                    } else if (FONT_SIZE_SMALL.equals(fontSizeAttr)) {
                        setTextSize(ctx, R.dimen.theme_text_size_small);
                    } else if (FONT_SIZE_MEDIUM.equals(fontSizeAttr)) {
                        setTextSize(ctx, R.dimen.theme_text_size_medium);
                    } else if (FONT_SIZE_MEDIUMX.equals(fontSizeAttr)) {
                        setTextSize(ctx, R.dimen.theme_text_size_mediumx);
                    } else if (FONT_SIZE_LARGE.equals(fontSizeAttr)) {
                        setTextSize(ctx, R.dimen.theme_text_size_large);
                    } else if (FONT_SIZE_MEGA.equals(fontSizeAttr)) {
                        setTextSize(ctx, R.dimen.theme_text_size_mega);
                    }
                }

            } finally {
                // Recycling in finally releases the TypedArray even when reading an attribute
                // throws.
                values.recycle();
            }
        }

        // Runs after any size change and outside the attrs check, so every view reaching this
        // point, with or without attributes, gets a FontHelper font.
        FontHelper.setFont(ctx, this, fontStyle);
    }

    /**
     * Convert dp resource into a size for the view
     * @param ctx the context
     * @param resource the resource to convert into size
     */
    private void setTextSize(Context ctx, int resource) {
        if (ctx == null) {
            return;
        }
        // getDimension already returns pixels scaled for screen density, so the size is set in raw
        // px units to avoid scaling twice. For example, a 16dp resource on a 2x display gives
        // 32px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(resource));
    }
}
