/*
 * Drives the app under Robolectric from a machine's library details into its target values and
 * tolerance screens, then reads the machine back from storage to check what was saved. Each test
 * saves a machine built by machine(), opens it with CalcScreens helpers, types or picks values,
 * and leaves through the screens' back or up controls. handBack carries each finished screen's
 * result to the screen that opened it, and the stored machine is read once every screen has handed
 * back. The expected targets are worked out in the tests from the lengths machine() sets, so
 * changing those lengths means changing the arithmetic too.
 */
package com.soltador.calc;

import static com.soltador.calc.CalcScreens.handBack;
import static com.soltador.calc.CalcScreens.keypad;
import static com.soltador.calc.CalcScreens.open;
import static com.soltador.calc.CalcScreens.openDetails;
import static com.soltador.calc.CalcScreens.saveMachine;
import static com.soltador.calc.CalcScreens.storedMachine;
import static com.soltador.calc.CalcScreens.tapCard;
import static com.soltador.calc.CalcScreens.text;
import static com.soltador.calc.CalcScreens.type;
import static com.soltador.calc.CalcScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soltador.activity.CalculateFeetValuesActivity;
import com.soltador.activity.CalculateHotColdActivity;
import com.soltador.activity.CalculateThermalGrowthActivity;
import com.soltador.activity.SelectReportActivity;
import com.soltador.common.object.Materials;
import com.soltador.common.view.SKFEditText;
import com.soltador.common.view.cards.CalculateThermalGrowthCard;
import com.soltador.spacershaft.EditTolerancesActivity;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;
import com.soltador.spacershaft.persistence.helper.ReportDBHelper;
import com.soltador.spacershaft.views.cards.SpacerToleranceCard;

import org.robolectric.RuntimeEnvironment;

