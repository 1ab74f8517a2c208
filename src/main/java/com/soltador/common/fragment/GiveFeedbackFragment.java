/*
 * A dialog with one feedback text box and a send button, where the button is enabled only while
 * the box holds text. Clicking send disables both controls and passes the text to the hosting
 * activity, which must implement GiveFeedbackFragmentListener. The host then calls enableFeedback
 * to unlock the form again and resetForm to clear it. Both of those methods use views found in
 * onViewCreated, so they must not be called before the view exists.
 */
package com.soltador.common.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gc.materialdesign.views.ButtonRectangle;
import com.soltador.common.R;

public class GiveFeedbackFragment extends ToolbarDialogFragment {

    /**
     * The host activity implements this. handleSendFeedback casts getActivity() to it, so a host
     * without it throws ClassCastException when send is clicked.
     */
    public interface GiveFeedbackFragmentListener {
        void onSendFeedback(String feedback);
    }


    public static final String TAG = GiveFeedbackFragment.class.getSimpleName();

    private EditText mFeedback;
    private ButtonRectangle mSendFeedback;


    public GiveFeedbackFragment() {
        // Required empty public constructor
    }


    /**
     * The argument bundle is left empty, and onCreate reads nothing from it.
     */
    public static GiveFeedbackFragment newInstance() {
        GiveFeedbackFragment fragment = new GiveFeedbackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_give_feedback;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFeedback = (EditText) view.findViewById(R.id.feedback);
        mFeedback.addTextChangedListener(textWatcher);
        mSendFeedback = (ButtonRectangle) view.findViewById(R.id.send_button);
        mSendFeedback.setOnClickListener(onClickListener);

        // Starting from empty text keeps the form in the state the text watcher enforces, where
        // there is nothing to send.
        resetForm();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both controls are disabled before the callback, so a second click cannot send the same text
     * again. They stay disabled until the host calls enableFeedback(true).
     */
    private void handleSendFeedback() {
        mFeedback.setEnabled(false);
        mSendFeedback.setEnabled(false);

        String feedback = mFeedback.getText().toString();
        ((GiveFeedbackFragmentListener) getActivity()).onSendFeedback(feedback);
    }

    /**
     * Enabling turns the send button on whether or not the box currently holds text. Later edits
     * are still gated by the text watcher.
     */
    public void enableFeedback(boolean enabled) {
        mFeedback.setEnabled(enabled);
        mSendFeedback.setEnabled(enabled);
    }

    /**
     * Only the text is cleared; the enabled state of the text box is not changed.
     */
    public void resetForm() {
        mFeedback.setText("");
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sending is only possible while there is feedback text
            if (s.length() == 0) {
                mSendFeedback.setEnabled(false);
            } else if (s.length() > 0) {
                mSendFeedback.setEnabled(true);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only clicks from the send button are acted on; any other view id is ignored.
            if (v.getId() == R.id.send_button) {
                handleSendFeedback();
            }
        }
    };

}
