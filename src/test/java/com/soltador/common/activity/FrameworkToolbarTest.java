/*
 * Checks the shared toolbar on two app screens under Robolectric: the help screen's title, hidden
 * sub title and back arrow, and the feedback screen's back caption. The help test reaches its
 * screen as a user would. tapHomeTile starts the launcher activity, waits for the home grid to
 * show the help tile, clicks it and returns the intent that the click started. Each test idles the
 * main looper after setup and after each click, so queued layout and finish work runs before the
 * asserts. An activity that is finishing after a back tap shows that the tap navigated back.
 */
package com.soltador.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.spacershaft.GridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared toolbar of the ToolbarActivity screens, on screens of the app (the real
 * SpacerApplication from the manifest): the help screen opened from its home tile (title, hidden
 * sub title, back arrow) and the feedback screen (back caption).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkToolbarTest {

    @Test
    public void helpScreenShowsItsTitleAndItsBackArrowGoesBack() throws InterruptedException {
        // Building from the grid's own started intent gives the help screen exactly the extras the
        // home tile puts on it.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, tapHomeTile(CommonReportGridFragment.ACTION_HELP)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = help.findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);
        assertEquals(help.getString(R.string.HelpKey), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.sub_title).getVisibility());
        assertTrue(help.getSupportActionBar().isShowing());

        // The navigation button carries no id here, so it is found as the toolbar's ImageButton
        // child; if there were several, the last one found wins.
        ImageButton up = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = (ImageButton) toolbar.getChildAt(i);
            }
        }
        assertNotNull("the toolbar shows a back arrow", up);
        // Checked before the click so that the later isFinishing shows the tap, not setup, ended
        // the screen.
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

    /** Starts the app as the launcher does, taps the home grid's tile and returns what it starts. */
    private static Intent tapHomeTile(long tileId) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, launcher).setup().get();
        GridView tiles = grid.findViewById(R.id.reportGridView);
        // position stays -1 until the tile is both in the adapter and laid out; each round idles
        // the looper and sleeps 10 ms so background loading can deliver, giving up after 10
        // seconds.
        int position = -1;
        for (long end = System.currentTimeMillis() + 10000; position < 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (int i = 0; tiles.getAdapter() != null && i < tiles.getAdapter().getCount(); i++) {
                // The child-count check makes sure getChildAt(position) below has a view, since
                // the adapter index is used directly as the child index.
                if (tiles.getAdapter().getItemId(i) == tileId && i < tiles.getChildCount()) {
                    position = i;
                }
            }
        }
        tiles.performItemClick(tiles.getChildAt(position), position, tileId);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent instead of launching it, so the caller builds the
        // target activity from it.
        return shadowOf(grid).getNextStartedActivity();
    }
}
