/*
 * Base activity that hides the window title and offers subclasses a check of whether every listed
 * permission is already granted.
 */
package com.soltador.common.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class PermissionsHandlingActivity extends AppCompatActivity
{
   @Override public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
   }

   /**
    * Stops at the first permission that is not granted; an empty argument list returns true.
    */
   protected boolean hasPermissions(String... permissions)
   {
      for (String p : permissions)
      {
         if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
         {
            return false;
         }
      }

      return true;
   }
}
