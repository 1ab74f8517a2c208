/*
 * Builds a card for editing a company name and an operator name and for picking or removing a logo
 * photo, passing actions to one host listener. Name edits commit on focus loss or Done through
 * updateCompanyName and updateOperatorName. These write GlobalValues on every commit but notify
 * the listener only when the value changes. The public setters trim, cache and display values
 * without notifying. Both inputs use FocusListener instances, which share the fragment's mHasFocus
 * flag so onFocusChanged fires only when that flag flips. setPhoto switches between a thumbnail
 * with a delete button and a framed placeholder with a select button.
 */
package com.soltador.common.view.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.AutoUnfocusableEditText;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

public class ReportTemplateCard extends FontHandlingFragment {

	public static final String TAG = ReportTemplateCard.class.getSimpleName();

	private AutoUnfocusableEditText mCompanyNameInput;
	private String mCompanyName;
	private AutoUnfocusableEditText mOperatorNameInput;
	private String mOperatorName;
	private ImageView mPhoto;
	private ButtonFlat mDeleteButton;
	private TextView mSelectPhotoButton;
	/**
	 * Holds the last non-empty path passed to setPhoto, and is set to null when a null photo
	 * clears the view.
	 */
	private String photoData;

	private OnReportTemplateCardChangedListener mOnReportTemplateCardChangedListener;

	private boolean mHasFocus; // Used for not letting onFocusChange flood
								// onFocusChanged

	public interface OnReportTemplateCardChangedListener {
		public void onCardClicked(ReportTemplateCard reportTemplateCard);

		public void onFocusChanged(boolean hasFocus);

		public void onCompanyNameChanged(String companyName);

		public void onOperatorNameChanged(String operatorName);

		public void onAddPhoto();

		public void onDeletePhoto();
	}

