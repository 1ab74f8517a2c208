/*
 * Displays one report in a fragment. A helper set by a subclass inflates the report layout into a
 * container and fills it from the report, and the rendered layout is captured as a bitmap. A
 * background task embeds that bitmap as a base64 PNG in an HTML page, which is shown in a WebView
 * whose link asks the host activity to start editing. When the task finishes, the layout is
 * captured again, cropped to one page height, scaled and handed to the subclass as thumbnail
 * values. A flag shared by the preview steps and setReport stops the preview from being built
 * twice for the same report, and setFragmentHelper must run before the view is created.
 */
package com.soltador.common.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.soltador.common.R;
import com.soltador.common.activity.CommonReportActivity;
import com.soltador.common.activity.ToolbarActivity;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.helper.ReportHelper;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Report;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;

import java.io.ByteArrayOutputStream;

/**
 * Report fragment, for overriding.
 */
public abstract class CommonReportFragment<T extends CommonReport> extends FontHandlingFragment {

    public static final String TAG = CommonReportFragment.class.getSimpleName();
    public static final String ARG_REPORT_ID = "ARG_REPORT_ID";
    /**
     * Used both as the href of the image link and as the substring that shouldOverrideUrlLoading
     * looks for; being a single slash, any URL containing a slash counts as the edit link.
     */
    private static final String EDIT_REPORT_LINK = "/";
    private View mProgressContainer;
    protected ViewGroup mReportView;
    private WebView mWebView;
    /**
     * True once a thumbnail exists for the current report; generatePreview returns early while it
     * is set, and setReport clears it to force a new capture.
     */
    private boolean mImageViewGenerated;
    private CommonReportFragmentHelper mFragmentHelper;
    /**
     * May still be null when the layout is inflated; in that case setReport binds the data later.
     */
    private T mReport;
    /**
     * Rebuilt from mReport each time a report is set or the layout is inflated with a report
     * present; null until then.
     */
    private ReportHelper reportHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View v = inflater.inflate(R.layout.fragment_report, container, false);
        // Setup the web view
        mWebView = (WebView) v.findViewById(R.id.webview);
        // Zoom and overview settings let the generated page, whose image is styled to full width,
        // open fitted to the screen and still be zoomed by the user.
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Progress wheel
        mProgressContainer = v.findViewById(R.id.progress_container);
        // Set the correct the color of the progress wheel
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // SRC_IN keeps the drawable's shape and replaces its colors with the given color, which
        // tints the spinner.
        progressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.soltador.utilities.R.color.skf_blue), PorterDuff.Mode.SRC_IN));
        setFont(v.findViewById(R.id.progress_hint), FontHelper.FontStyle.BOLD);

        // Receives the inflated report layout; it is the view captured into bitmaps for both the
        // page image and the thumbnail.
        mReportView = (ViewGroup) v.findViewById(R.id.report_view);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "OnViewCreated");
        // The listener is registered before createReportView is called, so it is in place whenever
        // the helper reports that the layout has been inflated.
        mFragmentHelper.setReportLayoutInflatedListener(new CommonReportFragmentHelper.ReportLayoutInflatedListener() {

            @Override
            public void onReportLayoutInflated(View view) {
                // With no report yet, data binding and the toolbar title are skipped; setReport
                // binds the data once the layout is present.
                if (mReport != null) {
                    mFragmentHelper.attachReportData(view, mReport);
                    // Load the correct helper
                    reportHelper = new ReportHelper(mReport);
                    //Set the name of the report view in the toolbar
                    if (getActivity() instanceof CommonReportActivity) {
                        // A null or empty name falls back to the generic report string as the
                        // title.
                        if (!TextUtils.isEmpty(mReport.getName())) {
                            ((ToolbarActivity) getActivity()).setToolbarTitle(mReport.getName());
                        } else {
                            ((ToolbarActivity) getActivity()).setToolbarTitle(getString(R.string.ReportKey));
                        }
                    }
                }
                // The view is added even without a report; setReport binds data directly only once
                // the container holds a view with the machine_id id.
                mReportView.addView(view);
                // Show a thumbnail of the report
                generatePreview();
            }
        });
        mFragmentHelper.createReportView(getActivity(), mReportView);
        // The progress container stays visible until the preview task completes in
        // generatePreview.
        showProgress(true);
    }

    /**
     * Prepare view for report thumbnail, generate thumbnail
     */
    protected void generatePreview() {
        // Steps: capture the container, build and load the HTML page in the task, then on
        // completion mark the preview done, switch to thumbnail views, and crop, scale and store a
        // fresh capture.
        Log.d(TAG, "generatePreview()");
        // If image has already been generated, no need to do it again
        if (isImageViewGenerated()) {
            // Returning here means a repeated inflation or call neither recaptures nor overwrites
            // the stored thumbnail until setReport clears the flag.
            return;
        }

        // Generate bitmap from the report layout
        Bitmap bitmap = ImageHelper.getBitmapFromView(mReportView);
        // Set the thumbnail in the initial view
        CreateImageAsyncTask task = new CreateImageAsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread inside execute, after the capture above,
                // and makes the container visible again.
                showReportView(true);
            }

            @Override
            protected void onPostExecute(String html) {
                // The superclass call loads the HTML into the WebView first; the thumbnail work
                // below comes after it.
                super.onPostExecute(html);

                // The task can outlive the fragment, and getResources and the callbacks below need
                // it attached, so a detached fragment skips all of this.
                if (!isAdded()) {
                    return;
                }
                // Set before the thumbnail work, so any later generatePreview call for this report
                // returns early.
                setImageViewGenerated(true);
                // Show the thumbnail view
                showReportView(false);
                showProgress(false);
                showOnlyThumbnailViews();

                Bitmap bitmap = ImageHelper.getBitmapFromView(mReportView);
                // A capture up to 10 px taller than the A4 height is kept whole; a taller one
                // keeps only its top A4-height strip. For example, a 3000 px capture with an A4
                // height of 1100 px becomes 1100 px tall.
                if (bitmap.getHeight() > getResources().getDimension(R.dimen.height_of_a4) + 10) {
                    int displayHeight = (int) getResources().getDimension(R.dimen.height_of_a4);
                    // Remove everything after the first page
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), displayHeight);
                }
                // Scale the bitmap
                bitmap = ImageHelper.scaleBitmap(bitmap, (int) getResources().getDimension(R.dimen.report_thumbnail_bitmap_width));
                // Save the thumbnail to database
                ContentValues thumbValues = new ContentValues();
                // The scaled bitmap's bytes are stored under the thumbnail key, and
                // updateThumbnail receives them together with the report id.
                thumbValues.put("thumbnail", ImageHelper.getBytes(bitmap));
                // Update measurement details content provider
                // With no report yet there is nothing to store or show; setReport previews again.
                if (mReport != null) {
                    updateThumbnail(mReport.getId(), thumbValues);
                    showEntireReport();
                }
            }
        };
        // The bitmap captured before execute is the only input; doInBackground returns null if
        // none is passed.
        task.execute(bitmap);
    }

    /**
     * Null until a report has been set or the layout has been inflated with a report present.
     */
    public ReportHelper getReportHelper() {
        return reportHelper;
    }

    /**
     * Only logs the given report.
     *
     * @param report
     */
    @Deprecated
    public void updateReportValues(Report report) {
        Log.d(TAG, "updateReportValues(" + report.toShortString() + ")");

    }

    /**
     * Synchronous variant of the preview: it hides the container, embeds the full capture in the
     * same HTML page with the same client as the task, and returns that uncropped bitmap.
     */
    @Deprecated
    public Bitmap createImageView() {
        Log.d(TAG, "createImageView()");
        Bitmap bitmap = ImageHelper.getBitmapFromView(mReportView);

        mReportView.setVisibility(View.GONE);
        // ByteArrayStream stream
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compress image
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        // The PNG is inlined as a data URI, so the page needs no image file; the asset-folder base
        // URL only resolves the relative link.
        String html = "<html><body>" + "<a href='{LINK_URL}'>" + "<img src='{IMAGE_URL}' style=\"margin:40px; width: 100%; height: auto;\"/>" + "</a>" + "</body></html>";
        html = html.replace("{IMAGE_URL}", "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), 0));
        html = html.replace("{LINK_URL}", EDIT_REPORT_LINK);
        // Load the html with the asset folder as base URL
        mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
        // Enable JavaScript (for auto zoom etc)
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                if (!isAdded()) {
                    return;
                }
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // Screens narrower than 600 px zoom by their density, so 480 px at density 2.0
                // sets zoom 2.0. Wider screens are zoomed to 2 only at density exactly 1.0 and are
                // otherwise left unchanged.
                if (600 > metrics.widthPixels) {

                    mWebView.loadUrl("javascript:document.body.style.zoom = " + String.valueOf(metrics.density) + ";");
                } else if (metrics.density == 1.0F) {
                    mWebView.loadUrl("javascript:document.body.style.zoom = 2;");
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating; instead the host activity,
                // cast to IReportFragmentListener, is told whether the report has a signature
                // file.
                if (url.contains(EDIT_REPORT_LINK)) {
                    if (!TextUtils.isEmpty(mReport.getSignatureFile())) {
                        ((IReportFragmentListener) getActivity()).onEditReport(true);
                    } else {
                        ((IReportFragmentListener) getActivity()).onEditReport(false);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        return bitmap;
    }

    /**
     * Checks if the default layout should be shown to the user
     * TRUE if the deafult thumbnail displays the default layout
     *
     * @return mImageViewGenerated - Determines what is displayed to the user
     */
    public boolean isImageViewGenerated() {
        Log.d(TAG, "isImageViewGenerated()");
        return mImageViewGenerated;
    }

    /**
     * Should be set to TRUE if the default layout is switched to the default thumbnail
     *
     * @param generated
     */
    public void setImageViewGenerated(boolean generated) {
        Log.d(TAG, "setImageViewGenerated(" + generated + ")");
        this.mImageViewGenerated = generated;
    }

    /**
     * Must be called before onViewCreated, which registers the inflation listener on this helper
     * and asks it to create the report view.
     */
    protected void setFragmentHelper(CommonReportFragmentHelper helper) {
        Log.d(TAG, "setFragmentHelper(" + helper.getClass().getSimpleName() + ")");
        this.mFragmentHelper = helper;
    }

    protected CommonReportFragmentHelper getFragmentHelper() {
        return mFragmentHelper;
    }

    /**
     * Replaces the report and rebuilds its helper; the progress request is ignored if it comes
     * before onCreateView.
     */
    public void setReport(T report) {
        Log.d(TAG, "setReport(" + report.toShortString() + ")");
        this.mReport = report;
        reportHelper = new ReportHelper(mReport);
        showProgress(true);
        // Data is bound here only when the inflated layout is already in the container; otherwise
        // the inflation listener binds it. Clearing the flag lets generatePreview capture the
        // newly bound data.
        if(mReportView != null && mReportView.findViewById(R.id.machine_id) != null) {
            Log.d(TAG, "INIF1");
            mFragmentHelper.attachReportData(mReportView, mReport);
            Log.d(TAG, "INIF2");
            // Image has not been generated yet
            setImageViewGenerated(false);
            Log.d(TAG, "INIF3");
            generatePreview();
        }
    }

    protected void setReportHelper(ReportHelper reportHelper) {
        this.reportHelper = reportHelper;
    }

    /**
     * Method is only for Report Fragments
     *
     * @return
     */
    public T getReport() {
        Log.d(TAG, "getReport()");
        return this.mReport;
    }

    /**
     * Displays the loading screen
     *
     * @param visible
     */
    protected void showProgress(boolean visible) {
        Log.d(TAG, "showProgress(" + visible + ")");
        // The container is null before onCreateView, so earlier calls such as those from setReport
        // are ignored; visibility is changed only when it differs from the request.
        if (mProgressContainer == null) {
            return;
        }
        if (visible && mProgressContainer.getVisibility() != View.VISIBLE) {
            mProgressContainer.setVisibility(View.VISIBLE);
        } else if (!visible && mProgressContainer.getVisibility() != View.GONE) {
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    protected void showReportView(boolean visible) {
        Log.d(TAG, "showReportView(" + visible + ")");
        // Same null guard as showProgress; hiding uses GONE, so the container takes no layout
        // space.
        if (mReportView == null) {
            return;
        }
        if (visible && mReportView.getVisibility() != View.VISIBLE) {
            mReportView.setVisibility(View.VISIBLE);
        } else if (!visible && mReportView.getVisibility() != View.GONE) {
            mReportView.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the thumbnail has been stored, and only when a report is set.
     */
    protected abstract void showEntireReport();

    /**
     * Called each time a preview task finishes with the fragment attached, before the thumbnail is
     * cropped and stored.
     */
    protected abstract void showOnlyThumbnailViews();

    /**
     * Receives the report id and values holding the scaled thumbnail bytes under the thumbnail
     * key.
     */
    protected abstract void updateThumbnail(long id, ContentValues values);

    public abstract void runQueryLoader(int id, Bundle args);

    public abstract void loadArguments(Bundle arguments);

    /**
     * Task for creating an html page showing a PNG of the given bitmap
     */
    public class CreateImageAsyncTask extends AsyncTask<Bitmap, Integer, String> {

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // A missing bitmap yields null, which onPostExecute treats as nothing to load.
            if (bitmaps.length == 0) {
                return null;
            }
            // Runs on a background thread, so PNG compression and base64 encoding do not block the
            // UI; the quality of 100 has no effect on lossless PNG.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compress image
            bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, stream);
            // Html, image builder
            String html = "<html><body>" + "<a href='{LINK_URL}'>" + "<img src='{IMAGE_URL}' style=\"margin:40px; width: 100%; height: auto;\"/>" + "</a>" + "</body></html>";
            html = html.replace("{IMAGE_URL}", "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), 0));
            html = html.replace("{LINK_URL}", EDIT_REPORT_LINK);
            return html;
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            // Checked because the WebView settings and the host activity are used below, and the
            // fragment may have been detached while the task ran.
            if (!isAdded()) {
                return;
            }
            if (html != null) {
                // Load the html with the asset folder as base URL
                mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
                // Enable JavaScript (for auto zoom etc)
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        if (!isAdded()) {
                            return;
                        }
                        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);
                        if (600 > metrics.widthPixels) {

                            mWebView.loadUrl("javascript:document.body.style.zoom = " + String.valueOf(metrics.density) + ";");
                        } else if (metrics.density == 1.0F) {
                            mWebView.loadUrl("javascript:document.body.style.zoom = 2;");
                        }

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Same edit-link handling as in createImageView: the WebView does not
                        // navigate, and the activity is told whether a signature file exists.
                        if (url.contains(EDIT_REPORT_LINK)) {
                            if (!TextUtils.isEmpty(mReport.getSignatureFile())) {
                                ((IReportFragmentListener) getActivity()).onEditReport(true);
                            } else {
                                ((IReportFragmentListener) getActivity()).onEditReport(false);
                            }
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                });
            }
        }
    }

    /**
     * Throws a ClassCastException with no message whenever the host is not a CommonReportActivity,
     * including when getActivity returns null after detaching.
     */
    public CommonReportActivity getReportActivity() throws ClassCastException {
        if (!(getActivity() instanceof CommonReportActivity)) {
            throw new ClassCastException();
        }
        return (CommonReportActivity) getActivity();
    }

}
