/*
 * Abstract OpenGL ES 2 surface view that shows a 3D scene of two measuring units and lets the user
 * rotate it with touch, with inertia. Construction sets up EGL and the renderer, decodes the unit
 * textures and queues their GPU upload on the renderer. setScene then hangs the scene under a
 * movement node, finds the 5.1 and 7.1 unit nodes, binds textures to them on the renderer thread
 * and notifies listeners. Each update(tpf) call advances two script-state chains, applies the drag
 * velocity to the movement node and eases the zoom. The roll and rotation setters store target
 * quaternions and set flags that other code reads and clears.
 */
package com.soltador.opengllib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.soltador.common.R;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.helper.CommonGLHelper;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.math.FloatMath;
import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.renderer.IRendererListener;
import com.soltador.opengllib.script.HideSpatial;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.shader.AdvancedMaterial;
import com.soltador.opengllib.shader.SimpleTexturedMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.ScreenCover;
import com.soltador.opengllib.spatial.Spatial;
import com.soltador.utilities.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The 3D GL Surface View
 */
@SuppressWarnings("unused")
public abstract class AbstractGLSurfaceView extends GLSurfaceView implements IRendererListener,
		ShaftWarning.ShaftWarningListener, IDeviceRotationListener {

	/**
	 * Listener for handling changes of fixed position drawables
	 */
	@SuppressWarnings("WeakerAccess")
	public interface IFakeRotationListener {
		/**
		 * Receives the roll that setFixedPositionUnitRoll has just stored for the unit this
		 * listener is registered for.
		 */
		void onFakeRollValue(final float roll);
	}

	private static final String TAG = AbstractGLSurfaceView.class.getSimpleName();
	@SuppressWarnings("unused")
	public static final float PI = 3.14159265358979323846264338327950288419716939937510582f;
	@SuppressWarnings("unused")
	public static final float HALF_PI = 0.5f * PI;
	@SuppressWarnings("unused")
	private static final float TWO_PI = 2f * PI;
	/**
	 * Background color - in float representation
	 */
	private static final float[] BACKGROUND_COLOR = {0.93f, 0.93f, 0.93f, 1.0f};

	/**
	 * Sits between the renderer root and mScene. User rotation is applied only to this node, so
	 * the scene's own local transforms are never changed by dragging.
	 */
	private Node mUserMovementNode = new Node("UserMovementNode");
	/**
	 * Cleared by any touch while free rotation is allowed and by setSceneTransform.
	 */
	private boolean mInDefaultPosition = true;

	/**
	 * Gates both touch input in onTouchEvent and the inertial rotation in update.
	 */
	private boolean mAllowFreeRotation = false;

	// Movement Velocity
	private float velocityX = 0f;
	/**
	 * Degrees per update call, taken from the vertical drag and added (via toRadians) to
	 * mRotationY. velocityX above works the same way from the vertical drag, while velocityY comes
	 * from the horizontal drag and drives mRotationZ.
	 */
	private float velocityY = 0f;
	/**
	 * Both velocities are clamped to plus or minus this value when a drag sets them.
	 */
	private float velocityMaxSpeed = 10f;

	// Used for touch controls
	private float mLastX = 0f;
	/**
	 * Last touch position. It is reset to 0 when a movement-locking script ends.
	 */
	private float mLastY = 0f;

	// All values in radians
	// Internal values
	private float mRotationX;
	private float mRotationY;
	/**
	 * mRotationY is clamped in update, and mRotationZ is wrapped into [-HALF_PI, 270 degrees].
	 */
	private float mRotationZ;
	// Set up with setZConstraints()
	private float mRotationZMin = -1f;
	/**
	 * -1 is the sentinel for "no limit", so a real bound of exactly -1 radian can't be expressed.
	 */
	private float mRotationZMax = -1f;

	/**
	 * Reused for every rotation computed in update, so no quaternion is allocated per frame.
	 */
	private Quaternion mTempRotation = new Quaternion();

	// Renderer
	protected GLRenderer mRenderer;

	// Views
	protected Node mScene;
	/**
	 * Stationary and movable brackets, looked up by name in loadUnits. They are null until a scene
	 * is set.
	 */
	protected Node mStationaryPart;
	protected Node mMovablePart;
	/**
	 * The two unit variants under each bracket. setActiveUnit attaches one pair and detaches the
	 * other.
	 */
	private Node mStationary51, mStationary71, mMovable51, mMovable71;

	/**
	 * Notified on renderer initialisation and after each non-null scene is loaded.
	 */
	private List<IGLViewListener> mGLViewListeners = new ArrayList<>();

	// ZOOM for the scene
	private float mDefaultZoom;
	private float mTargetZoom;
	/**
	 * Field initialisers run in order, and mDefaultZoom is still 0f here, so this starts at 0f
	 * until setDefaultZoom is called.
	 */
	private float mCurrentZoom = mDefaultZoom;

	/** TKSA-chip 5.1 vs 7.1 */
	private boolean mUsingTksa71 = true;

	/**
	 * Set by loadUnits; onPause only reattaches unit nodes once this is true.
	 */
	private boolean mUnitsLoaded;

	/** Script Queues */
	protected ScriptState mCurrentScriptState, mArrowState;
	protected ScriptState.Callback mCallbackForScript;

	/**
	 * mNoDetectorValues is written by onWarning.
	 */
	protected boolean mFirstMeasurement = true;
	protected boolean mNoDetectorValues = false;

	/** Background fading */
	private ScreenCover mScreenCover;

	/** Stuff for Shaft Alignment. */
	private float mMovableRoll = 0f;
	private float mStationaryRoll = 0f;
	private Quaternion mTargetRotationMovable = new Quaternion();
	/**
	 * Target rotations derived from reported roll, read through the getters by other code.
	 */
	private Quaternion mTargetRotationStationary = new Quaternion();

	// Stuff for fixed positions
	private Quaternion mTargetFixedPositionRotationM = new Quaternion();
	private Quaternion mTargetFixedPositionRotationS = new Quaternion();
	private Quaternion mTargetRotationArrows = new Quaternion();
	private boolean mUpdateRotationMoving;
	private boolean mUpdateRotationStationary;
	private boolean mUpdateFixedPositionRotationM;
	/**
	 * These four flags are set true here whenever a new target is stored, and other code clears
	 * them through the setters.
	 */
	private boolean mUpdateFixedPositionRotationS;

	/** Common GL helper instance. */
	private CommonGLHelper mCommonGLHelper = new CommonGLHelper();

	/** GL Textures that need to be accessed by custom implementations. */
	protected Map<String, Integer> mTextureMap = new HashMap<>();

	/** If this view should use fixed positions instead of free rotations. */
	protected boolean mUsesFixedPosition = false;

	// Preloaded position model nodes.
	protected Spatial mFixedPositionArrowsM;
	protected Spatial mFixedPositionArrowsS;

	/**
	 * Starts at a quarter turn until setFixedPositionArrowRoll is called.
	 */
	private float fixedPositionArrowRoll = FloatMath.HALF_PI;

	private IFakeRotationListener movableFakeListener;
	/**
	 * One listener per device; addListener replaces any earlier one.
	 */
	private IFakeRotationListener stationaryFakeListener;
	private boolean mShouldRenderContinuously;
	/**
	 * Continuous rendering needs both mShouldRenderContinuously and mVisible to be true.
	 */
	private boolean mVisible;

	/**
	 * @see GLSurfaceView#GLSurfaceView(Context)
	 */
	public AbstractGLSurfaceView(final Context context) {

		// The renderer and EGL setup happen after the GLSurfaceView base is built, because
		// _AbstractGLSurfaceView configures the holder and calls setRenderer.
		super(context);

		_AbstractGLSurfaceView(context);

		// mDefaultZoom is 0f here unless an override of readResources has already called
		// setDefaultZoom.
		mRenderer.setViewFrustum(mDefaultZoom);
	}

	/**
	 * @see GLSurfaceView#GLSurfaceView(Context, AttributeSet)
	 */
	public AbstractGLSurfaceView(final Context context, final AttributeSet attrs) {

		super(context, attrs);

		_AbstractGLSurfaceView(context);

		mRenderer.setViewFrustum(mDefaultZoom);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Puts back any unit node that setActiveUnit detached, so after pausing both variants hang
		// under their brackets. The null-parent check keeps an already attached node from being
		// attached twice.
		if (mUnitsLoaded) {
			if (mStationary51 != null && mStationary51.getParent() == null) {
				mStationaryPart.attachChild(mStationary51);
			}
			if (mStationary71 != null && mStationary71.getParent() == null) {
				mStationaryPart.attachChild(mStationary71);
			}

			if (mMovable51 != null && mMovable51.getParent() == null) {
				mMovablePart.attachChild(mMovable51);
			}
			if (mMovable71 != null && mMovable71.getParent() == null) {
				mMovablePart.attachChild(mMovable71);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		android.util.Log.d(TAG, "onResume: ");
	}

	/**
	 * The order matters. The GL version, config chooser and context preservation must all be set
	 * before setRenderer, which GLSurfaceView requires, and mRenderer must exist before
	 * readResources because texture loading enqueues work on it.
	 */
	protected void _AbstractGLSurfaceView(final Context context) {
		Log.d(TAG, "_AbstractGLSurfaceView()");
		// The preference is read only when the resource enables fixed positions; otherwise
		// mUsesFixedPosition stays false.
		if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			mUsesFixedPosition = sharedPref.getBoolean("fixed_positions", false);
		}

		// Tell Android what OpenGL ES version we're targeting
		this.setEGLContextClientVersion(2);
		//enable MSAA
		this.setEGLConfigChooser(new MultisampleConfigChooser());
		// Keep the EGL context while paused
		this.setPreserveEGLContextOnPause(true);
		// RGB_565 surface, matching the opaque background colour.
		this.getHolder().setFormat(PixelFormat.RGB_565);

		mRenderer = new GLRenderer();
		mRenderer.setBackgroundColor(
				BACKGROUND_COLOR[0],
				BACKGROUND_COLOR[1],
				BACKGROUND_COLOR[2],
				BACKGROUND_COLOR[3]);

		// Overridable and called during construction, so a subclass override runs before that
		// subclass's own field initialisers.
		readResources();

		mRenderer.setRendererListener(this);
		this.setRenderer(mRenderer);
		// mVisible is still false, so this leaves the view in RENDERMODE_WHEN_DIRTY.
		setShouldRenderContinuously(false);
	}

	/**
	 * This is where subclasses should read their resources, such as textures.
	 */
	protected void readResources() {
		Log.d(TAG, "readResources()");
		loadUnitTextures();
	}

	/**
	 * Bitmaps are decoded on the calling thread. The GL upload is queued on the renderer because
	 * texture calls need its GL context.
	 */
	private void loadUnitTextures() {
		Log.d(TAG, "loadUnitTextures()");
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the decoded pixel size independent of screen density.
		options.inScaled = false;
		// environment map
		final Bitmap envMapBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.environment_map, options);
		// panel textures
		final Bitmap panelTextureS51Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.panel_s, options);
		final Bitmap panelTextureS71Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tksa61_panel_s, options);
		final Bitmap panelTextureM51Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.panel_m, options);
		final Bitmap panelTextureM71Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tksa61_panel_m, options);
		// tksa51 aperture
		final Bitmap apertureTextureBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.label_aperture, options);
		// StatTKSA
		final Bitmap labelSTexture51Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.label_s, options);
		final Bitmap labelSTexture71Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.labeltops, options);
		// MovTKSA
		final Bitmap labelMTexture51Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.label_m, options);
		final Bitmap labelMTexture71Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.labeltopm, options);

		// Fills mTextureMap under fixed keys. setScene's texture binding and any subclass lookups
		// depend on this callable having run first.
		mRenderer.enqueue(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				mTextureMap.put("ENV_MAP", OpenGLUtil.loadTexture(envMapBitmap, false));
				mTextureMap.put("PANEL_S_51", OpenGLUtil.loadTexture(panelTextureS51Bitmap, true));
				mTextureMap.put("PANEL_S_71", OpenGLUtil.loadTexture(panelTextureS71Bitmap, true));
				mTextureMap.put("PANEL_M_51", OpenGLUtil.loadTexture(panelTextureM51Bitmap, true));
				mTextureMap.put("PANEL_M_71", OpenGLUtil.loadTexture(panelTextureM71Bitmap, true));
				mTextureMap.put("APERTURE_51", OpenGLUtil.loadTexture(apertureTextureBitmap, true));
				mTextureMap.put("LABEL_S_51", OpenGLUtil.loadTexture(labelSTexture51Bitmap, true));
				mTextureMap.put("LABEL_S_71", OpenGLUtil.loadTexture(labelSTexture71Bitmap, true));
				mTextureMap.put("LABEL_M_51", OpenGLUtil.loadTexture(labelMTexture51Bitmap, true));
				mTextureMap.put("LABEL_M_71", OpenGLUtil.loadTexture(labelMTexture71Bitmap, true));
				return null;
			}
		});
	}

	/**
	 * Precondition: the scene contains both bracket nodes; otherwise the casts yield null and the
	 * lookups on the next lines fail.
	 */
	private void loadUnits(final Node scene) {
		Log.d(TAG, "loadUnits()");
		mStationaryPart = (Node) scene.getChildNamed("LDS_Bracket", true);
		mMovablePart = (Node) scene.getChildNamed("LDM_Bracket", true);

		mStationary51 = (Node) mStationaryPart.getChildNamed("TKSA51_S", true);
		mMovable51 = (Node) mMovablePart.getChildNamed("TKSA51_M", true);

		mStationary71 = (Node) mStationaryPart.getChildNamed("TKSA61_S", true);
		mMovable71 = (Node) mMovablePart.getChildNamed("TKSA61_M", true);

		// Queues the attach or detach for whichever unit variant mUsingTksa71 currently selects.
		setActiveUnit(mUsingTksa71);
		mUnitsLoaded = true;
	}

	/**
	 * Attempts to loads the fixed position arrows.
	 */
	private void loadFixedPosition(final Node scene) {
		Log.d(TAG, "loadFixedPosition()");
		final Node p = (Node) scene.getChildNamed("_0-0064_FixedAnglePointerTannenbaum2_iam", false);
		mFixedPositionArrowsM = p.getChildNamed("_pos_1", true);
		mFixedPositionArrowsS = p.getChildNamed("_pos_2", true);
	}

	/**
	 * With a null scene only the three rotation fields are reset; mScene and the movement node
	 * keep their previous contents.
	 */
	public void setScene(final Node scene) {
		Log.d(TAG, "setScene()");
		if (scene != null) {
			mScene = scene;

			// detachAll ensures that only the newest scene is under the movement node.
			mUserMovementNode.detachAll();
			mUserMovementNode.attachChild(mScene);
			// Attach the user movement node to the root node
			mRenderer.enqueue(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					mRenderer.getRootNode().attachChild(mUserMovementNode);
					mUserMovementNode.updateTransforms();

					return null;
				}
			});
		}

		// Default unaligned rotation
		mRotationZ = 0;
		mRotationY = 0f;
		mRotationX = 0f;
		if (scene == null) {
			return;
		}
		loadUnits(scene);

		// Load Nodes for fixed position support only if required by resources
		if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
			loadFixedPosition(scene);
		}

		// Binding runs on the renderer thread and reads the texture IDs stored by the upload
		// callable from loadUnitTextures.
		mRenderer.enqueue(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// environment map used by AdvancedMaterial
				AdvancedMaterial.setEnvMap(mTextureMap.get("ENV_MAP"));

				mCommonGLHelper.setupPanelTexturesFor51(mTextureMap, mStationary51, mMovable51);
				mCommonGLHelper.setupPanelTexturesFor71(mTextureMap, mStationary71, mMovable71);

				mCommonGLHelper.setupLabelTexturesFor51(mTextureMap, mStationary51, mMovable51);
				mCommonGLHelper.setupLabelTexturesFor71(mTextureMap, mStationary71, mMovable71);

				mCommonGLHelper.setupApertureTextureFor51(mTextureMap, mStationary51, mMovable51);

				return null;
			}
		});

		// Now free the memory of possible unused caches.
		AbstractMaterial.cleanup();
		Geometry.cleanup(scene, true);

		for (final IGLViewListener listener : mGLViewListeners) {
			listener.onSceneLoaded();
		}
	}

	/**
	 * Precondition: mScene is set. An opaque white cover is shifted by -0.5 on x, turned a quarter
	 * turn about z and attached to the scene. A HideSpatial script then hides it, and on
	 * completion it is detached again.
	 */
	protected void fadeOutCover() {
		Log.d(TAG, "fadeOutCover()");
		mScreenCover = new ScreenCover();
		mScreenCover.setName("ScreenCover");
		mScreenCover.setLocalTranslation(new Vector3f(-0.5f, 0f, 0f));
		mScreenCover.setLocalRotation(new Quaternion().fromAngles(0f, 0f, -HALF_PI));
		((SimpleTexturedMaterial) mScreenCover.getMaterial()).setColor(new float[] { 1f, 1f, 1f, 1f });
		mScene.attachChild(mScreenCover);

		final ScriptState script = new HideSpatial(mScreenCover);
		queueScript(script);
		// The callback can be set after queueing, because a queued script is only started later by
		// update.
		script.setCallback(new ScriptState.Callback() {
			@Override
			public void onComplete() {
				mScene.detachChild(mScreenCover);
			}
		});
	}

	public Node getUserMovement() {
		Log.d(TAG, "getUserMovement()");
		return mUserMovementNode;
	}

	/**
	 * Each call advances the arrow chain and the script chain by one step, then applies drag
	 * inertia and zoom easing. None of these steps is scaled by tpf except the scripts themselves.
	 */
	public void update(final float tpf) {
		// The arrow chain starts each state unconditionally. A start call uses up one update
		// without calling update on the state, and an ended state hands over to its next state.
		if (mArrowState != null) {
			if (mArrowState.isEnded()) {
				if (mArrowState.getNextState() != null) {
					mArrowState = mArrowState.getNextState();
				} else {
					mArrowState = null;
				}
			} else {
				if (mArrowState.isStarted()) {
					mArrowState.update(tpf);
				} else {
					mArrowState.start();
				}
			}
		}

		if (mCurrentScriptState != null) {
			// While a movement-locking script is current, velocities are zeroed on every call, so
			// inertia stops and drags have no effect.
			if(mCurrentScriptState.isLockMovement()) {
				velocityY = 0;
				velocityX = 0;
			}

			if (mCurrentScriptState.isEnded()) {

				// When a locking script ends, its end transform becomes the user rotation, so
				// later dragging continues from the pose the script left.
				if (mCurrentScriptState.isLockMovement()) {
					final float[] endTransform = mCurrentScriptState.getEndUserTransform();
					if (endTransform != null) {
						mRotationX = endTransform[0];
						mRotationY = endTransform[1];
						mRotationZ = endTransform[2];

						mTempRotation.fromAngles(mRotationX, mRotationY, mRotationZ);
						mUserMovementNode.setLocalRotation(mTempRotation);
						mUserMovementNode.updateTransforms();
					}

					mLastY = 0;
					mLastX = 0;
				}

				if (mCurrentScriptState.getNextState() != null) {
					mCurrentScriptState = mCurrentScriptState.getNextState();
				} else {
					mCurrentScriptState = null;
				}
			} else {
				if (mCurrentScriptState.isStarted()) {
					mCurrentScriptState.update(tpf);
				} else if (mCurrentScriptState.isAutoStart()) {
					mCurrentScriptState.start();
				}
			}
		}

		if (mAllowFreeRotation) {
			// Velocity existent
			if (velocityY > 0.01f || velocityY < -0.01f || velocityX > 0.01f || velocityX < -0.01f) {
				// Once mRotationX has reached PI the view is flipped, so the horizontal drag turns
				// Z the opposite way.
				if (mRotationX < PI) {
					mRotationZ += (float) Math.toRadians(velocityY);
				} else {
					mRotationZ -= (float) Math.toRadians(velocityY);
				}

				// The optional Z limits are applied before wrapping, and a bound set to -1 is
				// ignored.
				if (mRotationZMin != -1f && mRotationZ < mRotationZMin) {
					mRotationZ = mRotationZMin;
				} else if (mRotationZMax != -1f && mRotationZ > mRotationZMax) {
					mRotationZ = mRotationZMax;
				}

				// Wraps Z into [-HALF_PI, 3*HALF_PI]; for example, -1.6 becomes -1.6 + 6.283 =
				// 4.683.
				if (mRotationZ < -HALF_PI) {
					mRotationZ += TWO_PI;
				} else if (mRotationZ > 4.712389f) { // 270
					mRotationZ -= TWO_PI;
				}

				mRotationY += (float) Math.toRadians(velocityX);
				// Y is kept in [0, 89.4 degrees] normally and in [180, 269.4 degrees] when
				// flipped, so the view never passes straight overhead.
				if (mRotationX < PI) {
					mRotationY = Math.max(mRotationY, 0f);
					mRotationY = Math.min(mRotationY, 1.5607964f); // 89.4
				} else {
					mRotationY = Math.max(mRotationY, PI);
					mRotationY = Math.min(mRotationY, 4.702389f); // 269.4
				}

				mTempRotation.fromAngles(mRotationX, mRotationY, mRotationZ);

				// apply rotation to scene
				mUserMovementNode.setLocalRotation(mTempRotation);
				mUserMovementNode.updateTransforms();

				// Velocity loss
				velocityX *= 0.9f;
				velocityY *= 0.9f;

			}
		}

		// ZOOM animations
		if (Math.abs(mTargetZoom - mCurrentZoom) > .1f) {
			mCurrentZoom = mCurrentZoom * .95f + mTargetZoom * .05f;
			mRenderer.setViewFrustum(mCurrentZoom);
		}
	}

	/**
	 * Sets whether the view should render continuously while visible.
	 */
	public void setShouldRenderContinuously(final boolean flag) {
		Log.d(TAG, "setShouldRenderContinuously(" + flag + ")");
		mShouldRenderContinuously = flag;
		verifyRendering();
	}

	/**
	 * Recomputes the render mode from both flags; a false in either one gives
	 * RENDERMODE_WHEN_DIRTY.
	 */
	private void verifyRendering() {
		Log.d(TAG, "verifyRendering()");
		if (mShouldRenderContinuously && mVisible) {
			// Continuous rendering
			setRenderMode(RENDERMODE_CONTINUOUSLY);
		} else {
			// Render only when requested
			setRenderMode(RENDERMODE_WHEN_DIRTY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, "onDetachedFromWindow()");
		super.onDetachedFromWindow();
		// mScreenCover is only created by fadeOutCover, which needs mScene, so mScene is set
		// whenever this detach runs.
		if (mScreenCover != null) {
			mScene.detachChild(mScreenCover);
		}
	}

	public ScriptState getCurrentScriptState() {
		Log.d(TAG, "getCurrentScriptState()");
		return mCurrentScriptState;
	}

	public void setVisible(final boolean flag) {
		Log.d(TAG, "setVisible(" + flag + ")");
		mVisible = flag;
		verifyRendering();
	}

	/**
	 * The callable runs later on the renderer thread, not on the caller's thread.
	 */
	public void enqueue(final Callable callable) {
		Log.d(TAG, "enqueue()");
		mRenderer.enqueue(callable);
	}

	public void setCallbackForScript(final ScriptState.Callback callback) {
		Log.d(TAG, "setCallbackForScript()");
		mCallbackForScript = callback;
	}

	public void setAllowFreeRotation(final boolean flag) {
		Log.d(TAG, "setAllowFreeRotation(" + flag + ")");
		mAllowFreeRotation = flag;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent theEvent) {
		// When free rotation is off, every touch event zeroes both velocities. During a locking
		// script, touches are ignored completely, and the last position isn't updated either.
		if (mAllowFreeRotation) {
			if (mCurrentScriptState == null || !mCurrentScriptState.isLockMovement()) {

				mInDefaultPosition = false;
				float deltaX = 0, deltaY = 0;

				// Only moves change the velocity; other actions just record the position, so the
				// first move is measured from the touch-down point.
				if (theEvent.getAction() == MotionEvent.ACTION_MOVE) {
					deltaX = theEvent.getX() - mLastX;
					deltaY = theEvent.getY() - mLastY;
					// Pixels are scaled by 0.25 into degrees per update; for example, a 60 px
					// horizontal move gives 15, which is clamped to velocityY = 10.
					deltaX *= 0.25f;
					deltaY *= 0.25f;

					velocityY = deltaX;
					velocityY = Math.min(velocityY, velocityMaxSpeed);
					velocityY = Math.max(velocityY, -velocityMaxSpeed);

					velocityX = deltaY;
					velocityX = Math.min(velocityX, velocityMaxSpeed);
					velocityX = Math.max(velocityX, -velocityMaxSpeed);
				}
				mLastX = theEvent.getX();
				mLastY = theEvent.getY();
			}
		} else {
			velocityY = velocityX = 0;
		}
		// Every event is consumed, whether or not it caused rotation.
		return true;
	}

	/**
	 * Needs at least three values (x, y, z in radians). The fields are updated too, so later
	 * inertia continues from this pose.
	 */
	public void setSceneTransform(final float[] transforms) {
		Log.d(TAG, "setSceneTransform(" + Arrays.toString(transforms) + ")");
		// transforms = x, y, z
		this.mRotationX = transforms[0];
		this.mRotationY = transforms[1];
		this.mRotationZ = transforms[2];
		mUserMovementNode.setLocalRotation(new Quaternion().fromAngles(transforms[0], transforms[1], transforms[2]));
		mUserMovementNode.updateTransforms();
		setInDefaultPosition(false);
	}

	protected void queueScript(final ScriptState script) {
		Log.d(TAG, "queueScript(" + script.getClass().getSimpleName() + ")");
		if (script == null) {
			Log.w(TAG, "Tried to queue 'null'. Correct?");
		}

		// Scripts form a singly linked chain; the new script is appended after the last state
		// reached through getNextState.
		if (mCurrentScriptState == null) {
			mCurrentScriptState = script;
		} else {
			ScriptState stateToSchedule = mCurrentScriptState;
			while (stateToSchedule.getNextState() != null) {
				stateToSchedule = stateToSchedule.getNextState();
			}
			stateToSchedule.setNextState(script);
		}

		Log.d(TAG, "Queued script " + script);
	}

	/**
	 * Sets the current state, replacing the current one and its queued followers.
	 */
	protected void setScript(final ScriptState script) {
		// Replaces the head of the chain. If a fade is pending, its HideSpatial callback may never
		// run, so the cover is detached on the renderer thread instead.
		Log.d(TAG, "setScript(" + script + ")");
		if (mCurrentScriptState != null) {
			Log.w(TAG, "Current script is not null!");
			if (mScreenCover != null && mScreenCover.getParent() != null) {
				enqueue(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						mScene.detachChild(mScreenCover);
						return null;
					}
				});
			}
		}

		mCurrentScriptState = script;
	}

	public boolean isInDefaultPosition() {
		return mInDefaultPosition;
	}

	public void setInDefaultPosition(final boolean flag) {
		Log.d(TAG, "setInDefaultPosition(" + flag + ")");
		mInDefaultPosition = flag;
	}

	public float getRotationX() {
		return mRotationX;
	}

	public float getRotationY() {
		return mRotationY;
	}

	public float getRotationZ() {
		return mRotationZ;
	}

	public void addListener(IGLViewListener listener) {
		mGLViewListeners.add(listener);
	}

	/**
	 * Called through IRendererListener, since the constructor registers this view with mRenderer.
	 */
	@Override
	public void notifyRendererInitialized() {
		Log.d(TAG, "notifyRendererInitialized()");
		for (final IGLViewListener listener : mGLViewListeners) {
			listener.onRendererInitialized();
		}
	}

	/**
	 * Sets default, current and target together, so the change is immediate with no easing
	 * animation.
	 */
	public void setDefaultZoom(float zoom) {
		Log.d(TAG, "setDefaultZoom(" + zoom + ")");
		mDefaultZoom = zoom;
		mCurrentZoom = mDefaultZoom; // initialize value
		mTargetZoom = mDefaultZoom;
		mRenderer.setViewFrustum(zoom);
	}

	public void setTargetZoom(float zoom) {
		Log.d(TAG, "setTargetZoom(" + zoom + ")");
		// update then eases mCurrentZoom toward this value.
		mTargetZoom = zoom;
	}

	@Deprecated
	private float getCorrectedZoom(float zoom) {
		Log.d(TAG, "getCorrectedZoom(" + zoom + ")");
		final BaseSensorActivity act = (BaseSensorActivity) getContext();

		final Point size = new Point();
		act.getWindowManager().getDefaultDisplay().getSize(size);
		final int designedWidth = size.x > size.y ? 1024 : 768;
		return ((float) designedWidth) / size.x * zoom;
	}

	public void resetToDefaultZoom() {
		Log.d(TAG, "resetToDefaultZoom()");
		// Resetting only changes the target, so the zoom eases back over the following update
		// calls.
		if (mDefaultZoom != mTargetZoom) {
			mTargetZoom = mDefaultZoom;
		}
	}

	/**
	 * Pass -1 for either bound to leave that side unlimited.
	 */
	public void setZConstraints(float lowerLimit, float upperLimit) {
		mRotationZMin = lowerLimit;
		mRotationZMax = upperLimit;
	}

	/**
	 * The flag is written immediately, but the callable reads it when it runs, so several calls
	 * before the renderer runs them all apply the latest value.
	 */
	public void setActiveUnit(boolean usingTksa71) {
		mUsingTksa71 = usingTksa71;
		mRenderer.enqueue(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				// The 5.1 nodes are detached only while a TKSA51_S child is still found under the
				// stationary bracket.
				if (mUsingTksa71 && mStationaryPart != null) {
					if (mStationaryPart.getChildNamed("TKSA51_S", true) != null) {
						if (mStationary51 != null) {
							mStationaryPart.detachChild(mStationary51);
							mStationary51.setVisible(false);
						}
						if (mMovable51 != null) {
							mMovablePart.detachChild(mMovable51);
							mMovable51.setVisible(false);
						}
					}

					if (mStationary71 != null) {
						mStationaryPart.attachChild(mStationary71);
						mStationary71.setVisible(true);
					}

					if (mMovable71 != null) {
						mMovablePart.attachChild(mMovable71);
						mMovable71.setVisible(true);
					}

				} else if (!mUsingTksa71) {
					// TKSA-Chip 5.1
					if (mStationaryPart.getChildNamed("TKSA61_S", true) != null) {
						mStationaryPart.detachChild(mStationary71);
						mMovablePart.detachChild(mMovable71);
						mStationary71.setVisible(false);
						mMovable71.setVisible(false);
					}

					mStationaryPart.attachChild(mStationary51);
					mMovablePart.attachChild(mMovable51);
					mStationary51.setVisible(true);
					mMovable51.setVisible(true);
				}

				return null;
			}
		});

	}

	/**
	 * Stores the flag only; the scene changes at the next loadUnits (via setScene) or
	 * setActiveUnit.
	 */
	public void setUseTksa71(boolean flag) {
		mUsingTksa71 = flag;
	}

	public void setFirstmeasurement(boolean flag) {
		mFirstMeasurement = flag;

		// Show fixed position arrows when the first measurement is triggered
		if (mUsesFixedPosition) {
			mFixedPositionArrowsM.setVisible(true);
			mFixedPositionArrowsS.setVisible(true);
		}
	}

	@Override
	public void onWarning(ShaftWarning.State warningState, ShaftWarning.State stationaryWarningState,
			ShaftWarning.State movableWarningState) {
		Log.d(TAG, "onWarning(" + warningState + ", " + stationaryWarningState + ", " + movableWarningState + ")");
		// No laser, no connection and upside down all mark the detector values as missing; every
		// other state clears the flag. The per-unit states are only logged.
		switch (warningState) {
			case STATE_NO_LASER:
			case STATE_NO_CONNECTION:
			case STATE_UPSIDE_DOWN:
				mNoDetectorValues = true;
				break;

			default:
				mNoDetectorValues = false;
				break;
		}
	}

	/**
	 * @return the current velocity of the y axis
	 */
	public float getVelocityY() {
		return velocityY;
	}

	/**
	 * @return the current velocity of the x axis
	 */
	public float getVelocityX() {
		return velocityX;
	}

	/**
	 * A NaN roll or pitch skips the unit update, but the arrow target is still recomputed from the
	 * stored rolls. Pitch is only checked for NaN, and device types other than the two handled are
	 * ignored.
	 */
	public void onRotationFeedbackValue(final DeviceType device, final float roll, final float pitch) {
		if (!Float.isNaN(roll) && !Float.isNaN(pitch)) {
			switch (device) {
				case STATIONARY:
					setUpdateRotationStationary(true);
					// The stored roll is the negated input, while the target uses HALF_PI - roll,
					// so a roll of 0 gives a pitch angle of a quarter turn.
					updateTargetRotationStationary(0f, HALF_PI - roll, 0f);
					updateStationaryRoll(-roll);
					break;
				case MOVABLE:
					setUpdateRotationMoving(true);
					updateTargetRotationMovable(0f, HALF_PI - roll, 0f);
					updateMovableRoll(-roll);
					break;
			}
		}

		// The circular mean of the two rolls, which handles wrap-around: rolls 3.0 and -3.0 give
		// atan2(0, -1.98) = PI, whereas their arithmetic mean would be 0.
		updateTargetRotationArrows((float) Math.atan2(Math.sin(getMovableRoll()) + Math.sin(getStationaryRoll()), Math.cos(getMovableRoll()) + Math.cos(getStationaryRoll())));
	}

	public void updateTargetRotationMovable(final float roll, final float pitch, final float rotation) {
		mTargetRotationMovable.fromAngles(roll, pitch, rotation);
	}

	public void updateTargetRotationStationary(final float roll, final float pitch, final float rotation) {
		mTargetRotationStationary.fromAngles(roll, pitch, rotation);
	}

	/**
	 * Only the middle angle of fromAngles is set; the other two are zero.
	 */
	public void updateTargetRotationArrows(final float roll) {
		mTargetRotationArrows.fromAngles(0f, roll, 0f);
	}

	public Quaternion getTargetRotationArrows() {
		return mTargetRotationArrows;
	}

	public Quaternion getTargetRotationMovable() {
		return mTargetRotationMovable;
	}

	public Quaternion getTargetRotationStationary() {
		return mTargetRotationStationary;
	}

	public void updateStationaryRoll(final float roll) {
		mStationaryRoll = roll;
	}

	public float getStationaryRoll() {
		return mStationaryRoll;
	}

	public void updateMovableRoll(final float roll) {
		mMovableRoll = roll;
	}

	public float getMovableRoll() {
		return mMovableRoll;
	}

	public void setStationaryRoll(final float stationaryRoll) {
		mStationaryRoll = stationaryRoll;
	}

	public void setMovableRoll(final float movableRoll) {
		mMovableRoll = movableRoll;
	}

	public boolean isUpdateRotationMoving() {
		return mUpdateRotationMoving;
	}

	public boolean isUpdateRotationStationary() {
		return mUpdateRotationStationary;
	}

	public void setUpdateRotationMoving(boolean mUpdateRotationMoving) {
		this.mUpdateRotationMoving = mUpdateRotationMoving;
	}

	public void setUpdateRotationStationary(boolean mUpdateRotationStationary) {
		this.mUpdateRotationStationary = mUpdateRotationStationary;
	}

	/**
	 * Precondition: the fixed-position arrow nodes are loaded. Each arrow keeps its current first
	 * and third angles, read from a copy of its rotation, and only the middle angle is replaced by
	 * -roll.
	 */
	public void setFixedPositionArrowRoll(final float roll) {
		Log.d(TAG, "setFixedPositionArrowRoll(" + roll + ")");
		fixedPositionArrowRoll = roll;

		final float[] arrowRotationM = new float[3];
		mFixedPositionArrowsM.getLocalRotation().clone().toAngles(arrowRotationM);

		mUpdateFixedPositionRotationM = true;
		mTargetFixedPositionRotationM.fromAngles(arrowRotationM[0], -roll, arrowRotationM[2]);

		final float[] arrowRotationS = new float[3];
		mFixedPositionArrowsS.getLocalRotation().clone().toAngles(arrowRotationS);

		mUpdateFixedPositionRotationS = true;
		mTargetFixedPositionRotationS.fromAngles(arrowRotationS[0], -roll, arrowRotationS[2]);
	}

	public float getFixedPositionArrowRoll() {
		return fixedPositionArrowRoll;
	}

	/**
	 * Both units get the same roll, so the arrow target is simply -roll. Registered listeners
	 * receive the stored roll afterwards.
	 */
	public void setFixedPositionUnitRoll(final float roll) {
		Log.v(TAG, "setFixedPositionUnitRoll(" + roll + ")");
		// store that roll for both units
		mStationaryRoll = mMovableRoll = roll;

		// Moving part
		mUpdateRotationMoving = true;
		mTargetRotationMovable.fromAngles(0f, HALF_PI - roll, 0f);

		// Stationary part
		mUpdateRotationStationary = true;
		mTargetRotationStationary.fromAngles(0f, HALF_PI - roll, 0f);

		updateTargetRotationArrows(-((getMovableRoll() + getStationaryRoll()) / 2f));

		if (movableFakeListener != null) {
			movableFakeListener.onFakeRollValue(getMovableRoll());
		}
		if (stationaryFakeListener != null) {
			stationaryFakeListener.onFakeRollValue(getStationaryRoll());
		}
	}

	public float getFixedPositionUnitRoll() {
		// Arithmetic mean of the two stored rolls; for example, 0.2 and 0.4 give 0.3.
		return (getMovableRoll() + getStationaryRoll()) / 2f;
	}

	public void addListener(DeviceType device, IFakeRotationListener listener) {
		// Only the movable and stationary devices are handled; each registration replaces the
		// previous listener for that device.
		if (device == DeviceType.MOVABLE) {
			movableFakeListener = listener;
		} else if (device == DeviceType.STATIONARY) {
			stationaryFakeListener = listener;
		}
	}

	public Quaternion getTargetFixedPositionRotationM() {
		return mTargetFixedPositionRotationM;
	}

	public Quaternion getTargetFixedPositionRotationS() {
		return mTargetFixedPositionRotationS;
	}

	public boolean isUpdateFixedPositionRotationM() {
		return mUpdateFixedPositionRotationM;
	}

	public boolean isUpdateFixedPositionRotationS() {
		return mUpdateFixedPositionRotationS;
	}

	public void setUpdateFixedPositionRotationM(boolean mUpdateFixedPositionRotationM) {
		this.mUpdateFixedPositionRotationM = mUpdateFixedPositionRotationM;
	}

	public void setUpdateFixedPositionRotationS(boolean mUpdateFixedPositionRotationS) {
		this.mUpdateFixedPositionRotationS = mUpdateFixedPositionRotationS;
	}

	public Node getMovablePart() {
		return mMovablePart;
	}

	public Node getStationaryPart() {
		return mStationaryPart;
	}

	public void setSupportNewAnimations(boolean supportNewAnimations) {
		// Forwards to a static GLRenderer method rather than to this view's mRenderer instance.
		GLRenderer.setSupportNewAnimations(supportNewAnimations);
	}
}
