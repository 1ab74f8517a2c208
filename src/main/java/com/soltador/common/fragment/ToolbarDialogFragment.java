/*
 * Base for dialog fragments whose layout may hold a toolbar frame with an up button, title,
 * subtitle, next button, progress bar and refresh button. Subclasses give their layout id through
 * getLayout. onCreateView inflates that layout and binds and styles the toolbar views only if the
 * layout contains R.id.fragment_toolbar. The setters must run after onCreateView, and each returns
 * without effect when no toolbar was found. The up button's enabled state is kept as a State tag
 * on its view, which changeUpState compares against.
 */
package com.soltador.common.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import com.soltador.common.R;
import com.soltador.common.helper.FontHelper;

/**
 * Class that can be used to create a Dialog Fragment with a toolbar. This
 * toolbar can have an up arrow, a title, a sub title, a next button, a progress
 * bar and a refresh button.
 */
public abstract class ToolbarDialogFragment extends FontHandlingDialogFragment {

    private static final String TAG = "ToolbarDialogFragment";
    /**
     * Also serves as the "toolbar found" flag: while it is null, every setter returns at once.
     */
    private FrameLayout mFrame;
    private TextView mUp;
    private AppCompatImageView mImageView;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mNext;
    private ProgressBar mProgress;
    private FrameLayout mRefresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's returned view is not used; this method inflates and returns its own.
        super.onCreateView(inflater, container, savedInstanceState);
        // Turns on AppCompat's loading of vector drawables from resources before the icons below
        // are fetched.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        int layout = getLayout();

        // A value of -1 marks a subclass without a layout, and inflation stops here with this
        // message.
        if (layout == -1)
            throw new NullPointerException("Need to define a layout first in onCreateView() for all fragments extending ToolbarDialogFragment");

        View v = inflater.inflate(layout, container, false);

