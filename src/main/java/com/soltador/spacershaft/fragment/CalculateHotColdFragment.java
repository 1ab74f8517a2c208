/*
 * Lets the user choose a hot and a cold report for the machine and loads each report's as-found
 * measurement. The cold-minus-hot angle differences are then turned into vertical and horizontal
 * target offsets and angles. Report ids already stored on the machine are loaded through
 * LoaderManager under HOT_REPORT_LOADER or COLD_REPORT_LOADER, and onLoadFinished fills the
 * matching side of the card. The hot and cold buttons instead open SelectReportActivity with those
 * same constants, and setHotResult and setColdResult let a caller place a report on the card
 * directly. Pressing calculate reads both sides from the card, computes the targets, sends them to
 * the calculation activity and finishes it.
 */
package com.soltador.spacershaft.fragment;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.soltador.activity.SelectReportActivity;
import com.soltador.common.R;
import com.soltador.common.fragment.CommonCalculationsFragment;
import com.soltador.common.view.cards.CalculateHotColdCard;
import com.soltador.objects.Machine;
import com.soltador.persistence.helper.SimpleCursorLoader;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.Log;

import java.util.Date;

public class CalculateHotColdFragment extends CommonCalculationsFragment<SpacerMachine>
    implements LoaderManager.LoaderCallbacks<Cursor> {

  public static final String TAG = CalculateHotColdFragment.class.getSimpleName();

  /**
   * Bundle key that carries a report row id from updateCalculateFeetValuesCard into
   * onCreateLoader.
   */
  private static final String ARG_REPORT_ID = "ARG_REPORT_ID";

  /**
   * Each constant serves as a loader id and is also passed to SelectReportActivity, so a single
   * value marks the hot or cold side on both paths.
   */
  private static final int HOT_REPORT_LOADER = 1;
  private static final int COLD_REPORT_LOADER = 2;

  public static CalculateHotColdFragment newInstance(Machine machine) {

    Bundle bundle = new Bundle();
    bundle.putParcelable("ARG_MACHINE", machine);

    CalculateHotColdFragment calculateHotColdFragment = new CalculateHotColdFragment();
    calculateHotColdFragment.setArguments(bundle);
    return calculateHotColdFragment;
  }

  @Override
  protected void addCards() {
    addCardFragments(CalculateHotColdCard.newInstance());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setTitle(R.string.HotAlignmentCheckKey);
  }

  @Override
  public void onStart() {

    CalculateHotColdCard card =
        (CalculateHotColdCard) getCard(CalculateHotColdCard.class);
    if (card != null) {
      // Only the hot, cold and calculate callbacks do any work; onNewValues and onCardClicked are
      // empty.
      card.setListener(new CalculateHotColdCard.OnCalculateFeetValuesCardChangedListener() {

        @Override
        public void onNewValues(CalculateHotColdCard card) {
        }

        @Override
        public void onCardClicked(CalculateHotColdCard card) {
        }

        @Override
        public void onHotPressed() {
          // Passes HOT_REPORT_LOADER, a hot-specific title and this machine's uuid, so the hot
          // request can be told apart from the cold one.
          SelectReportActivity.startActivityForResult((AppCompatActivity) CalculateHotColdFragment.this.getActivity(),
              null,
              HOT_REPORT_LOADER,
              getString(R.string.HotAlignmentCheckSelectHotTitleKey),
              getMachine().getMachineUuid()
          );
        }

        @Override
        public void onColdPressed() {
          // Same call as the hot button, but with COLD_REPORT_LOADER and the cold title.
          SelectReportActivity.startActivityForResult((AppCompatActivity) CalculateHotColdFragment.this.getActivity(),
              null,
              COLD_REPORT_LOADER,
              getString(R.string.HotAlignmentCheckSelectColdTitleKey),
              getMachine().getMachineUuid()
          );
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
    updateCalculateFeetValuesCard(machine);
  }

  /**
   * Starts loaders for the stored report ids instead of copying fields. An id of 0 or below means
   * no report is stored for that side, so no loader is started. initLoader reuses an existing
   * loader that has the same id and ignores the new args, so repeated calls do not load a
   * different report.
   */
  private void updateCalculateFeetValuesCard(Machine machine) {

    Log.d(TAG, "updateCalculateFeetValuesCard()");

    CalculateHotColdCard card =
        (CalculateHotColdCard) getCard(CalculateHotColdCard.class);
    if (card != null) {
      if (machine.getHotReportId() > 0) {
        Bundle args = new Bundle();
        args.putLong(ARG_REPORT_ID, machine.getHotReportId());
        getLoaderManager().initLoader(HOT_REPORT_LOADER, args, CalculateHotColdFragment.this);
      }
      if (machine.getColdReportId() > 0) {
        Bundle args = new Bundle();
        args.putLong(ARG_REPORT_ID, machine.getColdReportId());
        getLoaderManager().initLoader(COLD_REPORT_LOADER, args, CalculateHotColdFragment.this);
      }
    }
  }

  @Override
  public Bundle getCalculatedResults() {
    Bundle bundle = new Bundle();

    CalculateHotColdCard card = (CalculateHotColdCard) getCard(CalculateHotColdCard.class);

    if (card != null) {
      // For each report, V1/H1 take the A angle and V2/H2 take the B angle of the vertical and
      // horizontal planes.
      double hotV1 = ((SpacerMeasurementResult) card.getHotResult()).getVerticalAAngle();
      double hotV2 = ((SpacerMeasurementResult) card.getHotResult()).getVerticalBAngle();
      double hotH1 = ((SpacerMeasurementResult) card.getHotResult()).getHorizontalAAngle();
      double hotH2 = ((SpacerMeasurementResult) card.getHotResult()).getHorizontalBAngle();
      double coldV1 = ((SpacerMeasurementResult) card.getColdResult()).getVerticalAAngle();
      double coldV2 = ((SpacerMeasurementResult) card.getColdResult()).getVerticalBAngle();
      double coldH1 = ((SpacerMeasurementResult) card.getColdResult()).getHorizontalAAngle();
      double coldH2 = ((SpacerMeasurementResult) card.getColdResult()).getHorizontalBAngle();

      // Cold minus hot angle differences give the target angle and offset at the coupling
      double diffV1 = coldV1 - hotV1;
      double diffV2 = coldV2 - hotV2;
      double diffH1 = coldH1 - hotH1;
      double diffH2 = coldH2 - hotH2;

      // The offset works out to L*(diff1-diff2)/2, where L is the coupling length. For example,
      // L=100, diffV1=0.02 and diffV2=0.01 give sumV=0.03 and targetV=100*0.02-50*0.03=2-1.5=0.5.
      double sumV = diffV2 + diffV1;
      double targetV = diffV1 * getMachine().getLengthCoupling() - getMachine().getLengthCoupling() / 2 * sumV;
      double sumH = diffH2 + diffH1;
      double targetH = diffH1 * getMachine().getLengthCoupling() - getMachine().getLengthCoupling() / 2 * sumH;

      // Both report ids go back with the targets. The returned angles are the sums of the two
      // differences, not the offsets.
      bundle.putLong("EXTRA_HOT_REPORT_ID", card.getHotReportId());
      bundle.putLong("EXTRA_COLD_REPORT_ID", card.getColdReportId());
      bundle.putDouble("EXTRA_TARGET_VERTICAL_OFFSET", targetV);
      bundle.putDouble("EXTRA_TARGET_VERTICAL_ANGLE", sumV);
      bundle.putDouble("EXTRA_TARGET_HORIZONTAL_OFFSET", targetH);
      bundle.putDouble("EXTRA_TARGET_HORIZONTAL_ANGLE", sumH);
    }
    return bundle;
  }

  /**
   * Places a hot report on the card without saving anything on the machine. Nothing happens when
   * the card is absent.
   */
  public void setHotResult(long reportId, String name, Date date, String filePath, SpacerMeasurementResult result) {
    Log.d(TAG, "setHotResult(" + reportId + ", " + name + ", " + date + ", " + filePath + ", " + result + ")");
    CalculateHotColdCard card = (CalculateHotColdCard) getCard(CalculateHotColdCard.class);
    if (card != null) {
      card.setHotResult(reportId, name, date, filePath, result);
    }
  }

  /**
   * The cold counterpart of setHotResult, with the same behaviour when the card is absent.
   */
  public void setColdResult(long reportId, String name, Date date, String filePath, SpacerMeasurementResult result) {
    Log.d(TAG, "setColdResult(" + reportId + ", " + name + ", " + date + ", " + filePath + ", " + result + ")");
    CalculateHotColdCard card = (CalculateHotColdCard) getCard(CalculateHotColdCard.class);
    if (card != null) {
      card.setColdResult(reportId, name, date, filePath, result);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Both ids build the same query, the reports content URI with the row id appended. Any other
    // id gets null.
    switch (id) {
      case HOT_REPORT_LOADER:
        return new SimpleCursorLoader(getActivity(),
            ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, args.getLong(ARG_REPORT_ID)));
      case COLD_REPORT_LOADER:
        return new SimpleCursorLoader(getActivity(),
            ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, args.getLong(ARG_REPORT_ID)));
    }
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The two branches differ only in which card setter they call. A blank report name is replaced
    // by the generic report string, and the machine's photo data is passed as the file path
    // argument. An empty cursor leaves that side of the card unchanged.
    switch (loader.getId()) {
      case HOT_REPORT_LOADER:

        if (data.moveToFirst()) {
          SpacerReport report = getLoadedReport(data);
          CalculateHotColdCard card =
              (CalculateHotColdCard) getCard(CalculateHotColdCard.class);
          if (card != null) {
            card.setHotResult(report.getId(),
                TextUtils.isEmpty(report.getName()) ? getString(R.string.ReportKey) : report.getName(),
                report.getDate(),
                report.getMachine().getPhotoData(),
                (SpacerMeasurementResult) report.getResultAsFound()
            );
          }
        }
        break;
      case COLD_REPORT_LOADER:
        if (data.moveToFirst()) {
          SpacerReport report = getLoadedReport(data);
          CalculateHotColdCard card =
              (CalculateHotColdCard) getCard(CalculateHotColdCard.class);
          if (card != null) {
            card.setColdResult(report.getId(),
                TextUtils.isEmpty(report.getName()) ? getString(R.string.ReportKey) : report.getName(),
                report.getDate(),
                report.getMachine().getPhotoData(),
                (SpacerMeasurementResult) report.getResultAsFound()
            );
          }
        }
    }
  }

  /**
   * Builds the report from the first row, then scans the remaining rows. Only rows that have a
   * horizontalangle column count as measurement rows. Their _id is matched against the report's
   * as-found and as-corrected ids, and rows that match neither are skipped. The cursor is left
   * past its last row.
   */
  private SpacerReport getLoadedReport(Cursor data) {
    SpacerReport report = new SpacerReport(data);

    // Rows after the report row carry its measurement results
    if (data.moveToNext()) {
      do {
        if (data.getColumnIndex("horizontalangle") > -1) {
          long id = data.getLong(data.getColumnIndex("_id"));
          if (id == report.getAsFoundId()) {
            report.setResultAsFound(new SpacerMeasurementResult(data));
          } else if (id == report.getAsCorrectedId()) {
            report.setResultAsCorrected(new SpacerMeasurementResult(data));
          }
        }
      } while (data.moveToNext());
    }
    return report;
  }

  /**
   * The cursors are read in full during onLoadFinished and this fragment keeps no reference to
   * them, so there is nothing to clear.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }
}
