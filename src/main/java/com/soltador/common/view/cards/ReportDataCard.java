/*
 * Fragment card with three editable fields for the report, company and operator names, plus an
 * optional checkbox row for updating a machine ID. Each field commits on focus loss: its trimmed
 * text is compared with a cached value, and the matching listener method fires only when the two
 * differ. The host fills the fields with the set* methods, which change the text but not the
 * caches, and shows or hides the machine ID row with showCheckBox and hideCheckBox. The getters
 * read the raw field text. The report id arrives in the argument Bundle built by newInstance.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

public class ReportDataCard extends FontHandlingFragment {
    /**
     * Bundle key for the report id, written in newInstance and read back in onCreate.
     */
    private static final String ARG_REPORT_ID = "ARG_REPORT_ID";
    public static final String TAG = ReportDataCard.class.getSimpleName();
    private  CheckBox mUpdateMachineIDChkBox;
    private  TableRow mUpdateMachineIDTableRow;
    private  TextView mUpdateMachineIDTextView;
    public interface OnReportDataCardChangedListener {
        public void onReportNameChanged(String name);
        public void onCompanyNameChanged(String name);
        public void onOperatorNameChanged(String name);
        public void onCardClicked(ReportDataCard card);
        public void onMachineIDNeedsToBeUpdated(boolean inProgress,String id);
    }
    private OnReportDataCardChangedListener mOnReportDataCardChangedListener;
    /**
     * Last committed trimmed values; each stays null until its field first loses focus, where null
     * is turned into an empty string.
     */
    private String currentReportName;
    private String currentCompanyName;
    private String currentOperatorName;

    public void setListener(OnReportDataCardChangedListener listener) {
        mOnReportDataCardChangedListener = listener;
    }

    private EditText mReportNameInput;
    private EditText mCompanyNameInput;
    private EditText mOperatorNameInput;
    private long mReportId;
    /**
     * Machine ID stored by showCheckBox, sent with onMachineIDNeedsToBeUpdated and returned by
     * getMachineID.
     */
    String mMachineID_toBeUpdated;

    public ReportDataCard() {}

    public static ReportDataCard newInstance(long reportId) {
        Bundle args = new Bundle();
        args.putLong(ARG_REPORT_ID, reportId);
        ReportDataCard fragment = new ReportDataCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Log.d(TAG,"onCreate: report id before if"+getArguments().containsKey(ARG_REPORT_ID));
            // Without this key, mReportId keeps the field default of 0.
            if(getArguments().containsKey(ARG_REPORT_ID)) {
                Log.d(TAG,"onCreate: report id "+getArguments().containsKey(ARG_REPORT_ID));
                mReportId = getArguments().getLong(ARG_REPORT_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.report_data_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReportDataCardChangedListener != null)
                    mOnReportDataCardChangedListener.onCardClicked(ReportDataCard.this);
            }
        });

        mUpdateMachineIDTableRow = (TableRow) view.findViewById(R.id.updateMachineID_table_row);
        mUpdateMachineIDTextView = (TextView) view.findViewById(R.id.report_id_update);
        // The machine ID row starts hidden and appears only through showCheckBox.
        mUpdateMachineIDTableRow.setVisibility(View.GONE);
        mUpdateMachineIDChkBox = (CheckBox)view.findViewById(R.id.machineID_ChkBox);
        // If the box is already checked when the view is built, the listener is told at once with
        // the machine ID stored so far, which is null unless it was set earlier; this path needs a
        // listener set before the view is created.
        if (mUpdateMachineIDChkBox.isChecked()){
            Log.d(TAG,"onViewCreated: isChecked true ");
            mOnReportDataCardChangedListener.onMachineIDNeedsToBeUpdated(true,mMachineID_toBeUpdated);
        }

        setFont(view.findViewById(R.id.report_name_text), FontHelper.FontStyle.MEDIUM);

        mReportNameInput = (EditText) setFont(view.findViewById(R.id.report_name_input), FontHelper.FontStyle.MEDIUM);
        mReportNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Null is turned into an empty string so equals can run; an untouched empty
                    // field then compares "" with "" and sends no callback.
                    if (currentReportName == null) currentReportName = "";
                    // Text written by setReportName is not cached, so after setReportName("A") on
                    // a fresh card, the first focus loss compares "" with "A" and reports
                    // onReportNameChanged("A").
                    if (!currentReportName.equals(mReportNameInput.getText().toString().trim())) {
                        currentReportName = mReportNameInput.getText().toString().trim();
                        if (mOnReportDataCardChangedListener != null)
                            mOnReportDataCardChangedListener.onReportNameChanged(currentReportName);
                    }
                }
            }
        });

        setFont(view.findViewById(R.id.company_name_text), FontHelper.FontStyle.MEDIUM);
        mCompanyNameInput = (EditText) setFont(view.findViewById(R.id.company_name_input), FontHelper.FontStyle.MEDIUM);
        mCompanyNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The same commit rule as the report name, applied with the company name's own
                    // cache.
                    if (currentCompanyName == null) currentCompanyName = "";
                    if (!currentCompanyName.equals(mCompanyNameInput.getText().toString().trim())) {
                        currentCompanyName = mCompanyNameInput.getText().toString().trim();
                        if (mOnReportDataCardChangedListener != null)
                            mOnReportDataCardChangedListener.onCompanyNameChanged(currentCompanyName);
                    }
                }
            }
        });

        setFont(view.findViewById(R.id.operator_name_text), FontHelper.FontStyle.MEDIUM);
        mOperatorNameInput = (EditText) setFont(view.findViewById(R.id.operator_name_input), FontHelper.FontStyle.MEDIUM);
        mOperatorNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (currentOperatorName == null) currentOperatorName = "";
                    if (!currentOperatorName.equals(mOperatorNameInput.getText().toString().trim())) {
                        currentOperatorName = mOperatorNameInput.getText().toString().trim();
                        if (mOnReportDataCardChangedListener != null)
                            mOnReportDataCardChangedListener.onOperatorNameChanged(currentOperatorName);
                    }
                }
            }
        });
    }

    /**
     * Returns false before onViewCreated has bound the checkbox; otherwise it reads the box even
     * while its row is hidden.
     */
    public boolean getIsUpdateMachineID(){
        Log.d(TAG,"getIsUpdateMachineID ");
        if (mUpdateMachineIDChkBox!=null)
            return mUpdateMachineIDChkBox.isChecked();
        else
            return false;
    }

    /**
     * Returns the raw, untrimmed text, unlike the values passed to the listener.
     */
    public String getReportName() {
        return mReportNameInput.getText().toString();
    }

    public String getCompanyName() {
        return mCompanyNameInput.getText().toString();
    }

    public String getOperatorName() {
        return mOperatorNameInput.getText().toString();
    }

    /**
     * Compares the trimmed field text with the given name, so setting "A" over "A " leaves the
     * field unchanged; a null name never matches, so setText is called.
     */
    public void setReportName(String reportName){
        if (!mReportNameInput.getText().toString().trim().equals(reportName)) {
            mReportNameInput.setText(reportName);
        }
    }

    public String getMachineID(){
        return mMachineID_toBeUpdated;
    }

    /**
     * Shows the row and stores the ID; if the box is already checked, the listener is told at once
     * with the new ID, and otherwise nothing is sent here.
     */
    public void showCheckBox(String machineID){
        Log.d(TAG,"showCheckBox "+machineID);
        mUpdateMachineIDTableRow.setVisibility(View.VISIBLE);
        mMachineID_toBeUpdated = machineID;
        if (mUpdateMachineIDChkBox.isChecked()){
            Log.d(TAG,"onViewCreated: isChecked true ");
            mOnReportDataCardChangedListener.onMachineIDNeedsToBeUpdated(true,mMachineID_toBeUpdated);
        }
    }

    /**
     * Only hides the row; the stored machine ID and the checkbox state remain, so
     * getIsUpdateMachineID can still return true.
     */
    public void hideCheckBox(){
        mUpdateMachineIDTableRow.setVisibility(View.GONE);
    }

    public void setCompanyName(String companyName){
        if (!mCompanyNameInput.getText().toString().trim().equals(companyName)) {
            mCompanyNameInput.setText(companyName);
        }
    }

    public void setOperatorName(String operatorName){
        if (!mOperatorNameInput.getText().toString().trim().equals(operatorName)) {
            mOperatorNameInput.setText(operatorName);
        }
    }
}