        // Layouts without this frame are allowed; all toolbar fields then stay null.
        if (v.findViewById(R.id.fragment_toolbar) != null) {
            mFrame = (FrameLayout) v.findViewById(R.id.fragment_toolbar);
            // setFont returns the view it styled, so the cast keeps a typed reference. The up and
            // next buttons get the light style, the title and subtitle medium.
            mUp = (TextView) setFont(getActivity(), v.findViewById(R.id.fragment_up), FontHelper.FontStyle.LIGHT);
            // The arrow is set as the start drawable, which is why changeUpState tints index 0 of
            // the relative drawables.
            Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_arrow_back_white);
            mUp.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            mTitle = (TextView) setFont(getActivity(), v.findViewById(R.id.fragment_title), FontHelper.FontStyle.MEDIUM);
            mSubTitle = (TextView) setFont(getActivity(), v.findViewById(R.id.fragment_sub_title), FontHelper.FontStyle.MEDIUM);
            mNext = (TextView) setFont(getActivity(), v.findViewById(R.id.fragment_next), FontHelper.FontStyle.LIGHT);
            mProgress = (ProgressBar) v.findViewById(R.id.fragment_progress);
            mRefresh = (FrameLayout) v.findViewById(R.id.fragment_refresh);
            mImageView = (AppCompatImageView) v.findViewById(R.id.fragment_refresh_icon);
            mImageView.setImageResource(R.drawable.ic_refresh_white);
            // SRC_IN keeps the icon's shape and paints it opaque white.
            mImageView.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_IN); // White Tint
        }

        return v;
    }

    public void setUp(int resId) {
        setUp(getString(resId));
    }

    public void setUp(String caption) {
        setUp(caption, null);
    }

    public void setUp(int resId, View.OnClickListener listener) {
        setUp(getString(resId), listener);
    }

    /**
     * A null caption hides the button. Any other caption shows it, resets its tag to ENABLED and
     * replaces its click listener; a null listener leaves no click action.
     */
    public void setUp(String caption, View.OnClickListener listener) {
        if (mFrame == null)
            return;

        if (caption == null)
            mUp.setVisibility(View.GONE);
        else {
            mUp.setText(caption);
            mUp.setTag(State.ENABLED);
            mUp.setOnClickListener(listener);
            mUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires the tag set by setUp with a non-null caption, because the current tag is cast and
     * compared first. Passing the state already held does nothing. DISABLED greys the text and
     * arrow and blocks clicks and focus; ENABLED restores white and clickability.
     */
    public void changeUpState(State state) {
        if (!((State) mUp.getTag()).equals(state)) {
            if (state == State.DISABLED) {
                mUp.setTextColor(getResources().getColor(R.color.light_grey));
                mUp.getCompoundDrawablesRelative()[0].setColorFilter(
                        new PorterDuffColorFilter(getResources().getColor(R.color.light_grey),
                                PorterDuff.Mode.SRC_IN));
                mUp.setClickable(false);
                mUp.setFocusable(false);
            } else if (state == State.ENABLED) {
                mUp.setTextColor(getResources().getColor(R.color.white));
                mUp.getCompoundDrawablesRelative()[0].setColorFilter(
                        new PorterDuffColorFilter(getResources().getColor(R.color.white),
                                PorterDuff.Mode.SRC_IN));
                mUp.setClickable(true);
                mUp.setFocusable(true);
            }
            mUp.setTag(state);
        }
    }

    /**
     * Returns a layout resource id; -1 makes onCreateView throw.
     */
    protected abstract int getLayout();

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * A null caption hides the title; setSubTitle follows the same rule for the subtitle.
     */
    public void setTitle(String caption) {
        if (mFrame == null)
            return;

        if (caption == null)
            mTitle.setVisibility(View.GONE);
        else {
            mTitle.setText(caption);
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setSubTitle(int resId) {
        setSubTitle(getString(resId));
    }

    public void setSubTitle(String subTitle) {
        if (mFrame == null)
            return;

        if (subTitle == null)
            mSubTitle.setVisibility(View.GONE);
        else {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setNext(int resId) {
        setNext(getString(resId));
    }

    public void setNext(String caption) {
        setNext(caption, null);
    }

    public void setNext(int resId, View.OnClickListener listener) {
        setNext(getString(resId), listener);
    }

    public void setNext(String caption, View.OnClickListener listener) {
        setNext(caption, listener, null, null, null, null);
    }

    public void setNext(int resId, View.OnClickListener listener, Drawable... drawables) {
        setNext(getString(resId), listener, drawables);
    }

    /**
     * Accepts up to four drawables, in start, top, end, bottom order; missing slots stay null, and
     * more than four would overrun the array. Each non-null drawable gets bounds from its
     * intrinsic size, since setCompoundDrawablesRelative uses the bounds as set. Passing one icon
     * places it at the start.
     */
    public void setNext(String caption, View.OnClickListener listener, Drawable... drawables) {
        if (mFrame == null)
            return;

        if (caption == null)
            mNext.setVisibility(View.GONE);
        else {
            mNext.setText(caption);

            Drawable[] icons = new Drawable[4];

            for (int i = 0; i < drawables.length; i++) {
                icons[i] = drawables[i];
                if (icons[i] != null) {
                    icons[i].setBounds(0, 0, icons[i].getIntrinsicWidth(), icons[i].getIntrinsicHeight());
                }
            }

            mNext.setCompoundDrawablesRelative(icons[0], icons[1], icons[2], icons[3]);
            mNext.setOnClickListener(listener);
            mNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The value only picks a mode: below 0 hides the bar, 0 to 100 shows a determinate bar, and
     * above 100 shows an indeterminate one, so 150 gives indeterminate. The number itself is never
     * written to the bar.
     */
    public void setProgress(int progress) {
        if (mFrame == null)
            return;

        if (progress < 0) {
            mProgress.setVisibility(View.GONE);
        } else if (progress >= 0 && progress <= 100) {
            mProgress.setIndeterminate(false);
            mProgress.setVisibility(View.VISIBLE);
        } else if (progress > 100) {
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A listener shows the refresh button and wires it; null hides it.
     */
    public void setRefreshButton(final View.OnClickListener listener) {
        if (mFrame == null)
            return;

        if (listener != null) {
            mRefresh.setOnClickListener(listener);
            mRefresh.setVisibility(View.VISIBLE);
        } else
            mRefresh.setVisibility(View.GONE);
    }

    /**
     * Stored as the up view's tag to record whether it is currently enabled.
     */
    protected enum State {
        DISABLED, ENABLED
    }
}
