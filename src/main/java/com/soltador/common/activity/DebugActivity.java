/*
 * Sets up the debug screen in onCreate: a toolbar whose back caption leads to Help, the package's
 * versionName and versionCode, a checkbox bound to the "logging" preference, and the list of
 * stored exceptions. showExceptions rebuilds that list from TKSAExceptionHandler's store each time
 * it runs. showException's Delete button removes one entry and then calls showExceptions, so the
 * rows match the store again.
 */
package com.soltador.common.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.debug.TKSAException;
import com.soltador.common.debug.TKSAExceptionHandler;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.utilities.Log;

import java.util.List;

/**
 * Hidden debug screen (six taps on the help toolbar): the app's version, the "logging" preference
 * that TksaApplication turns into the log level, and the uncaught exceptions that
 * TKSAExceptionHandler stored; a tap on one shows it in full and lets it be deleted.
 */
public class DebugActivity extends ToolbarActivity
{
   private static final String TAG = DebugActivity.class.getSimpleName();
   /**
    * Title and delete label are literal strings, not resources, so they are not translated.
    */
   private static final String TITLE = "Debug";
   private static final String DELETE = "Delete";

   private LinearLayout mExceptionsHolder;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_debug);

      setupToolbar(true);
      setBackText(getString(R.string.HelpKey));
      setToolbarTitle(TITLE);
      // Passing null hides the subtitle view through ToolbarActivity's setText.
      setToolbarSubTitle(null);

      try
      {
         PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
         ((TextView) findViewById(R.id.version)).setText(info.versionName);
         ((TextView) findViewById(R.id.build)).setText(String.valueOf(info.versionCode));
      }
      catch (PackageManager.NameNotFoundException e)
      {
         // If the package lookup fails, the version and build views keep their layout text and
         // only the message is logged.
         Log.e(TAG, e.getMessage());
      }

      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      CheckBox logging = (CheckBox) findViewById(R.id.logging_checkbox);
      // The box is unchecked when the preference was never written.
      logging.setChecked(prefs.getBoolean("logging", false));
      logging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
         {
            // commit() writes synchronously, so the new value is stored before the callback
            // returns.
            prefs.edit().putBoolean("logging", isChecked).commit();
         }
      });

      mExceptionsHolder = (LinearLayout) findViewById(R.id.exceptions_holder);
      showExceptions();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Sends the screen view on every return to the foreground, not only on creation.
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_debug));
   }

   private void showExceptions()
   {
      // Clearing first makes each call replace the rows rather than append, which matters when the
      // list is rebuilt after a delete.
      mExceptionsHolder.removeAllViews();
      List<TKSAException> exceptions = TKSAExceptionHandler.readExceptionsFromPrefs(this);
      // A null list means nothing is stored, and the holder stays empty.
      if (exceptions == null)
      {
         return;
      }
      // Newest first
      for (int i = exceptions.size() - 1; i >= 0; i--)
      {
         // With three stored entries, the rows are built from indices 2, 1 and then 0.
         final TKSAException exception = exceptions.get(i);
         TextView row = new TextView(this);
         row.setText(exception.getDescription());
         // setPadding takes raw pixels, here 16 above and 16 below each row.
         row.setPadding(0, 16, 0, 16);
         row.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               showException(exception);
            }
         });
         mExceptionsHolder.addView(row);
      }
   }

   private void showException(final TKSAException exception)
   {
      new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
         .setTitle(exception.getShortDescription())
         .setMessage(exception.getLongDescription())
         .setPositiveButton(getString(R.string.OkKey), null)
         .setNegativeButton(DELETE, new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               // Removes the entry from the store, then rebuilds the list; the OK button has no
               // listener and only dismisses the dialog.
               TKSAExceptionHandler.deleteException(DebugActivity.this, exception);
               showExceptions();
            }
         })
         .create().show();
   }
}
