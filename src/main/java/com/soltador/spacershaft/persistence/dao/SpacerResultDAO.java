/*
 * Maps spacer measurement results to and from the spacer_result table through a database helper,
 * using the four angle columns plus imagedata. The constructor sets the base class's table name,
 * id column and projection; the projection lists every column both cursor mappers read. The
 * imagedata value is passed to deleteFile, so update and delete remove the stored file alongside
 * the row. update replaces the file only when the stored value differs from the new one.
 */
package com.soltador.spacershaft.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltador.objects.IMeasurementResult;
import com.soltador.persistence.dao.AbstractDAO_bak;
import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.spacershaft.objects.SpacerMeasurementResult;
import com.soltador.spacershaft.persistence.contract.SpacerResultContract;

public class SpacerResultDAO extends AbstractDAO_bak<IMeasurementResult> {

	private static final String TAG = SpacerResultDAO.class.getSimpleName();
	
	public SpacerResultDAO(CommonDbHelper dbHelper) {
		super(dbHelper);
		// Fields inherited from the base DAO, filled here for this table.
		mTableName = SpacerResultContract.MeasurementResult.TABLE_NAME;
		mIdColumn = "_id";
		// The projection must keep every column read in objectFromResultSet and fromCursor;
		// otherwise getColumnIndexOrThrow throws.
		mProjection = new String[]{
				"_id",
				SpacerResultContract.MeasurementResult.COLUMN_NAME_HORIZONTALANGLEA,
				SpacerResultContract.MeasurementResult.COLUMN_NAME_HORIZONTALANGLEB,
				SpacerResultContract.MeasurementResult.COLUMN_NAME_VERTICALANGLEA,
				SpacerResultContract.MeasurementResult.COLUMN_NAME_VERTICALANGLEB,
				"imagedata"};
	}

	@Override
	@Deprecated
	protected ContentValues populateContent(IMeasurementResult object) {
		ContentValues values = new ContentValues();
		// Every object passed in must be a SpacerMeasurementResult, or the cast throws. _id is
		// left out, so the row's id comes from the key.
		SpacerMeasurementResult spacerResult = (SpacerMeasurementResult) object;
		values.put(SpacerResultContract.MeasurementResult.COLUMN_NAME_HORIZONTALANGLEA, spacerResult.getHorizontalAAngle());
		values.put(SpacerResultContract.MeasurementResult.COLUMN_NAME_HORIZONTALANGLEB, spacerResult.getHorizontalBAngle());
		values.put(SpacerResultContract.MeasurementResult.COLUMN_NAME_VERTICALANGLEA, spacerResult.getVerticalAAngle());
		values.put(SpacerResultContract.MeasurementResult.COLUMN_NAME_VERTICALANGLEB, spacerResult.getVerticalBAngle());
		values.put("imagedata", spacerResult.getImageData());
		return values;
	}

	@Override
	protected IMeasurementResult objectFromResultSet(Cursor cursor)
			throws IllegalArgumentException {
		// getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks,
		// which is why the method declares it.
		IMeasurementResult measurementResult = new SpacerMeasurementResult();
		measurementResult.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		((SpacerMeasurementResult)measurementResult).setHorizontalAAngle(cursor.getFloat(cursor.getColumnIndexOrThrow(SpacerResultContract.MeasurementResult.COLUMN_NAME_HORIZONTALANGLEA)));
		((SpacerMeasurementResult)measurementResult).setHorizontalBAngle(cursor.getFloat(cursor.getColumnIndexOrThrow(SpacerResultContract.MeasurementResult.COLUMN_NAME_HORIZONTALANGLEB)));
		((SpacerMeasurementResult)measurementResult).setVerticalAAngle(cursor.getFloat(cursor.getColumnIndexOrThrow(SpacerResultContract.MeasurementResult.COLUMN_NAME_VERTICALANGLEA)));
		((SpacerMeasurementResult)measurementResult).setVerticalBAngle(cursor.getFloat(cursor.getColumnIndexOrThrow(SpacerResultContract.MeasurementResult.COLUMN_NAME_VERTICALANGLEB)));
		measurementResult.setImageData(cursor.getString(cursor.getColumnIndexOrThrow("imagedata")));
		return measurementResult;
	}
	
	@Override
	public void update(IMeasurementResult object) {
		// Reads only the stored imagedata, to compare it with the incoming value before
		// overwriting the row.
		Cursor cursor = getReadableDb().query(
				SpacerResultContract.MeasurementResult.TABLE_NAME,
				new String[] { "imagedata" },
				"_id=?",
				new String[] { "" + object.getId() },
				null,
				null,
				null);
		// The row must already exist; on an empty cursor the read below fails.
		cursor.moveToFirst();
		String oldImage = cursor
				.getString(cursor
						.getColumnIndexOrThrow("imagedata"));
		// The old file is deleted only when a different value replaces it. Old "a" with new "b"
		// deletes "a"; old "a" with new null also deletes "a"; the same value or an old null
		// deletes nothing.
		if (oldImage != null && !oldImage.equals(object.getImageData())) {
			deleteFile(oldImage);
		}
		cursor.close();
		// The cursor is closed before the write, and the row is updated by the object's own id.
		super.update(object, object.getId());
	}

	@Override
	public void delete(IMeasurementResult object) {
		// A null object is ignored.
		if (object == null) return;
		// The file comes from the object's imagedata, not from the stored row, and it is removed
		// before the row.
		deleteFile(object.getImageData());
		delete(object.getId());
	}

	@Override
	public IMeasurementResult fromCursor(Cursor cursor) {
		// Same column mapping as objectFromResultSet, so a change to one must be copied to the
		// other.
		IMeasurementResult m = new SpacerMeasurementResult();
		m.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		((SpacerMeasurementResult)m).setHorizontalAAngle(cursor.getFloat(cursor.getColumnIndexOrThrow(SpacerResultContract.MeasurementResult.COLUMN_NAME_HORIZONTALANGLEA)));
		((SpacerMeasurementResult)m).setHorizontalBAngle(cursor.getFloat(cursor.getColumnIndexOrThrow(SpacerResultContract.MeasurementResult.COLUMN_NAME_HORIZONTALANGLEB)));
		((SpacerMeasurementResult)m).setVerticalAAngle(cursor.getFloat(cursor.getColumnIndexOrThrow(SpacerResultContract.MeasurementResult.COLUMN_NAME_VERTICALANGLEA)));
		((SpacerMeasurementResult)m).setVerticalBAngle(cursor.getFloat(cursor.getColumnIndexOrThrow(SpacerResultContract.MeasurementResult.COLUMN_NAME_VERTICALANGLEB)));
		m.setImageData(cursor.getString(cursor.getColumnIndexOrThrow("imagedata")));
		return m;
	}
}
