/*
 * Opens a report picker for a result, optionally limited to one machine. The static launcher packs
 * the title and machine UUID as extras, and createSelectReportFragment supplies the fragment to
 * the base class.
 */
package com.soltador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.activity.CommonSelectReportActivity;
import com.soltador.common.fragment.CommonSelectReportFragment;
import com.soltador.spacershaft.fragment.SelectReportFragment;

public class SelectReportActivity extends CommonSelectReportActivity {
    public static void startActivityForResult(@NonNull final AppCompatActivity inContext, final View inSharedElement, final int inRequestCode, final String inTitle, final String inMachineUuid) {
        final Intent vIntent = new Intent(inContext, SelectReportActivity.class);
        final Bundle vExtras = new Bundle();
        vExtras.putString("EXTRA_TITLE", inTitle);
        // A null or empty UUID leaves the machine extra out entirely rather than storing an empty
        // value.
        if(!TextUtils.isEmpty(inMachineUuid)) {
            vExtras.putString("EXTRA_MACHINE_UUID", inMachineUuid);
        }
        vIntent.putExtras(vExtras);
        inContext.startActivityForResult(
                vIntent,
                inRequestCode
        );
    }

    @Override
    protected CommonSelectReportFragment createSelectReportFragment(String inTitle, String inMachineUuid) {
        CommonSelectReportFragment vFragment;
        // A fragment already attached under the tag is reused, so a recreated activity keeps it
        // instead of building a new one.
        if(getSupportFragmentManager().findFragmentByTag(SelectReportFragment.TAG) == null) {
            vFragment = SelectReportFragment.newInstance(inTitle, inMachineUuid);
        } else {
            vFragment = (CommonSelectReportFragment) getSupportFragmentManager().findFragmentByTag(SelectReportFragment.TAG);
        }
        return vFragment;
    }
}
