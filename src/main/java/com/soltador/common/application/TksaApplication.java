/*
 * Abstract application base that starts scene loading, logging, a bitmap cache and lifecycle
 * tracking at process start, and holds the ongoing report with its machine. onCreate loads the
 * scenes listed in resources one after another on a single background thread, merging them under
 * the first scene's root, then applies the "logging" preference and keeps following it. Activity
 * resume and pause callbacks become activity and application active or inactive broadcasts through
 * ApplicationLifeCycleManager; the inactive one is delayed so switching activities does not report
 * the app as inactive. setMeasurement keeps the report, its machine and the resume shortcut in
 * step.
 */
package com.soltador.common.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.LruCache;

import com.soltador.GlobalValues;
import com.soltador.common.R;
import com.soltador.common.debug.TKSAExceptionHandler;
import com.soltador.common.util.SceneSerializer;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.opengllib.spatial.Node;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses supply the resume shortcut handling and the scene-loaded hook; this class registers
 * itself both as the preference listener and as its own activity lifecycle callback.
 */
public abstract class TksaApplication<GenericMachine extends Machine, GenericReport extends CommonReport<GenericMachine>> extends AnalyticsEnabledApplication implements SharedPreferences.OnSharedPreferenceChangeListener, Application.ActivityLifecycleCallbacks {

