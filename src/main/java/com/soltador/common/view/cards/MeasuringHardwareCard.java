/*
 * Shows the selected measuring hardware as one summary line built from a model name and two unit
 * serials, and passes taps to a listener. Each setter stores its value and rebuilds the whole line
 * through generateSerialText, but only when the value changed. setNoHardwareSelected clears all
 * three values and always rebuilds. The setters write to a view bound in onViewCreated, so they
 * must be called after the view exists.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

public class MeasuringHardwareCard extends FontHandlingFragment {

    private TextView mSelectHardwareText;

    private TextView mSerialUnitText;

    private String mModel;

    private String mSerialUnitM;

    private String mSerialUnitS;

    public static final String TAG = MeasuringHardwareCard.class.getSimpleName();

    private OnMeasuringHardwareCardChangedListener mOnMeasuringHardwareCardChangedListener;

    public void setListener(OnMeasuringHardwareCardChangedListener listener) {
        mOnMeasuringHardwareCardChangedListener = listener;
    }

    public static MeasuringHardwareCard newInstance() {
        Bundle arguments = new Bundle();
        MeasuringHardwareCard fragment = new MeasuringHardwareCard();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.measuring_hardware_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on the card body reports the card itself. The select-hardware row has its own
        // click listener below, so taps on that row go to onSelectHardware instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMeasuringHardwareCardChangedListener != null) {
                    mOnMeasuringHardwareCardChangedListener.onCardClicked(MeasuringHardwareCard.this);
                }
            }
        });

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);

        // The only text the setters update. It holds the combined model and serial line.
        mSerialUnitText = (TextView) setFont(view.findViewById(R.id.serial_number_text), FontHelper.FontStyle.BOLD);
        setFont(view.findViewById(R.id.select_hardware_text), FontHelper.FontStyle.BOLD);
        view.findViewById(R.id.select_hardware_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMeasuringHardwareCardChangedListener != null) {
                    mOnMeasuringHardwareCardChangedListener.onSelectHardware();
                }
            }
        });
    }

    /**
     * TextUtils.equals handles null, so passing the same string or null twice leaves the text
     * untouched.
     */
    public void setSerialS(String serial) {
        if (!TextUtils.equals(serial, mSerialUnitS)) {
            mSerialUnitS = serial;
            mSerialUnitText.setText(generateSerialText());
        }
    }

    public void setSerialM(String serial) {
        if (!TextUtils.equals(serial, mSerialUnitM)) {
            mSerialUnitM = serial;
            mSerialUnitText.setText(generateSerialText());
        }
    }

    public void setModel(String model) {
        if (!TextUtils.equals(model, mModel)) {
            mModel = model;
            mSerialUnitText.setText(generateSerialText());
        }
    }

    /**
     * Unlike the setters, this rebuilds every time, so the none text is drawn even if nothing was
     * set before.
     */
    public void setNoHardwareSelected() {
        mSerialUnitM = null;
        mSerialUnitS = null;
        mModel = null;

        mSerialUnitText.setText(generateSerialText());
    }

    /**
     * Returns the none string only when all three values are null. Otherwise it formats "model S,
     * M" and puts a dash for each null or empty part. Example: model "A", S null, M "42" gives "A
     * -, 42", while three empty strings give "- -, -" rather than the none text.
     */
    private String generateSerialText() {
        StringBuilder text = new StringBuilder();

        if (mSerialUnitM == null && mSerialUnitS == null && mModel == null) {
            text.append(getResources().getString(R.string.SettingsSelectedHardwareNoneKey));
        } else {
            if (!TextUtils.isEmpty(mModel)) {
                text.append(mModel);
            } else {
                text.append("-");
            }
            text.append(" ");
            if (!TextUtils.isEmpty(mSerialUnitS)) {
                text.append(mSerialUnitS);
            } else {
                text.append("-");
            }
            text.append(", ");
            if (!TextUtils.isEmpty(mSerialUnitM)) {
                text.append(mSerialUnitM);
            } else {
                text.append("-");
            }
        }
        return text.toString();
    }

    public interface OnMeasuringHardwareCardChangedListener {
        void onCardClicked(MeasuringHardwareCard card);
        void onSelectHardware();
    }
}
