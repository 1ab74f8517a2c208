/*
 * Shows a dialog of status rows for two measuring units, labelled S and M: serial number,
 * connection, battery, detector distance, roll angles, hardware selection and certification, plus
 * a setup-assistance panel for shaft warnings. The host activity is cast to
 * SensorStatusFragmentListener in onAttach and supplies units, sensor state and warnings when
 * asked. addCards builds the rows and onViewCreated binds the views. onStart then wires row
 * clicks, sizes the dialog and refreshes everything if the sensor service is already connected;
 * otherwise onSensorServiceConnected does that refresh. Rotation, distance, warning, state and
 * battery callbacks repost their work to the UI thread, cache the latest roll and distance per
 * device and refresh only the affected rows.
 */
package com.soltador.common.fragment.sensorstatus;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soltador.common.R;
import com.soltador.common.fragment.DialogCardFragment;
import com.soltador.common.fragment.ISensorStateConnectedListener;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.helper.StringHelper;
import com.soltador.common.measurement.listener.IDeviceDistanceListener;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IBatteryListener;
import com.soltador.common.service.SensorState;
import com.soltador.common.view.statusviews.AbstractCertificationRow;
import com.soltador.common.view.statusviews.AngleDifferenceRow;
import com.soltador.common.view.statusviews.BatteryLevelRow;
import com.soltador.common.view.statusviews.ConnectionRow;
import com.soltador.common.view.statusviews.DetectorLevelRow;
import com.soltador.common.view.statusviews.RotationAngleRow;
import com.soltador.common.view.statusviews.SelectHardwareRow;
import com.soltador.common.view.statusviews.SerialNumberRow;
import com.soltador.utilities.Log;

