/*
 * Edits a stored report on a screen made of cards and writes the changes back when the done button
 * is pressed. The fragment reads a report id from its arguments and asks the subclass to start
 * loaders. It later receives the loaded report through updateCards, which keeps it in mReport and
 * pushes its values into the data, notes, machine photo, extra photos and signature cards. Card
 * listeners write user edits straight back into mReport, and text edits or removing the machine
 * photo clear an existing signature unless a new one was captured on this screen. Photo deletions
 * wait behind an undo snackbar, and the file is removed only when the snackbar hides.
 * performDoneAction collects card values into ContentValues, compares extra photos with
 * originalListOfPhotos, hands everything to the subclass's updateReport and finishes the activity
 * with RESULT_OK.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.cards.NotesCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.PhotosCard;
import com.soltador.common.view.cards.ReportDataCard;
import com.soltador.common.view.cards.SignatureCard;
import com.soltador.common.widget.MySnackbar;
import com.soltador.objects.CommonReport;
import com.soltador.objects.ReportPicture;
import com.soltador.utilities.ImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the loaders, the database write and originalListOfPhotos; T is the concrete
 * report type whose values are shown in the cards.
 */
public abstract class CommonEditReportFragment<T extends CommonReport<?>> extends CardFragment<T> implements View.OnClickListener {

    public static final String TAG = "CommonEditReportFragment";

    /**
     * Report being edited; null until updateCards runs, so the card listeners below rely on data
     * having been delivered before the user interacts.
     */
    private T mReport;
    /**
     * Holds the most recently created undo snackbar; the undo handlers read it through this field
     * to detach its hide listener.
     */
    private MySnackbar mUndoDeleteSnackbar;
    /**
     * Extra photos as they were when loaded; subclasses assign it, and performDoneAction compares
     * it with the current list to work out which pictures to add or remove, so it must be non-null
     * by then when a PhotosCard exists.
     */
    protected List<ReportPicture> originalListOfPhotos;


    /**
     * Stays -1 when no ARG_REPORT_ID argument was supplied.
     */
    private long mReportId = -1;
    /**
     * Once true, later text edits and photo removal no longer wipe the signature, and
     * updateSignatureCard marks the card as signed.
     */
    private boolean mNewSignature; // true if user added a new signature
    /**
     * Loader ids passed to runQueryLoader; both loaders start with the same arguments bundle.
     */
    protected static final int MACHINE_ID_LOADER = 3422;
    protected static final int REPORT_ID_LOADER = 3423;
    /**
     * Copy of mReportId refreshed at each lifecycle step; it is used only for logging and the
     * SignatureCard call in onStart.
     */
    private long tempReportID;



    /**
     * Callbacks the host activity must implement; the card click handlers cast getActivity() to
     * this or to IPhotoRequester, so a host without them throws ClassCastException on click.
     */
    public interface IFragmentListener extends IPhotoRequester {
        void onSignatureRequest();
    }

