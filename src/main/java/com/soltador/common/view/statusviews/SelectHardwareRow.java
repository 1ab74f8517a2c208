/*
 * Provides a tappable row whose layout comes from setup_hardware_row. onViewCreated bolds the
 * title and routes any tap on the row's root view to the registered listener. The listener
 * receives this fragment, so it can tell which row fired.
 */
package com.soltador.common.view.statusviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

public class SelectHardwareRow extends FontHandlingFragment {
    public static final String TAG = "SelectHardwareRow";

    private int mBatteryLevelS;
    private int mBatteryLevelM;

    private TextView mBatteryViewS;
    private TextView mBatteryViewM;

    /**
     * May stay null; taps are then dropped by the check in onClick.
     */
    private OnSetupHardwareRowChangedListener mOnSetupHardwareRowChangedListener;

    public void setListener(OnSetupHardwareRowChangedListener onSetupHardwareRowChangedListener) {
        mOnSetupHardwareRowChangedListener = onSetupHardwareRowChangedListener;
    }

    public interface OnSetupHardwareRowChangedListener {
        void onRowClicked(SelectHardwareRow row);
    }

    public static SelectHardwareRow newInstance() {
        Bundle args = new Bundle();
        SelectHardwareRow fragment = new SelectHardwareRow();
        // The arguments bundle holds no values.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        return inflater.inflate(R.layout.setup_hardware_row, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (mOnSetupHardwareRowChangedListener != null) {
                    mOnSetupHardwareRowChangedListener.onRowClicked(SelectHardwareRow.this);
                }
            }
        });

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
    }

    public void setLevelS(int level) {
    }

    public void setLevelM(int level) {
    }
}
