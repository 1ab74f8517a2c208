package com.soltador.common.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.soltador.common.helper.FontHelper;

/**
 * Base fragment counterpart that takes the context from the view itself.
 */
public class FontHandlingFragment extends Fragment {

    /**
     * Sets {@code view} and it's decendants with the {@code style} that gets retrieved via {@link FontHelper}.
     * @param view The parent or actual view to set.
     * @param style The font style to apply
     * @return the {@code view} with the adapted font style
     */
    protected View setFont(View view, FontHelper.FontStyle style) {
        // Uses the view's context, so it works for any inflated view whether or not the fragment
        // is attached yet.
        FontHelper.setFont(view.getContext(), view, style);
        return view;
    }
}
