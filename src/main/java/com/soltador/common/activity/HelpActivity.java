/*
 * Presents the help hub: a toolbar plus help, video and legal grids hosted in fragments.
 * Selections arrive through the fragments' listener callbacks and are routed to another activity
 * or an external web page. Most callbacks first send an analytics screen name and then start the
 * target. Repeated taps on the toolbar open a debug screen; the taps are counted in mDebugClicks,
 * which lasts only as long as this instance. The root view is padded by the system-bar insets so
 * that content stays clear of those bars.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.soltador.common.R;
import com.soltador.common.fragment.HelpGridFragment;
import com.soltador.common.fragment.LegalFragment;
import com.soltador.common.fragment.VideoGridFragment;
import com.soltador.instructions.VideoActivity;
import com.soltador.utilities.Log;

public class HelpActivity extends ToolbarActivity implements
   HelpGridFragment.IHelpGridFragmentListener, VideoGridFragment.IVideoGridFragmentListener,
   View.OnClickListener
{
   private static final String TAG = HelpActivity.class.getSimpleName();
   /**
    * The counter must exceed this value, so the sixth tap on the toolbar opens the debug screen.
    */
   private static final int CLICKS_TO_DEBUG_SCREEN = 5;
   /**
    * Not saved in the instance state, so a recreate starts the count again at zero.
    */
   private int mDebugClicks;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_help);

      // Pad the root view by the system bar insets
      View rootView = getWindow().getDecorView();
      // The returned controller is not kept; the insets listener below does the padding.
      WindowCompat.getInsetsController(getWindow(), rootView);
      ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
         // Keep content clear of the system bars; the bottom stays unpadded
         Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
         // Returning the insets unchanged passes them on to child views as well.
         view.setPadding(insets.left, insets.top, insets.right, 0);
         return windowInsets;
      });

      View toolbar = findViewById(R.id.toolbar);
      // Taps on the toolbar go to onClick, which drives the debug-screen counter.
      toolbar.setOnClickListener(this);
      setupToolbar(true);
      setToolbarTitle(getResources().getString(R.string.HelpKey));
      setToolbarSubTitle(null);

      HelpGridFragment helpGridFragment =
         (HelpGridFragment) getSupportFragmentManager().findFragmentByTag(HelpGridFragment.TAG);
      VideoGridFragment videoGridFragment = (VideoGridFragment)
         getSupportFragmentManager().findFragmentByTag(VideoGridFragment.TAG);
      LegalFragment legalFragment =
         (LegalFragment) getSupportFragmentManager().findFragmentByTag("LegalFragment");

      // Grid fragments restored after a recreate are found by tag and reused; only the ones that
      // are missing are created, and they are added in a single committed transaction.
      if (helpGridFragment == null || videoGridFragment == null)
      {
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

         if (helpGridFragment == null)
         {
            helpGridFragment = new HelpGridFragment();
            transaction.add(R.id.help_grid, helpGridFragment, HelpGridFragment.TAG);
         }

         if (videoGridFragment == null)
         {
            videoGridFragment = new VideoGridFragment();
            transaction.add(R.id.video_grid, videoGridFragment, VideoGridFragment.TAG);
         }

         if (legalFragment == null)
         {
            legalFragment = new LegalFragment();
            transaction.add(R.id.legal_grid, legalFragment, "LegalFragment");
         }

         transaction.commit();
      }
   }

   @Override
   public void onConfigurationChanged(Configuration cfg)
   {
      super.onConfigurationChanged(cfg);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // No menu items are inflated here.
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      int id = item.getItemId();

      //noinspection SimplifiableIfStatement
      if (id == R.id.action_settings)
      {
         // action_settings is consumed without any action; other ids go to the superclass.
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onClick(View v)
   {
      mDebugClicks++;

      // With CLICKS_TO_DEBUG_SCREEN at 5, taps one to five only count. The sixth tap opens
      // DebugActivity and resets the count, so another six taps are needed to open it again.
      if (mDebugClicks > CLICKS_TO_DEBUG_SCREEN)
      {
         mDebugClicks = 0;
         startActivity(new Intent(this, DebugActivity.class));
      }
   }

   @Override
   public void onVideoSelected(String videoName, int videoNumber, View view)
   {
      // The screen name is formatted from the analytics_video string with the video name, and then
      // VideoActivity receives the number, the name and the clicked view.
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_video, videoName));
      VideoActivity
         .startActivity(this, R.string.AppNamePrefixKey, videoNumber, videoName, view, R.xml.global_tracker);
   }

   @Override
   public void onIfuSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_ifu));
      // The two string ids become the back text and the toolbar title in IfuActivity.
      IfuActivity.startActivity(this, R.string.MainMenuKey, R.string.HelpInstructionsForUseKey, v,
         R.xml.global_tracker);
   }

   @Override
   public void onLegalSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_legal));
      // A subtitle of 0 tells LegalActivity to leave its toolbar subtitle unset.
      LegalActivity.startActivity(this, R.string.MainMenuKey, 0, v, R.xml.global_tracker);
   }

   @Override
   public void onKnowledgeBaseSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_knowledge));
      // Opens the address read from resources in whichever app handles ACTION_VIEW for it.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
         getResources().getString(R.string.KnowledgeBaseUrl))));
   }

   @Override
   public void onRegisterSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_register));
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://register.maker.example/register")));
   }

   @Override
   public void onFindDistributorSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_distributor));
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.maker.example/m/group/distributors/closestDistributor.html")));
   }

   @Override
   public void onTKSA51ManualSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_manual_tksa51));

      // The trailing number is passed unchanged to DeviceManualActivity along with the device name
      // string; onTKSA71ManualSelected does the same with 71.
      DeviceManualActivity.startActivity(this, R.string.MainMenuKey, R.string.DeviceNameTksa51Key, v,
                                            R.xml.global_tracker, 51);
   }

   @Override
   public void onTKSA71ManualSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_manual_tksa71));

      DeviceManualActivity.startActivity(this, R.string.MainMenuKey, R.string.DeviceNameTksa71Key, v,
                                            R.xml.global_tracker, 71);
   }

   @Override
   public void onAppsSelected(View v)
   {
      // Unlike the other callbacks, this one logs locally and sends no analytics screen.
      Log.d(TAG, "onAppsSelected()");

      CommonAppsActivity.startActivity(this);
   }

   @Override
   public void onRequestSupportSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_support));
      startActivity(new Intent(Intent.ACTION_VIEW, Uri
         .parse("https://support.maker.example/hc/en-us")));
   }

   @Override
   public void onGiveFeedbackSelected(View v)
   {
      getAnalytics().getApplicationApi().sendScreen(getString(R.string.analytics_feedback));
      // Starts the feedback screen for a result under this request code.
      GiveFeedbackActivity.startActivityForResult(this, v, 23474);
   }
}
