package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.soltador.common.fragment.FontHandlingFragment;

import java.util.ArrayList;

/**
 * The idea behind this class is to let the fragment inform its parent that
 * one of the elements inside has gained focus, and if there is a change in the focus state.
 *
 */
public abstract class FocusableCard extends FontHandlingFragment {
    private static final String TAG = FocusableCard.class.getSimpleName();

    private OnCardFocusChangedListener mOnCardFocusChangedListener;
    private CardView mCard;
    private boolean mHasFocus;

    public interface OnCardFocusChangedListener {
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * Sets the listener that will be notified when the focus state of this card changes.
     *
     */
    public void setListener(OnCardFocusChangedListener listener) {
        mOnCardFocusChangedListener = listener;
    }

    /**
     * Sets each keyboard focusable element in this fragment to have the FocusListener
     *
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof CardView) {
            mCard = (CardView) view;
            // Collects every focusable descendant once, when the view is created. Focusables added
            // later get no listener.
            ArrayList<View> focusables = mCard.getFocusables(View.FOCUS_DOWN);
            for (int i = 0; i < focusables.size(); i++) {
                focusables.get(i).setOnFocusChangeListener(new FocusListener());
            }
        } else {
            // Subclasses must inflate a CardView as their root view. Any other root fails right
            // away when the view is created.
            throw new RuntimeException("You cannot have a card that is NOT an instance of CardView");
        }
    }

    /**
     * Called when any of the focusable elements of the card gains or loses focus; informs the
     * listener when the focus state of the card as a whole changes.
     *
     */
    public class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus is checked across all the card's focusables, so when focus moves between two
            // fields of the card the combined state stays true and no callback fires.
            ArrayList<View> focusables = mCard.getFocusables(View.FOCUS_DOWN);
            boolean newFocus = false;
            for (int i = 0; i < focusables.size(); i++) {
                if (focusables.get(i).hasFocus()) {
                    newFocus = true;
                    break;
                }
            }
            // hasFocus() here is the card's own method, which returns the stored mHasFocus, not
            // the View state.
            if (newFocus != hasFocus()) {
                mHasFocus = newFocus;
                if (mOnCardFocusChangedListener != null) {
                    mOnCardFocusChangedListener.onFocusChanged(mHasFocus);
                }
            }
        }
    }

    public boolean hasFocus() {
        return mHasFocus;
    }
}
