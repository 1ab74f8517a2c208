/*
 * Binds machine rows from a database cursor: the superclass fills the mapped columns, and bindView
 * then attaches listeners for opening a machine, viewing its reports and deleting it. Each
 * listener captures the row's cursor position and id at bind time and passes them to an optional
 * callback with a null parent. getPosition walks the same cursor to find the row whose machine
 * UUID matches a given string, which moves the cursor as it goes.
 */
package com.soltador.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.soltador.common.R;
import com.soltador.objects.Machine;

import java.util.UUID;

public class MachineAdapter extends SimpleCursorAdapter implements Filterable {
	
	public MachineAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
	    super(context, layout, c, from, to, flags);
    }
	
	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
	    super.bindView(view, context, cursor);
	    // The cursor is already positioned on this row during binding, so its position is the list
	    // position.
	    int position = cursor.getPosition();
		final int pos = position;
		final long id = getItemId(position);
		
		view.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMainItemClickedListener != null) {
					mOnMainItemClickedListener.onItemOpened(null, view, pos, id);
				}
			}
		});
		
		// The cursor must include a number_of_reports column, for example from a count in the
		// query.
		final int numberOfReports = cursor.getInt(cursor.getColumnIndex("number_of_reports"));
		AppCompatTextView reps = (AppCompatTextView) view.findViewById(R.id.reports);
		// The chevron is always drawn, but it only responds to taps when the machine has reports.
		reps.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(context, R.drawable.ic_chevron_right_skfblue_24px), null);
		if (numberOfReports > 0) {
			reps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemReportsClickedListener != null) {
						mOnItemReportsClickedListener.onItemReports(null, view, pos, id);
					}
				}
			});
		} else {
			// Clearing the listener matters because a recycled row may still hold the listener of
			// a machine that had reports.
			reps.setOnClickListener(null);
		}
		
		ImageView deleteView = (ImageView) view.findViewById(R.id.delete);
		deleteView.setColorFilter(ContextCompat.getColor(context, R.color.white));
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemDeleteClickedListener != null) {
					mOnItemDeleteClickedListener.onItemDeleted(null, view, pos, id);
				}
			}
		});
	}

	private OnItemDeleteClickedListener mOnItemDeleteClickedListener;
	public OnItemDeleteClickedListener getOnItemDeleteClickedListener() {
		return mOnItemDeleteClickedListener;
	}

	public void setOnItemDeleteClickedListener(OnItemDeleteClickedListener l) {
		this.mOnItemDeleteClickedListener = l;
	}

	private OnItemReportsClickedListener mOnItemReportsClickedListener;
	public OnItemReportsClickedListener getOnItemReportsClickedListener() {
		return mOnItemReportsClickedListener;
	}

	public void setOnItemReportsClickedListener(
			OnItemReportsClickedListener l) {
		this.mOnItemReportsClickedListener = l;
	}
	
	private OnMainItemClickedListener mOnMainItemClickedListener;
	public OnMainItemClickedListener getOnMainItemClickedListener() {
		return mOnMainItemClickedListener;
	}

	public void setOnMainItemClickedListener(OnMainItemClickedListener l) {
		this.mOnMainItemClickedListener = l;
	}

	public static interface OnItemDeleteClickedListener {
		abstract void onItemDeleted(AdapterView<?> parent, View view, int position, long id);
	}
	
	public static interface OnItemReportsClickedListener {
		abstract void onItemReports(AdapterView<?> parent, View view, int position, long id);
	}
	
	public static interface OnMainItemClickedListener {
		abstract void onItemOpened(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Returns the cursor position of the machine whose UUID string equals promotedMachine, or -1
	 * if it is null, malformed or not found.
	 */
	public int getPosition(String promotedMachine) {
		boolean isUuidSet = !TextUtils.isEmpty(promotedMachine);

		try {
			// Not a valid UUID: no matching position.
			UUID.fromString(promotedMachine);
		} catch (IllegalArgumentException | NullPointerException e) {
			return -1;
		}

		if (isUuidSet && getCursor() != null) {

			Cursor cursor = getCursor();
			// The scan moves the shared cursor and leaves it on the match, or past the last row
			// when none matches, so callers must not depend on its earlier position.
			if (cursor.moveToFirst()) {
				do {
					Machine machine = new Machine(cursor);
					// The comparison is on exact strings, so an upper-case UUID does not match one
					// stored in lower case, even though fromString accepts both.
					if (machine.getMachineUuid().equals(promotedMachine)) {
						return cursor.getPosition();
					}
				} while (cursor.moveToNext());
			}
		}

		return -1;
	}

}
