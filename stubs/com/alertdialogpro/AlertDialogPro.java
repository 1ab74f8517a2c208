/*
 * Stand-in for AlertDialogPro (com.alertdialogpro), which no registry serves here: only its Builder,
 * which hands everything on to AndroidX's AlertDialog.Builder (the same calls).
 */
package com.alertdialogpro;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public final class AlertDialogPro {

    private AlertDialogPro() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
