/*
 * Customises the shared application for the spacer shaft by adjusting the loaded 3D scene and
 * managing a launcher shortcut that resumes an alignment. onSceneLoaded raises two pointer
 * position nodes. addResumeShortcut builds a dynamic shortcut with id "resume" that opens
 * GridActivity, then updates it if it already exists or adds it if not. removeResumeShortcut
 * clears every dynamic shortcut of the app.
 */
package com.soltador.spacershaft;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import com.soltador.common.application.TksaApplication;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;
import com.soltador.utilities.ImageHelper;

import java.util.Arrays;
import java.util.List;

/**
 * This is the application class for the spacer shaft
 */

public class SpacerApplication extends TksaApplication {

    @Override
    protected void onSceneLoaded(Node scene) {

        // Shift the pointer positions upwards
        Node parent = (Node) scene.getChildNamed("_0-0064_FixedAnglePointerTannenbaum2_iam", true);
        // Raises "_pos_2" by 0.032 along y and "_pos_1" by 0.02 below; x and z stay unchanged.
        Spatial pos2 = parent.getChildNamed("_pos_2", false);
        Vector3f translate = pos2.getLocalTranslation();
        Vector3f adjustment = new Vector3f(0, 0.032f, 0);
        translate.addLocal(adjustment);

        Spatial pos1 = parent.getChildNamed("_pos_1", false);
        translate = pos1.getLocalTranslation();
        adjustment = new Vector3f(0, 0.02f, 0);
        translate.addLocal(adjustment);

        // Refreshes the transforms only after both translations have been adjusted.
        pos2.updateTransforms();
        pos1.updateTransforms();
    }

    @Override
    public void addResumeShortcut() {
        ShortcutManager manager = getSystemService(ShortcutManager.class);

        // readBitmap may return null when the miniature cannot be loaded; the null check below
        // then keeps the default icon.
        Bitmap bitmap = ImageHelper.readBitmap(ImageHelper.generateFullPath(this, "measurement_miniature"));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(getPackageName());
        // Names GridActivity explicitly, and the "shortcut" extra tells it to resume the
        // alignment.
        intent.setClassName(getApplicationContext().getPackageName(), GridActivity.class.getCanonicalName());
        intent.putExtra("shortcut", "resume_alignment");
        intent.addCategory("android.shortcut.conversation");
        ShortcutInfo.Builder info = new ShortcutInfo.Builder(this, "resume")
                .setShortLabel(getString(com.soltador.common.R.string.MenuResumeKey))
                .setLongLabel(getString(com.soltador.common.R.string.MenuResumeKey))
                .setDisabledMessage(getString(com.soltador.common.R.string.MenuDisabledResumeKey))
                .setIntent(intent);

        // Only set icon if we actually loaded the bitmap, if not continue default icon.
        if (bitmap != null) {
            info.setIcon(Icon.createWithBitmap(bitmap));
        }

        boolean shouldUpdate = false;

        // Looks for an existing dynamic shortcut with the id "resume" to decide between updating
        // it and adding a new one.
        List<ShortcutInfo> infoList = manager.getDynamicShortcuts();
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getId().equals(info.build().getId())) {
                shouldUpdate = true;
                break;
            }
        }

        if (shouldUpdate) {
            manager.updateShortcuts(Arrays.asList(info.build()));
        } else {
            manager.addDynamicShortcuts(Arrays.asList(info.build()));
        }
    }

    @Override
    protected void removeResumeShortcut() {
        ShortcutManager manager = getSystemService(ShortcutManager.class);
        // Removes all of the app's dynamic shortcuts, not just "resume".
        manager.removeAllDynamicShortcuts();
    }
}
