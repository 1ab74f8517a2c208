package com.soltador.common.helper;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;

/**
 * Helper class to set global font on TextView and EditText components.
 * It will map the identity value to a corresponding font identity.
 */
public class FontHelper {

    /* Members */

    private static final String TAG = "FontHelper";

    /* Public methods */

    /**
     * Sets a given fontStyle to a given view.
     *
     * @param context The callers context
     * @param view The view to modify.
     * @param fontStyle The fontStyle to set.
     * @return Given view with font set.
     */
    public static View setFont(Context context, View view, FontStyle fontStyle) {
        // Only NullPointerException is caught, covering a null view or fontStyle; the failure is
        // logged and the view returned unchanged.
        try {
            switch (fontStyle) {
                case BOLD:
                    // TextView is checked first, and EditText extends TextView, so the EditText
                    // branch never runs; the order of these checks decides which branch is taken.
                    if (view instanceof TextView) ((TextView) view).setTypeface(FontLoader.getTypeface(context, 0));
                    else if (view instanceof EditText) ((EditText) view).setTypeface(FontLoader.getTypeface(context, 0));
                    else if (view instanceof ButtonFlat) ((ButtonFlat) view).getTextView().setTypeface(FontLoader.getTypeface(context, 0));
                    else if (view instanceof ButtonRectangle) ((ButtonRectangle) view).getTextView().setTypeface(FontLoader.getTypeface(context, 0));
                    break;
                case LIGHT:
                    // Typeface index 2 is the light font, 1 medium and 0 bold, used consistently
                    // across this class.
                    if (view instanceof TextView) ((TextView) view).setTypeface(FontLoader.getTypeface(context, 2));
                    else if (view instanceof EditText) ((EditText) view).setTypeface(FontLoader.getTypeface(context, 2));
                    else if (view instanceof ButtonFlat) ((ButtonFlat) view).getTextView().setTypeface(FontLoader.getTypeface(context, 2));
                    else if (view instanceof ButtonRectangle) ((ButtonRectangle) view).getTextView().setTypeface(FontLoader.getTypeface(context, 2));
                    break;
                case MEDIUM:
                    if (view instanceof TextView) ((TextView) view).setTypeface(FontLoader.getTypeface(context, 1));
                    else if (view instanceof EditText) ((EditText) view).setTypeface(FontLoader.getTypeface(context, 1));
                    else if (view instanceof ButtonFlat) ((ButtonFlat) view).getTextView().setTypeface(FontLoader.getTypeface(context, 1));
                    else if (view instanceof ButtonRectangle) ((ButtonRectangle) view).getTextView().setTypeface(FontLoader.getTypeface(context, 1));
                    break;
                // Views of other types are returned untouched with no font change.
                default:
                    break;
            }
        } catch (NullPointerException e){
            Log.e(TAG, "Failed to find view in layout when setting font style", e);
        }
        return view;
    }

    /**
     * Enumeration for the different font styles.
     */
    public enum FontStyle { LIGHT, MEDIUM, BOLD };


}
