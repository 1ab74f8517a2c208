/*
 * A card fragment for editing a company name and choosing or removing a logo image. Edits to the
 * name field are committed when it loses focus or the Done action is pressed. The trimmed text is
 * compared with the last known name, and only a real change is reported to the listener.
 * setCompanyName lets the host push a name in without a listener callback. Logo and delete taps
 * are only forwarded to the listener; the host then calls setPhoto or removePhoto, which switch
 * between the delete button and the select button.
 */
package com.soltador.common.view.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.AutoUnfocusableEditText;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

public class CompanyCard extends FontHandlingFragment {
    public static final String TAG = "CompanyCard";

    private ImageView mPhoto;
    private TextView mSelectPhotoButton;
    private ButtonFlat mDeleteButton;

    private String mCompanyName;
    /**
     * Path of the photo currently shown; it is null before the first setPhoto and after
     * removePhoto.
     */
    private String photoData;

    private AutoUnfocusableEditText mCompanyNameInput;
    /**
     * Card-level focus state. Only FocusListener flips it, and it calls onFocusChanged only when
     * the value actually changes.
     */
    private boolean mHasFocus;

    private OnCompanyCardChangedListener mOnCompanyCardChangedListener;

    public interface OnCompanyCardChangedListener {
        public void onCardClicked(CompanyCard card);

        public void onCompanyNameChanged(String name);
        public void onDeletePhoto();
        public void onAddPhoto();

        public void onFocusChanged(boolean focus);
    }

    public void setListener(OnCompanyCardChangedListener listener) {
        mOnCompanyCardChangedListener = listener;
    }

    public CompanyCard() {

    }

    public static CompanyCard newInstance() {

        Bundle args = new Bundle();
        CompanyCard fragment = new CompanyCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.company_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCompanyCardChangedListener != null) {
                    mOnCompanyCardChangedListener.onCardClicked(CompanyCard.this);
                }
            }
        });

        View title = view.findViewById(R.id.title);
        setFont(title, FontHelper.FontStyle.MEDIUM);

        mCompanyNameInput = (AutoUnfocusableEditText) view.findViewById(R.id.name);
        setFont(mCompanyNameInput, FontHelper.FontStyle.MEDIUM);
        // This override replaces FocusListener's own onFocusChange and does not call it. On focus
        // loss it commits the trimmed text.
        mCompanyNameInput.setOnFocusChangeListener(new FocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final String name = mCompanyNameInput.getText().toString().trim();
                    updateCompanyName(name);
                }
            }
        });
        mCompanyNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action commits. Returning false lets the editor's default handling
                // of the action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final String name = mCompanyNameInput.getText().toString().trim();
                    updateCompanyName(name);
                }
                return false;
            }
        });

        mPhoto = (ImageView) view.findViewById(R.id.logo);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                if(mOnCompanyCardChangedListener != null) {
                    mOnCompanyCardChangedListener.onAddPhoto();
                }
            }
        });
        mDeleteButton = (ButtonFlat) view.findViewById(R.id.delete);
        mDeleteButton.setRippleSpeed(30);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCompanyCardChangedListener != null) {
                    mOnCompanyCardChangedListener.onDeletePhoto();
                }
            }
        });
        mDeleteButton.getTextView().setTextSize(16);
        setFont(mDeleteButton, FontHelper.FontStyle.LIGHT);
        // The inner label gets the same handler as the button, so a tap that lands on the text
        // also reaches onDeletePhoto.
        mDeleteButton.getTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCompanyCardChangedListener != null) {
                    mOnCompanyCardChangedListener.onDeletePhoto();
                }
            }
        });
        mSelectPhotoButton = (TextView) view.findViewById(R.id.logo_button);
        mSelectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCompanyCardChangedListener != null) {
                    mOnCompanyCardChangedListener.onAddPhoto();
                }
            }
        });
    }

    /**
     * Commits only when the text differs from the last known name. For a change, it stores the
     * name, notifies the listener, and writes the trimmed value back into the field, so "  North "
     * shows as "North". Committing an unchanged name does nothing.
     */
    private void updateCompanyName(String name) {
        if(!name.equals(mCompanyName)) {
            mCompanyName = name;
            if(mOnCompanyCardChangedListener != null) {
                mOnCompanyCardChangedListener.onCompanyNameChanged(name);
            }
            mCompanyNameInput.setText(name);
        }
    }

    /**
     * Host-side setter. It updates mCompanyName without notifying the listener, so a later commit
     * of the same text is not reported as a change. A null name throws on trim.
     */
    public void setCompanyName(String name) {
        final String fixedName = name.trim();
        if(!fixedName.equals(mCompanyName)) {
            mCompanyName = fixedName;
            mCompanyNameInput.setText(fixedName);
        }
    }

    /**
     * Reads and scales the bitmap on the calling thread. It stores the path for getFullPath and
     * swaps the select button for the delete button.
     */
    public void setPhoto(String filePath) {
        Log.d(TAG, "setPhoto(" + filePath + ")");
        final Bitmap bmp = ImageHelper.readBitmap(filePath);

        Bitmap resized = ImageHelper.scaleBitmap(bmp, ImageHelper.getThumbnailSize());
        this.photoData = filePath;
        mPhoto.setImageBitmap(resized);
        mDeleteButton.setVisibility(View.VISIBLE);
        mSelectPhotoButton.setVisibility(View.GONE);
    }

    public String getFullPath() {
        return photoData;
    }

    /**
     * Clears the stored path and shows the frame drawable again. This restores the select button,
     * so the layout returns to its no-photo state.
     */
    public void removePhoto() {
        Log.d(TAG, "removePhoto()");
        photoData = null;

        mPhoto.setImageBitmap(null);
        mPhoto.setImageResource(R.drawable.photo_frame);
        mDeleteButton.setVisibility(View.GONE);
        mSelectPhotoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Once any focus event comes from the view with id name, mNameHasFocus is set and later events
     * report the card as focused. Before that, events report it as unfocused. A report goes out
     * only when the value differs from mHasFocus.
     */
    public class FocusListener implements View.OnFocusChangeListener {

        protected boolean mNameHasFocus = false;

        public FocusListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.name) {
                mNameHasFocus = true;
            }
            // Notify the listener only when the card's focus state actually changes
            if (mNameHasFocus) {
                if (mOnCompanyCardChangedListener != null && !mHasFocus) {
                    mHasFocus = true;
                    mOnCompanyCardChangedListener.onFocusChanged(mHasFocus);
                }
            } else {
                if (mOnCompanyCardChangedListener != null && mHasFocus) {
                    mHasFocus = false;
                    mOnCompanyCardChangedListener.onFocusChanged(mHasFocus);
                }
            }
        }
    }
}