    static {
        // Runs once when the class loads, before any instance exists; onCreate repeats the call.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static String TAG = TksaApplication.class.getSimpleName();

    private GenericMachine mMachine;

    private Bundle mStoredBundle;
    private LruCache<String, Bitmap> mMemoryCache;
    private HashMap<String, Long> mCacheTimestamps;

    //Lifecycle related stuff
    private ApplicationLifeCycleManager mLifeCycleManager;
    /**
     * Static, so the state can be read through isApplicationActive without an instance. It starts
     * false, so the first resume reports the application active.
     */
    private static boolean sIsApplicationActive;
    /**
     * One instance is reused for every pause; start cancels any pending post before posting again.
     */
    private final InActiveLifeCycleEvent mInActiveLifeCycleEvent = new InActiveLifeCycleEvent();

    /**
     * Delayed one-shot that marks the application inactive and broadcasts it. The Handler is made
     * while the application fields initialize, so it posts to that thread's looper.
     */
    private class InActiveLifeCycleEvent implements Runnable{
        private boolean mIsCancelled;
        private final Handler mHandler = new Handler();
        /**
         * Delay in milliseconds: a resume arriving within 250 ms of a pause cancels the event, so
         * moving from one activity to another inside that window never reports the app inactive.
         */
        private final static long INACTIVE_TIME_OUT = 250;

        @Override
        public void run() {
           Log.v(TAG, "InActiveLifeCycleEvent:run()");
            // Skips the event if cancel was called after the last start.
            if (!mIsCancelled){
                Log.i(TAG, "Application is inactive. Sending event to listeners.");
                sIsApplicationActive=false;
                mLifeCycleManager.sendApplicationLifeCycleEvent(false);
            }
        }

        public void cancel(){
            Log.v(TAG, "InActiveLifeCycleEvent:cancel()");
            mIsCancelled = true;
            mHandler.removeCallbacks(this);
        }

        public void start(){
            Log.v(TAG, "InActiveLifeCycleEvent:start()");
            // Cancelling first drops an earlier pending post, so two pauses in a row give one
            // event timed from the later pause; the flag is then cleared so the new post can fire.
            cancel();
            mIsCancelled = false;
            mHandler.postDelayed(this, INACTIVE_TIME_OUT);
        }
    }

    /**
     * Called by setMeasurement whenever a measurement is held after the update;
     * removeResumeShortcut is called when none is.
     */
    public abstract void addResumeShortcut();

    protected abstract void removeResumeShortcut();

    private GenericReport mMeasurement;

    private Node mScene;

    /**
     * Written on the scene loader thread when the last scene's callback runs; read through
     * hasLoadedAllScenes.
     */
    private boolean mAllScenesLoaded = false;

    /**
     * Called on the loader thread, not the main thread, with the merged root scene.
     */
    protected abstract void onSceneLoaded(Node scene);

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Thread.setDefaultUncaughtExceptionHandler(new TKSAExceptionHandler(this));
        ValueFormatter.getInstance(this);

        // A single thread runs the tasks in submission order, so scene 0 is set as root before any
        // later scene tries to attach to it.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        String[] scenes = getResources().getStringArray(R.array.scenes);
        for (int i = 0; i < scenes.length; i++) {
            final int sceneIndex = i;
            executor.execute(new LoadSceneTask(scenes[i]) {
                @Override
                public void sceneLoaded(Node scene) {
                    // Scene 0 becomes the root, and each later scene's first child is attached to
                    // it. If scene 0 fails to load, mScene stays null and later attaches are skipped.
                    if (sceneIndex == 0) {
                        mScene = scene;
                    } else if (mScene != null) {
                        mScene.attachChild(scene.getChild(0));
                    }
                    // The callback and the loaded flag fire only when the last scene loads; if
                    // that scene fails, neither happens. Without a root there is nothing to pass on.
                    if (sceneIndex == scenes.length - 1) {
                        if (mScene != null) {
                            onSceneLoaded(mScene);
                        }
                        mAllScenesLoaded = true;
                    }
                }
            });
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Applies the stored logging flag once at start, since the listener fires only on later
        // changes.
        onSharedPreferenceChanged(preferences, "logging");

        // maxMemory is in bytes and is turned into KiB; one eighth of it is the cache budget, and
        // sizeOf also reports KiB so both use the same unit. For example, a 256 MiB heap gives
        // 262144 KiB and a 32768 KiB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        // Holds the timestamp each cached key was stored with; addBitmapToMemoryCache compares it
        // only while the key is still in the cache.
        mCacheTimestamps = new HashMap<>();
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        // Nothing in onCreate sets a measurement before this, so here it clears all dynamic
        // shortcuts.
        trimShortcuts();

        // Created before the callbacks are registered, because the resume and pause handlers use
        // it.
        mLifeCycleManager = new ApplicationLifeCycleManager(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(," + key + ")");
        // Only the "logging" key is handled; other keys are logged and ignored.
        if ("logging".equals(key)){
            boolean prefValue = sharedPreferences.getBoolean("logging", false);
            android.util.Log.wtf(TAG, "Is debug build: false. Is in debug mode: " + prefValue);
            if (prefValue) {
                android.util.Log.i(TAG, "Settings log level to VERBOSE");
                // VERBOSE when the flag is on, ERROR when it is off or the key is missing.
                Log.setLogLevel(android.util.Log.VERBOSE);
            } else {
                android.util.Log.i(TAG, "Settings log level to ERROR");
                Log.setLogLevel(android.util.Log.ERROR);
            }
        }
    }

    /**
     * Removes every dynamic shortcut only when no measurement is held, so a resume shortcut for an
     * ongoing measurement stays.
     */
    private void trimShortcuts() {
        ShortcutManager manager = getSystemService(ShortcutManager.class);
        if (!isMeasurementOngoing()) {
            manager.removeAllDynamicShortcuts();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }


    @Override
    public void onActivityResumed(Activity activity) {
        // The simple class name is the name listeners receive for this activity.
        String name = activity.getClass().getSimpleName();
        Log.v(TAG, "onActivityResumed() " + name);
        //When any one activity is resumed the application is active
        mLifeCycleManager.sendActivityLifeCycleEvent(name, true);
        //Application is resumed if any activity is resumed
        if (!sIsApplicationActive){
            // Only the first resume after an inactive period sends the application-active event;
            // setting the flag keeps later resumes from repeating it.
            mLifeCycleManager.sendApplicationLifeCycleEvent(true);
            sIsApplicationActive = true;
        }

        //Since activity is resumed the application cannot be considered as inactive so stop the inactive runnable
        mInActiveLifeCycleEvent.cancel();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String name = activity.getClass().getSimpleName();
        Log.v(TAG, "onActivityPaused() " + name);
        //Notify that this activity is no longer active
        mLifeCycleManager.sendActivityLifeCycleEvent(name, false);

        //When any one activity is paused the entire application cannot be considered as inactive so start
        //the runnable that will call the "application inactive" after a while unless cancelled by an active activity
        if (sIsApplicationActive){
            // Started only while active, so once run has marked the application inactive, further
            // pauses send no second inactive event.
            mInActiveLifeCycleEvent.start();
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * These methods and setMeasurement share the application's lock, so a reader never sees a
     * half-done update of the measurement and machine.
     */
    public synchronized boolean isMeasurementOngoing() {
        return mMeasurement != null;
    }

    public synchronized boolean hasResultAsFound() {
        // False when no measurement is held or it has no as-found result.
        return mMeasurement != null && mMeasurement.getResultAsFound() != null;
    }

    public synchronized GenericReport getOngoingMeasurement() {

        Log.v(TAG, "getOngoingMeasurement()");

        return mMeasurement;
    }

    public synchronized void setMeasurement(GenericReport measurement) {

        Log.v(TAG, "setMeasurement()");

        // If the package name contains that text, the argument is stored only when the global
        // signed flag equals "YES" ignoring case, and the flag is then set to "NAN" so it applies
        // once; for other packages the argument is stored as is, null included.
        if(this.getApplicationContext().getPackageName().contains("com.soltador.train")) {
            if(GlobalValues.USER_SIGNED.equalsIgnoreCase("YES")){
                this.mMeasurement = measurement;
                GlobalValues.USER_SIGNED="NAN";
            }
        }
        else {
            this.mMeasurement = measurement;
        }
        // A non-null argument is stored and supplies the machine. With null, whatever measurement
        // is still held is kept and its machine reloaded; in other packages a null argument has
        // already been stored above, so no measurement remains.
        if (measurement != null) {
            this.mMeasurement = measurement;
            mMachine = measurement.getMachine();

        } else if (getOngoingMeasurement() != null) {
            this.mMeasurement = getOngoingMeasurement();
            mMachine = getOngoingMeasurement().getMachine();
        }


        // Both non-null branches add the shortcut, so the shortcut exists exactly when a
        // measurement is held after this call.
        if (measurement != null) {
            addResumeShortcut();
        } else if (getOngoingMeasurement() != null) {
            addResumeShortcut();
        } else {
            removeResumeShortcut();
        }
    }

    public Node getScene() {
        return mScene;
    }

    public boolean hasLoadedAllScenes() {
        return mAllScenesLoaded;
    }

    /**
     * Copies an asset to the app's files directory once; an existing file is left unchanged. An
     * IOException is printed and the copy stops there.
     */
    private void copyFromAssetsToDirectory(String filename) {
        File file = new File(getFilesDir(), filename);

        if (file.exists()) {
            return;
        } else {
            AssetManager assetManager = getAssets();

            try {
                InputStream is = assetManager.open(filename);

                OutputStream os = openFileOutput(file.getName(), MODE_WORLD_READABLE);

                copyFile(is, os);

                is.close();
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream; only the bytes
        // actually read are written, so a short last chunk adds nothing extra.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reads the scene named by the first argument plus ".scene" from assets and returns it, or
     * null when reading throws.
     */
    private class LoadScene extends AsyncTask<String, Integer, Node> {

        @Override
        protected Node doInBackground(String... strings) {
            long time = System.currentTimeMillis();
            SceneSerializer ss = new SceneSerializer(TksaApplication.this);
            Node scene = null;
            try {
                scene = ss.readScene(getResources().getAssets().open(strings[0] + ".scene"));
            } catch (InvalidClassException e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to load scene", e);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Failed to load scene", e);
            } catch (IOException e) {
                Log.e(TAG, "Failed to load scene", e);
            }

            time = System.currentTimeMillis() - time;

            Log.d(TAG, "Loaded scene in " + time + " ms");

            return scene;
        }
    }

    /**
     * sceneLoaded runs on the executor thread only after a successful read; on an exception the
     * error is logged and no callback is made.
     */
    private abstract class LoadSceneTask implements Runnable {

        private String scenePath;


        public LoadSceneTask(String path) {
            this.scenePath = path;
        }

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            SceneSerializer ss = new SceneSerializer(TksaApplication.this);
            Node scene = null;
            try {
                scene = ss.readScene(getResources().getAssets().open(scenePath + ".scene"));
                time = System.currentTimeMillis() - time;
                Log.d(TAG, "Loaded scene in " + time + " ms");
                sceneLoaded(scene);
            } catch (InvalidClassException e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to load scene", e);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Failed to load scene", e);
            } catch (IOException e) {
                Log.e(TAG, "Failed to load scene", e);
            }
        }

        public abstract void sceneLoaded(Node scene);
    }

    public Bundle getBundleForPreviousMeasurements(){
        return this.mStoredBundle;
    }

    public void setStoredBundle(Bundle bundle){
        this.mStoredBundle = bundle;
    }

    public Machine getMachine(){
        return this.mMachine;
    }

    /**
     * Also updates a held measurement's machine so both stay in step; with no measurement only the
     * field changes.
     */
    public void setMachine(GenericMachine machine){
        this.mMachine = machine;
        if(mMeasurement != null) {
            mMeasurement.setMachine(machine);
        }
    }

    /**
     * Stores the bitmap when the key is absent, or replaces it when the stored timestamp differs;
     * an equal timestamp keeps the old bitmap. For example, key "a" stored at 100 and added again
     * at 100 stays unchanged, while added at 101 it is replaced.
     */
    public void addBitmapToMemoryCache(String key, Long timestamp, Bitmap bitmap) {
        Bitmap previousBitmap = getBitmapFromMemCache(key);
        if (previousBitmap == null) {
            mMemoryCache.put(key, bitmap);
            mCacheTimestamps.put(key, timestamp);
        } else {
            if (Long.compare(mCacheTimestamps.get(key),timestamp) != 0){
                mMemoryCache.put(key, bitmap);
                mCacheTimestamps.put(key, timestamp);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }


    /**
     * Determine if application is active or inactive
     *
     * @return True if application is active or false else
     */
    public static boolean isApplicationActive() {
        Log.v(TAG, "isApplicationActive() " + sIsApplicationActive);
        return sIsApplicationActive;
    }

}
