package com.soltador.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The shared toolbar of the ToolbarActivity screens, on the help screen of the app (the real
 * SpacerApplication from the manifest): its title, the hidden sub title, and its back arrow.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.soltador.common.application.AnalyticsEnabledApplication.class)
public class FrameworkToolbarTest {

    @Test
    public void helpScreenShowsItsTitleAndItsBackArrowGoesBack() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity help = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = help.findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);
        assertEquals(help.getString(R.string.HelpKey), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.sub_title).getVisibility());
        assertTrue(help.getSupportActionBar().isShowing());

        ImageButton up = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = (ImageButton) toolbar.getChildAt(i);
            }
        }
        assertNotNull("the toolbar shows a back arrow", up);
        assertFalse(help.isFinishing());
        up.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
    }

    @Test
    public void feedbackScreenBackCaptionGoesBack() {
        GiveFeedbackActivity feedback = Robolectric.buildActivity(GiveFeedbackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = feedback.findViewById(R.id.title);
        assertEquals(feedback.getString(R.string.FeedbackFormKey), title.getText().toString());
        TextView back = feedback.findViewById(R.id.back_text);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(feedback.getString(R.string.MainMenuKey), back.getText().toString());
        assertEquals(View.GONE, feedback.findViewById(R.id.right_action).getVisibility());

        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedback.isFinishing());
    }
}
