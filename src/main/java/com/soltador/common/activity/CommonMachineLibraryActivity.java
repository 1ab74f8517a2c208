/*
 * Hosts a machine library that shows a list pane and, when the layout has a content pane, a detail
 * pane beside it; on small screens details open as separate activities instead. List and detail
 * fragments call back through the listener interfaces, and the activity answers by swapping
 * fragments with changeListTo and changeContentTo, which also record the current list and content
 * types. On wide layouts, toolbar controls are shown or hidden per content type, and the
 * fullscreen control animates the two pane weights between a 30/70 split and 0/100. Photo capture
 * runs pickPhoto, then onActivityResult, then selectedPicture, with the camera target URI kept in
 * photoURI across recreation. Permission-gated actions reuse their request codes so
 * onRequestPermissionsResult can resume them, while subclasses supply fragments, detail intents
 * and database work.
 */
package com.soltador.common.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.fragment.IPhotoRequester;
import com.soltador.common.fragment.IReportFragmentListener;
import com.soltador.common.helper.MachineDBHelperInterface;
import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.common.helper.ReportHelper;
import com.soltador.common.helper.SimpleAnimatorListener;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.common.view.WeightAnimateableRelativeLayout;
import com.soltador.objects.Machine;
import com.soltador.utilities.ImageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Calls such as getReportDetailsFragment(null) and getMachineDetailsFragment(null) are used
 * throughout to reach the fragment already on screen, so this class relies on those subclass
 * getters returning the current instance when no arguments are given.
 */
