/*
 * Walks the Help screen's grids: each item is found by its visible title and tapped, and the
 * activity it starts is checked by class name and then opened so its content can be inspected. The
 * content is a WebView's last loaded asset URL, a video's raw resource name, a store or web
 * intent, or the debug screen's list of stored exceptions. tapItem searches every view carrying
 * the grid id, not only the first, and is also used by the feedback tests. Assets that the pages
 * point at are checked for existence by opening them from the application's AssetManager.
 */
package com.soltador.spacershaft;

import static com.soltador.spacershaft.SettingsScreens.idle;
import static com.soltador.spacershaft.SettingsScreens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltador.common.R;
import com.soltador.common.activity.CommonAppsActivity;
import com.soltador.common.debug.TKSAExceptionHandler;
import com.soltador.utilities.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Help, opened from the home tile; each of its items starts what it should.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    @Test
    public void instructionsForUseShowTheInstructionsPage() throws Exception {
        Activity ifu = follow(SettingsScreens.help(), R.id.helpGridView, R.string.HelpInstructionsForUseKey,
                "com.soltador.common.activity.IfuActivity");
        // The page is loaded from the packaged assets under the en folder.
        assertEquals("file:///android_asset/en/ifu/index.html", url(ifu));
        assertEquals(ifu.getString(R.string.HelpInstructionsForUseKey), text(ifu, R.id.title));
    }

    @Test
    public void deviceManualsShowTheirDevicesManual() throws Exception {
        Activity help = SettingsScreens.help();
        // Both manuals come from the same Help activity instance and start the same activity
        // class; only the loaded URL tells them apart.
        Activity manual51 = follow(help, R.id.helpGridView, R.string.DeviceNameTksa51Key,
                "com.soltador.common.activity.DeviceManualActivity");
        assertEquals("file:///android_asset/en/manual51/index.html", url(manual51));
        Activity manual71 = follow(help, R.id.helpGridView, R.string.DeviceNameTksa71Key,
                "com.soltador.common.activity.DeviceManualActivity");
        assertEquals("file:///android_asset/en/manual71/index.html", url(manual71));
        // Confirms that the manual page is really packaged, not only that the URL names it.
        assertTrue(exists("en/manual71/index.html"));
    }

    @Test
    public void appsListOpensAnAppInTheStore() throws Exception {
        Activity apps = follow(SettingsScreens.help(), R.id.helpGridView, R.string.AppListTitleKey,
                "com.soltador.common.activity.CommonAppsActivity");
        apps.findViewById(R.id.softFootApp).performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is identified only by the package id at the end of its data string.
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=com.soltador.softfoot"));
    }

    @Test
    public void appsListShowsOneListAfterTheScreenIsRecreated() throws Exception {
        Activity help = SettingsScreens.help();
        tapItem(help, R.id.helpGridView, R.string.AppListTitleKey);
        Intent intent = shadowOf(help).getNextStartedActivity();
        // The apps screen is built from the intent the tap produced, so the controller can
        // recreate it the way a configuration change would.
        ActivityController<CommonAppsActivity> controller = Robolectric.buildActivity(CommonAppsActivity.class, intent).setup();
        controller.recreate();
        idle();
        // After recreation exactly one fragment must remain; a second fragment added on recreate
        // would fail this.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void supportAndDistributorOpenTheirPages() throws Exception {
        Activity help = SettingsScreens.help();
        tapItem(help, R.id.helpGridView, R.string.HelpRequestSupportKey);
        // The support item opens a view intent whose data is its help-centre page; the distributor
        // item is checked only by host.
        assertEquals(Uri.parse("https://support.maker.example/hc/en-us"), shadowOf(help).getNextStartedActivity().getData());
        tapItem(help, R.id.helpGridView, R.string.HelpFindADistributorKey);
        assertEquals("www.maker.example", shadowOf(help).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void aVideoPlaysItsRawResource() throws Exception {
        Activity video = follow(SettingsScreens.help(), R.id.videoGridView, R.string.TKSAVideoTitleMagnetBracketKey,
                "com.soltador.instructions.VideoActivity");
        assertEquals("mounting_magnetbracketoncoupling", video.getIntent().getStringExtra("video"));
        // getIdentifier returns 0 when no raw resource has that name, so a non-zero result proves
        // that the video file is packaged.
        assertTrue(video.getResources().getIdentifier("mounting_magnetbracketoncoupling", "raw", video.getPackageName()) != 0);
        assertEquals(video.getString(R.string.TKSAVideoTitleMagnetBracketKey),
                ((androidx.appcompat.widget.Toolbar) video.findViewById(R.id.toolbar)).getSubtitle().toString());
    }

    @Test
    public void legalShowsEachPage() throws Exception {
        Activity legal = follow(SettingsScreens.help(), R.id.helpGridView, R.string.HelpLegalKey,
                "com.soltador.common.activity.LegalActivity");
        // Terms and conditions is the page loaded first; each button then replaces it, and url
        // reads whichever page was loaded last.
        assertEquals("file:///android_asset/en/legal/LegalTermsConditions.html", url(legal));
        legal.findViewById(R.id.privacy_policy).performClick();
        assertEquals("file:///android_asset/en/legal/LegalPrivacyPolicy.html", url(legal));
        legal.findViewById(R.id.ownership).performClick();
        assertEquals("file:///android_asset/en/legal/LegalOwnership.html", url(legal));
        for (String page : new String[]{"LegalTermsConditions", "LegalPrivacyPolicy", "LegalOwnership"}) {
            assertTrue(page, exists("en/legal/" + page + ".html"));
        }
    }

    @Test
    public void sixToolbarTapsOpenTheDebugScreenWithTheStoredException() throws Exception {
        // A crash on a background thread earlier, stored by the app's exception handler
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("sensor lost");
        });
        // Starting the thread and joining it makes the uncaught exception happen before Help
        // opens, so the debug screen already has it stored.
        crash.start();
        crash.join();
        Activity help = SettingsScreens.help();
        // Five toolbar taps start nothing; the sixth opens the debug screen.
        for (int i = 0; i < 5; i++) {
            help.findViewById(R.id.toolbar).performClick();
        }
        assertNull(shadowOf(help).getNextStartedActivity());
        help.findViewById(R.id.toolbar).performClick();
        Activity debug = SettingsScreens.open(shadowOf(help).getNextStartedActivity());

        LinearLayout holder = debug.findViewById(R.id.exceptions_holder);
        // One stored crash gives exactly one row, and the row's text ends with the exception
        // message.
        assertEquals(1, holder.getChildCount());
        TextView row = (TextView) holder.getChildAt(0);
        assertTrue(row.getText().toString().endsWith("sensor lost"));
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("IllegalStateException"));
        // The negative button removes the stored exceptions: both the row and the stored list must
        // end up empty.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, holder.getChildCount());
        assertTrue(TKSAExceptionHandler.readExceptionsFromPrefs(debug).isEmpty());

        // Logging on sets the app's log level to verbose
        ((CheckBox) debug.findViewById(R.id.logging_checkbox)).performClick();
        // The checkbox stores its state under the logging key in the default preferences, and Log
        // reports itself enabled.
        assertTrue(prefs().getBoolean("logging", false));
        assertTrue(Log.isEnabled());
    }

    /** Taps the grid item titled titleRes and opens the activity it starts. */
    private static Activity follow(Activity help, int gridId, int titleRes, String expectedClass) throws Exception {
        // Taps the item, reads the activity it started, checks its class, then creates and shows
        // that activity.
        tapItem(help, gridId, titleRes);
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(expectedClass, intent.getComponent().getClassName());
        return SettingsScreens.open(intent);
    }

    /**
     * Finds the first cell, across all grids with gridId, whose description ends with the title,
     * and clicks it the way the grid's own click handling would. The loop covers only the cells
     * that exist as child views. Throws AssertionError when no cell matches.
     */
    static void tapItem(Activity help, int gridId, int titleRes) {
        String title = help.getString(titleRes);
        for (View gridView : gridViews(help, gridId)) {
            GridView grid = (GridView) gridView;
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                String description = ((TextView) cell.findViewById(R.id.description)).getText().toString();
                if (description.endsWith(title)) {
                    // Child indexes count only visible cells, so the adapter position adds the
                    // first visible position; for example, first visible 4 and child 2 gives
                    // position 6.
                    int position = grid.getFirstVisiblePosition() + i;
                    // Passes the adapter's id for that position so the item listener gets the same
                    // id a real tap would give it.
                    grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no help item " + title);
    }

    /**
     * findViewById returns only the first match, so the whole tree below the decor view is
     * searched to collect every view with the id.
     */
    private static List<View> gridViews(Activity activity, int id) {
        List<View> found = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    /**
     * Depth-first and pre-order: the view is checked before its children, so matches come out in
     * layout order.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static String url(Activity activity) {
        // Reads the URL the Robolectric shadow recorded for the last load, so it reflects the page
        // shown after any button taps.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean exists(String asset) {
        try {
            // Opening a missing asset throws IOException, which becomes false; an asset that
            // exists is closed again right away.
            RuntimeEnvironment.getApplication().getAssets().open(asset).close();
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
