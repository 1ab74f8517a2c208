package com.soltador.common.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltador.utilities.Log;

/**
 * Helper class for monitoring and notifying about the application lifecycle
 * <br>
 * Will notify about both application and activities.
 * <br>
 * There can only be one listener at any time
 *
 * Can be used like this:
 *
 *        <pre><code>
 * public class AndroidApp extends Application implements ApplicationLifeCycleManager.ApplicationLifeCycleListener{
 *     @Override
 *     public void onCreate() {
 *         ApplicationLifeCycleManager lifeCycleManager = new ApplicationLifeCycleManager(this);
 *         lifeCycleManager.registerListener(this);
 *
 *     }
 *
 *     @Override
 *     public void onApplicationActive() {
 *         Log.d("TEST", "Application is active");
 *     }
 *
 *     @Override
 *     public void onApplicationInActive() {
 *         Log.d("TEST", "Application is inactive");
 *     }
 *
 *
 *     @Override
 *     public void onActivityActive(String name) {
 *         Log.d("TEST", "Activity active: " + name);
 *     }
 *
 *     @Override
 *     public void onActivityInActive(String name) {
 *         Log.d("TEST", "Activity inactive: " + name);
 *     }
 * }
 * </code></pre>
 *
 * Implementation should be added to for example Application subclass and registered for all activities
 * to ensure up to date information.
 *
 *
 */
public class ApplicationLifeCycleManager {

    private final static String TAG = ApplicationLifeCycleManager.class.getSimpleName();
    private final static String ACTION_ACTIVITY_LIFE_CYCLE_EVENTS = "com.soltador.common.application.activity_life_cycle_events";
    private final static String ACTION_APPLICATION_LIFE_CYCLE_EVENTS = "com.soltador.common.application.application_life_cycle_events";
    private final static String EXTRA_ACTIVE = "extra_active";
    private final static String EXTRA_NAME = "extra_name";

    /**
     * Listener interface for application and activity lifecycle events
     */
    public interface ApplicationLifeCycleListener{
        void onApplicationActive();
        void onApplicationInActive();
        void onActivityActive(String name);
        void onActivityInActive(String name);
    }

    /**
     * Forwards local broadcasts to the current listener; events arriving while no listener is set
     * are dropped.
     */
    private class ApplicationLifeCycleManagerReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "ApplicationLifeCycleManagerReceiver:onReceive()");
            if (mListener != null && intent != null) {
                if (ACTION_APPLICATION_LIFE_CYCLE_EVENTS.equals(intent.getAction())) {
                    Log.v(TAG, "ApplicationLifeCycleManagerReceiver:onReceive() " + ACTION_APPLICATION_LIFE_CYCLE_EVENTS);
                    // A missing extra reads as false, so an intent without it is reported as
                    // inactive.
                    if (intent.getBooleanExtra(EXTRA_ACTIVE, false)) {
                        mListener.onApplicationActive();
                    }else{
                        mListener.onApplicationInActive();


                    }
                } else if (ACTION_ACTIVITY_LIFE_CYCLE_EVENTS.equals(intent.getAction())) {
                    // May be null if the sender passed a null name; it is passed on unchanged.
                    String name = intent.getStringExtra(EXTRA_NAME);
                    if (intent.getBooleanExtra(EXTRA_ACTIVE, false)) {
                        mListener.onActivityActive(name);
                    }else{
                        mListener.onActivityInActive(name);
                    }
                }

            }
        }
    }

    private Context mContext;
    private ApplicationLifeCycleListener mListener;
    private ApplicationLifeCycleManagerReceiver mReceiver;

    /**
     * Register for receiving application and activity lifecycle events
     */
    private void registerReceiver(){
        Log.v(TAG, "registerReceiver()");
        // A reused receiver is unregistered first, which also sets it to null before the
        // registration calls below.
        if (mReceiver == null){
            mReceiver = new ApplicationLifeCycleManagerReceiver();
        }else{
            unregisterReceiver();
        }

        // One receiver is registered under two filters; unregisterReceiver removes both at once.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(ACTION_APPLICATION_LIFE_CYCLE_EVENTS));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(ACTION_ACTIVITY_LIFE_CYCLE_EVENTS));
    }

    /**
     * Unregister for receiving application and activity lifecycle events
     */
    private void unregisterReceiver()
    {
        Log.v(TAG, "unregisterReceiver()");
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Initiate class with specific context for receiving and using local broadcast managers
     *
     * @param context Context that should be used for receiving local broadcasts
     */
    public ApplicationLifeCycleManager(Context context){
        Log.v(TAG, "ApplicationLifeCycleManager()");
        // Fails early, because every broadcast call below needs a context.
        if (context == null){
            throw new IllegalStateException("Tried to initiate class with null context. Manager won't work");
        }
        mContext = context;
        mListener = null;

    }

    /**
     * Register a listener for application and activity lifecycle events.
     * Will unregister any previously set listener
     *
     * @param listener
     */
    public void registerListener(ApplicationLifeCycleListener listener){
        Log.v(TAG, "registerListener()");
        if (listener == null){
            Log.w(TAG, "Tried to register null listener. Unregistering previous listener");
            unregisterListener();
        }else {
            //Unregister any previous listener
            unregisterListener();

            // The listener is set before the receiver is registered, so the first delivered event
            // already finds it.
            mListener = listener;
            registerReceiver();
        }
    }

    /**
     * Unregister as listener for application and activity lifecycle events
     */
    public void unregisterListener(){
        Log.v(TAG, "unregisterListener()");
        unregisterReceiver();
        mListener = null;
    }


    /**
     * Notifies listeners that the overall application is either active or inactive
     *
     * @param active
     */
    public void sendApplicationLifeCycleEvent(boolean active){
        Log.v(TAG, "sendApplicationLifeCycleEvent() " + active);
        Intent intent = new Intent(ACTION_APPLICATION_LIFE_CYCLE_EVENTS);
        intent.putExtra(EXTRA_ACTIVE, active);
        // Local broadcasts stay inside this process, and each is delivered only while a listener
        // is registered.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Notifies listeners that a specific activity/screen is either active or inactive
     *
     * @param activityName Name of the activity that has changed state
     * @param active If activity is active or not
     */
    public void sendActivityLifeCycleEvent(String activityName, boolean active){
        Log.v(TAG, "sendActivityLifeCycleEvent() activityName: " + activityName + " isResumed: " + active);
        Intent intent = new Intent(ACTION_ACTIVITY_LIFE_CYCLE_EVENTS);
        intent.putExtra(EXTRA_NAME, activityName);
        intent.putExtra(EXTRA_ACTIVE, active);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
