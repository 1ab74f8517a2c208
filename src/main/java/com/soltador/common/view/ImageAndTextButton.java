/*
 * A material rectangle button whose content is a centred horizontal row of an optional icon
 * followed by a two-line bold label. The setAttributes override first lets the parent apply its
 * own attributes, then builds the row and reads the custom text and iconImage attributes from the
 * res-auto namespace. The public setters return early while the icon and label views are still
 * null, that is, before setAttributes has built them. For both text and icon, -1 stands for "no
 * resource".
 */
package com.soltador.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.utils.Utils;
import com.gc.materialdesign.views.ButtonRectangle;
import com.soltador.utilities.Log;

public class ImageAndTextButton extends ButtonRectangle {

    private static final String TAG = ImageAndTextButton.class.getSimpleName();

    private static final int OUTER_MARGIN_LEFT = 4; // in dp
    private static final int OUTER_MARGIN_RIGHT = 4; // in dp

    private static final int ICON_MARGIN_END = 4; // in dp
    private static final int ICON_ID = 1;

    /**
     * Custom attributes are looked up in this res-auto namespace, not in the android one.
     */
    private static final String CUSTOM_XML = "http://schemas.android.com/apk/res-auto";
    private static final String ICON_ATTRIBUTE = "iconImage";
    private static final String TEXT_ATTRIBUTE = "text";

    private ImageView iconView;
    private TextView textView;

    private int mTextResource = -1;
    private int mIonResource = -1;


    public ImageAndTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void setAttributes(AttributeSet attrs) {

        super.setAttributes(attrs);

        // Order matters: the views must exist before the two attribute readers write text and an
        // icon into them.
        createViews();
        setTextAttributes(attrs);
        setIconAttributes(attrs);

    }

    private void createViews() {

        // Create outer layout
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int outerMarginLeft = Utils.dpToPx(OUTER_MARGIN_LEFT, getResources());
        final int outerMarginRight = Utils.dpToPx(OUTER_MARGIN_RIGHT, getResources());
        layoutParams.setMargins(outerMarginLeft, 0, outerMarginRight, 0);
        // -1 is RelativeLayout.TRUE, so the row is centred in the button both ways; the 4 dp side
        // margins keep it off the edges.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        layout.setLayoutParams(layoutParams);

        addView(layout);


        // Create ImageView
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final int indent = Utils.dpToPx(ICON_MARGIN_END, getResources());
        imageLayoutParams.setMarginEnd(indent);
        iconView = new ImageView(getContext());
        iconView.setId(ICON_ID);
        iconView.setLayoutParams(imageLayoutParams);
        layout.addView(iconView);

        // Create TextView
        textView = new TextView(getContext());
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        // Always reserves two lines, so one-line and two-line labels give buttons of equal height.
        textView.setLines(2);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(textLayoutParams);
        layout.addView(textView);
    }

    private void setTextAttributes(AttributeSet attrs) {

        String text = null;

        // A resource reference such as @string/x gives its id, which is then resolved to the
        // string. A literal such as "Save" gives -1 and is read as plain text instead. With no
        // attribute, both lookups come back empty and the label is left unset.
        final int textResId = attrs.getAttributeResourceValue(CUSTOM_XML, TEXT_ATTRIBUTE, -1);
        mTextResource = textResId;
        if (mTextResource != -1) {
            text = getResources().getString(mTextResource);
        } else {
            text = attrs.getAttributeValue(CUSTOM_XML, TEXT_ATTRIBUTE);
        }

        if (text != null) {
            textView.setText(text);
        }
    }

    private void setIconAttributes(AttributeSet attrs) {

        // Get icon resource
        int iconResource = attrs.getAttributeResourceValue(CUSTOM_XML, ICON_ATTRIBUTE, -1 );
        // -1 means the attribute is absent or not a resource reference; in that case the icon is
        // GONE, so the label alone is centred.
        mIonResource = iconResource;
        Log.d(TAG, "iconResource: " + iconResource);

        // Set image view
        if (iconResource != -1) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResource);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }


    @Override
    public void setTextColor(int color) {
        if (null == textView) {
            return;
        }
        // TODO: take into account different states
        textView.setTextColor(color);
    }

    @Override
    public void setText(String text)  {
        if (null == textView) {
            return;
        }
        // TODO: care about resources
        textView.setText(text);
    }

    public void setIcon(int iconResId) {
        // Stores the id even when the icon view does not exist yet and the call returns early; -1
        // hides the icon, and any other value is shown as an image resource.
        mIonResource = iconResId;
        if (null == iconView) {
            return;
        }

        // Set image view
        if (-1 == iconResId) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(mIonResource);
        }
    }

    public void setTypeface(Typeface typeface) {
        // A null typeface is ignored, leaving the current one in place.
        if ((null == typeface) || (null == textView)) {
            return;
        }
        textView.setTypeface(typeface);
    }

    public void setTextSize(float size) {
        if (null == textView) {
            return;
        }
        textView.setTextSize(size);
        // TODO: remeasure layout
    }

    public void onCreateView() { }

}
