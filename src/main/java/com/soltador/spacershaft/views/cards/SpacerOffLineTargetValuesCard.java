/*
 * Implements a card fragment where the user enters the A and B angles of a spacer shaft for the
 * vertical and horizontal directions, converts them to and from an overall offset and angle, and
 * draws the result on two thermal-growth drawables. Angle entry uses a custom popup number pad
 * opened from focus changes, and the committed value flows through an update method that writes a
 * GlobalVariables field, recomputes offset and angle from the spacer length, notifies the listener
 * and redraws. The public offset and angle setters run the reverse path: they derive the A and B
 * angles with SpacerCalculation, refill the four inputs and the GlobalVariables fields, then
 * redraw. The view-dependent methods need onViewCreated to have run first, because they use the
 * inputs and papers created there.
 */
package com.soltador.spacershaft.views.cards;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltador.calculation.SpacerCalculation;
import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.util.DecimalFilter;
import com.soltador.drawable.ThermalGrowthHorizontalPaper;
import com.soltador.drawable.ThermalGrowthVerticalPaper;
import com.soltador.spacershaft.objects.GlobalVariables;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.utilities.Log;
import com.soltador.utilities.SafeConverter;
import com.soltador.utilities.ValueFormatter;

/**
 * Holds the vertical and horizontal offset, angle, A angle and B angle as fields, together with
 * the spacer length. Every calculation and redraw reads from these fields.
 */
public class SpacerOffLineTargetValuesCard extends FontHandlingFragment
{
    public static final String TAG = "SpacerOffLineTargetValuesCard";

    /**
     * These are the last two arguments to setAngles for the tablet layout and for the horizontal
     * paper at setup. For example, the tablet vertical paper gets 50 and -135 + -30 = -165.
     */
    private static final int X_OFFSET = 50;
    private static final int EXTRA_VERTICAL_Y_OFFSET = -30;
    private static final int Y_OFFSET = -135;

    /**
     * Only the update*AngleValue methods fire the angle callbacks, which happens when the user
     * commits a value. The public set*Value setters and calculateSpacerAngles change the same
     * angles without any callback.
     */
    public interface OnSpacerOffLineTargetValuesCardChangedListener
    {
        void onCardClicked(SpacerOffLineTargetValuesCard card);
        void onFocusChanged(boolean hasFocus);
        void onVerticalAAngleChanged(double angle);
        void onVerticalBAngleChanged(double angle);
        void onHorizontalAAngleChanged(double angle);
        void onHorizontalBAngleChanged(double angle);
    }

    // References to sub components of the card
    private ValueFormatter mValueFormatter;
    private ImageView mVerticalImage;
    private EditText mVerticalAInput;
    private EditText mVerticalBInput;
    private ImageView mHorizontalImage;
    private EditText mHorizontalAInput;
    private EditText mHorizontalBInput;

    private OnSpacerOffLineTargetValuesCardChangedListener mOnSpacerOffLineTargetValuesCardChangedListener;

    // Our drawing component
    private ThermalGrowthVerticalPaper mVerticalPaper;
    private SpacerMachine mPaperMachine;
    private ThermalGrowthHorizontalPaper mHorizontalPaper;

    /**
     * Loaded in onCreate from a dimension resource chosen by the resolved unit system.
     */
    private float mToleranceMaxValue;

    // Length of the spacer shaft
    private double mSpacerLength;

    // Data values
    private double mVerticalOffset = Double.NaN;
    private double mVerticalAAngle = Double.NaN;
    private double mVerticalBAngle = Double.NaN;
    private double mVerticalAngle = Double.NaN;
    private double mHorizontalOffset = Double.NaN;
    private double mHorizontalAngle = Double.NaN;
    private double mHorizontalAAngle = Double.NaN;
    private double mHorizontalBAngle = Double.NaN;

    /**
     * One flag for the whole card, shared by all FocusListener instances. It changes only on a
     * transition, so the listener is not told about focus twice in a row.
     */
    protected boolean mHasFocus;
    private int mMaxFractions = 2;

    /**
     * A null listener is allowed. Every callback site checks for null first.
     */
    public void setListener(OnSpacerOffLineTargetValuesCardChangedListener listener)
    {
        mOnSpacerOffLineTargetValuesCardChangedListener = listener;
    }

    /**
     * Tracks which of four input ids has focus and reports card focus changes to the
     * listener only on transitions.
     */
    public class FocusListener implements View.OnFocusChangeListener
    {
        /**
         * Each anonymous subclass below is attached to a single input, so in any one instance only
         * the flag matching that input's id ever changes.
         */
        protected boolean mVerticalOffsetHasFocus = false;
        protected boolean mVerticalAngleHasFocus = false;
        protected boolean mHorizontalOffsetHasFocus = false;
        protected boolean mHorizontalAngleHasFocus = false;

