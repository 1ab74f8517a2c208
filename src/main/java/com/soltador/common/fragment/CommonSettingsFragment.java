/*
 * Builds a settings screen from nine card fragments, fills each card from the default shared
 * preferences and saves or forwards the user's changes. onAttach requires the host activity to act
 * as the settings listener, onCreate registers a broadcast receiver and a preference change
 * listener, and onStart attaches a listener to every card before the first call to updateCards.
 * Company name, operator name and angular error type are written to preferences here; the
 * remaining options are passed to the host listener. Any stored preference change, except the
 * imperial unit key, refreshes all cards 50 ms later. updateImperialUnitCard sends a broadcast
 * that the receiver turns into a refresh of the angular error card text.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltador.common.R;
import com.soltador.common.view.cards.AndroidSettingsCard;
import com.soltador.common.view.cards.AngularErrorCard;
import com.soltador.common.view.cards.ExtendedFilterCard;
import com.soltador.common.view.cards.ImperialUnitCard;
import com.soltador.common.view.cards.MeasurementOptionsCard;
import com.soltador.common.view.cards.MeasuringHardwareCard;
import com.soltador.common.view.cards.MeasuringUnitCard;
import com.soltador.common.view.cards.ReportTemplateCard;
import com.soltador.common.view.cards.SensorValuesCard;
import com.soltador.common.widget.MySnackbar;
import com.soltador.objects.Machine;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.io.File;

public abstract class CommonSettingsFragment<T extends Machine> extends CardFragment<T> implements ISettingsFragment {

    public static final String TAG = CommonSettingsFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it; it is set in onCreate from the activity and later
     * builds the package Uri that the Android settings card opens.
     */
    public static String packageName = "";
    /**
     * Set in onAttach; it receives every change this fragment does not store itself, such as live
     * sensor values, auto measurement and hardware selection.
     */
    private ISettingsFragment.SettingsFragmentListener mFragmentListener;
    /**
     * Assigned in onCreate, so the update methods and getPrefs return nothing useful before then.
     */
    private SharedPreferences mPrefs;
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefsListener;

    /**
     * Kept in a field so the undo click handler can clear the hide listener on this same snackbar.
     */
    private MySnackbar mUndoDeleteSnackbar;
    private Button mProceedButton;
    protected boolean mFullScreen;
    protected boolean mInputHasFocus;

    // Refreshes the angular error card when an update broadcast arrives
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getCard returns null while the card is not yet added, so a broadcast that arrives
            // early is ignored.
            AngularErrorCard card = (AngularErrorCard) getCard(AngularErrorCard.class);
            if (card != null) {
                card.updatemRadText();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");

        packageName = getActivity().getPackageName();

        IntentFilter intentFilter = new IntentFilter("com.example.skf.UPDATE_ANGULAR_ERROR");

        // From API 34, registering a context receiver for non-system broadcasts requires an
        // explicit export flag, and registering without one throws; older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= 34){
            getActivity().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }else{
            getActivity().registerReceiver(mReceiver, intentFilter);
        }

        // The listener is kept in a field because SharedPreferences holds its listeners only
        // weakly, and the same instance is needed to unregister it in onDestroy.
        mSharedPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
                Log.d(TAG, "Preference " + key + " changed");
                // Changes of the imperial type preference do not refresh the cards here.
                if ("com.soltador.alignmentproductslibrary.conversions.ValueFormatter.unit_imperial_preferred".equals(key)) {
                    return;
                }
                // Refresh the cards shortly after the change instead of immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The machine argument is not used by this class's updateCards, so null is
                        // passed.
                        updateCards(null);
                    }
                }, 50);
            }
        };
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPrefs.registerOnSharedPreferenceChangeListener(mSharedPrefsListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This balances the registration in onCreate; without it the preferences would keep
        // calling back into a destroyed fragment.
        mPrefs.unregisterOnSharedPreferenceChangeListener(mSharedPrefsListener);

        // Unregister the receiver from the fragment onDestroy
        Log.d(TAG, "mReciver " + mReceiver);
        if (mReceiver != null) {
            Log.d(TAG, "IN IF");
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_for_cards_with_button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProceedButton = (Button) view.findViewById(R.id.done_button);
        // INVISIBLE hides the button but still reserves its space in the layout.
        mProceedButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void addCards() {
        // These are the cards that getCard looks up in onStart and in the update methods; any card
        // missing from this list makes those lookups return null, which every caller checks.
        addCardFragments(
                ReportTemplateCard.newInstance(),
                AngularErrorCard.newInstance(),
                SensorValuesCard.newInstance(),
                MeasurementOptionsCard.newInstance(),
                ExtendedFilterCard.newInstance(),
                MeasuringHardwareCard.newInstance(),
                MeasuringUnitCard.newInstance(),
                ImperialUnitCard.newInstance(),
                AndroidSettingsCard.newInstance());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");

        try {
            // The host activity must implement the listener; otherwise the ClassCastException is
            // rethrown with the activity's name in the message.
            mFragmentListener = (ISettingsFragment.SettingsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ISettingsFragment.SettingsFragmentListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //setup logo/company name card
        ReportTemplateCard templatecard = (ReportTemplateCard) getCard(ReportTemplateCard.class);
        if (templatecard != null) {
            templatecard.setListener(new ReportTemplateCard.OnReportTemplateCardChangedListener() {
                @Override
                public void onCompanyNameChanged(String name) {
                    Log.d(TAG, "onCompanyNameChanged(" + name + ")");

                    // commit writes synchronously, and the stored change then fires
                    // mSharedPrefsListener, which refreshes all cards 50 ms later.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("company", name);
                    editor.commit();
                }

                @Override
                public void onOperatorNameChanged(String name) {
                    Log.d(TAG, "onOperatorNameChanged(" + name + ")");

                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("operator", name);
                    editor.commit();
                }

                @Override
                public void onCardClicked(ReportTemplateCard card) {

                }

                @Override
                public void onFocusChanged(boolean hasFocus) {

                }

                @Override
                public void onAddPhoto() {
                    // Choosing the photo is left to the host activity; the stored file name is
                    // read back in updateReportTemplateCard.
                    mFragmentListener.onPhotoRequest();
                }

                @Override
                public void onDeletePhoto() {
                    deletePhoto();
                }
            });
        }


        AngularErrorCard angularerrorcard = (AngularErrorCard) getCard(AngularErrorCard.class);
        if (angularerrorcard != null) {
            angularerrorcard.setListener(new AngularErrorCard.OnAngularErrorCardCardChangedListener() {
                @Override
                public void onAngularErrorTypeChanged(AngularErrorCard.AngularErrorType angularErrorType) {
                    Log.d(TAG, "onAngularErrorTypeChanged(" + angularErrorType + ")");

                    // Only GAP is stored as true; any other type is stored as false, and
                    // updateAngularErrorCard reads false back as RAD.
                    boolean isGap = (angularErrorType == AngularErrorCard.AngularErrorType.GAP);
                    // The value is saved before the host is notified, so the host can already read
                    // the new setting.
                    mPrefs.edit().putBoolean("angular_error_gap", isGap).commit();

                    mFragmentListener.onAngularErrorChanged(isGap);
                }

                @Override
                public void onCardClicked(AngularErrorCard card) {

                }
            });
        }

        SensorValuesCard sensorcard = (SensorValuesCard) getCard(SensorValuesCard.class);
        if (sensorcard != null) {
            sensorcard.setListener(new SensorValuesCard.OnSensorValuesCardCardChangedListener() {
                @Override
                public void onChangedShowSensorValues(boolean show) {
                    Log.d(TAG, "onChangedShowSensorValues(" + show + ")");

                    // This fragment does not store the value; the card is later refreshed from the
                    // "live_sensors" preference.
                    mFragmentListener.onLiveSensorValues(show);
                }

                @Override
                public void onCardClicked(SensorValuesCard card) {
                }
            });
        }

        MeasurementOptionsCard moptscard = (MeasurementOptionsCard) getCard(MeasurementOptionsCard.class);
        if (moptscard != null) {
            moptscard.setListener(new MeasurementOptionsCard.OnMeasurementOptionsCardChangedListener() {
                @Override
                public void onAutomaticMeasurementChanged(boolean isAuto) {
                    Log.d(TAG, "onAutomaticMeasurementChanged(" + isAuto + ")");

                    // Only forwarded; updateMeasurementOptionsCard reads the "auto_measure" and
                    // "fixed_positions" preferences back.
                    mFragmentListener.onAutoMeasure(isAuto);
                }

                @Override
                public void onFixedPositionsChanged(boolean fixed) {
                    Log.d(TAG, "onFixedPositionsChanged(" + fixed + ")");

                    mFragmentListener.onFixedAngles(fixed);
                }

                @Override
                public void onCardClicked(MeasurementOptionsCard card) {
                }
            });
        }

        ExtendedFilterCard extcard = (ExtendedFilterCard) getCard(ExtendedFilterCard.class);
        if (extcard != null) {
            extcard.setListener(new ExtendedFilterCard.OnExtendedFilterCardCardChangedListener() {
                @Override
                public void onSeekbarStarted(int progress) {

                }

                @Override
                public void onSeekbarUpdated(int progress) {

                }

                @Override
                public void onSeekbarFinished(int progress) {
                    Log.d(TAG, "onExtendedFilterChanged(" + progress + ")");
                    mFragmentListener.onFilterLengthChanged(progress);
                }

                @Override
                public void onToggledExtendedFilter(boolean useExtended) {
                    Log.d(TAG, "onToggleExtendedFilter(" + useExtended + ")");

                    mFragmentListener.onUseExtendedFilter(useExtended);
                }

                @Override
                public void onCardClicked(ExtendedFilterCard card) {

                }
            });
        }

        MeasuringHardwareCard hwcard = (MeasuringHardwareCard) getCard(MeasuringHardwareCard.class);
        if (hwcard != null) {
            hwcard.setListener(new MeasuringHardwareCard.OnMeasuringHardwareCardChangedListener() {
                @Override
                public void onSelectHardware() {
                    // Hardware selection is handled by the host; the chosen serials and model are
                    // read back from preferences in updateMeasuringHardwareCard.
                    mFragmentListener.onSelectDevicesRequest();
                }

                @Override
                public void onCardClicked(MeasuringHardwareCard card) {

                }
            });
        }

        MeasuringUnitCard unitcard = (MeasuringUnitCard) getCard(MeasuringUnitCard.class);
        if (unitcard != null) {
            unitcard.setListener(new MeasuringUnitCard.OnMeasuringUnitCardChangedListener() {
                @Override
                public void onMeasuringUnitChanged(ValueFormatter.DisplayUnit unit) {
                    // The unit argument is ignored; updateImperialUnitCard reads the current
                    // display unit from ValueFormatter again and shows or hides the imperial card
                    // to match.
                    updateImperialUnitCard();
                }

                @Override
                public void onCardClicked(MeasuringUnitCard card) {

                }
            });
        }

        ImperialUnitCard impunitcard = (ImperialUnitCard) getCard(ImperialUnitCard.class);
        if (impunitcard != null) {
            impunitcard.setListener(new ImperialUnitCard.OnImperialUnitCardChangedListener() {
                @Override
                public void onChangedImperialType(ValueFormatter.DisplayUnit imperialType) {
                    Log.v(TAG, "onChangedImperialType() " + imperialType.toString());
                    // The chosen imperial unit is given to ValueFormatter; the preference listener
                    // skips the imperial unit key, so this change does not refresh all cards.
                    ValueFormatter.setUnit(getActivity(), imperialType);
                }

                @Override
                public void onCardClicked(ImperialUnitCard card) {

                }
            });
        }

        AndroidSettingsCard advancedcard = (AndroidSettingsCard) getCard(AndroidSettingsCard.class);
        if (advancedcard != null) {
            advancedcard.setListener(new AndroidSettingsCard.AndroidSettingsCardListener() {
                @Override
                public void onCardClicked(AndroidSettingsCard card) {
                    Log.v(TAG, "onAndroidSettingsCardClicked ");

                    // Opens the system's app detail screen for this package, using a Uri of the
                    // form package:<packageName>.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", packageName, null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
        }

        setupToolbar();
        // Cards are filled only after all listeners are attached, so the saved values are shown as
        // soon as the screen starts.
        updateCards(null);
    }

    private void setupToolbar() {
        setUp(getString(R.string.DoneKey), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
        setTitle(getString(R.string.SettingsKey));
        // The subtitle and the next action are cleared, so only the Done button remains on the
        // toolbar.
        setSubTitle(null);
        setNext(null);
    }


    // =======================================
    // = CARDS                               =
    // =======================================

    @Override
    protected void updateCards(T machine) {

        // Each step reads its values from preferences again; the imperial card comes last because
        // it also sends the broadcast that refreshes the angular error card.
        updateReportTemplateCard();

        updateAngularErrorCard();

        updateSensorValuesCard();

        updateMeasurementOptionsCard();

        updateExtendedFilterCard();

        updateMeasuringHardwareCard();

        updateMeasuringUnitCard();
        
        updateImperialUnitCard();

    }

    protected void updateReportTemplateCard() {
        Log.d(TAG, "updateReportTemplateCard()");

        // Unset keys give null, and null is passed to the card unchanged.
        String company = mPrefs.getString("company", null);
        String operator = mPrefs.getString("operator", null);
        String photo_filename = mPrefs.getString("company_logo_file", null);

        ReportTemplateCard templatecard = (ReportTemplateCard) getCard(ReportTemplateCard.class);
        if (templatecard != null) {
            templatecard.setCompanyName(company);
            templatecard.setOperatorName(operator);
            // A missing or empty file name clears the photo with null; otherwise the stored name
            // is turned into a full path for the card.
            if (!TextUtils.isEmpty(photo_filename)) {
                String photo_fullpath = ImageHelper.generateFullPath(getActivity(), photo_filename);
                templatecard.setPhoto(photo_fullpath);
            } else {
                templatecard.setPhoto(null);
            }
        }
    }

    protected void updateAngularErrorCard() {
        Log.d(TAG, "updateAngularErrorCard()");

        // When the key was never set, the default false makes the card show RAD.
        boolean is_gap = mPrefs.getBoolean("angular_error_gap", false);

        AngularErrorCard angularerrorcard = (AngularErrorCard) getCard(AngularErrorCard.class);
        if (angularerrorcard != null) {
            angularerrorcard.setAngularErrorType(is_gap ? AngularErrorCard.AngularErrorType.GAP : AngularErrorCard.AngularErrorType.RAD);
        }
    }

    protected void updateSensorValuesCard() {
        Log.d(TAG, "updateSensorValuesCard()");

        boolean showsensor = mPrefs.getBoolean("live_sensors", false);

        SensorValuesCard sensorcard = (SensorValuesCard) getCard(SensorValuesCard.class);
        if (sensorcard != null) {
            sensorcard.showSensorValues(showsensor);
        }
    }

    protected void updateMeasurementOptionsCard() {
        Log.d(TAG, "updateMeasurementOptionsCard()");

        boolean use_auto_measurement = mPrefs.getBoolean("auto_measure", false);
        boolean use_fixed_positions = mPrefs.getBoolean("fixed_positions", false);

        MeasurementOptionsCard moptscard = (MeasurementOptionsCard) getCard(MeasurementOptionsCard.class);
        if (moptscard != null) {
            moptscard.useAutomaticMeasurement(use_auto_measurement);

            // The fixed positions option is only pushed to the card when the uses_fixed_positions
            // resource is true; otherwise the card is left as it is.
            if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
                moptscard.useFixedPositions(use_fixed_positions);
            }
        }

    }

    protected void updateExtendedFilterCard() {
        Log.d(TAG, "updateExtendedFilterCard()");

        boolean use_extended_filter = mPrefs.getBoolean("extended_filter", false);
        // With no stored length, the card is set to 2.
        int filter_length = mPrefs.getInt("filter_length", 2);

        ExtendedFilterCard extcard = (ExtendedFilterCard) getCard(ExtendedFilterCard.class);
        if (extcard != null) {
            extcard.useExtendedFilter(use_extended_filter);
            extcard.setExtendedFilterLength(filter_length);
        }
    }

    protected void updateMeasuringHardwareCard() {
        Log.d(TAG, "updateMeasuringHardwareCard()");

        // Each value is null when its key is unset, and the card receives it unchanged.
        String serialS = mPrefs.getString("device_stationary", null);
        String serialM = mPrefs.getString("device_movable", null);
        String model = mPrefs.getString("device_model", null);

        MeasuringHardwareCard hwcard = (MeasuringHardwareCard) getCard(MeasuringHardwareCard.class);
        if (hwcard != null) {
            hwcard.setSerialS(serialS);
            hwcard.setSerialM(serialM);
            hwcard.setModel(model);
        }
    }

    protected void updateMeasuringUnitCard() {
        Log.d(TAG, "updateMeasuringUnitCard()");
        
        // The unit comes from ValueFormatter, not from mPrefs, so this card reflects the
        // formatter's current display unit.
        ValueFormatter vf = ValueFormatter.getInstance(getActivity());
        ValueFormatter.DisplayUnit du = vf.getDisplayUnit();

        MeasuringUnitCard unitcard = (MeasuringUnitCard) getCard(MeasuringUnitCard.class);
        if (unitcard != null) {
            unitcard.setUnit(du);
        }
    }
    
    protected void updateImperialUnitCard(){
        ValueFormatter vf = ValueFormatter.getInstance(getActivity());
        ValueFormatter.DisplayUnit du = vf.getDisplayUnit();
        Log.v(TAG, "updateImperialUnitCard() Display unit: " + du.toString());

        // SYSTEM_DEFAULT is first resolved to a concrete unit; for example, if it resolves to
        // IMPERIAL_MILS the card is shown with mils selected.
        if (du == ValueFormatter.DisplayUnit.SYSTEM_DEFAULT) {
            du = vf.resolveSystemDefaultUnit();
        }

        Log.v(TAG, "updateImperialUnitCard() actualDisplayUnit: " + du);

        boolean isImp = false;
        // The switch has no default branch, so every unit except thou and mils leaves isImp false
        // and hides the card.
        switch (du) {
            case IMPERIAL_THOU:
            case IMPERIAL_MILS:
                isImp = true;
                break;
        }

        ImperialUnitCard impunitcard = (ImperialUnitCard) getCard(ImperialUnitCard.class);
        if (impunitcard != null) {
            if (isImp) {
                // The state is checked first so no transaction is committed when the card is
                // already shown or hidden; commit runs the transaction asynchronously.
                if (!impunitcard.isVisible()) {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction fragTransaction = fm.beginTransaction();
                    fragTransaction.show(impunitcard);
                    fragTransaction.commit();
                }

                // The type is set even when the card is already visible, so it follows the
                // resolved unit on every refresh.
                impunitcard.setImperialType(du);
            } else {
                if (!impunitcard.isHidden()) {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction fragTransaction = fm.beginTransaction();
                    fragTransaction.hide(impunitcard);
                    fragTransaction.commit();
                }
            }
        }

        // Notify the receiver so the angular error card refreshes
        Intent intent = new Intent();
        intent.setAction("com.example.skf.UPDATE_ANGULAR_ERROR");

        // getActivity is null once the fragment is detached, and then no broadcast is sent.
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * The preference is removed at once, but the file is deleted only when the snackbar hides
     * without undo; undo restores the preference and keeps the file.
     */
    protected void deletePhoto() {
        final String fullpath;
        final File file;
        // The empty default still gives generateFullPath a name, but a File is created only when a
        // name was actually stored.
        final String filename = mPrefs.getString("company_logo_file", "");
        fullpath = ImageHelper.generateFullPath(getActivity(), filename);

        if (!TextUtils.isEmpty(filename)) {
            file = new File(fullpath);
        } else {
            file = null;
        }

        //remove photo
        mPrefs.edit().remove("company_logo_file").commit();

        //show message that photo was deleted with option to undo
        mUndoDeleteSnackbar = new MySnackbar(getActivity(), getResources().getString(R.string.ImageRemovedKey), getResources().getString(R.string.UndoKey), new View.OnClickListener() {
            // The hide listener is cleared first so the file is kept when the snackbar then hides,
            // and writing the name back fires the preference listener, which shows the photo
            // again.
            @Override
            public void onClick(View v) {
                //undo by rewriting back to shared prefs
                mUndoDeleteSnackbar.setOnhideListener(null);
                mPrefs.edit().putString("company_logo_file", filename).commit();
            }
        });
        mUndoDeleteSnackbar.setOnhideListener(new MySnackbar.OnHideListener() {
            @Override
            public void onHide() {
                Log.i(TAG, "onHide");
                // if they didn't undo, delete from device
                if (file != null) {
                    if (!file.delete())
                        Log.w(TAG, "Unable to delete " + fullpath);
                }
            }
        });
        // The snackbar cannot be dismissed by touching outside it, and clearing the dim flag keeps
        // the screen behind it undarkened.
        mUndoDeleteSnackbar.setCanceledOnTouchOutside(false);
        mUndoDeleteSnackbar.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mUndoDeleteSnackbar.show();
    }

    /**
     * Gives subclasses the same preferences instance; it is null until onCreate has run.
     */
    protected SharedPreferences getPrefs() {
        return mPrefs;
    }
}
