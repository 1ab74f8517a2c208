/*
 * Shows a dialog that compares two measuring units side by side. Each row pairs the stationary
 * unit's value with the movable unit's value: name, serial number, hardware and firmware
 * revisions, and subsystem revisions. Below these it shows the app version, phone model, Android
 * release, country and language. The two units travel as parcelables in the fragment arguments,
 * are read back in onCreate, and onCreateView fills the inflated layout from them. The Done and
 * Share buttons report to a FragmentListener that the host supplies through setListener, and Share
 * sends a map built from the text currently on screen.
 */
package com.soltador.common.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.measuringunit.Tksa71;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Views are filled once, in onCreateView, and no shown method changes them afterwards, so showing
 * other units means creating a new instance.
 */
public class ShowInfoFragment extends DialogFragment {

    public static final String TAG = "ShowInfoFragment";

    /**
     * Bundle keys shared by newInstance, which writes the units, and onCreate, which reads them
     * back; both sides must use the same key.
     */
    private static final String STATIONARY_TAG = "Stationary";
    private static final String MOVABLE_TAG = "Movable";
    /**
     * Compared case-insensitively against both serial numbers; only when both contain it does the
     * name row read "- / -" instead of the real names.
     */
    private static final String DEMO = "Demo";
    /**
     * Placed between the stationary value and the movable value in every paired row, so the
     * stationary side is always first.
     */
    private static final String SEPARATOR = " / ";

    /**
     * Null when the fragment has no arguments; onCreateView then skips every unit row and leaves
     * their layout defaults.
     */
    private MeasuringUnit mStationary;
    private MeasuringUnit mMovable;
    /**
     * Set only through setListener; both button handlers call it directly, so it must be set
     * before the user taps Done or Share.
     */
    private FragmentListener mListener;

