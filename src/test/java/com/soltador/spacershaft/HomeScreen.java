package com.soltador.spacershaft;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts the app as the phone's launcher does and reads what the home screen shows.
 */
final class HomeScreen {

    private HomeScreen() {
    }

    /** The intent a launcher sends: the manifest's MAIN/LAUNCHER activity of this package. */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when the package has no launcher activity; startController then fails on
        // the missing component.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the activity of the given intent and waits until the report grid is filled. */
    static GridActivity start(Intent intent) throws ClassNotFoundException {
        return startController(intent).get();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<GridActivity> startController(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked: a launcher activity that is not a GridActivity fails only where
        // the result is used as one.
        Class<GridActivity> activityClass = (Class<GridActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<GridActivity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        waitForGrid(controller.get());
        return controller;
    }

    /** Idles the main looper until the grid's loader has delivered its rows and they are laid out. */
    static GridView waitForGrid(GridActivity activity) {
        GridView grid = activity.findViewById(com.soltador.common.R.id.reportGridView);
        // After 10 s the loop just stops without failing; a grid that never fills then surfaces as
        // a failed assertion in the caller.
        long end = System.currentTimeMillis() + 10000;
        // Rows in the adapter are not enough; tap() needs laid-out children, hence the child count
        // check too.
        while ((grid.getAdapter() == null || grid.getAdapter().getCount() == 0 || grid.getChildCount() == 0)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Idling alone runs only what is already posted; the short sleep gives work off the
            // main thread time to post its result.
            sleep();
        }
        // One more idle so tasks posted by the last delivery run, also when the loop ends on its
        // first check.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /** Taps the grid cell with the given id (an action id, or a report's row id). */
    static void tap(GridActivity activity, long id) {
        GridView grid = waitForGrid(activity);
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if (grid.getAdapter().getItemId(position) == id) {
                // Child views are indexed from the first visible position, not from the adapter's
                // position 0.
                View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
                grid.performItemClick(cell, position, id);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing tile or report fails the test instead of passing silently.
        throw new AssertionError("no grid cell with id " + id);
    }

    /** Saves a report row as the measure screen's DAO does and returns its id. */
    static long saveReport(String name, boolean unread) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date", System.currentTimeMillis());
        values.put("created_at", System.currentTimeMillis());
        values.put("unread", unread ? 1 : 0);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(ReportsProvider.REPORTS_URI, values);
        // The provider's returned URI ends in the new row id.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** The texts of all TextViews shown on the activity's screen, in drawing order. */
    static List<String> texts(GridActivity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown() is false for a hidden view or one under a hidden parent, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so the list holds only visible words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lays the screen out at the display's size and draws it into a PNG file. */
    static void writePng(GridActivity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // EXACTLY forces the full display size, whatever the decor view would ask for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless; the quality argument is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interrupt flag is set again rather than swallowed.
            Thread.currentThread().interrupt();
        }
    }
}
