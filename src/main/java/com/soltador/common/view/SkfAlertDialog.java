/*
 * Stores the dialog's parts in the Builder and applies them in create to a fresh SkfAlertDialog,
 * so nothing reaches a dialog until create is called, and each call yields a new dialog from the
 * same stored values.
 */
package com.soltador.common.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog: an AndroidX AlertDialog built by its own Builder, which takes a title,
 * a message and up to three buttons and creates an SkfAlertDialog.
 */
public class SkfAlertDialog extends AlertDialog {

    /**
     * Protected, so code outside this package gets an instance only through Builder or a subclass.
     */
    protected SkfAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context mContext;
        /**
         * The theme resource id is handed unchanged to the dialog's constructor.
         */
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence mNeutralText;
        private DialogInterface.OnClickListener mNeutralListener;

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /** A null listener lets the button just close the dialog. */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * Calling a setter again replaces the earlier text and listener, and passing null text
         * drops that button.
         */
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralText = text;
            mNeutralListener = listener;
            return this;
        }

        public SkfAlertDialog create() {
            SkfAlertDialog dialog = new SkfAlertDialog(mContext, mTheme);
            // Unset parts are skipped, so a dialog built with no setter calls has no title,
            // message or buttons.
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // A button is added only when its text is set; a listener given together with null
            // text is ignored.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            if (mNeutralText != null) {
                // Each button slot holds one button, so the dialog shows at most one positive, one
                // negative and one neutral button.
                dialog.setButton(BUTTON_NEUTRAL, mNeutralText, mNeutralListener);
            }
            return dialog;
        }
    }
}
