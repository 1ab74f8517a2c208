/*
 * Shows a help cell made of a button image, an overlay image and a text view that holds an
 * optional header and title on separate lines. Inflating grid_help_view in init fills the view
 * fields, so every setter relies on the constructor having run first. setHeader and setTitle each
 * store a resolved string, or null for resource id 0, and then rebuild the whole description from
 * both stored values. This lets the two be called in any order and lets either one be cleared on
 * its own.
 */
package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltador.common.R;

public class GridHelpView extends LinearLayout {

    // Images
    private ImageView mButtonView;
    private ImageView mOverlayView;

    // Description
    private SKFTextView mDescriptionView;

    // Descriptions
    private String mTitle;
    /**
     * Both strings stay null until their setter receives a non-zero resource id; null means that
     * part is left out of the description.
     */
    private String mHeader;

    /**
     * Constructor
     * @param context
     */
    public GridHelpView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public GridHelpView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GridHelpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflate and initialize layout.
     *
     * @param context
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.grid_help_view, this, true);

        // Retrieve view elements from layout
        // Buttons
        mOverlayView = (ImageView) findViewById(R.id.overlay);
        mButtonView  = (ImageView) findViewById(R.id.button);

        // Info text
        mDescriptionView = (SKFTextView) findViewById(R.id.description);
    }

    /**
     * Shows header and title, one per line, in the description view.
     */
    private void updateDescription() {

        // Combine descriptions
        String description;
        // A null header yields the title alone, which is itself null when both are unset; for
        // header "Step 1" and title "Calibrate" the last branch gives "Step 1\nCalibrate".
        if (mHeader == null) {
            description = mTitle;
        } else if (mTitle == null) {
            description = mHeader;
        } else {
            description = mHeader + "\n" + mTitle;
        }

        // Set as description
        mDescriptionView.setText(description);
    }

    public void setImageResource(int resId) {
        mButtonView.setImageResource(resId);
    }

    public View getImageView() {
        return mButtonView;
    }

    public void setOverlayImageResource(int resId) {
        mOverlayView.setImageResource(resId);
    }

    public void setHeader(int resId) {
        if (resId == 0) {
            mHeader = null;
        } else {
            mHeader = getContext().getResources().getString(resId);
        }
        updateDescription();
    }

    public void setTitle(int resId) {
        if (resId == 0) {
            mTitle = null;
        } else {
            mTitle = getContext().getResources().getString(resId);
        }
        updateDescription();
    }
}
