/*
 * Builds a card that lets the user edit a report name, toggle a softfoot check and manage a grid
 * of extra photos, and passes each user action to listeners the host sets. User edits go through
 * updateReportName and updateSoftfootCheck. These compare the input with the cached mReportName
 * and mSoftfootCheckPerformed and notify only when the value changes. The public setters write the
 * same cache and views without notifying, so values pushed in by the host are not reported back.
 * Every setter and updatePhotosList uses views looked up in onViewCreated, so they must be called
 * after it has run.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.adapter.ExtraPhotosAdapter;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.AdapterTableView;
import com.soltador.objects.ReportPicture;
import com.soltador.utilities.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class ReportInformationCard extends FontHandlingFragment {
    public static final String TAG = ReportInformationCard.class.getSimpleName();

    private EditText mReportNameInput;
    /**
     * Last committed or host-set name, used to suppress repeat notifications. It starts null, so
     * the first commit of any text, even an empty one, counts as a change.
     */
    private String mReportName;
    private CheckBox mSoftfootCheckbox;
    /**
     * Mirrors the checkbox and starts false. Row clicks flip this value rather than reading the
     * checkbox.
     */
    private boolean mSoftfootCheckPerformed;
    private TableRow mSoftfootCheckRow;

    private AdapterTableView<ReportPicture> mPhotosGrid;
    /**
     * The same list instance is handed to the adapter. updatePhotosList refills it in place so the
     * adapter keeps seeing the current contents.
     */
    private List<ReportPicture> mPhotos = new ArrayList<ReportPicture>();
    private ExtraPhotosAdapter mExtraPhotosAdapter;

    private OnReportInformationCardChangedListener mOnReportInformationCardChangedListener;

    /**
     * Optional second listener that hears only name changes. It is called after the main listener.
     */
    private ReportInformationCard.onReportNameChangeListener onM_ReportNameChangeListener;
    public interface OnReportInformationCardChangedListener {
        public void onCardClicked(ReportInformationCard reportInformationCard);

        public void onReportNameChanged(String reportName);

        public void onSoftfootCheckChanged(boolean softfootCheckPerformed);

        public void onAddPhoto(int position);

        public void onDeletePhoto(int position);
    }

    public interface onReportNameChangeListener {

        public void onReportNameChanged(String reportName);

    }

    public void setListener(OnReportInformationCardChangedListener listener) {
        mOnReportInformationCardChangedListener = listener;
    }

    public void setReportNameListener(ReportInformationCard.onReportNameChangeListener listener) {
        onM_ReportNameChangeListener = listener;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReportInformationCard() {
    }

    /**
     * The arguments bundle is empty; the card gets all of its data later through the setters.
     */
    public static ReportInformationCard newInstance() {
        Bundle args = new Bundle();
        ReportInformationCard fragment = new ReportInformationCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_information_card, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap anywhere on the card root reports this fragment to the host.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReportInformationCardChangedListener != null) {
                    mOnReportInformationCardChangedListener.onCardClicked(ReportInformationCard.this);
                }
            }
        });

        // The returned instance is not kept here.
        ValueFormatter.getInstance(getActivity());

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);

        TextView reportNameTitle = (TextView) view.findViewById(R.id.report_name_title);
        setFont(reportNameTitle, FontHelper.FontStyle.BOLD);
        // Tapping the label moves focus into the name field, which later lets focus loss commit
        // the name.
        reportNameTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mReportNameInput.hasFocus()) {
                    mReportNameInput.requestFocus();
                }
            }
        });
        mReportNameInput = (EditText) setFont(view.findViewById(R.id.report_name), FontHelper.FontStyle.LIGHT);
        // Losing focus commits the trimmed text.
        mReportNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String reportName = mReportNameInput.getText().toString().trim();
                    updateReportName(reportName);
                }
            }
        });
        mReportNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done also commits. If focus loss commits the same text afterwards, the
                // equality check in updateReportName stops a second notification. Returning false
                // leaves the action unconsumed, so default handling still runs.
                if (mReportNameInput.hasFocus() && EditorInfo.IME_ACTION_DONE == actionId) {
                    String name = mReportNameInput.getText().toString().trim();
                    updateReportName(name);
                }
                return false;
            }

        });

        setFont(view.findViewById(R.id.softfoot_check_title), FontHelper.FontStyle.BOLD);
        mSoftfootCheckbox = (CheckBox) view.findViewById(R.id.softfoot_check);
        mSoftfootCheckRow = (TableRow) view.findViewById(R.id.softfoot_check_row);
        mSoftfootCheckRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the cached flag, not the checkbox. The checkbox is
                // updated before notifying, so the view and the cache agree when the listener
                // runs.
                boolean checked = !mSoftfootCheckPerformed;
                mSoftfootCheckbox.setChecked(checked);
                updateSoftfootCheck(checked);
            }
        });

        mPhotosGrid = (AdapterTableView) view.findViewById(R.id.photos_grid);
        // The column count comes from an integer resource, so it can differ per device
        // configuration.
        mPhotosGrid.setPhotosPerRow(getResources().getInteger(R.integer.extra_reports_per_row));

        mExtraPhotosAdapter = new ExtraPhotosAdapter(getActivity(), mPhotos);
        // Tapping a photo and tapping its text both map to onAddPhoto with the item position. The
        // button maps to onDeletePhoto.
        mExtraPhotosAdapter.setOnPhotoClickedListener(new ExtraPhotosAdapter.OnPhotoClickedListener() {

            @Override
            public void onPhotoClicked(AdapterView<?> l, View v, int position, long id) {
                if (mOnReportInformationCardChangedListener != null) {
                    mOnReportInformationCardChangedListener.onAddPhoto(position);
                }
            }
        });
        mExtraPhotosAdapter.setOnButtonClickedListener(new ExtraPhotosAdapter.OnButtonClickedListener() {

            @Override
            public void onButtonClicked(AdapterView<?> l, View v, int position, long id) {
                if (mOnReportInformationCardChangedListener != null) {
                    mOnReportInformationCardChangedListener.onDeletePhoto(position);
                }
            }
        });
        mExtraPhotosAdapter.setOnTextClickedListener(new ExtraPhotosAdapter.OnTextClickedListener() {
            @Override
            public void onTextClicked(AdapterView<?> l, View v, int position, long id) {
                if (mOnReportInformationCardChangedListener != null) {
                    mOnReportInformationCardChangedListener.onAddPhoto(position);
                }
            }
        });

        mPhotosGrid.setAdapter(mExtraPhotosAdapter);
    }

    /**
     * reportName is never null here because callers pass trimmed text. Example: with mReportName
     * "Pump A", typing " Pump A " trims to an equal string, so neither listener fires.
     */
    private void updateReportName(String reportName) {
        if (!reportName.equals(mReportName)) {
            mReportName = reportName;
            if (mOnReportInformationCardChangedListener != null) {
                mOnReportInformationCardChangedListener.onReportNameChanged(reportName);
            }
            if (onM_ReportNameChangeListener != null) {
                onM_ReportNameChangeListener.onReportNameChanged(reportName);
            }
        }
    }

    private void updateSoftfootCheck(boolean checked) {
        if (checked != mSoftfootCheckPerformed) {
            mSoftfootCheckPerformed = checked;
            if (mOnReportInformationCardChangedListener != null) {
                mOnReportInformationCardChangedListener.onSoftfootCheckChanged(checked);
            }
        }
    }

    /**
     * Returns the live, untrimmed field text, which can differ from mReportName until focus loss
     * or Done commits it.
     */
    public String getReportName() {
        return mReportNameInput.getText().toString();
    }

    /**
     * TextUtils.equals also treats two nulls as equal. Neither listener is called, so a host-set
     * name is not echoed back.
     */
    public void setReportName(String reportName) {
        if (!TextUtils.equals(reportName, mReportName)) {
            mReportName = reportName;
            mReportNameInput.setText(reportName);
        }
    }

    /**
     * Updates the cache and checkbox silently; only row clicks notify onSoftfootCheckChanged.
     */
    public void setSoftfootCheckPerformed(boolean checked) {
        if (checked != mSoftfootCheckPerformed) {
            mSoftfootCheckPerformed = checked;
            mSoftfootCheckbox.setChecked(checked);
        }
    }

    /**
     * Copies into the shared list and then refreshes the adapter. A null argument makes
     * ArrayList.addAll throw a NullPointerException after the list has already been cleared.
     */
    public void updatePhotosList(List<ReportPicture> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        mExtraPhotosAdapter.notifyDataSetChanged();
    }

    public void toggleSoftFoot(int visible) {
        // Only VISIBLE, INVISIBLE and GONE are accepted; any other int throws before the row is
        // touched.
        if (visible != View.VISIBLE && visible != View.INVISIBLE && visible != View.GONE) {
            throw new RuntimeException("Cannot set any other visibility than VISIBLE, INVISIBLE, or GONE");
        }
        // The visibility is set only when it actually differs.
        if (mSoftfootCheckRow.getVisibility() != visible) {
            mSoftfootCheckRow.setVisibility(visible);
        }
    }
}
