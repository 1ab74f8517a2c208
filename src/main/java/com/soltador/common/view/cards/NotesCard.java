/*
 * Wraps a multi-line notes field that limits its content to six lines and reports edits when the
 * field loses focus. A text watcher saves the text before each change and restores it whenever the
 * change pushes the line count past the limit. On focus loss, the trimmed text is compared with
 * the last known notes, and the listener is called only when they differ. setNotes updates the
 * field from code without calling the listener.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.helper.SimpleTextWatcher;

public class NotesCard extends FontHandlingFragment {

    private static final int MAX_LINES = 6;

    /**
     * The last notes either set by setNotes or reported to the listener. It is the baseline for
     * the focus-loss comparison.
     */
    private String mCurrentNotes = "";

    /**
     * Saved in beforeTextChanged, so it holds the text as it was before the edit being checked.
     */
    private String mLastNoteValue = "";

    private EditText mNotes;

    private OnNotesCardChangedListener mOnNotesCardChangedListener;

    public void setListener(OnNotesCardChangedListener listener) {
        mOnNotesCardChangedListener = listener;
    }

    public static NotesCard newInstance() {
        Bundle arguments = new Bundle();
        NotesCard notesCard = new NotesCard();
        notesCard.setArguments(arguments);
        return notesCard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notes_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNotesCardChangedListener != null) {
                    mOnNotesCardChangedListener.onCardClicked(NotesCard.this);
                }
            }
        });

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);

        mNotes = (EditText) setFont(view.findViewById(R.id.notes), FontHelper.FontStyle.MEDIUM);

        mNotes.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mLastNoteValue = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mNotes.getLineCount() > MAX_LINES) {
                    // The cursor moves back one place from where the rejected edit left it, never
                    // below zero, and is clamped to the restored length. Example: a newline typed
                    // at position 40 leaves the cursor at 41, and after the restore the cursor is
                    // placed at 40.
                    int cursorPosition = Math.max(0, mNotes.getSelectionStart() - 1);
                    mNotes.setText(mLastNoteValue);
                    if (cursorPosition >= mNotes.length()) {
                        cursorPosition = mNotes.length();
                    }
                    mNotes.setSelection(cursorPosition);
                }
            }
        });

        /* Check whether the text is modified or not */
        mNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // setNotes can store null, so the baseline is reset to empty before equals is
                    // called on it.
                    if (mCurrentNotes == null) {
                        mCurrentNotes = "";
                    }
                    if (!mCurrentNotes.equals(mNotes.getText().toString().trim())) {
                        mCurrentNotes = mNotes.getText().toString().trim();
                        if (mOnNotesCardChangedListener != null) {
                            mOnNotesCardChangedListener.onNotesChanged(mCurrentNotes);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the raw text, without the trimming applied before the listener is notified.
     */
    public String getNotes() {
        return mNotes.getText().toString();
    }

    /**
     * Changes the field only when the value differs from the baseline. The listener is not called
     * from here.
     */
    public void setNotes(String notes) {
        if (mCurrentNotes == null || !mCurrentNotes.equals(notes)) {
            mCurrentNotes = notes;
            mNotes.setText(notes);
        }
    }

    public interface OnNotesCardChangedListener {
        void onCardClicked(NotesCard card);
        void onNotesChanged(String notes);
    }
}
