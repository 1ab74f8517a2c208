/*
 * Renders report views into a PDF file and passes it to other apps to share or view, and starts a
 * photo chooser. shareReport and showPdf build the file name from the application label and the
 * report date, and make a FileProvider URI for that path. They then prepare a send or view intent
 * and run CreatePdf. CreatePdf draws each view onto its own page and writes the file to the tksa11
 * folder of the external files directory. It then starts the intent on the UI thread. The URI
 * exists before the file; both point to the same path because they share the formatter and the
 * report date.
 */
package com.soltador.common.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.soltador.common.R;
import com.soltador.objects.CommonReport;
import com.soltador.utilities.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The report is fixed at construction, and its date names every file this helper writes.
 */
public class ReportHelper<T extends CommonReport>
{

	private static final String TAG = "ReportHelper";
	private Activity mCurrentactivity;
	private static String FILE_PREFIX = "Shaft alignment report ";
	private static final String FILE_SUFFIX = ".pdf";
	private static final int ACTION_SELECT_PICTURE = 10;
	/**
	 * Formats the report date into the file name; '-' and '.' keep that part free of path
	 * separators.
	 */
	private DateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd-HH.mm.SS");

	private T mReport;
	public static String packageName = "";

	public ReportHelper(T report)
	{
		this.mReport = report;
	}

	/**
	 * Needs mCurrentactivity, which shareReport or showPdf sets before running this task.
	 */
	private class CreatePdf extends AsyncTask<View, Integer, PdfDocument>
	{
		/**
		 * Started once the file is written; null starts nothing.
		 */
		private final Intent mIntent;

		CreatePdf(Intent intent)
		{
			mIntent = intent;
		}

		@Override
		protected PdfDocument doInBackground(View... views)
		{
			Log.d(TAG, "doInBackGround ");

			PdfDocument document = new PdfDocument();

			for (View view : views)
			{

				// Each view becomes one page sized to its current width and height, so views must
				// already be laid out; a zero size is rejected by the page builder.
				int width = view.getWidth();
				int height = view.getHeight();
				Rect location = new Rect(0, 0, width, height);
				int pageNumber = 1;

				// create a page description
				PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, pageNumber).setContentRect(location).create();

				// start a page
				PdfDocument.Page page = document.startPage(pageInfo);

				view.draw(page.getCanvas());

				// finish the page
				document.finishPage(page);
			}

			// write the document content
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// The document is first written to memory. An IOException aborts the task with a
			// RuntimeException, so no file is written and no intent starts.
			try
			{
				document.writeTo(outStream);
				// close the document
				document.close();
				outStream.close();
			}
			catch (IOException e)
			{
				throw new RuntimeException("Error generating file", e);
			}

			// Creates the folder if it is missing; the result of mkdirs is not checked.
			File reportFolder = new File(mCurrentactivity.getApplicationContext().getExternalFilesDir(null) + "/tksa11");
			if (!reportFolder.exists())
			{
				reportFolder.mkdirs();
			}

			// This name must match the one built in shareReport and showPdf, or the URI would
			// point at a different file.
			String fileName = getApplicationName(mCurrentactivity) + " report " + mDateFormat.format(mReport.getDate()) + FILE_SUFFIX;
			File toFile = new File(mCurrentactivity.getApplicationContext().getExternalFilesDir(null) + "/tksa11", fileName);

			FileOutputStream fs;
			// Open and write failures are only printed. The task still logs success, and
			// onPostExecute still starts the intent.
			try
			{
				fs = new FileOutputStream(toFile);
				fs.write(outStream.toByteArray());
				fs.close();
				toFile.setReadable(true);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			Log.i("CreatePdf", "Created pdf document /tksa11/" + fileName);
			return document;
		}

		@Override
		protected void onPostExecute(PdfDocument document)
		{
			try
			{
				// If no activity can handle the intent, the exception is swallowed and nothing
				// happens.
				if (mIntent != null)
					mCurrentactivity.startActivity(mIntent);
			} catch (ActivityNotFoundException e)
			{

			}
		}

	};

