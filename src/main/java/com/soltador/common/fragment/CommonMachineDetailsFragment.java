/*
 * Shows the details of one machine as a stack of child card fragments inside a scroll view, with a
 * placeholder text shown in its place when no machine is selected. onCreate first decides whether
 * the ongoing measurement's serial device unit name starts with a product-name string, then adds
 * the default cards. onStart connects each card that exists to listeners that forward edits to
 * abstract hooks or to the host activity. Subclasses load a machine and push its values into the
 * cards through the update helpers. Cards are found by using their class simple name as the
 * fragment tag, and removing a photo is held back behind an undo snackbar.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.cards.DistancesCard;
import com.soltador.common.view.cards.GapCard;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ToleranceCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.common.widget.MySnackbar;
import com.soltador.objects.Machine;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.io.File;

public abstract class CommonMachineDetailsFragment<T extends Machine> extends CommonMachineLibraryFragment {

    public static final String TAG = CommonMachineDetailsFragment.class.getSimpleName();

    /**
     * Holds the card container. toggleActiveViewContent switches it against mNoMachineSelected,
     * and both stay null until onViewCreated runs.
     */
    private ScrollView mContentViews;
    private TextView mNoMachineSelected;

    /**
     * Snackbar for the latest photo removal. Its undo click listener reaches back into it to clear
     * the hide listener.
     */
    private MySnackbar mUndoDeleteSnackbar;

    /**
     * The attached activity, set in onAttach. Card callbacks use it to ask for the QR reader and
     * for a photo.
     */
    private IMachineInfoFragment.IMachineInformationFragmentListener mFragmentListener;

    /**
     * Machine held for subclasses through getMachine and setMachine. Nothing else in this class
     * reads it.
     */
    private T machine;


    /**
     * True only when an ongoing measurement exists and its serial device unit name starts with the
     * DeviceNameTksa71Key string; otherwise it keeps its default of false.
     */
    protected boolean mUsingTksa71;

    /**
     * Finds a child card by the class simple name addCardFragments tagged it with. The cast is
     * unchecked, so a wrong target type fails at the caller's assignment, and a card never added
     * gives null.
     */
    protected <T> T getCard(Class<? extends Fragment> classType) {
        return (T) getChildFragmentManager().findFragmentByTag(classType.getSimpleName());
    }

    public enum ContentType {
        FORM, PLACEHOLDER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be settled before addCards runs, because DistancesCard.newInstance
        // receives it when the card is built.
        String tksa71ProductName = getResources().getString(R.string.DeviceNameTksa71Key);

        if (((TksaApplication) getActivity().getApplication()).getOngoingMeasurement() != null && ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getSerialDeviceUnitM() != null) {
            mUsingTksa71 = ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement().getSerialDeviceUnitM().startsWith(tksa71ProductName);
        }
        // After recreation the restored cards already carry their tags, so addCardFragments skips
        // them rather than adding duplicates.
        addCards();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_machine_library, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentViews = (ScrollView) view.findViewById(R.id.scroll_view);
        mNoMachineSelected = (TextView) view.findViewById(R.id.no_machine_text);
    }

    /**
     * Default card set. Subclasses may override this to add others, such as ToleranceCard or
     * VerticalAdjustmentCard, which onStart wires only when they are present.
     */
    protected void addCards() {
        addCardFragments(
                MachineIdCard.newInstance(),
                DistancesCard.newInstance(mUsingTksa71),
                GapCard.newInstance(),
                PhotoCard.newInstance());
    }

    /**
     * Adds all new cards in one transaction, in argument order, each tagged with its class simple
     * name. A card whose tag is already registered is skipped and the passed instance is
     * discarded. commit is asynchronous, so getCard can return null until the transaction has run.
     */
    protected void addCardFragments(Fragment... cards) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < cards.length; i++) {
            if (getChildFragmentManager().findFragmentByTag(cards[i].getClass().getSimpleName()) == null) {
                transaction.add(R.id.card_container, cards[i], cards[i].getClass().getSimpleName());
            }
        }
        transaction.commit();
    }

    @Override
    public void onStart() {
        // Cards are looked up again on every start and listeners are set again, and any card that
        // is missing is skipped. Card clicks are ignored everywhere except on the tolerance card.
        super.onStart();
        // Machine ID card
        MachineIdCard machineIdCard = getCard(MachineIdCard.class);
        if (machineIdCard != null) {
            machineIdCard.hideDropDown();
            machineIdCard.setListener(new MachineIdCard.OnMachineIdCardChangedInterface() {
                @Override
                public void onCardClicked(MachineIdCard card) {

                }

                @Override
                public void onSelectedMachine(String uuid) {

                }

                @Override
                public void onMachineIdChanged(String machineId, boolean isProgrammaticChange) {
                    // Only programmatic machine id changes reach the subclass hook; changes
                    // reported with isProgrammaticChange false stop here.
                    if (isProgrammaticChange) {
                        CommonMachineDetailsFragment.this.onMachineIdChanged(machineId);
                    }
                }

                @Override
                public void onQrCodeClicked(String qrCode) {
                    // Tells the activity whether the card already holds a QR code, meaning a
                    // non-empty string, when the reader is launched.
                    mFragmentListener.onLaunchQrReader(!TextUtils.isEmpty(qrCode));
                }
            });
        }

        GapCard gapCard = getCard(GapCard.class);
        if (gapCard != null) {
            gapCard.setListener(new GapCard.OnGapCardChangedListener() {
                @Override
                public void onCardClicked(GapCard card) {

                }

                @Override
                public void onDiameterChanged(double diameter) {
                    CommonMachineDetailsFragment.this.onGapDiameterChanged(diameter);
                }
            });
        }

        PhotoCard photoCard = getCard(PhotoCard.class);
        if (photoCard != null) {
            photoCard.setListener(new PhotoCard.OnPhotoCardChangedInterface() {
                @Override
                public void onCardClicked(PhotoCard card) {

                }

                @Override
                public void onAddPhoto() {
                    mFragmentListener.onPhotoRequest();
                }

                @Override
                public void onDeletePhoto() {
                    // Goes through the undo flow instead of deleting the file at once.
                    attemptDeletePhotoFile();
                }
            });
        }

        ToleranceCard toleranceCard = getCard(ToleranceCard.class);
        if (toleranceCard != null) {
            toleranceCard.setListener(new ToleranceCard.OnToleranceCardChangedListener() {
                @Override
                public void onCardClicked(ToleranceCard card) {
                    // The rpm read from the clicked card is handed to the subclass so it can open
                    // an editor for that tolerance.
                    String rpm = card.getRpm();
                    onRequestEditTolerance(rpm);
                }
            });
        }
        VerticalAdjustmentCard verticalAdjustmentCard = getCard(VerticalAdjustmentCard.class);
        if (verticalAdjustmentCard != null) {
            verticalAdjustmentCard.setListener(new VerticalAdjustmentCard.OnVerticalAdjustmentCardChangedListener() {
                @Override
                public void onCardClicked(VerticalAdjustmentCard card) {

                }

                @Override
                public void onAdjustmentMethodChanged(VerticalAdjustmentCard.AdjustmentMethod adjustmentMethod) {
                    CommonMachineDetailsFragment.this.onAdjustmentMethodChanged(adjustmentMethod);
                }
            });
        }
    }

    /**
     * Throws a ClassCastException naming the activity when it does not implement the listener. The
     * card callbacks in onStart call mFragmentListener without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");
        try {
            mFragmentListener = (IMachineInfoFragment.IMachineInformationFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMachineInformationFragmentListener");
        }
    }

    protected abstract void onAdjustmentMethodChanged(VerticalAdjustmentCard.AdjustmentMethod adjustmentMethod);

    protected abstract void onGapDiameterChanged(double diameter);

    protected abstract void onMachineIdChanged(String machineId);

    /**
     * Shows exactly one of the form or the placeholder. Requires onViewCreated to have run, and a
     * null argument leaves both views as they are.
     */
    protected void toggleActiveViewContent(ContentType contentType) {
        if (contentType == ContentType.FORM) {
            mContentViews.setVisibility(View.VISIBLE);
            mNoMachineSelected.setVisibility(View.GONE);
        } else if (contentType == ContentType.PLACEHOLDER) {
            mContentViews.setVisibility(View.GONE);
            mNoMachineSelected.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void onRequestEditTolerance(String rpm);

    /**
     * Looks the card up by MachineIdCard.TAG and, as a side effect, copies its uuid into
     * GlobalValues.MachineUUID. When the card is not found it returns null and leaves the global
     * untouched.
     */
    public String getMachineUuid() {
        MachineIdCard machineIdCard = (MachineIdCard) getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
        if (machineIdCard != null) {
            GlobalValues.MachineUUID = machineIdCard.getMachineUuid();
            return machineIdCard.getMachineUuid();
        } else return null;
    }

    public abstract void loadArguments(Bundle args);

    public abstract void loadMachine(T machine);

    /**
     * Clears the photo from the card at once, and the file is deleted only when the snackbar hides
     * without Undo being pressed. With an empty path the file is null: the card is still cleared,
     * but nothing is deleted and onDeletePhoto is not called.
     */
    private void attemptDeletePhotoFile() {
        Log.d(TAG, "deletePhoto()");
        PhotoCard photoCard = (PhotoCard) getChildFragmentManager().findFragmentByTag(PhotoCard.TAG);
        if (photoCard != null) {
            final File file;
            if (!TextUtils.isEmpty(photoCard.getFullPath())) {
                String fileRelativeFullPath = photoCard.getFullPath();
                String fullPath = fileRelativeFullPath; // stored as an absolute path
                file = new File(fullPath);
            } else {
                file = null;
            }

            // Path and thumbnail are captured before removePhoto clears the card, so Undo can put
            // them back.
            final String fullPath = photoCard.getFullPath();
            final Bitmap bmp = photoCard.getThumbnail();
            mUndoDeleteSnackbar = new MySnackbar(getActivity(), getResources().getString(R.string.ImageRemovedKey), getResources().getString(R.string.UndoKey), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be cleared before the snackbar hides, otherwise the hide listener would
                    // delete the file the user just restored.
                    mUndoDeleteSnackbar.setOnhideListener(null);
                    PhotoCard photoCard = (PhotoCard) getChildFragmentManager().findFragmentByTag(PhotoCard.TAG);
                    if (photoCard != null) {
                        photoCard.setPhoto(fullPath, bmp);
                    }
                }
            });
            mUndoDeleteSnackbar.setOnhideListener(new MySnackbar.OnHideListener() {
                @Override
                public void onHide() {
                    if (file != null) {
                        // A failed delete is only logged; onDeletePhoto still runs.
                        boolean deleted = file.delete();
                        if (!deleted) {
                            android.util.Log.w(TAG, "Unable to delete " + fullPath);
                        }
                        onDeletePhoto();
                    }
                }
            });
            // The card is cleared before the snackbar appears, so the photo disappears immediately
            // while deletion waits.
            photoCard.removePhoto();
            mUndoDeleteSnackbar.show();
        }
    }

    protected abstract void onDeletePhoto();

    /**
     * Copies id, uuid and raw tag into the card and does nothing if the card is missing. machine
     * must be non-null.
     */
    protected void updateMachineIdCard(Machine machine) {
        MachineIdCard machineIdCard = getCard(MachineIdCard.class);
        if (machineIdCard != null) {
            machineIdCard.setMachineId(machine.getMachineId(), machine.getMachineUuid());
            machineIdCard.setQrCode(machine.getRawTag());
        }
    }

    /**
     * Copies the four segment lengths (S to C, C to M, M to F1, F1 to F2) and sends mUsingTksa71
     * to the card again.
     */
    protected void updateDistancesCard(Machine machine) {
        Log.d(TAG, "updateDistancesCard()");
        DistancesCard distancesCard = getCard(DistancesCard.class);
        if (distancesCard != null) {
            distancesCard.setLengthStoC(machine.getLengthSToC());
            distancesCard.setLengthCtoM(machine.getLengthCToM());
            distancesCard.setLengthMtoF1(machine.getLengthMToF1());
            distancesCard.setLengthF1toF2(machine.getLengthF1ToF2());
            distancesCard.setUsesTksa71(mUsingTksa71);
        }
    }

    /**
     * A new machine, meaning one with an empty uuid, takes the angular_error_gap preference, which
     * defaults to false; a stored machine uses its own flag. Example: a new machine with the
     * preference unset gives false, so a visible gap card is hidden.
     */
    protected void updateGapCard(Machine machine) {
        Log.d(TAG, "updateGapCard()");
        boolean useGap;

        if (TextUtils.isEmpty(machine.getMachineUuid())) {
            // New machine - use the GAP preference value
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            useGap = preferences.getBoolean("angular_error_gap", false);
        } else {
            useGap = machine.usesGap();
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        GapCard gapCard = getCard(GapCard.class);
        // Whether hidden or not, an existing card is shown and given the coupling diameter.
        if (useGap) {
            if (gapCard != null && gapCard.isHidden()) {
                fragmentTransaction.show(gapCard);
                gapCard.setDiameter(machine.getCouplingDiameter());
            } else if (gapCard != null) {
                fragmentTransaction.show(gapCard);
                gapCard.setDiameter(machine.getCouplingDiameter());
            }
        } else if (gapCard != null && gapCard.isVisible()) {
            fragmentTransaction.hide(gapCard);
        }
        // The transaction is committed even when it holds no operations.
        fragmentTransaction.commit();
    }

    /**
     * The photo data string is passed to setPhoto as a path with no thumbnail. A null value, or
     * the literal text "null" in any case, clears the card instead.
     */
    protected void updatePhotoCard(Machine machine) {
        Log.d(TAG, "updatePhotoCard() " + machine.getPhotoData());
        PhotoCard photoCard = getCard(PhotoCard.class);
        if (photoCard != null) {
            if (machine.getPhotoData() != null) {
                if (machine.getPhotoData().equalsIgnoreCase("null")) {
                    Log.d(TAG, "Machine Photo  null");
                    photoCard.removePhoto();
                } else {
                    photoCard.setPhoto(machine.getPhotoData(), null);
                    Log.d(TAG, "Machine Photo not null");
                }
            } else {
                Log.d(TAG, "photo data null " + machine.getPhotoData());
                photoCard.removePhoto();
            }
        }
    }

    protected void updateVerticalAdjustmentCard(Machine machine) {
        Log.d(TAG, "updateVerticalAdjustmentCard()");
        VerticalAdjustmentCard verticalAdjustmentCard = getCard(VerticalAdjustmentCard.class);
        // The method comes from the machine's stored usesChocks column.
        if (verticalAdjustmentCard != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean useChockFormat = machine.usesChocks();
            // true selects CHOCKS, and false selects SHIMS.
            if (useChockFormat) {
                verticalAdjustmentCard.setAdjustmentMethod(VerticalAdjustmentCard.AdjustmentMethod.CHOCKS);
            } else {
                verticalAdjustmentCard.setAdjustmentMethod(VerticalAdjustmentCard.AdjustmentMethod.SHIMS);
            }
        }
    }

    protected T getMachine() {
        return machine;
    }

    protected void setMachine(T machine) {
        this.machine = machine;
    }

}
