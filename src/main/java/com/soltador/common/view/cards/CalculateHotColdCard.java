/*
 * A card fragment that lets the user choose a hot and a cold measurement result. For each result
 * it shows the name, a formatted date and a thumbnail that is loaded off the UI thread, and it
 * reports cold-minus-hot differences. Taps on the hot, cold and calculate buttons are only passed
 * on to the listener. The host answers by calling setHotResult or setColdResult, which fill the
 * matching views and then decide whether calculation is allowed. The setters and valuesUpdated use
 * views looked up in onViewCreated, so they must not be called before the view exists.
 */
package com.soltador.common.view.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.objects.MeasurementResult;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * T is the measurement type held on both sides, so the offset and angle getters can read the same
 * accessors from hot and cold.
 */
public class CalculateHotColdCard<T extends MeasurementResult> extends FontHandlingFragment {
    public static final String TAG = "CalculateHotColdCard";

    private ButtonRectangle mCalculate;

    private TextView mHotNameText;
    private TextView mHotDateText;
    private ImageView mHotThumbImage;

    private TextView mColdNameText;
    private TextView mColdDateText;
    private ImageView mColdThumbImage;

    private long mHotReportId;
    private long mColdReportId;

    private T mHotResult;
    private T mColdResult;

    private String mHotName;
    private String mColdName;

    private Date mHotDate;
    private Date mColdDate;

    private Bitmap mHotThumb;
    private Bitmap mColdThumb;

    /**
     * May be null; every click handler checks it before forwarding, so taps with no listener do
     * nothing.
     */
    private OnCalculateFeetValuesCardChangedListener mOnCalculateFeetValuesCardChangedListener;

    /**
     * Built in onCreate with the default pattern and locale, and used to format both dates.
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * hotResult and coldResult are the fields the setters write and the getters and valuesUpdated
     * read; they stay null until the matching setter runs.
     */
    private T hotResult;
    private T coldResult;
    private ValueFormatter mValueFormatter;

    public interface OnCalculateFeetValuesCardChangedListener {
        void onCardClicked(CalculateHotColdCard card);
        void onHotPressed();
        void onColdPressed();
        void onCalculatePressed();
        void onNewValues(CalculateHotColdCard card);
    }

    public void setListener(OnCalculateFeetValuesCardChangedListener listener) {
        mOnCalculateFeetValuesCardChangedListener = listener;
    }

