/*
 * Shows a news promotion inside a toolbar dialog fragment: it takes its root view from the
 * superclass and applies the same FontLoader typeface to three text views. It makes links in the
 * body text clickable and sets the toolbar to a Done action with a News title and no subtitle. A
 * tap on the view with id fragment_up finishes the hosting activity, which closes the promo when
 * VerticalAppPromoActivity hosts it.
 */
package com.soltador.common.news;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.ToolbarDialogFragment;
import com.soltador.utilities.FontLoader;

public class VerticalAppPromoFragment extends ToolbarDialogFragment implements View.OnClickListener {
    public static final String TAG = "VerticalAppPromoFragment";

    public static VerticalAppPromoFragment newInstance() {
        final VerticalAppPromoFragment fragment = new VerticalAppPromoFragment();
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_vertical_promo;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The three lookups expect the inflated layout to contain these ids; a missing one makes
        // findViewById return null and the following setTypeface call throw.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final TextView appNameView = (TextView)rootView.findViewById(R.id.vertical_app_name);
        appNameView.setTypeface(FontLoader.getTypeface(this.getActivity(), 1));
        final TextView appPromoView = (TextView)rootView.findViewById(R.id.vertical_app_promo);
        appPromoView.setTypeface(FontLoader.getTypeface(this.getActivity(), 1));
        final TextView textView = (TextView)rootView.findViewById(R.id.vertical_app_text);
        textView.setTypeface(FontLoader.getTypeface(this.getActivity(), 1));
        // LinkMovementMethod lets the user follow links embedded in the text instead of the text
        // view ignoring taps on them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Registers this fragment as the listener handed to setUp along with the Done label;
        // onClick then acts only on the fragment_up id.
        setUp(getString(R.string.DoneKey), this);
        setTitle(getString(R.string.NewsKey));
        setSubTitle(null);
        return rootView;
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.fragment_up) {
            this.getActivity().finish();
        }
    }
}
