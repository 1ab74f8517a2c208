/*
 * Edits a spacer machine's thermal growth targets, stored as an angle and an offset per plane, by
 * showing and accepting them as two angles, A and B, per plane. updateOffLineTargetValuesCard
 * splits each stored angle and offset into A and B with SpacerCalculation.spacerAngle2, so that A
 * plus B is the stored angle, and puts the length, angles and offsets on the card. The listener
 * registered in onStart records each changed angle, and calculateAngleAndOffset turns all four
 * back into angles and offsets on the temporary machine copy.
 */
package com.soltador.spacershaft.fragment;

import android.os.Bundle;

import com.soltador.calculation.SpacerCalculation;
import com.soltador.common.fragment.CommonEditTargetValuesFragment;
import com.soltador.common.view.cards.SelectTargetValuesCalculationCard;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.views.cards.SpacerOffLineTargetValuesCard;
import com.soltador.utilities.Log;

public class EditTargetValuesFragment extends CommonEditTargetValuesFragment<SpacerMachine> {

    private static final String TAG = "EditTargetValuesFragment";

    /**
     * Current A and B angles per plane, set from the machine in updateOffLineTargetValuesCard and
     * replaced one at a time by the card listener; each change recomputes both planes from all
     * four.
     */
    private double verticalAAngle;
    private double verticalBAngle;
    private double horizontalAAngle;
    private double horizontalBAngle;

    /**
     * A null machine leaves the arguments without ARG_MACHINE.
     */
    public static EditTargetValuesFragment newInstance(SpacerMachine machine) {

        EditTargetValuesFragment fragment = new EditTargetValuesFragment();

        Bundle arguments = new Bundle();

        if (machine != null) {
            arguments.putParcelable("ARG_MACHINE", machine);
        }
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected SpacerMachine getMachineClone(SpacerMachine machine) {
        Log.d(TAG, "getMachineClone()");
        return new SpacerMachine(machine);
    }

    @Override
    protected void addCards() {
        Log.d(TAG, "addCards()");
        addCardFragments(SpacerOffLineTargetValuesCard.newInstance(), SelectTargetValuesCalculationCard.newInstance());
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        // The listener is attached before super.onStart and only if the card has already been
        // added; otherwise angle changes on the card are not recorded.
        SpacerOffLineTargetValuesCard offLineTargetValuesCard = getCard(SpacerOffLineTargetValuesCard.class);
        if (offLineTargetValuesCard != null) {
            offLineTargetValuesCard.setListener(new SpacerOffLineTargetValuesCard.OnSpacerOffLineTargetValuesCardChangedListener() {
                @Override
                public void onVerticalAAngleChanged(double pVerticalAAngle) {
                    verticalAAngle = pVerticalAAngle;
                    calculateAngleAndOffset();
                }

                @Override
                public void onVerticalBAngleChanged(double pVerticalBAngle) {
                    verticalBAngle = pVerticalBAngle;
                    calculateAngleAndOffset();
                }

                @Override
                public void onHorizontalAAngleChanged(double pHorizontalAAngle) {
                    horizontalAAngle = pHorizontalAAngle;
                    calculateAngleAndOffset();
                }

                @Override
                public void onHorizontalBAngleChanged(double pHorizontalBAngle) {
                    horizontalBAngle = pHorizontalBAngle;
                    calculateAngleAndOffset();
                }

                // Focus and click events change no values.
                @Override
                public void onFocusChanged(boolean pHasFocus) {

                }

                @Override
                public void onCardClicked(SpacerOffLineTargetValuesCard pCard) {

                }
            });
        }
        super.onStart();
    }

    @Override
    protected void updateCards(SpacerMachine pMachine) {
        Log.d(TAG, "updateCards()");
        updateOffLineTargetValuesCard(pMachine);
        updateSelectTargetValuesCalculationCard(pMachine);
    }

    @Override
    protected void updateOffLineTargetValuesCard(SpacerMachine machine) {
        Log.d(TAG, "updateOffLineTargetValuesCard()");
        SpacerOffLineTargetValuesCard card = getCard(SpacerOffLineTargetValuesCard.class);

        // B is the stored angle minus A, so A plus B in calculateAngleAndOffset gives back the
        // stored angle.
        verticalAAngle = SpacerCalculation.spacerAngle2(machine.getLengthCoupling(), machine.getThermalGrowthVerticalAngle(), machine.getThermalGrowthVerticalOffset());
        verticalBAngle = machine.getThermalGrowthVerticalAngle() - verticalAAngle;
        horizontalAAngle = SpacerCalculation.spacerAngle2(machine.getLengthCoupling(), machine.getThermalGrowthHorizontalAngle(), machine.getThermalGrowthHorizontalOffset());
        horizontalBAngle = machine.getThermalGrowthHorizontalAngle() - horizontalAAngle;

        if (card != null) {
            card.setLengthSpacer(machine.getLengthCoupling());
            card.setVerticalOffsetValue(machine.getThermalGrowthVerticalOffset());
            card.setVerticalAngleValue(machine.getThermalGrowthVerticalAngle());
            card.setHorizontalOffsetValue(machine.getThermalGrowthHorizontalOffset());
            card.setHorizontalAngleValue(machine.getThermalGrowthHorizontalAngle());
        }
    }

    /**
     * Inverse of the split: angle = A + B and offset = L·(A − angle/2). For example L = 100, A =
     * 0.3 and B = 0.1 give angle 0.4 and offset 0.3·100 − 50·0.4 = 10. L is read from the
     * temporary values at each call.
     */
    private void calculateAngleAndOffset() {
        Log.d(TAG, "calculateAngleAndOffset()");
        double angleVert = verticalAAngle + verticalBAngle;
        double offsetVert = verticalAAngle * getTemporaryValues().getLengthCoupling() - (getTemporaryValues().getLengthCoupling() / 2) * angleVert;
        double angleHori = horizontalAAngle + horizontalBAngle;
        double offsetHori = horizontalAAngle * getTemporaryValues().getLengthCoupling() - (getTemporaryValues().getLengthCoupling() / 2) * angleHori;

        // Only the temporary values are written; the card's displayed angle and offset are not
        // refreshed here.
        getTemporaryValues().setThermalGrowthVerticalAngle(angleVert);
        getTemporaryValues().setThermalGrowthVerticalOffset(offsetVert);
        getTemporaryValues().setThermalGrowthHorizontalAngle(angleHori);
        getTemporaryValues().setThermalGrowthHorizontalOffset(offsetHori);
    }
}
