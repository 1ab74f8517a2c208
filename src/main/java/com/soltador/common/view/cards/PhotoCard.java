/*
 * Fragment card for a single photo that shows a thumbnail or a placeholder frame and forwards taps
 * to one listener. Both the image and the select button ask to add a photo, the delete button asks
 * to delete it, and a tap on the card itself reports the card. The host answers with setPhoto or
 * removePhoto, which swap the visible button (delete versus select) and keep the stored path and
 * thumbnail in step with the image view. These methods use views bound in onViewCreated, so they
 * must be called after it.
 */
package com.soltador.common.view.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

public class PhotoCard extends FontHandlingFragment {
    public static final String TAG = PhotoCard.class.getSimpleName();

    public interface OnPhotoCardChangedInterface {
        public void onAddPhoto();
        public void onDeletePhoto();
        public void onCardClicked(PhotoCard card);
    }
    private OnPhotoCardChangedInterface mOnPhotoCardChangedInterface;

    public void setListener(OnPhotoCardChangedInterface listener) {
        mOnPhotoCardChangedInterface = listener;
    }

    private ImageView mPhoto;
    private ButtonFlat mDeleteButton;
    private TextView mSelectPhotoButton;
    /**
     * Scaled copy built from the file at photoData; null when no photo is set.
     */
    private Bitmap thumbnail;
    private String photoData;

    public PhotoCard() {}

    public static PhotoCard newInstance() {
        Bundle args = new Bundle();
        PhotoCard fragment = new PhotoCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photo_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoCardChangedInterface != null)
                    mOnPhotoCardChangedInterface.onCardClicked(PhotoCard.this);
            }
        });
        mPhoto = (ImageView) view.findViewById(R.id.machine_photo);
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);
        // Tapping the image asks for a photo the same way as the select button, so a photo can be
        // replaced by tapping the image itself.
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoCardChangedInterface != null)
                    mOnPhotoCardChangedInterface.onAddPhoto();
            }
        });
        mDeleteButton = (ButtonFlat) setFont(view.findViewById(R.id.delete_button), FontHelper.FontStyle.BOLD);
        mDeleteButton.setRippleSpeed(30);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoCardChangedInterface != null)
                    mOnPhotoCardChangedInterface.onDeletePhoto();
            }
        });
        mDeleteButton.getTextView().setTextSize(16);
        setFont(mDeleteButton, FontHelper.FontStyle.LIGHT);
        mSelectPhotoButton = (TextView) setFont(view.findViewById(R.id.select_photo_button), FontHelper.FontStyle.BOLD);
        mSelectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnPhotoCardChangedInterface != null)
                    mOnPhotoCardChangedInterface.onAddPhoto();
            }
        });
    }

    /**
     * With a path, the full image is read from that file and scaled to ImageHelper's thumbnail
     * size; with null, the thumbnail and the image view are cleared. Either way the delete button
     * is shown and the select button hidden.
     */
    public void setPhoto(String fullPath, Bitmap thmb) {
        Log.d(TAG, "setPhoto("+fullPath+", "+(thmb!=null?"thumbnail":"null")+")");
        if (fullPath!=null){
            Log.d("ImageQualityIssue", "thumbnail is null"+fullPath);
            // Reading and scaling run on the calling thread before the image view is updated
            // below.
            thumbnail = ImageHelper.scaleBitmap(ImageHelper.readBitmap(fullPath), ImageHelper.getThumbnailSize());
        } else {
            thumbnail = null;
        }

        photoData = fullPath;
        mPhoto.setImageBitmap(thumbnail);
        mDeleteButton.setVisibility(View.VISIBLE);
        mSelectPhotoButton.setVisibility(View.GONE);
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getFullPath() {
        return photoData;
    }

    /**
     * Reverses setPhoto: clears the path and thumbnail, shows the photo_frame drawable as the
     * placeholder, and switches back to the select button so the next tap can add a photo.
     */
    public void removePhoto() {
        Log.d(TAG, "removePhoto()");
        photoData = null;
        thumbnail = null;
        mPhoto.setImageBitmap(null);
        mPhoto.setImageResource(R.drawable.photo_frame);
        mDeleteButton.setVisibility(View.GONE);
        mSelectPhotoButton.setVisibility(View.VISIBLE);
    }
}
