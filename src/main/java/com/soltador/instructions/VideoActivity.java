/*
 * Plays a video bundled in the app's raw resources, with a title and subtitle on a toolbar, and
 * opens with a shared-element scene transition. startActivity puts the string resource IDs, the
 * raw resource name and a tracker resource ID into the intent. setFields reads them back from the
 * saved state or from the intent, and onSaveInstanceState writes them out again so they survive
 * re-creation. onCreate wires up the toolbar, video view and media controller, then starts
 * playback at once. mPlaying links the pause, resume, completion and frame-tap handlers.
 */
package com.soltador.instructions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.utilities.FontLoader;
import com.soltador.utilities.R;

/**
 * The activity is its own completion and click listener, so onCompletion and onClick below are the
 * handlers registered with setOnCompletionListener(this) and mFrame.setOnClickListener(this).
 */
public class VideoActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    private static final String TAG = VideoActivity.class.getSimpleName();
    /**
     * These keys serve both as intent extra names and as saved-state bundle keys, so setFields
     * reads either source with the same names.
     */
    private static final String TITLE_EXTRA = "title";
    private static final String SUBTITLE_EXTRA = "subtitle";
    private static final String VIDEO_EXTRA = "video";
    private static final String TRACKER_EXTRA = "tracker";

    /**
     * These are string resource IDs passed to Toolbar.setTitle(int) and setSubtitle(int), and they
     * are 0 when the intent lacked the extra.
     */
    private int mTitle;
    private int mSubtitle;
    /**
     * This is the name of a raw resource, appended to the android.resource URI built in
     * startVideo.
     */
    private String mVideo;
    /**
     * It is only restored in setFields and written back in onSaveInstanceState.
     */
    private int mTrackerResource;

    private VideoView mVideoView;
    private boolean mPaused;
    private int mStopPosition;
    private final int mCurrentPosition = 0;
    /**
     * True from startVideo or onResume until onPause or onCompletion; while true, taps on the
     * frame are ignored.
     */
    private boolean mPlaying = false;

    private Toolbar mToolbar;
    /**
     * This stays null until the video view reports that it is prepared.
     */
    private MediaPlayer mMediaPlayer;
    private ImageView mPlayButton;
    private FrameLayout mFrame;


    /**
     * The shared element is paired with the name "transition_video", so the matching view in the
     * target layout must carry that transition name for the animation to connect.
     */
    public static void startActivity(Activity pActivity, int title, int subtitle, String video, View pSharedElement, int pTrackerResource) {
        Intent aIntent = new Intent(pActivity, VideoActivity.class);
        aIntent.putExtra(TITLE_EXTRA, title);
        aIntent.putExtra(SUBTITLE_EXTRA, subtitle);
        aIntent.putExtra(VIDEO_EXTRA, video);
        aIntent.putExtra(TRACKER_EXTRA, pTrackerResource);
        pActivity.startActivity(aIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(pActivity, pSharedElement, "transition_video").toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so both requests come
        // ahead of super.onCreate and setContentView; requesting them later throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        // This must run before setActionBar and startVideo, which both read the fields it fills.
        setFields(savedInstanceState);

        final MediaController aMediaControls = new MediaController(this);
        aMediaControls.show();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        Resources resources = getResources();
        // Looks up the platform's status_bar_height dimension by name and pads the toolbar's top
        // by that many pixels so its title sits below the status bar.
        int statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        mToolbar.setPadding(0, statusBarHeight, 0, 0);

        mFrame = (FrameLayout) findViewById(R.id.frame);

        mVideoView = (VideoView) findViewById(R.id.video);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setMediaController(aMediaControls);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
            }
        });
        // The controller drives the video view and is positioned against it.
        aMediaControls.setMediaPlayer(mVideoView);
        aMediaControls.setAnchorView(mVideoView);

        mPlayButton = (ImageView) findViewById(R.id.play_button);
        mFrame.setOnClickListener(this);

        // Order matters: the toolbar needs mToolbar and the title fields, and startVideo needs
        // mVideo from setFields.
        setActionBar(mTitle, mSubtitle);
        setFrame();
        startVideo();

        // This seeks to 1 ms just after start(); onResume then runs after onCreate and seeks again
        // to stopPosition, which is 0 on a fresh launch.
        mVideoView.seekTo(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//go fullscreen in landscape
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mToolbar.setVisibility(View.VISIBLE);
            mFrame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView.isPlaying()) {
            stopPosition = mVideoView.getCurrentPosition(); //stopPosition is an int
            mVideoView.pause();
            mPlaying = false;
            mPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.seekTo(stopPosition);
        mVideoView.start();
        mPlaying = true;
    }

    /**
     * This is the playback position in milliseconds from getCurrentPosition, and it stays 0 until
     * the first pause during playback.
     */
    int stopPosition;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(TITLE_EXTRA, mTitle);
        outState.putInt(SUBTITLE_EXTRA, mSubtitle);
        outState.putString(VIDEO_EXTRA, mVideo);
        outState.putInt(TRACKER_EXTRA, mTrackerResource);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mFrame) {
            if (mPlaying) {
                return;
            }
            mPlayButton.setVisibility(View.GONE);
            startVideo();
        }
    }

    /**
     * Saved state takes priority over the intent; from the intent, missing ints default to 0 and a
     * missing video name gives null.
     */
    private void setFields(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getInt(TITLE_EXTRA);
            mSubtitle = savedInstanceState.getInt(SUBTITLE_EXTRA);
            mVideo = savedInstanceState.getString(VIDEO_EXTRA);
            mTrackerResource = savedInstanceState.getInt(TRACKER_EXTRA);
        } else {
            Intent intent = getIntent();
            mTitle = intent.getIntExtra(TITLE_EXTRA, 0);
            mSubtitle = intent.getIntExtra(SUBTITLE_EXTRA, 0);
            mVideo = intent.getStringExtra(VIDEO_EXTRA);
            mTrackerResource = intent.getIntExtra(TRACKER_EXTRA, 0);
        }
    }

    /**
     * Only in portrait is the frame's background replaced with transparent; in landscape the
     * layout's own background stays.
     */
    private void setFrame() {
        if (!isInLandscapeMode()) {
            mFrame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    private void setActionBar(int pTitle, int pSubTitle) {
        setSupportActionBar(mToolbar);
        // The action bar elevation is set in pixels, and the navigation icon is enabled so that
        // the listener below can act on it.
        getSupportActionBar().setElevation(10);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setToolbarTitle(pTitle);
        setToolbarSubTitle(pSubTitle);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Compares the display's pixel width and height rather than the configuration; for example
     * 1920x1080 gives true, and a square display gives false.
     */
    private boolean isInLandscapeMode() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels > metrics.heightPixels;
    }

    /**
     * After setting the title, FontLoader is asked for the toolbar TextView showing that text, and
     * if one comes back it gets typeface 0; the subtitle gets typeface 1 the same way.
     */
    private void setToolbarTitle(int pTitle) {
        mToolbar.setTitle(pTitle);

        TextView aTitle = FontLoader.getTextViewBasedOnText(mToolbar.getTitle(), mToolbar);
        if (aTitle != null) {
            aTitle.setTypeface(FontLoader.getTypeface(this, 0));
        }
    }

    private void setToolbarSubTitle(int pSubTitle) {
        mToolbar.setSubtitle(pSubTitle);

        TextView aSubTitle = FontLoader.getTextViewBasedOnText(mToolbar.getSubtitle(), mToolbar);
        if (aSubTitle != null) {
            aSubTitle.setTypeface(FontLoader.getTypeface(this, 1));
        }
    }

    private void startVideo() {
        mPlaying = true;
        // set the uri of the video to be played
        Uri aVideoURI = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/" + mVideo);
        mVideoView.setVideoURI(aVideoURI);

        mVideoView.requestFocus();
        mVideoView.setZOrderOnTop(true);
        mVideoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayButton.setVisibility(View.VISIBLE);

        mPlaying = false;
        mPaused = true;
    }
}
