package com.soltador.common.view.cards;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ListPopupWindow;

import com.soltador.common.R;
import com.soltador.common.adapter.SimpleMachineCursorAdapter;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.helper.SimpleTextWatcher;
import com.soltador.common.view.AutoResettingEditText;
import com.soltador.utilities.Log;

/**
 * Card fragment for entering or picking a Machine ID. It keeps the hint and the save flag in step
 * with the typed text, offers a dropdown of known machines, and gates the QR Code row on a
 * non-empty ID.
 */
public class MachineIdCard extends FontHandlingFragment
{
	public static final String TAG = "MachineIdCard";

	private OnMachineIdCardChangedInterface mOnMachineIdCardChangedInterface;

	private AutoResettingEditText mMachineId;
	private SimpleMachineCursorAdapter mMachineAdapter;
	private TextView mMachineIdHint;

	private View mQrCodeRow;
	private TextView mQrCodeTitle;
	private TextView mQrCodeSelector;

	private ListPopupWindow mMachinesPopup;

	private String loadedMachineId;
	private String loadedMachineUuid;

	/**
	 * Starts true and changes only through enableSave and disableSave, which are driven by
	 * resolveMachineIdHint.
	 */
	private boolean mCanSave = true;

	public void setListener(OnMachineIdCardChangedInterface listener)
	{
		mOnMachineIdCardChangedInterface = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.machine_id_card, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Notify the listener when the card is clicked
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mOnMachineIdCardChangedInterface != null)
				{
					mOnMachineIdCardChangedInterface.onCardClicked(MachineIdCard.this);
				}
			}
		});

		// Setup the Machine ID title
		setFont(view.findViewById(R.id.machine_id_title), FontHelper.FontStyle.BOLD);
		setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);

		// Setup the Machine ID text field
		mMachineId = (AutoResettingEditText) setFont(view.findViewById(R.id.machine_id_text), FontHelper.FontStyle.BOLD);

		// Keep the keyboard from going fullscreen
		mMachineId.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

		/** Apply the dropdown drawable to the Machine ID field. */
		Drawable dropdownDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_expand_more_white_24px);
		mMachineId.setCompoundDrawablesRelativeWithIntrinsicBounds(dropdownDrawable, null, null, null);

		/** Set the mMachineId TextWatcher. This is used to trigger the automatic update of the MID's ability to save. */
		mMachineId.addTextChangedListener(new SimpleTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Update the hint based on the current text
				resolveMachineIdHint(false);

				// Check whether or not to enable/disable the QR Code button
				if (!TextUtils.isEmpty(mMachineId.getText().toString().trim()))
				{
					enableQrCode();
				}
				else
				{
					disableQrCode();
				}
				resolveMachineIdHint(false);
			}
		});

		/** Set the mMachineId AutomaticSaveListener. This is used to trigger an auto save event when pressing Save/Done on the keyboard */
		mMachineId.setAutomaticSaveListener(new AutoResettingEditText.AutomaticSaveListener()
		{
			@Override
			public void onPerformSave(String editText)
			{
				// Resolve the hint and notify the listener of the Machine ID
				resolveMachineIdHint(true);

				// Check whether or not to enable/disable the QR Code button
				if (!TextUtils.isEmpty(mMachineId.getText().toString().trim()))
				{
					enableQrCode();
				}
				else
				{
					disableQrCode();
				}
			}
		});

		// Setup the Machine ID hint
		mMachineIdHint = (TextView) setFont(view.findViewById(R.id.hint), FontHelper.FontStyle.LIGHT);

		// Setup the dropdown adapter that holds all of the Machine IDs
		String[] from = {"machineid"};
		int[] to = {R.id.title};
		// The adapter starts without a cursor, so its count is 0 until swapCursor supplies one,
		// and the dropdown will not open before then.
		mMachineAdapter = new SimpleMachineCursorAdapter(getActivity(), R.layout.machine_dropdown_item, null, from, to, 0);
		// Places the arrow in the right slot (index 2). The observer below and the touch handler
		// both read that slot.
		showDropDown();

		/** Register the DataSetObserver to change the dropdown arrow's color when changed */
		mMachineAdapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				super.onChanged();
				// If there is not items in the adapter cursor then change the arrow to gray
				if (mMachineAdapter.getCount() <= 0)
				{
					// This is null after hideDropDown, so the recolor is skipped then.
					if (mMachineId.getCompoundDrawables()[2] != null)
						mMachineId.getCompoundDrawables()[2].setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_IN));
				}
				else
				{// If there are machine IDs in the adapter cursor then change the arrow to blue
					if (mMachineId.getCompoundDrawables()[2] != null)
						mMachineId.getCompoundDrawables()[2].setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.soltador.utilities.R.color.skf_blue), PorterDuff.Mode.SRC_IN));
				}
			}
		});

		/** Setup the mMachinesPopup below the Machine ID field. */
		mMachinesPopup = new ListPopupWindow(getActivity());// Setup the popup with the Activity
		mMachinesPopup.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Cursor cursor = (Cursor) mMachineAdapter.getItem(position);
				// The cursor must have a "machineUuid" column. The listener receives the machine
				// uuid, not the displayed Machine ID.
				int machineUuidColumnIndex = cursor.getColumnIndex("machineUuid");
				if (mOnMachineIdCardChangedInterface != null)
				{// Notify the listener of the selected machine
					String machine = cursor.getString(machineUuidColumnIndex);
					mOnMachineIdCardChangedInterface.onSelectedMachine(machine);
				}
				// The popup closes even when no listener is set.
				mMachinesPopup.dismiss();
			}
		});
		mMachinesPopup.setAdapter(mMachineAdapter);// Assign the adapter
		mMachinesPopup.setAnchorView(mMachineId);// Set the mMachineId as the anchor for the dropdown
		mMachinesPopup.setModal(true);// Enable the ListPopupWindow as modal so that when outside is touched, then the ListPopupWindow will dismiss

		/** Initialize the 'mQrCodeRow'. */
		mQrCodeRow = view.findViewById(R.id.qr_code_row);
		mQrCodeRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Drop Machine ID editText focus
				if (mMachineId.hasFocus())
				{
					mMachineId.clearFocus();
				}
				// The QR Code row only reacts when a Machine ID is entered
				if (!TextUtils.isEmpty(mMachineId.getText().toString().trim()))
				{
					String qrCodeHash = null;
					if (mQrCodeSelector.getTag() != null)
						qrCodeHash = mQrCodeSelector.getTag().toString();
					// Notify the listener with the current QR Code hash, if any
					if (mOnMachineIdCardChangedInterface != null)
						mOnMachineIdCardChangedInterface.onQrCodeClicked(qrCodeHash);
				}
			}
		});
		mQrCodeTitle = (TextView) setFont(view.findViewById(R.id.qr_code_title), FontHelper.FontStyle.BOLD);
		mQrCodeSelector = (TextView) setFont(view.findViewById(R.id.qr_code_select), FontHelper.FontStyle.BOLD);
	}

	public static MachineIdCard newInstance()
	{
		Bundle args = new Bundle();

		MachineIdCard fragment = new MachineIdCard();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Retrieve the current machine id that is displayed in the mMachineId
	 *
	 * @return - The current trimmed machine id in the edit text, empty if nothing is entered
	 */
	public String getMachineId()
	{
		return mMachineId.getText().toString().trim();
	}

	/**
	 * Retrieve the id of the editText component
	 *
	 * @return - The editText id
	 */
	public String getEditTextId()
	{
		// Returns the full resource name of the field's id, not its text.
		return mMachineId.getResources().getResourceName(mMachineId.getId());
	}

	public boolean canSave()
	{
		return mCanSave;
	}

	/**
	 * Swap the adapter's cursor
	 *
	 * @param cursor new cursor to swap with the old one
	 */
	public void swapCursor(Cursor cursor)
	{
		mMachineAdapter.swapCursor(cursor);
	}

	/**
	 * Used to assign the current Machine ID that is loaded into the current log
	 *
	 * @param mid  - Machine ID that was loaded from the database
	 * @param uuid - Machine Uuid that was loaded from the database
	 */
	public void setMachineId(String mid, String uuid)
	{
		// The loaded values are stored before setText because setText fires the text watcher. The
		// watcher then matches the loaded ID, shows the loaded hint and enables saving.
		Log.d(TAG, "setMachineId(" + mid + ", " + uuid + ")");
		// Set the loaded machine id
		loadedMachineId = mid;
		// Set the new machine uuid
		loadedMachineUuid = uuid;
		// Update the UI
		mMachineId.setText(loadedMachineId);
	}

	/**
	 * Retrieve the machine uuid that was loaded with setMachineId
	 *
	 * @return - The loaded machine uuid, null if none was set
	 */
	public String getMachineUuid()
	{
		return loadedMachineUuid;
	}

	public void showDropDown()
	{
		/** Create new Drawable from the current one to modify its appearance. */
		Drawable dropdownNew = AppCompatResources.getDrawable(getContext(), R.drawable.ic_expand_more_white_24px);
		dropdownNew.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_IN));
		dropdownNew.setBounds(0, 0, dropdownNew.getIntrinsicWidth(), dropdownNew.getIntrinsicHeight());

		// Place the dropdown drawable on the right of the field
		mMachineId.setCompoundDrawables(null, null, dropdownNew, null);
		mMachineId.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Do not open dropdown when adapter has no items inside
					if (mMachineAdapter.getCount() <= 0)
						return false;
					// First we need to find the width of the drawable ...
					int drawableWidth = mMachineId.getCompoundDrawables()[2].getBounds().width();
					// Check if the event X is greater than the the starting X position of the dropdownNew drawable.
					if ((mMachineId.getLeft() + event.getX()) >= (mMachineId.getRight() - drawableWidth))
					{
						mMachinesPopup.show();// Show the dropdown because the event were reported on the drawable.
						return true;// Let the event process no further.
					}
				}
				return false;
			}
		});
	}

	/**
	 * Removes the dropdown arrow and its touch handling
	 */
	public void hideDropDown()
	{
		mMachineId.setCompoundDrawables(null, null, null, null);
		mMachineId.setOnTouchListener(null);
	}

	/**
	 * Resolves the hints for the Machine ID entry. Hint is assigned to the Resources string based on the following conditions:
	 * <p>
	 * A machine was loaded and the entered ID is the loaded one
	 * <p>
	 * The entered ID is empty
	 * <p>
	 * The entered ID exists in the adapter
	 * <p>
	 * The entered ID does not exist in the adapter
	 *
	 * @param automaticSave If true the listener is notified of the Machine ID and whether it can be saved
	 */
	private void resolveMachineIdHint(boolean automaticSave)
	{
		/** Get the current Machine ID string. */
		Log.d(TAG, "resolveMachineIdHint(" + automaticSave + ")");
		// Empty text counts as "no ID" everywhere below, because the value is trimmed.
		String machineIdString = mMachineId.getText().toString().trim();
		// If the current log is an existing log
		if (!TextUtils.isEmpty(loadedMachineUuid))
		{
			// If the entered Machine ID is the loaded one
			if (TextUtils.equals(loadedMachineId, machineIdString))
			{
				mMachineIdHint.setText(getString(R.string.MachineIDHintLoadedKey));
				mMachineIdHint.setTextColor(getResources().getColor(R.color.list_text));
				enableSave(automaticSave);
			} // If the current Machine ID exists in the adapter
			else if (mMachineAdapter.isItemPresent(machineIdString))
			{
				mMachineIdHint.setText(getString(R.string.MachineIDHintExistsKey));
				mMachineIdHint.setTextColor(getResources().getColor(R.color.red));
				disableSave(automaticSave);
			} // The Machine ID does not exist yet
			else
			{
				mMachineIdHint.setText(getString(R.string.MachineIDHintLoadedKey));
				mMachineIdHint.setTextColor(getResources().getColor(R.color.list_text));
				enableSave(automaticSave); // This is a new name that can be saved
			}
		}
		else
		{
			// If the entered Machine ID is empty
			if (TextUtils.isEmpty(machineIdString))
			{
				mMachineIdHint.setText(getString(R.string.MachineIDHintSearchKey));
				mMachineIdHint.setTextColor(getResources().getColor(R.color.list_text));
			}
			// Machine ID exists in the adapter
			else if (mMachineAdapter.isItemPresent(machineIdString))
			{
				mMachineIdHint.setText(getString(R.string.MachineIDHintExistsKey));
				mMachineIdHint.setTextColor(getResources().getColor(R.color.red));
				disableSave(automaticSave);
			}
			// Machine ID does not exist
			else
			{
				mMachineIdHint.setText(getString(R.string.MachineIDHintCreatedKey));
				mMachineIdHint.setTextColor(getResources().getColor(R.color.list_text));
				enableSave(automaticSave);
			}
		}
	}

	private void disableSave(boolean automaticSave)
	{
		Log.d(TAG, "disableSave(" + automaticSave + ")");
		// The listener receives the updated flag, which is always false here.
		if (mCanSave)
		{
			mCanSave = false;
		}

		if (automaticSave)
		{
			if (mOnMachineIdCardChangedInterface != null)
			{
				String machineIdString = mMachineId.getText().toString().trim();
				mOnMachineIdCardChangedInterface.onMachineIdChanged(machineIdString, mCanSave);
			}
		}
	}

	private void enableSave(boolean automaticSave)
	{
		Log.d(TAG, "enableSave(" + automaticSave + ")");
		if (!mCanSave)
		{
			mCanSave = true;
		}

		if (automaticSave)
		{
			if (mOnMachineIdCardChangedInterface != null)
			{
				String machineIdString = mMachineId.getText().toString().trim();
				// The flag passed here is always true.
				mOnMachineIdCardChangedInterface.onMachineIdChanged(machineIdString, mCanSave);
			}
		}
	}

	/**
	 * Sets the QR Code field based on the target QR Code entry
	 *
	 * @param qrHash - Hash name of the current QR Code saved in the database
	 */
	public void setQrCode(String qrHash)
	{
		// Associate a hash with the QR Code button
		if (!TextUtils.isEmpty(qrHash))
		{
			mQrCodeSelector.setText(R.string.RemoveQRCodeKey); // Change the QR Button Hint
			mQrCodeSelector.setTag(qrHash); // Associate the Hash with the TextView
		}
		else
		{
			mQrCodeSelector.setText(R.string.AddQRCodeKey); // Change the QR Button Hint
			mQrCodeSelector.setTag(null); // Disassociate the Hash with the TextView
		}
	}

	/**
	 * Shows the QR Code field as enabled
	 */
	private void enableQrCode()
	{
		mQrCodeTitle.setTextColor(getResources().getColor(R.color.black));
		mQrCodeSelector.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
	}

	/**
	 * Shows the QR Code field as disabled
	 */
	private void disableQrCode()
	{
		mQrCodeTitle.setTextColor(getResources().getColor(R.color.lighter_grey));
		mQrCodeSelector.setTextColor(getResources().getColor(R.color.lighter_grey));
	}

	/**
	 * Return the number of machines in the current adapter
	 *
	 * @return int - The number of machines in the adapter
	 */
	public int getNumberOfMachinesInLibrary()
	{
		return mMachineAdapter.getCount();
	}

	public interface OnMachineIdCardChangedInterface
	{
		public void onSelectedMachine(String machineUuid);

		public void onMachineIdChanged(String machineName, boolean canSave);

		public void onQrCodeClicked(String qrHash);

		public void onCardClicked(MachineIdCard card);
	}
}
