/*
 * Shows a thermal growth card and fills it from the machine's high and low temperatures,
 * materials, heights and lengths. It returns the card's inputs together with two target values
 * read from the card. newInstance puts the machine in the fragment arguments, and updateCards
 * fills the card from it. When calculate is pressed, getCalculatedResults reads the card, the
 * Bundle goes to the calculation activity, and that activity finishes. onStart attaches the
 * listener before it calls super.onStart().
 */
package com.soltador.spacershaft.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonCalculationsFragment;
import com.soltador.common.object.Materials;
import com.soltador.common.view.cards.CalculateThermalGrowthCard;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.objects.SpacerMachine;

public class CalculateThermalGrowthFragment extends CommonCalculationsFragment<SpacerMachine> {

  /**
   * Keys for the eight high and low temperature inputs in the result Bundle.
   */
  public static final String EXTRA_NDES_HIGH_TEMP = "EXTRA_NDES_HIGH_TEMP";
  public static final String EXTRA_DES_HIGH_TEMP = "EXTRA_DES_HIGH_TEMP";
  public static final String EXTRA_DEM_HIGH_TEMP = "EXTRA_DEM_HIGH_TEMP";
  public static final String EXTRA_NDEM_HIGH_TEMP = "EXTRA_NDEM_HIGH_TEMP";
  public static final String EXTRA_NDES_LOW_TEMP = "EXTRA_NDES_LOW_TEMP";
  public static final String EXTRA_DES_LOW_TEMP = "EXTRA_DES_LOW_TEMP";
  public static final String EXTRA_DEM_LOW_TEMP = "EXTRA_DEM_LOW_TEMP";
  public static final String EXTRA_NDEM_LOW_TEMP = "EXTRA_NDEM_LOW_TEMP";
  /**
   * The material keys hold Materials enum values stored with putSerializable, so readers must use
   * getSerializable and cast the result.
   */
  public static final String EXTRA_MATERIAL_S = "EXTRA_MATERIAL_S";
  public static final String EXTRA_MATERIAL_M = "EXTRA_MATERIAL_M";
  public static final String EXTRA_HEIGHT_S = "EXTRA_HEIGHT_S";
  public static final String EXTRA_HEIGHT_M = "EXTRA_HEIGHT_M";
  /**
   * These strings match the feet fragment's EXTRA_S_FEET and EXTRA_S_TO_M, so both screens report
   * the two lengths under the same keys.
   */
  public static final String EXTRA_S_FEET = "EXTRA_S_FEET";
  public static final String EXTRA_S_TO_M = "EXTRA_S_TO_M";

  public static CalculateThermalGrowthFragment newInstance(Machine machine) {

    Bundle bundle = new Bundle();
    // Passes the machine through setArguments because Android re-creates fragments with the no-arg
    // constructor and restores only the arguments.
    bundle.putParcelable("ARG_MACHINE", machine);

    CalculateThermalGrowthFragment calculateThermalGrowthFragment = new CalculateThermalGrowthFragment();
    calculateThermalGrowthFragment.setArguments(bundle);
    return calculateThermalGrowthFragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setTitle(R.string.ThermalGrowthKey);
  }

  @Override
  protected void addCards() {
    addCardFragments(CalculateThermalGrowthCard.newInstance());
  }

  @Override
  public void onStart() {

    CalculateThermalGrowthCard card =
        (CalculateThermalGrowthCard) getCard(CalculateThermalGrowthCard.class);
    if (card != null) {
      // Only onCalculatePressed acts, with the same send-then-finish sequence as the other
      // calculation screens; the other callbacks are empty.
      card.setListener(new CalculateThermalGrowthCard.OnCalculateThermalGrowthCardChangedListener() {

        @Override
        public void onNewValues(CalculateThermalGrowthCard card) {
        }

        @Override
        public void onCardClicked(CalculateThermalGrowthCard card) {
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
        }

        @Override
        public void onCalculatePressed() {
          Bundle bundle = getCalculatedResults();
          getCalculationActivity().sendResult(bundle);
          getActivity().finish();
        }
      });
    }

    super.onStart();
  }

