/*
 * Shows one feet-values card, fills it from the machine's stored vertical and horizontal readings
 * and lengths, and returns the card's values as a Bundle of doubles. newInstance puts the machine
 * in the fragment arguments, and updateCards copies the machine's fields into the card. When the
 * card reports that calculate was pressed, getCalculatedResults reads the card back, the Bundle
 * goes to the hosting calculation activity, and that activity finishes. onStart attaches the card
 * listener before it calls super.onStart().
 */
package com.soltador.spacershaft.fragment;

import android.os.Bundle;
import android.view.View;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonCalculationsFragment;
import com.soltador.common.view.cards.CalculateFeetValuesCard;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.objects.SpacerMachine;

public class CalculateFeetValuesFragment extends CommonCalculationsFragment<SpacerMachine> {

  public static final String TAG = CalculateFeetValuesFragment.class.getSimpleName();

  /**
   * Keys for the eight vertical and horizontal inputs in the result Bundle. Whatever reads the
   * result must use these same strings.
   */
  public static final String EXTRA_NDES_VERTICAL = "EXTRA_NDES_VERTICAL";
  public static final String EXTRA_DES_VERTICAL = "EXTRA_DES_VERTICAL";
  public static final String EXTRA_DEM_VERTICAL = "EXTRA_DEM_VERTICAL";
  public static final String EXTRA_NDEM_VERTICAL = "EXTRA_NDEM_VERTICAL";
  public static final String EXTRA_NDES_HORIZONTAL = "EXTRA_NDES_HORIZONTAL";
  public static final String EXTRA_DES_HORIZONTAL = "EXTRA_DES_HORIZONTAL";
  public static final String EXTRA_DEM_HORIZONTAL = "EXTRA_DEM_HORIZONTAL";
  public static final String EXTRA_NDEM_HORIZONTAL = "EXTRA_NDEM_HORIZONTAL";
  /**
   * Keys for the two lengths that are echoed back. The four foot results further down use literal
   * keys instead of constants.
   */
  public static final String EXTRA_S_FEET = "EXTRA_S_FEET";
  public static final String EXTRA_S_TO_M = "EXTRA_S_TO_M";

  /**
   * Passes the machine through setArguments under "ARG_MACHINE" rather than through a constructor,
   * because Android re-creates fragments with the no-arg constructor and restores only the
   * arguments.
   */
  public static CalculateFeetValuesFragment newInstance(Machine machine) {

    Bundle bundle = new Bundle();
    bundle.putParcelable("ARG_MACHINE", machine);

    CalculateFeetValuesFragment calculateFeetValuesFragment = new CalculateFeetValuesFragment();
    calculateFeetValuesFragment.setArguments(bundle);
    return calculateFeetValuesFragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setTitle(R.string.TargetValuesFromFeetKey);
  }

  @Override
  protected void addCards() {
    // Registers the only card. Each later getCard(CalculateFeetValuesCard.class) lookup is
    // null-checked, so code that runs without the card does nothing.
    addCardFragments(CalculateFeetValuesCard.newInstance());
  }

  @Override
  public void onStart() {

    // Only onCalculatePressed does any work; the other listener callbacks are left empty.
    CalculateFeetValuesCard card =
        (CalculateFeetValuesCard) getCard(CalculateFeetValuesCard.class);
    if (card != null) {
      card.setListener(new CalculateFeetValuesCard.OnCalculateFeetValuesCardChangedListener() {

        @Override
        public void onNewValues(CalculateFeetValuesCard card) {
        }

        @Override
        public void onCardClicked(CalculateFeetValuesCard card) {
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
        }

        @Override
        public void onCalculatePressed() {
          // Reads the card, hands the Bundle to the calculation activity and then closes that
          // activity, so the screen produces a single result.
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
    updateCalculateFeetValuesCard(machine);
  }

  /**
   * Takes the base Machine type, so only getters declared on Machine are used here.
   */
  private void updateCalculateFeetValuesCard(Machine machine) {

    CalculateFeetValuesCard card =
        (CalculateFeetValuesCard) getCard(CalculateFeetValuesCard.class);
    if (card != null) {

      card.setNdeSVertical(machine.getNdesVertical());
      card.setDeSVertical(machine.getDesVertical());
      card.setDeMVertical(machine.getDemVertical());
      card.setNdeMVertical(machine.getNdemVertical());
      card.setNdeSHorizontal(machine.getNdesHorizontal());
      card.setDeSHorizontal(machine.getDesHorizontal());
      card.setDeMHorizontal(machine.getDemHorizontal());
      card.setNdeMHorizontal(machine.getNdemHorizontal());
      // SFeet comes from the Sf1-to-Sf2 length and SToM from the S-to-M length. MFeet is set from
      // F1-to-F2 but is only displayed, because getCalculatedResults puts no key for it.
      card.setSFeet(machine.getLengthSf1ToSf2());
      card.setSToM(machine.getLengthStoM());
      card.setMFeet(machine.getLengthF1ToF2());
    }
  }

  @Override
  public Bundle getCalculatedResults() {
    Bundle bundle = new Bundle();

    // If the card is missing, an empty Bundle is returned rather than null.
    CalculateFeetValuesCard card = (CalculateFeetValuesCard) getCard(CalculateFeetValuesCard.class);

    if (card != null) {
      bundle.putDouble(EXTRA_NDES_VERTICAL, card.getNdeSVertical());
      bundle.putDouble(EXTRA_DES_VERTICAL, card.getDeSVertical());
      bundle.putDouble(EXTRA_DEM_VERTICAL, card.getDeMVertical());
      bundle.putDouble(EXTRA_NDEM_VERTICAL, card.getNdeMVertical());
      bundle.putDouble(EXTRA_NDES_HORIZONTAL, card.getNdeSHorizontal());
      bundle.putDouble(EXTRA_DES_HORIZONTAL, card.getDeSHorizontal());
      bundle.putDouble(EXTRA_DEM_HORIZONTAL, card.getDeMHorizontal());
      bundle.putDouble(EXTRA_NDEM_HORIZONTAL, card.getNdeMHorizontal());
      bundle.putDouble(EXTRA_S_FEET, card.getSFeet());
      bundle.putDouble(EXTRA_S_TO_M, card.getStoM());
      // The foot results come from the card's own getters. Their keys are inline literals with no
      // matching constants, so readers must spell them exactly.
      bundle.putDouble("EXTRA_VERTICAL_FOOT_1", card.getVerticalFoot1());
      bundle.putDouble("EXTRA_VERTICAL_FOOT_2", card.getVerticalFoot2());
      bundle.putDouble("EXTRA_HORIZONTAL_FOOT_1", card.getHorizontalFoot1());
      bundle.putDouble("EXTRA_HORIZONTAL_FOOT_2", card.getHorizontalFoot2());
    }

    return bundle;
  }
}