	public void setListener(OnReportTemplateCardChangedListener listener) {
		mOnReportTemplateCardChangedListener = listener;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ReportTemplateCard() {
	}

	public static ReportTemplateCard newInstance() {
		Bundle args = new Bundle();
		ReportTemplateCard fragment = new ReportTemplateCard();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_template_card, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnReportTemplateCardChangedListener != null) {
					mOnReportTemplateCardChangedListener.onCardClicked(ReportTemplateCard.this);
				}
			}
		});

		setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);

		// The cast relies on the layout declaring this view as an AutoUnfocusableEditText.
		mCompanyNameInput = (AutoUnfocusableEditText) setFont(view.findViewById(R.id.company_name),
				FontHelper.FontStyle.MEDIUM);
		// This override extends FocusListener.onFocusChange. The shared mHasFocus logic runs
		// first, then the name is committed when the field loses focus.
		mCompanyNameInput.setOnFocusChangeListener(new FocusListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				super.onFocusChange(v, hasFocus);
				if (!hasFocus) {
					String companyName = mCompanyNameInput.getText().toString().trim();
					updateCompanyName(companyName);
				}
			}
		});
		mCompanyNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done commits without checking focus. A later focus loss commits again,
				// and the equality check suppresses a second notification, but GlobalValues is
				// written both times.
				if (EditorInfo.IME_ACTION_DONE == actionId) {
					String companyName = mCompanyNameInput.getText().toString().trim();
					updateCompanyName(companyName);
				}
				return false;
			}

		});

		mOperatorNameInput = (AutoUnfocusableEditText) setFont(view.findViewById(R.id.operator_name),
				FontHelper.FontStyle.MEDIUM);
		// This input gets its own FocusListener instance, separate from the company field's.
		mOperatorNameInput.setOnFocusChangeListener(new FocusListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				super.onFocusChange(v, hasFocus);
				if (!hasFocus) {
					String operatorName = mOperatorNameInput.getText().toString().trim();
					updateOperatorName(operatorName);
				}
			}
		});
		mOperatorNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId) {
					String operatorName = mOperatorNameInput.getText().toString().trim();
					updateOperatorName(operatorName);
				}
				return false;
			}

		});

		mPhoto = (ImageView) view.findViewById(R.id.machine_photo);
		setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);
		mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnReportTemplateCardChangedListener != null) {
					mOnReportTemplateCardChangedListener.onAddPhoto();
				}
			}
		});

		// The delete button starts in whatever state the layout gives it. setPhoto later shows or
		// hides it together with the select button.
		mDeleteButton = (ButtonFlat) setFont(view.findViewById(R.id.delete_button), FontHelper.FontStyle.LIGHT);
		mDeleteButton.setRippleSpeed(30f);
		mDeleteButton.getTextView().setTextSize(16.f);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnReportTemplateCardChangedListener != null) {
					mOnReportTemplateCardChangedListener.onDeletePhoto();
				}
			}
		});
		// A tap on the button's inner text view also triggers deletion, the same as a tap on the
		// button itself.
		mDeleteButton.getTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnReportTemplateCardChangedListener != null) {
					mOnReportTemplateCardChangedListener.onDeletePhoto();
				}
			}
		});

		mSelectPhotoButton = (TextView) setFont(view.findViewById(R.id.select_photo_button),
				FontHelper.FontStyle.BOLD);
		// The button label comes from a string resource and is set here rather than taken from the
		// layout text.
		mSelectPhotoButton.setText(R.string.SettingsTitleCompanyLogoKey);
		mSelectPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnReportTemplateCardChangedListener != null) {
					mOnReportTemplateCardChangedListener.onAddPhoto();
				}
			}
		});

	}



	/**
	 * Inner class so it can read the fragment's mHasFocus and listener. Its flags are per instance
	 * and follow the current focus state of the field the listener is attached to.
	 */
	public class FocusListener implements View.OnFocusChangeListener {
		
		protected boolean mCompanyNameHasFocus = false;
		protected boolean mOperatorNameHasFocus = false;

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Each instance is attached to one input, so only that input's flag ever changes here
			// and the other stays false. mHasFocus, which is shared across instances, is what
			// limits onFocusChanged to real flips.
			if (v.getId() == com.soltador.common.R.id.company_name) {
				mCompanyNameHasFocus = hasFocus;
			} else if (v.getId() == com.soltador.common.R.id.operator_name) {
				mOperatorNameHasFocus = hasFocus;
			}

			if (mCompanyNameHasFocus || mOperatorNameHasFocus) {
				// One of the Edit texts has focus
				if (mOnReportTemplateCardChangedListener != null && !mHasFocus) {
					mHasFocus = true;
					mOnReportTemplateCardChangedListener.onFocusChanged(mHasFocus);
				}
			} else {
				// None of the Edit texts has focus
				if (mOnReportTemplateCardChangedListener != null && mHasFocus) {
					mHasFocus = false;
					mOnReportTemplateCardChangedListener.onFocusChanged(mHasFocus);
				}
			}
		}
	};

	/**
	 * GlobalValues is updated before the comparison, so it changes even when the name does not.
	 * Example: typing "  Acme " commits "Acme" and rewrites the field to "Acme". If mCompanyName
	 * is already "Acme", the field keeps the extra spaces and no notification is sent.
	 */
	private void updateCompanyName(String companyName) {
		Log.d(TAG, "updateCompanyName(" + companyName + ")");
		GlobalValues.companyName = companyName;
		if (!companyName.equals(mCompanyName)) {
			mCompanyName = companyName;
			if (mOnReportTemplateCardChangedListener != null) {
				mOnReportTemplateCardChangedListener.onCompanyNameChanged(companyName);
			}
			mCompanyNameInput.setText(companyName);
		}
	}

	/**
	 * Same order as updateCompanyName: GlobalValues is written first, then the listener is
	 * notified and the field is rewritten only when the trimmed name differs from mOperatorName.
	 */
	private void updateOperatorName(String operatorName) {
		Log.d(TAG, "updateOperatorName(" + operatorName + ")");
		GlobalValues.operatorName = operatorName;
		if (!operatorName.equals(mOperatorName)) {
			mOperatorName = operatorName;
			if (mOnReportTemplateCardChangedListener != null) {
				mOnReportTemplateCardChangedListener.onOperatorNameChanged(operatorName);
			}
			mOperatorNameInput.setText(operatorName);
		}
	}

	/**
	 * A null name is kept as null rather than trimmed. If both the new value and the cache are
	 * null, the field is not touched. Only the cache and the field change; GlobalValues and the
	 * listener are not involved.
	 */
	public void setCompanyName(String companyName) {
		Log.d(TAG, "setCompanyName(" + companyName + ")");
		if (companyName != null) {
			companyName = companyName.trim();
		}
		if (!TextUtils.equals(companyName, mCompanyName)) {
			mCompanyName = companyName;
			mCompanyNameInput.setText(companyName);
		}
	}

	/**
	 * Follows the same rules as setCompanyName for the operator field.
	 */
	public void setOperatorName(String operatorName) {
		Log.d(TAG, "setOperatorName(" + operatorName + ")");
		if (operatorName != null) {
			operatorName = operatorName.trim();
		}
		if (!TextUtils.equals(operatorName, mOperatorName)) {
			mOperatorName = operatorName;
			mOperatorNameInput.setText(operatorName);
		}
	}


	/**
	 * Handles three cases. Non-empty data is read, scaled to the thumbnail size and shown, with
	 * delete visible and select hidden. Null clears the bitmap, shows the frame drawable and swaps
	 * the buttons back. An empty string matches neither branch and leaves the photo, buttons and
	 * photoData unchanged.
	 */
	public void setPhoto(String photoData) {
		
		Log.d(TAG, "setPhoto(" + photoData + ")");
		if (!TextUtils.isEmpty(photoData)) {		
			Bitmap bitmap = ImageHelper.scaleBitmap(ImageHelper.readBitmap(photoData),
					ImageHelper.getThumbnailSize());
			this.photoData = photoData;
			mPhoto.setImageBitmap(bitmap);
			mDeleteButton.setVisibility(View.VISIBLE);
			mSelectPhotoButton.setVisibility(View.GONE);
		} else if (photoData == null) {
			this.photoData = null;
			// Clearing the bitmap first removes the previous thumbnail before the placeholder
			// resource is applied.
			mPhoto.setImageBitmap(null);
			mPhoto.setImageResource(R.drawable.photo_frame);
			mDeleteButton.setVisibility(View.GONE);
			mSelectPhotoButton.setVisibility(View.VISIBLE);
		}
	}
}