  @Override
  protected void updateCards(SpacerMachine machine) {
    updateCalculateThermalGrowthCard(machine);
  }

  private void updateCalculateThermalGrowthCard(SpacerMachine machine) {

    CalculateThermalGrowthCard card =
        (CalculateThermalGrowthCard) getCard(CalculateThermalGrowthCard.class);
    if (card != null) {

      card.setNdeSHighTemp(machine.getNdeSHighTemp());
      card.setDeSHighTemp(machine.getDeSHighTemp());
      card.setDeMHighTemp(machine.getDeMHighTemp());
      card.setNdeMHighTemp(machine.getNdeMHighTemp());
      card.setNdeSLowTemp(machine.getNdeSLowTemp());
      card.setDeSLowTemp(machine.getDeSLowTemp());
      card.setDeMLowTemp(machine.getDeMLowTemp());
      card.setNdeMLowTemp(machine.getNdeMLowTemp());
      // Materials are stored on the machine as enum constant names. Null or empty maps to
      // Materials.NONE, while a non-empty name that matches no constant makes valueOf throw
      // IllegalArgumentException.
      if(!TextUtils.isEmpty(machine.getMaterialS())){
        card.setSMaterial(Materials.valueOf(machine.getMaterialS()));
      } else {
        card.setSMaterial(Materials.NONE);
      }
      if(!TextUtils.isEmpty(machine.getMaterialM())){
        card.setMMaterial(Materials.valueOf(machine.getMaterialM()));
      } else {
        card.setMMaterial(Materials.NONE);
      }
      // MFeet is filled from the F1-to-F2 length for display only, because getCalculatedResults
      // returns no key for it.
      card.setSHeight(machine.getHeightS());
      card.setMHeight(machine.getHeightM());
      card.setSFeet(machine.getLengthSf1ToSf2());
      card.setSToM(machine.getLengthStoM());
      card.setMFeet(machine.getLengthF1ToF2());
    }
  }

  @Override
  public Bundle getCalculatedResults() {
    Bundle bundle = new Bundle();

    // If the card is missing, an empty Bundle is returned rather than null.
    CalculateThermalGrowthCard card = (CalculateThermalGrowthCard) getCard(CalculateThermalGrowthCard.class);

    if (card != null) {
      bundle.putDouble(EXTRA_NDES_HIGH_TEMP, card.getNdeSHighTemp());
      bundle.putDouble(EXTRA_DES_HIGH_TEMP, card.getDeSHighTemp());
      bundle.putDouble(EXTRA_DEM_HIGH_TEMP, card.getDeMHighTemp());
      bundle.putDouble(EXTRA_NDEM_HIGH_TEMP, card.getNdeMHighTemp());
      bundle.putDouble(EXTRA_NDES_LOW_TEMP, card.getNdeSLowTemp());
      bundle.putDouble(EXTRA_DES_LOW_TEMP, card.getDeSLowTemp());
      bundle.putDouble(EXTRA_DEM_LOW_TEMP, card.getDeMLowTemp());
      bundle.putDouble(EXTRA_NDEM_LOW_TEMP, card.getNdeMLowTemp());
      bundle.putSerializable(EXTRA_MATERIAL_S, card.getSMaterial());
      bundle.putSerializable(EXTRA_MATERIAL_M, card.getMMaterial());
      bundle.putDouble(EXTRA_HEIGHT_S, card.getSHeight());
      bundle.putDouble(EXTRA_HEIGHT_M, card.getMHeight());
      bundle.putDouble(EXTRA_S_FEET, card.getSFeet());
      bundle.putDouble(EXTRA_S_TO_M, card.getStoM());
      // The DE and NDE motor target values go under the same literal keys the feet fragment uses
      // for its vertical foot results. A reader of these keys therefore gets whichever kind of
      // result the screen that produced it supplied.
      bundle.putDouble("EXTRA_VERTICAL_FOOT_1", card.getDeMTargetValue());
      bundle.putDouble("EXTRA_VERTICAL_FOOT_2", card.getNdeMTargetValue());
    }

    return bundle;
  }
}