public abstract class AbstractSensorStatusFragment extends DialogCardFragment<MeasuringUnit>
        implements ISensorStateConnectedListener, IDeviceRotationListener, IDeviceDistanceListener, ShaftWarning.ShaftWarningListener {

    /**
     * Log tag used by every log call in this class, including those made from BatteryStub.
     */
    public static final String TAG = "AbstractSensorStatusFragment";
    /**
     * Assigned in onAttach from the host activity. Every callback checks it for null before use,
     * so a call that arrives with no host does nothing.
     */
    private SensorStatusFragmentListener mFragmentListener;
    /**
     * Latest roll for the stationary (S) and movable (M) device. These are written only inside
     * UI-thread runnables, and both start at 0 until the first rotation feedback arrives.
     * updateCards reuses them, so a full refresh keeps the last angles instead of clearing them.
     */
    private float mRollS, mRollM;
    /**
     * Latest detector distance per device, cached and reused the same way as the roll fields; 0
     * until the first distance feedback.
     */
    private double mDistanceS, mDistanceM;
    /**
     * Created once per fragment, so each call to getBatteryStub returns the same listener object
     * for registration.
     */
    private BatteryStub mBatteryStub = new BatteryStub();
    /**
     * Records the last value passed to onSensorServiceConnected; onStart refreshes the rows only
     * while it is true.
     */
    private boolean mSensorServiceConnected = false;
    /**
     * Set once the views are bound and never reset here. onSensorServiceConnected checks it so
     * that updateErrorStatus is not called while mSetupAssistance is still null.
     */
    private boolean mOnViewCreated = false;

    // region : Views
    private LinearLayout mSetupAssistance;
    /**
     * Receives the warning description text shown inside the setup-assistance panel.
     */
    private TextView mSetupAssistanceDesc;
    private Button mDone;
    // endregion

    @Override
    protected void addCards() {
        // Adds all eight rows in one call. If adding fails with IllegalStateException, the error
        // is only logged, and each update method below checks its row for null before using it.
        Log.d(TAG, "addCards()");
        try {
            addCardFragments(SerialNumberRow.newInstance(),
                    ConnectionRow.newInstance(),
                    BatteryLevelRow.newInstance(),
                    DetectorLevelRow.newInstance(),
                    RotationAngleRow.newInstance(),
                    AngleDifferenceRow.newInstance(),
                    SelectHardwareRow.newInstance(),
                    AbstractCertificationRow.newInstance());
        } catch (IllegalStateException exception) {
            Log.e(TAG, exception.getMessage());
        }
    }

    /**
     * Blocks the single-unit form inherited from the card base class, because this dialog always
     * needs both units and the sensor state. Any call through this signature fails at run time.
     */
    @Override
    protected void updateCards(MeasuringUnit measuringUnit) {
        Log.d(TAG, "updateCards()");
        throw new RuntimeException("Do not use the CardFragment.updateCards(T) method, instead use the AbstractSensorStatusFragment.updateCards(T, T) method");
    }

    /**
     * Refreshes every row in a fixed order. The detector and roll rows take the cached fields
     * rather than the units, and the certification row is updated last, looked up by tag instead
     * of by class.
     */
    protected void updateCards(SensorState sensorState, MeasuringUnit unitS, MeasuringUnit unitM) {
        Log.d(TAG, "updateCards(" + sensorState + ", " + unitS + ", " + unitM + ")");
        updateSerialNumberRow(sensorState, unitS, unitM);
        updateConnectionRow(sensorState, unitS, unitM);
        updateBatteryLevelRow(sensorState, unitS, unitM);
        // Before any distance feedback arrives, both values passed here are 0.
        updateDetectorLevelRow(sensorState, mDistanceS, mDistanceM);
        updateRotationAngleRow(sensorState, mRollS, mRollM);
        updateAngleDifferenceRow(sensorState, mRollS, mRollM);
        updateSelectHardwareRow(sensorState);
        updateCertificationRow(unitS, unitM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach()");
        try {
            // The host activity must implement SensorStatusFragmentListener. A failed cast is
            // rethrown with a message naming the offending activity.
            mFragmentListener = (SensorStatusFragmentListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " must implement SensorStatusFragmentListener");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_abstract_sensor_status;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the views are bound; nothing in between reads it.
        mOnViewCreated = true;

        // region : Views setup
        mSetupAssistance = (LinearLayout) view.findViewById(R.id.setup_assistance);

        setFont(getActivity(), view.findViewById(R.id.setup_assistance_title), FontHelper.FontStyle.BOLD);
        // setFont returns the view it styled, which is why its result can be cast and stored.
        mSetupAssistanceDesc = (TextView) setFont(getActivity(), view.findViewById(R.id.setup_assistance_desc), FontHelper.FontStyle.LIGHT);

        mDone = (Button) view.findViewById(R.id.done_button);
        setFont(getActivity(), mDone, FontHelper.FontStyle.LIGHT);
        // The single-argument setTextSize interprets 20 in scaled pixels (sp).
        mDone.setTextSize(20);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // endregion
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

        // region : Rows listeners
        SerialNumberRow serialNumberRow = (SerialNumberRow) getCard(SerialNumberRow.class);
        // The serial, connection, battery, detector and angle-difference rows get click listeners
        // whose handlers do nothing. The rotation-angle row gets none, and only the
        // select-hardware row forwards its click to the host.
        if (serialNumberRow != null) {
            serialNumberRow.setListener(new SerialNumberRow.OnSerialNumberRowChangedListener() {
                @Override
                public void onRowClicked(SerialNumberRow row) {

                }
            });
        }

        ConnectionRow connectionRow = (ConnectionRow) getCard(ConnectionRow.class);
        if (connectionRow != null) {
            connectionRow.setListener(new ConnectionRow.OnConnectionRowChangedListener() {
                @Override
                public void onRowClicked(ConnectionRow row) {

                }
            });
        }

        BatteryLevelRow batteryLevelRow = (BatteryLevelRow) getCard(BatteryLevelRow.class);
        if (batteryLevelRow != null) {
            batteryLevelRow.setListener(new BatteryLevelRow.OnBatteryLevelRowChangedListener() {
                @Override
                public void onRowClicked(BatteryLevelRow row) {

                }
            });
        }

        DetectorLevelRow detectorLevelRow = (DetectorLevelRow) getCard(DetectorLevelRow.class);
        if (detectorLevelRow != null) {
            detectorLevelRow.setListener(new DetectorLevelRow.OnDetectorLevelRowChangedListener() {
                @Override
                public void onRowClicked(DetectorLevelRow row) {

                }
            });
        }

        AngleDifferenceRow angleDifferenceRow = (AngleDifferenceRow) getCard(AngleDifferenceRow.class);
        if (angleDifferenceRow != null) {
            angleDifferenceRow.setListener(new AngleDifferenceRow.OnAngleDifferenceRowChangedListener() {
                @Override
                public void onRowClicked(AngleDifferenceRow row) {

                }
            });
        }

        SelectHardwareRow selectHardwareRow = (SelectHardwareRow) getCard(SelectHardwareRow.class);
        if (selectHardwareRow != null) {
            selectHardwareRow.setListener(new SelectHardwareRow.OnSetupHardwareRowChangedListener() {
                @Override
                public void onRowClicked(SelectHardwareRow row) {
                    // The host may already be detached when the click arrives, so the request is
                    // skipped if there is no listener.
                    if (mFragmentListener != null) {
                        mFragmentListener.requestSelectHardware(row.getView());
                    }
                }
            });
        }
        // endregion

        // region : Dialog setup
        setUp(StringHelper.join(getString(R.string.DoneKey).split(" "), "\n"), new View.OnClickListener() {
            // This handler is passed to setUp together with the DoneKey text, in which every space
            // becomes a line break, so "Done now" is shown as "Done" over "now".
            @Override
            public void onClick(View v) {
                Log.d(TAG, "dismiss()");
                dismiss();
            }
        });
        setTitle(R.string.VerifySetupSensorStatusKey);
        // Clears any subtitle so only the title shows.
        setSubTitle(null);
        // The info-symbol button asks the host to show information, passing the clicked view.
        setNext(R.string.InfoSymbol, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "requestShowInformation()");
                if (mFragmentListener != null) {
                    mFragmentListener.requestShowInformation(v);
                }
            }
        });
        // Sizes the window after the dialog content is set up; this relies on getDialog()
        // returning a dialog at onStart.
        dialogSizeHack();
        // endregion

        if (mSensorServiceConnected && mFragmentListener != null) {
            // The service is already connected, so pull the current units, state and warning from
            // the host now. When the service connects later, onSensorServiceConnected performs the
            // same refresh instead.
            MeasuringUnit unitS = mFragmentListener.getUnitS();
            MeasuringUnit unitM = mFragmentListener.getUnitM();
            SensorState sensorState = mFragmentListener.getSensorState();
            ShaftWarning shaftWarning = mFragmentListener.getShaftWarning();
            updateCards(sensorState, unitS, unitM);
            updateErrorStatus(shaftWarning);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Forwards the dismiss event to the host activity, but only when it implements
        // DialogInterface.OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    /**
     * Makes the dialog the screen height minus the dimension dialog_margin at top and bottom. The
     * width fills the screen only when that margin is 0; otherwise it wraps its content.
     */
    private void dialogSizeHack() {
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // getDimension returns pixels as a float, and the cast drops the fraction, so 32.7 px
        // becomes 32.
        int dialogMargin = (int) getResources().getDimension(R.dimen.dialog_margin);
        int adjustableHorizontalSize = dialogMargin == 0 ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        // Example: a display 1920 px tall with a 32 px margin gives a dialog height of 1920 - 64 =
        // 1856 px.
        int adjustableVerticalSize = point.y - (dialogMargin * 2);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = adjustableHorizontalSize;
        layoutParams.height = adjustableVerticalSize;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    /**
     * Like the other row updaters, this looks the row up by class, skips the update if the row is
     * absent, and is protected so subclasses can extend it.
     */
    protected void updateSerialNumberRow(SensorState sensorState, MeasuringUnit unitS, MeasuringUnit unitM) {
        Log.v(TAG, "updateSerialNumberRow(" + sensorState + ", " + unitS + ", " + unitM + ")");
        SerialNumberRow serialNumberRow = (SerialNumberRow) getCard(SerialNumberRow.class);
        if (serialNumberRow != null) {
            serialNumberRow.setSensorState(sensorState);
            serialNumberRow.setSerialUnitS(unitS);
            serialNumberRow.setSerialUnitM(unitM);
        }
    }

    protected void updateConnectionRow(SensorState sensorState, MeasuringUnit unitS, MeasuringUnit unitM) {
        Log.v(TAG, "updateConnectionRow(" + sensorState + ", " + unitS + ", " + unitM + ")");

        ConnectionRow connectionRow = (ConnectionRow) getCard(ConnectionRow.class);
        if (connectionRow != null) {
            connectionRow.setSensorState(sensorState);
            connectionRow.setConnectionS(unitS);
            connectionRow.setConnectionM(unitM);
        }
    }

    protected void updateBatteryLevelRow(SensorState sensorState, MeasuringUnit unitS, MeasuringUnit unitM) {
        Log.v(TAG, "updateBatteryLevelRow(" + sensorState + ", " + unitS + ", " + unitM + ")");
        BatteryLevelRow batteryLevelRow = (BatteryLevelRow) getCard(BatteryLevelRow.class);
        if (batteryLevelRow != null) {
            batteryLevelRow.setSensorState(sensorState);
            batteryLevelRow.setUnitS(unitS);
            batteryLevelRow.setUnitM(unitM);
        }
    }

    /**
     * Receives the distances as parameters, so callers choose between the cached fields and fresh
     * values.
     */
    protected void updateDetectorLevelRow(SensorState sensorState, double distanceS, double distanceM) {
        DetectorLevelRow detectorLevelRow = (DetectorLevelRow) getCard(DetectorLevelRow.class);
        if (detectorLevelRow != null) {
            detectorLevelRow.setSensorState(sensorState);
            detectorLevelRow.setDistanceS(distanceS);
            detectorLevelRow.setDistanceM(distanceM);
        }
    }

    protected void updateRotationAngleRow(SensorState sensorState, float rollS, float rollM) {
        RotationAngleRow rotationAngleRow = (RotationAngleRow) getCard(RotationAngleRow.class);
        if (rotationAngleRow != null) {
            rotationAngleRow.setSensorState(sensorState);
            rotationAngleRow.setRollS(rollS);
            rotationAngleRow.setRollM(rollM);
        }
    }

    /**
     * Receives the same two rolls as the rotation-angle row; the difference is left to the row.
     */
    protected void updateAngleDifferenceRow(SensorState sensorState, float rollS, float rollM) {
        AngleDifferenceRow angleDifferenceRow = (AngleDifferenceRow) getCard(AngleDifferenceRow.class);
        if (angleDifferenceRow != null) {
            angleDifferenceRow.setSensorState(sensorState);
            angleDifferenceRow.setRollS(rollS);
            angleDifferenceRow.setRollM(rollM);
        }
    }

    /**
     * Only logs here; subclasses that need to refresh the hardware row override it.
     */
    protected void updateSelectHardwareRow(SensorState sensorState) {
        Log.d(TAG, "updateSelectHardwareRow()");
    }

    private void updateCertificationRow(MeasuringUnit unitS, MeasuringUnit unitM) {
        // getChildFragmentManager throws IllegalStateException when the fragment is not attached,
        // so return early when it is not added.
        if (!isAdded()) {
            return;
        }
        try {
            AbstractCertificationRow certificationRow =
                    (AbstractCertificationRow) getChildFragmentManager().findFragmentByTag("Tksa71CertificationRow");
            if (certificationRow != null) {
                // Any exception from the lookup or update is printed and swallowed, so the other
                // rows still get refreshed.
                certificationRow.setCertificationDates(unitS, unitM);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onRotationFeedbackValue(final DeviceType type, final float roll, final float rollDiff) {
        // Visibility is checked here and again inside the runnable, because the dialog can be
        // hidden between posting the runnable and running it.
        if (!isVisible()) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) return;
                // Device types other than STATIONARY and MOVABLE change no cached value, but both
                // roll rows are still redrawn.
                switch (type) {
                    case STATIONARY:
                        mRollS = roll;
                        break;
                    case MOVABLE:
                        mRollM = roll;
                        break;
                    default:
                        break;
                }
                // Both rows get both cached rolls, so an update for one device redraws them with
                // the other device's last known angle.
                if (mFragmentListener != null) {
                    SensorState sensorState = mFragmentListener.getSensorState();
                    updateRotationAngleRow(sensorState, mRollS, mRollM);
                    updateAngleDifferenceRow(sensorState, mRollS, mRollM);
                }
            }
        };
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onDistanceFeedbackValue(final DeviceType type, final double distance) {
        if (!isVisible()) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) return;
                // Caches the distance under its device; any other type leaves both values
                // unchanged.
                switch (type) {
                    case STATIONARY:
                        mDistanceS = distance;
                        break;
                    case MOVABLE:
                        mDistanceM = distance;
                        break;
                    default:
                        break;
                }
                if (mFragmentListener != null) {
                    SensorState sensorState = mFragmentListener.getSensorState();
                    // Only the detector row depends on distance, so no other row is touched.
                    updateDetectorLevelRow(sensorState, mDistanceS, mDistanceM);
                }
            }
        };
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onWarning(final ShaftWarning.State moveWarningState, ShaftWarning.State positioningState, ShaftWarning.State zeroTiltState) {
        if (!isVisible()) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The warning states passed in are not read here; the panel is redrawn from the
                // ShaftWarning the host currently holds.
                if (!isVisible()) return;
                if (mFragmentListener != null) {
                    ShaftWarning shaftWarning = mFragmentListener.getShaftWarning();
                    updateErrorStatus(shaftWarning);
                }
            }
        };
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onMeasurementComplete() {

    }

    @Override
    public void onSensorServiceConnected(boolean connected) {
        Log.d(TAG, "onSensorServiceConnected(" + connected + ")");
        // Stored even when false, so a disconnect stops onStart from refreshing the rows.
        mSensorServiceConnected = connected;
        // Requires bound views, because updateErrorStatus writes to mSetupAssistance.
        if (mSensorServiceConnected && mOnViewCreated && mFragmentListener != null) {
            MeasuringUnit unitS = mFragmentListener.getUnitS();
            MeasuringUnit unitM = mFragmentListener.getUnitM();
            SensorState sensorState = mFragmentListener.getSensorState();
            ShaftWarning shaftWarning = mFragmentListener.getShaftWarning();
            updateCards(sensorState, unitS, unitM);
            updateErrorStatus(shaftWarning);
        }
    }

    @Override
    public void onRotationMeasurementValue(DeviceType type, float roll, float rollOffset) {

    }

    @Override
    public void onDistanceMeasurementValue(DeviceType type, double distance) {

    }

    /**
     * Must run on the UI thread after onViewCreated. A null warning or STATE_NONE hides the panel
     * as INVISIBLE, which keeps its layout space. Any other state shows the warning description.
     * Visibility is changed only when it differs from the current value.
     */
    protected void updateErrorStatus(ShaftWarning shaftWarning) {
        Log.v(TAG, "updateErrorStatus(" + (shaftWarning != null ? shaftWarning.getWarningDescription() : null) + ")");
        if (shaftWarning == null || shaftWarning.getWarningState() == ShaftWarning.State.STATE_NONE) {
            if (mSetupAssistance.getVisibility() != View.INVISIBLE)
                mSetupAssistance.setVisibility(View.INVISIBLE);
        } else {
            mSetupAssistanceDesc.setText(shaftWarning.getWarningDescription());
            if (mSetupAssistance.getVisibility() != View.VISIBLE)
                mSetupAssistance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry that refreshes all rows using the state passed in, with units read from the
     * host. The state is not stored, and the cached roll and distance fields are reused.
     */
    public void setSensorState(final SensorState sensorState) {
        Log.d(TAG, "setSensorState(" + sensorState + ")");
        if (!isVisible()) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) return;
                if (mFragmentListener != null) {
                    MeasuringUnit unitS = mFragmentListener.getUnitS();
                    MeasuringUnit unitM = mFragmentListener.getUnitM();
                    // updateCards also runs the certification lookup, which returns early if the
                    // fragment is no longer added.
                    updateCards(sensorState, unitS, unitM);
                }
            }
        };
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Hand this stub to whatever registers battery listeners, so that battery events reach this
     * fragment.
     */
    public BatteryStub getBatteryStub() {
        return mBatteryStub;
    }

    /**
     * A non-static inner class, so its callbacks can read the fragment's visibility and host
     * listener. Its methods can throw RemoteException and reach the UI only through runOnUiThread.
     */
    public class BatteryStub extends IBatteryListener.Stub {

        @Override
        public void onBatteryLevel(DeviceType type, final int level) throws RemoteException {
            Log.v(TAG, "onBatteryLevel()");
            if (!isVisible()) return;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!isVisible()) return;
                    if (mFragmentListener != null) {
                        MeasuringUnit unitS = mFragmentListener.getUnitS();
                        MeasuringUnit unitM = mFragmentListener.getUnitM();
                        SensorState sensorState = mFragmentListener.getSensorState();
                        // The battery row is refreshed from the host's current units and state
                        // rather than from the level passed in.
                        updateBatteryLevelRow(sensorState, unitS, unitM);
                    }
                }
            };
            getActivity().runOnUiThread(runnable);
        }

        @Override
        public void onChargingStatus(DeviceType type, final boolean status) throws RemoteException {
            Log.v(TAG, "onBatteryLevel()");
            if (!isVisible()) return;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!isVisible()) return;
                    if (mFragmentListener != null) {
                        MeasuringUnit unitS = mFragmentListener.getUnitS();
                        MeasuringUnit unitM = mFragmentListener.getUnitM();
                        SensorState sensorState = mFragmentListener.getSensorState();
                        // A charging-status change redraws the battery row the same way a level
                        // change does.
                        updateBatteryLevelRow(sensorState, unitS, unitM);
                    }
                }
            };
            getActivity().runOnUiThread(runnable);
        }
    }
}
