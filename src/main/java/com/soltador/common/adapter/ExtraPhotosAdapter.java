/*
 * Shows a list of report photos as cards, each either a scaled thumbnail with a delete button or a
 * placeholder frame with a select-photo button. getView decodes and scales the photo data every
 * time a row is bound, then sets visibility and click listeners for that state. Clicks are not
 * handled here: they are passed to whichever of the three listener interfaces the owner has set,
 * with a null parent plus the row's position and id. The ViewHolder looks up the card's child
 * views and sets their font once, when a row is first inflated.
 */
package com.soltador.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.soltador.common.R;
import com.soltador.common.helper.FontHelper;
import com.soltador.objects.ReportPicture;
import com.soltador.utilities.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ExtraPhotosAdapter extends ArrayAdapter<ReportPicture> {
	
	/**
	 * Points to the same list that is handed to the superclass, so changes made to that list
	 * through the adapter show up in getItem and getCount too.
	 */
	private List<ReportPicture> photos = new ArrayList<>();
	
	public ExtraPhotosAdapter(Context context, List<ReportPicture> objects) {
	    super(context, R.layout.photo_card_item, objects);
	    this.photos = objects;
    }

	@Override
	public ReportPicture getItem(int position) {
		return photos.get(position);
	}

	@Override
	public int getCount() {
		return photos.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReportPicture photo = getItem(position);
		// ArrayAdapter's getItemId returns the position, so position and id carry the same number
		// in every callback.
		final long id = getItemId(position);
		ViewHolder viewHolder;
		// Rows are recycled, so a holder is built only for newly inflated views; reused views get
		// theirs back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.photo_card_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Bitmap bmp;
		// Photo data is decoded and scaled on each bind, so scrolling back to a row decodes it
		// again.
		if (photo != null && !TextUtils.isEmpty(photo.getPhotoData())) {
			Bitmap fullSizePhoto = ImageHelper.readBitmap(photo.getPhotoData());
			bmp = ImageHelper.scaleBitmap(fullSizePhoto, ImageHelper.getThumbnailSize());
		} else {
			bmp = null;
		}
		
		// A failed decode also yields null and falls through to the placeholder state.
		if (bmp != null) {
			viewHolder.reportPhoto.setImageBitmap(bmp);
			// The photo tap is wired in both states, so the owner must tell a real photo from the
			// empty frame, for example by checking the item's photo data.
			viewHolder.reportPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnPhotoClickedListener != null) {
						mOnPhotoClickedListener.onPhotoClicked(null, v, position, id);
					}
				}
			});
			
			viewHolder.selectPhotoButton.setVisibility(View.GONE);
			// Each branch resets every control's visibility and listener, because a recycled view
			// may still carry the other state's settings.
			viewHolder.selectPhotoButton.setOnClickListener(null);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnButtonClickedListener != null) {
						mOnButtonClickedListener.onButtonClicked(null, v, position, id);
					}
				}
			});
		} else {
			// The bitmap is cleared before the frame is set, so a thumbnail from a recycled row
			// does not stay on screen.
			viewHolder.reportPhoto.setImageBitmap(null);
			viewHolder.reportPhoto.setImageResource(R.drawable.photo_frame);
			viewHolder.reportPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnPhotoClickedListener != null) {
						mOnPhotoClickedListener.onPhotoClicked(null, v, position, id);
					}
				}
			});
			
			viewHolder.selectPhotoButton.setVisibility(View.VISIBLE);
			viewHolder.selectPhotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mOnTextClickedListener) {
						mOnTextClickedListener.onTextClicked(null, v, position, id);
					}
				}
			});
			
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.deleteButton.setVisibility(View.GONE);
			viewHolder.deleteButton.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * The listeners are read only at click time, so a listener set after the rows are bound still
	 * receives their clicks.
	 */
	private OnPhotoClickedListener mOnPhotoClickedListener;
	private OnTextClickedListener mOnTextClickedListener;
	private OnButtonClickedListener mOnButtonClickedListener;
	
	public void setOnPhotoClickedListener(OnPhotoClickedListener listener) {
		this.mOnPhotoClickedListener = listener;
	}
	
	public void setOnTextClickedListener(OnTextClickedListener listener) {
		this.mOnTextClickedListener = listener;
	}
	
	public void setOnButtonClickedListener(OnButtonClickedListener listener) {
		this.mOnButtonClickedListener = listener;
	}

	public static interface OnPhotoClickedListener {
		abstract void onPhotoClicked(AdapterView<?> parent, View view, int position, long id);
	}
	
	public static interface OnTextClickedListener {
		abstract void onTextClicked(AdapterView<?> parent, View view, int position, long id);
	}
	
	public static interface OnButtonClickedListener {
		abstract void onButtonClicked(AdapterView<?> parent, View view, int position, long id);
	}
	
	/**
	 * Holds the looked-up child views of one card so binding does not search the view tree again.
	 */
	private static class ViewHolder {
		TextView selectPhotoButton;
		ImageView reportPhoto;
		ProgressBar progressBar;
		ButtonFlat deleteButton;
		public ViewHolder(View view) {
			selectPhotoButton = (TextView) view.findViewById(R.id.select_photo_button);
			FontHelper.setFont(view.getContext(), selectPhotoButton, FontHelper.FontStyle.MEDIUM);

		    reportPhoto = (ImageView) view.findViewById(R.id.machine_photo);
		    progressBar = (ProgressBar) view.findViewById(R.id.photo_progressbar);

		    deleteButton = (ButtonFlat) view.findViewById(R.id.delete_button);
		    FontHelper.setFont(view.getContext(), deleteButton, FontHelper.FontStyle.MEDIUM);
	    }
	}
}
