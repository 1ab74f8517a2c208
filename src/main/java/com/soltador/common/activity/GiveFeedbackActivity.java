/*
 * Hosts a feedback form fragment and sends what the user types to a remote API, together with
 * device details. onCreate attaches the fragment only once, and the activity receives the
 * fragment's send callback as its listener. onSendFeedback disables the form, appends system
 * information to the text and runs an asynchronous task. When the task completes it re-enables the
 * form, clears the form on an HTTP 200 result and reports the outcome in a snackbar dialog. Back
 * presses pop fragment back-stack entries before they leave the activity.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.cloud.Api;
import com.soltador.common.fragment.GiveFeedbackFragment;
import com.soltador.common.util.SystemInformationBuilder;
import com.soltador.common.widget.MySnackbar;
import com.soltador.utilities.Log;

public class GiveFeedbackActivity extends ToolbarActivity
   implements GiveFeedbackFragment.GiveFeedbackFragmentListener
{
   private static final String TRANSITION_NAME = "give_feedback";
   private static final String TAG = GiveFeedbackActivity.class.getSimpleName();
   private GiveFeedbackFragment mGiveFeedbackFragment;
   private MySnackbar mInfoSnackbar;

   /**
    * Starts this screen so that the caller later gets onActivityResult with the given request
    * code; the attached bundle carries no extras.
    */
   public static void startActivityForResult(AppCompatActivity activity, View view, int requestCode)
   {
      Intent intent = new Intent(activity, GiveFeedbackActivity.class);
      Bundle b = new Bundle();
      intent.putExtras(b);

      activity.startActivityForResult(intent, requestCode);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_feedback);

      //
      // Lock screen orientation
      //

      if (getResources().getBoolean(R.bool.landscapeOnly))
      {
         // Applied only when the landscapeOnly resource is true, and applied again in
         // onConfigurationChanged so the lock survives configuration changes that do not recreate
         // the activity.
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }

      //
      // Keep keyboard hidden when opening feedback screen
      //

      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

      //
      // Initialize local state
      //

      setToolbar();
      // After a recreate the fragment manager has already restored the fragment, so looking it up
      // by tag first keeps a second copy from being added on top of it.
      mGiveFeedbackFragment =
         (GiveFeedbackFragment) getSupportFragmentManager().findFragmentByTag(GiveFeedbackFragment.TAG);

      if (mGiveFeedbackFragment == null)
      {
         mGiveFeedbackFragment = GiveFeedbackFragment.newInstance();
         getSupportFragmentManager().beginTransaction()
            .add(R.id.container, mGiveFeedbackFragment, GiveFeedbackFragment.TAG).commit();
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);

      // Same check as in onCreate, so the sensor-landscape lock stays in place while this instance
      // lives through a configuration change.
      if (getResources().getBoolean(R.bool.landscapeOnly))
      {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
   }

   private void setToolbar()
   {
      //
      // Initialize toolbar
      //

      setupToolbar(true);
      setToolbarTitle(getResources().getString(R.string.FeedbackFormKey));
      setToolbarSubTitle(null);
      setBackText(getString(R.string.MainMenuKey));
   }

   @Override public void onBackPressed()
   {
      // Counts entries on the framework fragment manager's back stack; at zero the press falls
      // through to the default handling.
      int backStackCount = getFragmentManager().getBackStackEntryCount();

      //
      // If there are any items in the back stack, pop one off
      //

      if (backStackCount > 0)
      {
         //
         // If popping off the last item in back stack, hide the back arrows,
         // and remove the sub title.
         //

         if (backStackCount <= 1)
         {
            // With one entry left, popping it returns to the root screen, so the up arrow and the
            // subtitle are cleared first.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            setToolbarSubTitle(null);
         }

         getFragmentManager().popBackStack(); // pop one off back stack..
      }
      else
      {
         super.onBackPressed();
      }
   }

   /**
    * Only this status counts as success in onSendFeedback; any other code, or a null result, shows
    * the error snackbar.
    */
   private static final int HTTP_STATUS_OK = 200;

   @Override
   public void onSendFeedback(final String text)
   {
      // Stays disabled until the task's onPostExecute runs, so the form cannot be sent again while
      // a request is in flight.
      mGiveFeedbackFragment.enableFeedback(false);

      SystemInformationBuilder builder =
         new SystemInformationBuilder(this);
		builder.add(this)
             .add(getResources().getConfiguration().locale)
             .addSystem();

      // The body is the user's text, a blank line, then the builder output; for "Great app" it
      // starts "Great app\n\n" followed by the activity, locale and system details.
      String feedbackText = text + "\n\n" + builder.build();
		
      if (feedbackText.length() > 0)
      {
         new Api.FeebackTask()
         {
            @Override
            protected void onPostExecute(Integer i)
            {
               super.onPostExecute(i);

               // Re-enabled on every outcome, success or failure alike.
               mGiveFeedbackFragment.enableFeedback(true);

               if (i != null)
               {
                  switch (i)
                  {
                     case HTTP_STATUS_OK:

                        // isFinishing keeps a dialog window from being shown for an activity that
                        // is already closing.
                        if (!isFinishing())
                        {
                           showSnackBar(getString(R.string.ThankYouNoteKey));
                        }

                        // Only a 200 result clears the form; on failure the text stays in place
                        // for another attempt.
                        mGiveFeedbackFragment.resetForm();

                        break;

                     default:

                        if (!isFinishing())
                        {
                           showSnackBar(getString(R.string.FeedbackErrorKey));
                        }

                        break;
                  }
               }
               else if (!isFinishing())
               {
                  // A null result is handled the same way as a failed status code.
                  showSnackBar(getString(R.string.FeedbackErrorKey));
               }
            }
         }.execute(feedbackText);
      }
   }

   /**
    * Builds a new MySnackbar on each call and keeps it in mInfoSnackbar so that the Done click
    * listener can reach it. That click removes the hide listener that is set below.
    */
   private void showSnackBar(final String text)
   {
      //
      // Create SnackBar
      //

      mInfoSnackbar =
         new MySnackbar(this, text, getResources().getString(R.string.DoneKey),
                        new View.OnClickListener()
                        {
                           @Override public void onClick(View v)
                           {
                              mInfoSnackbar.setOnhideListener(null);
                           }
                        });

      //
      // Add on hide listener
      //

      mInfoSnackbar.setOnhideListener(new MySnackbar.OnHideListener()
      {
         @Override public void onHide()
         {
            Log.i(TAG, "onHide");
         }
      });

      //
      // Show and clear the DIM_BEHIND flag if set
      //

      mInfoSnackbar.setCanceledOnTouchOutside(false);
      // Clearing FLAG_DIM_BEHIND leaves the screen behind the snackbar undimmed, and with
      // canceled-on-touch-outside turned off, a touch outside does not dismiss it.
      mInfoSnackbar.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      mInfoSnackbar.show();
   }
}