import com.soltador.activity.EditTargetValuesActivity;
import com.soltador.activity.MachineLibraryDetailsActivity;
import com.soltador.common.R;
import com.soltador.common.view.cards.TargetValuesCard;
import com.soltador.spacershaft.objects.SpacerMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Target values, the three calculators and tolerances, each from the app's start:
 * home, the library tile, a machine's details and the screens its cards open.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcJobsTest {
    /**
     * Absolute tolerance for the stored targets. Their values here are of order 1e-4, so 1e-9
     * still catches a wrong sign or a dropped term.
     */
    private static final double EPS = 1e-9;
    /**
     * The four end-angle fields of the target values card come from the spacershaft module's R,
     * while the other ids come from the common R.
     */
    private static final int V_A = com.soltador.spacershaft.R.id.vertical_a_angle_input;
    private static final int V_B = com.soltador.spacershaft.R.id.vertical_b_angle_input;
    private static final int H_A = com.soltador.spacershaft.R.id.horizontal_a_angle_input;
    private static final int H_B = com.soltador.spacershaft.R.id.horizontal_b_angle_input;

    /**
     * Runs CalcScreens.metric before every test, so the inputs typed below read as millimetres and
     * mm/100 mm. The inch test sets IMPERIAL_MILS itself after this has run.
     */
    @Before
    public void metric() {
        CalcScreens.metric();
    }

    /**
     * Runs CalcScreens.settle after every test, whatever the test asserted.
     */
    @After
    public void settle() {
        CalcScreens.settle();
    }

    /**
     * Builds an unsaved machine whose spacer length becomes L in the offset formulas below. The
     * three fixed lengths add up to 0.1 + 0.2 + 0.4 = 0.7 m, the factor that the expected offsets
     * use.
     */
    private static SpacerMachine machine(String id, double spacerLength) {
        SpacerMachine machine = new SpacerMachine();
        machine.setMachineId(id);
        machine.setLengthCoupling(spacerLength);
        // coupling → M: 0.1 m, M → foot 1: 0.2 m, foot 1 → foot 2: 0.4 m
        machine.setLengthCToM(0.1);
        machine.setLengthMToF1(0.2);
        machine.setLengthF1ToF2(0.4);
        return machine;
    }

    /** Home, library, the machine's details, its target values card. */
    private static EditTargetValuesActivity openTargetValues(MachineLibraryDetailsActivity details) {
        tapCard(details, TargetValuesCard.class);
        return open(details, EditTargetValuesActivity.class);
    }

    /** A row of the target values' calculation card (selected_thermal_growth, ...). */
    private static void tapCalculation(EditTargetValuesActivity targets, int rowId) {
        targets.findViewById(rowId).performClick();
        // Idles the main looper so that the row's click has started the calculator before open()
        // looks for it.
        CalcScreens.idle();
    }

    @Test
    public void endAnglesTypedInTargetValuesAreStoredOnTheMachine() {
        // saveMachine returns the UUID that storedMachine later reads by, while openDetails finds
        // the machine by its id, "Pump 1".
        String uuid = saveMachine(machine("Pump 1", 0.8));
        MachineLibraryDetailsActivity details = openDetails("Pump 1");
        tapCard(details, TargetValuesCard.class);
        EditTargetValuesActivity targets = open(details, EditTargetValuesActivity.class);

        // mm/100 mm on the card's keypad: vertical A 0.02, B 0.01; horizontal A -0.03, B 0.05
        keypad(targets, V_A, "0.02");
        keypad(targets, V_B, "0.01");
        keypad(targets, H_A, "-0.03");
        keypad(targets, H_B, "0.05");
        // The asserts below depend on both steps: tapping up on the card, then handing its result
        // back to the details screen.
        targets.findViewById(R.id.fragment_up).performClick();
        handBack(details, targets);

        SpacerMachine stored = storedMachine(uuid);
        // angle A + B, offset A·L − (L/2)(A + B) with L = 0.8 m
        assertEquals(0.0003, stored.getThermalGrowthVerticalAngle(), EPS);
        // Worked: 0.0002 · 0.8 − 0.4 · 0.0003 = 0.00016 − 0.00012 = 0.00004.
        assertEquals(0.0002 * 0.8 - 0.4 * 0.0003, stored.getThermalGrowthVerticalOffset(), EPS);
        assertEquals(0.0002, stored.getThermalGrowthHorizontalAngle(), EPS);
        // Horizontal A −0.0003 and B 0.0005 give angle 0.0002 and offset −0.00024 − 0.00008 =
        // −0.00032.
        assertEquals(-0.0003 * 0.8 - 0.4 * 0.0002, stored.getThermalGrowthHorizontalOffset(), EPS);
    }

    @Test
    public void resetSetsTheTargetsToZero() {
        // Only the vertical angle and offset and the horizontal angle are set before saving, so
        // the reset asserts cover those three.
        SpacerMachine saved = machine("Pump 1", 0.8);
        saved.setThermalGrowthVerticalAngle(0.0003);
        saved.setThermalGrowthVerticalOffset(0.00005);
        saved.setThermalGrowthHorizontalAngle(-0.0001);
        String uuid = saveMachine(saved);
        MachineLibraryDetailsActivity details = openDetails("Pump 1");
        EditTargetValuesActivity targets = openTargetValues(details);
        // the stored targets show as end angles: A = (angle·L/2 + offset)/L = 0.000175 → 0.02 mm/100
        assertEquals("0.02", text(targets, V_A));
        // B is the angle less A. With A = (0.0003 · 0.4 + 0.00005) / 0.8 = 0.0002125, B =
        // 0.0000875, which rounds to 0.01 at two decimals.
        assertEquals("0.01", text(targets, V_B));

        // fragment_next is the reset here. It zeroes the card's fields, and the zeros reach
        // storage through the up tap and hand back that follow.
        targets.findViewById(R.id.fragment_next).performClick();
        CalcScreens.idle();
        assertEquals("0.00", text(targets, V_A));
        targets.findViewById(R.id.fragment_up).performClick();
        handBack(details, targets);

        SpacerMachine stored = storedMachine(uuid);
        // A delta of 0 demands exact zeros, not just tiny values.
        assertEquals(0, stored.getThermalGrowthVerticalAngle(), 0);
        assertEquals(0, stored.getThermalGrowthVerticalOffset(), 0);
        assertEquals(0, stored.getThermalGrowthHorizontalAngle(), 0);
    }

    @Test
    public void thermalGrowthCalculatorHandsItsTargetsToTargetValues() {
        String uuid = saveMachine(machine("Pump 1", 0.8));
        MachineLibraryDetailsActivity details = openDetails("Pump 1");
        EditTargetValuesActivity targets = openTargetValues(details);
        tapCalculation(targets, R.id.selected_thermal_growth);
        CalculateThermalGrowthActivity calc = open(targets, CalculateThermalGrowthActivity.class);
        View calculate = calc.findViewById(R.id.calculate_button);

        // running and off-line temperatures (°C) at NDE S, DE S, DE M, NDE M
        int[] hot = {R.id.n_de_s_high_temp, R.id.d_e_s_high_temp, R.id.d_e_m_high_temp, R.id.n_de_m_high_temp};
        int[] cold = {R.id.n_de_s_low_temp, R.id.d_e_s_low_temp, R.id.d_e_m_low_temp, R.id.n_de_m_low_temp};
        String[] running = {"60", "80", "70", "50"};
        for (int i = 0; i < 4; i++) {
            type(calc, hot[i], running[i]);
            type(calc, cold[i], "20");
        }
        // All in mm. The S height 500 and M height 400 scale the growths; S feet 600 and S to M
        // 300 place the S line and the M feet.
        type(calc, R.id.s_height, "500");
        type(calc, R.id.m_height, "400");
        type(calc, R.id.s_feet, "600");
        type(calc, R.id.s_to_m, "300");
        // no materials picked yet: no calculating
        assertFalse(calculate.isEnabled());
        pickMaterial(calc, R.id.s_material, Materials.STEEL);
        pickMaterial(calc, R.id.m_material, Materials.ALUMINUM);
        // With both materials picked, every input that the calculator waits for is filled.
        assertTrue(calculate.isEnabled());
        // growth h·α·ΔT at DE S: 500 mm · 11.34e-6 · 60 K = 0.34 mm
        assertEquals("0.34", text(calc, R.id.d_e_s));

        // Calculate's result is handed back to target values. Target values' own up tap and hand
        // back then take it to the details screen and storage.
        calculate.performClick();
        handBack(targets, calc);
        targets.findViewById(R.id.fragment_up).performClick();
        handBack(details, targets);

        // The expected targets repeat the calculation in metres. Each growth is height · factor ·
        // ΔT; for example, DE S is 0.5 · s · 60 = 30s and NDE S is 0.5 · s · 40 = 20s.
        double s = Materials.STEEL.getFactor(), m = Materials.ALUMINUM.getFactor();
        double ndeS = 0.5 * s * 40, deS = 0.5 * s * 60, deM = 0.4 * m * 50, ndeM = 0.4 * m * 30;
        // The S line rises (30s − 20s) / 0.6 per metre between the S feet. It is carried 0.3 m on
        // to foot 1 and 0.3 + 0.4 m on to foot 2, and the M growth there is subtracted.
        double slopeS = (deS - ndeS) / 0.6;
        double foot1 = deS + slopeS * 0.3 - deM;
        double foot2 = deS + slopeS * (0.3 + 0.4) - ndeM;
        // The angle is taken over the 0.4 m between the M feet. The offset then subtracts 0.7
        // times that angle from foot 1, 0.7 being the three lengths machine() sets, added
        // together.
        double angle = (foot2 - foot1) / 0.4;
        SpacerMachine stored = storedMachine(uuid);
        assertEquals(angle, stored.getThermalGrowthVerticalAngle(), 1e-9);
        assertEquals(foot1 - (0.4 + 0.1 + 0.2) * angle, stored.getThermalGrowthVerticalOffset(), 1e-9);
        // The material is stored under its enum name, and the M height in metres (400 mm → 0.4).
        assertEquals(Materials.STEEL.name(), stored.getMaterialS());
        assertEquals(0.4, stored.getHeightM(), 1e-6);

        // opened again from the library, the calculator shows the stored inputs, S to M too
        MachineLibraryDetailsActivity again = openDetails("Pump 1");
        EditTargetValuesActivity targetsAgain = openTargetValues(again);
        tapCalculation(targetsAgain, R.id.selected_thermal_growth);
        CalculateThermalGrowthActivity reopened = open(targetsAgain, CalculateThermalGrowthActivity.class);
        // Calculate stayed off until both materials were picked, so its being enabled here shows
        // the stored materials came back as well.
        assertEquals("300", text(reopened, R.id.s_to_m));
        assertTrue(reopened.findViewById(R.id.calculate_button).isEnabled());
    }

    /**
     * Opens the field's material popup, then clicks the row for the material. Idling after each
     * click lets the popup show and lets the pick reach the calculator.
     */
    private static void pickMaterial(CalculateThermalGrowthActivity calc, int id, Materials material) {
        calc.findViewById(id).performClick();
        CalcScreens.idle();
        // The application's latest popup is the one that the click just opened.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the list leaves out NONE
        ((ListView) popup.getContentView()).performItemClick(null, material.ordinal() - 1, 0);
        CalcScreens.idle();
    }

    @Test
    public void feetValuesCalculatorHandsItsTargetsToTargetValues() {
        String uuid = saveMachine(machine("Pump 1", 0.8));
        MachineLibraryDetailsActivity details = openDetails("Pump 1");
        EditTargetValuesActivity targets = openTargetValues(details);
        tapCalculation(targets, R.id.selected_feet_values);
        CalculateFeetValuesActivity calc = open(targets, CalculateFeetValuesActivity.class);

        // values at NDE S, DE S, DE M, NDE M in mm
        int[] vertical = {R.id.ndes_vertical_input, R.id.des_vertical_input, R.id.dem_vertical_input, R.id.ndem_vertical_input};
        int[] horizontal = {R.id.ndes_horizontal_input, R.id.des_horizontal_input, R.id.dem_horizontal_input, R.id.ndem_horizontal_input};
        // The values are in mm, so 0.10 mm is 0.0001 m in the expected targets below.
        String[] v = {"0.10", "0.30", "0.20", "0.15"};
        String[] h = {"0.05", "0.00", "0.10", "0.10"};
        for (int i = 0; i < 4; i++) {
            type(calc, vertical[i], v[i]);
            type(calc, horizontal[i], h[i]);
        }
        // S feet 500 mm here, and S to M 250 mm below, are the 0.5 m and 0.25 m that feetTargets
        // builds in.
        type(calc, R.id.s_feet, "500");
        // S to M still missing: no calculating
        assertFalse(calc.findViewById(R.id.calculate_button).isEnabled());
        type(calc, R.id.s_to_m, "250");
        assertTrue(calc.findViewById(R.id.calculate_button).isEnabled());

        calc.findViewById(R.id.calculate_button).performClick();
        handBack(targets, calc);
        targets.findViewById(R.id.fragment_up).performClick();
        handBack(details, targets);

        SpacerMachine stored = storedMachine(uuid);
        // Worked for vertical: slope (0.0003 − 0.0001) / 0.5 = 0.0004; foot 1 = 0.0003 + 0.0001 −
        // 0.0002 = 0.0002; foot 2 = 0.0003 + 0.00026 − 0.00015 = 0.00041. The angle is then
        // 0.000525 and the offset −0.0001675, stored as −0.000525 and 0.0001675.
        double[] expectedV = feetTargets(0.0001, 0.0003, 0.0002, 0.00015);
        double[] expectedH = feetTargets(0.00005, 0, 0.0001, 0.0001);
        // stored with the opposite sign of the line through the feet
        assertEquals(-expectedV[0], stored.getThermalGrowthVerticalAngle(), 1e-9);
        assertEquals(-expectedV[1], stored.getThermalGrowthVerticalOffset(), 1e-9);
        assertEquals(-expectedH[0], stored.getThermalGrowthHorizontalAngle(), 1e-9);
        assertEquals(-expectedH[1], stored.getThermalGrowthHorizontalOffset(), 1e-9);
    }

    /** The line through the M feet targets (S feet 0.5 m, S to M 0.25 m): its angle and offset at the coupling. */
    private static double[] feetTargets(double ndeS, double deS, double deM, double ndeM) {
        double slopeS = (deS - ndeS) / 0.5;
        double foot1 = deS + slopeS * 0.25 - deM;
        double foot2 = deS + slopeS * (0.25 + 0.4) - ndeM;
        double angle = (foot2 - foot1) / 0.4;
        // 0.7 is the sum of the three lengths machine() sets, as in the thermal growth test.
        return new double[]{angle, foot1 - 0.7 * angle};
    }

    /** A saved machine's feet values calculator, opened from its target values. */
    private static CalculateFeetValuesActivity openPumpsFeetValues() {
        saveMachine(machine("Pump 1", 0.8));
        EditTargetValuesActivity targets = openTargetValues(openDetails("Pump 1"));
        tapCalculation(targets, R.id.selected_feet_values);
        return open(targets, CalculateFeetValuesActivity.class);
    }

    @Test
    public void aDistanceTypedIntoTheEmptyFieldKeepsToFourDigitsInMillimetres() {
        CalculateFeetValuesActivity calc = openPumpsFeetValues();
        EditText sFeet = calc.findViewById(R.id.s_feet);
        // requestFocus comes first so that the step tied to gaining focus is scheduled before the
        // field is cleared.
        sFeet.requestFocus();
        // cleared; the field takes the first input after gaining focus a moment later
        sFeet.setText("");
        // Advancing the looper 20 ms lets that moment pass, so the appends below reach a field
        // that is taking input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        // pasted into the empty field: metric distances take four digits (mm) at most
        sFeet.getText().append("123456");
        // Six digits exceed the four allowed, so the whole append is refused and the field stays
        // empty rather than holding a cut value.
        assertEquals("", sFeet.getText().toString());
        // a lone minus sign, the start of a negative distance, is still taken
        sFeet.getText().append("-");
        assertEquals("-", sFeet.getText().toString());
    }

    @Test
    public void aFieldItsCardLetsGoOfTakesTextWithoutTellingTheCard() {
        CalculateFeetValuesActivity calc = openPumpsFeetValues();
        // All eight feet values and S feet are filled, leaving S to M as the only input the card
        // lacks. In that same state, the feet values test saw calculating switch on after typing
        // 250.
        for (int id : new int[]{R.id.ndes_vertical_input, R.id.des_vertical_input, R.id.dem_vertical_input,
                R.id.ndem_vertical_input, R.id.ndes_horizontal_input, R.id.des_horizontal_input,
                R.id.dem_horizontal_input, R.id.ndem_horizontal_input}) {
            type(calc, id, "0.10");
        }
        type(calc, R.id.s_feet, "500");

        ((SKFEditText) calc.findViewById(R.id.s_to_m)).unregisterListener();
        // With the field's listener unregistered just above, the typed text still lands in the
        // field, as the next assert shows; only the card misses it.
        type(calc, R.id.s_to_m, "250");
        assertEquals("250", text(calc, R.id.s_to_m));
        // the card never heard of S to M: still no calculating
        assertFalse(calc.findViewById(R.id.calculate_button).isEnabled());
    }

    @Test
    public void hotColdCheckComparesTheTwoPickedReports() {
        String uuid = saveMachine(machine("Pump 1", 0.8));
        // saveReport returns the row id that pickReport matches against the report list's item
        // ids.
        long hot = saveReport(uuid, "Hot run", 0.0002, 0.0004, -0.0003, 0.0001);
        long cold = saveReport(uuid, "Cold", 0.0005, 0.0002, 0.0001, 0.0002);
        MachineLibraryDetailsActivity details = openDetails("Pump 1");
        EditTargetValuesActivity targets = openTargetValues(details);
        tapCalculation(targets, R.id.selected_hot_to_cold);
        CalculateHotColdActivity calc = open(targets, CalculateHotColdActivity.class);
        View calculate = calc.findViewById(R.id.calculate_button);

        // The button stays off while only one side is picked, so hot is checked alone before cold
        // is added.
        pickReport(calc, R.id.hot_button, hot);
        assertEquals("Hot run", text(calc, R.id.hot_name));
        // only the hot report: no calculating
        assertFalse(calculate.isEnabled());
        pickReport(calc, R.id.cold_button, cold);
        assertTrue(calculate.isEnabled());

        calculate.performClick();
        handBack(targets, calc);
        targets.findViewById(R.id.fragment_up).performClick();
        handBack(details, targets);

        // cold minus hot per spacer end; angle dA + dB, offset dA·L − (L/2)(dA + dB)
        SpacerMachine stored = storedMachine(uuid);
        // Vertical: dA = 0.0005 − 0.0002 = 0.0003 and dB = 0.0002 − 0.0004 = −0.0002. That gives
        // angle 0.0001 and offset 0.00024 − 0.00004 = 0.0002.
        assertEquals(0.0003 - 0.0002, stored.getThermalGrowthVerticalAngle(), 1e-9);
        assertEquals(0.0003 * 0.8 - 0.4 * 0.0001, stored.getThermalGrowthVerticalOffset(), 1e-9);
        // Horizontal: dA = 0.0001 + 0.0003 = 0.0004 and dB = 0.0001. That gives angle 0.0005 and
        // offset 0.00032 − 0.0002 = 0.00012.
        assertEquals(0.0004 + 0.0001, stored.getThermalGrowthHorizontalAngle(), 1e-9);
        assertEquals(0.0004 * 0.8 - 0.4 * 0.0005, stored.getThermalGrowthHorizontalOffset(), 1e-9);
    }

    /** A finished measurement of the machine, saved through the app's DAO; its as-found end angles. */
    private static long saveReport(String machineUuid, String name, double vA, double vB, double hA, double hB) {
        // Starts from a filled fake report and overwrites only the name, the machine UUID and both
        // results. The empty as-corrected result replaces whatever the fake held.
        SpacerReport report = SpacerReport.setupFakeMeasurementsWithManagedObjectContext();
        report.setName(name);
        report.getMachine().setMachineUuid(machineUuid);
        SpacerMeasurementResult found = new SpacerMeasurementResult();
        found.setVerticalAAngle(vA);
        found.setVerticalBAngle(vB);
        found.setHorizontalAAngle(hA);
        found.setHorizontalBAngle(hB);
        report.setResultAsFound(found);
        report.setResultAsCorrected(new SpacerMeasurementResult());
        return new ReportDBHelper(new SpacerDetailsDAO(RuntimeEnvironment.getApplication())).insert(report);
    }

    /** Taps the hot or cold side, picks the report in the report list and hands the pick back. */
    private static void pickReport(CalculateHotColdActivity calc, int sideId, long reportId) {
        calc.findViewById(sideId).performClick();
        SelectReportActivity picker = open(calc, SelectReportActivity.class);
        ListView list = picker.findViewById(R.id.list);
        // Waits until the list holds both saved reports; with fewer rows, the id lookup below
        // could miss the one wanted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        // Clicks the row whose adapter id equals the report's id. If no row matches, nothing is
        // clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == reportId) {
                list.performItemClick(null, i, reportId);
            }
        }
        // The pick finishes the list screen; once it is finishing, its result is handed back to
        // the calculator.
        waitFor(picker::isFinishing);
        handBack(calc, picker);
    }

    @Test
    public void pickedSpeedBandIsStoredAsTheMachinesTolerances() {
        String uuid = saveMachine(machine("Pump 1", 0.8));
        MachineLibraryDetailsActivity details = openDetails("Pump 1");
        tapCard(details, SpacerToleranceCard.class);
        EditTolerancesActivity tolerances = open(details, EditTolerancesActivity.class);

        ListView bands = tolerances.findViewById(R.id.tolerances_list);
        // Rows count from 0, so row 3 is the 3000-4000 band.
        assertEquals("3000-4000", ((android.widget.TextView) bands.getChildAt(3).findViewById(R.id.speed_title)).getText().toString());
        bands.performItemClick(bands.getChildAt(3), 3, 3);
        tolerances.findViewById(R.id.tolerances_back_button).performClick();
        handBack(details, tolerances);

        SpacerMachine stored = storedMachine(uuid);
        // The band's index and its own angle and offset limits are all stored on the machine.
        assertEquals(3, stored.getToleranceIndex());
        assertEquals(0.0006, stored.getAcceptableAngleTolerance(), 1e-12);
        assertEquals(0.00004, stored.getAcceptableOffsetTolerance(), 1e-12);
    }

    @Test
    public void customAngleIsStoredAsTheMachinesTolerance() {
        String uuid = saveMachine(machine("Pump 1", 0.8));
        MachineLibraryDetailsActivity details = openDetails("Pump 1");
        tapCard(details, SpacerToleranceCard.class);
        EditTolerancesActivity tolerances = open(details, EditTolerancesActivity.class);

        EditText custom = tolerances.findViewById(R.id.custom_angle);
        // Cleared first, so that the appended 0.05 is the field's whole value.
        custom.setText("");
        custom.append("0.05");
        tolerances.findViewById(R.id.tolerances_back_button).performClick();
        handBack(details, tolerances);

        SpacerMachine stored = storedMachine(uuid);
        // A typed custom angle is stored as tolerance index 6.
        assertEquals(6, stored.getToleranceIndex());
        // 0.05 mm/100 mm
        assertEquals(0.0005, stored.getAcceptableAngleTolerance(), 1e-9);
    }

    @Test
    public void targetValuesDuringAMeasurementGoBackToTheMeasurementInInchUnits() throws Exception {
        // Sets imperial mils before any screen opens, overriding what metric() set, so the keypad
        // below reads mils/inch.
        com.soltador.utilities.ValueFormatter.setUnit(CalcScreens.app(), com.soltador.utilities.ValueFormatter.DisplayUnit.IMPERIAL_MILS);
        // Here target values opens from the ongoing measurement's machine information screen, and
        // the results are read from the application's machine rather than from storage.
        com.soltador.spacershaft.MachineInfoActivity info = CalcScreens.openMachineInformation();
        com.soltador.common.application.TksaApplication<?, ?> app =
                (com.soltador.common.application.TksaApplication<?, ?>) RuntimeEnvironment.getApplication();
        // The coupling length is read from the measurement's machine because the expected offset
        // is built from it.
        double length = ((SpacerMachine) app.getMachine()).getLengthCoupling();
        tapCard(info, TargetValuesCard.class);
        EditTargetValuesActivity targets = open(info, EditTargetValuesActivity.class);

        // mils/inch: vertical A 0.3, B -0.1; horizontal B 0.2
        keypad(targets, V_A, "0.3");
        keypad(targets, V_B, "-0.1");
        keypad(targets, H_B, "0.2");
        // The minus sign typed on the keypad survives into the field's text.
        assertEquals("-0.1", text(targets, V_B));
        targets.findViewById(R.id.fragment_up).performClick();
        handBack(info, targets);

        // the measurement's machine carries angle A + B and offset A·L − (L/2)(A + B)
        assertEquals(0.0002, app.getMachine().getThermalGrowthVerticalAngle(), EPS);
        assertEquals(0.0003 * length - length / 2 * 0.0002, app.getMachine().getThermalGrowthVerticalOffset(), EPS);
        assertEquals(0.0002, app.getMachine().getThermalGrowthHorizontalAngle(), EPS);
    }
}