    public CalculateHotColdCard() {

    }

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static CalculateHotColdCard newInstance() {

        Bundle args = new Bundle();
        CalculateHotColdCard fragment = new CalculateHotColdCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSimpleDateFormat = new SimpleDateFormat();
        // Must be set before onViewCreated, which uses it to put the offset unit into the header
        // title.
        mValueFormatter = ValueFormatter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calculate_hot_cold_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView headerTitle = (TextView) view.findViewById(R.id.title);
        setFont(headerTitle, FontHelper.FontStyle.BOLD);
        headerTitle.setText(getString(R.string.FeetValuesHeaderKey, mValueFormatter.getOffsetUnit()));

        view.findViewById(R.id.hot_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCalculateFeetValuesCardChangedListener != null) {
                    mOnCalculateFeetValuesCardChangedListener.onHotPressed();
                }
            }
        });
        mHotNameText = (TextView) setFont(view.findViewById(R.id.hot_name), FontHelper.FontStyle.BOLD);
        mHotDateText = (TextView) setFont(view.findViewById(R.id.hot_date), FontHelper.FontStyle.LIGHT);
        mHotThumbImage = (ImageView) view.findViewById(R.id.hot_thumbnail);

        view.findViewById(R.id.cold_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCalculateFeetValuesCardChangedListener != null) {
                    mOnCalculateFeetValuesCardChangedListener.onColdPressed();
                }
            }
        });
        mColdNameText = (TextView) setFont(view.findViewById(R.id.cold_name), FontHelper.FontStyle.BOLD);
        mColdDateText = (TextView) setFont(view.findViewById(R.id.cold_date), FontHelper.FontStyle.LIGHT);
        mColdThumbImage = (ImageView) view.findViewById(R.id.cold_thumbnail);

        mCalculate = (ButtonRectangle) setFont(view.findViewById(R.id.calculate_button), FontHelper.FontStyle.BOLD);
        mCalculate.setRippleSpeed(60);
        // Starts disabled and is enabled only by valuesUpdated once both results are present.
        mCalculate.setEnabled(false);
        mCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCalculateFeetValuesCardChangedListener != null) {
                    mOnCalculateFeetValuesCardChangedListener.onCalculatePressed();
                }
            }
        });


        View hintText = view.findViewById(R.id.hint);
        setFont(hintText, FontHelper.FontStyle.LIGHT);

    }

    /**
     * Called at the end of each setter. If only one side has been set, the button stays disabled;
     * it turns on after both are set.
     */
    private void valuesUpdated() {
        if(hotResult != null && coldResult != null) {
            mCalculate.setEnabled(true);
        }else {
            mCalculate.setEnabled(false);
        }
    }

    /**
     * date and result must be non-null because the log line dereferences them. A null filePath
     * keeps whatever thumbnail was shown before but still makes the image view visible.
     */
    public void setHotResult(long reportId, String name, Date date, String filePath, T result) {
        Log.d(TAG, "setHotResult(" + reportId + ", " + name + ", " + date.toString() + ", " + filePath + ", " + result.getId() + ")");
        mHotReportId = reportId;
        hotResult  = result;

        mHotName = name;
        mHotNameText.setText(name);

        mHotDate = date;
        // Formatting runs on every call, so choosing a different hot result replaces the text
        // rather than appending to it.
        mHotDateText.setText(mSimpleDateFormat.format(date));
        mHotDateText.setVisibility(View.VISIBLE);

        if(filePath != null) {
            setThumbnail(mHotThumbImage, filePath);
        }
        mHotThumbImage.setVisibility(View.VISIBLE);

        valuesUpdated();
    }

    public void setColdResult(long reportId, String name, Date date, String filePath, T result) {
        Log.d(TAG, "setColdResult(" + reportId + ", " + name + ", " + date.toString() + ", " + filePath + ", " + result.getId() + ")");
        mColdReportId = reportId;
        coldResult = result;

        mColdName = name;
        mColdNameText.setText(name);

        mColdDate = date;
        mColdDateText.setText(mSimpleDateFormat.format(date));
        mColdDateText.setVisibility(View.VISIBLE);

        if(filePath != null) {
            setThumbnail(mColdThumbImage, filePath);
        }
        mColdThumbImage.setVisibility(View.VISIBLE);

        valuesUpdated();
    }

    /**
     * Decoding and scaling happen on a new background thread, and only setImageBitmap is posted
     * back to the UI thread. Each call starts its own thread, so two quick calls can finish in
     * either order.
     */
    private void setThumbnail(final ImageView imageView, final String photoData) {
        final int max = getResources().getDisplayMetrics().densityDpi;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = ImageHelper.readBitmap(photoData);
                final Bitmap finalBitmap = ImageHelper.scaleBitmap(bmp, ImageHelper.getThumbnailSize());

                // If the fragment has been detached while decoding, getActivity is null and the
                // scaled bitmap is dropped rather than posted.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(finalBitmap);
                        }
                    });
                }
            }
        }).start();
    }

    public T getHotResult() {
        return hotResult;
    }

    public T getColdResult() {
        return coldResult;
    }

    /**
     * Returns cold minus hot: a cold offset of 5.0 and a hot offset of 3.5 give 1.5. While either
     * side is missing it returns 0, the same value as two equal results.
     */
    public double getVerticalOffset() {
        if(hotResult != null && coldResult != null) {
            return (coldResult.getVerticalOffset() - hotResult.getVerticalOffset());
        }else {
            return 0.0f;
        }
    }

    /**
     * Same rule as the vertical offset: cold angle minus hot angle, or 0 until both sides are set.
     */
    public double getVerticalAngle(){
        if(hotResult != null && coldResult != null) {
            return (coldResult.getVerticalAngle() - hotResult.getVerticalAngle());
        }else {
            return 0.0f;
        }
    }

    /**
     * Cold horizontal offset minus hot, or 0 while either result is missing.
     */
    public double getHorizontalOffset(){
        if(hotResult != null && coldResult != null) {
            return (coldResult.getHorizontalOffset() - hotResult.getHorizontalOffset());
        }else {
            return 0.0f;
        }
    }

    /**
     * Cold horizontal angle minus hot, or 0 while either result is missing.
     */
    public double getHorizontalAngle(){
        if(hotResult != null && coldResult != null) {
            return (coldResult.getHorizontalAngle() - hotResult.getHorizontalAngle());
        }else {
            return 0.0f;
        }
    }

    public String getHotName() {
        return mHotName;
    }

    public String getColdName() {
        return mColdName;
    }

    public Date getHotDate() {
        return mHotDate;
    }

    public Date getColdDate() {
        return mColdDate;
    }

    public Bitmap getHotThumb() {
        return mHotThumb;
    }

    public Bitmap getColdThumb() {
        return mColdThumb;
    }

    /**
     * Holds the long default of 0 until setHotResult stores a report id.
     */
    public long getHotReportId() {
        return mHotReportId;
    }

    /**
     * Holds 0 until setColdResult stores a report id.
     */
    public long getColdReportId() {
        return mColdReportId;
    }
}
