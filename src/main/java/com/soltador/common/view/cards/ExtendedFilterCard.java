package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.Log;

/**
 * Handles the card that shows the settings if the extended filter should be used when tracking.
 *
 */
public class ExtendedFilterCard extends FontHandlingFragment {

    public static final String TAG = ExtendedFilterCard.class.getSimpleName();

    private OnExtendedFilterCardCardChangedListener mOnExtendedFilterCardCardChangedListener;

    private boolean mUseFilter;
    private int mFilterLength;

    private TextView mEnableFilterText, mFilterLengthText, mFilterLengthValueText;
    private SeekBar mFilterSeekbar;
    private Switch mEnableFilterSwitch;

    public void setListener(OnExtendedFilterCardCardChangedListener listener) {
        mOnExtendedFilterCardCardChangedListener = listener;
    }

    public static ExtendedFilterCard newInstance() {
        Bundle args = new Bundle();
        ExtendedFilterCard f = new ExtendedFilterCard();
        f.setArguments(args);
        return f;
    }

    public interface OnExtendedFilterCardCardChangedListener {
        /**
         * Called when the user toggles the extended filter switch
         *
         * @param useFilter
         */
        void onToggledExtendedFilter(boolean useFilter);

        /**
         * Called when the extended filter seek bar is started to be dragged.
         *
         * @param currentFilterLength - The current extended filter length, will be used to compare when the user
         *                            is finished with dragging the seek bar.
         */
        void onSeekbarStarted(int currentFilterLength);

        /**
         * Called when the dragging of the extended filter seek bar is done.
         *
         * @param filterLength - The new filter length.
         */
        void onSeekbarFinished(int filterLength);

        /**
         * Called when the extended filter seek bar is dragged.
         *
         * @param filterLength - The new filter length.
         */
        void onSeekbarUpdated(int filterLength);

