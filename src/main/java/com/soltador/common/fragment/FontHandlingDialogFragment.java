package com.soltador.common.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.soltador.common.helper.FontHelper;

/**
 * Base dialog fragment that gives subclasses one call to apply a FontHelper style to a view tree.
 */
public class FontHandlingDialogFragment extends DialogFragment {

    /**
     * Sets {@code view} and it's decendants with the {@code style} that gets retrieved via {@link FontHelper}.
     * @param view The parent or actual view to set.
     * @param style The font style to apply
     * @return the {@code view} with the adapted font style
     */
    protected View setFont(Context context, View view, FontHelper.FontStyle style) {
        // The context is passed in explicitly, so this can run before the fragment is attached.
        FontHelper.setFont(context, view, style);
        return view;
    }
}
