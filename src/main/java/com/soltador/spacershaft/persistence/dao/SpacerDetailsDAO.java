/*
 * Saves, updates and removes spacer reports through a content resolver, batching each report with
 * its two optional measurement results and its extra photos. insert and update build a list of
 * operations in a fixed order: measurements first, then the report, then photos. They record each
 * operation's index, and later operations use those indices as back references. The same indices
 * pick the new ids out of the batch results. After a successful batch the new measurement ids are
 * written back into the report object, so a later update treats them as stored rows. delete(long)
 * reads a report's measurement ids before it deletes the report and those rows in one batch.
 */
package com.soltador.spacershaft.persistence.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.soltador.objects.ReportPicture;
import com.soltador.persistence.dao.AbstractDetailsDAO;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.ProviderGeneral;
import com.soltador.spacershaft.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.util.ArrayList;

public class SpacerDetailsDAO extends AbstractDetailsDAO<SpacerReport> {

	private static final String TAG = SpacerDetailsDAO.class.getSimpleName();

	public SpacerDetailsDAO(Context context) {
		// The authority is the shared prefix plus ".reports".
		super(context, ProviderGeneral.PROVIDER + ".reports");
	}

	@Override
	public Cursor one(String[] projection, long reportId) {
		return getResolver().query(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId), projection, null, null, null);
	}
	@Override
	public Cursor some(String[] projection, String selection, String[] selectionArgs) {
		// Results come oldest first by created_at.
		return getResolver().query(ReportsProvider.REPORTS_URI, projection, selection, selectionArgs, "created_at ASC");

	}
	@Override
	public Cursor all(String[] projection) {
		return getResolver().query(ReportsProvider.REPORTS_URI, projection, null, null, "created_at ASC");
	}

	@Override
	public long insert(SpacerReport reportDetails) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		// Index of the as-found insert within the batch, or -1 when there is none. It serves both
		// as a back reference and as the slot to read in the results.
		int foundMeasurementId = -1;
		if (reportDetails.getResultAsFound() != null) {
			ContentProviderOperation operation = ContentProviderOperation.newInsert(ReportsProvider.MEASUREMENTS_URI)
					.withValues(reportDetails.getResultAsFound().getValues()).build();
			operations.add(operation);
			// With only as-found present this is 0. With both results present, as-corrected gets 1
			// and the report insert gets 2.
			foundMeasurementId = operations.size() - 1;
		}
		int correctedMeasurementId = -1;
		if (reportDetails.getResultAsCorrected() != null) {
			ContentProviderOperation operation = ContentProviderOperation.newInsert(ReportsProvider.MEASUREMENTS_URI)
					.withValues(reportDetails.getResultAsCorrected().getValues()).build();
			operations.add(operation);
			correctedMeasurementId = operations.size() - 1;
		}
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ReportsProvider.REPORTS_URI)
				.withValues(reportDetails.getValues());
		if (foundMeasurementId > -1) {
			// The back reference makes the provider put the id of the measurement row inserted at
			// that index into resultasfound before the report row is inserted.
			builder.withValueBackReference("resultasfound", foundMeasurementId);
		} else {
			// This is set after withValues, so it overrides any resultasfound value that getValues
			// supplied.
			builder.withValue("resultasfound", null);
		}
		if (correctedMeasurementId > -1) {
			builder.withValueBackReference("resultascorrected", correctedMeasurementId);
		} else {
			builder.withValue("resultascorrected", null);
		}
		operations.add(builder.build());
		// Each photo insert back-references this index, so every photo row gets the new report's
		// id in reportId.
		int detailsId = operations.size() -1;
		for (int i = 0; i < reportDetails.getExtraPhotos().size(); i++) {
			// Null entries are skipped. Each non-null entry must be a ReportPicture, or the cast
			// throws.
			ReportPicture picture = (ReportPicture) reportDetails.getExtraPhotos().get(i);
			if (picture == null) {
				continue;
			}
			ContentProviderOperation operation = ContentProviderOperation.newInsert(ReportsProvider.PHOTOS_URI)
					.withValues(picture.getValues())
					.withValueBackReference("reportId", detailsId).build();
			operations.add(operation);
		}
		ContentProviderResult[] results;
		long reportId = -1;
		try {
			// The results are read by the indices recorded above, so reordering the operations
			// would read the wrong rows.
			results = performOperations(operations);
			// The report's new row id is the last path segment of its insert URI.
			reportId = ContentUris.parseId(results[detailsId].uri);
			if (foundMeasurementId > -1) {
				long measurementId = ContentUris.parseId(results[foundMeasurementId].uri);
				// Writing the id back lets a later update() see an id above 0 and update this row
				// instead of inserting a duplicate.
				reportDetails.getResultAsFound().setId(measurementId);
				reportDetails.setAsFoundId(measurementId);
			}
			if (correctedMeasurementId > -1) {
				long measurementId = ContentUris.parseId(results[correctedMeasurementId].uri);
				reportDetails.getResultAsCorrected().setId(measurementId);
				reportDetails.setAsCorrectedId(measurementId);
			}
		} catch (RemoteException e) {
			// On either failure the method returns -1 and no ids are written back.
			Log.e(TAG, "Failed to insert new report (1)", e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "Failed to insert new report (2)", e);
		}
		return reportId;
	}

	@Override
	public int update(SpacerReport reportDetails) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		int foundMeasurementId = -1;
		if (reportDetails.getResultAsFound() != null) {
			// An id of 0 or below marks a result never stored, so it is inserted. A stored result
			// is updated in place by its id.
			if (reportDetails.getResultAsFound().getId() <= 0) {
				operations.add(ContentProviderOperation.newInsert(ReportsProvider.MEASUREMENTS_URI)
						.withValues(reportDetails.getResultAsFound().getValues()).build());
				foundMeasurementId = operations.size() - 1;
			} else {
				operations.add(ContentProviderOperation
						.newUpdate(ContentUris.withAppendedId(ReportsProvider.MEASUREMENTS_URI, reportDetails.getResultAsFound().getId()))
						.withValues(reportDetails.getResultAsFound().getValues())
						.build());
			}
		}
		int correctedMeasurementId = -1;
		if (reportDetails.getResultAsCorrected() != null) {
			if (reportDetails.getResultAsCorrected().getId() <= 0) {
				operations.add(ContentProviderOperation.newInsert(ReportsProvider.MEASUREMENTS_URI)
						.withValues(reportDetails.getResultAsCorrected().getValues()).build());
				correctedMeasurementId = operations.size() - 1;
			} else {
				operations.add(ContentProviderOperation
						.newUpdate(ContentUris.withAppendedId(ReportsProvider.MEASUREMENTS_URI, reportDetails.getResultAsCorrected().getId()))
						.withValues(reportDetails.getResultAsCorrected().getValues())
						.build());
			}
		}
		// The report row is addressed by its own id. resultasfound and resultascorrected are
		// replaced by a back reference only when the matching measurement is newly inserted;
		// otherwise the values from getValues stand.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportDetails.getId()))
				.withValues(reportDetails.getValues());
		if (foundMeasurementId > -1) {
			builder.withValueBackReference("resultasfound", foundMeasurementId);
		}
		if (correctedMeasurementId > -1) {
			builder.withValueBackReference("resultascorrected", correctedMeasurementId);
		}
		operations.add(builder.build());
		int detailsId = operations.size() -1;
		for (int i = 0; i < reportDetails.getExtraPhotos().size(); i++) {
			ReportPicture picture = (ReportPicture) reportDetails.getExtraPhotos().get(i);
			// Photos with an id count as stored and are skipped. New ones take the existing report
			// id directly, so no back reference is needed.
			if (picture == null || picture.getId() != null) {
				continue;
			}
			operations.add(ContentProviderOperation.newInsert(ReportsProvider.PHOTOS_URI)
					.withValues(picture.getValues())
					.withValue("reportId", reportDetails.getId())
					.build());
		}
		ContentProviderResult[] providerResults;
		try {
			providerResults = performOperations(operations);
			if (foundMeasurementId > -1) {
				long measurementId = ContentUris.parseId(providerResults[foundMeasurementId].uri);
				reportDetails.getResultAsFound().setId(measurementId);
				reportDetails.setAsFoundId(measurementId);
			}
			if (correctedMeasurementId > -1) {
				long measurementId = ContentUris.parseId(providerResults[correctedMeasurementId].uri);
				reportDetails.getResultAsCorrected().setId(measurementId);
				reportDetails.setAsCorrectedId(measurementId);
			}
			// Returns the number of report rows the update touched: 1 when the id exists, 0 when
			// no row has it.
			return providerResults[detailsId].count;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		// A failed batch also returns 0, the same as no matching row.
		return 0;
	}

	@Override
	public boolean delete(long reportId) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		// The measurement ids must be read before the report row is gone.
		Cursor cursor = getResolver().query(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId), null, null, null, null);
		// A report with this id must exist; on an empty cursor the reads below fail.
		cursor.moveToFirst();
		long foundMeasurementId = -1;
		if (!cursor.isNull(cursor.getColumnIndex("resultasfound"))) {
			foundMeasurementId = cursor.getLong(cursor.getColumnIndex("resultasfound"));
		}
		long correctedMeasurementId = -1;
		if (!cursor.isNull(cursor.getColumnIndex("resultascorrected"))) {
			correctedMeasurementId = cursor.getLong(cursor.getColumnIndex("resultascorrected"));
		}
		cursor.close();
		operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId)).build());
		int reportOperationIndex = operations.size() -1;
		// -1 stands for a null column, meaning there is no measurement to delete.
		if (foundMeasurementId > -1) {
			operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ReportsProvider.MEASUREMENTS_URI, foundMeasurementId)).build());
		}
		if (correctedMeasurementId > -1) {
			operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ReportsProvider.MEASUREMENTS_URI, correctedMeasurementId)).build());
		}
		try {
			ContentProviderResult[] results = performOperations(operations);
			// Success is judged by the report delete alone; a count of 1 gives true.
			return results[reportOperationIndex].count > 0;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean delete(SpacerReport report) {
		// Removes only the report row. Unlike delete(long), it leaves the linked measurement rows
		// in place.
		return getResolver().delete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, report.getId()), null, null) > 0;
	}

	@Override
	public void markReportRead(long id) {
		ContentValues values = new ContentValues();
		// Setting unread to 0 marks just this row as read.
		values.put("unread", 0);
		getResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id), values, null, null);
	}

	@Override
	public void updateThumbnail(SpacerReport report) {
		final ContentValues values = new ContentValues();
		// Without a thumbnail the values stay empty and the thumbnail column is not set.
		if (report.getThumbnail() != null) {
			values.put("thumbnail", ImageHelper.getBytes(report.getThumbnail()));
		}
		getResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, report.getId()), values, null, null);
	}

}