	/**
	 * Uses the localized label resource when labelRes is non-zero; otherwise it reads
	 * nonLocalizedLabel, which must then be non-null.
	 */
	private static String getApplicationName(Context context)
	{
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	/**
	 * Generation runs asynchronously; the intent is started once the file is written.
	 */
	public void shareReport(Activity currentactivity, View... views)
	{
		// Kept for CreatePdf, which runs after this method returns.
		mCurrentactivity = currentactivity;

		Log.d(TAG, "shareReport ");

		Log.d(TAG, "App Name " + getApplicationName(currentactivity));

		String fileName = getApplicationName(currentactivity) + " report " + mDateFormat.format(mReport.getDate()) + FILE_SUFFIX;
		File pdfFile = new File(mCurrentactivity.getApplicationContext().getExternalFilesDir(null) + "/tksa11/" + fileName);

		// Setup intent which will be responsible for sending the e-mail.
		Uri fileUri = FileProvider.getUriForFile(currentactivity, currentactivity.getApplicationContext().getPackageName() + ".provider", pdfFile);

		Log.i(TAG, "Sending email with attached file " + "/tksa11/" + fileName);
		Log.i(TAG, "that has uri " + Uri.fromFile(pdfFile));

		// Send intent with the PDF as a stream, an empty recipient list, and a subject made from a
		// resource string plus the application name.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/pdf");
		// Use the URI to set the attachment field.
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
		intent.putExtra(Intent.EXTRA_SUBJECT, currentactivity.getString(R.string.ReportFromKey) + " " + getApplicationName(currentactivity));
		// setFlags replaces any earlier flags. NO_HISTORY keeps the handling activity out of the
		// history once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// 将文件的读权限赋予所有的下游的APP
		List<ResolveInfo> resInfoList = currentactivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// This intent carries no grant flag, so read access is granted to each package that has a
		// default-category activity able to handle it.
		for (ResolveInfo resolveInfo : resInfoList)
		{
			String packageName = resolveInfo.activityInfo.packageName;
			currentactivity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		//现将PDF构造出来
		new CreatePdf(intent).execute(views);

	}

	/**
	 * Shows a content picker for images, with camera capture added as an extra option. The result
	 * returns to the activity with request code ACTION_SELECT_PICTURE.
	 */
	public void onPhotoRequest(Activity activity)
	{
		// Show a dialog to ask the user where to load an image from
		Intent mediaSelectionIntent = new Intent();
		mediaSelectionIntent.setType("image/*");
		mediaSelectionIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent customCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String action = activity.getResources().getString(R.string.MachineInfoSelectPhotoKey);

		// Initialize intents and add the custom camera intent
		Intent chooseIntent = Intent.createChooser(mediaSelectionIntent, action);
		chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { customCameraIntent });

		activity.startActivityForResult(chooseIntent, ACTION_SELECT_PICTURE);
	}

	public void showPdf(Activity currentactivity, View... views)
	{

		Log.d(TAG, "@showPdf ");
		mCurrentactivity = currentactivity;
		// Generate the filename
		String fileName = getApplicationName(mCurrentactivity) + " report " + mDateFormat.format(mReport.getDate()) + FILE_SUFFIX;
		File pdfFile = new File(currentactivity.getApplicationContext().getExternalFilesDir(null) + "/tksa11/" + fileName);

		Uri fileUri = FileProvider.getUriForFile(currentactivity, currentactivity.getApplicationContext().getPackageName() + ".provider", pdfFile);

		// Setup intent which will be responsible for viewing the PDF.
		Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);

		intent.setDataAndType(fileUri, "application/pdf");

		// Unlike shareReport, the read grant is carried on the intent and goes to whichever app
		// handles it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// Matching uses only the URI and the MIME type, so the query works before the file is
		// written.
		List<ResolveInfo> activities = currentactivity.getPackageManager().queryIntentActivities(intent, 0);

		// 现将PDF构造出来
		// Nothing starts when no viewer is found, and the user gets no message.
		new CreatePdf(activities.size() > 0 ? intent : null).execute(views); // 检查确保有能浏览pdf的App
	}

	
}