public abstract class CommonMachineLibraryActivity extends ToolbarActivity implements IMachineInfoFragment.IMachineInformationFragmentListener,
                                                                                      CommonMachineListFragment.OnMachineListListener,
                                                                                      CommonReportListFragment.OnReportListListener,
                                                                                      CommonEditReportFragment.IFragmentListener,
                                                                                      IReportFragmentListener, IPhotoRequester {

	/**
	 * Request code for the report detail activity started by changeContentTo on small screens.
	 */
	public static final int REPORT_DETAILS_RESULT = 6429;
	/**
	 * Request code for the machine detail activity; its OK result carries the chosen machine,
	 * which is handed back to this activity's caller before finishing.
	 */
	public static final int START_MEASUREMENT_REQUEST = 3260;

	public static final int REQ_EDIT_THERMAL_GROWTH = 837;
	public static final int REQ_EDIT_TOLERANCES = 838;

	/**
	 * Request code for the photo chooser built in pickPhoto; the result is decoded, scaled and
	 * stored in onActivityResult.
	 */
	protected static final int SELECT_PICTURE = 7;
	/**
	 * First code of a range of extra report photo requests that ends max_extra_report_photos above
	 * it; onActivityResult accepts the whole range without acting on it.
	 */
	protected static final int SELECT_EXTRA_PICTURE = 23721;
	/**
	 * The two barcode codes serve both as activity request codes and as permission request codes,
	 * so a granted camera permission can resume the matching scan.
	 */
	protected static final int REQ_ADD_BARCODE = 3;
	protected static final int REQ_FIND_BARCODE = 4;
	protected static final int EDIT_TOLERANCE_REQUEST = 8;
	protected static final int REQ_EDIT_REPORT = 17267;
   	/**
   	 * True when the layout has no content_container; it decides whether details go into a pane
   	 * here or into a separate activity.
   	 */
   	protected boolean isSmallScreen;
	/**
	 * FileProvider URI the camera writes its picture to; it is saved in onSaveInstanceState
	 * because this activity can be recreated while the camera app is in front, and
	 * onActivityResult reads the photo back from it.
	 */
	private Uri photoURI;
	/**
	 * Permission request codes that let onRequestPermissionsResult resume a share or a PDF view
	 * once storage access is granted.
	 */
	private static final int REQUEST_SHARE_REPORT_PERMISSIONS = 61;
	private static final int REQUEST_VIEW_PDF_PERMISSIONS = 60;
	public static final String EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT = "EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT";
	private static final String TAG = CommonMachineLibraryActivity.class.getSimpleName();
	private TksaApplication mApplication;

	/**
	 * The pane resize animation currently running, or null; each new resize cancels it first, and
	 * its end listener clears it.
	 */
	private AnimatorSet mCurrentAnimatiorSet = null;

	public enum Types {REPORT, MACHINE}

	/**
	 * How showControl renders a toolbar control: gone, visible but greyed and unclickable, or
	 * visible, tinted and clickable.
	 */
	private enum ControlState {HIDDEN, DISABLED, ENABLED}

	private AppCompatImageView mFullScreenControl;
	private AppCompatImageView mPrintControl;
	private AppCompatImageView mShareControl;
	private AppCompatImageView mViewPdfControl;

	/**
	 * Last type passed to changeListTo and changeContentTo; getCurrentContentType is read by
	 * onBackPressed to decide whether a machine selection must be toggled.
	 */
	private Types mCurrentListType;
	private Types mCurrentContentType;

	/**
	 * Parents of list_container and content_container, whose weight property is animated as a
	 * percentage: 30 and 70 in split view, 0 and 100 in full screen.
	 */
	private WeightAnimateableRelativeLayout mAnimListContainer;
	private WeightAnimateableRelativeLayout mAnimContentContainer;

	private ReportDBHelperInterface mReportDBHelper;
	private MachineDBHelperInterface mMachineDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target URI so a photo taken before recreation can still be read in
		// onActivityResult.
		if (savedInstanceState != null) {
			photoURI = savedInstanceState.getParcelable("photoURI");
		}
		// handling edge to edge mode
		setContentView(R.layout.activity_library);
		// Pads the root content view by the system bar insets so the layout is not drawn under the
		// status and navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			return windowInsets;
		});
		mApplication =(TksaApplication) getApplication();

		// The landscapeOnly resource flag forces sensor landscape; onConfigurationChanged
		// reapplies it.
		boolean enforcedLandscape = getResources().getBoolean(R.bool.landscapeOnly);
		if (enforcedLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setupToolbar(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setToolbarTitle(getResources().getString(R.string.MachinesKey));
		setToolbarSubTitle(null);
		setBackText(getResources().getString(R.string.MainMenuKey));
		setRightAction(null, null);

		// The content pane exists only in the wide layout, so its absence marks the small-screen
		// mode.
		isSmallScreen = findViewById(R.id.content_container) == null;

		// Both modes show the machine list, but only the wide layout also loads machine details
		// into the content pane; on small screens changeContentTo would start a detail activity
		// instead.
		if (!isSmallScreen) {
			changeListTo(Types.MACHINE);
			changeContentTo(Types.MACHINE);
		} else {
			changeListTo(Types.MACHINE);
		}

		// The list container is resized through its parent, which is the weight-animated layout.
		mAnimListContainer = (WeightAnimateableRelativeLayout) ((View) this.findViewById(R.id.list_container)).getParent();

		// Controls and the content container are looked up only on wide layouts, so on small
		// screens these fields stay null and showControl ignores them.
		if (!isSmallScreen) {
			mAnimContentContainer = (WeightAnimateableRelativeLayout) ((View) this.findViewById(R.id.content_container)).getParent();

			mFullScreenControl = (AppCompatImageView) this.findViewById(R.id.fullscreen_control);
			mFullScreenControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFullscreenContent();
				}
			});
			// Every control starts hidden; changeContentTo later enables the ones that fit the
			// content type shown.
			showControl(mFullScreenControl, ControlState.HIDDEN);

			mPrintControl = (AppCompatImageView) this.findViewById(R.id.print_control);
			mPrintControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			showControl(mPrintControl, ControlState.HIDDEN);
			// working on share control
			mShareControl = (AppCompatImageView) this.findViewById(R.id.share_control);
			mShareControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] permissions = {
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
					// the storage permission is not requested from API 33 on
					if (android.os.Build.VERSION.SDK_INT >= 33) {
						onShare(getShareableReportPages());
					} else if (android.os.Build.VERSION.SDK_INT >= 34) {
						onShare(getShareableReportPages());
					} else if(!hasPermissions(permissions)) {
						ActivityCompat.requestPermissions(CommonMachineLibraryActivity.this, permissions, REQUEST_SHARE_REPORT_PERMISSIONS);
					} else {
						onShare(getShareableReportPages());
					}
				}
			});
			showControl(mShareControl, ControlState.HIDDEN);

			// working on view pdf control
			mViewPdfControl = (AppCompatImageView) this.findViewById(R.id.viewpdf_control);
			mViewPdfControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
					// the storage permission is not requested from API 33 on
					if (android.os.Build.VERSION.SDK_INT >= 33) {
						getReportDetailsFragment(null).getReportHelper().showPdf(CommonMachineLibraryActivity.this, getShareableReportPages());
					} else if (Build.VERSION.SDK_INT >= 34) {
						getReportDetailsFragment(null).getReportHelper().showPdf(CommonMachineLibraryActivity.this, getShareableReportPages());
					} else if(!hasPermissions(permissions)) {
						ActivityCompat.requestPermissions(CommonMachineLibraryActivity.this, permissions, REQUEST_VIEW_PDF_PERMISSIONS);
					} else {
						getReportDetailsFragment(null).getReportHelper().showPdf(CommonMachineLibraryActivity.this, getShareableReportPages());
					}
				}
			});
			showControl(mViewPdfControl, ControlState.HIDDEN);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean enforcedLandscape = getResources().getBoolean(R.bool.landscapeOnly);
		if (enforcedLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the pending camera target so onCreate can restore it.
		outState.putParcelable("photoURI", photoURI);
	}

	@Override
	public void onBackPressed() {
		// A content weight above 70 means full screen or an animation toward it, so back collapses
		// to split view rather than leaving; for example at weight 100 back animates to 30/70 and
		// the activity stays.
		if (!isSmallScreen && mAnimContentContainer.getWeight() > 70) {
			goToSplitScreen();
		} else {
			// Before leaving with machine details shown, the list's selection for that machine is
			// toggled so the list matches the departing detail view.
			if (!isSmallScreen && this.getCurrentContentType() == Types.MACHINE) {
				String machineUuid = getMachineDetailsFragment(null).getMachineUuid();
				getMachineListFragment(null).toggleSelected(machineUuid);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes that have a case here are handled directly; the rest fall to the range and
		// code checks in the default branch.
		switch (requestCode) {
			case EDIT_TOLERANCE_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					// On RESULT_OK the result intent is read without a null check, so these
					// callers are expected to return data.
					Bundle extras = data.getExtras();
					requestEditTolerance(extras);
				}
				break;
			case REQ_ADD_BARCODE:
				if (resultCode == Activity.RESULT_OK) {
					// The barcode reader activity returns its Barcode under EXTRA_BARCODE_KEY; the
					// subclass decides what to do with it.
					Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
					requestAddBarCode(barcode);
				}
				break;
			case REQ_FIND_BARCODE:
				if (resultCode == Activity.RESULT_OK) {
					Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
					requestFindBarCode(barcode);
				}
				break;
			case SELECT_PICTURE:
				if (resultCode == RESULT_OK) {
					// The picture source is worked out from the result intent: with no intent, an
					// intent with no data string, or an empty intent, the camera wrote to
					// photoURI; a URI containing docs.storage is read through the content
					// resolver; any other URI is resolved to a file path and rotated by
					// ImageHelper.
					Bitmap bitmap = null;
					// The photo is attached to the machine whose details are currently shown.
					String machineUuid = getMachineDetailsFragment(null).getMachineUuid();
					if (data == null) {
						//Handle null
						try {
							bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					if (data != null && data.getDataString() == null) { // capture intent case
						try {
							bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					// Matches the string form of an intent that carries nothing, which is treated
					// like a camera result.
					if (data != null && data.toString().contains("Intent {  }")) { // empty result intent
						try {
							bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					// This final chain sets the bitmap that is stored, overriding any earlier
					// decode, so its order of checks decides the source.
					if (data == null) {
						// the result intent can be null after taking a camera photo
						try {
							bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} else if (data.getDataString() != null && data.getDataString().contains("docs.storage")) {
						//Files from the documents storage provider
						try {
							bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} else if (data.getDataString() != null) {
						//Resolve the picked file's path
						String path = ImageHelper.getPath(this, data.getData());
						bitmap = BitmapFactory.decodeFile(path);
						bitmap = ImageHelper.getRotatedBitmap(path, bitmap);
					}
					// The bitmap is scaled to the report size, written to a freshly generated
					// file, and only the file path is passed on, under the photodata key, to the
					// subclass.
					String filename = ImageHelper.generateFilename();
					String photoPath = ImageHelper.generateFullPath(this, filename);
					bitmap = ImageHelper.scaleBitmap(bitmap, ImageHelper.getReportSize());
					ImageHelper.storeImage(bitmap, photoPath);
					Log.d(TAG, "photodata @ " + "machineLibrary " + photoPath);
					ContentValues values = new ContentValues();
					values.put("photodata", photoPath);
					selectedPicture(machineUuid, values);

				}
				break;
			default:
				// The range includes both ends; with a maximum of 3, codes 23721 to 23724 are
				// accepted here.
				if (requestCode >= SELECT_EXTRA_PICTURE && requestCode <= SELECT_EXTRA_PICTURE + getResources().getInteger(R.integer.max_extra_report_photos) && resultCode == RESULT_OK) {
					// extra report photo results need no handling here
				} else if (requestCode == START_MEASUREMENT_REQUEST) {
					if (resultCode == RESULT_OK) {
						// The machine detail activity returns the machine chosen for measurement,
						// which is passed back to this activity's own caller.
						Bundle extras = data.getExtras();
						Machine selectedMachine = extras.getParcelable(EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT);
						passMachineAndFinish(selectedMachine);
					}
				} else if (requestCode == REQ_EDIT_REPORT) {
					if (resultCode == Activity.RESULT_OK) {
						// When the edited report was signed and it belongs to the ongoing
						// measurement, that measurement is cleared from the application; the catch
						// covers a missing measurement, fragment or report.
						boolean wasSigned = data.getBooleanExtra("REPORT_WAS_SIGNED", false);
						if (wasSigned) {
							try {
								if(mApplication.getOngoingMeasurement().getId() == getReportDetailsFragment(null).getReport().getId())
								{
									mApplication.setMeasurement(null);
								}
							} catch (NullPointerException nullPointerException) {
								Log.e(TAG,"Getting Null Value at this line");
							}
						}
					}
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permission, grantResults);
		// A single denied permission stops here, so the pending action is dropped and the user
		// must trigger it again.
		for (int permissionResult : grantResults) {
			if (permissionResult == PackageManager.PERMISSION_DENIED) {
				return;
			}
		}
		// Each case resumes the action whose permission request used that code.
		switch (requestCode) {
			case REQ_ADD_BARCODE:
				Intent addCodeIntent = new Intent(this, BarcodeReaderActivity.class);
				startActivityForResult(addCodeIntent, REQ_ADD_BARCODE);
				break;
			case REQ_FIND_BARCODE:
				onScanQrCode();
				break;
			case REQUEST_VIEW_PDF_PERMISSIONS:
				getReportDetailsFragment(null).getReportHelper().showPdf(this, getShareableReportPages());
				break;
			case REQUEST_SHARE_REPORT_PERMISSIONS:
				onShare(getShareableReportPages());
				break;
		}
	}

	@Override
	public void onLaunchQrReader(boolean remove) {
		String[] permissions = {
				Manifest.permission.CAMERA
		};
		final boolean permissionsGranted = hasPermissions(permissions);
		if (!permissionsGranted) {
			ActivityCompat.requestPermissions(this, permissions, REQ_ADD_BARCODE);
		}
		if (!remove && permissionsGranted) {
			Intent addCodeIntent = new Intent(this, BarcodeReaderActivity.class);
			startActivityForResult(addCodeIntent, REQ_ADD_BARCODE);
		} else if (remove) {
			// The uuid is taken before the dialog opens, so the deletion targets the machine shown
			// at launch time.
			final String machineUuid = getMachineDetailsFragment(null).getMachineUuid();
			SkfAlertDialog alertDialog = new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.RemoveQRCodeKey))
			                                                                                               .setMessage(getString(R.string.RemoveQRCodeKey))
			                                                                                               .setNegativeButton(getString(R.string.CancelKey),
			                                                                                                                  null)
			                                                                                               .setPositiveButton(getString(R.string.YesKey),
			                                                                                                                  new DialogInterface.OnClickListener() {
				                                                                                                                  @Override
				                                                                                                                  public void onClick(
						                                                                                                                  DialogInterface dialog,
						                                                                                                                  int which) {
					                                                                                                                  deleteQrCodeFor(machineUuid);
				                                                                                                                  }
			                                                                                                                  })
			                                                                                               .create();
			alertDialog.show();
		}
	}

	@Override
	public void onSelectedMachine(String uuid) {

	}

	@Override
	public void onSelectedMachineReports(String uuid) {
		Bundle reportListArgs = new Bundle();
		reportListArgs.putString("ARG_MACHINE_UUID", uuid);
		changeListTo(Types.REPORT, true, true, reportListArgs);
		setRightAction(null, null);
	}

	@Override
	public void onMachineInformation(Machine machine) {

	}

	@Override
	public void onScanQrCode() {
		String[] permissions = {
				Manifest.permission.CAMERA
		};
		final boolean permissionsGranted = hasPermissions(permissions);
		if (!permissionsGranted) {
			ActivityCompat.requestPermissions(this, permissions, REQ_FIND_BARCODE);
		} else {
			Intent addCodeIntent = new Intent(this, BarcodeReaderActivity.class);
			startActivityForResult(addCodeIntent, REQ_FIND_BARCODE);
		}
	}

	@Override
	public void onEditThermalGrowthCompensation() {

	}

	@Override
	public void onEditTolerances(int statusOverride) {

	}

	@Override
	public void onReportSelected(boolean read, final long machineLibraryReportID) {
		Bundle reportArgs = new Bundle();
		Log.d(TAG, "onReportSelected: id " + machineLibraryReportID);
		GlobalValues.mMachineLibraryReportID = machineLibraryReportID;
		reportArgs.putLong("ARG_REPORT_ID", machineLibraryReportID);
		changeContentTo(Types.REPORT, false, false, reportArgs);
		setRightAction(null, null);
	}

	@Override
	public void onEditReport(boolean isValid) {

	}

	@Override
	public void onCloseReportsList() {
		onBackPressed();
	}

	@Override
	public void onSignatureRequest() {

	}

	@Override
	public void onUpdateDistances() {

	}

	@Override
	public void onUpdateLiveChocks() {

	}

	@Override
	public void onUpdateCouplingDiameter() {

	}

	@Override
	public void onShare(View... reportViews) {
		CommonReportFragment reportDetailsFragment = getReportDetailsFragment(null);
		if (reportDetailsFragment.isVisible()) {
			ReportHelper reportHelper = reportDetailsFragment.getReportHelper();
			reportHelper.shareReport(this, reportViews);
		}
	}

	@Override
	public void onCreatePdf(View report) {

	}

	@Override
	public void onPhotoRequest() {
		if (isStoragePermissionGranted()) {
			pickPhoto(-1);
		}
	}

	@Override
	public void onPhotosRequest(int priority) {
		if (isStoragePermissionGranted()) {
			pickPhoto(priority);
		}
	}

	/**
	 * Subclasses set the database helpers, which are exposed to fragments through the public
	 * getters below.
	 */
	protected void setReportDBHelper(ReportDBHelperInterface databaseHelper) {
		this.mReportDBHelper = databaseHelper;
	}

	protected void setMachineDBHelper(MachineDBHelperInterface databaseHelper) {
		this.mMachineDBHelper = databaseHelper;
	}

	/**
	 * Pages are the children of report_view's first child; the last one is dropped when the extra
	 * photos page is hidden, for example 4 children give 3 pages, so this relies on that page
	 * being last and on the report view being inflated.
	 */
	protected View[] getShareableReportPages() {
		LinearLayout reportView = (LinearLayout) findViewById(R.id.report_view);
		LinearLayout pagesContainer = (LinearLayout) reportView.getChildAt(0);
		List<View> itemsList = new ArrayList<>();
		for (int i = 0; i < pagesContainer.getChildCount(); i++) {
			itemsList.add(pagesContainer.getChildAt(i));
		}
		if (reportView.findViewById(R.id.report_extra_photos_page)
		              .getVisibility() != View.VISIBLE) {
			itemsList.remove(itemsList.size() - 1);
		}
		return itemsList.toArray(new View[itemsList.size()]);
	}

	/**
	 * Subclass hooks for results and actions whose handling depends on the concrete product.
	 */
	protected abstract void requestAddBarCode(Barcode barcode);

	protected abstract void requestFindBarCode(Barcode barcode);

	protected abstract void requestEditTolerance(Bundle resultBundle);

	protected abstract void deleteQrCodeFor(String uuid);

	protected abstract Intent getReportDetailIntent(Bundle reportArgs);

	protected abstract Intent getMachineDetailIntent(Bundle machineArgs);

	protected abstract CommonReportListFragment getReportListFragment(Bundle reportListArgs);

	protected abstract CommonReportFragment getReportDetailsFragment(Bundle reportArgs);

	protected abstract CommonMachineListFragment getMachineListFragment(Bundle machineListArgs);

	protected abstract CommonMachineDetailsFragment getMachineDetailsFragment(Bundle machineArgs);

	protected abstract void removeSignature(long mReportID);

	protected void changeListTo(Types type) {
		changeListTo(type, false, false, null);
	}

	/**
	 * Note the argument order here is addToBackStack then animate, the reverse of changeContentTo.
	 */
	protected void changeListTo(Types type, boolean addToBackStack, boolean animate, Bundle listArgs) {
		// The type is recorded before the transaction is committed, so getCurrentListType reports
		// the requested list at once.
		mCurrentListType = type;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (type == Types.REPORT) {
			if (animate) {
				ft.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit);
			}
			ft.replace(R.id.list_container, getReportListFragment(listArgs), CommonReportListFragment.TAG);
			if (addToBackStack) {
				ft.addToBackStack(CommonReportListFragment.TAG);
			}
		} else if (type == Types.MACHINE) {
			if (animate) {
				ft.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit);
			}
			ft.replace(R.id.list_container, getMachineListFragment(listArgs), CommonMachineListFragment.TAG);
			if (addToBackStack) {
				ft.addToBackStack(CommonMachineListFragment.TAG);
			}
		}
		// A plain commit, unlike the content pane's commitAllowingStateLoss.
		ft.commit();
	}

	protected void changeContentTo(Types type) {
		changeContentTo(type, false, false, null);
	}

	/**
	 * On wide layouts this updates the controls and places the fragment in the content pane,
	 * replacing it if not yet added and otherwise just showing it; on small screens it starts a
	 * detail activity and writes the type name into args, so args must be non-null there.
	 */
	protected void changeContentTo(Types type, boolean animate, boolean addToBackStack, Bundle args) {
		// The log prints the word args when arguments are given and null otherwise.
		Log.d(TAG, new StringBuilder().append("changeContentTo(")
		                              .append(type)
		                              .append(", ")
		                              .append(animate)
		                              .append(", ")
		                              .append(addToBackStack)
		                              .append(", ")
		                              .append(args != null ? "args" : args)
		                              .append(")")
		                              .toString());

		mCurrentContentType = type;
		if (!isSmallScreen) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (type == Types.REPORT) {
				// Report content enables share, PDF view and fullscreen; print stays hidden.
				showControl(mPrintControl, ControlState.HIDDEN);
				showControl(mShareControl, ControlState.ENABLED);
				showControl(mViewPdfControl, ControlState.ENABLED);
				showControl(mFullScreenControl, ControlState.ENABLED);
				CommonReportFragment fragment = getReportDetailsFragment(args);
				if (!fragment.isAdded()) {
					ft.replace(R.id.content_container, fragment, CommonReportFragment.TAG);
				} else {
					ft.show(fragment);
				}
			} else if (type == Types.MACHINE) {
				// Machine details have nothing to share or print, so only fullscreen is enabled.
				showControl(mPrintControl, ControlState.HIDDEN);
				showControl(mShareControl, ControlState.HIDDEN);
				showControl(mViewPdfControl, ControlState.HIDDEN);
				showControl(mFullScreenControl, ControlState.ENABLED);
				CommonMachineDetailsFragment fragment = getMachineDetailsFragment(args);
				if (!fragment.isAdded()) {
					ft.replace(R.id.content_container, fragment, CommonMachineDetailsFragment.TAG);
				} else if (!fragment.isVisible()) {
					ft.show(fragment);
				}
			}
			// Allows state loss so the content can change even after state was saved, for example
			// when driven from onActivityResult.
			ft.commitAllowingStateLoss();
		} else {
			Intent intent = null;
			// The detail activity reads the type name from its extras; the request code chosen
			// decides how its result is handled.
			args.putString("type", type.name());
			if (type == Types.REPORT) {
				intent = getReportDetailIntent(args);
				intent.putExtras(args);
				startActivityForResult(intent, REPORT_DETAILS_RESULT);
			} else if (type == Types.MACHINE) {
				intent = getMachineDetailIntent(args);
				intent.putExtras(args);
				startActivityForResult(intent, START_MEASUREMENT_REQUEST);
			}
		}
	}


	/**
	 * Returns the machine to the activity that started this one with RESULT_OK, then closes the
	 * library.
	 */
	protected void passMachineAndFinish(Machine machine) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT, machine);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Only an exact weight of 70 counts as split view and leads to full screen; any other weight,
	 * such as 85 midway through an animation, leads back to split.
	 */
	protected void setFullscreenContent() {
		if (isSmallScreen) {
			return;
		}
		if (mAnimContentContainer.getWeight() == 70) {
			goToFullScreen();
		} else {
			goToSplitScreen();
		}
	}

	/**
	 * Visibility is changed only when it differs, while colour filter and clickability are
	 * reapplied on every call.
	 */
	protected void showControl(ImageView imageView, ControlState state) {
		if (imageView == null) {
			return;
		}
		switch (state) {
			case HIDDEN:
				if (imageView.getVisibility() != View.GONE) {
					imageView.setVisibility(View.GONE);
				}
				break;
			case DISABLED:
				imageView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN));
				imageView.setFocusable(false);
				imageView.setClickable(false);
				if (imageView.getVisibility() != View.VISIBLE) {
					imageView.setVisibility(View.VISIBLE);
				}
				break;
			case ENABLED:
				imageView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, com.soltador.utilities.R.color.skf_blue), PorterDuff.Mode.SRC_IN));
				imageView.setFocusable(true);
				imageView.setClickable(true);
				if (imageView.getVisibility() != View.VISIBLE) {
					imageView.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	protected abstract void selectedPicture(String machineUuid, ContentValues values);

	private Bitmap extractBitmapFromResult(Intent data) {
		Uri uri = data.getData();
		Bitmap bitmap;
		if (uri == null) {
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (data.getDataString() != null && data.getDataString().contains("docs.storage")) {
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = null;
			}
		} else {
			String path = ImageHelper.getPath(this, uri);
			bitmap = BitmapFactory.decodeFile(path);
			bitmap = ImageHelper.getRotatedBitmap(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * Animates from the current weights rather than fixed ones, so an interrupted resize continues
	 * smoothly; the old set is cancelled before the field is reassigned, because its end listener
	 * sets the field to null.
	 */
	private void goToFullScreen() {
		Log.d(TAG, "goToFullScreen()");
		if (mCurrentAnimatiorSet != null && mCurrentAnimatiorSet.isRunning()) {
			mCurrentAnimatiorSet.cancel();
		}
		ObjectAnimator listAnimator = ObjectAnimator.ofFloat(mAnimListContainer, "weight", mAnimListContainer.getWeight(), 0);
		ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(mAnimContentContainer, "weight", mAnimContentContainer.getWeight(), 100);
		mCurrentAnimatiorSet = new AnimatorSet();
		mCurrentAnimatiorSet.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		mCurrentAnimatiorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		mCurrentAnimatiorSet.playTogether(listAnimator, contentAnimator);
		mCurrentAnimatiorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Once expanded, the control shows the exit-fullscreen icon, so a second tap
				// returns to split view.
				mFullScreenControl.setImageResource(R.drawable.ic_fullscreen_exit_skfblue_48dp);
				mCurrentAnimatiorSet = null;
			}
		});
		mCurrentAnimatiorSet.start();
	}

	private void goToSplitScreen() {
		Log.d(TAG, "goToSplitScreen()");
		if (mCurrentAnimatiorSet != null && mCurrentAnimatiorSet.isRunning()) {
			mCurrentAnimatiorSet.cancel();
		}
		// Targets the 30/70 split that setFullscreenContent and onBackPressed test against.
		ObjectAnimator listAnimator = ObjectAnimator.ofFloat(mAnimListContainer, "weight", mAnimListContainer.getWeight(), 30);
		ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(mAnimContentContainer, "weight", mAnimContentContainer.getWeight(), 70);
		mCurrentAnimatiorSet = new AnimatorSet();
		mCurrentAnimatiorSet.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		mCurrentAnimatiorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		mCurrentAnimatiorSet.playTogether(listAnimator, contentAnimator);
		mCurrentAnimatiorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restores the enter-fullscreen icon when back in split view.
				mFullScreenControl.setImageResource(R.drawable.ic_fullscreen_skfblue_48dp);
				mCurrentAnimatiorSet = null;
			}
		});
		mCurrentAnimatiorSet.start();
	}

	/**
	 * Builds a chooser for picking any image and adds camera capture as an extra choice; the
	 * camera writes to a new file exposed through the package's FileProvider authority, and
	 * photoURI is updated only when that file was created.
	 */
	private void pickPhoto(int priority) {
		Intent pickPhoto = new Intent();
		pickPhoto.setType("image/*");
		pickPhoto.setAction(Intent.ACTION_GET_CONTENT);

		Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The chooser title comes from MachineInfoSelectPhotoKey; camera capture is offered only
		// through the extra initial intents added below.
		Intent chooserIntent = Intent.createChooser(pickPhoto, getResources().getString(R.string.MachineInfoSelectPhotoKey));
		// Ensure that there's a camera activity to handle the intent
		if (takePhoto.resolveActivity(getPackageManager()) != null) {
			try {
				photoFile = createImageFile();
			} catch (IOException e) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				photoURI = FileProvider.getUriForFile(
						this,
						getApplicationContext().getPackageName() + ".provider",
						photoFile
				);
				takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			}
		}
		// The camera intent is offered even when no output file was set, so a capture result can
		// arrive without photoURI being updated.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhoto});
		if (priority == -1) {
			startActivityForResult(chooserIntent, SELECT_PICTURE);
		}
		// The analytics screen event is sent on every call, whether or not the chooser was
		// started.
		getAnalytics().getApplicationApi()
		              .sendScreen(getResources().getString(R.string.analytics_take_photo));
	}

	/**
	 * The camera target file from the latest pickPhoto call; its URI is stored in photoURI.
	 */
	private File photoFile;
	private String currentPhotoPath;

	/**
	 * Creates an empty JPEG file in the app's own external pictures folder; createTempFile adds
	 * random characters after the timestamp prefix, so two calls within the same second still get
	 * distinct names.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
		currentPhotoPath = image.getAbsolutePath();
		return image;
	}

	public ReportDBHelperInterface getReportDBHelper() {
		return mReportDBHelper;
	}

	public MachineDBHelperInterface getMachineDBHelper() {
		return mMachineDBHelper;
	}

	public boolean isStoragePermissionGranted() {
		// Storage and camera are required together, or camera alone from API 33 on. The request
		// code 1 has no case in onRequestPermissionsResult, so granting it does not resume the
		// photo request.
		String permissions[] = Build.VERSION.SDK_INT >= 33
				? new String[] { Manifest.permission.CAMERA }
				: new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		// When permissions are missing this returns false at once; the system dialog answers later
		// and asynchronously.
		final boolean granted = hasPermissions(permissions);
		if (!granted) {
			ActivityCompat.requestPermissions(this, permissions, 1);
		}
		return granted;
	}

	public Types getCurrentListType() {
		return mCurrentListType;
	}

	/**
	 * Content type set by the last changeContentTo call, also on small screens where it names the
	 * detail activity started.
	 */
	public Types getCurrentContentType() {
		return mCurrentContentType;
	}

}
