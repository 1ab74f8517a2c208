/*
 * These tests drive the target values flow in Robolectric, starting each time from a machine saved
 * with vertical angle 0.0002 and opening its details. The setup then taps the target values card
 * and presses the selected feet values control, which starts the calculator. The first test leaves
 * both screens with up, hands each result back and reads the stored machine again. The second
 * builds the calculator from the started intent, recreates it, counts its calculator fragments,
 * then calculates and checks the returned extra. After each test, settle lets background reloads
 * finish.
 */
package com.soltador.calc;

import static com.soltador.calc.CalcScreens.handBack;
import static com.soltador.calc.CalcScreens.open;
import static com.soltador.calc.CalcScreens.openDetails;
import static com.soltador.calc.CalcScreens.saveMachine;
import static com.soltador.calc.CalcScreens.storedMachine;
import static com.soltador.calc.CalcScreens.tapCard;
import static com.soltador.calc.CalcScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soltador.activity.CalculateFeetValuesActivity;
import com.soltador.activity.EditTargetValuesActivity;
import com.soltador.activity.MachineLibraryDetailsActivity;
import com.soltador.common.R;
import com.soltador.common.view.cards.TargetValuesCard;
import com.soltador.spacershaft.fragment.CalculateFeetValuesFragment;
import com.soltador.spacershaft.objects.SpacerMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Branches the target value jobs rest on: a calculator that is left without calculating changes
 * nothing, and a calculator recreated (turned, or brought back by the system) keeps one screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcBranchesTest {

    private MachineLibraryDetailsActivity details;
    private EditTargetValuesActivity targets;
    private String uuid;

    @Before
    public void openTargetValues() {
        // Metric has to be set before any screen formats a value, since the typed numbers below
        // are read in metric.
        CalcScreens.metric();
        SpacerMachine machine = new SpacerMachine();
        machine.setMachineId("Fan 3");
        machine.setLengthCoupling(1.0);
        machine.setThermalGrowthVerticalAngle(0.0002);
        uuid = saveMachine(machine);
        details = openDetails("Fan 3");
        tapCard(details, TargetValuesCard.class);
        targets = open(details, EditTargetValuesActivity.class);
        // This click makes the targets screen start the calculator that both tests open.
        targets.findViewById(R.id.selected_feet_values).performClick();
        CalcScreens.idle();
    }

    @After
    public void settle() {
        CalcScreens.settle();
    }

    @Test
    public void leavingACalculatorAndTheTargetsUnchangedStoresNothing() {
        CalculateFeetValuesActivity calc = open(targets, CalculateFeetValuesActivity.class);
        calc.findViewById(R.id.fragment_up).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(calc).getResultCode());
        // handBack consumes the targets screen's started calculator entry, so its own result
        // reaches it with the right request.
        handBack(targets, calc);

        targets.findViewById(R.id.fragment_up).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(targets).getResultCode());
        handBack(details, targets);
        // Nothing was calculated or saved, so the stored angle must still be the 0.0002 written in
        // setup.
        assertEquals(0.0002, storedMachine(uuid).getThermalGrowthVerticalAngle(), 1e-12);
    }

    @Test
    public void recreatedCalculatorKeepsOneScreenAndStillHandsBack() {
        // This peeks rather than takes the started intent and builds it through a controller,
        // because recreate needs the controller.
        ActivityController<CalculateFeetValuesActivity> controller = Robolectric.buildActivity(
                CalculateFeetValuesActivity.class, shadowOf(targets).peekNextStartedActivityForResult().intent).setup();
        controller.recreate();
        CalcScreens.idle();
        CalculateFeetValuesActivity calc = controller.get();
        // A recreated activity restores its fragments; if creation added another, this count would
        // be 2.
        long screens = calc.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CalculateFeetValuesFragment).count();
        assertEquals(1, screens);

        type(calc, R.id.s_feet, "500");
        type(calc, R.id.s_to_m, "250");
        assertTrue(calc.findViewById(R.id.calculate_button).isEnabled());
        calc.findViewById(R.id.calculate_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calc).getResultCode());
        // 250 typed in the metric field comes back as 0.25, a factor of 1000 between the shown and
        // the returned unit.
        assertEquals(0.25, shadowOf(calc).getResultIntent().getDoubleExtra("EXTRA_S_TO_M", 0), 1e-9);
    }
}
