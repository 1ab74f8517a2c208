/*
 * Base for a toolbar dialog that stacks child card fragments inside a scroll view. Subclasses add
 * their cards from addCards, which onCreate calls, through addCardFragments; each card is tagged
 * with its class's simple name and skipped if already present. getCard finds a card by the same
 * tag, updateCards is where subclasses push a new object of type T to the cards, and onStart marks
 * the cards this instance added as visible.
 */
package com.soltador.common.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soltador.common.R;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Fragment who handles the Second level material cards.
 */
public abstract class CardFragment<T> extends ToolbarDialogFragment {

	public static final String TAG = CardFragment.class.getSimpleName();

	/**
	 * Tags added by this instance, in order; a card already present in the child manager, such as
	 * one restored after recreation, is not added here.
	 */
	private List<String> fragmentTags = new ArrayList<String>();

	private ScrollView mScrollView;

	/**
	 * Get access to a Card Fragment added to this fragment, looked up by the
	 * simple name of its class.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getCard(final Class<? extends Fragment> cardClass) {
		// Returns null before the fragment is added, or when no card of that class was added.
		if (isAdded()) {
			return (T) getChildFragmentManager().findFragmentByTag(cardClass
					.getSimpleName());
		}

		return null;
	}

	/**
	 * Update the cards when machine changed
	 */
	protected abstract void updateCards(final T machine);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v(TAG, "onCreate()");

		addCards();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Marks every card this instance added as visible to the user each time the fragment
		// starts.
		for (int i = 0; i < fragmentTags.size(); i++) {
			getChildFragmentManager().findFragmentByTag(
					fragmentTags.get(i)).setUserVisibleHint(true);
		}
	}

	protected abstract void addCards();

	@Override
	protected int getLayout() {
		return R.layout.fragment_for_cards;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
	}

	protected void addCardFragments(Fragment... fragments) {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		for (int i = 0; i < fragments.length; i++) {
			String mFragmentTag = fragments[i].getClass().getSimpleName();

			// The class simple name is the tag, so there is only one card per class; a second card
			// of the same class is ignored.
			if (getChildFragmentManager().findFragmentByTag(mFragmentTag) == null) {
				fragmentTags.add(mFragmentTag);
				transaction.add(R.id.card_container, fragments[i],
						mFragmentTag);
			}
		}
		// The commit runs later, so the cards appear in the child manager only after the
		// transaction executes.
		transaction.commit();
	}

	protected void scrollToTop(){
		if(mScrollView != null){
			mScrollView.scrollTo(0, 0);
		}
	}

}
