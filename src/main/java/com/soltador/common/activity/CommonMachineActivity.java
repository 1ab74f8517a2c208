package com.soltador.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.objects.Machine;
import com.soltador.utilities.Log;

/**
 * <p/>
 * A base activity holding the machine passed in its intent.
 *
 */
public class CommonMachineActivity<T extends Machine> extends AppCompatActivity {
    protected final static String EXTRA_MACHINE = "EXTRA_MACHINE";
    protected final static String EXTRA_MACHINE_BUNDLE = "EXTRA_MACHINE_BUNDLE";
    private static final String TAG = CommonMachineActivity.class.getSimpleName();

    private T mMachine;



    /**
     * Reads the machine passed in the intent.
     *
     * @param savedInstanceState Potential saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Fetch machine from created intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras must not be null; starting this activity without any extras throws here.
        if (bundle.containsKey(EXTRA_MACHINE_BUNDLE)) {
            // The machine sits inside a nested bundle under EXTRA_MACHINE_BUNDLE, not directly in
            // the extras.
            Bundle machineBundle = getIntent().getBundleExtra(EXTRA_MACHINE_BUNDLE);
            if (machineBundle.containsKey(EXTRA_MACHINE)) {
                mMachine = machineBundle.getParcelable(EXTRA_MACHINE);
            }
        }
    }

    /**
     * Returns null when the intent carried no machine.
     */
    public T getMachine() {
        Log.d(TAG, "getMachine()");
        return mMachine;
    }

}