    /**
     * Create a new instance of ShowInfoFragment.
     */
    public static ShowInfoFragment newInstance(MeasuringUnit stationary, MeasuringUnit movable) {
        // Storing the units as parcelable arguments lets the framework restore them when it
        // recreates the fragment, which a plain field would not survive.
        ShowInfoFragment fragment = new ShowInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(STATIONARY_TAG, stationary);
        args.putParcelable(MOVABLE_TAG, movable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog theme is applied before the base class builds the Dialog, so that the new
        // dialog uses it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // If no arguments were set, both units stay null, which turns off the whole unit section
        // in onCreateView.
        if (getArguments() != null) {
            mStationary = getArguments().getParcelable(STATIONARY_TAG);
            mMovable = getArguments().getParcelable(MOVABLE_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        rootView.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClose();
            }
        });

        rootView.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is built at click time from the TextViews, so it carries whatever text
                // the rows hold at that moment.
                mListener.onShare(setupShareObject());
            }
        });

        applyFonts(rootView);

        // Needs both units; if either is null, every unit, production and certification row keeps
        // its layout default. Each paired row prints the stationary value, the separator, then the
        // movable value, with "-" for a side whose has-check is false. For example, if only the
        // movable unit reports serial "X", the row reads "- / X".
        if (mStationary != null && mMovable != null) {
            Log.d(TAG, "S Device Name " + mStationary.getName() +
                    " M Device Name " + mMovable.getName());

            Log.d(TAG, "S Serial No " + mStationary.getSerialNo() +
                    " M Serial No " + mMovable.hasSerialNo());

            // check stationary and movable serial numbers contain demo
            if (mStationary.getSerialNo().toLowerCase().contains(DEMO.toLowerCase()) &&
                    mMovable.getSerialNo().toLowerCase().contains(DEMO.toLowerCase())) {
                ((TextView) rootView.findViewById(R.id.device_name)).setText("- / -");
            } else {
                ((TextView) rootView.findViewById(R.id.device_name)).setText(mStationary
                        .getName() + SEPARATOR + mMovable.getName());
            }

            ((TextView) rootView.findViewById(R.id.serial_number)).setText((mStationary
                    .hasSerialNo() ? mStationary.getSerialNo() : "-") + SEPARATOR + (mMovable
                    .hasSerialNo() ? mMovable.getSerialNo() : "-"));

            ((TextView) rootView.findViewById(R.id.hardware_version)).setText((mStationary
                    .hasHardwareRevision() ? mStationary.getHardwareRevision() : "-") +
                    SEPARATOR + (mMovable.hasHardwareRevision() ? mMovable.getHardwareRevision()
                    : "-"));

            ((TextView) rootView.findViewById(R.id.firmware_version)).setText((mStationary
                    .hasFirmwareRevision() ? mStationary.getFirmwareRevision() : "-") +
                    SEPARATOR + (mMovable.hasFirmwareRevision() ? mMovable.getFirmwareRevision()
                    : "-"));

            ((TextView) rootView.findViewById(R.id.subsystem_hardware)).setText((mStationary
                    .hasSubHardwareRevision() ? mStationary.getSubHardwareRevision() : "-")
                    + SEPARATOR + (mMovable.hasSubHardwareRevision() ? mMovable
                    .getSubHardwareRevision() : "-"));

            ((TextView) rootView.findViewById(R.id.subsystem_software)).setText((mStationary
                    .hasSubFirmwareRevision() ? mStationary.getSubFirmwareRevision() : "-")
                    + SEPARATOR + (mMovable.hasSubFirmwareRevision() ? mMovable
                    .getSubFirmwareRevision() : "-"));

            // check all devices are Tksa71
            if (mStationary instanceof Tksa71 && mMovable instanceof Tksa71) {
                // Zero doubles as "no date" and is printed as "-", so a unit without calibration
                // data shows "-" on its side.
                int productionTimestamp1 = 0;
                int certificationTimestamp1 = 0;

                int productionTimestamp2 = 0;
                int certificationTimestamp2 = 0;

                // Calibration data is read per unit; a null block leaves that unit's two
                // timestamps at zero instead of failing.
                if (((Tksa71) mStationary).getCalibrationData() != null) {
                    productionTimestamp1 = ((Tksa71) mStationary).getCalibrationData()
                            .getProductionData().getTimestamp();
                    certificationTimestamp1 = ((Tksa71) mStationary).getCalibrationData()
                            .getExtendedProductionData().getCertificationTimestamp();
                }

                if (((Tksa71) mMovable).getCalibrationData() != null) {
                    productionTimestamp2 = ((Tksa71) mMovable).getCalibrationData()
                            .getProductionData().getTimestamp();
                    certificationTimestamp2 = ((Tksa71) mMovable).getCalibrationData()
                            .getExtendedProductionData().getCertificationTimestamp();
                }

                // A locale-default date-only format; this one formatter and one Calendar are
                // reused for all four dates.
                SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
                        .getDateInstance();
                Calendar calendar = Calendar.getInstance();

                StringBuilder sb = new StringBuilder();

                if (productionTimestamp1 != 0) {
                    // The stored value is in seconds from a fixed offset. Adding 978307200 seconds
                    // and multiplying by 1000 gives epoch milliseconds, e.g. a stored 1 becomes
                    // 978307201000. The long literal makes the sum a long before the multiply, so
                    // it cannot overflow int.
                    calendar.setTimeInMillis((productionTimestamp1 + 978307200L) * 1000L);
                    sb.append(dateFormat.format(calendar.getTime()));
                } else {
                    sb.append("-");
                }

                sb.append(SEPARATOR);

                if (productionTimestamp2 != 0) {
                    calendar.setTimeInMillis((productionTimestamp2 + 978307200L) * 1000L);
                    sb.append(dateFormat.format(calendar.getTime()));
                } else {
                    sb.append("-");
                }

                // Certification dates are built the same way into a second builder; with a
                // certification timestamp only on the movable unit this gives "- / " followed by
                // that date.
                StringBuilder sb1 = new StringBuilder();

                if (certificationTimestamp1 != 0) {
                    calendar.setTimeInMillis((certificationTimestamp1 + 978307200L) * 1000L);
                    sb1.append(dateFormat.format(calendar.getTime()));
                } else {
                    sb1.append("-");
                }

                sb1.append(SEPARATOR);

                if (certificationTimestamp2 != 0) {
                    calendar.setTimeInMillis((certificationTimestamp2 + 978307200L) * 1000L);
                    sb1.append(dateFormat.format(calendar.getTime()));
                } else {
                    sb1.append("-");
                }

                ((TextView) rootView.findViewById(R.id.production)).setText(sb.toString());
                ((TextView) rootView.findViewById(R.id.certification)).setText(sb1.toString());

                // These rows appear only when both units are Tksa71 instances; otherwise GONE
                // hides them so they take no space.
                rootView.findViewById(R.id.production_row).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.certification_row).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.production_row).setVisibility(View.GONE);
                rootView.findViewById(R.id.certification_row).setVisibility(View.GONE);
            }
        }

        // The version row reads "versionName#versionCode"; name "2.1" with code 34 gives "2.1#34".
        try {
            int version = getActivity().getPackageManager().getPackageInfo(getActivity()
                    .getApplication().getPackageName(), 0).versionCode;

            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity()
                    .getApplication().getPackageName(), 0).versionName;

            ((TextView) rootView.findViewById(R.id.app_version)).setText(versionName
                    + "#" + version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the row shows "Unknown" instead of a version.
            e.printStackTrace();
            ((TextView) rootView.findViewById(R.id.app_version)).setText("Unknown");
        }

        ((TextView) rootView.findViewById(R.id.android_device)).setText(Build.MANUFACTURER + " " +
                Build.MODEL);
        ((TextView) rootView.findViewById(R.id.android_version)).setText(Build.VERSION.RELEASE + "");

        // Country and language come from the resources' configuration locale; a locale without a
        // country leaves that row empty.
        Locale locale = getResources().getConfiguration().locale;

        ((TextView) rootView.findViewById(R.id.country_code)).setText(locale.getCountry());
        ((TextView) rootView.findViewById(R.id.language)).setText(locale.getLanguage());

        return rootView;
    }

    /**
     * Keys are the visible title texts and values the visible value texts, both as CharSequence in
     * a raw HashMap. Iteration order is therefore not the screen order, and two rows with equal
     * titles would keep only one entry. The production and certification rows are not included.
     * getView must be non-null, as it is when Share is clicked.
     */
    private Map setupShareObject() {
        View view = getView();

        Map map = new HashMap();

        map.put(((TextView) view.findViewById(R.id.device_name_title)).getText(), ((TextView)
                view.findViewById(R.id.device_name)).getText());
        map.put(((TextView) view.findViewById(R.id.serial_number_title)).getText(),
                ((TextView) view.findViewById(R.id.serial_number)).getText());
        map.put(((TextView) view.findViewById(R.id.hardware_version_title)).getText(),
                ((TextView) view.findViewById(R.id.hardware_version)).getText());
        map.put(((TextView) view.findViewById(R.id.firmware_version_title)).getText(),
                ((TextView) view.findViewById(R.id.firmware_version)).getText());
        map.put(((TextView) view.findViewById(R.id.subsystem_hardware_title)).getText(),
                ((TextView) view.findViewById(R.id.subsystem_hardware)).getText());
        map.put(((TextView) view.findViewById(R.id.subsystem_software_title)).getText(),
                ((TextView) view.findViewById(R.id.subsystem_software)).getText());
        map.put(((TextView) view.findViewById(R.id.app_version_title)).getText(),
                ((TextView) view.findViewById(R.id.app_version)).getText());
        map.put(((TextView) view.findViewById(R.id.android_device_title)).getText(),
                ((TextView) view.findViewById(R.id.android_device)).getText());
        map.put(((TextView) view.findViewById(R.id.android_version_title)).getText(),
                ((TextView) view.findViewById(R.id.android_version)).getText());
        map.put(((TextView) view.findViewById(R.id.country_code_title)).getText(),
                ((TextView) view.findViewById(R.id.country_code)).getText());
        map.put(((TextView) view.findViewById(R.id.language_title)).getText(),
                ((TextView) view.findViewById(R.id.language)).getText());

        return map;
    }

    /**
     * Gives every title, value, both buttons and the dialog title the same typeface. Each id must
     * exist in fragment_info as a TextView (Button is a TextView subclass), or setFont fails on a
     * null view.
     */
    private void applyFonts(View view) {
        setFont(((TextView) view.findViewById(R.id.device_name_title)));
        setFont(((TextView) view.findViewById(R.id.serial_number_title)));
        setFont(((TextView) view.findViewById(R.id.hardware_version_title)));
        setFont(((TextView) view.findViewById(R.id.firmware_version_title)));
        setFont(((TextView) view.findViewById(R.id.subsystem_hardware_title)));
        setFont(((TextView) view.findViewById(R.id.subsystem_software_title)));
        setFont(((TextView) view.findViewById(R.id.app_version_title)));
        setFont(((TextView) view.findViewById(R.id.android_device_title)));
        setFont(((TextView) view.findViewById(R.id.android_version_title)));
        setFont(((TextView) view.findViewById(R.id.country_code_title)));
        setFont(((TextView) view.findViewById(R.id.language_title)));
        setFont(((TextView) view.findViewById(R.id.production_title)));
        setFont(((TextView) view.findViewById(R.id.certification_title)));

        setFont(((TextView) view.findViewById(R.id.device_name)));
        setFont(((TextView) view.findViewById(R.id.serial_number)));
        setFont(((TextView) view.findViewById(R.id.hardware_version)));
        setFont(((TextView) view.findViewById(R.id.firmware_version)));
        setFont(((TextView) view.findViewById(R.id.subsystem_hardware)));
        setFont(((TextView) view.findViewById(R.id.subsystem_software)));
        setFont(((TextView) view.findViewById(R.id.app_version)));
        setFont(((TextView) view.findViewById(R.id.android_device)));
        setFont(((TextView) view.findViewById(R.id.android_version)));
        setFont(((TextView) view.findViewById(R.id.country_code)));
        setFont(((TextView) view.findViewById(R.id.language)));
        setFont(((TextView) view.findViewById(R.id.production)));
        setFont(((TextView) view.findViewById(R.id.certification)));

        setFont(((Button) view.findViewById(R.id.done_button)));
        setFont(((TextView) view.findViewById(R.id.share_button)));

        setFont(((TextView) view.findViewById(R.id.title)));
    }

    private void setFont(TextView textView) {
        // Asks FontLoader for the typeface on every call, using the activity as context.
        textView.setTypeface(FontLoader.getTypeface(getActivity(), 2));
    }

    /**
     * FragmentListener should be defined and passed to this fragment via
     * setListener method, after its initialisation.
     */
    public interface FragmentListener {
        /**
         * Called when Done is tapped; the fragment itself does not dismiss, so closing is left to
         * the listener.
         */
        void onClose();

        /**
         * Receives the map from setupShareObject, passed as a plain Object.
         */
        void onShare(Object map);
    }

    /**
     * The listener is a plain field, not kept in arguments or saved state, so a fragment the
     * system recreates needs it set again.
     */
    public void setListener(ShowInfoFragment.FragmentListener listener) {
        this.mListener = listener;
    }
}
