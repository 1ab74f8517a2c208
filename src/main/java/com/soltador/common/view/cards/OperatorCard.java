/*
 * Fragment card that shows a title and an editable operator name, and reports to one listener when
 * the card is clicked, when the name field gains or loses focus, and when a committed name differs
 * from the last one. Focus events go through FocusListener, which flips the card-level mHasFocus
 * flag and calls onFocusChanged only on a real transition. A name is committed on focus loss or on
 * the IME Done action, both through updateOperatorName. setOperatorName lets the host push a name
 * in without a callback, and, like the commits, it writes to the input bound in onViewCreated, so
 * it must run after that.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.AutoUnfocusableEditText;

public class OperatorCard extends FontHandlingFragment {
    public static final String TAG = OperatorCard.class.getSimpleName();

    /**
     * Inner (non-static) class so it can read and write the enclosing card's mHasFocus and
     * listener; its own mNameHasFocus changes only for views whose id is R.id.name.
     */
    public class FocusListener implements View.OnFocusChangeListener  {
        protected boolean mNameHasFocus = false;


        @Override
        public void onFocusChange(View view, boolean b) {
            // mNameHasFocus follows the name field's focus, so the else branch reports its loss.
            if (view.getId() == R.id.name) mNameHasFocus = b;
            if (mNameHasFocus) {
                // Checking mHasFocus first turns two gain events in a row into one
                // onFocusChanged(true); with no listener set, mHasFocus is not updated at all.
                if (mOnOperatorCardChangedListener != null && !mHasFocus) {
                    mHasFocus = true;
                    mOnOperatorCardChangedListener.onFocusChanged(mHasFocus);
                }
            } else {
                if (mOnOperatorCardChangedListener != null && mHasFocus) {
                    mHasFocus = false;
                    mOnOperatorCardChangedListener.onFocusChanged(mHasFocus);
                }
            }
        }
    }



    public interface OnOperatorCardChangedListener {
        public void onOperatorNameChanged(String name);
        public void onCardClicked(OperatorCard card);

        public void onFocusChanged(boolean hasFocus);
    }
    private OnOperatorCardChangedListener mOnOperatorCardChangedListener;

    public void setListener(OnOperatorCardChangedListener listener) {
        mOnOperatorCardChangedListener = listener;
    }

    private boolean mHasFocus;
    /**
     * Last committed trimmed name; null until the first commit or setOperatorName, so the first
     * non-null name always counts as a change.
     */
    private String mOperatorName;
    private AutoUnfocusableEditText mOperatorNameInput;

    public OperatorCard() {}

    public static OperatorCard newInstance() {
        Bundle args = new Bundle();
        OperatorCard fragment = new OperatorCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.operator_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperatorCardChangedListener != null)
                    mOnOperatorCardChangedListener.onCardClicked(OperatorCard.this);
            }
        });
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);
        mOperatorNameInput = (AutoUnfocusableEditText) setFont(view.findViewById(R.id.name), FontHelper.FontStyle.MEDIUM);
        // This override runs FocusListener.onFocusChange first, so the card's focus tracking and
        // onFocusChanged are used for this field.
        mOperatorNameInput.setOnFocusChangeListener(new FocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (!hasFocus) {
                    String newName = mOperatorNameInput.getText().toString().trim();
                    updateOperatorName(newName);
                }
            }
        });
        mOperatorNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done commits the name without waiting for focus loss; returning false leaves the
                // event unconsumed, so the default action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String newName = mOperatorNameInput.getText().toString().trim();
                    updateOperatorName(newName);
                }
                return false;
            }
        });
    }

    /**
     * Commits only on change: typing "  Ann " and pressing Done stores "Ann", notifies the
     * listener and rewrites the field to "Ann"; a focus loss that follows finds "Ann" equal to the
     * stored name and does nothing.
     */
    private void updateOperatorName(String name) {
        if (!name.equals(mOperatorName)) {
            mOperatorName = name;
            if (mOnOperatorCardChangedListener != null)
                mOnOperatorCardChangedListener.onOperatorNameChanged(mOperatorName);
            mOperatorNameInput.setText(name);
        }
    }

    /**
     * Host-side setter that trims, stores and shows the name without calling
     * onOperatorNameChanged; since the stored name is updated too, a later commit of the same text
     * stays silent. operatorName must not be null, as trim is called on it.
     */
    public void setOperatorName(String operatorName){
        String name = operatorName.trim();
        if (!name.equals(mOperatorName)) {
            mOperatorName = name;
            mOperatorNameInput.setText(name);
        }
    }
}