        /**
         * Called when the user clicks on the card itself
         */
        void onCardClicked(ExtendedFilterCard fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.extended_filter_card, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
        mEnableFilterText = (TextView) setFont(view.findViewById(R.id.enable_filter_text), FontHelper.FontStyle.BOLD);
        mEnableFilterSwitch = (Switch) view.findViewById(R.id.enable_filter_switch);
        view.findViewById(R.id.enable_filter_row).setOnClickListener(new View.OnClickListener() {
            @Override
            //When the user clicks on the filter row in the extended filter card, we toggle the filter
            //between using it or not using it.
            public void onClick(View clickedView) {
                toggleFilter();
            }
        });

        mFilterLengthText = (TextView) setFont(view.findViewById(R.id.filter_length_text), FontHelper.FontStyle.BOLD);
        mFilterLengthValueText = (TextView) setFont(view.findViewById(R.id.filter_length_value), FontHelper.FontStyle.BOLD);

        mFilterSeekbar = (SeekBar) view.findViewById(R.id.filter_length_seekbar);
        mFilterSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is stored as seconds; for example, a progress of 0 gives 2s. The
                // listener is told only while the switch is on.
                mFilterLength = convertProgressToSeconds(seekBar.getProgress());
                mFilterLengthValueText.setText(mFilterLength + "s");
                // The value label and mFilterLength change even while the filter is off. Only the
                // callback depends on the switch.
                if (mOnExtendedFilterCardCardChangedListener != null && mEnableFilterSwitch.isChecked()) {
                    mOnExtendedFilterCardCardChangedListener.onSeekbarFinished(mFilterLength);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mOnExtendedFilterCardCardChangedListener != null && mEnableFilterSwitch.isChecked()) {
                    // The length passed is the one from before the drag, so the listener can
                    // compare it with the value in onSeekbarFinished.
                    mOnExtendedFilterCardCardChangedListener.onSeekbarStarted(mFilterLength);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, including changes made by code. The
                // listener hears only about changes made by the user.
                int filterLength = convertProgressToSeconds(seekBar.getProgress());
                mFilterLengthValueText.setText(filterLength + "s");
                if (fromUser && mOnExtendedFilterCardCardChangedListener != null && mEnableFilterSwitch.isChecked()) {
                    mOnExtendedFilterCardCardChangedListener.onSeekbarUpdated(filterLength);
                }
            }
        });
    }

    /**
     * This method handles the toggling between whether the user wants to use the filter or not.
     * This method is called from the onClick method in the onViewCreated method.
     *
     */
    private void toggleFilter() {
        Log.d(TAG, "toggleFilter()");
        // Flips the state held in the fragment, not the switch, so the switch is set to match
        // below.
        mUseFilter = !mUseFilter;

        //We change the text color of the labels depending on whether the user uses the filter or not.
        if (mUseFilter) {
            mEnableFilterText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            mFilterLengthText.setTextColor(getResources().getColor(R.color.black));
            mFilterLengthValueText.setTextColor(getResources().getColor(R.color.black));
        } else {
            mEnableFilterText.setTextColor(getResources().getColor(R.color.black));
            mFilterLengthText.setTextColor(getResources().getColor(R.color.light_grey));
            mFilterLengthValueText.setTextColor(getResources().getColor(R.color.light_grey));
        }
        //We set the switch the the state depending on the mUseFilter state
        mEnableFilterSwitch.setChecked(mUseFilter);
        //We enable / disable the seek bar depending on the mUseFilter state
        mFilterSeekbar.setEnabled(mUseFilter);

        // Unlike useExtendedFilter, a toggle by the user is reported to the listener.
        if (mOnExtendedFilterCardCardChangedListener != null) {
            mOnExtendedFilterCardCardChangedListener.onToggledExtendedFilter(mUseFilter);
        }
    }

    /**
     * This method is usful when the fragment is created and we want the filter state to be as the user has saved it.
     *
     * @param use - The bool-ean for whether the extended filter should be used.
     */
    public void useExtendedFilter(boolean use) {
        Log.d(TAG, "useExtendedFilter(" + use + ")");
        //As usual, we set the text color, using the registered boolean,
        // according to which color that is suppose to have
        mUseFilter = use;
        if (mUseFilter) {
            mEnableFilterText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            mFilterLengthText.setTextColor(getResources().getColor(R.color.black));
            mFilterLengthValueText.setTextColor(getResources().getColor(R.color.black));
        } else {
            mEnableFilterText.setTextColor(getResources().getColor(R.color.black));
            mFilterLengthText.setTextColor(getResources().getColor(R.color.light_grey));
            mFilterLengthValueText.setTextColor(getResources().getColor(R.color.light_grey));
        }
        //Sets the state of the switch
        mEnableFilterSwitch.setChecked(mUseFilter);
        //Enables / Disables the filter depending on the boolean
        mFilterSeekbar.setEnabled(mUseFilter);
    }

    /**
     * This will set the seek bar to a specific location.
     * The filter length in seconds is converted into the matching seek bar progress.
     *
     * @param length - The filter length in seconds.
     */
    public void setExtendedFilterLength(int length) {
        Log.d(TAG, "setExtendedFilterLength(" + length + ")");
        // A length equal to the stored one changes nothing, so the seek bar is not moved.
        if (length != mFilterLength) {
            mFilterLength = length;
            mFilterLengthValueText.setText(length + "s");
            // Converts the length back to progress with the inverse mapping, for example 5s gives
            // progress 3.
            mFilterSeekbar.setProgress(convertSecondsToProgress(length));
        }
    }

    /**
     * This method is used to get the current progress of the seek bar.
     *
     * @return - The current seek bar progress.
     */
    public int getProgress() {
        return mFilterSeekbar.getProgress();
    }

    /**
     * Sets the progress of the seek bar.
     *
     * @param progress - The new progress.
     */
    public void setProgress(int progress) {
        mFilterSeekbar.setProgress(progress);
    }

    /**
     * Will take the progress number and make it to the amount of seconds to be used on setup for the sensor.
     * This method is used to set the filter length to the correct amount and there is also a converter
     * converting the seconds back into the progress.
     *
     * @param progress - the progress of the extended filter seekbar
     * @return - the length of the filter in seconds
     */
    private int convertProgressToSeconds(int progress) {
        // Progress 0 maps to 2 seconds, so the shortest filter is 2s. This must stay the inverse
        // of convertSecondsToProgress.
        return progress + 2;
    }

    /**
     * @param seconds - The amount of seconds to make into seek bar progress.
     * @return - The new seek bar progress.
     */
    private int convertSecondsToProgress(int seconds) {
        return seconds - 2;
    }
}