    /**
     * Argument key for the id of the report to edit; read in onCreate.
     */
    protected static final String ARG_REPORT_ID = "ARG_REPORT_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaders start only when an id was passed; without it mReportId stays -1 and no report is
        // queried here.
        if (getArguments() != null && getArguments().containsKey(ARG_REPORT_ID)) {
            mReportId = getArguments().getLong(ARG_REPORT_ID);
            Log.d(TAG, "onCreate: mReportId " + mReportId);
            tempReportID = mReportId;
            runQueryLoader(REPORT_ID_LOADER, getArguments());
            runQueryLoader(MACHINE_ID_LOADER, getArguments());
        }
        // Published globally even when no id was given, so GlobalValues.tempReportID becomes -1 in
        // that case; addCards reads it to build the ReportDataCard.
        GlobalValues.tempReportID = mReportId;
    }

    /**
     * Implemented by subclasses to start the loader identified by id, here REPORT_ID_LOADER or
     * MACHINE_ID_LOADER.
     */
    protected abstract void runQueryLoader(int id, Bundle args);



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tempReportID = mReportId;

        Log.d(TAG, "onCreateView: tempReportID " + tempReportID);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tempReportID = mReportId;

        Log.d(TAG, "onViewCreated: tempReportID " + tempReportID);
        setFont(getActivity(), view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);

        // setFont returns the view it styled, so the result is cast to Button; clicks on the done
        // button go to this fragment's onClick.
        Button button = (Button) setFont(getActivity(), view.findViewById(R.id.done_button), FontHelper.FontStyle.LIGHT);
        // The float overload reads 20 as scaled pixels.
        button.setTextSize(20);
        button.setOnClickListener(this);


    }

    @Override
    public void onStart() {
        super.onStart();

        tempReportID = mReportId;

        com.soltador.utilities.Log.d(TAG, "onStart: tempReportID " + tempReportID);
        SignatureCard.newInstance(tempReportID);


        // Each card is looked up by class and may be absent, so each listener is attached only
        // when getCard returns a card.
        ReportDataCard reportDataCard = (ReportDataCard) getCard(ReportDataCard.class);
        if (reportDataCard != null) {
            reportDataCard.setListener(new ReportDataCard.OnReportDataCardChangedListener() {

                @Override
                public void onCardClicked(ReportDataCard card) {
                }

                @Override
                public void onReportNameChanged(String name) {

                    mReport.setName(name);
                    // Changing report text invalidates a signature loaded with the report, so its
                    // date and file are cleared and the card refreshed; a signature captured on
                    // this screen is kept.
                    if (!mNewSignature) {
                        mReport.setSignatureDate(null);
                        mReport.setSignatureFile(null);
                        updateSignatureCard(mReport);
                    }
                }

                @Override
                public void onCompanyNameChanged(String companyName) {
                    mReport.getCompany().setCompany(companyName);
                    if (!mNewSignature) {
                        mReport.setSignatureDate(null);
                        mReport.setSignatureFile(null);
                        updateSignatureCard(mReport);
                    }
                }

                @Override
                public void onOperatorNameChanged(String operatorName) {
                    mReport.getCompany().setOperator(operatorName);
                    if (!mNewSignature) {
                        mReport.setSignatureDate(null);
                        mReport.setSignatureFile(null);
                        updateSignatureCard(mReport);
                    }
                }

                @Override
                public void onMachineIDNeedsToBeUpdated(boolean isNeedsToBeUpdated, String mid) {
                    com.soltador.utilities.Log.d(TAG, "onMachineIDNeedsToBeUpdated: isNeedsToBeUpdated "+isNeedsToBeUpdated);

                     // The machine id in mReport changes only when the card reports that an update
                     // is needed; the value saved to the database is read again from the card in
                     // performDoneAction.
                     if(isNeedsToBeUpdated){
                         com.soltador.utilities.Log.d(TAG, "onMachineIDNeedsToBeUpdated: mid "+mid);
                         mReport.getMachine().setMachineId(mid);

                     }
                }




            });
        }

        NotesCard notesCard = (NotesCard) getCard(NotesCard.class);
        if (notesCard != null) {
            notesCard.setListener(new NotesCard.OnNotesCardChangedListener() {
                @Override
                public void onNotesChanged(String notes) {

                    // Notes follow the same rule as the data fields: an older signature is
                    // dropped, a new one is kept.
                    mReport.setNotes(notes);
                    if (!mNewSignature) {
                        mReport.setSignatureDate(null);
                        mReport.setSignatureFile(null);
                        updateSignatureCard(mReport);
                    }
                }

                @Override
                public void onCardClicked(NotesCard card) {

                }
            });
        }
        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        if (photoCard != null) {
            photoCard.setListener(new PhotoCard.OnPhotoCardChangedInterface() {
                // Photo capture is handed to the host activity through IPhotoRequester.
                @Override
                public void onAddPhoto() {
                    ((IPhotoRequester) getActivity()).onPhotoRequest();
                }

                @Override
                public void onDeletePhoto() {
                    deletePhoto();
                }

                @Override
                public void onCardClicked(PhotoCard card) {

                }
            });
        }

        PhotosCard photosCard = (PhotosCard) getCard(PhotosCard.class);
        if (photosCard != null) {
            photosCard.setListener(new PhotosCard.OnPhotosCardChangedInterface() {
                // The position identifies the extra-photo slot; setExtraReportPhoto takes an index
                // to fill a slot.
                @Override
                public void onAddPhoto(int position) {
                    ((IPhotoRequester) getActivity()).onPhotosRequest(position);
                }

                @Override
                public void onDeletePhoto(int position) {
                    deleteExtraPhoto(position);
                }

                @Override
                public void onCardClicked(PhotosCard card) {

                }
            });
        }

        SignatureCard signatureCard = (SignatureCard) getCard(SignatureCard.class);
        if (signatureCard != null) {
            signatureCard.setListener(new SignatureCard.OnSignatureCardChangedListener() {
                // Tapping the signature card asks the host activity for a signature through
                // IFragmentListener.
                @Override
                public void onCardClicked(SignatureCard card) {
                    ((IFragmentListener) getActivity()).onSignatureRequest();
                }
            });
        }
    }

    @Override
    protected void addCards() {
        Log.d(TAG, "addCards: tempReportID " +tempReportID);

        Log.d(TAG, "addCards: mReportId "+mReportId);
        tempReportID = mReportId;

        Log.d(TAG, "addCards: Global tempReportID"+GlobalValues.tempReportID);
        // The ReportDataCard gets its id from GlobalValues.tempReportID, set in onCreate, while
        // the SignatureCard gets mReportId; right after onCreate both hold the same value.
        addCardFragments(ReportDataCard.newInstance(GlobalValues.tempReportID),
                NotesCard.newInstance(),
                PhotoCard.newInstance(),
                PhotosCard.newInstance(),
                SignatureCard.newInstance(mReportId));
    }

    @Override
    protected void updateCards(T report) {
        // mReport must be stored first, because every card listener and later edit reads it.
        mReport = report;
        updateReportDataCard(mReport);
        updateNotesCard(mReport);
        updatePhotoCard(mReport);
        updatePhotosCard(mReport);
        updateSignatureCard(mReport);

    }

    @Override
    public void onClick(View view) {
        com.soltador.utilities.Log.v(TAG, "onClick()");

        // Only the done button is handled; other views that use this listener are ignored.
        if (view.getId() == R.id.done_button) {
            performDoneAction();
        }
    }

    /**
     * The path is cleared from the report at once, but the file is removed only when the snackbar
     * hides without an undo.
     */
    private void deletePhoto() {

        final File deletedFile;
        if (!TextUtils.isEmpty(mReport.getMachine().getPhotoData())) {
            ImageHelper.generateFullPath(getActivity(), mReport.getMachine().getPhotoData());
            deletedFile = new File(mReport.getMachine().getPhotoData());
        } else {
            deletedFile = null;
        }

        // Captured before clearing so the undo handler can restore the same path.
        final String deletePath = mReport.getMachine().getPhotoData();
        mReport.getMachine().setPhotoData(null);
        // Removing the photo also blanks the signature card unless a new signature was captured,
        // but mReport keeps its signature date and file.
        if (!mNewSignature) {
            SignatureCard signatureCard = (SignatureCard) getCard(SignatureCard.class);
            if (signatureCard != null) {
                signatureCard.setSignature(null, null);
            }
        }

        mUndoDeleteSnackbar = new MySnackbar(getActivity(),
                getResources().getString(R.string.ImageRemovedKey),
                getResources().getString(R.string.UndoKey),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // isAdded guards against the fragment having been detached while the
                        // snackbar was shown; undo removes the hide listener first so that hiding
                        // the snackbar afterwards does not delete the restored file.
                        if (isAdded()) {
                            mUndoDeleteSnackbar.setOnhideListener(null);
                            mReport.getMachine().setPhotoData(deletePath);
                            updatePhotoCard(mReport);
                        }
                    }
                }
        );

        mUndoDeleteSnackbar.setOnhideListener(new MySnackbar.OnHideListener() {
            @Override
            public void onHide() {
                if (isAdded()) {
                    // The file is deleted only when there was a path; if deletion fails, a warning
                    // is logged and the application's machine photo is cleared.
                    if (deletedFile != null && !deletedFile.delete()) {
                        com.soltador.utilities.Log.w(TAG, "Unable to delete " + mReport.getMachine().getPhotoData());
                        ((TksaApplication) getActivity().getApplication()).getMachine().setPhotoData(null);
                    }
                }

            }
        });

        // The snackbar stays up when touched outside and does not dim the screen behind it.
        mUndoDeleteSnackbar.setCanceledOnTouchOutside(false);
        mUndoDeleteSnackbar.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mUndoDeleteSnackbar.show();

        // Refreshing after show removes the thumbnail at once while the undo choice is still open.
        updatePhotoCard(mReport);

    }



    /**
     * Handles deletion of an extra report photo.
     *
     * @param index - index of the photo to delete
     */
    private void deleteExtraPhoto(final int index) {
        // Only an upper bound is checked; an index at or beyond the list size is ignored.
        if (index < mReport.getExtraPhotos().size()) {
            final ReportPicture pic = mReport.getExtraPhotos().remove(index);
            // A null is put back in the same position so the list length and the indexes of later
            // slots stay the same; for example removing index 1 from [A, B, C] gives [A, null, C],
            // and undo sets B back at index 1.
            mReport.getExtraPhotos().add(index, null);

            final File deletedFile;
            if (!TextUtils.isEmpty(pic.getPhotoData())) {
                deletedFile = new File(pic.getPhotoData());
            } else {
                deletedFile = null;
            }
            mUndoDeleteSnackbar = new MySnackbar(getActivity(), getResources().getString(R.string.ImageRemovedKey),
                    getResources().getString(R.string.UndoKey),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (isAdded()) {
                                mUndoDeleteSnackbar.setOnhideListener(null);
                                mReport.getExtraPhotos().set(index, pic);
                                updatePhotosCard(mReport);
                            }
                        }
                    }
            );
            mUndoDeleteSnackbar.setOnhideListener(new MySnackbar.OnHideListener() {
                @Override
                public void onHide() {
                    // As with the machine photo, the file is deleted only on hide and only if the
                    // picture had a path.
                    if (isAdded()) {
                        if (deletedFile != null) {
                            if (!deletedFile.delete()) {
                                mReport.getExtraPhotos().add(index, null);
                                com.soltador.utilities.Log.w(TAG, "Unable to delete " + pic.getPhotoData());
                            }
                        }

                    }

                }
            });
            // The card shows the empty slot before the snackbar appears.
            updatePhotosCard(mReport);
            mUndoDeleteSnackbar.show();
        }
    }

    /**
     * Sets signature data.
     *
     * @param signatureDate - date of a signature
     * @param signatureFile - signature file location
     */
    public void setSignatureData(Date signatureDate, String signatureFile) {
        // Both a date and a non-empty file are required; an incomplete pair leaves the report
        // unchanged.
        if (signatureDate != null && !TextUtils.isEmpty(signatureFile)) {
            // A signature with the same timestamp as the current one is ignored; a different time,
            // or no previous date, replaces it and sets mNewSignature.
            if (mReport.getSignatureDate() == null || signatureDate.getTime() != mReport.getSignatureDate().getTime()) {
                mReport.setSignatureFile(signatureFile);
                mReport.setSignatureDate(signatureDate);
                mNewSignature = true;
                updateSignatureCard(mReport);
            }
        }
    }

    /**
     * Sets thumbnail image to the photo card.
     *
     * @param filePath - path to the photo file
     * @param preview  - bitmap preview
     */
    public void setMachinePhoto(String filePath, Bitmap preview) {
        // Only the path is stored; updatePhotoCard builds the thumbnail from the file.
        mReport.getMachine().setPhotoData(filePath);
        updatePhotoCard(mReport);
    }

    /**
     * Set report picture to the photo card.
     *
     * @param index    the index of an extra photo
     * @param filePath - path to the photo file
     * @param preview  - bitmap preview
     */
    public void setExtraReportPhoto(int index, String filePath, Bitmap preview) {
        // List.set needs an existing slot, so the extra-photo list must already hold at least
        // index + 1 entries or this throws IndexOutOfBoundsException.
        mReport.getExtraPhotos().set(index, new ReportPicture(filePath, index));                // Add an extra report photo to the existing report
        // When the application has an ongoing measurement, the same picture is stored at the same
        // index there too.
        if( ((TksaApplication)(getActivity().getApplication())).getOngoingMeasurement()!=null){  // Add an extra report photo to ongoing measurement
            ((TksaApplication) (getActivity().getApplication())).getOngoingMeasurement().getExtraPhotos().set(index, new ReportPicture(filePath, index));
        }

        updatePhotosCard(mReport);
    }

    /**
     * Updates ReportDataCard.
     *
     * @param report - a Report object
     */
    protected void updateReportDataCard(CommonReport report) {
        ReportDataCard card = (ReportDataCard) getCard(ReportDataCard.class);
        if (card != null) {
            card.setReportName(report.getName());
            card.setCompanyName(report.getCompany().getCompany());
            card.setOperatorName(report.getCompany().getOperator());
        }
    }

    /**
     * Updates NotesCard.
     *
     * @param report - a Report object
     */
    protected void updateNotesCard(CommonReport report) {
        NotesCard card = (NotesCard) getCard(NotesCard.class);
        if (card != null) {
            card.setNotes(report.getNotes());
        }
    }

    /**
     * Updates PhotoCard.
     *
     * @param report - a Report object
     */
    protected void updatePhotoCard(CommonReport report) {

        com.soltador.utilities.Log.d(TAG, "updatePhotoCard " + report.getMachine().getPhotoData());
        PhotoCard card = (PhotoCard) getCard(PhotoCard.class);
        if (card != null) {
            // An empty path clears the card; a non-empty path whose file is missing leaves the
            // card as it was.
            if (!TextUtils.isEmpty(report.getMachine().getPhotoData())) {
                String fullPath = ImageHelper.generateFullPath(getActivity(), report.getMachine().getPhotoData());
                // Existence is checked on the stored path, while the bitmap is read from the full
                // path built by ImageHelper.
                boolean exists = (new File(report.getMachine().getPhotoData())).exists();
                if (exists) {
                    com.soltador.utilities.Log.d(TAG, "File Exists ");
                    Bitmap bitmap = ImageHelper.readBitmap(fullPath);
                    // The bitmap is scaled down to the thumbnail size before being handed to the
                    // card with the stored path.
                    bitmap = ImageHelper.scaleBitmap(bitmap, ImageHelper.getThumbnailSize());
                    card.setPhoto(report.getMachine().getPhotoData(), bitmap);
                }
            } else {
                card.removePhoto();
            }
        }
    }

    /**
     * Updates PhotosCard.
     *
     * @param report  - a Report object
     */
    protected void updatePhotosCard(CommonReport report) {
        PhotosCard card = (PhotosCard) getCard(PhotosCard.class);
        if (card != null) {
            card.updateList(report.getExtraPhotos());
        }
    }

    /**
     * Updates SignatureCard.
     *
     * @param report - a Report object
     */
    protected void updateSignatureCard(CommonReport report) {
        SignatureCard card = (SignatureCard) getCard(SignatureCard.class);
        if (card != null) {
            // The signed flag is only set here, not cleared; the date and file are always passed,
            // so null values clear the shown signature.
            if (mNewSignature) {
                card.setIsSigned(true);
            }
            card.setSignature(
                    report.getSignatureDate(),
                    report.getSignatureFile());
        }
    }

    /**
     * Null paths are ignored and a failed delete is only logged, so callers get no failure signal.
     */
    protected void deleteFile(String filePath) {

        if (filePath == null) {
            return;
        }
        File fileToDelete = new File(filePath);
        if (!fileToDelete.delete()) {
            com.soltador.utilities.Log.w(TAG, "Unable to delete " + filePath);
        }
    }

    /**
     * Updates the report in db with new values.
     *
     * @param cv - content values of the report edit card fragment.
     */
    protected abstract void updateReport(long reportId, ContentValues cv, List<ReportPicture> photosToAdd, List<ReportPicture> photosToRemove);

    /**
     * Builds the database update from what the cards currently show, except for extra photos,
     * which come from mReport; each card that exists adds its columns, and a missing card leaves
     * its columns out of cv.
     */
    public void performDoneAction() {
        com.soltador.utilities.Log.d(TAG, "PerformDoneAction");
        ContentValues cv = new ContentValues();
        ReportDataCard reportDataCard = (ReportDataCard) getCard(ReportDataCard.class);
        if (reportDataCard != null) {

            com.soltador.utilities.Log.d(TAG, "reportDataCard.getIsUpdateMachineID() "+reportDataCard.getIsUpdateMachineID());
            // The machine id column is written only when the card flags a change, and the global
            // change flag is reset at the same time.
            if (reportDataCard.getIsUpdateMachineID()) {
                cv.put("machineid", reportDataCard.getMachineID());
                GlobalValues.isMachineIDChanged = false;
            }
            // Empty text is stored as SQL null rather than an empty string; non-empty values are
            // also copied into GlobalValues.
            if (!TextUtils.isEmpty(reportDataCard.getReportName())) {
                GlobalValues.report_name = reportDataCard.getReportName();
                cv.put("name", reportDataCard.getReportName());
            } else {
                cv.putNull("name");
            }
            if (!TextUtils.isEmpty(reportDataCard.getCompanyName())) {
                GlobalValues.companyName = reportDataCard.getCompanyName();
                cv.put("company", reportDataCard.getCompanyName());
            } else {
                cv.putNull("company");
            }
            if (!TextUtils.isEmpty(reportDataCard.getOperatorName())) {
                GlobalValues.operatorName = reportDataCard.getOperatorName();
                cv.put("operator", reportDataCard.getOperatorName());
            } else {
                cv.putNull("operator");
            }
        }

        NotesCard notesCard = (NotesCard) getCard(NotesCard.class);
        if (notesCard != null) {
            if (!TextUtils.isEmpty(notesCard.getNotes())) {
                GlobalValues.report_notes = notesCard.getNotes();
                cv.put("notes", notesCard.getNotes());
            } else {
                cv.putNull("notes");
            }
        }

        PhotoCard photoCard = (PhotoCard) getCard(PhotoCard.class);
        if (photoCard != null) {
            // The photodata column takes the card's full path, or null when the card has none.
            if (!TextUtils.isEmpty(photoCard.getFullPath())) {
                cv.put("photodata", photoCard.getFullPath());
            } else {
                cv.putNull("photodata");
            }
        }

        PhotosCard photosCard = (PhotosCard) getCard(PhotosCard.class);
        List<ReportPicture> photosToRemove = new ArrayList<>(); //These are the photos that were in the DB, but no longer appear in the card
        List<ReportPicture> photosToAdd = new ArrayList<>();    //These are the photos that did not previously exist in the DB
        if(photosCard != null){
            // Null slots are skipped on both sides, and contains uses ReportPicture.equals; for
            // example original [A, B] and current [A, null, C] give photosToAdd [C] and
            // photosToRemove [B].
            for(int i=0; i<mReport.getExtraPhotos().size(); i++){
                ReportPicture pic = mReport.getExtraPhotos().get(i);
                if(pic != null){
                    if(!originalListOfPhotos.contains(pic)){
                        photosToAdd.add(pic);
                    }
                }
            }
            for(int i=0; i<originalListOfPhotos.size(); i++){
                ReportPicture pic = originalListOfPhotos.get(i);
                if(pic != null){
                    if(!mReport.getExtraPhotos().contains(pic)){
                        photosToRemove.add(pic);
                    }
                }
            }
        }
        Intent intent = new Intent();
        SignatureCard signatureCard = (SignatureCard) getCard(SignatureCard.class);
        if (signatureCard != null) {
            // A signature counts as present when the card has a date; the date is stored as epoch
            // milliseconds and the result intent gets REPORT_WAS_SIGNED true.
            if (signatureCard.getSignatureDate() != null) {
                intent.putExtra("REPORT_WAS_SIGNED", true);
                cv.put("signaturedata", signatureCard.getSignatureFile());
                cv.put("signaturedate", signatureCard.getSignatureDate().getTime());
            } else {
                cv.putNull("signaturedata");
                cv.putNull("signaturedate");
            }
        }
        // The subclass writes the changes, then the host, which must be an AppCompatActivity,
        // finishes with RESULT_OK and the intent, which carries REPORT_WAS_SIGNED only when the
        // report is signed.
        updateReport(mReportId, cv, photosToAdd, photosToRemove);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
