/*
 * Displays one of three legal documents in a WebView and switches between them with a segmented
 * group of radio buttons. loadScreen picks the HTML asset for a screen name and records that name
 * in mScreen. onSaveInstanceState stores mScreen so that a recreate reloads the same document. The
 * back text comes from a string id in the starting intent, and the subtitle is shown only for a
 * non-zero id. Asset paths always use the English folder.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.common.R;
import com.soltador.utilities.FontLoader;

import info.hoang8f.android.segmented.SegmentedGroup;

public class LegalActivity extends ToolbarActivity
{
   private int mTitle;
   private int mSubtitle = 0;
   private int mTrackerResource;

   /**
    * These names are both the values kept in mScreen and the keys that loadScreen matches; any
    * other value, null included, falls back to terms and conditions.
    */
   private static final String SCREEN_NAME_TNC = "Terms and Conditions";
   private static final String SCREEN_NAME_PRIVACY = "Privacy Policy";
   private static final String SCREEN_NAME_OWNERSHIP = "Ownership";

   private static final String SCREEN_EXTRA = "screen";
   private static final String TITLE_EXTRA = "title";
   private static final String SUBTITLE_EXTRA = "subtitle";
   private static final String TRACKER_EXTRA = "tracker";

   private WebView mWebView;
   /**
    * setFields overwrites this default and then turns a null back into it.
    */
   private String mScreen = SCREEN_NAME_TNC;

   public static void startActivity(AppCompatActivity activity,
      int title, int subtitle, View v, int googleAnalyticsTracker)
   {
      Intent intent = new Intent(activity, LegalActivity.class);
      intent.putExtra(TITLE_EXTRA, title);
      intent.putExtra(SUBTITLE_EXTRA, subtitle);
      intent.putExtra(TRACKER_EXTRA, googleAnalyticsTracker);

      // Without a source view there is no shared element, so the activity starts with the default
      // animation.
      if (v != null)
      {
         ActivityOptionsCompat options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "transition_legal");
         activity.startActivity(intent, options.toBundle());
      }
      else
      {
         activity.startActivity(intent);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Must be requested before the content view is set; these enable the scene transition that
      // startActivity sets up.
      getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
      getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_legal);

      setFields(savedInstanceState);

      setupToolbar(true);
		setBackText(getString(mTitle), new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				onBackPressed();
			}
		});
      setToolbarTitle(null);

      // 0 means no subtitle id was given, as when HelpActivity passes 0.
      if (mSubtitle != 0)
      {
         setToolbarSubTitle(mSubtitle);
      }

      //
      // Apply color to segmented group controls
      //

      SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_group);
      segmentedGroup.setTintColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));

      //
      // Update segmented group controls
      //

      RadioButton rb = (RadioButton) findViewById(R.id.terms_and_conditions);
      rb.setChecked(true);

      //
      // Init webview
      //

      mWebView = (WebView) findViewById(R.id.webview);

      // Loads the document named by mScreen, which after a recreate is the one saved in
      // onSaveInstanceState.
      loadScreen(mScreen);

      setupSegmentedGroup();
   }

   @Override public void onBackPressed()
   {
      super.onBackPressed();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      outState.putInt(TITLE_EXTRA, mTitle);
      outState.putInt(TRACKER_EXTRA, mTrackerResource);
      // mScreen names the document last loaded, so the saved value matches what the WebView was
      // showing.
      outState.putString(SCREEN_EXTRA, mScreen);

      super.onSaveInstanceState(outState);
   }

   @Override protected void onDestroy()
   {
      super.onDestroy();
   }

   private void setFields(Bundle savedInstanceState)
   {
      if (savedInstanceState != null)
      {
         mTitle = savedInstanceState.getInt(TITLE_EXTRA);
         mTrackerResource = savedInstanceState.getInt(TRACKER_EXTRA);
         mScreen = savedInstanceState.getString(SCREEN_EXTRA);
      }
      else
      {
         mTitle = getIntent().getIntExtra(TITLE_EXTRA, 0);
         mSubtitle = getIntent().getIntExtra(SUBTITLE_EXTRA, 0);
         mTrackerResource = getIntent().getIntExtra(TRACKER_EXTRA, 0);
         mScreen = getIntent().getStringExtra(SCREEN_EXTRA);
      }

      // Covers an intent without the screen extra, since getStringExtra then returns null, and
      // also a saved bundle that lacks that key.
      if (mScreen == null)
      {
         mScreen = SCREEN_NAME_TNC;
      }
   }

   /**
    * Runs for a clicked radio button. Clicks that leave the button unchecked are ignored, and the
    * button id selects the document; an id that is not listed here loads nothing.
    */
   public void onRadioButtonClicked(View view)
   {
      boolean checked = ((RadioButton) view).isChecked();

      if (!checked)return;

      int id = view.getId();

      if (id == R.id.terms_and_conditions)
      {
         loadScreen(SCREEN_NAME_TNC);
      }
      else if (id == R.id.privacy_policy)
      {
         loadScreen(SCREEN_NAME_PRIVACY);
      }
      else if (id == R.id.ownership)
      {
         loadScreen(SCREEN_NAME_OWNERSHIP);
      }
   }

   /**
    * Any screen name other than ownership or privacy loads terms and conditions, so after this
    * call mScreen is always one of the three names.
    */
   private void loadScreen(String screen)
   {
      if (SCREEN_NAME_OWNERSHIP.equals(screen))
      {
         mWebView.loadUrl("file:///android_asset/" + getLocaleDirectory() + "/legal/LegalOwnership.html");
         mScreen = SCREEN_NAME_OWNERSHIP;
      }
      else if (SCREEN_NAME_PRIVACY.equals(screen))
      {
         mWebView.loadUrl("file:///android_asset/" + getLocaleDirectory() + "/legal/LegalPrivacyPolicy.html");
         mScreen = SCREEN_NAME_PRIVACY;
      }
      else
      {
         mWebView.loadUrl("file:///android_asset/" + getLocaleDirectory() + "/legal/LegalTermsConditions.html");
         mScreen = SCREEN_NAME_TNC;
      }
   }

   private String getLocaleDirectory()
   {
      // Legal texts are always loaded from the English assets
      return "en";
   }

   /**
    * Gives all three segment buttons the same FontLoader typeface, index 1.
    */
   private void setupSegmentedGroup()
   {
      RadioButton radioButton1 = (RadioButton) findViewById(R.id.terms_and_conditions);
      radioButton1.setTypeface(FontLoader.getTypeface(this, 1));

      RadioButton radioButton2 = (RadioButton) findViewById(R.id.privacy_policy);
      radioButton2.setTypeface(FontLoader.getTypeface(this, 1));

      RadioButton radioButton3 = (RadioButton) findViewById(R.id.ownership);
      radioButton3.setTypeface(FontLoader.getTypeface(this, 1));
   }
}
