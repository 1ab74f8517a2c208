/*
 * Lists six app buttons; tapping one opens that app's page in the store app, or the store's web
 * page when no app handles the market link. onViewCreated binds the buttons, gives each its label
 * and icon and sets this fragment as click listener. onStart sets up the toolbar with a Done
 * action that closes the activity.
 */
package com.soltador.common.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.soltador.common.R;
import com.soltador.common.view.TitledButton;
import com.soltador.utilities.Log;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * 
 */
public class CommonAppsFragment extends ToolbarDialogFragment implements
		View.OnClickListener {

	public static final String TAG = CommonAppsFragment.class.getSimpleName();

	private TitledButton mSoftfootAppView;
	private TitledButton mShaftAlignmentView;
	private TitledButton mVerticalShaftAlignmentAppView;
	private TitledButton mSpacedShaftAligmentAppView;
	private TitledButton mMachineTrainShaftAlignmentAppView;
	private TitledButton mValuesAppView;

	/**
	 * Package names of the listed apps; each is used as the id value in the store links.
	 */
	private static final String SHAFT_ALIGNMENT_PACKAGE = "com.soltador.shaftalignment";
	private static final String SOFT_FOOT_PACKAGE = "com.soltador.softfoot";
	private static final String VERTICAL_SHAFT_ALIGNMENT_PACKAGE = "com.soltador.vertical";
	private static final String SPACER_SHAFT_ALIGNMENT_PACKAGE = "com.soltador.spacershaft";
	private static final String MACHINE_TRAIN_SHAFT_ALIGNMENT_PACKAGE = "com.soltador.train";
	private static final String VALUES_PACKAGE = "com.soltador.values";

	public CommonAppsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Log.v(TAG, "onViewCreated()");

		// The layout from getLayout must contain all six button ids, or the casts and setData
		// calls below fail.
		mShaftAlignmentView = (TitledButton) view
				.findViewById(R.id.shaftAlignmentApp);
		mSoftfootAppView = (TitledButton) view.findViewById(R.id.softFootApp);
		mVerticalShaftAlignmentAppView = (TitledButton) view
				.findViewById(R.id.verticalShaftAlignmentApp);

		mSpacedShaftAligmentAppView = (TitledButton) view
				.findViewById(R.id.spacerShaftAlingmentApp);

		mMachineTrainShaftAlignmentAppView = (TitledButton) view
				.findViewById(R.id.machineTrainShaftAlignmentApp);

		mValuesAppView = (TitledButton) view.findViewById(R.id.valuesApp);

		mShaftAlignmentView.setData(R.string.AppShaftAlignment,
				R.drawable.ic_launcher_shaft_alignment);

		mSoftfootAppView.setData(R.string.AppSoftFoot,
				R.drawable.ic_launcher_soft_foot);

		mVerticalShaftAlignmentAppView.setData(
				R.string.AppVerticalShaftAlignment,
				R.drawable.ic_launcher_vertical_shaft_alignment);

		mSpacedShaftAligmentAppView.setData(R.string.AppSpacedShaftAlignment,
				R.drawable.ic_launcher_spacer_shaft_alignment);

		mMachineTrainShaftAlignmentAppView.setData(R.string.AppMachineTrainShaftAlignment, R.drawable.ic_launcher_machine_train_shaft_alignment);

		mValuesAppView.setData(R.string.AppValues,
				R.drawable.ic_launcher_values);

		mShaftAlignmentView.setOnClickListener(this);
		mSoftfootAppView.setOnClickListener(this);
		mVerticalShaftAlignmentAppView.setOnClickListener(this);
		mSpacedShaftAligmentAppView.setOnClickListener(this);
		mMachineTrainShaftAlignmentAppView.setOnClickListener(this);
		mValuesAppView.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		setupToolbar();
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_common_apps;
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "onClick()");

		// Buttons are matched by identity; a click from any other view does nothing.
		if (mShaftAlignmentView == view) {
			launchPackageOnPlay(SHAFT_ALIGNMENT_PACKAGE);
		} else if (mSoftfootAppView == view) {
			launchPackageOnPlay(SOFT_FOOT_PACKAGE);
		} else if (mVerticalShaftAlignmentAppView == view) {
			launchPackageOnPlay(VERTICAL_SHAFT_ALIGNMENT_PACKAGE);
		} else if (mSpacedShaftAligmentAppView == view) {
			launchPackageOnPlay(SPACER_SHAFT_ALIGNMENT_PACKAGE);
		} else if(mMachineTrainShaftAlignmentAppView == view){
			launchPackageOnPlay(MACHINE_TRAIN_SHAFT_ALIGNMENT_PACKAGE);
		} else if(mValuesAppView == view){
			launchPackageOnPlay(VALUES_PACKAGE);
		}
	}

	/**
	 * Done finishes the hosting activity; the subtitle and next action are cleared.
	 */
	private void setupToolbar() {
		Log.d(TAG, "setupToolbar()");

		setUp(getString(R.string.DoneKey), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}

		});

		setTitle(getString(R.string.AppListTitleKey));
		setSubTitle(null);

		setNext(null);
	}

	/**
	 * Tries the market: link first; if no installed app can handle it, ActivityNotFoundException
	 * leads to the https store page with the same package id.
	 */
	private void launchPackageOnPlay(final String packageName) {
		Log.d(TAG, "launchPackageOnPlay() " + packageName);

		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ packageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ packageName)));
		}

	}

	/**
	 * Returns a new fragment without arguments; none are needed here.
	 */
	public static CommonAppsFragment getInstance() {
		return new CommonAppsFragment();
	}

}
