package com.soltador.common.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.common.R;
import com.soltador.common.analytics.AnalyticsHelper;
import com.soltador.common.application.AnalyticsEnabledApplication;
import com.soltador.common.helper.FontHelper;

/**
 * Base of the screens with the app's toolbar (layout activity_toolbar, included by each screen's
 * layout): a back caption on the left, a title and a sub title, and an action on the right.
 * Setting a caption or title to null hides it.
 */
public class ToolbarActivity extends PermissionsHandlingActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mBackText;
    private TextView mRightAction;

    /**
     * Makes the layout's toolbar the action bar. With homeAsUp its navigation arrow is shown, and
     * tapping it goes back.
     */
    protected void setupToolbar(boolean homeAsUp) {
        // Call this after setContentView and before any setter below. Until then the view fields
        // are null and the setters throw.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) FontHelper.setFont(this, mToolbar.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);
        mSubTitle = (TextView) FontHelper.setFont(this, mToolbar.findViewById(R.id.sub_title), FontHelper.FontStyle.LIGHT);
        mBackText = (TextView) FontHelper.setFont(this, mToolbar.findViewById(R.id.back_text), FontHelper.FontStyle.LIGHT);
        mRightAction = (TextView) FontHelper.setFont(this, mToolbar.findViewById(R.id.right_action), FontHelper.FontStyle.LIGHT);

        setSupportActionBar(mToolbar);
        // The title is shown in the layout's own views, not in the action bar's.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The arrow and the back caption take the same path as the back button, so any
            // onBackPressed override applies to all three.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        setText(mTitle, title);
    }

    public void setToolbarSubTitle(int resId) {
        setToolbarSubTitle(getString(resId));
    }

    public void setToolbarSubTitle(String subTitle) {
        setText(mSubTitle, subTitle);
    }

    /** Shows a back caption that goes back when tapped. */
    public void setBackText(String text) {
        setBackText(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setBackText(String text, View.OnClickListener listener) {
        setText(mBackText, text);
        // The listener is set even when a null text hides the caption.
        mBackText.setOnClickListener(listener);
    }

    public void setRightAction(String text, View.OnClickListener listener) {
        setText(mRightAction, text);
        mRightAction.setOnClickListener(listener);
    }

    public AnalyticsHelper getAnalytics() {
        // The application class must extend AnalyticsEnabledApplication, or this cast throws.
        return ((AnalyticsEnabledApplication) getApplication()).getAnalyticsHelper();
    }

    private static void setText(TextView view, String text) {
        // Only null hides the view. An empty string keeps it visible with no text.
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
