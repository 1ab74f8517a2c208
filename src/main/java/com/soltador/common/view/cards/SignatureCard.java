/*
 * Shows a signature image with its date for one report, plus a hint that is shown or hidden
 * depending on the ongoing measurement. The report id arrives in the arguments and is read in
 * onCreate. onViewCreated finds the image, line and date views and decides whether the hint shows.
 * The host then fills the card through setSignature and may hide the hint with setIsSigned. The
 * file path and date last passed to setSignature are kept so the host can read them back, and a
 * tap anywhere on the card goes to the listener.
 */
package com.soltador.common.view.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignatureCard extends FontHandlingFragment {

    private static final String ARG_REPORT_ID = "ARG_REPORT_ID";

    public static final String TAG = SignatureCard.class.getSimpleName();
    private long mReportId;

    private ImageView mSignatureView, mSignatureLine;
    private TextView mSignatureDateView;
    /**
     * Null until setSignature is given one. getSignatureDate returns whatever was last passed,
     * even if it was not shown.
     */
    private Date mSignatureDate = null;
    private String mFilePath;
    private SimpleDateFormat mDateFormat;
    private OnSignatureCardChangedListener mOnNotesCardChangedListener;
    /**
     * Root view, kept so that setIsSigned can find the hint after onViewCreated has run.
     */
    View mView;

    public interface OnSignatureCardChangedListener {
        void onCardClicked(SignatureCard card);
    }

    public void setListener(OnSignatureCardChangedListener listener) {
        mOnNotesCardChangedListener = listener;
    }

    public static SignatureCard newInstance(long reportID) {
        Bundle args = new Bundle();
        args.putLong(ARG_REPORT_ID, reportID);
        SignatureCard fragment = new SignatureCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default date style for the default locale, bound to a Calendar in the default time zone.
        // setSignature formats the date with it.
        mDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        Calendar cal = Calendar.getInstance();
        mDateFormat.setCalendar(cal);
        // The id stays 0 when no arguments or no id were given.
        if (getArguments() != null && getArguments().containsKey(ARG_REPORT_ID))
            mReportId = getArguments().getLong(ARG_REPORT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signature_card, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "mReportID " + mReportId);
        mView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNotesCardChangedListener != null) {
                    mOnNotesCardChangedListener.onCardClicked(SignatureCard.this);
                }
            }
        });

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
        mSignatureView = (ImageView) view.findViewById(R.id.image);
        mSignatureLine = (ImageView) view.findViewById(R.id.line);
        mSignatureLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mSignatureDateView = (TextView) setFont(view.findViewById(R.id.date), FontHelper.FontStyle.LIGHT);

        // The hint is made visible only when the ongoing measurement's id equals
        // GlobalValues.tempReportID. If anything in that chain is null, the NullPointerException
        // is caught and the hint is hidden. In the other case the hint keeps the visibility the
        // layout gives it.
        try {
            if (((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getId() == GlobalValues.tempReportID) {
                Log.d(TAG, "IN IF " + mReportId);
                view.findViewById(R.id.hint).setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "IN ELSE " + mReportId);
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
            view.findViewById(R.id.hint).setVisibility(View.GONE);
        }

    }

    /**
     * Only ever hides the hint, so passing false leaves it as it is. It uses mView, so it must be
     * called after onViewCreated.
     */
    public void setIsSigned(boolean isSigned) {
        if (isSigned) {
            mView.findViewById(R.id.hint).setVisibility(View.GONE);
        }
    }

    public void setSignature(Date signatureDate, String filePath) {
        mSignatureDate = signatureDate;
        mFilePath = filePath;

        // The image and date are shown only when there is both a date and a non-empty path, and
        // otherwise both are cleared. In either case the stored fields still take the values
        // passed in.
        if (signatureDate != null && !TextUtils.isEmpty(filePath)) {
            Bitmap sign = ImageHelper.readBitmap(filePath);
            mSignatureView.setImageBitmap(sign);
            mSignatureDateView.setText(mDateFormat.format(signatureDate));
        } else {
            mSignatureView.setImageBitmap(null);
            mSignatureView.setImageResource(0);
            mSignatureDateView.setText(null);
        }
    }

    public String getSignatureFile() {
        return mFilePath;
    }

    public Date getSignatureDate() {
        return mSignatureDate;
    }
}
