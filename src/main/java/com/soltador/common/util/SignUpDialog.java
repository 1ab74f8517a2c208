/*
 * Dialog fragment that asks for a name and an email and hands them to the host through
 * signUpDialogListener. onAttach takes the listener from the host context, and onCreateDialog
 * builds an AlertDialog with a toolbar title and the two fields. On Confirm, both fields are
 * checked: filled fields go to the listener, and an empty one leads to a MySnackbar alert through
 * showSnackBar.
 */
package com.soltador.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import com.soltador.common.R;
import com.soltador.common.widget.MySnackbar;
import com.soltador.utilities.Log;

public class SignUpDialog extends AppCompatDialogFragment {

    private EditText txtUsername;
    private EditText txtUserEmail;
    /**
     * Set in onAttach from the host context and read only when Confirm is pressed.
     */
    private signUpDialogListener signUpDialogListener;
    private static final String TAG = "SignUpDialog";
    private MySnackbar mInfoSnackbar;
    private Toolbar mToolbar;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The toolbar layout is inflated without a parent, only to serve as the dialog's custom
        // title.
        View customTitleView = getLayoutInflater().inflate(R.layout.activity_toolbar, null);
        mToolbar = customTitleView.findViewById(R.id.toolbar);
        TextView title = (TextView) mToolbar.findViewById(R.id.title);
        title.setText("Attention!!");

        // The themed wrapper makes the dialog use AppThemeForSupport rather than the activity's
        // own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppThemeForSupport));
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_signup_dialog, null);

        builder.setView(view).setCustomTitle(customTitleView)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // txtUsername and txtUserEmail are assigned further down, which works
                        // because a click can only happen after builder.create() has returned.
                        String txtName = String.valueOf(txtUsername.getText());
                        String email = String.valueOf(txtUserEmail.getText());
                        Log.d(TAG, "username " + txtName + "email " + email);
                        // Both fields must be non-empty. Text made only of spaces still passes
                        // this check.
                        if (txtName == null || email == null || email.equalsIgnoreCase("") ||
                                txtName.equalsIgnoreCase("")) {
                            showSnackBar(getResources().getString(R.string.mandatory_fields_alert));
                        } else {
                            signUpDialogListener.getNameAndEmail(txtName, email);
                        }
                    }
                });

        txtUsername = view.findViewById(R.id.editTextTextPersonName);
        // These IME flags stop the keyboard from opening a fullscreen extract editor, for example
        // in landscape, so the dialog stays in view.
        txtUsername.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        txtUserEmail = view.findViewById(R.id.editTextTextEmailAddress);
        txtUserEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The listener is the host context itself. A context that does not implement it throws
            // ClassCastException, which is caught and ignored here.
            signUpDialogListener = (SignUpDialog.signUpDialogListener) context;
        } catch (Exception e) {

        }
    }

    /**
     * Receives the entered name and email once both have passed the empty check.
     */
    public interface signUpDialogListener {
        void getNameAndEmail(String userName, String email);
    }

    /*  To show Alert messages
     * */
    private void showSnackBar(String message) {
        mInfoSnackbar = new MySnackbar(getActivity(), message, getResources().getString(R.string.OkKey), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Drop the hide listener before the snackbar is dismissed.
                mInfoSnackbar.setOnhideListener(null);
            }
        });

        //Enable caring about dismiss action event.
        mInfoSnackbar.setOnhideListener(new MySnackbar.OnHideListener() {
            @Override
            public void onHide() {
                // Will be called when snackbar dismisses.
                Log.i(TAG, "onHide");
            }
        });

        // The alert cannot be closed by touching outside it. Clearing the dim flag keeps the
        // window beneath it undimmed.
        mInfoSnackbar.setCanceledOnTouchOutside(false);
        mInfoSnackbar.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mInfoSnackbar.show();
    }
}
