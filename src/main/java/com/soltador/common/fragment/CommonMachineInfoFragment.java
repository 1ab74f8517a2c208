/*
 * Base fragment for the machine-information screen: it fills a card fragment with machine id,
 * distance, gap, photo and report-information cards. In onStart it wires each card's listener so
 * edits go straight into the application's shared Machine or ongoing measurement, and then it
 * tells the host activity through the listener interface that activity must implement. The update*
 * methods push data the other way, from the shared Machine, the measurement and the default
 * preferences back into the cards. A deleted photo's data is cleared at once, but its file is
 * deleted only when the undo snackbar hides. Subclasses supply loading, sending and QR handling.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.soltador.common.R;
import com.soltador.common.activity.CommonMachineInfoActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.AutoResettingEditText;
import com.soltador.common.view.cards.DistancesCard;
import com.soltador.common.view.cards.GapCard;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ReportInformationCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.common.widget.MySnackbar;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.objects.ReportPicture;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.io.File;

/**
 * Host activities must implement IMachineInformationFragmentListener, or onAttach throws;
 * subclasses fill in the abstract hooks declared further down.
 */
public abstract class CommonMachineInfoFragment extends CardFragment<Machine>{

    private static final String TAG = "CommonMachineInfoFragment" ;
    /**
     * Bundle key under which onSelectedMachine hands the chosen machine's UUID to loadArguments.
     */
    public static final String ARG_MACHINE_UUID = "ARG_MACHINE_UUID" ;
    /**
     * Default-preference key set to true each time the toolbar Done action runs.
     */
    private static final String DONE_BUTTON_CLICKED = "isDoneButtonClicked" ;

    /**
     * Argument key whose Parcelable Machine onCreate reads, but only when the key is present.
     */
    protected static final String ARG_MACHINE = "ARG_MACHINE" ;
    /**
     * Machine taken from the fragment arguments under ARG_MACHINE; it stays null when the
     * arguments lack that key or there is no ongoing measurement.
     */
    private Machine machine ;

    /**
     * Bottom proceed button; onViewCreated hides it, and the keyboard check hides it again.
     */
    private Button mProceedButton;
    private RelativeLayout layout_2 ;

    private ValueFormatter mValueFormatter ;

    /**
     * Side flag read from the arguments by CommonMachineInfoActivity's helper during onCreate.
     */
    protected boolean mOnReverseSide ;

    /**
     * True when unit M's serial device name starts with the TKSA 71 device-name string; it is
     * passed to DistancesCard at creation and again in updateDistancesCard.
     */
    protected boolean mUsingTksa71 ;

    /**
     * The host activity itself, cast in onAttach; every card callback reports through it.
     */
    protected IMachineInfoFragment.IMachineInformationFragmentListener mFragmentListener ;

    /**
     * Mirrors the focus state reported by the distances card's focusChanged callback.
     */
    protected boolean mInputHasFocus ;

    /**
     * Only the latest delete's snackbar is kept; each delete replaces it, and its own undo click
     * uses this field to detach the hide listener.
     */
    private MySnackbar mUndoDeleteSnackbar ;

    /**
     * Set in onViewCreated from the view's top margin; it decides whether the keyboard listener is
     * installed.
     */
    protected boolean mFullScreen ;
    /**
     * Assigned in onViewCreated; the toolbar Done click writes through it, so that click must not
     * run before onViewCreated.
     */
    private SharedPreferences prefs ;

