/*
 * Hosts the target-value editor for a SpacerMachine and merges results from three calculator
 * screens back into that machine. Each onOpen… method starts a calculator with its own request
 * code. onActivityResult copies that calculator's extras into getMachine(), and for two of them
 * derives an offset and a slope from two foot values. It then gives the editor fragment, found by
 * tag, a new SpacerMachine built from the machine and scrolls the fragment to the top. Any other
 * request code goes to the base class.
 */
package com.soltador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.common.activity.CommonEditTargetValuesActivity;
import com.soltador.common.fragment.CommonEditTargetValuesFragment;
import com.soltador.common.object.Materials;
import com.soltador.spacershaft.fragment.EditTargetValuesFragment;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.utilities.Log;

public class EditTargetValuesActivity extends CommonEditTargetValuesActivity<SpacerMachine> {
    private static final String TAG = "EditTargetValuesActivity";
    /**
     * Private request codes 123 to 125 link each calculator launch to its branch in
     * onActivityResult. They must differ from any code the base class handles, or that class would
     * never see its results.
     */
    private static final int REQ_CALC_THERMAL_GROWTH = 123;
    private static final int REQ_CALC_FEET_VALUES = 124;
    private static final int REQ_CALC_HOT_TO_COLD = 125;

    /**
     * Start an {@link EditTargetValuesActivity}.
     *
     * @param activity   currently active activity
     * @param sharedView View that should be transited to result activity
     * @param machine    Object containing relevant data to perform machine measurement
     */
    public static void startActivityForResult(final AppCompatActivity activity, final View sharedView, final int requestCode, final SpacerMachine machine) {
        Log.d(TAG, "startActivityForResult(" + activity + ", " + sharedView + ", " + requestCode + ", " + machine + ")");

        // start intent
        final Intent intent = new Intent(activity, EditTargetValuesActivity.class);
        final Bundle bundle = new Bundle();
        // The machine is packed even when it is null, under the same nested keys the calculator
        // screens use.
        final Bundle bundleMachine = new Bundle();
        bundleMachine.setClassLoader(SpacerMachine.class.getClassLoader());
        bundleMachine.putParcelable("EXTRA_MACHINE", machine);
        bundle.putBundle("EXTRA_MACHINE_BUNDLE", bundleMachine);
        intent.putExtras(bundle);

        // With a shared view, the transition animates that view under the transition name
        // "thermalgrowth". Without one, a plain start is used.
        if (sharedView != null) {
            // perform shared element transition
            final ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, sharedView, "thermalgrowth");
            activity.startActivityForResult(intent, requestCode, options.toBundle());
        } else {
            // perform regular intent transition
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected CommonEditTargetValuesFragment createFragment(final SpacerMachine machine) {
        Log.d(TAG, "createFragment(" + machine + ")");
        return EditTargetValuesFragment.newInstance(machine);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Declared once outside the switch and assigned only in the branches that handle
        // RESULT_OK.
        final CommonEditTargetValuesFragment editTargetValuesFragment;
        switch (requestCode) {
            case REQ_CALC_THERMAL_GROWTH: {
                switch (resultCode) {
                    case RESULT_OK: {
                        Log.e(TAG, "REQ_CALC_THERMAL_GROWTH - RESULT_OK");

                        final Bundle extras = data.getExtras();
                        // Stores the high and low temperatures, both materials, both heights and
                        // the two lengths returned by the thermal growth calculator.
                        getMachine().setNdeSHighTemp(extras.getDouble("EXTRA_NDES_HIGH_TEMP"));
                        getMachine().setDeSHighTemp(extras.getDouble("EXTRA_DES_HIGH_TEMP"));
                        getMachine().setDeMHighTemp(extras.getDouble("EXTRA_DEM_HIGH_TEMP"));
                        getMachine().setNdeMHighTemp(extras.getDouble("EXTRA_NDEM_HIGH_TEMP"));

                        getMachine().setNdeSLowTemp(extras.getDouble("EXTRA_NDES_LOW_TEMP"));
                        getMachine().setDeSLowTemp(extras.getDouble("EXTRA_DES_LOW_TEMP"));
                        getMachine().setDeMLowTemp(extras.getDouble("EXTRA_DEM_LOW_TEMP"));
                        getMachine().setNdeMLowTemp(extras.getDouble("EXTRA_NDEM_LOW_TEMP"));

                        // Materials arrive as serialized enum values and are stored by name(). A
                        // missing extra leaves the variable null, and name() then throws.
                        final Materials materialS = (Materials) extras.getSerializable("EXTRA_MATERIAL_S");
                        getMachine().setMaterialS(materialS.name());
                        final Materials materialM = (Materials) extras.getSerializable("EXTRA_MATERIAL_M");
                        getMachine().setMaterialM(materialM.name());

                        getMachine().setHeightS(extras.getDouble("EXTRA_HEIGHT_S"));
                        getMachine().setHeightM(extras.getDouble("EXTRA_HEIGHT_M"));

                        getMachine().setLengthSf1ToSf2(extras.getDouble("EXTRA_S_FEET"));
                        getMachine().setLengthStoM(extras.getDouble("EXTRA_S_TO_M"));

                        final double targetVerticalFoot1 = extras.getDouble("EXTRA_VERTICAL_FOOT_1");
                        final double targetVerticalFoot2 = extras.getDouble("EXTRA_VERTICAL_FOOT_2");

                        // Distance from the coupling centre to foot 1: half the coupling length
                        // plus the C-to-M and M-to-F1 lengths. For example, 100, 200 and 300 give
                        // 50 + 200 + 300 = 550.
                        final double distToCenter = 0.5 * getMachine().getLengthCoupling() + getMachine().getLengthCToM() + getMachine().getLengthMToF1();
                        // Slope of the line through both feet. With foot 1 at 0.10, foot 2 at 0.30
                        // and F1-to-F2 at 400, it is 0.20 / 400 = 0.0005. A zero length gives an
                        // infinite or NaN double here, not an exception.
                        final double targetVerticalSlope = (targetVerticalFoot2 - targetVerticalFoot1) / (getMachine().getLengthF1ToF2());
                        // Extends that line back from foot 1 to the coupling centre: 0.10 − 550 ×
                        // 0.0005 = −0.175.
                        final double targetVerticalOffset = targetVerticalFoot1 - distToCenter * targetVerticalSlope;
                        // Here the offset and slope are stored with their signs unchanged, and
                        // only the vertical pair is set. The horizontal thermal growth values keep
                        // whatever they held before.
                        getMachine().setThermalGrowthVerticalOffset(targetVerticalOffset);
                        getMachine().setThermalGrowthVerticalAngle(targetVerticalSlope);

                        // findFragmentByTag returns null when no fragment has this tag. The calls
                        // that follow assume the editor fragment is attached.
                        editTargetValuesFragment = (CommonEditTargetValuesFragment) getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG);
                        // The fragment gets a new SpacerMachine built from the current machine,
                        // not the machine instance itself.
                        editTargetValuesFragment.setTemporaryValues(new SpacerMachine(getMachine()));
                        editTargetValuesFragment.scrollToTop();

                        break;
                    }
                    // A cancelled calculation is only logged. Result codes other than OK and
                    // CANCELED are ignored with no log.
                    case RESULT_CANCELED: {
                        Log.e(TAG, "REQ_CALC_THERMAL_GROWTH - RESULT_CANCELED");
                        break;
                    }
                }
                break;
            }
            case REQ_CALC_FEET_VALUES: {
                switch (resultCode) {
                    case RESULT_OK: {
                        Log.e(TAG, "REQ_CALC_FEET_VALUES - RESULT_OK");

                        final Bundle extras = data.getExtras();

                        // Stores the vertical and horizontal values for all four positions and the
                        // two lengths returned by the feet calculator.
                        getMachine().setNdesVertical(extras.getDouble("EXTRA_NDES_VERTICAL"));
                        getMachine().setDesVertical(extras.getDouble("EXTRA_DES_VERTICAL"));
                        getMachine().setDemVertical(extras.getDouble("EXTRA_DEM_VERTICAL"));
                        getMachine().setNdemVertical(extras.getDouble("EXTRA_NDEM_VERTICAL"));

                        getMachine().setNdesHorizontal(extras.getDouble("EXTRA_NDES_HORIZONTAL"));
                        getMachine().setDesHorizontal(extras.getDouble("EXTRA_DES_HORIZONTAL"));
                        getMachine().setDemHorizontal(extras.getDouble("EXTRA_DEM_HORIZONTAL"));
                        getMachine().setNdemHorizontal(extras.getDouble("EXTRA_NDEM_HORIZONTAL"));

                        getMachine().setLengthSf1ToSf2(extras.getDouble("EXTRA_S_FEET"));
                        getMachine().setLengthStoM(extras.getDouble("EXTRA_S_TO_M"));

                        final double targetVerticalFoot1 = extras.getDouble("EXTRA_VERTICAL_FOOT_1");
                        final double targetVerticalFoot2 = extras.getDouble("EXTRA_VERTICAL_FOOT_2");
                        final double targetHorizontalFoot1 = extras.getDouble("EXTRA_HORIZONTAL_FOOT_1");
                        final double targetHorizontalFoot2 = extras.getDouble("EXTRA_HORIZONTAL_FOOT_2");

                        // Uses the same geometry as the thermal growth branch: distance from the
                        // coupling centre to foot 1, then the slope between the feet and the
                        // offset extended to the centre.
                        final double distToCenter = 0.5 * getMachine().getLengthCoupling() + getMachine().getLengthCToM() + getMachine().getLengthMToF1();
                        final double targetVerticalSlope = (targetVerticalFoot2 - targetVerticalFoot1) / (getMachine().getLengthF1ToF2());
                        final double targetVerticalOffset = targetVerticalFoot1 - distToCenter * targetVerticalSlope;
                        // Unlike the thermal growth branch, this one stores the offset and slope
                        // negated. The example offset of −0.175 would be saved as 0.175.
                        getMachine().setThermalGrowthVerticalOffset(-targetVerticalOffset);
                        getMachine().setThermalGrowthVerticalAngle(-targetVerticalSlope);

                        // Horizontal offset and slope come from the horizontal foot values by the
                        // same formula and are also stored negated.
                        final double targetHorizontalSlope = (targetHorizontalFoot2 - targetHorizontalFoot1) / (getMachine().getLengthF1ToF2());
                        final double targetHorizontalOffset = targetHorizontalFoot1 - distToCenter * targetHorizontalSlope;
                        getMachine().setThermalGrowthHorizontalOffset(-targetHorizontalOffset);
                        getMachine().setThermalGrowthHorizontalAngle(-targetHorizontalSlope);

                        editTargetValuesFragment = (CommonEditTargetValuesFragment) getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG);
                        editTargetValuesFragment.setTemporaryValues(new SpacerMachine(getMachine()));
                        editTargetValuesFragment.scrollToTop();

                        break;
                    }
                    case RESULT_CANCELED: {
                        Log.e(TAG, "REQ_CALC_FEET_VALUES - RESULT_CANCELED");
                        break;
                    }
                }
                break;
            }
            case REQ_CALC_HOT_TO_COLD: {
                switch (resultCode) {
                    case RESULT_OK: {
                        Log.e(TAG, "REQ_CALC_HOT_TO_COLD - RESULT_OK");

                        final Bundle extras = data.getExtras();

                        // set report ids
                        getMachine().setHotReportId(extras.getLong("EXTRA_HOT_REPORT_ID"));
                        getMachine().setColdReportId(extras.getLong("EXTRA_COLD_REPORT_ID"));

                        getMachine().setThermalGrowthVerticalOffset(extras.getDouble("EXTRA_TARGET_VERTICAL_OFFSET"));
                        getMachine().setThermalGrowthVerticalAngle(extras.getDouble("EXTRA_TARGET_VERTICAL_ANGLE"));
                        getMachine().setThermalGrowthHorizontalOffset(extras.getDouble("EXTRA_TARGET_HORIZONTAL_OFFSET"));
                        getMachine().setThermalGrowthHorizontalAngle(extras.getDouble("EXTRA_TARGET_HORIZONTAL_ANGLE"));

                        editTargetValuesFragment = (CommonEditTargetValuesFragment) getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG);
                        editTargetValuesFragment.setTemporaryValues(new SpacerMachine(getMachine()));
                        editTargetValuesFragment.scrollToTop();

                        break;
                    }
                    case RESULT_CANCELED: {
                        Log.e(TAG, "REQ_CALC_HOT_TO_COLD - RESULT_CANCELED");
                        break;
                    }
                }
                break;
            }
            default:
                // Request codes other than the three calculators go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onOpenThermalGrowthCalculation() {
        Log.d(TAG, "onOpenThermalGrowthCalculation()");
        // Each calculator starts with no shared view, the reverse-side flag set to false and the
        // current machine. Its result comes back through onActivityResult under the matching
        // request code.
        CalculateThermalGrowthActivity.startActivityForResult(this, null, REQ_CALC_THERMAL_GROWTH, false, getMachine());
    }

    @Override
    public void onOpenFeetCalculation() {
        Log.d(TAG, "onOpenFeetCalculation()");
        CalculateFeetValuesActivity.startActivityForResult(this, null, REQ_CALC_FEET_VALUES, false, getMachine());
    }

    @Override
    public void onOpenHotToColdCalculation() {
        Log.d(TAG, "onOpenHotToColdCalculation()");
        CalculateHotColdActivity.startActivityForResult(this, null, REQ_CALC_HOT_TO_COLD, false, getMachine());
    }
}
