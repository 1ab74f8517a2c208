/*
 * Shows instructions for use as a local HTML page in a WebView, choosing the asset folder that
 * matches the device language. The title and subtitle string ids arrive as intent extras and are
 * saved in the instance state, which they are read back from on recreate. They then supply the
 * toolbar back text and title. Callers open it through startActivity with a shared-element
 * transition from the clicked view.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.common.R;
import com.soltador.utilities.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class IfuActivity extends ToolbarActivity
{
   private static final String TAG = "IfuActivity";

   private int mTitle;
   private int mSubtitle;

   static final String TITLE_EXTRA = "title";
   static final String SUBTITLE_EXTRA = "subtitle";

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Window features must be requested before content is added to the window; these two enable
      // the scene transition that startActivity sets up.
      getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
      getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_ifu);

      setFields(savedInstanceState);
		
		setupToolbar(true);
		// The title id becomes the back text, and tapping it runs the normal back handling.
		setBackText(getString(mTitle), new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				onBackPressed();
			}
		});
		setToolbarTitle(mSubtitle);
		setToolbarSubTitle(null);

		//
      // Load ifu url
		//

      WebView wv = (WebView) findViewById(R.id.webview);
      // If the device language is "de" and a top-level "de" asset folder exists, this loads
      // de/ifu/index.html; otherwise it loads en/ifu/index.html.
      wv.loadUrl("file:///android_asset/" + getLocaleDirectory() + "/ifu/index.html");
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      outState.putInt(TITLE_EXTRA, mTitle);
      outState.putInt(SUBTITLE_EXTRA, mSubtitle);

      super.onSaveInstanceState(outState);
   }

   private void setFields(Bundle savedInstanceState)
   {
      // A saved state takes precedence over the intent; a missing extra gives 0.
      if (savedInstanceState != null)
      {
         mTitle = savedInstanceState.getInt(TITLE_EXTRA);
         mSubtitle = savedInstanceState.getInt(SUBTITLE_EXTRA);
      }
      else
      {
         mTitle = getIntent().getIntExtra(TITLE_EXTRA, 0);
         mSubtitle = getIntent().getIntExtra(SUBTITLE_EXTRA, 0);
      }
   }

   /**
    * Matches the bare language code of the default locale, such as "fr" with no region, against
    * the top-level asset names. If listing the assets fails, the list stays empty and "en" is
    * returned.
    */
   String getLocaleDirectory()
   {
      String language = Locale.getDefault().getLanguage();

      List list = new ArrayList();

      Log.d(TAG, "language is set to " + language);

      // Get the list of resources
      try
      {
         list = Arrays.asList(getResources().getAssets().list(""));
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

      // List the resources
      Log.d(TAG, "Resources:");
      // Logs every top-level asset name, for diagnostics only.
      for (Iterator iter = list.iterator(); iter.hasNext(); )
      {
         Log.d(TAG, "   " + iter.next());
      }

      // If resources for a specific language exist, use it, otherwise, use default resources
      if (list.contains(language))
      {
         Log.d(TAG, "Found resources for " + language);
         return language;
      }
      else
      {
         Log.d(TAG, "Did not found resources, using default");
         return "en";
      }
   }

   public static void startActivity(AppCompatActivity activity, int title,
                                     int subtitle, View v, int googleAnalyticsTracker)
   {
      Intent intent = new Intent(activity, IfuActivity.class);
      intent.putExtra(TITLE_EXTRA, title);
      intent.putExtra(SUBTITLE_EXTRA, subtitle);

      // The clicked view becomes the shared element under the name transition_ifu, which the
      // target layout needs to use as well.
      ActivityOptionsCompat options =
         ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "transition_ifu");
      activity.startActivity(intent, options.toBundle());
   }
}
