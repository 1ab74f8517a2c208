/*
 * Unit tests for the spacer-shaft measurement and its supporting screens and services, run under
 * Robolectric so Android classes work on the JVM. The calculation tests build a SpacerCalculation
 * through one helper that records three positions and then compare its angle getters across inputs
 * chosen to isolate the horizontal or vertical plane. Other tests drive the measurement manager's
 * state through fake photodiode readings, and check the tolerance rule and device selection. They
 * also cover Parcel round trips of measuring units and shutdown of the sensor service's thread.
 */
package com.soltador.spacershaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.soltador.activity.MeasureActivity;
import com.soltador.calculation.SpacerCalculation;
import com.soltador.calculation.calibration.ShaftLaserCalibrator;
import com.soltador.common.R;
import com.soltador.common.activity.SelectDeviceActivity;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.measuringunit.Tksa71;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorService;
import com.soltador.spacershaft.measurement.SpacerMeasurementManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

/**
 * The rules the measurement rests on: the alignment values computed from the three recorded
 * positions, the tolerance limits of a result, and that no position is recorded without a laser
 * reading.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

    /**
     * Roll angles are in radians, so plus and minus this value are the units at +90 and -90
     * degrees.
     */
    private static final double HALF_PI = Math.PI / 2;

    /** Records three positions (units at +90, 0 and -90 degrees) as the measure screen does. */
    private static SpacerCalculation measure(double[] stationary, double[] movable) {
        // init() returns the calculation itself, which lets construction and initialisation share
        // one expression.
        SpacerCalculation calculation = new SpacerCalculation().init();
        // S-C 0.3 m, C-M 0.3 m, feet at 0.5 m and 0.9 m, spacer 0.6 m
        calculation.setLDSOfs(0.3, 0.3, 0.5, 0.9, 0.6);
        // Clears any recorded positions, so the three calls below fill positions one, two and
        // three in that order.
        calculation.restartMeasurement();
        // The same roll is passed for both units, so both turn together as when the shafts rotate
        // as one.
        double[] rolls = { HALF_PI, 0, -HALF_PI };
        for (int i = 0; i < 3; i++) {
            // Reading i of each array belongs to roll i: index 0 is +90, index 1 is 0, index 2 is
            // -90 degrees.
            calculation.setValuesForSC(stationary[i], movable[i], rolls[i], rolls[i]);
        }
        return calculation;
    }

    @Test
    public void equalReadingsAtAllPositionsMeanAlignedShafts() {
        // Readings that do not change with rotation leave no offset between the shafts, so every
        // angle must come out as zero.
        SpacerCalculation calculation = measure(new double[] { 0.002, 0.002, 0.002 }, new double[] { -0.001, -0.001, -0.001 });
        assertEquals(0, calculation.getHorizontalAngle(), 1e-6);
        assertEquals(0, calculation.getVerticalAngle(), 1e-6);
        assertEquals(0, calculation.getHorizontalAAngle(), 1e-6);
        assertEquals(0, calculation.getHorizontalBAngle(), 1e-6);
        assertEquals(0, calculation.getVerticalAAngle(), 1e-6);
        assertEquals(0, calculation.getVerticalBAngle(), 1e-6);
    }

    @Test
    public void readingsMirroredBetweenThreeAndNineOClockMirrorOnlyTheHorizontalValues() {
        // The mirrored set swaps the +90 and -90 readings of each unit and keeps the 0-degree
        // reading, e.g. stationary -0.001 and 0.001 trade places.
        SpacerCalculation one = measure(new double[] { -0.001, 0.0005, 0.001 }, new double[] { 0.0004, 0.0002, -0.0003 });
        SpacerCalculation mirrored = measure(new double[] { 0.001, 0.0005, -0.001 }, new double[] { -0.0003, 0.0002, 0.0004 });
        // Guards against a trivial pass: a zero horizontal angle would equal its own negation.
        assertNotEquals(0, one.getHorizontalAngle(), 1e-6);
        assertEquals(-one.getHorizontalAngle(), mirrored.getHorizontalAngle(), 1e-9);
        assertEquals(-one.getHorizontalAAngle(), mirrored.getHorizontalAAngle(), 1e-9);
        assertEquals(-one.getHorizontalBAngle(), mirrored.getHorizontalBAngle(), 1e-9);
        assertEquals(one.getVerticalAAngle(), mirrored.getVerticalAAngle(), 1e-9);
        assertEquals(one.getVerticalBAngle(), mirrored.getVerticalBAngle(), 1e-9);
    }

    @Test
    public void aReadingChangedOnlyAtTwelveOClockMovesOnlyTheVerticalValues() {
        // Only the middle (roll 0) reading differs between the two sets, 0.0 versus 0.0008; the
        // outer readings are identical.
        SpacerCalculation before = measure(new double[] { 0.001, 0.0, -0.001 }, new double[] { 0.0, 0.0, 0.0 });
        SpacerCalculation after = measure(new double[] { 0.001, 0.0008, -0.001 }, new double[] { 0.0, 0.0, 0.0 });
        assertEquals(before.getHorizontalAAngle(), after.getHorizontalAAngle(), 1e-9);
        assertEquals(before.getHorizontalBAngle(), after.getHorizontalBAngle(), 1e-9);
        // The tolerance of 1e-6 makes sure the change is large enough to count, not just rounding
        // noise.
        assertNotEquals(before.getVerticalAngle(), after.getVerticalAngle(), 1e-6);
        // the two end angles of the spacer add up to the whole vertical angle
        assertEquals(after.getVerticalAngle(), after.getVerticalAAngle() + after.getVerticalBAngle(), 1e-12);
    }

    @Test
    public void resultToleranceIsStrictAndLeavesOutThermalGrowth() {
        // get() without setup() gives an instance that has not been through the lifecycle; the
        // tolerance check is called on it directly.
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class).get();
        // 0.05 with 0.02 thermal growth is 0.03 off the target: inside 0.04, outside 0.03
        assertTrue(activity.isResultWithinTolerance(0.05, 0.02, 0.04));
        // The 0.03 difference is rejected against a limit of 0.03, which the test name treats as
        // the strict bound.
        assertFalse(activity.isResultWithinTolerance(0.05, 0.02, 0.03));
        // no thermal growth given: the result itself counts, on both sides
        assertTrue(activity.isResultWithinTolerance(-0.03, Double.NaN, 0.04));
        assertFalse(activity.isResultWithinTolerance(-0.05, Double.NaN, 0.04));
    }

    @Test
    public void noPositionIsRecordedWithoutALaserOnTheDetectors() throws Exception {
        // The manager is built on the test application and provides one distance helper per device
        // type.
        SpacerMeasurementManager manager = new SpacerMeasurementManager(RuntimeEnvironment.getApplication());
        DeviceDistanceHelper stationary = manager.getDeviceDistanceHelper(DeviceType.STATIONARY);
        DeviceDistanceHelper movable = manager.getDeviceDistanceHelper(DeviceType.MOVABLE);
        // Both helpers get a calibrator before measuring starts, so incoming photodiode values can
        // be turned into distances.
        stationary.setCalibrator(new ShaftLaserCalibrator());
        movable.setCalibrator(new ShaftLaserCalibrator());
        manager.startMeasuring(true);
        // State id 2 is the state in which the first position is waiting to be recorded.
        assertEquals(2, manager.getCurrentMeasureState().getId());

        // both detectors dark for a while: their values lie below the detector's range
        for (int i = 0; i < 20; i++) {
            // Twenty identical readings per detector stand for a stretch of time with the
            // detectors dark, not a single sample.
            stationary.onPhotoDiodeValue(DeviceType.STATIONARY, 100, 100, 40);
            movable.onPhotoDiodeValue(DeviceType.MOVABLE, 100, 100, 40);
        }
        // Saving is refused and the state stays at 2, so a dark detector cannot advance the
        // measurement.
        assertFalse(manager.saveMeasuredValues());
        assertEquals(2, manager.getCurrentMeasureState().getId());

        // the laser hits both detectors: the first position is taken, the second is next
        for (int i = 0; i < 20; i++) {
            // The two detectors get different values, so the test does not depend on both units
            // reporting the same numbers.
            stationary.onPhotoDiodeValue(DeviceType.STATIONARY, 30000, 33000, 40);
            movable.onPhotoDiodeValue(DeviceType.MOVABLE, 31000, 32000, 40);
        }
        // With readings in range the save succeeds and the state moves from 2 to 3, the next
        // position.
        assertTrue(manager.saveMeasuredValues());
        assertEquals(3, manager.getCurrentMeasureState().getId());
    }

    @Test
    public void deviceSelectionWithBluetoothOffStillOffersTheDemoUnits() {
        // Granting scan and connect permissions means a failed scan here comes from Bluetooth
        // being off, not from missing permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth off, and no BLE scanning while it is off: the adapter has no LE scanner
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is disabled and BLE scanning is not kept available, so no LE scanner can be
        // obtained.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        // A plain Activity stands in for the caller so the intent started by SelectDeviceActivity
        // can be captured.
        Activity measure = Robolectric.buildActivity(Activity.class).setup().get();
        SelectDeviceActivity.startActivityForResult(measure, null, true, false, null, null, true, 1);
        // The shadow records the started intent instead of launching it; that intent then builds
        // the selection screen.
        Intent toSelect = shadowOf(measure).getNextStartedActivity();

        // the scan cannot start while Bluetooth is off; the screen stays and Demo can be chosen
        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, toSelect).setup().get();
        // The demo button must still work although no scan could start.
        select.findViewById(R.id.demo_mode_button).performClick();
        assertTrue(select.isFinishing());
        // The result intent carries the demo-mode flag that the caller reads through getDemoMode.
        assertTrue(SelectDeviceActivity.getDemoMode(shadowOf(select).getResultIntent().getExtras()));
    }

    /** A TKSA 71 unit as the scan reports it once its serial number is read; even serials are stationary. */
    private static Tksa71 scannedUnit(String address, String serialNo) {
        // getRemoteDevice needs a well-formed Bluetooth address, so callers pass colon-separated
        // hex pairs.
        Tksa71 unit = new Tksa71(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        unit.setSerialNo(serialNo);
        return unit;
    }

    @Test
    public void refreshAfterChoosingLaterRowsKeepsTheDeviceListWorking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        Activity measure = Robolectric.buildActivity(Activity.class).setup().get();
        SelectDeviceActivity.startActivityForResult(measure, null, true, false, null, null, true, 1);
        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class,
                shadowOf(measure).getNextStartedActivity()).setup().get();
        // Serials ending in 2 and 4 are even and so stationary, those ending in 1 and 3 are
        // movable, giving two rows per list.
        select.onNewMeasuringUnit(scannedUnit("00:11:22:33:44:01", "12340002"));
        select.onNewMeasuringUnit(scannedUnit("00:11:22:33:44:02", "12340004"));
        select.onNewMeasuringUnit(scannedUnit("00:11:22:33:44:03", "12340001"));
        select.onNewMeasuringUnit(scannedUnit("00:11:22:33:44:04", "12340003"));

        // the user picks the second unit in both lists; the scan ends and refresh is offered
        ListView stationaryList = select.findViewById(R.id.list_stationary);
        ListView movableList = select.findViewById(R.id.list_movable);
        // Position 1 is the second row of each list, the later row the test name refers to.
        stationaryList.performItemClick(stationaryList.getChildAt(1), 1, 1);
        movableList.performItemClick(movableList.getChildAt(1), 1, 1);
        // onError ends the scan, which is what makes the refresh button available.
        select.onError();
        select.findViewById(R.id.fragment_refresh).performClick();

        // the new scan finds one unit of each kind again
        select.onNewMeasuringUnit(scannedUnit("00:11:22:33:44:01", "12340002"));
        select.onNewMeasuringUnit(scannedUnit("00:11:22:33:44:03", "12340001"));
        // A count of one per list shows the refresh dropped the earlier rows instead of adding to
        // them.
        assertEquals(1, stationaryList.getAdapter().getCount());
        assertEquals(1, movableList.getAdapter().getCount());
    }

    @Test
    public void aParcelledDemoUnitComesBackAsADemoUnit() {
        Demo stationary = new Demo(DeviceType.STATIONARY);
        stationary.setModelNo("");
        stationary.setSerialNo("Demo 1");
        Parcel parcel = Parcel.obtain();
        stationary.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read from
        // the first byte.
        parcel.setDataPosition(0);
        MeasuringUnit read = MeasuringUnit.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after reading, once the unit has been rebuilt from it.
        parcel.recycle();
        // assertSame on the class checks that the base CREATOR rebuilds the Demo subclass, not a
        // plain MeasuringUnit.
        assertSame(Demo.class, read.getClass());
        assertEquals("Demo 1", read.getSerialNo());
        assertEquals(DeviceType.STATIONARY, read.getDeviceType());
    }

    @Test
    public void destroyingTheSensorServiceEndsItsThread() throws Exception {
        String name = "SensorServiceBinder";
        // The snapshot excludes threads with the same name that already existed, for example from
        // earlier tests.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class).create();
        Thread thread = null;
        // If several new threads share the name, the last one found is kept.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (name.equals(t.getName()) && !before.contains(t)) {
                thread = t;
            }
        }
        assertTrue(thread != null && thread.isAlive());
        service.destroy();
        // join waits up to five seconds so the check does not race the thread's normal shutdown.
        thread.join(5000);
        assertFalse("the service's handler thread still runs after destroy", thread.isAlive());
    }
}