        /**
         * A matching id sets its flag to hasFocus, and views with any other id leave the flags as
         * they are.
         */
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == com.soltador.spacershaft.R.id.vertical_a_angle_input) {
                mVerticalOffsetHasFocus = hasFocus;
            } else if (v.getId() == com.soltador.spacershaft.R.id.vertical_b_angle_input) {
                mVerticalAngleHasFocus = hasFocus;
            } else if (v.getId() == com.soltador.spacershaft.R.id.horizontal_a_angle_input) {
                mHorizontalOffsetHasFocus = hasFocus;
            } else if (v.getId() == com.soltador.spacershaft.R.id.horizontal_b_angle_input) {
                mHorizontalAngleHasFocus = hasFocus;
            }


            // Reports a change only when the card-level mHasFocus differs from the computed state.
            // Example: if an instance sees its view lose focus while mHasFocus is true, it sets
            // mHasFocus to false and calls onFocusChanged(false) once. If mHasFocus is already
            // false, nothing happens. With no listener set, mHasFocus is never updated.
            if (mVerticalOffsetHasFocus || mVerticalAngleHasFocus || mHorizontalOffsetHasFocus || mHorizontalAngleHasFocus) {
                if ((mOnSpacerOffLineTargetValuesCardChangedListener != null) && (!mHasFocus)) {
                    mHasFocus = true;
                    mOnSpacerOffLineTargetValuesCardChangedListener.onFocusChanged(mHasFocus);
                }
            } else {
                if ((mOnSpacerOffLineTargetValuesCardChangedListener != null) && (mHasFocus)) {
                    mHasFocus = false;
                    mOnSpacerOffLineTargetValuesCardChangedListener.onFocusChanged(mHasFocus);
                }
            }
        }
    }

    /**
     * Stores the length and redraws. The offsets and angles are not recalculated here, so new
     * values based on this length appear only after the next update or setter call. Call this only
     * after onViewCreated, because invalidatePapers uses the papers and image views.
     */
    public void setLengthSpacer(double lengthSpacer)
    {
        mSpacerLength = lengthSpacer;

        invalidatePapers();
    }


    /**
     * The arguments Bundle is empty. Nothing in this class reads it.
     */
    public static SpacerOffLineTargetValuesCard newInstance()
    {
        Bundle args = new Bundle();

        SpacerOffLineTargetValuesCard fragment = new SpacerOffLineTargetValuesCard();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The ValueFormatter is fetched here because onViewCreated and every conversion in this
        // class use mValueFormatter.
        mValueFormatter = ValueFormatter.getInstance(getActivity());
        TypedValue typedValue = new TypedValue();

        ValueFormatter.DisplayUnit displayUnit = mValueFormatter.getDisplayUnit();
        ValueFormatter.DisplayUnit systemDefaultUnit = mValueFormatter.resolveSystemDefaultUnit(displayUnit);

        // Both imperial units read the same imperial dimension. METRIC and any other unit fall
        // through to the metric dimension.
        switch (systemDefaultUnit) {
            case IMPERIAL_MILS:
                getResources().getValue(R.dimen.custom_tolerance_max_value_imp, typedValue, true);
                break;

            case IMPERIAL_THOU:
                getResources().getValue(R.dimen.custom_tolerance_max_value_imp, typedValue, true);
                break;

            case METRIC:
            default:
                getResources().getValue(R.dimen.custom_tolerance_max_value_metric, typedValue, true);
        }
        mToleranceMaxValue = typedValue.getFloat();

        // Two fraction digits for metric, one for either imperial unit.
        if (mValueFormatter.resolveSystemDefaultUnit() == ValueFormatter.DisplayUnit.METRIC) {
            mMaxFractions = 2;
        } else {
            mMaxFractions = 1;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(com.soltador.spacershaft.R.layout.spacer_off_line_target_values_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Register for click events
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnSpacerOffLineTargetValuesCardChangedListener != null) {
                    mOnSpacerOffLineTargetValuesCardChangedListener.onCardClicked(SpacerOffLineTargetValuesCard.this);
                }
            }
        });

        // This machine is given to both papers during setup. The offset and angle setters and
        // calculateOffsetAngleFromSpacerAngles keep it in sync. invalidatePapers later gives the
        // papers a fresh machine built from the fields.
        mPaperMachine = new SpacerMachine();
        mPaperMachine.setLengthCoupling(mPaperMachine.getLengthCoupling());

        // Set up text fields
        setFont(view.findViewById(com.soltador.spacershaft.R.id.title), FontHelper.FontStyle.MEDIUM);
        // Both rows must be set up before any update or setter runs, because those methods use the
        // inputs and papers created in these calls.
        setupVerticalRow(view.findViewById(com.soltador.spacershaft.R.id.vertical));
        setupHorizontalRow(view.findViewById(com.soltador.spacershaft.R.id.horizontal));
        setFont(view.findViewById(com.soltador.spacershaft.R.id.hint), FontHelper.FontStyle.LIGHT);
    }

    private void setupVerticalRow(View view)
    {
        TextView textView = (TextView) setFont(view.findViewById(com.soltador.spacershaft.R.id.vertical_title), FontHelper.FontStyle.MEDIUM);
        textView.setText(getString(R.string.ReportVerticalKey));

        textView = (TextView) setFont(view.findViewById(com.soltador.spacershaft.R.id.vertical_a_angle_title), FontHelper.FontStyle.MEDIUM);
        textView.setText(getString(com.soltador.spacershaft.R.string.ResultAAngleKey) + " (" + mValueFormatter.getAngleUnit() + ")");

        textView = (TextView) setFont(view.findViewById(com.soltador.spacershaft.R.id.vertical_b_angle_title), FontHelper.FontStyle.MEDIUM);
        textView.setText(getString(com.soltador.spacershaft.R.string.ResultBAngleKey) + " (" + mValueFormatter.getAngleUnit() + ")");

        mVerticalImage = (ImageView) view.findViewById(com.soltador.spacershaft.R.id.vertical_paper);

        mVerticalAInput = (EditText) setFont(view.findViewById(com.soltador.spacershaft.R.id.vertical_a_angle_input), FontHelper.FontStyle.MEDIUM);
        // With the system soft keyboard suppressed and the cursor hidden, input reaches this field
        // only through the popup from getKeyboard or through setText.
        mVerticalAInput.setShowSoftInputOnFocus(false);
        mVerticalAInput.setCursorVisible(false);
        mVerticalAInput.setOnFocusChangeListener(new FocusListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, the current text is parsed and converted to an angle, then
                // committed through the update method. That method does nothing beyond the
                // GlobalVariables write if the value has not changed.
                if (!hasFocus) {

                    String verticalAValueString = mVerticalAInput.getText().toString().trim();
                    double verticalAValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(verticalAValueString));

                    updateVerticalAAngleValue(verticalAValue);
                }else {
                    // On focus gain, the popup number pad opens for this input.
                    mVerticalAInput.setFocusable(true);
                    mVerticalAInput.requestFocus();
                    getKeyboard(mVerticalAInput);


                }

                // Runs after the field-specific handling so that the card-level focus flags and
                // the listener callback reflect this event.
                super.onFocusChange(v, hasFocus);
            }
        });

        mVerticalBInput = (EditText) setFont(view.findViewById(com.soltador.spacershaft.R.id.vertical_b_angle_input), FontHelper.FontStyle.MEDIUM);
        mVerticalBInput.setShowSoftInputOnFocus(false);
        mVerticalBInput.setCursorVisible(false);
        mVerticalBInput.setOnFocusChangeListener(new FocusListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    String verticalAValueString = mVerticalBInput.getText().toString().trim();
                    double verticalAValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(verticalAValueString));

                    updateVerticalBAngleValue(verticalAValue);
                }else {
                    mVerticalBInput.setFocusable(true);
                    mVerticalBInput.requestFocus();
                    getKeyboard(mVerticalBInput);


                }


                super.onFocusChange(v, hasFocus);
            }
        });


        // The third-from-last bitmap is the shared left coupling resource. The two boolean
        // arguments are passed unchanged to ThermalGrowthVerticalPaper, and the same values are
        // used for the horizontal paper.
        mVerticalPaper = new ThermalGrowthVerticalPaper(
                BitmapFactory.decodeResource(getResources(), com.soltador.spacershaft.R.drawable.result_koppling),
                BitmapFactory.decodeResource(getResources(), R.drawable.result_koppling_right),
                BitmapFactory.decodeResource(getResources(), com.soltador.spacershaft.R.drawable.result_spacer),
                true,
                false);
        // Empty strings are given for the offset and angle text on the paper.
        mVerticalPaper.setOffsetString("");
        mVerticalPaper.setAngleString("");
        mVerticalPaper.setMachine(mPaperMachine);

        // The resource bool isMobile selects the placement. On a phone, the vertical paper starts
        // at 50 and -1000, and invalidatePapers later moves it to 300 and -300.
        if(getResources().getBoolean(R.bool.isMobile))
        {
            Log.d(TAG,"isMobile vertical");
            mVerticalPaper.setAngles(0, 0.0, X_OFFSET, -1000);

        }
        else
        {
            Log.d(TAG,"isTablet vertical ");
            mVerticalPaper.setAngles(0, 0.0, X_OFFSET, Y_OFFSET + EXTRA_VERTICAL_Y_OFFSET);
        }
        mVerticalImage.setImageDrawable(mVerticalPaper);

    }

    private void setupHorizontalRow(View view)
    {
        TextView textView = (TextView) setFont(view.findViewById(com.soltador.spacershaft.R.id.horizontal_title), FontHelper.FontStyle.MEDIUM);
        textView.setText(getString(R.string.ReportHorizontalKey));

        textView = (TextView) setFont(view.findViewById(com.soltador.spacershaft.R.id.horizontal_a_angle_title), FontHelper.FontStyle.MEDIUM);
        textView.setText(getString(com.soltador.spacershaft.R.string.ResultAAngleKey) + " (" + mValueFormatter.getAngleUnit() + ")");

        textView = (TextView) setFont(view.findViewById(com.soltador.spacershaft.R.id.horizontal_b_angle_title), FontHelper.FontStyle.MEDIUM);
        textView.setText(getString(com.soltador.spacershaft.R.string.ResultBAngleKey) + " (" + mValueFormatter.getAngleUnit() + ")");

        mHorizontalAInput = (EditText) setFont(view.findViewById(com.soltador.spacershaft.R.id.horizontal_a_angle_input), FontHelper.FontStyle.MEDIUM);
        mHorizontalAInput.setShowSoftInputOnFocus(false);
        mHorizontalAInput.setCursorVisible(false);
        // This matches the vertical inputs: on focus loss the text is parsed and the horizontal A
        // angle is committed, and on focus gain the popup opens.
        mHorizontalAInput.setOnFocusChangeListener(new FocusListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    String horizontalAValueString = mHorizontalAInput.getText().toString().trim();
                    double horizontalAValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(horizontalAValueString));

                    updateHorizontalAAngleValue(horizontalAValue);
                }else {
                    mHorizontalAInput.setFocusable(true);
                    mHorizontalAInput.requestFocus();
                    getKeyboard(mHorizontalAInput);


                }


                super.onFocusChange(v, hasFocus);
            }
        });

        mHorizontalBInput = (EditText) setFont(view.findViewById(com.soltador.spacershaft.R.id.horizontal_b_angle_input), FontHelper.FontStyle.MEDIUM);
        mHorizontalBInput.setShowSoftInputOnFocus(false);
        mHorizontalBInput.setCursorVisible(false);
        // Besides its focus listener, this input is the only one with an editor action handler.
        mHorizontalBInput.setOnFocusChangeListener(new FocusListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    String horizontalBValueString = mHorizontalBInput.getText().toString().trim();
                    double horizontalBValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(horizontalBValueString));

                    updateHorizontalBAngleValue(horizontalBValue);
                }else {
                    mHorizontalBInput.setFocusable(true);
                    mHorizontalBInput.requestFocus();
                    getKeyboard(mHorizontalBInput);


                }


                super.onFocusChange(v, hasFocus);
            }
        });

        // An IME Done action while this field has focus commits the typed value. Any other action,
        // or one arriving without focus, reopens the popup instead.
        mHorizontalBInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(mHorizontalBInput.hasFocus() && actionId == EditorInfo.IME_ACTION_DONE){
                    String horizontalBValueString = mHorizontalBInput.getText().toString().trim();
                    double horizontalBValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(horizontalBValueString));

                    updateHorizontalBAngleValue(horizontalBValue);

                }else {
                    mHorizontalBInput.setFocusable(true);
                    mHorizontalBInput.requestFocus();
                    getKeyboard(mHorizontalBInput);

                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        mHorizontalPaper = new ThermalGrowthHorizontalPaper(
                BitmapFactory.decodeResource(getResources(), com.soltador.spacershaft.R.drawable.result_koppling),
                BitmapFactory.decodeResource(getResources(), R.drawable.result_koppling_right),
                BitmapFactory.decodeResource(getResources(), com.soltador.spacershaft.R.drawable.result_spacer),
                true,
                false);
        mHorizontalPaper.setOffsetString("");
        mHorizontalPaper.setAngleString("");
        mHorizontalPaper.setMachine(mPaperMachine);

        if(getResources().getBoolean(R.bool.isMobile))
        {
            Log.d(TAG,"isMobile horizontal");
            // On phones and tablets alike, the horizontal paper starts at the same X_OFFSET and
            // Y_OFFSET. Only invalidatePapers uses different phone values, 300 and -250.
            mHorizontalPaper.setAngles(0, 0.0, X_OFFSET, Y_OFFSET);

        }
        else
        {
            Log.d(TAG,"isTablet");
            mHorizontalPaper.setAngles(0, 0.0, X_OFFSET, Y_OFFSET);
        }
        mHorizontalImage = (ImageView) view.findViewById(com.soltador.spacershaft.R.id.horizontal_paper);
        mHorizontalImage.setImageDrawable(mHorizontalPaper);
    }

    /**
     * Commits a vertical A angle. The GlobalVariables field is written first on every call. The
     * remaining steps run only when the angle differs from the stored one under Double.compare, so
     * 0.0 and -0.0 count as different.
     */
    private void updateVerticalAAngleValue(double angle)
    {
        Log.d(TAG,"updateVerticalAAngleValue(" + angle + ")");
        GlobalVariables.offset_A_angle_vr = angle;
        Log.d("testing_vertical_angle"," :"+GlobalVariables.offset_A_angle_vr);

        if (Double.compare(angle, mVerticalAAngle) != 0) {

            mVerticalAAngle = angle;
            // The offset and angle are recomputed before the listener is called, so a listener
            // that reads getVerticalOffset or getVerticalAngle sees values that already include
            // this angle.
            calculateOffsetAngleFromSpacerAngles();

            if (mOnSpacerOffLineTargetValuesCardChangedListener != null) {
                mOnSpacerOffLineTargetValuesCardChangedListener.onVerticalAAngleChanged(angle);
            }

            // The field is rewritten in the formatter's display form. Typed input such as "1."
            // therefore shows the formatted value afterwards.
            mVerticalAInput.setText(mValueFormatter.fromAngleValue(angle, false));

            invalidatePapers();
        }
    }

    /**
     * This mirrors updateVerticalAAngleValue for the B angle. It writes offset_B_angle_vr, then on
     * change recomputes, notifies through onVerticalBAngleChanged, rewrites the field and redraws.
     */
    private void updateVerticalBAngleValue(double angle)
    {
        Log.d(TAG,"updateVerticalBAngleValue(" + angle + ")");
        GlobalVariables.offset_B_angle_vr = angle;
        Log.d("testing_vertical_angle"," :"+GlobalVariables.offset_B_angle_vr);

        if (Double.compare(angle, mVerticalBAngle) != 0) {

            mVerticalBAngle = angle;
            calculateOffsetAngleFromSpacerAngles();

            if (mOnSpacerOffLineTargetValuesCardChangedListener != null) {
                mOnSpacerOffLineTargetValuesCardChangedListener.onVerticalBAngleChanged(angle);
            }

            mVerticalBInput.setText(mValueFormatter.fromAngleValue(angle, false));

            invalidatePapers();
        }
    }

    /**
     * This is the horizontal counterpart for the A angle. The global write comes first, and the
     * recompute, notify, rewrite and redraw steps run only on a real change.
     */
    private void updateHorizontalAAngleValue(double angle)
    {
        Log.d(TAG,"updateHorizontalAAngleValue(" + angle + ")");
        GlobalVariables.offset_A_angle_hr = angle;
        Log.d("testing_vertical_angle"," :"+GlobalVariables.offset_A_angle_hr);

        if (Double.compare(angle, mHorizontalAAngle) != 0) {

            mHorizontalAAngle = angle;
            calculateOffsetAngleFromSpacerAngles();

            if (mOnSpacerOffLineTargetValuesCardChangedListener != null) {
                mOnSpacerOffLineTargetValuesCardChangedListener.onHorizontalAAngleChanged(angle);
            }

            mHorizontalAInput.setText(mValueFormatter.fromAngleValue(angle, false));

            invalidatePapers();
        }
    }

    /**
     * This is the horizontal counterpart for the B angle. It is reached from focus loss, the IME
     * Done action and the popup Done button.
     */
    private void updateHorizontalBAngleValue(double angle)
    {
        Log.d(TAG,"updateHorizontalBAngleValue(" + angle + ")");
        GlobalVariables.offset_B_angle_hr = angle;
        Log.d("testing_vertical_angle"," :"+GlobalVariables.offset_B_angle_hr);

        if (Double.compare(angle, mHorizontalBAngle) != 0) {

            mHorizontalBAngle = angle;
            calculateOffsetAngleFromSpacerAngles();

            if (mOnSpacerOffLineTargetValuesCardChangedListener != null) {
                mOnSpacerOffLineTargetValuesCardChangedListener.onHorizontalBAngleChanged(angle);
            }

            mHorizontalBInput.setText(mValueFormatter.fromAngleValue(angle, false));

            invalidatePapers();
        }
    }

    /**
     * Builds a new SpacerMachine from the current length, offsets and angles, gives that same
     * instance to both papers, repositions them for the device type, and invalidates the image
     * views so they redraw. The papers have to exist, so this runs only after both rows are set
     * up.
     */
    protected void invalidatePapers()
    {
        Log.d(TAG,"invalidatePapers()");

        // Update the vertical paper
        SpacerMachine machine = new SpacerMachine();
        // The machine's coupling length is the spacer length, so the drawing scales with whatever
        // setLengthSpacer last stored. Before any call to setLengthSpacer, that value is 0.0.
        machine.setLengthCoupling(mSpacerLength);
        machine.setThermalGrowthVerticalOffset(mVerticalOffset);
        machine.setThermalGrowthVerticalAngle(mVerticalAngle);
        machine.setThermalGrowthHorizontalOffset(mHorizontalOffset);
        machine.setThermalGrowthHorizontalAngle(mHorizontalAngle);

        mVerticalPaper.setMachine(machine);
        // On phones the redraw offsets are 300 and -300 vertical, and 300 and -250 horizontal.
        // Tablets keep the constants used at setup.
        if(getResources().getBoolean(R.bool.isMobile))
        {
            mVerticalPaper.setAngles(0, 0.0, 300, -300);
        }
        else
        {
            mVerticalPaper.setAngles(0, 0.0, X_OFFSET, Y_OFFSET + EXTRA_VERTICAL_Y_OFFSET);
        }
        mVerticalImage.invalidate();

        // Update the horizontal paper
        mHorizontalPaper.setMachine(machine);
        if(getResources().getBoolean(R.bool.isMobile))
        {
            mHorizontalPaper.setAngles(0, 0.0, 300, -250);
        }
        else
        {
            mHorizontalPaper.setAngles(0, 0.0, X_OFFSET, Y_OFFSET);
        }

        mHorizontalImage.invalidate();
    }


    /**
     * Sets the vertical offset from outside, for example from a calculation elsewhere. The A and B
     * angles for both directions are then derived again, and all four inputs are refilled. The
     * listener is not notified. An unchanged value under Double.compare skips all of it.
     */
    public void setVerticalOffsetValue(double offset)
    {
        Log.d(TAG,"setVerticalOffsetValue(" + offset + ")");
        if (Double.compare(offset, mVerticalOffset) != 0) {

            mVerticalOffset = offset;
            mPaperMachine.setThermalGrowthVerticalOffset(mVerticalOffset);
            // The result is recomputed from the current angle and offset fields. If the angle or
            // the length has not been set yet, the derived A and B angles come from those starting
            // values.
            calculateSpacerAngles();

            invalidatePapers();
        }
    }

    public void setVerticalAngleValue(double angle)
    {
        Log.d(TAG,"setVerticalAngleValue(" + angle + ")");
        if (Double.compare(angle, mVerticalAngle) != 0) {

            mVerticalAngle = angle;
            mPaperMachine.setThermalGrowthVerticalAngle(mVerticalAngle);
            calculateSpacerAngles();

            invalidatePapers();
        }
    }

    public void setHorizontalOffsetValue(double offset)
    {
        Log.d(TAG,"setHorizontalOffsetValue(" + offset + ")");
        if (Double.compare(offset, mHorizontalOffset) != 0) {

            mHorizontalOffset = offset;
            mPaperMachine.setThermalGrowthHorizontalOffset(mHorizontalOffset);
            calculateSpacerAngles();

            invalidatePapers();
        }
    }

    public void setHorizontalAngleValue(double angle)
    {
        Log.d(TAG,"setHorizontalAngleValue(" + angle + ")");
        if (Double.compare(angle, mHorizontalAngle) != 0) {

            mHorizontalAngle = angle;
            mPaperMachine.setThermalGrowthHorizontalAngle(mHorizontalAngle);
            calculateSpacerAngles();

            invalidatePapers();
        }
    }

    /**
     * Turns the four A and B angles into an overall angle and offset for each direction, then
     * copies the results into mPaperMachine. This is the inverse of calculateSpacerAngles.
     */
    private void calculateOffsetAngleFromSpacerAngles()
    {
        Log.d(TAG,"calculateOffsetAngleFromSpacerAngles()");
        // The overall angle is the sum of the two end angles.
        mVerticalAngle = mVerticalAAngle + mVerticalBAngle;
        // This equals L * (A - B) / 2. Example: with L = 100, A = 0.02 and B = 0.01, the angle is
        // 0.03 and the offset is 2.0 - 1.5 = 0.5. If either angle is still NaN, both results are
        // NaN.
        mVerticalOffset = (mVerticalAAngle * mSpacerLength) - (mVerticalAngle * (mSpacerLength / 2));
        mHorizontalAngle = mHorizontalAAngle + mHorizontalBAngle;
        mHorizontalOffset = (mHorizontalAAngle * mSpacerLength) - (mHorizontalAngle * (mSpacerLength / 2));


        // Only mPaperMachine is updated here. The papers pick up the new values in the
        // invalidatePapers call that every caller makes next.
        mPaperMachine.setThermalGrowthVerticalOffset(mVerticalOffset);
        mPaperMachine.setThermalGrowthVerticalAngle(mVerticalAngle);
        mPaperMachine.setThermalGrowthHorizontalOffset(mHorizontalOffset);
        mPaperMachine.setThermalGrowthHorizontalAngle(mHorizontalAngle);
    }

    /**
     * Derives each direction's A angle from the length, angle and offset with
     * SpacerCalculation.spacerAngle2. B is the remainder, so A + B always equals the overall
     * angle, as calculateOffsetAngleFromSpacerAngles expects.
     */
    private void calculateSpacerAngles()
    {
        Log.d(TAG,"calculateSpacerAngles()");

        mVerticalAAngle = SpacerCalculation.spacerAngle2(mSpacerLength, mVerticalAngle, mVerticalOffset);
        mVerticalBAngle = mVerticalAngle - mVerticalAAngle;
        mHorizontalAAngle = SpacerCalculation.spacerAngle2(mSpacerLength, mHorizontalAngle, mHorizontalOffset);
        mHorizontalBAngle = mHorizontalAngle - mHorizontalAAngle;


        // Calling setText does not fire the focus listeners, so filling the inputs here does not
        // loop back into the update methods.
        mVerticalAInput.setText(mValueFormatter.fromAngleValue(mVerticalAAngle, false));
        mVerticalBInput.setText(mValueFormatter.fromAngleValue(mVerticalBAngle, false));
        mHorizontalAInput.setText(mValueFormatter.fromAngleValue(mHorizontalAAngle, false));
        mHorizontalBInput.setText(mValueFormatter.fromAngleValue(mHorizontalBAngle, false));

        // The GlobalVariables fields are filled by re-parsing the formatted text rather than from
        // the raw doubles. They therefore hold the rounded values as displayed, which can differ
        // slightly from the A and B angle fields.
        GlobalVariables.offset_A_angle_vr = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(mVerticalAInput.getText().toString().trim()));
        GlobalVariables.offset_B_angle_vr = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(mVerticalBInput.getText().toString().trim()));
        GlobalVariables.offset_A_angle_hr = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(mHorizontalAInput.getText().toString().trim()));
        GlobalVariables.offset_B_angle_hr = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(mHorizontalBInput.getText().toString().trim()));
    }

    /**
     * Returns the card-level flag kept by FocusListener. It is updated only while a listener is
     * set.
     */
    public boolean hasFocus()
    {
        return mHasFocus;
    }

    /**
     * The getters return the latest stored or derived values. Any of them may still be NaN.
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
     * Checks the unit system again at call time, in the same way as the fraction-digit choice in
     * onCreate.
     */
    private boolean isMetric() {
        return ValueFormatter.getInstance(getActivity()).resolveSystemDefaultUnit() == ValueFormatter.DisplayUnit.METRIC;
    }

    /**
     * Opens a new popup number pad for the given input. The pad keeps its own StringBuilder, which
     * starts empty for every call, and on Done it commits the parsed value to whichever of the
     * four inputs et is. Every call inflates and shows a new popup.
     */
    public void getKeyboard(final EditText et) {

        Log.d(TAG,"hasFocus true mVerticalAngleInput");

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View popupView = layoutInflater.inflate(R.layout.custom_keyboard, null);

        final PopupWindow keyBoard;
        // On phones the popup has a fixed size of 600 by 820 pixels, and on tablets it wraps its
        // content. Both are created focusable, so the pad takes input focus while it is shown.
        if (getActivity().getResources().getBoolean(R.bool.isMobile)) {
            Log.d(TAG, "isMobile");

            keyBoard = new PopupWindow(popupView, 600, 820, true);
        } else {
            Log.d(TAG, "isTablet");
            keyBoard = new PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    true
            );
        }

        keyBoard.getContentView();
        // The popup is shifted left by its content view's measured width and up by
        // mVerticalBInput's height. It is anchored to mVerticalBInput whichever input et is.
        int xOffset = -(keyBoard.getContentView().getMeasuredWidth());
        int yOffset = (-mVerticalBInput.getHeight());
        Log.d(TAG,"position non zero " + xOffset+ " "+yOffset);

        keyBoard.showAsDropDown(mVerticalBInput, xOffset, yOffset);
        keyBoard.setFocusable(true);

        keyBoard.update();

        keyBoard.setTouchable(true);
        // A touch outside the popup dismisses it and consumes the event. Other touches return
        // false and reach the pad normally.
        keyBoard.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG,"event " + event.getAction());
                // this code is executed when user touches outside of popup

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Log.d(TAG,"event inside if");
                    keyBoard.dismiss();     // dismiss the popup
                    return true;

                }else{
                    Log.d(TAG,"event else " + event.getAction());
                }

                return false;
            }
        });

        final Button button7 = (Button) popupView.findViewById(R.id.button_7);
        final Button button8 = (Button) popupView.findViewById(R.id.button_8);
        final Button button9 = (Button) popupView.findViewById(R.id.button_9);
        final Button button4 = (Button) popupView.findViewById(R.id.button_4);
        final Button button5 = (Button) popupView.findViewById(R.id.button_5);
        final Button button6 = (Button) popupView.findViewById(R.id.button_6);
        final Button button1 = (Button) popupView.findViewById(R.id.button_1);
        final Button button2 = (Button) popupView.findViewById(R.id.button_2);
        final Button button3 = (Button) popupView.findViewById(R.id.button_3);
        final Button button0 = (Button) popupView.findViewById(R.id.button_0);
        final Button buttonDone = (Button) popupView.findViewById(R.id.button_enter);
        final Button buttonClear = (Button) popupView.findViewById(R.id.button_clear);
        final Button buttonDel = (Button) popupView.findViewById(R.id.button_delete);
        final Button buttonDot = (Button) popupView.findViewById(R.id.button_decimal_point);
        // This final alias is what the Done handler uses to dismiss the popup.
        final PopupWindow finalKeyboard = keyBoard;
        final Button buttonMInus = (Button) popupView.findViewById(R.id.button_minus);
        final Button buttonPlus = (Button) popupView.findViewById(R.id.button_plus);
        final EditText editText = (EditText) popupView.findViewById(R.id.keyboard_edittext);
        // An input type of zero (TYPE_NULL) keeps the system keyboard from editing the popup's
        // display field. The pad buttons write to it through setText.
        editText.setInputType(0x00000000);
        // DecimalFilter is attached as a text watcher. Its last argument is true for metric and
        // false otherwise.
        if (!isMetric()) {
            Log.d(TAG,"not metric ");
            editText.addTextChangedListener(new DecimalFilter(editText, getActivity(), false));
        } else {
            Log.d(TAG,"metric ");
            editText.addTextChangedListener(new DecimalFilter(editText, getActivity(), true));

        }


        // The builder holds what has been typed, and every button mirrors it into editText. Done
        // reads editText rather than the builder, so whatever the text watcher leaves in the field
        // is what gets committed.
        final StringBuilder stringBuilder = new StringBuilder();

        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"stringbuilder length " + stringBuilder.length());
                // Delete on an empty entry does nothing.
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    editText.setText(stringBuilder);
                }
            }
        });

        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"v plus");
                // A minus sign only ever gets in at index 0, by the minus button, so deleting
                // index 0 removes it. Example: "-12" becomes "12". Without a minus sign the entry
                // is left unchanged.
                if (stringBuilder.toString().contains("-")) {
                    Log.d(TAG,"v plus inside if");

                    stringBuilder.deleteCharAt(0);
                    editText.setText(stringBuilder);
                }else {
                    Log.d(TAG,"v plus else");

                }
            }
        });



        buttonMInus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Minus adds a leading sign only if none exists yet, so pressing it twice still
                // gives "-12", not "--12".
                if (!stringBuilder.toString().contains("-")) {
                    stringBuilder.insert(0, "-");
                    editText.setText(stringBuilder);
                }
            }
        });


        // Each digit button appends its digit and refreshes the display. For example, pressing 8
        // on the entry "1" gives "18".
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(8);

                editText.setText(stringBuilder);
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(9);

                editText.setText(stringBuilder);
            }
        });


        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(4);

                editText.setText(stringBuilder);
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(5);

                editText.setText(stringBuilder);
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(6);

                editText.setText(stringBuilder);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(3);

                editText.setText(stringBuilder);
            }
        });


        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(2);

                editText.setText(stringBuilder);
            }
        });


        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(1);

                editText.setText(stringBuilder);
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(0);

                editText.setText(stringBuilder);
            }
        });


        // The point is appended with no check against an existing one in the builder.
        buttonDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringBuilder.append(".");
                editText.setText(stringBuilder);
            }
        });


        // Clearing empties the builder, so the next digit starts a new entry.
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.setLength(0);
                editText.setText(stringBuilder);
            }
        });

        // The popup is dismissed before the value is committed. The input that matches et by
        // identity gets the parsed and converted angle through its update method, and its text is
        // rewritten in formatted form. If et matches none of the four, only the redraw, focus
        // clear and reset steps run.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG,"stringbuilder "+ stringBuilder.toString() + " edittext " + editText.getText().toString());

                finalKeyboard.dismiss();
                if (et == mVerticalBInput) {

                        double verticalBValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(editText.getText().toString().trim()));
                        updateVerticalBAngleValue(verticalBValue);
                    mVerticalBInput.setText(mValueFormatter.fromAngleValue(verticalBValue, false));

                } else if (et == mVerticalAInput) {

                        double verticalAValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(editText.getText().toString().trim()));
                        updateVerticalAAngleValue(verticalAValue);
                    mVerticalAInput.setText(mValueFormatter.fromAngleValue(verticalAValue, false));

                } else if (et == mHorizontalBInput) {

                        double horizontalBValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(editText.getText().toString().trim()));
                        updateHorizontalBAngleValue(horizontalBValue);
                    mHorizontalBInput.setText(mValueFormatter.fromAngleValue(horizontalBValue, false));

                }else if (et == mHorizontalAInput) {

                        double horizontalAValue = mValueFormatter.toAngleValue(SafeConverter.safeStringToFloat(editText.getText().toString().trim()));
                        updateHorizontalAAngleValue(horizontalAValue);
                        mHorizontalAInput.setText(mValueFormatter.fromAngleValue(horizontalAValue, false));

                }

                // Redraws even when the update method found no change and skipped its own redraw.
                invalidatePapers();
                // Clearing focus runs that input's focus-loss handler. It re-parses the formatted
                // text and calls the update method again, which does nothing beyond the
                // GlobalVariables write when the re-parsed value equals the stored angle.
                et.clearFocus();
                // The builder is reset, although this builder belongs to a popup that has already
                // been dismissed and is not reused.
                stringBuilder.setLength(0);
            }
        });

        // Button 7 is wired last, but it behaves like the other digits and appends 7 to the entry.
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stringBuilder.append(7);

                editText.setText(stringBuilder);
            }
        });

        Log.d(TAG,"hasFocus true vertical angle");
    }
}
