/*
 * Base dialog fragment that hosts card fragments in its child fragment manager, tagging each card
 * with its class's simple name so getCard can find it by class. onCreate calls the subclass's
 * addCards, and onStart sets the user visible hint on each card this instance added. The layout
 * provides the card container and a scroll view that scrollToTop resets.
 */
package com.soltador.common.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltador.common.R;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogCardFragment<T> extends ToolbarDialogFragment {

    public static final String TAG = DialogCardFragment.class.getSimpleName();
    /**
     * Holds only the tags this instance added itself; cards that were already present when
     * addCardFragments ran are not listed here.
     */
    private List<String> fragmentTags = new ArrayList<String>();
    protected abstract void updateCards(T machine);
    protected abstract void addCards();
    private FragmentManager mChildFragmentManager;
    private ScrollView mScrollView;

    /**
     * Returns null when no card of that class was added; the cast to the caller's type is
     * unchecked.
     */
    protected <T> T getCard(Class<? extends Fragment> clazz) {
        return (T) mChildFragmentManager.findFragmentByTag(clazz.getSimpleName());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_for_cards;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");

        mChildFragmentManager = getChildFragmentManager();
        try {
            // If adding cards throws, the error is only logged and the dialog opens without those
            // cards.
            addCards();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (int i = 0; i < fragmentTags.size(); i++) {
            Fragment fragments = mChildFragmentManager.findFragmentByTag(fragmentTags.get(i));
            fragments.setUserVisibleHint(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v(TAG, "onCreateDialog()");

        // The style is set before super builds the dialog, so the dialog theme is applied to it.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated()");
        
        mScrollView = view.findViewById(R.id.scroll_view);
    }
    
    /**
     * Adds each card fragment to the card container, skipping cards that are already present.
     */
    protected void addCardFragments(Fragment... frags) {
        FragmentTransaction trans = mChildFragmentManager.beginTransaction();

        for (int i = 0; i < frags.length; i++) {
            String tag = frags[i].getClass().getSimpleName();
            // A card whose tag already exists, for example one restored by the fragment manager,
            // is not added again, so each class appears at most once.
            if (mChildFragmentManager.findFragmentByTag(tag) == null) {
                fragmentTags.add(tag);
                trans.add(R.id.card_container, frags[i], tag);
            }
        }
        try {
            trans.commit();
            // Running pending transactions right away makes the cards findable by getCard
            // immediately; a commit after the state was saved throws IllegalStateException, which
            // is only logged.
            mChildFragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    protected void scrollToTop() {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
    }

}