    /**
     * When the application has no ongoing measurement, everything but super.onCreate is skipped,
     * so both flags stay false and machine stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate()") ;

        String deviceNameTksa71Key = getResources().getString(R.string.DeviceNameTksa71Key);

        if(((TksaApplication)getActivity().getApplication()).getOngoingMeasurement()!=null){
            if(((TksaApplication)getActivity().getApplication()).getOngoingMeasurement().getSerialDeviceUnitM()!=null){
                // If unit M's serial name is null, the TKSA 71 flag keeps its default of false.
                mUsingTksa71 = ((TksaApplication)getActivity().getApplication()).getOngoingMeasurement().getSerialDeviceUnitM().startsWith(deviceNameTksa71Key);
            }

            // Arguments are optional; without them the side flag stays false.
            if( getArguments() != null){
                mOnReverseSide = CommonMachineInfoActivity.getOnReverseSideFromBundle(getArguments());

                if(getArguments().containsKey(ARG_MACHINE)){
                    machine = getArguments().getParcelable(ARG_MACHINE);
                }
            }

            // Pad the extra photo list with empty slots up to the maximum
            if(((TksaApplication)getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos)){
                // The outer check keeps the do-while from adding a slot when the list is already
                // full: with a maximum of 4 and one entry, three nulls are appended to reach size
                // 4.
                do {
                    ((TksaApplication)getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().add(null);
                } while (((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos));
            }
        }
        // CardFragment.onCreate adds the cards, which read the side and device flags set above.
        super.onCreate(savedInstanceState);
    }

    /**
     * Shared card layout that also holds the done button and the machine_info_fragment container.
     */
    @Override
    protected int getLayout() {
        return(R.layout.fragment_for_cards_with_button);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call comes first so the card views exist before this method looks up its own
        // views.
        super.onViewCreated(view,savedInstanceState);

        // Only a package name containing "com.soltador.values" gets zero margins on the fragment
        // layout.
        if(getActivity().getApplicationContext().getPackageName().contains("com.soltador.values")){
            Log.d(TAG,"IN IF");
            layout_2 = (RelativeLayout)view.findViewById(R.id.machine_info_fragment);
            // The cast requires the machine_info_fragment layout to sit in a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout_2.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            layout_2.setLayoutParams(params);
        }
        else{
            Log.d(TAG,"IN ELSE ");
        }

        mProceedButton = (Button) view.findViewById(R.id.done_button) ;
        // The button starts hidden, and nothing in this class shows it again.
        mProceedButton.setVisibility(View.GONE);
        setFont(getActivity(), mProceedButton, FontHelper.FontStyle.LIGHT);
        mProceedButton.setTextSize(20F);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()) ;

        mProceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is dropped from whichever view holds it before the subclass sends the
                // data; the two null checks cover a detached fragment and the case where no view
                // has focus.
                if(getActivity() != null && getActivity().getCurrentFocus() != null)
                    getActivity().getCurrentFocus().clearFocus() ;
                sendMachineInformation();
            }
        });

        // A top margin of 0 means the fragment is shown full screen
        mFullScreen = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin == 0 ;
        // The global-layout listener is only registered when the fragment fills the screen.
        if(mFullScreen) {

            final View activityRootView = view.findViewById(R.id.machine_info_fragment);

            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // For example, a root height of 1920 and a fragment height of 1200
                            // give a difference of 720, which is over 100, so the proceed button
                            // is hidden; the listener never shows it again.
                            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                            if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                                mProceedButton.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Cards are added in display order; onStart wires listeners only for the card classes that
     * getCard returns non-null.
     */
    @Override
    protected void addCards(){

        addCardFragments(
                MachineIdCard.newInstance(),
                DistancesCard.newInstance(mUsingTksa71),
                GapCard.newInstance(),
                PhotoCard.newInstance(),
                ReportInformationCard.newInstance());
    }

    /**
     * The host activity is stored as the listener; an activity of the wrong type causes a
     * ClassCastException naming the missing interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()") ;

        try {
            mFragmentListener = (IMachineInfoFragment.IMachineInformationFragmentListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IMachineInformationFragmentListener");
        }
    }

    /**
     * The formatter is fetched here, so getValueFormatter returns null before the first onStart;
     * every card lookup is null-checked before its listener is set, and the toolbar is configured
     * last.
     */
    @Override
    public void onStart() {
        super.onStart();

        mValueFormatter = ValueFormatter.getInstance(getActivity()) ;

        final MachineIdCard machineIdCard = (MachineIdCard) getCard(MachineIdCard.class);
        if(machineIdCard != null){
            machineIdCard.setListener(new MachineIdCard.OnMachineIdCardChangedInterface() {
                @Override
                public void onMachineIdChanged(String machineId, boolean isValid) {
                    // A valid id is stored on the shared machine and enables the up action and
                    // tap-outside finishing; an invalid id disables both, so the screen can't be
                    // left that way.
                    if(isValid){
                        ((TksaApplication) getActivity().getApplication()).getMachine().setMachineId(machineId);
                        changeUpState(ToolbarDialogFragment.State.ENABLED);
                        getActivity().setFinishOnTouchOutside(true);
                    }
                    else{
                        changeUpState(ToolbarDialogFragment.State.DISABLED);
                        getActivity().setFinishOnTouchOutside(false);
                    }
                }

                @Override
                public void onQrCodeClicked(String rawTag) {
                    // The QR reader is told whether a tag was already scanned, meaning rawTag is
                    // non-empty.
                    mFragmentListener.onLaunchQrReader(!TextUtils.isEmpty(rawTag));
                }

                @Override
                public void onCardClicked(MachineIdCard targetCard) {}

                @Override
                public void onSelectedMachine(String machineUUID) {
                    Bundle args = new Bundle();
                    args.putString(ARG_MACHINE_UUID, machineUUID);
                    // The chosen machine's UUID goes to the subclass's loadArguments in a fresh
                    // bundle.
                    loadArguments(args);
                }
            });
        }

        DistancesCard distancesCard = (DistancesCard) getCard(DistancesCard.class);
        if(distancesCard != null){
            distancesCard.setListener(new DistancesCard.OnDistancesCardChangedListener() {

                // Each distance callback writes one segment length to the shared machine, then
                // asks the host to refresh its distance display.
                @Override
                public void onNewDistanceStoC(double newDistance) {
                    ((TksaApplication) getActivity().getApplication()).getMachine().setLengthSToC(newDistance);
                    mFragmentListener.onUpdateDistances();
                }
                @Override
                public void onNewDistanceCtoM(double newDistance) {
                    ((TksaApplication) getActivity().getApplication()).getMachine().setLengthCToM(newDistance);
                    mFragmentListener.onUpdateDistances();
                }
                @Override
                public void onNewDistanceMtoF1(double newDistance) {
                    ((TksaApplication) getActivity().getApplication()).getMachine().setLengthMToF1(newDistance);
                    mFragmentListener.onUpdateDistances();
                }
                @Override
                public void onNewDistanceF1toF2(double newDistance) {
                    ((TksaApplication) getActivity().getApplication()).getMachine().setLengthF1ToF2(newDistance);
                    mFragmentListener.onUpdateDistances();
                }
                @Override
                public void onCardClicked(DistancesCard targetCard) {}

                @Override
                public void focusChanged(boolean hasFocus) {
                    // This only records the state; no code here reads it back.
                    mInputHasFocus = hasFocus ;
                }
            });
        }

        GapCard gapCard = (GapCard) getCard(GapCard.class);
        if(gapCard != null){
            gapCard.setListener(new GapCard.OnGapCardChangedListener() {
                // The new diameter is stored on the machine before the host is asked to refresh
                // it.
                @Override
                public void onDiameterChanged(double newDiameter) {
                    ((TksaApplication) getActivity().getApplication()).getMachine().setCouplingDiameter(newDiameter);
                    mFragmentListener.onUpdateCouplingDiameter();
                }
                @Override
                public void onCardClicked(GapCard targetCard) {}
            });
        }

        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        if(photoCard != null){
            photoCard.setListener(new PhotoCard.OnPhotoCardChangedInterface() {
                @Override
                public void onAddPhoto() {
                    // Requests the main machine photo; extra report photos go through
                    // onPhotosRequest with a slot index.
                    mFragmentListener.onPhotoRequest();
                }
                @Override
                public void onDeletePhoto() {
                    deletePhoto();
                }
                @Override
                public void onCardClicked(PhotoCard targetCard) {}
            });
        }

        VerticalAdjustmentCard verticalAdjustmentCard = (VerticalAdjustmentCard) getCard(VerticalAdjustmentCard.class);
        if(verticalAdjustmentCard != null){
            verticalAdjustmentCard.setListener(new VerticalAdjustmentCard.OnVerticalAdjustmentCardChangedListener() {
                @Override
                public void onAdjustmentMethodChanged(VerticalAdjustmentCard.AdjustmentMethod newMethod) {
                    // Only CHOCKS counts as using chocks; every other method sets false on the
                    // machine and in the preference.
                    boolean usesChocks = newMethod == VerticalAdjustmentCard.AdjustmentMethod.CHOCKS;
                    ((TksaApplication) getActivity().getApplication()).getMachine().usesChocks(usesChocks);
                    // The choice is saved under "live_shims", which updateVerticalAdjustmentCard reads.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("live_shims", usesChocks).commit();
                    // The host is notified after both the machine and the preference hold the new
                    // choice.
                    mFragmentListener.onUpdateLiveChocks();
                }
                @Override
                public void onCardClicked(VerticalAdjustmentCard targetCard) {}
            });
        }

        ReportInformationCard reportInformationCard = (ReportInformationCard) getCard(ReportInformationCard.class);
        if(reportInformationCard != null){
            reportInformationCard.setListener(new ReportInformationCard.OnReportInformationCardChangedListener() {
                // The report name is stored on the ongoing measurement, not on the machine.
                @Override
                public void onReportNameChanged(String newReportName) {
                    ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().setName(newReportName);
                }
                @Override
                public void onSoftfootCheckChanged(boolean checked) {
                    ((TksaApplication) getActivity().getApplication()).getMachine().setSoftFootCheckPerformed(checked);
                }
                @Override
                public void onCardClicked(ReportInformationCard targetCard) {}

                @Override
                public void onAddPhoto(int position) {
                    // The position is the extra-photo slot index, which the host passes on to the
                    // photo request.
                    mFragmentListener.onPhotosRequest(position);
                }

                @Override
                public void onDeletePhoto(int position) {
                    deleteExtraPhoto(position);
                }
            });
        }

        // The toolbar is set up on every onStart, after the card listeners.
        setupToolbar();
    }

    /**
     * Subclass hook for starting a query loader with an id and arguments.
     */
    protected abstract void runQueryLoader(int id, Bundle args) ;

    /**
     * Configures the Done action, the title with an empty subtitle, and a QR-scan next action.
     */
    private void setupToolbar() {

        Log.d(TAG, "@setupToolbar") ;

        setUp(getString(R.string.DoneKey), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "@setupToolbar button clicked ") ;
                // An empty machine id gets a generated default from a persisted counter: a stored
                // count of 0 is raised to 1 and saved, and the id becomes "ID0", then "ID1" on the
                // next use; the cast needs the machine_id_text view in the activity.
                if(((AutoResettingEditText) getActivity().findViewById(R.id.machine_id_text)).getText().toString().equalsIgnoreCase("") ){
                    Machine machine = ((TksaApplication) getActivity().getApplication()).getMachine() ;
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity()) ;
                    int machineIdCount = settings.getInt("default_machine_id_count", 0) ;
                    settings.edit().putInt("default_machine_id_count", ++machineIdCount).commit();
                    machine.setMachineId("ID" + (machineIdCount-1));
                }
                if(getActivity() != null && getActivity().getCurrentFocus() != null)
                    getActivity().getCurrentFocus().clearFocus() ;
                Log.d(TAG, "Done button clicked") ;
                // The flag is committed before sending, so it is saved even if sending fails.
                prefs.edit().putBoolean(DONE_BUTTON_CLICKED,true).commit();
                sendMachineInformation();
            }
        });

        setTitle(getString(R.string.MachineInformationKey));
        setSubTitle(null);

        // Set scan QR option
        Drawable scanQr = getResources().getDrawable(R.drawable.ic_scan_qr_white_48px);
        // The next action has empty text and shows only the QR icon, placed in the third of the
        // four drawable slots.
        setNext("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragmentListener.onScanQrCode();
            }
        }, new Drawable[]{null, null, scanQr, null});
    }


    /**
     * Subclass hook to refresh thermal growth compensation.
     */
    public abstract void updateThermalGrowthCompensation() ;

    /**
     * Subclass hook that receives one tolerance entry: its position, source, horizontal and
     * vertical values, and type position.
     */
    public abstract void updateTolerances(int position, String source, double horizontal, double vertical, int typePosition) ;

    /**
     * Subclass hook that loads machine data from a bundle, such as one holding ARG_MACHINE_UUID.
     */
    public abstract void loadArguments(Bundle args) ;

    /**
     * Returns null until onStart has run.
     */
    public ValueFormatter getValueFormatter() {
        return mValueFormatter ;
    }

    /**
     * Called by both the proceed button and the toolbar Done action once focus is cleared.
     */
    public abstract void sendMachineInformation () ;

    /**
     * Subclass hook that applies a scanned QR tag.
     */
    public abstract void setQrCode(String tag) ;

    /**
     * Unlike canSave, there is no null check here: the MachineIdCard must be present, or this
     * throws.
     */
    public String getEditText_id(){
        MachineIdCard machineIdCard = (MachineIdCard) getCard(MachineIdCard.class);
        return machineIdCard.getEditTextId() ;
    }

    /**
     * Does nothing but log when the file at photoPath is missing; for -1 it only refreshes the
     * photo card and does not set the machine's photo data.
     */
    public void setPhotos(int position, String photoData, String photoPath) {
        if(new File(photoPath).exists()) {
            if (position == -1) {
                updatePhotoCard();
            } else {
                ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().set(position, new ReportPicture(photoData, position));
                // The set call needs a position within the list, otherwise
                // IndexOutOfBoundsException; a null slot is appended only while the list is
                // shorter than the maximum, which the onCreate padding usually prevents.
                if (((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos)) {
                    ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().add(null);
                }
                updateReportInformationCard();
            }
        }
        else{
            Log.d(TAG, "Image not exists" + photoPath);
        }
    }
    /**
     * Same slot rules as setPhotos, but with no file-existence check; -1 stores photoData on the
     * machine as the main photo, and the bitmap is only logged.
     */
    public void setPhoto(int position, String photoData, Bitmap photoBitmap) {

        Log.d(TAG, "setPhoto(" + position + ", " + photoData + ", " + (photoBitmap != null ? "bitmap" : "null") +")") ;

        if(position == -1){
            ((TksaApplication) getActivity().getApplication()).getMachine().setPhotoData(photoData);
            updatePhotoCard();
        } else {
            ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().set(position, new ReportPicture(photoData, position));
            if (((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos)) {
                ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().add(null);
            }
            updateReportInformationCard();
        }
    }

    /**
     * Without a MachineIdCard the screen reports that it cannot save.
     */
    public boolean canSave() {
        MachineIdCard machineIdCard = (MachineIdCard) getCard(MachineIdCard.class);
        if(machineIdCard != null){
            return machineIdCard.canSave();
        }
        else{
            return false;
        }
    }

    /**
     * Pushes the machine id, UUID and raw QR tag into the id card; it skips the update if either
     * the machine or the card is missing.
     */
    protected void updateMachineIdCard(){
        Log.d(TAG, "updateMachineIdCard()");

        Machine machine = (((TksaApplication) getActivity().getApplication()).getMachine());
        MachineIdCard machineIdCard = (MachineIdCard) getCard(MachineIdCard.class);
        if(machine != null && machineIdCard != null){
            machineIdCard.setMachineId(machine.getMachineId(), machine.getMachineUuid());
            machineIdCard.setQrCode(machine.getRawTag());
        }
    }

    /**
     * Unlike the other update methods, the machine is not null-checked here, so a machine must be
     * loaded before this is called.
     */
    protected void updateDistancesCard(){
        Log.d(TAG, "updateDistancesCard()") ;
        Machine machine = (((TksaApplication) getActivity().getApplication()).getMachine());
        DistancesCard distancesCard = (DistancesCard) getCard(DistancesCard.class);
        if(distancesCard != null) {
            distancesCard.setLengthStoC(machine.getLengthSToC());
            distancesCard.setLengthCtoM(machine.getLengthCToM());
            distancesCard.setLengthMtoF1(machine.getLengthMToF1());
            distancesCard.setLengthF1toF2(machine.getLengthF1ToF2());
            distancesCard.setUsesTksa71(mUsingTksa71);
        }
    }

    /**
     * Shows or hides the gap card according to the "angular_error_gap" preference, which defaults
     * to false and so hides the card; the diameter is refreshed only while the card is shown.
     */
    protected void updateGapCard(){
        String tag = TAG;
        Log.d(tag, "updateGapCard()");

        Machine machine = (((TksaApplication) getActivity().getApplication()).getMachine());
        if (machine != null) {

            Log.d(tag, "mMachineUUID empty");
            boolean useGap = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("angular_error_gap", false);
            Log.d(tag, "updateGapCard() mUseGap " + useGap);
            GapCard gapCard = (GapCard) getCard(GapCard.class);
            if (gapCard != null) {
                if (useGap) {
                    // A show or hide transaction is committed only when the card's current state
                    // differs, which avoids redundant child transactions.
                    if (!gapCard.isVisible()) {
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.show(gapCard);
                        fragmentTransaction.commit();
                    }
                    double diameter = machine.getCouplingDiameter();
                    gapCard.setDiameter(diameter);
                } else {
                    if (!gapCard.isHidden()) {
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.hide(gapCard);
                        fragmentTransaction.commit();
                    }
                }
            }
        }
    }

    /**
     * Empty photo data removes the photo from the card; a path whose file exists is shown;
     * non-empty data for a missing file leaves the card unchanged.
     */
    protected void updatePhotoCard(){
        Log.d(TAG, "updatePhotoCard() ") ;
        Machine machine = (((TksaApplication) getActivity().getApplication()).getMachine());
        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        if(machine != null && photoCard != null) {

            if(TextUtils.isEmpty(machine.getPhotoData())) {
                Log.d(TAG, "photo data  null @updatephotocard " + machine.getPhotoData()+ " " + TextUtils.isEmpty(machine.getPhotoData()));
                photoCard.removePhoto();
            } else if(new File(machine.getPhotoData()).exists()){
                Log.d(TAG, "photo data not null @updatephotocard " + machine.getPhotoData());
                photoCard.setPhoto(machine.getPhotoData(), null);
            }
        }
    }


    /**
     * Reads the same "live_shims" preference the card listener writes; a missing value defaults to
     * SHIMS.
     */
    protected void updateVerticalAdjustmentCard() {
        Log.d(TAG, "updateVerticalAdjustmentCard()") ;
        Machine machine = (((TksaApplication) getActivity().getApplication()).getMachine());
        VerticalAdjustmentCard verticalAdjustmentCard = (VerticalAdjustmentCard) getCard(VerticalAdjustmentCard.class);
        if(machine != null && verticalAdjustmentCard != null) {
            boolean usesChocks = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("live_shims", false);
            if(usesChocks) {
                verticalAdjustmentCard.setAdjustmentMethod(VerticalAdjustmentCard.AdjustmentMethod.CHOCKS);
            }else{
                verticalAdjustmentCard.setAdjustmentMethod(VerticalAdjustmentCard.AdjustmentMethod.SHIMS);
            }
        }
    }

    /**
     * Only the machine and the card are null-checked; the ongoing measurement must exist.
     */
    protected void updateReportInformationCard() {
        Log.d(TAG, "updateReportInformationCard()") ;
        Machine machine = (((TksaApplication) getActivity().getApplication()).getMachine());
        CommonReport ongoingMeasurement = (((TksaApplication) getActivity().getApplication()).getOngoingMeasurement());
        ReportInformationCard reportInformationCard = (ReportInformationCard) getCard(ReportInformationCard.class);
        if(machine != null && reportInformationCard != null) {
            reportInformationCard.setReportName(ongoingMeasurement.getName());
            reportInformationCard.setSoftfootCheckPerformed(machine.isSoftFootCheckPerformed());
            reportInformationCard.updatePhotosList(((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos());
        }
    }

    // <editor-fold desc="Delete photo">
    private void deletePhoto() {
        // The photo data is cleared right away and the card refreshed, while deleting the file
        // waits for the snackbar to hide; undo puts the path back instead.
        Log.d(TAG,"Delete Photo");
        final Machine machine = (((TksaApplication) getActivity().getApplication()).getMachine());
        Log.d(TAG,"Delete Photo"+machine.getPhotoData());
        final File photoFile;
        if (!TextUtils.isEmpty(machine.getPhotoData())) {
            Log.d(TAG,"Delete Photo photo data not null");
            ImageHelper.generateFullPath(getActivity(), machine.getPhotoData());
            photoFile = new File(machine.getPhotoData());
        } else {
            Log.d(TAG,"Delete Photo photo data not null in else ");
            photoFile = null;
        }

        ((TksaApplication) getActivity().getApplication()).getMachine().setPhotoData(null);
        // Final copy of the file so the anonymous listeners below can capture it.
        final File file = photoFile;
        mUndoDeleteSnackbar = new MySnackbar(getActivity(),
                getResources().getString(R.string.ImageRemovedKey),
                getResources().getString(R.string.UndoKey),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing the hide listener first keeps the file from being deleted when
                        // the snackbar later hides; the restore runs only while the fragment is
                        // still added.
                        mUndoDeleteSnackbar.setOnhideListener(null);
                        if(isAdded()) {
                            Log.d(TAG,"Inside if undo clicked "+file.getAbsolutePath());
                            machine.setPhotoData(file.getAbsolutePath());
                            updatePhotoCard();
                        }
                    }
                });
        // The file is only removed from disk once the undo snackbar is gone
        mUndoDeleteSnackbar.setOnhideListener(new MySnackbar.OnHideListener() {
            @Override
            public void onHide() {
                    // On hide, the file is deleted, and when the fragment is still added the photo
                    // data is cleared again and the card refreshed; no file means nothing happens.
                    if (file != null) {
                        if (!file.delete()) {
                            Log.d(TAG, "Unable to delete " + machine.getPhotoData());
                        }
                        if(isAdded()) {
                            Log.d(TAG,"Inside if undo hides "+file.getAbsolutePath());
                            ((TksaApplication) getActivity().getApplication()).getMachine().setPhotoData(null);
                            updatePhotoCard();
                        }
                    }
            }
        });

        // The card is refreshed before the snackbar shows, so the photo disappears immediately.
        updatePhotoCard();
        mUndoDeleteSnackbar.show();
    }

    /**
     * Positions past the end are ignored; replacing the entry with a null at the same index keeps
     * the list size and every other slot index, e.g. [A,B,C,null] with position 1 becomes
     * [A,null,C,null].
     */
    private void deleteExtraPhoto(int position){
        if(position < ((TksaApplication)getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().size()) {
            final ReportPicture pic = (ReportPicture) ((TksaApplication)getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().remove(position);
            final int photoIndex = position;
            ((TksaApplication)getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().add(photoIndex, null);

            final File file;
            if (!TextUtils.isEmpty(pic.getPhotoData())) {
                String fullPath = pic.getPhotoData(); // stored as an absolute path
                file = new File(fullPath);
            } else {
                file = null;
            }

            mUndoDeleteSnackbar = new MySnackbar(getActivity(),
                    getResources().getString(R.string.ImageRemovedKey),
                    getResources().getString(R.string.UndoKey),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Undo detaches the hide listener so the file survives, then puts the
                            // picture back into its original slot.
                            mUndoDeleteSnackbar.setOnhideListener(null);
                            ((TksaApplication)getActivity().getApplication()).getOngoingMeasurement().getExtraPhotos().set(photoIndex, pic);
                            updateReportInformationCard();
                        }
                    });
            mUndoDeleteSnackbar.setOnhideListener(new MySnackbar.OnHideListener() {
                @Override
                public void onHide() {
                    // The file is deleted and the card refreshed only when the removed picture had
                    // photo data.
                    if (file != null) {
                        if (!file.delete()) {
                            Log.w(TAG, "Unable to delete " + pic.getPhotoData());
                        }
                        updateReportInformationCard();
                    }
                }
            });

            // The card refreshes at once to show the emptied slot while the snackbar offers undo.
            updateReportInformationCard();
            mUndoDeleteSnackbar.show();

        }
    }
    // </editor-fold>
}
