/*
 * A timed script step. start() marks it running and applies each transform's set(). update(time)
 * advances elapsed time toward the duration and feeds the fraction to every transform. Reaching
 * the duration calls onEnd, which fires the callback and then the listeners. Transforms are keyed
 * by spatial, and nextState links steps into chains as QueuedScriptStates builds them.
 */
package com.soltador.opengllib.script;

import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.spatial.Spatial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is made so that multiple effects can be done consistently and
 * interrupted.
 * <p>
 *
 */

public class ScriptState
{
	private static final String TAG = ScriptState.class.getSimpleName();
	
	private float mDuration;
	private float mCurrentTime;
	
	private boolean mStarted;
	private boolean mPaused;
	private boolean mEnded;
	private boolean mAutoStart = true;
	private ScriptState mNextState;
	
	private Map<Spatial, ScriptedTransform> mTransforms = new HashMap<Spatial, ScriptedTransform>();
	private float mAmount;
	
	private Callback mCallback;
	private boolean mSnap;
	private String mName = "";
	
	private List<ScriptListener> mListeners = new ArrayList<ScriptListener>();
	private boolean mLockMovement;
	private float[] mEndUserTransform;
	
	public void onStart() {
		mPaused = false;
		// set() runs only on the first start, so resuming after a pause skips it, yet listeners
		// get onScriptStarted on every call.
		if (!mStarted) {
			mStarted = true;
			for (ScriptedTransform transform : mTransforms.values())
			{
				transform.set();
			}
		}
		
		for (ScriptListener listener : mListeners)
		{
			listener.onScriptStarted(this);
		}
	}
	
	public void onPause() {
		mPaused = true;
	}
	
	public void update(float time) {
		if (!mStarted)
			return;
		if (mPaused)
			return;
	
		// Snap jumps straight to the end, so the first update finishes the state. Otherwise time
		// is clamped: with duration 0.25, current 0.1 plus 0.2 becomes 0.25, giving amount 1.
		if (mSnap)
			mCurrentTime = mDuration;
		else
			mCurrentTime = Math.min(mCurrentTime + time, mDuration);
		mAmount = mCurrentTime / mDuration;
		
		for (ScriptedTransform transform : mTransforms.values())
		{
			// The new path gets the raw fraction plus both times. The old path eases the fraction
			// as sin(amount·π/2)^1.8, so amount 0.5 gives about 0.536 and amount 1 gives 1.
			if (GLRenderer.supportsNewAnimations())
				transform.update(mAmount, mCurrentTime, mDuration);
			else
				transform.update( (float)Math.pow( Math.sin(mAmount * 0.5f * Math.PI), 1.8f) );
		}
		
		
		// When we reach end, then call the end callback
		if (mCurrentTime >= mDuration) {
			// Transforms are driven once more with exact end values before onEnd, so the last
			// frame lands on the end state.
			if (GLRenderer.supportsNewAnimations())
				for (ScriptedTransform transform : mTransforms.values())
					transform.update(mAmount, mDuration, mDuration);
			else
				for (ScriptedTransform transform : mTransforms.values())
					transform.update(1);
			onEnd();
		}
	}
	
	public void onEnd() {
		// Clearing mStarted makes later update calls return at once; the callback runs before the
		// listeners are told.
		mStarted = false;
		mEnded = true;
		if (mCallback != null)
			mCallback.onComplete();
		
		for (ScriptListener listener : mListeners)
		{
			listener.onScriptEnded(this);
		}
	}
	
	public void start() {
		onStart();
	}
	
	public void pause() {
		onPause();
	}
	
	public ScriptState getNextState() {
		return mNextState;
	}

	public ScriptState setNextState(ScriptState aNextState) {
		this.mNextState = aNextState;
		return this;
	}

	public float getDuration() {
		return mDuration;
	}

	public ScriptState setDuration(float aDuration) {
		this.mDuration = aDuration;
		return this;
	}

	public float getCurrentTime() {
		return mCurrentTime;
	}

	public ScriptState setCurrentTime(float aCurrentTime) {
		this.mCurrentTime = aCurrentTime;
		return this;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public ScriptState setStarted(boolean aStarted) {
		this.mStarted = aStarted;
		return this;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public ScriptState setPaused(boolean aPaused) {
		this.mPaused = aPaused;
		return this;
	}
	
	public boolean isAutoStart() {
		return mAutoStart;
	}

	public ScriptState setAutoStart(boolean aAutoStart) {
		this.mAutoStart = aAutoStart;
		return this;
	}

	public ScriptState addTransform(Spatial aSpatial, ScriptedTransform aTransform) {
		// A second transform for the same spatial replaces the first.
		this.mTransforms.put(aSpatial, aTransform);
		return this;
	}

	public boolean isEnded() {
		return mEnded;
	}

	public ScriptState setEnded(boolean aEnded) {
		this.mEnded = aEnded;
		return this;
	}

	public Callback getCallback() {
		return mCallback;
	}

	public ScriptState setCallback(Callback aEndCallback) {
		this.mCallback = aEndCallback;
		return this;
	}
	
	/**
	 * Only the flags are cleared. mCurrentTime keeps its value, so a state that ran to the end
	 * still holds its full duration unless setCurrentTime is called.
	 */
	public void reset() {
		mStarted = false;
		mEnded = false;
		mPaused = false;
	}
	
	/**
	 * Sets whether the transform is a snap or not. If true, it completely goes to the end.
	 */
	public ScriptState setSnap(boolean aSnap) {
		mSnap = aSnap;
		return this;
	}
	
	public String getName() {
		return mName;
	}
	
	public ScriptState setName(String name) {
		this.mName = name;
		return this;
	}
	
	public interface Callback {
		public void onComplete();
	}
	
	public ScriptState addListener(ScriptListener listener) {
		mListeners.add(listener);
		return this;
	}

	public ScriptState setLockMovement( boolean lock) {
		mLockMovement = lock;
		return this;
	}
	
	public boolean isLockMovement() {
		return mLockMovement;
	}

	public ScriptState setEndUserTransform(float[] userTransform) {
		mEndUserTransform = userTransform;
		return this;
	}
	
	public float[] getEndUserTransform() {
		return mEndUserTransform;
	}
	
}
