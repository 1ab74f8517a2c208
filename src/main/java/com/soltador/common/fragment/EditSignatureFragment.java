/*
 * Shows a screen where the user draws a signature under today's date. Pressing the done button
 * hands the result to the host activity and finishes that activity. onCreate reads the report id
 * that newInstance placed in the arguments. onCreateView inflates the layout, applies fonts, fills
 * in the date and wires the button. setResultsOk turns a drawn signature into PNG bytes inside the
 * result intent.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.soltador.common.R;
import com.soltador.common.view.SignatureView;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditSignatureFragment extends DialogFragment {

    private static final String ARG_REPORT_ID = "ARG_REPORT_ID";
    public static final String TAG = "EditSignatureFragment";
    private SignatureView mSignatureView;
    private ImageView mSignatureLine;
    private TextView mSignatureDateView;
    private SimpleDateFormat mDateFormat;
    /**
     * Read from the arguments in onCreate. It stays 0 when the fragment is created without
     * arguments or without the ARG_REPORT_ID key.
     */
    private long mReportId;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param reportId The id of the report to display signature for
     * @return A new instance of fragment EditSignatureFragment.
     */
    public static EditSignatureFragment newInstance(final long reportId) {
        // The id travels in the arguments bundle, so the framework can rebuild the fragment
        // through the empty constructor and still find the value in onCreate.
        EditSignatureFragment fragment = new EditSignatureFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_REPORT_ID, reportId);
        fragment.setArguments(args);
        return fragment;
    }

    public EditSignatureFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_REPORT_ID)) {
                mReportId = getArguments().getLong(ARG_REPORT_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_signature, container, false);

        //fill in header texts
        mDateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
        mDateFormat.setCalendar(Calendar.getInstance());
        getTextViewAndSetTypeFace(view, R.id.title, 1);
        getTextViewAndSetTypeFace(view, R.id.signature_title, 0);

        mSignatureView = (SignatureView)view.findViewById(R.id.signature);

        //Disabling hardware acceleration for the signature line
        mSignatureLine = (ImageView) view.findViewById(R.id.signature_line);
        mSignatureLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mSignatureDateView = (TextView) view.findViewById(R.id.signature_date);
        mSignatureDateView.setTypeface(FontLoader.getTypeface(getActivity(), 2));
        TextView titleTextView = (TextView) view.findViewById(R.id.signature_title);
        titleTextView.setTypeface(FontLoader.getTypeface(getActivity(), 0));
        // The date uses the default locale's default date style. It is taken once, when the view
        // is built, so it does not change while the screen stays open.
        mSignatureDateView.setText(mDateFormat.format(new Date()));
        getTextViewAndSetTypeFace(view, R.id.hint, 1);

        Button doneButton = (Button) view.findViewById(R.id.done_button);
        doneButton.setTypeface(FontLoader.getTypeface(getActivity(), 2));
        doneButton.setTextSize(20);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before the activity finishes so the caller receives it.
                // finishAfterTransition closes the whole host activity, not only this fragment.
                setResultsOk();
                getActivity().finishAfterTransition();
            }
        });
        return view;
    }

    private void setResultsOk() {
        Intent intent = new Intent();
        // With no signature, the intent carries no "sig" extra, yet the result code is still
        // RESULT_OK. Callers must check for the extra, not the code.
        if (mSignatureView.hasUserSigned()) {
            Log.d(TAG, "User has signed, send bitmap with result");
            Bitmap bitmap = mSignatureView.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 is ignored. The whole encoded image
            // goes into the intent as a byte array.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            intent.putExtra("sig", stream.toByteArray());
        }
        else {
            Log.d(TAG, "User has not signed");
        }

        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Finds a TextView by id and applies the typeface for the given style number. When the layout
     * lacks that id it returns null and changes nothing.
     */
    private TextView getTextViewAndSetTypeFace(View view, int id, int style) {
        TextView v = (TextView) view.findViewById(id);
        if (v == null) {
            return null;
        }
        v.setTypeface(FontLoader.getTypeface(getActivity(), style));
        return v;
    }
}
