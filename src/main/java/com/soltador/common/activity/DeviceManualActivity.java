/*
 * Reuses IfuActivity's screen and, after its onCreate has run, points the webview at one device's
 * manual page in the assets. startActivity is the entry point: it puts title, subtitle and device
 * into the intent and opens the screen with a shared-element transition named transition_ifu from
 * the given view.
 */
package com.soltador.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.common.R;

/**
 * The instructions-for-use screen for one device's manual (51 or 71): the same screen as
 * IfuActivity, showing the assets' manual<device>/index.html in the device language when it
 * exists.
 */
public class DeviceManualActivity extends IfuActivity
{
   private static final String DEVICE_EXTRA = "device";

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // A missing extra gives device 0, so the path becomes <locale dir>/manual0/index.html.
      int device = getIntent().getIntExtra(DEVICE_EXTRA, 0);
      WebView wv = (WebView) findViewById(R.id.webview);
      wv.loadUrl("file:///android_asset/" + getLocaleDirectory() + "/manual" + device + "/index.html");
   }

   public static void startActivity(AppCompatActivity activity, int title,
                                    int subtitle, View v, int googleAnalyticsTracker, int device)
   {
      Intent intent = new Intent(activity, DeviceManualActivity.class);
      intent.putExtra(TITLE_EXTRA, title);
      intent.putExtra(SUBTITLE_EXTRA, subtitle);
      intent.putExtra(DEVICE_EXTRA, device);

      ActivityOptionsCompat options =
         ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "transition_ifu");
      activity.startActivity(intent, options.toBundle());
   }
}
