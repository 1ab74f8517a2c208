package com.soltador.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.utilities.FontLoader;

/**
 * The GridActionView class represents a layout for an action,
 * made of a button image, an icon and a text.
 */
@Deprecated
public class GridActionView extends LinearLayout {

    // Button
    private ImageView mButton;

    // Icon
    private ImageView mIcon;
    
    // Text
    private TextView mText;

    /**
     * Constructor
     * @param context
     */
    public GridActionView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public GridActionView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GridActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates layout.
     * @param context
     */
    private void init(Context context) {
        // Inflating with attachToRoot true makes this view the parent, so the findViewById calls
        // below search the inflated children; they must run after this line.
        LayoutInflater.from(context).inflate(R.layout.grid_action_view, this, true);

        // Retrieve buttons from layout
        mButton  = (ImageView) findViewById(R.id.button);

        // Retrieve icon from layout
        mIcon  = (ImageView) findViewById(R.id.icon);

        // Retrieve text from layout
        mText = (TextView) findViewById(R.id.text);
        // Every constructor passes through here, so the text always starts with FontLoader
        // typeface 0 until setTypeface replaces it.
        mText.setTypeface(FontLoader.getTypeface(context, 0));
    }

    /**
     * Sets the button image, not the icon; use setIconResource for the icon.
     */
    public void setImageResource(int resId) {
        mButton.setImageResource(resId);
    }

    public void setIconResource(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void setTypeface(Typeface typeface) {
        mText.setTypeface(typeface);
    }

    /**
     * Returns the button image view itself, so callers can attach click listeners or change state
     * on it directly.
     */
    public ImageView getButton() {
        return mButton;
    }
}
