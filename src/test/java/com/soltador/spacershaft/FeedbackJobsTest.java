/*
 * Checks the feedback form end to end: the Help screen's feedback item opens the form, typing
 * enables sending, and a send either reaches a locally running feedback server or fails against an
 * address nothing listens on. Both tests point the server setting (a system property) at that
 * server's address before the form opens, and the shared tearDown clears it afterwards. The send
 * helper taps send and then pumps the main looper until a new dialog appears, so the answer from
 * the background send is shown before its text is checked against the expected string.
 */
package com.soltador.spacershaft;

import static com.soltador.spacershaft.SettingsScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.cloud.Api;
import com.soltador.common.cloud.FeedbackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Feedback typed in Help's feedback form and sent reaches the feedback server (here the
 * stand-in on 127.0.0.1 that the server setting points at); its answer shows the thank-you or
 * the error.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    /**
     * Server started by each test; null once a test has stopped it, so tearDown does not stop it a
     * second time.
     */
    private FeedbackServer mServer;

    @After
    public void tearDown() {
        // Clears the setting so a later test does not send to an address left from this one.
        System.clearProperty(Api.SERVER_SETTING);
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void sentFeedbackReachesTheServerAndIsThanked() throws Exception {
        // The server's own address goes into the setting before the form opens, so the form sends
        // to this server.
        mServer = new FeedbackServer(0, null);
        System.setProperty(Api.SERVER_SETTING, mServer.getAddress());
        Activity feedback = openFeedback();

        EditText text = feedback.findViewById(R.id.feedback);
        // Before any text is typed the send button is disabled.
        assertTrue(!feedback.findViewById(R.id.send_button).isEnabled());
        text.setText("The shim view is great");
        send(feedback, R.string.ThankYouNoteKey);

        List<String> received = mServer.getFeedback();
        assertEquals(1, received.size());
        // The typed text comes first, followed by a blank line and then more content that includes
        // the app's package name.
        assertTrue(received.get(0).startsWith("The shim view is great\n\n"));
        assertTrue(received.get(0), received.get(0).contains(feedback.getPackageName()));
        // On success the form empties the text field.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void feedbackThatCannotBeSentShowsTheErrorAndKeepsTheText() throws Exception {
        // The server is started only to obtain an address, then stopped, so nothing answers there
        // and the send fails.
        mServer = new FeedbackServer(0, null);
        String address = mServer.getAddress();
        mServer.stop();
        mServer = null;
        System.setProperty(Api.SERVER_SETTING, address);
        Activity feedback = openFeedback();

        EditText text = feedback.findViewById(R.id.feedback);
        text.setText("Lost words");
        // On failure the typed text stays in the field and the field stays enabled, so the user
        // can try again.
        send(feedback, R.string.FeedbackErrorKey);
        assertEquals("Lost words", text.getText().toString());
        assertTrue(text.isEnabled());
    }

    private static Activity openFeedback() throws Exception {
        Activity help = SettingsScreens.help();
        HelpJobsTest.tapItem(help, R.id.helpGridView, R.string.FeedbackFormKey);
        // The form is started for a result, so it is read from the for-result queue rather than
        // the plain started-activity queue.
        Intent intent = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals("com.soltador.common.activity.GiveFeedbackActivity", intent.getComponent().getClassName());
        return SettingsScreens.open(intent);
    }

    /** Taps send and waits (bounded) for the answer's snackbar, which must show expectedRes. */
    private static void send(Activity feedback, int expectedRes) throws InterruptedException {
        // The dialog showing before the tap; the loop below waits for a different one to appear.
        Dialog before = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.send_button).performClick();
        // Waits at most 10 seconds. Each pass runs queued main-thread work and sleeps briefly so
        // the background send can finish.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idle();
        Dialog snackbar = ShadowDialog.getLatestDialog();
        // Fails here if the wait timed out before a new dialog appeared.
        assertTrue(snackbar != before);
        // The snackbar is read as the latest dialog, and its text view must show expectedRes.
        assertEquals(feedback.getString(expectedRes), ((TextView) snackbar.findViewById(R.id.text)).getText().toString());
    }
}
