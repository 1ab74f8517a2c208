/*
 * Base for calculation card screens about a machine of type T, read from the arguments under
 * ARG_MACHINE. onAttach keeps the hosting activity as a CommonCalculationActivity, onViewCreated
 * sets up the toolbar, and onStart reads the machine and passes it to updateCards each time the
 * fragment starts. Subclasses provide their results through getCalculatedResults.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.soltador.common.R;
import com.soltador.common.activity.CommonCalculationActivity;
import com.soltador.common.helper.StringHelper;
import com.soltador.objects.Machine;

/**
 * Base card fragment for calculations on a machine passed in the arguments.
 */
public abstract class CommonCalculationsFragment<T extends Machine> extends
		CardFragment<T> {

	public static final String TAG = CommonCalculationsFragment.class
			.getSimpleName();

	protected static final String ARG_MACHINE = "ARG_MACHINE";

	public static final String EXTRA_HOT_REPORT_ID = "EXTRA_HOT_REPORT_ID";
	public static final String EXTRA_COLD_REPORT_ID = "EXTRA_COLD_REPORT_ID";

	public static final String EXTRA_HORIZONTAL_FOOT_1 = "EXTRA_HORIZONTAL_FOOT_1";
	public static final String EXTRA_HORIZONTAL_FOOT_2 = "EXTRA_HORIZONTAL_FOOT_2";
	public static final String EXTRA_VERTICAL_FOOT_1 = "EXTRA_VERTICAL_FOOT_1";
	public static final String EXTRA_VERTICAL_FOOT_2 = "EXTRA_VERTICAL_FOOT_2";

	public static final String EXTRA_TARGET_HORIZONTAL_ANGLE = "EXTRA_TARGET_HORIZONTAL_ANGLE";
	public static final String EXTRA_TARGET_VERTICAL_ANGLE = "EXTRA_TARGET_VERTICAL_ANGLE";
	public static final String EXTRA_TARGET_HORIZONTAL_OFFSET = "EXTRA_TARGET_HORIZONTAL_OFFSET";
	public static final String EXTRA_TARGET_VERTICAL_OFFSET = "EXTRA_TARGET_VERTICAL_OFFSET";


	/**
	 * Set in onAttach; used by the toolbar action to send the result.
	 */
	private CommonCalculationActivity<T> mCommonCalculationActivity;

	private T mMachine;

	abstract public Bundle getCalculatedResults();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Splits the label at spaces and joins the parts with line breaks, so a two-word label "A
		// B" shows as "A" and "B" on separate lines.
		String title = StringHelper.join(getString(
				R.string.MachineInfoTargetValuesKey).split(" "), "\n");
		setUp(title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a null result to the calculation activity before finishing it, so the
				// caller gets no calculated values.
				getCalculationActivity().sendResult(null);
				getActivity().finish();
			}

		});

		setSubTitle(null);

		setNext(null);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Read in onStart rather than onCreate, so the cards are refreshed every time the fragment
		// starts; without the argument mMachine stays null and updateCards is not called.
		if (getArguments() != null
				&& getArguments().containsKey(ARG_MACHINE)) {
			mMachine = (T) getArguments().getParcelable(
					ARG_MACHINE);
			updateCards(mMachine);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The hosting activity must be a CommonCalculationActivity; any other activity makes this
		// cast throw ClassCastException.
		mCommonCalculationActivity = (CommonCalculationActivity<T>) activity;
	}

	protected CommonCalculationActivity<T> getCalculationActivity() {
		return mCommonCalculationActivity;
	}

	/**
	 * Returns null until onStart has found the ARG_MACHINE argument.
	 */
	protected T getMachine() {
		return mMachine;
	}

}
