/*
 * Builds measurement reports for an activity and handles that activity's 3D view, screenshot and
 * screen orientation. createReport makes a report of the requested class, or a plain Report as a
 * fallback. It fills the report from default shared preferences, attaches a machine, and registers
 * the report as the application's current measurement. updateReportInfo reapplies only the
 * preference-derived fields to an existing report. The other methods work through the wrapped
 * activity: they wait for the application's scenes, show or hide the GL view by back stack depth,
 * save a scaled screenshot and lock the orientation.
 */
package com.soltador.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.soltador.common.application.TksaApplication;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Company;
import com.soltador.objects.Machine;
import com.soltador.objects.Report;
import com.soltador.opengllib.AbstractGLSurfaceView;
import com.soltador.opengllib.OpenGLUtil;
import com.soltador.opengllib.spatial.Node;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.ValueFormatter;

import java.io.File;
import java.nio.IntBuffer;

/**
 * T is used only by updateReportInfo; createReport takes its report class as an argument instead.
 */
public class MeasureActivityHelper<T extends CommonReport>
{

	/**
	 * Base name passed to ImageHelper.generateFullPath, so every screenshot is stored under the
	 * same name.
	 */
	public static final String MEASUREMENT_MINIATURE = "measurement_miniature";
	/**
	 * Set once in the constructor and used for preferences, the application object, the fragment
	 * manager, the window service and the UI thread.
	 */
	private Activity mActivity;

	public MeasureActivityHelper(Activity activity)
	{
		mActivity = activity;
	}
	
	public CommonReport createReport(Class<? extends CommonReport> clazz)
	{
		CommonReport commonReport = null;
		
		try
		{
			// A null class, or a class that cannot be created through a public no-argument
			// constructor, leaves commonReport null. Reflection errors are only printed.
			commonReport = clazz != null ? clazz.newInstance() : null;
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		if (commonReport == null)
		{
			commonReport = new Report();
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Missing preferences give gap false and null company, operator and logo values.
		commonReport.setUsesGap(prefs.getBoolean("angular_error_gap", false));
		commonReport.setDisplayUnit(ValueFormatter.getInstance(mActivity).getDisplayUnit());
		
		// The report is expected to supply a non-null Company to fill.
		Company company = commonReport.getCompany();
        company.setCompany(prefs.getString("company", null));
        company.setOperator(prefs.getString("operator", null));
        company.setLogoFilename(prefs.getString("company_logo_file", null));

        // When the application already holds a machine, the report shares that same object, so the
        // UUID handling below also changes the application's machine.
        Machine machine = ((TksaApplication) mActivity.getApplication()).getMachine();

        //If a machine is already loaded into the application, keep it. Otherwise,
        //load dimensions from preferences.
        if(machine == null) {
            // Fallback defaults are 0.1, 0.1, 0.2 and 0.3 when the keys are absent.
            machine = commonReport.getMachine();
        	machine.setLengthSToC(prefs.getFloat("c_to_m", 0.1f));
        	machine.setLengthCToM(prefs.getFloat("c_to_m", 0.1f));
        	machine.setLengthMToF1(prefs.getFloat("m_to_f1", 0.2f));
        	machine.setLengthF1ToF2(prefs.getFloat("f1_to_f2", 0.3f));
        } else {
            commonReport.setMachine(machine);
        }


		// Delete the photo attached to the machine if the UUID is empty
        String uuid = machine.getMachineUuid();
        // A null or empty UUID clears both the machine id and any photo reference.
        if(TextUtils.isEmpty(uuid))
        {
        	//Drop association for this machine
        	machine.setMachineId(null);
        	
			if(machine.getPhotoData() != null)
			{
				// Clears the photo on the machine used by this report.
				machine.setPhotoData(null);
			}
        }
        
        ((TksaApplication) mActivity.getApplication()).setMeasurement(commonReport);
		
		// The caller gets the same object that the application now holds as its measurement.
		return commonReport;
	}
	
	/**
	 * doInBackground polls hasLoadedAllScenes repeatedly until it returns true, then takes the
	 * scene, and onPostExecute sets it on the view on the UI thread.
	 */
	public void loadGLScene(final AbstractGLSurfaceView glSurfaceView)
	{
		// Load the 3D scene in the background
		new AsyncTask<String, Integer, Node>()
		{
			@Override
			protected Node doInBackground(String... params)
			{
				// Wait in this background thread until the scene has finished loading in the other thread
				while (!((TksaApplication) mActivity.getApplication()).hasLoadedAllScenes())
				{
					// Simply wait for scene to load
				}
				return ((TksaApplication) mActivity.getApplication()).getScene();
			}
			
			@Override
			protected void onPostExecute(Node scene)
			{
				super.onPostExecute(scene);

				// A null scene is raised as a NullPointerException on the UI thread, so the view
				// is never given a null scene.
				if(scene==null)
					throw new NullPointerException("Scene is null");

				glSurfaceView.setScene(scene);
			}
		}.execute();
	}
	
	/**
	 * Unlike createReport, this leaves the machine and the application's measurement untouched.
	 */
	public void updateReportInfo(T commonReport)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

		commonReport.setUsesGap(prefs.getBoolean("angular_error_gap", false));
		commonReport.setDisplayUnit(ValueFormatter.getInstance(mActivity).getDisplayUnit());
		Company company = commonReport.getCompany();
        company.setCompany(prefs.getString("company", null));
        company.setOperator(prefs.getString("operator", null));
        company.setLogoFilename(prefs.getString("company_logo_file", null));
        
	}
	
	public void checkGLViewOnTop(AbstractGLSurfaceView glSurfaceView)
	{
		// The view is shown only when no fragment sits on the back stack; with one or more entries
		// it is hidden.
		if (mActivity.getFragmentManager().getBackStackEntryCount() == 0)
		{
			glSurfaceView.setVisible(true);
		}
		else
		{
			glSurfaceView.setVisible(false);
		}
	}
	
	public void takeScreenshotOnExit()
	{
		// Pixels are read on the calling thread, which must hold the current GL context. Bitmap
		// creation, scaling and storage are posted to the UI thread.
		final IntBuffer intBuffer = OpenGLUtil.readPixels(0, 0);
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap result = OpenGLUtil.createBitmapFromIntBuffer(intBuffer, 0, 0);
				String imagePath = ImageHelper.generateFullPath(mActivity, MEASUREMENT_MINIATURE);
				result = ImageHelper.scaleBitmap(result, ImageHelper.getMeasurementMiniSize());
				ImageHelper.storeImage(result, imagePath);
			}
		});
	}
	
	public void lockOrientation()
	{
		// The orientation is chosen from the current rotation: 90 or 270 gives sensor landscape, 0
		// or 180 gives sensor portrait. The sensor variants still allow a 180-degree flip inside
		// the locked orientation.
		int rotation = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
		{
			// Rotated by 90 or 270 degrees: lock to landscape
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			// Otherwise lock to portrait
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	
	/**
	 * Drop the photo reference of the machine currently loaded in the
	 * application.
	 */
	public void deleteMachinePhoto()
	{
		TksaApplication application = ((TksaApplication) mActivity.getApplication());
		// Expects the application to hold a machine; a null machine throws here.
		Machine machine = application.getMachine();

		if (!TextUtils.isEmpty(machine.getPhotoData()))
		{
			String filename = ImageHelper.generateFullPath(mActivity, machine.getPhotoData());
			File file = new File(filename);
		}

		// Drop the photo association for this machine
		machine.setPhotoData(null);
	}

	/**
	 * Exposes the wrapped activity to subclasses.
	 */
	protected Activity getActivity()
	{
		return mActivity;
	}
}
