/*
 * Finds nearby BLE measuring units, connects to each supported one once per scan session and
 * passes the units to registered callbacks. Public start and stop calls, every scan callback and
 * every delayed reconnect become work on a Handler bound to the main looper, so scan state and the
 * seen-address list change on that thread. A found device must pass name, duplicate and
 * supported-name checks. It is then built by MeasuringUnitFactory and connected with its own
 * MeasuringUnitListener, which watches its state and retries failed connections after a delay
 * until an error limit shared by all units is reached. Starting and stopping the platform scan
 * goes through a strategy object, and stopping also disconnects unselected units and cancels
 * pending reconnects.
 */
package com.soltador.common.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.calculation.calibration.ParcelCacheHelper;
import com.soltador.common.R;
import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.measuringunit.MeasuringUnitFactory;
import com.soltador.utilities.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleScanner {
    private static final String   TAG                  = BleScanner.class.getSimpleName();
    /**
     * Message codes for ScannerHandler; each code fixes what msg.obj holds: a BluetoothDevice, an
     * Object[] of callback type and ScanResult, a List of ScanResult, an Integer error code,
     * nothing, or a BluetoothAdapter for start and stop.
     */
    private static final int      HANDLER_ON_LE_SCAN   = 0;
    private static final int      HANDLER_SCAN_RESULT  = 1;
    private static final int      HANDLER_BATCH_RESULT = 2;
    private static final int      HANDLER_SCAN_FAILED  = 3;
    private static final int      HANDLER_START_SCAN   = 4;
    private static final int      HANDLER_STOP_SCAN    = 5;
    private static final int      HANDLER_ENABLE_ADAPTER   = 6;
    /**
     * Delay in milliseconds between disabling the default adapter after a scan failure and
     * enabling it again.
     */
    private static final long     ON_ENABLE_ADAPTER_TIME = 1500;
    private static final String[] TKSA_DEVICES         = {"ShaftLaser", "TKSA 11","TKSA 51","TKSA 71"};
    /**
     * Each entry becomes one ScanFilter in PostLollipopStartStop; a result is delivered when any
     * one filter matches.
     */
    private static final String[] TKSA_UUID            = {"F0BA1100-C6B5-11E2-8B8B-0800200C9A66","F0BA0000-C6B5-11E2-8B8B-0800200C9A66",
            "F0BA1A00-C6B5-11E2-8B8B-0800200C9A66","F0BA1B00-C6B5-11E2-8B8B-0800200C9A66",
            "0000180a-0000-1000-8000-00805f9b34fb"};

    /**
     * Limit for mNoOfErrors, a count shared by all units and reset on each start; reaching it
     * reports onError instead of reconnecting.
     */
    private static final int MAX_NO_OF_ERRORS = 10;
    /**
     * Milliseconds passed to setTimeout after each connect and each reconnect.
     */
    private static final int CONNECT_TIMEOUT = 25000;
    /**
     * Delay in milliseconds between disconnecting a unit in error and trying to connect it again.
     */
    private static final int RECONNECT_TIMEOUT = 5000;

    private Context                         mContext;
    private Handler                         mHandler;
    private BluetoothLeScanner              mBluetoothLeScanner;
    private PreLollipopScanCallback         mLeScanCallback;
    private ScanCallback                    mScanCallback;
    /**
     * Addresses already handed to the factory since the last start; handleOnScan checks it so each
     * device is connected at most once per scan session.
     */
    private List<String>                    mBluetoothAddress  = new ArrayList<>();
    private boolean                         mIsScanning;
    private List<BleScannerCallback>        mCallbacks = new ArrayList<>();
    /**
     * Listeners of units this scanner is connecting; handleStopScan walks it to disconnect units
     * and then clears it.
     */
    private List<MeasuringUnitListener>     mListeners = new ArrayList<>();
    private ParcelCacheHelper<MeasuringUnit> mCacheHelper = new ParcelCacheHelper<>();
    /**
     * Reconnect runnables posted but not yet run, kept so handleStopScan can remove them from the
     * handler.
     */
    private List<Runnable>                  mPendingExecution = new ArrayList<>();
    /**
     * Set to the post-Lollipop strategy and not reassigned in this class, so every start and stop
     * goes through it.
     */
    private StartStopScannerStrategy mStartStopScanFunctions = new PostLollipopStartStop();
    private int mNoOfErrors;

    /**
     * Names read from a resource array in the constructor; a scanned device whose name is not in
     * it is ignored.
     */
    private List<String> mSupportedDevices;

    public interface BleScannerCallback{
        void onNewMeasuringUnit(BleMeasuringUnit stateMachine);
        void onError();
    }

    /**
     * Delayed reconnect attempt for one unit. The constructor adds the instance to
     * mPendingExecution so a stop can cancel it before it runs; run removes it again, then
     * connects and arms a fresh connect timeout.
     */
    private class Reconnect implements Runnable{
        private BleMeasuringUnit mUnit;
        private Reconnect(BleMeasuringUnit unit){
            mUnit = unit;
            mPendingExecution.add(this);
        }

        @Override
        public void run() {
            Log.i(TAG,"Reconnecting with unit " + mUnit.getBluetoothDevice().getAddress());
            mPendingExecution.remove(this);
            mUnit.connect(mContext);
            mUnit.setTimeout(CONNECT_TIMEOUT);
        }
    }

    private class MeasuringUnitListener implements BleMeasuringUnit.MeasuringUnitListener{

        /**
         * Weak, so the listener does not keep a unit alive; getMeasuringUnit returns null once the
         * unit is collected, and handleStopScan skips such entries.
         */
        private WeakReference<BleMeasuringUnit> mMeasuringUnit;

        public MeasuringUnitListener(BleMeasuringUnit unit){
            mMeasuringUnit = new WeakReference<>(unit);
        }

        public BleMeasuringUnit getMeasuringUnit(){
            return mMeasuringUnit.get();
        }

        @Override
        public void storeCache(BleMeasuringUnit unit) {
            Log.v(TAG,"MeasuringUnitListener: storeCache() " + unit.getSerialNo() );
        }

        @Override
        public void onStateChange(BleMeasuringUnit unit, BleMeasuringUnit.State newState, BleMeasuringUnit.StatusRequest statusRequest) {
            Log.v("Test","MeasuringUnitListener: onStateChange() " + unit.getSerialNo() + " newState: " + newState.toString() + " " + unit.hasSerialData() + " " + unit.isDeviceReady());
            if(newState == BleMeasuringUnit.State.CONNECTED && unit.isDeviceReady()) {
                Log.v("Test","Removing device from list " + unit.getSerialNo() + " onStateChange");
                //Device is ready, stop listening to it

                unit.unregisterListener(this);
                mListeners.remove(this);
            } else if(newState == BleMeasuringUnit.State.CONNECTED && unit.hasSerialData()){

                Log.v("Test","Fallback method " + unit.getSerialNo() + " onStateChange");
                unit.removeTimeout();

                for(BleScannerCallback callback: mCallbacks){
                      callback.onNewMeasuringUnit(unit);
                }
            } else if(newState == BleMeasuringUnit.State.ERROR){
                unit.removeTimeout();
                mNoOfErrors++;
                if(mNoOfErrors>=MAX_NO_OF_ERRORS){
                    //Too many errors, report them to the callbacks
                    for(BleScannerCallback callback: mCallbacks){
                        callback.onError();
                    }
                } else {
                    //Disconnect and wait before trying to reconnect
                    Log.w("Test","MeasuringUnitListener:onStateChange() Error connecting to unit " + unit.getSerialNo() + " trying to reconnect in " + RECONNECT_TIMEOUT);
                    unit.disconnect();
                    // Reconnect registers itself in mPendingExecution, so handleStopScan can
                    // cancel this delayed run.
                    mHandler.postDelayed(new Reconnect(unit),RECONNECT_TIMEOUT);
                }
            } else {
                Log.d("Test","MeasuringUnitListener: onStateChange() no action taken");
            }
        }

        @Override
        public void onAccelerometerUpdate(BleMeasuringUnit unit, double x, double y, double z) {

        }

        @Override
        public void onPsdUpdate(BleMeasuringUnit unit, double y1, double y2, double amplification) {

        }

        @Override
        public void onCalibrationUpdate(BleMeasuringUnit unit, CalibrationData calibrationData) {

        }

        @Override
        public void onBatteryUpdate(BleMeasuringUnit unit, int batteryLevel) {

        }

        @Override
        public void onChargingUpdate(BleMeasuringUnit unit, boolean isCharging) {

        }


    }

    /**
     * Unpacks msg.obj according to msg.what and runs the matching handler on the main looper;
     * returning false for an unknown code leaves the message to the Handler's own handleMessage.
     */
    private class ScannerHandler implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case HANDLER_BATCH_RESULT:
                    List<ScanResult> results = (List<ScanResult>) msg.obj;
                    handleOnBatchResult(results);
                    break;
                case HANDLER_SCAN_RESULT:
                    Object[] callbackType = (Object[]) msg.obj;
                    // The callback type was boxed into an Integer when the array was built, so
                    // this cast unboxes it.
                    int theCallbackType = (int) callbackType[0];
                    ScanResult scanResult = (ScanResult) callbackType[1];
                    handleOnScanResult(theCallbackType,scanResult);
                    break;
                case HANDLER_ON_LE_SCAN:
                    BluetoothDevice btDevice = (BluetoothDevice)msg.obj;
                    handleOnLeScan(btDevice);
                    break;
                case HANDLER_SCAN_FAILED:
                    int errorCode = (Integer)msg.obj;
                    handleOnScanFailed(errorCode);
                    break;
                case HANDLER_ENABLE_ADAPTER:
                    handleOnEnableAdapter();
                    break;
                case HANDLER_START_SCAN:
                    BluetoothAdapter btAdapterStart = (BluetoothAdapter) msg.obj;
                    handleStartScan(btAdapterStart);
                    break;
                case HANDLER_STOP_SCAN:
                    BluetoothAdapter btAdapterStop = (BluetoothAdapter) msg.obj;
                    handleStopScan(btAdapterStop);
                    break;
                default:
                    Log.w(TAG,"Unknown message type " + msg.what);
                    return false;
            }
            return true;
        }
    }

    private class PreLollipopScanCallback implements BluetoothAdapter.LeScanCallback{
        @Override
        public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
            mHandler.obtainMessage(HANDLER_ON_LE_SCAN,btDevice).sendToTarget();
        }
    }

    private class PostLollipopScanCallback extends ScanCallback {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.v(TAG,"PostLollipopScanCallback:onBatchScanResults()");
            mHandler.obtainMessage(HANDLER_BATCH_RESULT,results).sendToTarget();
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            Log.v(TAG,"PostLollipopScanCallback:onScanResult() " + callbackType + " " + result.toString());
            mHandler.obtainMessage(HANDLER_SCAN_RESULT, new Object[]{callbackType, result}).sendToTarget();
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.v(TAG,"PostLollipopScanCallback:onScanFailed() " + errorCode);
            mHandler.obtainMessage(HANDLER_SCAN_FAILED,errorCode).sendToTarget();
        }
    }

    /**
     * Ignored while already scanning. Otherwise a new session begins: the error count and seen
     * addresses are reset before the platform scan starts, so devices found in an earlier session
     * are connected again. If the strategy throws IllegalStateException, for example when the
     * adapter has no LE scanner, the flag is cleared so a later start can try again.
     */
    private void handleStartScan(BluetoothAdapter adapter){
        Log.v(TAG,"handleStartScan()");
        if(!mIsScanning){
            mIsScanning = true;
            mNoOfErrors = 0;
            mBluetoothAddress.clear();

            try {
                mStartStopScanFunctions.startScan(adapter);
            } catch (IllegalStateException e) {
                if(Log.isEnabled()) e.printStackTrace();
                mIsScanning = false;
            }
        }
    }

    /**
     * Ignored unless scanning; stops the platform scan, then releases units and cancels queued
     * reconnects. A failure to stop the platform scan is logged and the cleanup still runs.
     */
    private void handleStopScan(BluetoothAdapter adapter){
        Log.v(TAG,"handleStopScan() " + mIsScanning);
        if(mIsScanning){
            mIsScanning = false;
            try {
                mStartStopScanFunctions.stopScan(adapter);
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }

            for(MeasuringUnitListener listener:mListeners){
                BleMeasuringUnit measuringUnit = listener.getMeasuringUnit();
                if (measuringUnit != null ){
                    // A selected unit stays connected and keeps this listener registered, but the
                    // listener still leaves mListeners below, so a later stop does not reach that
                    // unit.
                    if(measuringUnit.isUnitSeleced()){
                        Log.d(TAG,"Not removing " + measuringUnit.getSerialNo()+ " because selected");
                        continue;
                    }
                    Log.v(TAG,"Disconnecting " + measuringUnit.getSerialNo());
                    measuringUnit.unregisterListener(listener);
                    measuringUnit.removeTimeout();
                    measuringUnit.disconnect();
                }
            }
            mListeners.clear();
            // Cancels reconnects still waiting in the handler so no unit reconnects after the scan
            // has stopped.
            for(Runnable runnable: mPendingExecution){
                mHandler.removeCallbacks(runnable);
            }
            mPendingExecution.clear();
        }
    }

    private void handleOnLeScan(BluetoothDevice btDevice){
        handleOnScan(btDevice);
    }

    private void handleOnScanResult(int callbackType, ScanResult scanResult){

        if ( scanResult != null && scanResult.getDevice() != null ){
            handleOnScan(scanResult.getDevice());
        }
    }

    /**
     * A device is accepted only if it has a name, a scan is running, its address is new in this
     * session and its name is in the supported list. Results can still arrive from the queue after
     * a stop, which is why the running check is needed. The address is recorded before the factory
     * runs, so a device for which the factory returns null stays skipped until the next start.
     */
    private void handleOnScan(BluetoothDevice btDevice){
        if(btDevice == null || btDevice.getName()==null){
            return;
        }

        if(!mIsScanning){
            Log.w(TAG,"handleOnScan(): While not scanning!");
            return;
        }

        String address = btDevice.getAddress();
        if(mBluetoothAddress.contains(address)){
            Log.w(TAG, "handleOnScan(): Unit is already being processed. Abort processing " + btDevice.getName() + " " +address);
            return;
        }

        if(mSupportedDevices.indexOf(btDevice.getName())==-1){
            Log.w(TAG, "handleOnScan(): Device is not a supported unit. Abort processing: " + btDevice.getName() +  address);
            return;
        }

        mBluetoothAddress.add(address);
        BleMeasuringUnit stateMachine = MeasuringUnitFactory.construct(mContext, btDevice);
        connectAndReadData(stateMachine);
    }

    /**
     * The listener is registered before connect so it receives the state changes that connect
     * causes; the timeout is armed after connecting, and a null unit is ignored.
     */
    private void connectAndReadData(BleMeasuringUnit unit){
        if(unit!=null){
            Log.v(TAG,"connectAndReadData() " + unit.getSerialNo() );
            MeasuringUnitListener listener = new MeasuringUnitListener(unit);
            mListeners.add(listener);
            unit.registerListener(listener);
            unit.connect(mContext);
            unit.setTimeout(CONNECT_TIMEOUT);
        }
    }

    private void handleOnBatchResult(List<ScanResult> results) {
        Log.v(TAG,"handleOnBatchResult()");
        if(results == null){
            return;
        }

        for(ScanResult result: results){
            // Batch results carry no callback type of their own; 0 is passed, and
            // handleOnScanResult does not use it.
            handleOnScanResult(0,result);
        }

    }

    /**
     * Responds to a failed scan by turning the default adapter off and posting a message that
     * turns it back on after 1500 ms; mIsScanning is left unchanged.
     */
    private void handleOnScanFailed(int errorCode){
        Log.v(TAG,"handleOnScanFailed() " + errorCode);
        BluetoothAdapter.getDefaultAdapter().disable();
        Message m = mHandler.obtainMessage(HANDLER_ENABLE_ADAPTER);
        mHandler.sendMessageDelayed(m, ON_ENABLE_ADAPTER_TIME);
    }

    private void handleOnEnableAdapter(){
        Log.v(TAG,"handleOnEnableAdapter()");
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    public BleScanner(Context context){
        Log.v(TAG,"BleScanner " + this);
        mContext = context;
        // The handler is bound to the context's main looper, so every message and every posted
        // reconnect runs there whichever thread sends it.
        mHandler = new Handler(mContext.getMainLooper(), new ScannerHandler());
        // Arrays.asList gives a fixed-size list backed by the resource array.
        mSupportedDevices = Arrays.asList(mContext.getResources().getStringArray(R.array.supported_units));
    }

    public void startScan(BluetoothAdapter adapter){
        Log.v(TAG,"startScan() " + this);
        // Only posts a message; the scan starts later on the main looper, so this returns before
        // mIsScanning changes.
        mHandler.obtainMessage(HANDLER_START_SCAN,adapter).sendToTarget();
    }

    public void stopScan(BluetoothAdapter adapter){
        Log.v(TAG,"stopScan()" + this);
        mHandler.obtainMessage(HANDLER_STOP_SCAN, adapter).sendToTarget();
    }

    public void registerCallback(BleScannerCallback callback){
        Log.v(TAG,"registerCallback()" + this);
        // Null and duplicate registrations are ignored.
        if(callback!=null && !mCallbacks.contains(callback)){
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(BleScannerCallback callback){
        Log.v(TAG,"unregisterCallback()" + this);
        if(callback!=null){
            mCallbacks.remove(callback);
        }
    }

    private interface StartStopScannerStrategy{
        void startScan(BluetoothAdapter adapter);
        void stopScan(BluetoothAdapter adapter);
    }

    /**
     * Creates a new LeScanCallback on each start; stopLeScan needs that same instance, so it is
     * kept in mLeScanCallback until stopScan clears it.
     */
    private class PreLollipopStartStop implements StartStopScannerStrategy{
        @Override
        public void startScan(BluetoothAdapter adapter) {
            mLeScanCallback = new PreLollipopScanCallback();
            adapter.startLeScan(mLeScanCallback);
        }

        @Override
        public void stopScan(BluetoothAdapter adapter) {
            if(mLeScanCallback!=null){
                adapter.stopLeScan(mLeScanCallback);
            }
            mLeScanCallback = null;
        }
    }

    private class PostLollipopStartStop implements StartStopScannerStrategy{
        @Override
        public void startScan(BluetoothAdapter adapter) {
            // getBluetoothLeScanner returns null while Bluetooth is off; the IllegalStateException
            // thrown then is caught by handleStartScan.
            mBluetoothLeScanner = adapter.getBluetoothLeScanner();
            if(mBluetoothLeScanner == null){
                throw new IllegalStateException("Bluetooth LE scanner not available");
            }
            mScanCallback = new PostLollipopScanCallback();
            // Low-latency mode scans continuously, trading battery use for faster discovery.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            List<ScanFilter> filters = new ArrayList<>();
            for(String uuid: TKSA_UUID){
                ScanFilter filter =  new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build();
                filters.add(filter);
            }
            mBluetoothLeScanner.startScan(filters,scanSettings,mScanCallback);
        }

        @Override
        public void stopScan(BluetoothAdapter adapter) {
            // The null checks turn a stop without a successful start into a no-op; both fields are
            // cleared so the next start fetches a fresh scanner.
            if(mBluetoothLeScanner!=null && mScanCallback!=null) {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
            mScanCallback = null;
            mBluetoothLeScanner = null;
        }
    }
}
