/*
 * Shows a card where the user enters four thermal growth target values (a vertical and a
 * horizontal offset and angle) and draws them on coupling diagrams. Values arrive from the host
 * through the public set methods, or from the user through four input fields whose system keyboard
 * is suppressed. When a field gains focus, getKeyboard opens a popup number pad; leaving the field
 * or pressing Enter parses the text, converts it through ValueFormatter and runs the matching
 * private update method. Both paths store the value, copy it into mPaperMachine, rewrite the field
 * text in display format and call invalidatePapers to redraw. Only the private update path
 * notifies the listener. onViewCreated must run before any set, update or focus method, because
 * they use the fields and papers it creates.
 */
package com.soltador.common.view.cards;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.drawable.ThermalGrowthHorizontalPaper;
import com.soltador.common.drawable.ThermalGrowthVerticalPaper;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.util.DecimalFilter;
import com.soltador.objects.Machine;
import com.soltador.utilities.Log;
import com.soltador.utilities.SafeConverter;
import com.soltador.utilities.ValueFormatter;
import com.soltador.utilities.ValueFormatter.DisplayUnit;

/**
 * Created through newInstance. The host registers callbacks with setListener and reads the current
 * values back through the getters.
 */
public class OffLineTargetValuesCard extends FontHandlingFragment {

    /**
     * Callbacks to the host. onFocusChanged fires only when card-level focus flips, and
     * onCardClicked fires on a tap on the card root. The four value callbacks fire only after user
     * entry changes a stored value, never from the public set methods.
     */
    public interface OnOffLineTargetValuesCardChangedListener {
        public void onFocusChanged(boolean hasFocus);
        public void onCardClicked(OffLineTargetValuesCard card);
        void onVerticalOffsetChanged(double verticalOffset);
        void onVerticalAngleChanged(double verticalAngle);
        void onHorizontalOffsetChanged(double horizontalOffset);
        void onHorizontalAngleChanged(double horizontalAngle);
    }

    /**
     * Card-level focus as last reported to the listener. It is only flipped while a listener is
     * set, so with no listener it stays false.
     */
    protected boolean mHasFocus;
    public static final String TAG = "OffLineTargetValuesCard";

    private EditText mVerticalOffsetInput, mVerticalAngleInput;
    private EditText mHorizontalOffsetInput, mHorizontalAngleInput;

    private ThermalGrowthVerticalPaper mVerticalPaper;
    private ImageView mVerticalImage;
    private ImageView mHorizontalImage;
    private ThermalGrowthHorizontalPaper mHorizontalPaper;

    protected Machine mPaperMachine;
    private ValueFormatter mValueFormatter;
    private float mToleranceMaxValue;

    /**
     * NaN marks a value never set, and the getters return NaN until then. Because NaN != NaN is
     * true in Java, the first update or set call always takes its change branch, even when it is
     * given NaN.
     */
    private double mVerticalOffset = Double.NaN;
    private double mVerticalAngle = Double.NaN;
    private double mHorizontalOffset = Double.NaN;
    private double mHorizontalAngle = Double.NaN;
    /**
     * onCreate overwrites this with 2 for metric and 1 for any other unit, so the initializer only
     * matters before onCreate runs.
     */
    private int mMaxFractions = 2; // default is metric
    /**
     * May be null; every call site checks for null before calling it.
     */
    private OnOffLineTargetValuesCardChangedListener mOnOnOffLineTargetValuesCardChangedListener;

    public void setListener(OnOffLineTargetValuesCardChangedListener l) {
        mOnOnOffLineTargetValuesCardChangedListener = l;
    }

