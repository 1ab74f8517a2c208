/*
 * Shows the preview of camera 0 in a dialog, feeds each preview frame to a barcode detector, hands
 * the first barcode found to a listener and then stops the preview. The surface callbacks own the
 * camera: surfaceCreated opens it, surfaceChanged sets preview size, display orientation and focus
 * and starts the preview with this fragment as frame callback, and surfaceDestroyed releases it.
 * While the fragment is resumed, a runnable checks the display rotation every 500 ms and
 * re-applies the camera orientation when it has changed. The listener comes from the hosting
 * activity in onAttach or from setListener.
 */
package com.soltador.common.fragment;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.soltador.common.R;
import com.soltador.common.widget.MySnackbar;
import com.soltador.utilities.Log;

import java.nio.ByteBuffer;
import java.util.List;

public class BarcodeReaderFragment extends ToolbarDialogFragment implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String TAG = BarcodeReaderFragment.class
			.getSimpleName();
	private Camera mCamera;
	private BarcodeDetector mBarcodeDetector;
	private SurfaceView mPreview;
	private MySnackbar mInfoSnackbar;
	private static final int CAMERA_ID = 0;
	/**
	 * Posted by checkRotationAndUpdate and re-posted by itself while the fragment stays resumed;
	 * surfaceDestroyed removes any pending post.
	 */
	private CheckRotationRunnable mCheckRotationRunnable = new CheckRotationRunnable();
	private static final long CAMERA_ORIENTATION_WATCH_TIME = 500;
	private Handler mHandler;
	private static final int DEGREES_360 = 360;
	private BarcodeReaderListener mListener;
	/**
	 * Last display rotation applied to the camera; -1 makes the next orientation check apply it,
	 * and it is set back to -1 when the camera is released.
	 */
	private int mRotation = -1;

	@Override
	protected int getLayout() {
		return R.layout.fragment_barcode_reader;
	}

	public static BarcodeReaderFragment newInstance() {
		BarcodeReaderFragment fragment = new BarcodeReaderFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public BarcodeReaderFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v(TAG, "onCreate()");
		// Built once per fragment and reused for every preview frame; if it is not operational the
		// user is told through a snackbar, but the fragment carries on.
		mBarcodeDetector = new BarcodeDetector.Builder(getActivity()
				.getApplicationContext())
				.setBarcodeFormats(272).build();
		if (!mBarcodeDetector.isOperational()) {
			Log.e(TAG, " Detector not operational");
			showSnackBar(getResources()
					.getString(R.string.DependencyNotReady));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.v(TAG, "onAttach()");
		// The hosting activity must implement BarcodeReaderListener; otherwise attaching fails
		// with a ClassCastException that names the activity.
		try {
			mListener = (BarcodeReaderListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement BarcodeReaderListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setTitle(getResources().getString(R.string.QRCodeReaderKey));
		setSubTitle(null);

		setUp(getResources().getString(R.string.CancelKey),
				new View.OnClickListener() {

					// Cancel stops the preview, gives the caller result code 0 and finishes the
					// activity; the camera itself is released later in surfaceDestroyed when the
					// surface goes away.
					@Override
					public void onClick(View v) {
						// Camera cleanup
						if (mCamera != null) {
							mCamera.stopPreview();
						}
						getActivity().setResult(0);
						getActivity().finish();
					}
				});

		setNext(null);

		mPreview = (SurfaceView) view.findViewById(R.id.camera_preview);
		// Registering this fragment as surface callback ties opening, configuring and releasing
		// the camera to the life of the preview surface.
		mPreview.getHolder().addCallback(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.v(TAG, "onResume()");

		// Starts the rotation check loop; each run re-posts itself only while isResumed() is true,
		// so the loop ends by itself after a pause.
		checkRotationAndUpdate();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		// May store null when the camera cannot be opened; getCameraInstance logs the reason.
		mCamera = getCameraInstance();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		// Stop the rotation checks before the camera is released so no further check is scheduled
		// from here.
		getHandler().removeCallbacks(mCheckRotationRunnable);
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
			}
			// Detaching the frame callback before release keeps onPreviewFrame from being called
			// for a camera that is going away.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			// Reset so the next camera gets its display orientation applied even if the display
			// rotation has not changed.
			mRotation = -1;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfaceChanged");
		if (mPreview.getHolder().getSurface() == null) {
			// preview surface does not exist
			return;
		}

		try {
			// The preview must be stopped before its size and display change, because
			// surfaceChanged can run more than once for the same surface.
			mCamera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		try {

			// Chosen by width alone; see findBestPreview.
			Camera.Size size = findBestPreview(mCamera, width, height);
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(size.width, size.height);
			// Only takes effect when the display rotation differs from mRotation, so the first
			// call after the camera opens always applies it.
			setCameraDisplayOrientation(CAMERA_ID, mCamera);

			String focusMode = null;

			Log.v(TAG,
					"Supported focus modes: "
							+ parameters.getSupportedFocusModes());

			// Preference order is continuous video, then macro, then auto; if none is supported
			// the camera keeps its default focus mode.
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			} else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_MACRO)) {
				focusMode = Camera.Parameters.FOCUS_MODE_MACRO;
			} else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			} else {
				Log.v(TAG, "Camera does not support recommended focus modes");
			}

			if (focusMode != null) {
				parameters.setFocusMode(focusMode);
				Log.v(TAG, "Settings camera focus mode " + focusMode);
			}

			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(mPreview.getHolder());
			// From here on every preview frame goes to onPreviewFrame.
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			// Any failure while configuring is only logged, and the preview stays stopped.
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data != null) {
			try {
				// Width, height and format come from the camera's current parameters, so they
				// match what surfaceChanged set.
				Frame frame = new Frame.Builder().setImageData(
						ByteBuffer.wrap(data),
						camera.getParameters().getPreviewSize().width, camera
								.getParameters().getPreviewSize().height,
						camera.getParameters().getPreviewFormat()).build();

				SparseArray<Barcode> barcodes = mBarcodeDetector.detect(frame);
				// Only the first entry, valueAt(0), is delivered; stopping the preview then ends
				// the flow of frames until it is started again.
				if (barcodes.size() > 0) {
					if (mListener != null) {
						mListener.onBarcodeDetected(barcodes.valueAt(0));
					}
					// Stop Camera Preview
					mCamera.stopPreview();
				}
			} catch (Exception e) {
				// A failing frame is only printed and skipped; the next frame is tried as usual.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows an info snackbar with a dismiss timer of 5000 that touching outside does not close and
	 * that does not dim the screen behind it.
	 */
	private void showSnackBar(String message) {
		mInfoSnackbar = new MySnackbar(getActivity(), message, getResources()
				.getString(R.string.DoneKey), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoSnackbar.setOnhideListener(null);
			}
		});

		mInfoSnackbar.setDismissTimer(5000);

		mInfoSnackbar.setOnhideListener(new MySnackbar.OnHideListener() {
			@Override
			public void onHide() {
				Log.i(TAG, "onHide");
			}
		});

		mInfoSnackbar.setCanceledOnTouchOutside(false);

		mInfoSnackbar.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		mInfoSnackbar.show();
	}

	/**
	 * Returns the supported preview size whose width is closest to the surface width, ignoring
	 * height; on a tie the earlier size wins. Example: width 1080 against sizes 1920, 1280 and 640
	 * gives differences 840, 200 and 440, so 1280 is chosen.
	 */
	private Camera.Size findBestPreview(Camera camera, int width, int height) {

		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

		// Select the size whose width is closest to the surface width
		int bestSize = 0;
		int diff = Integer.MAX_VALUE;
		for (int i = 0; i < sizes.size(); i++) {
			int newDiff = Math.abs(width - sizes.get(i).width);
			if (newDiff < diff) {
				diff = newDiff;
				bestSize = i;
			}
		}

		return sizes.get(bestSize);
	}

	/**
	 * Opens camera CAMERA_ID; on failure it logs the message and returns null.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(CAMERA_ID); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			Log.e(TAG, e.getMessage());
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * Works out the display orientation from the sensor mount angle and the current display
	 * rotation, and applies it only when the rotation differs from mRotation and a camera is open.
	 */
	private void setCameraDisplayOrientation(int cameraId, Camera camera) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);

		int rotation = getActivity().getWindowManager().getDefaultDisplay()
				.getRotation();

		if (mRotation != rotation && mCamera != null) {
			Log.v(TAG, "Orientation has changed. Updating camera rotation");
			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}

			int result;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Example: a front camera mounted at 270 with display ROTATION_0 gives (270 + 0) %
				// 360 = 270, then (360 - 270) % 360 = 90.
				result = (info.orientation + degrees) % 360;
				result = (DEGREES_360 - result) % DEGREES_360; // compensate
																// the mirror
			} else { // back-facing
				// Example: a back camera mounted at 90 with display ROTATION_90 gives (90 - 90 +
				// 360) % 360 = 0; adding 360 keeps the result from going negative.
				result = (info.orientation - degrees + DEGREES_360)
						% DEGREES_360;
			}

			camera.setDisplayOrientation(result);
			mRotation = rotation;
		}
	}

	/**
	 * One step of the rotation check: re-applies the orientation, then schedules the next step;
	 * when the fragment is not resumed it does nothing, which ends the loop.
	 */
	private class CheckRotationRunnable implements Runnable {

		@Override
		public void run() {
			if (isResumed()) {
				setCameraDisplayOrientation(CAMERA_ID, mCamera);
				checkRotationAndUpdate();
			}
		}

	}

	private void checkRotationAndUpdate() {

		getHandler().postDelayed(mCheckRotationRunnable,
				CAMERA_ORIENTATION_WATCH_TIME);
	}

	/**
	 * Created on first use, bound to the looper of the calling thread, here the main thread from
	 * the lifecycle callbacks.
	 */
	private Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		return mHandler;
	}

	public interface BarcodeReaderListener {
		/**
		 * Receives the first barcode found in a preview frame.
		 */
		void onBarcodeDetected(final Barcode barcode);
	}

	/**
	 * Replaces the listener taken from the activity in onAttach.
	 */
	public void setListener(BarcodeReaderListener listener) {
		mListener = listener;
	}

}
