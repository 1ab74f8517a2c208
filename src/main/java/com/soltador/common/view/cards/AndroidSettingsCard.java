/*
 * Fragment card that inflates a settings layout and reports a tap anywhere on it to one optional
 * listener. The host creates it with newInstance, registers a callback through setListener, and is
 * handed the card itself in onCardClicked; taps made while no listener is set are dropped.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.utilities.Log;

public class AndroidSettingsCard extends FontHandlingFragment {
	public static final String TAG = "AndroidSettingsCard";
	
	/**
	 * Host callback that receives the card instance, so one listener can tell several cards apart.
	 */
	public interface AndroidSettingsCardListener {
		public void onCardClicked(AndroidSettingsCard card);
	}

	private AndroidSettingsCardListener androidSettingsCardListener;

	/**
	 * Creates new instance of a AndroidSettingsCard
	 */
	public static AndroidSettingsCard newInstance() {
		final Bundle args = new Bundle();
		final AndroidSettingsCard fragment = new AndroidSettingsCard();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater aInflater,
			final ViewGroup aContainer, final Bundle savedInstanceState) {
		return aInflater.inflate(R.layout.android_setting_card, aContainer,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The click handler sits on the inflated root view, so the whole card acts as one button;
		// the null check allows taps before or without setListener.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (androidSettingsCardListener != null) {
					androidSettingsCardListener.onCardClicked(AndroidSettingsCard.this);
				}

			};
		});

	}
	
	public void setListener(AndroidSettingsCardListener aListener) {
		Log.v(TAG, "setListener()");
		androidSettingsCardListener = aListener;
	}

}