    /**
     * Attaches an empty argument Bundle; the card reads no arguments and starts with all four
     * values NaN.
     */
    public static OffLineTargetValuesCard newInstance() {
        Bundle args = new Bundle();
        OffLineTargetValuesCard fragment = new OffLineTargetValuesCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mValueFormatter = ValueFormatter.getInstance(getActivity());

        TypedValue outValue = new TypedValue();
        // The tolerance resource is chosen by the resolved display unit. Either imperial unit
        // (mils or thou) selects the imperial dimension; any other unit selects the metric one.
        // getFloat reads the raw data as a float, so both resources must be stored as float
        // values.
        DisplayUnit unit = mValueFormatter.resolveSystemDefaultUnit(mValueFormatter.getDisplayUnit());
        switch (unit) {
            case IMPERIAL_MILS:
            case IMPERIAL_THOU:
                getResources().getValue(R.dimen.custom_tolerance_max_value_imp, outValue, true);
                break;
            default:
                getResources().getValue(R.dimen.custom_tolerance_max_value_metric, outValue, true);
                break;
        }
        mToleranceMaxValue = outValue.getFloat();

        // Uses the no-argument resolveSystemDefaultUnit and compares it only against METRIC, so
        // both imperial units give 1 fraction digit.
        if (mValueFormatter.resolveSystemDefaultUnit() == DisplayUnit.METRIC) {
            mMaxFractions = 2;
        } else {
            mMaxFractions = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.off_line_target_values_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap anywhere on the card root that no child consumes is reported as onCardClicked with
        // this card.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOnOffLineTargetValuesCardChangedListener != null) {
                    mOnOnOffLineTargetValuesCardChangedListener.onCardClicked(OffLineTargetValuesCard.this);
                }
            }
        });

        // Must run before the row setup, because both papers are handed mPaperMachine there.
        createTemporaryMachine();

        // title
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);

        // Each row is found by its container id, and setupVerticalRow and setupHorizontalRow look
        // up their titles, inputs and paper image inside it.
        setupVerticalRow(view.findViewById(R.id.vertical));
        setupHorizontalRow(view.findViewById(R.id.horizontal));

        setFont(view.findViewById(R.id.hint), FontHelper.FontStyle.LIGHT);
    }

    private void createTemporaryMachine() {
        Log.d(TAG, "createTemporaryMachine() setThermalGrowthVerticalOffset " + mVerticalOffset);
        // Copies the four current fields into a new Machine. On the first view these are all NaN;
        // if the view is created again, the values still held in the fields carry over.
        mPaperMachine = new Machine();
        mPaperMachine.setThermalGrowthVerticalOffset(mVerticalOffset);
        mPaperMachine.setThermalGrowthVerticalAngle(mVerticalAngle);

        mPaperMachine.setThermalGrowthHorizontalOffset(mHorizontalOffset);
        mPaperMachine.setThermalGrowthHorizontalAngle(mHorizontalAngle);
    }

    private void setupVerticalRow(View row) {
        Log.d(TAG, "setupVerticalRow()");
        TextView verticalTitle = (TextView) setFont(row.findViewById(R.id.vertical_title), FontHelper.FontStyle.MEDIUM);
        verticalTitle.setText(getString(R.string.ReportVerticalKey));

        // vertical offset
        TextView verticalOffsetTitle = (TextView) setFont(row.findViewById(R.id.vertical_offset_title), FontHelper.FontStyle.MEDIUM);
        String offsetTitleText = getString(R.string.ReportOffsetKey, mValueFormatter.getOffsetUnit());
        verticalOffsetTitle.setText(offsetTitleText);

        // vertical angle
        TextView verticalAngleTitle = (TextView) setFont(row.findViewById(R.id.vertical_angle_title), FontHelper.FontStyle.MEDIUM);
        String angleTitleText = getString(R.string.ReportAngleKey, mValueFormatter.getAngleUnit());
        verticalAngleTitle.setText(angleTitleText);

        // inputs
        mVerticalOffsetInput = (EditText) setFont(row.findViewById(R.id.vertical_offset_input), FontHelper.FontStyle.MEDIUM);
        // Suppresses the system soft keyboard, so the popup from getKeyboard is the way digits are
        // entered.
        mVerticalOffsetInput.setShowSoftInputOnFocus(false);
        mVerticalOffsetInput.clearFocus();
       // Losing focus commits the entry: the trimmed text is parsed to a float, converted by
       // toOffsetValue and passed to updateVerticalOffsetValue. Gaining focus opens the number pad
       // for this field. In both cases super runs afterwards and updates card-level focus.
       mVerticalOffsetInput.setOnFocusChangeListener(new FocusListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.v(TAG, "onFocusChange() " + hasFocus);
                if (!hasFocus) {
                    String userInput = mVerticalOffsetInput.getText().toString().trim();
                    float value =  SafeConverter.safeStringToFloat(userInput);
                    double offset = mValueFormatter.toOffsetValue(value);
                    updateVerticalOffsetValue(offset);
                } else {
                    mVerticalOffsetInput.setFocusable(true);
                    mVerticalOffsetInput.requestFocus();
                    getKeyboard(mVerticalOffsetInput);
                }
                super.onFocusChange(view, hasFocus);
            }
        });
        // Same commit-on-blur pattern as the offset field, converting the entry with toAngleValue
        // and committing through updateVerticalAngleValue.
        mVerticalAngleInput = (EditText) setFont(row.findViewById(R.id.vertical_angle_input), FontHelper.FontStyle.MEDIUM);
        mVerticalAngleInput.setShowSoftInputOnFocus(false);
        mVerticalAngleInput.clearFocus();
        mVerticalAngleInput.setOnFocusChangeListener(new FocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String userInput = mVerticalAngleInput.getText().toString().trim();
                    float value =  SafeConverter.safeStringToFloat(userInput);
                    double angle = mValueFormatter.toAngleValue(value);
                    updateVerticalAngleValue(angle);
                } else {
                    mVerticalAngleInput.setFocusable(true);
                    mVerticalAngleInput.requestFocus();
                   getKeyboard(mVerticalAngleInput);
                }
                super.onFocusChange(view, hasFocus);
            }
        });
        // Any package name containing "com.soltador.train" skips the vertical paper. mVerticalPaper and
        // mVerticalImage then stay null, and every later use checks for that.
        String packageName = getActivity().getApplication().getPackageName();
        if(packageName.contains("com.soltador.train")){
            // no vertical paper for the train app
            Log.d(TAG,"Train package");
        } else {
            // Both papers draw from the same two coupling bitmaps. Their offset and angle label
            // strings are set to empty here.
            mVerticalPaper = new ThermalGrowthVerticalPaper(BitmapFactory.decodeResource(getResources(), R.drawable.result_koppling),
                    BitmapFactory.decodeResource(getResources(), R.drawable.result_koppling_right),
                    true,
                    false);
            mVerticalPaper.setOffsetString("");
            mVerticalPaper.setAngleString("");

            mVerticalPaper.setMachine(mPaperMachine);
            // These arguments are the same ones invalidatePapers reapplies after every machine
            // swap, so a change here must be matched there.
            mVerticalPaper.setOffset(0, 0, 50, -95, "vr");

            mVerticalImage = (ImageView) row.findViewById(R.id.vertical_paper);
            mVerticalImage.setImageDrawable(mVerticalPaper);
        }
    }

    private void setupHorizontalRow(View row) {
        Log.d(TAG, "setupHorizontalRow()");
        // title
        TextView horizontalTitle = (TextView) setFont(row.findViewById(R.id.horizontal_title), FontHelper.FontStyle.MEDIUM);
        horizontalTitle.setText(getString(R.string.ReportHorizontalKey));

        // horizontal offset
        TextView horizontalOffsetTitle = (TextView) setFont(row.findViewById(R.id.horizontal_offset_title), FontHelper.FontStyle.MEDIUM);
        horizontalOffsetTitle.setText(getString(R.string.ReportOffsetKey, mValueFormatter.getOffsetUnit()));

        // horizontal angle
        TextView horizontalAngleTitle = (TextView) setFont(row.findViewById(R.id.horizontal_angle_title), FontHelper.FontStyle.MEDIUM);
        horizontalAngleTitle.setText(getString(R.string.ReportAngleKey, mValueFormatter.getAngleUnit()));

        // input
        mHorizontalOffsetInput = (EditText) setFont(row.findViewById(R.id.horizontal_offset_input), FontHelper.FontStyle.MEDIUM);
        mHorizontalOffsetInput.setShowSoftInputOnFocus(false);
        mHorizontalOffsetInput.clearFocus();
        // Same commit-on-blur and open-pad-on-focus pattern as the vertical offset field,
        // committing through updateHorizontalOffsetValue.
        mHorizontalOffsetInput.setOnFocusChangeListener(new FocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String userInput = mHorizontalOffsetInput.getText().toString().trim();
                    float value =  SafeConverter.safeStringToFloat(userInput);
                    double offset = mValueFormatter.toOffsetValue(value);
                    updateHorizontalOffsetValue(offset);
                } else {
                    mHorizontalOffsetInput.setFocusable(true);
                    mHorizontalOffsetInput.requestFocus();
                    getKeyboard(mHorizontalOffsetInput);
                }
                super.onFocusChange(view, hasFocus);
            }
        });

        mHorizontalAngleInput = (EditText) setFont(row.findViewById(R.id.horizontal_angle_input), FontHelper.FontStyle.MEDIUM);
        mHorizontalAngleInput.setShowSoftInputOnFocus(false);
        mHorizontalAngleInput.clearFocus();
        // Commits through updateHorizontalAngleValue on focus loss, like the other three fields.
        mHorizontalAngleInput.setOnFocusChangeListener(new FocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String userInput = mHorizontalAngleInput.getText().toString().trim();
                    float value =  SafeConverter.safeStringToFloat(userInput);
                    double angle = mValueFormatter.toAngleValue(value);
                    updateHorizontalAngleValue(angle);
                } else {
                    mHorizontalAngleInput.setFocusable(true);
                    mHorizontalAngleInput.requestFocus();
                    getKeyboard(mHorizontalAngleInput);
                }
                super.onFocusChange(view, hasFocus);
            }
        });
        // A DONE action while this field has focus commits the angle without leaving the field.
        // Returning false leaves the action to the default handling as well.
        mHorizontalAngleInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (mHorizontalAngleInput.hasFocus()
                                && actionId == EditorInfo.IME_ACTION_DONE) {
                            String userInput = mHorizontalAngleInput.getText()
                                    .toString().trim();
                            float value =  SafeConverter.safeStringToFloat(userInput);
                            double angle = mValueFormatter.toAngleValue(value);
                            updateHorizontalAngleValue(angle);
                        }
                        return false;
                    }
                });

        // Unlike the vertical paper, this one is always created, so invalidatePapers uses it and
        // its image without a null check.
        mHorizontalPaper = new ThermalGrowthHorizontalPaper(BitmapFactory.decodeResource(getResources(), R.drawable.result_koppling),
                BitmapFactory.decodeResource(getResources(), R.drawable.result_koppling_right),
                true,
                false);

        mHorizontalPaper.setOffsetString("");
        mHorizontalPaper.setAngleString("");

        mHorizontalPaper.setMachine(mPaperMachine);
        mHorizontalPaper.setOffset(0, 0, 50, -95, "hr");

        mHorizontalImage = (ImageView) row.findViewById(R.id.horizontal_paper);
        mHorizontalImage.setImageDrawable(mHorizontalPaper);
    }

    /**
     * Commit path for user entry. Order: store, copy into mPaperMachine, notify the listener,
     * write back the formatted text, redraw. Example: with NaN stored, a commit that converts to
     * 0.5 passes 0.5 != NaN, stores 0.5 and sends onVerticalOffsetChanged(0.5). Committing 0.5
     * again changes nothing and sends no callback.
     */
    private void updateVerticalOffsetValue(double value) {
        Log.d(TAG, "updateVerticalOffsetValue(" + value + ")");
        if (value != mVerticalOffset) {
            mVerticalOffset = value;
            mPaperMachine.setThermalGrowthVerticalOffset(mVerticalOffset);

            if (mOnOnOffLineTargetValuesCardChangedListener != null) {
                mOnOnOffLineTargetValuesCardChangedListener.onVerticalOffsetChanged(mVerticalOffset);
            }
            // setText does not fire the focus listener, so rewriting the field cannot loop back
            // into this method.
            String formattedEntry = mValueFormatter.fromOffsetValue(mVerticalOffset, false);
            mVerticalOffsetInput.setText(formattedEntry);
            invalidatePapers();
        }
    }

    /**
     * Same flow as updateVerticalOffsetValue for the vertical angle, reporting through
     * onVerticalAngleChanged and formatting with fromAngleValue.
     */
    private void updateVerticalAngleValue(double value) {
        Log.d(TAG, "updateVerticalAngleValue(" + value + ")");
        if (value != mVerticalAngle) {
            mVerticalAngle = value;
            mPaperMachine.setThermalGrowthVerticalAngle(mVerticalAngle);

            if (mOnOnOffLineTargetValuesCardChangedListener != null) {
                mOnOnOffLineTargetValuesCardChangedListener.onVerticalAngleChanged(mVerticalAngle);
            }
            String formattedEntry = mValueFormatter.fromAngleValue(mVerticalAngle, false);
            mVerticalAngleInput.setText(formattedEntry);
            invalidatePapers();
        }
    }

    /**
     * Same flow as updateVerticalOffsetValue for the horizontal offset, reporting through
     * onHorizontalOffsetChanged.
     */
    private void updateHorizontalOffsetValue(double value) {
        Log.d(TAG, "updateHorizontalOffsetValue(" + value + ")");
        if (value != mHorizontalOffset) {
            mHorizontalOffset = value;
            mPaperMachine.setThermalGrowthHorizontalOffset(mHorizontalOffset);

            if (mOnOnOffLineTargetValuesCardChangedListener != null) {
                mOnOnOffLineTargetValuesCardChangedListener.onHorizontalOffsetChanged(mHorizontalOffset);
            }
            String formattedEntry = mValueFormatter.fromOffsetValue(mHorizontalOffset, false);
            mHorizontalOffsetInput.setText(formattedEntry);
            invalidatePapers();
        }
    }

    /**
     * Same flow as updateVerticalOffsetValue for the horizontal angle, reporting through
     * onHorizontalAngleChanged.
     */
    private void updateHorizontalAngleValue(double value) {
        Log.d(TAG, "updateHorizontalAngleValue(" + value + ")");
        if (value != mHorizontalAngle) {
            mHorizontalAngle = value;
            mPaperMachine.setThermalGrowthHorizontalAngle(mHorizontalAngle);

            if (mOnOnOffLineTargetValuesCardChangedListener != null) {
                mOnOnOffLineTargetValuesCardChangedListener.onHorizontalAngleChanged(mHorizontalAngle);
            }
            String formattedEntry = mValueFormatter.fromAngleValue(mHorizontalAngle, false);
            mHorizontalAngleInput.setText(formattedEntry);
            invalidatePapers();
        }
    }

    /**
     * Builds a new Machine from the four fields on every call and hands it to both papers. After
     * the first call, the papers draw from that Machine rather than mPaperMachine. setOffset is
     * reapplied after each setMachine with the setup arguments, then the image views are
     * invalidated so they redraw. The horizontal objects are used without checks, so this must not
     * run before setupHorizontalRow.
     */
    protected void invalidatePapers() {
        // create temp machine to refrain from messing with actual machine
        Log.d(TAG, "invalidatePapers()");

        Machine tempMachine = new Machine();
        tempMachine.setThermalGrowthVerticalOffset(mVerticalOffset);
        tempMachine.setThermalGrowthVerticalAngle(mVerticalAngle);
        tempMachine.setThermalGrowthHorizontalOffset(mHorizontalOffset);
        tempMachine.setThermalGrowthHorizontalAngle(mHorizontalAngle);

        // the vertical paper does not exist in the train app
        if (mVerticalPaper != null) {
            mVerticalPaper.setMachine(tempMachine);
        }
        mHorizontalPaper.setMachine(tempMachine);

        if (mVerticalPaper != null) {
            mVerticalPaper.setOffset(0, 0, 50, -95, "vr");
        }
        mHorizontalPaper.setOffset(0, 0, 50, -95, "hr");

        if (mVerticalImage != null) {
            mVerticalImage.invalidate();
        }
        mHorizontalImage.invalidate();
    }

    /**
     * Host-side path. It stores and displays a value without calling the listener, so a host that
     * echoes a reported value back gets no second callback. A repeated call with the same stored
     * value does nothing. It writes to the input field, so the view must exist.
     */
    public void setVerticalOffsetValue(double verticalOffset) {
        Log.d(TAG, "setVerticalOffsetValue(" + verticalOffset + ")");

        if (verticalOffset != mVerticalOffset) {
            mVerticalOffset = verticalOffset;
            String formattedEntry = mValueFormatter.fromOffsetValue(verticalOffset, false);
            mVerticalOffsetInput.setText(formattedEntry);

            mPaperMachine.setThermalGrowthVerticalOffset(mVerticalOffset);
            invalidatePapers();
        }
    }

    /**
     * Host-side counterpart of updateVerticalAngleValue. It works the same way as
     * setVerticalOffsetValue and sends no callback.
     */
    public void setVerticalAngleValue(double verticalAngle) {
        Log.d(TAG, "setVerticalAngleValue(" + verticalAngle + ")");
        if (verticalAngle != mVerticalAngle) {
            mVerticalAngle = verticalAngle;
            String formattedEntry = mValueFormatter.fromAngleValue(verticalAngle, false);
            mVerticalAngleInput.setText(formattedEntry);

            mPaperMachine.setThermalGrowthVerticalAngle(mVerticalAngle);
            invalidatePapers();
        }
    }

    /**
     * Host-side counterpart of updateHorizontalOffsetValue. It works the same way as
     * setVerticalOffsetValue and sends no callback.
     */
    public void setHorizontalOffsetValue(double horizontalOffset) {
        Log.d(TAG, "setHorizontalOffsetValue(" + horizontalOffset + ")");

        if (horizontalOffset != mHorizontalOffset) {
            mHorizontalOffset = horizontalOffset;
            String formattedEntry = mValueFormatter.fromOffsetValue(horizontalOffset, false);
            mHorizontalOffsetInput.setText(formattedEntry);

            mPaperMachine.setThermalGrowthHorizontalOffset(mHorizontalOffset);
            invalidatePapers();
        }
    }

    /**
     * Host-side counterpart of updateHorizontalAngleValue. It works the same way as
     * setVerticalOffsetValue and sends no callback.
     */
    public void setHorizontalAngleValue(double horizontalAngle) {
        Log.d(TAG, "setHorizontalAngleValue(" + horizontalAngle + ")");
        if (horizontalAngle != mHorizontalAngle) {
            mHorizontalAngle = horizontalAngle;
            String formattedEntry = mValueFormatter.fromAngleValue(horizontalAngle, false);
            mHorizontalAngleInput.setText(formattedEntry);

            mPaperMachine.setThermalGrowthHorizontalAngle(mHorizontalAngle);
            invalidatePapers();
        }
    }


    /**
     * Shared base for the four input focus listeners. It records which input has focus and
     * reports focus changes for the card as a whole, firing onFocusChanged only when mHasFocus
     * actually flips.
     */
    public class FocusListener implements View.OnFocusChangeListener {

        /**
         * Each input gets its own anonymous subclass instance. In any one instance, only the flag
         * for its attached view ever changes, so the OR below follows that single input.
         */
        protected boolean mVerticalOffsetHasFocus = false;
        protected boolean mVerticalAngleHasFocus = false;
        protected boolean mHorizontalOffsetHasFocus = false;
        protected boolean mHorizontalAngleHasFocus = false;

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Views with any other id change no flag, and the OR below then reflects only the
            // flags set earlier.
            if (view.getId() == R.id.vertical_offset_input) {
                mVerticalOffsetHasFocus = hasFocus;
            } else if (view.getId() == R.id.vertical_angle_input) {
                mVerticalAngleHasFocus = hasFocus;
            } else if (view.getId() == R.id.horizontal_offset_input) {
                mHorizontalOffsetHasFocus = hasFocus;
            } else if (view.getId() == R.id.horizontal_angle_input) {
                mHorizontalAngleHasFocus = hasFocus;
            }

            if (mVerticalOffsetHasFocus || mVerticalAngleHasFocus || mHorizontalOffsetHasFocus || mHorizontalAngleHasFocus) {
                // mHasFocus belongs to the fragment and is shared by all four listener instances.
                // The callback fires only on a false-to-true or true-to-false change, and only
                // while a listener is set.
                if (mOnOnOffLineTargetValuesCardChangedListener != null && !mHasFocus) {
                    mHasFocus = true;
                    mOnOnOffLineTargetValuesCardChangedListener.onFocusChanged(mHasFocus);
                }
            } else {
                if (mOnOnOffLineTargetValuesCardChangedListener != null && mHasFocus) {
                    mHasFocus = false;
                    mOnOnOffLineTargetValuesCardChangedListener.onFocusChanged(mHasFocus);
                }
            }
        }
    }

    /**
     * Returns the card-level flag kept by FocusListener, not whether any view currently holds
     * focus.
     */
    public boolean hasFocus() {
        return mHasFocus;
    }

    /**
     * Returns the stored value, which is the result of toOffsetValue or toAngleValue for user
     * entry or the raw argument for a set call. Returns NaN until a value is set.
     */
    public double getVerticalOffset() {
        return mVerticalOffset;
    }

    public double getVerticalAngle() {
        return mVerticalAngle;
    }

    public double getHorizontalOffset() {
        return mHorizontalOffset;
    }

    public double getHorizontalAngle() {
        return mHorizontalAngle;
    }

    /**
     * Clearing a focused input runs that input's focus-loss branch, which commits its current
     * text. Inputs that do not have focus are left as they are.
     */
    public void clearAllFocus() {
        if (mVerticalOffsetInput.hasFocus()) {
            mVerticalOffsetInput.clearFocus();
        }

        if (mVerticalAngleInput.hasFocus()) {
            mVerticalAngleInput.clearFocus();
        }

        if (mHorizontalOffsetInput.hasFocus()) {
            mHorizontalOffsetInput.clearFocus();
        }

        if (mHorizontalAngleInput.hasFocus()) {
            mHorizontalAngleInput.clearFocus();
        }
    }

    /**
     * Opens a number-pad popup for et. A StringBuilder buffer, edited by each key, is mirrored
     * into the popup's own edit text. Enter parses that text, commits it to the field that et
     * refers to, redraws and clears et's focus. Touching outside the popup dismisses it without
     * committing anything.
     */
    public void getKeyboard(EditText et) {
        Log.d(TAG, "hasFocus true mVerticalAngleInput");

        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.custom_keyboard, null);
        final PopupWindow popupWindow;
        // The isMobile resource selects a fixed 550 by 700 pixel popup; otherwise the popup wraps
        // its content. The final true makes the popup focusable.
        if (getActivity().getResources().getBoolean(R.bool.isMobile)) {
            Log.d(TAG, "isMobile");
            popupWindow = new PopupWindow(
                    popupView, 550, 700, true);
        } else {
            Log.d(TAG, "isTablet");
            popupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        popupWindow.getContentView();
        // The popup is anchored to mVerticalOffsetInput whichever field opened it. It is shifted
        // left by the content's measured width and up by the anchor's height.
        int xOffset = -popupWindow.getContentView()
                .getMeasuredWidth();
        int yOffset = -mVerticalOffsetInput.getHeight();
        Log.d(TAG, "position non zero " + xOffset + " " + yOffset);
        popupWindow.showAsDropDown(mVerticalOffsetInput, xOffset, yOffset);

        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // ACTION_OUTSIDE dismisses the popup and consumes the event. Every other event returns
        // false, so it reaches the keypad buttons.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "event " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Log.d(TAG, "event inside if");
                    popupWindow.dismiss();
                    return true;
                } else {
                    Log.d(TAG, "event else " + event.getAction());
                    return false;
                }
            }
        });
        Button button_7 = (Button) popupView.findViewById(R.id.button_7);
        Button button_8 = (Button) popupView.findViewById(R.id.button_8);
        Button button_9 = (Button) popupView.findViewById(R.id.button_9);

        Button button_4 = (Button) popupView.findViewById(R.id.button_4);
        Button button_5 = (Button) popupView.findViewById(R.id.button_5);
        Button button_6 = (Button) popupView.findViewById(R.id.button_6);

        Button button_1 = (Button) popupView.findViewById(R.id.button_1);
        Button button_2 = (Button) popupView.findViewById(R.id.button_2);
        Button button_3 = (Button) popupView.findViewById(R.id.button_3);

        Button button_0 = (Button) popupView.findViewById(R.id.button_0);
        Button button_enter = (Button) popupView.findViewById(R.id.button_enter);
        Button button_clear = (Button) popupView.findViewById(R.id.button_clear);
        Button button_delete = (Button) popupView.findViewById(R.id.button_delete);
        Button button_decimal_point = (Button) popupView.findViewById(R.id.button_decimal_point);
        final PopupWindow window = popupWindow;
        Button button_minus = (Button) popupView.findViewById(R.id.button_minus);
        Button button_plus = (Button) popupView.findViewById(R.id.button_plus);

        final EditText editText = (EditText) popupView.findViewById(R.id.keyboard_edittext);
        // TYPE_NULL keeps the soft keyboard from editing this text, so text only enters through
        // setText from the buffer.
        editText.setInputType(InputType.TYPE_NULL);
        // The DecimalFilter is attached as a text watcher. The two branches differ only in its
        // last flag: true for metric, false otherwise.
        DecimalFilter filter = null;
        if (!isMetric()) {
            Log.d(TAG, "not metric ");
            filter = new DecimalFilter(editText, getActivity(), false);
            editText.addTextChangedListener(filter);
        } else {
            Log.d(TAG, "metric ");
            filter = new DecimalFilter(editText, getActivity(), true);
            editText.addTextChangedListener(filter);
        }
        // Each key edits this buffer and then copies it whole into editText. A new buffer is made
        // for each popup, so digits from an earlier popup do not carry over.
        final StringBuilder stringBuilder = new StringBuilder();
        button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "stringbuilder length " + stringBuilder.length());
                int length = stringBuilder.length();
                // On an empty buffer the delete key does nothing. A lone leading '-' is removed
                // like any other last character.
                if (length > 0) {
                    stringBuilder.deleteCharAt(length - 1);
                    editText.setText(stringBuilder);
                }

            }
        });
        button_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "v plus");
                // Only the minus key adds '-', and always at index 0, so any '-' is the first
                // character and removing index 0 drops it. Example: '12.5', then minus gives
                // '-12.5', then plus gives '12.5'.
                if (stringBuilder.toString().contains("-")) {
                    Log.d(TAG, "v plus inside if");
                    stringBuilder.deleteCharAt(0);// remove the leading minus sign
                    editText.setText(stringBuilder);
                } else {
                    Log.d(TAG, "v plus else");
                }
            }
        });
        button_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts the sign only once, so pressing minus on '-3' leaves it unchanged.
                if (!stringBuilder.toString().contains("-")) {
                    stringBuilder.insert(0, "-");// minus sign if it doesn't exist
                    editText.setText(stringBuilder);
                }

            }
        });
        button_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // append(int) adds the digit's decimal text, so this key appends '8'.
                stringBuilder.append(8);
                editText.setText(stringBuilder);
            }
        });
        button_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(9);
                editText.setText(stringBuilder);
            }
        });
        button_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(4);
                editText.setText(stringBuilder);
            }
        });
        button_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(5);
                editText.setText(stringBuilder);
            }
        });
        button_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(6);
                editText.setText(stringBuilder);
            }
        });
        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(3);
                editText.setText(stringBuilder);
            }
        });
        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(2);
                editText.setText(stringBuilder);
            }
        });
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(1);
                editText.setText(stringBuilder);
            }
        });
        button_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(0);
                editText.setText(stringBuilder);
            }
        });
        button_decimal_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(".");
                editText.setText(stringBuilder);
            }
        });
        button_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empties the buffer and the popup's displayed text; the target field is untouched
                // until Enter.
                stringBuilder.setLength(0);
                editText.setText(stringBuilder);
            }
        });
        button_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "stringbuilder " + stringBuilder.toString() + " edittext " + editText.getText().toString());
                // The popup is dismissed first. Then the text in editText is parsed (the text
                // after the DecimalFilter watcher has seen it, not the raw buffer) and committed
                // to the field that et matches by reference.
                window.dismiss();
                if (et == mVerticalOffsetInput) {
                    String userInput = editText.getText().toString().trim();
                    float value = SafeConverter.safeStringToFloat(userInput);
                    double offset = mValueFormatter.toOffsetValue(value);
                    updateVerticalOffsetValue(offset);
                    // This setText also covers a value equal to the stored one, where the update
                    // method skips its own rewrite, so the field always ends up showing the
                    // formatted value.
                    String formattedEntry = mValueFormatter.fromOffsetValue(offset, false);
                    mVerticalOffsetInput.setText(formattedEntry);
                } else if (et == mVerticalAngleInput) {
                    String userInput = editText.getText().toString().trim();
                    float value = SafeConverter.safeStringToFloat(userInput);
                    double angle = mValueFormatter.toAngleValue(value);
                    updateVerticalAngleValue(angle);
                    String formattedEntry = mValueFormatter.fromAngleValue(angle, false);
                    mVerticalAngleInput.setText(formattedEntry);
                } else if (et == mHorizontalOffsetInput) {
                    String userInput = editText.getText().toString().trim();
                    float value = SafeConverter.safeStringToFloat(userInput);
                    double offset = mValueFormatter.toOffsetValue(value);
                    updateHorizontalOffsetValue(offset);
                    String formattedEntry = mValueFormatter.fromOffsetValue(offset, false);
                    mHorizontalOffsetInput.setText(formattedEntry);
                } else if (et == mHorizontalAngleInput) {
                    String userInput = editText.getText().toString().trim();
                    float value = SafeConverter.safeStringToFloat(userInput);
                    double angle = mValueFormatter.toAngleValue(value);
                    updateHorizontalAngleValue(angle);
                    String formattedEntry = mValueFormatter.fromAngleValue(angle, false);
                    mHorizontalAngleInput.setText(formattedEntry);
                }
                invalidatePapers();
                // Clearing et's focus runs its focus-loss branch, which parses the now-formatted
                // field text and calls the matching update method once more.
                et.clearFocus();
                // Empties the buffer; the popup it fed has already been dismissed.
                stringBuilder.setLength(0);
            }
        });
        button_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(7);
                editText.setText(stringBuilder);
            }
        });
        Log.d(TAG, "hasFocus true vertical angle");
    }

    /**
     * Same test onCreate uses for mMaxFractions, with the formatter fetched fresh from the
     * activity.
     */
    private boolean isMetric() {
        return ValueFormatter.getInstance(getActivity())
                .resolveSystemDefaultUnit()
                == DisplayUnit.METRIC;
    }

    /**
     * On DONE, clears v's focus and consumes the action. On an input with a FocusListener, that
     * loss of focus commits the entered text. Other actions return false and get the default
     * handling.
     */
    private void setDoneBehavior(EditText et) {
        Log.d(TAG, "setDoneBehavior ");
        et.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            v.clearFocus();
                            return true;
                        }
                        return false;
                    }
                });
    }
}
