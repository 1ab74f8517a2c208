/*
 * Drives a 3D alignment scene for a two-part rotating assembly: setScene binds the named nodes
 * (rotation arrows, result panels, foot arrows, shims), then measurement-state, rotation-feedback
 * and tolerance events queue animation scripts and recolour or retexture materials. Numeric values
 * are drawn into inflated Android layouts, captured as bitmaps and handed to the render thread
 * through enqueue, because texture uploads there use the GL context. The per-frame update applies
 * pending rotations flagged by the base class and, in the align states, rebuilds the value
 * textures while the view is spinning. Foot move and shim values, arrow states, tolerance states
 * and mCurrentState are shared between these paths. setScene must have run with a non-null scene
 * before any method that touches the geometry fields, or those fields are still null.
 */
package com.soltador.spacershaft.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.activity.MeasureActivity;
import com.soltador.calculation.CalculationUtil;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.helper.FixedPositionsHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.math.FloatMath;
import com.soltador.opengllib.AbstractGLSurfaceView;
import com.soltador.opengllib.OpenGLUtil;
import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.script.ArrowScriptState;
import com.soltador.opengllib.script.HideSpatial;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ShowSpatial;
import com.soltador.opengllib.shader.AdvancedMaterial;
import com.soltador.opengllib.shader.NoEnvMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;
import com.soltador.spacershaft.gl.script.DefaultView;
import com.soltador.spacershaft.gl.script.FlipResults;
import com.soltador.spacershaft.gl.script.HorizontalAdjustmentView;
import com.soltador.spacershaft.gl.script.InitialState;
import com.soltador.spacershaft.gl.script.MoveShims;
import com.soltador.spacershaft.gl.script.ResultsView;
import com.soltador.spacershaft.gl.script.ScriptUtil;
import com.soltador.spacershaft.gl.script.UnscrewScrews;
import com.soltador.spacershaft.gl.script.VerticalAdjustmentView;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.nio.IntBuffer;
import java.util.concurrent.Callable;

/**
 * Listens to device rotation, measurement state and tolerance events, and relies on base-class
 * fields such as mScene, mRenderer, mMovablePart, mStationaryPart, mArrowState and the
 * fixed-position arrow nodes.
 */
public class MyGLSurfaceView extends AbstractGLSurfaceView implements IDeviceRotationListener, IMeasureStateListener, IToleranceLimitListener {
    private static final String TAG = "MyGLSurfaceView";
    private static final float HALF_PI = 1.5707964f;
    /**
     * Offsets with a magnitude of 0.00001 or less count as zero: no texture is drawn and no foot
     * arrow is shown; e.g. 0.000005 is ignored while 0.00002 is displayed.
     */
    private static final float MINIMUM_OFFSET = 0.00001f;
    /**
     * Colours are RGBA; the grey one also has alpha 0.75, so greyed-out result panels are
     * semi-transparent.
     */
    private static final float[] BLUE_COLOR = {0.f, 0.f, 1.f, 1.f};
    private static final float[] RED_COLOR = {1.f, 0.f, 0.f, 1.f};
    private static final float[] WHITE_COLOR = {1.f, 1.f, 1.f, 1.f};
    private static final float[] GREY_COLOR = {0.3f, 0.3f, 0.3f, 0.75f};
    /**
     * Alpha handed to every ArrowScriptState built in updateArrowState.
     */
    private static final float ARROW_ALPHA = 0.75f;
    private Node mCoupling;
    private Geometry mRotateLeftArrow;
    private Geometry mRotateRightArrow;
    private Geometry mArrowsFL;
    private Geometry mArrowsFR;
    private Geometry mArrowsBL;
    private Geometry mArrowsBR;
    private Geometry mArrowsFU;
    private Geometry mArrowsFD;
    private Geometry mArrowsBU;
    private Geometry mArrowsBD;
    /**
     * Chosen in onToleranceLimitReached from the movable tolerance state and applied to both
     * rotation arrows in updateArrowState.
     */
    private float[] mCurrentArrowColor = RED_COLOR;
    /**
     * updateArrowState builds a new arrow script only when the wanted state differs from the
     * current one, so resetting the current state forces a rebuild.
     */
    private ArrowState mCurrentArrowState = ArrowState.NO_ARROWS_VISIBLE;
    private ArrowState mWantedArrowState = ArrowState.NO_ARROWS_VISIBLE;
    /**
     * Last visibility state per machine end, kept by verifyAdjustmentArrows so show and hide
     * scripts are queued only when the direction changes.
     */
    private ArrowState mFrontFeetArrowState = ArrowState.NO_ARROWS_VISIBLE;
    private ArrowState mBackFeetArrowState = ArrowState.NO_ARROWS_VISIBLE;

    /**
     * Latest tolerance state per device; minimumState combines both for the rotation arrows.
     */
    private ToleranceState mMovableToleranceState = ToleranceState.EXCELLENT;
    private ToleranceState mStationaryToleranceState = ToleranceState.EXCELLENT;
    private ToleranceState minimumState;
    private IMeasureState mCurrentState;
    private Geometry mResultVertical;
    private Geometry mResultHorizontal;

    /**
     * Shim values and move values per foot; in the shim and vertical states setResults copies the
     * shim values into the move fields so displayLiveValues draws them.
     */
    private float mFrontFootShims;
    private float mBackFootShims;
    private float mFrontFootMove;
    private float mBackFootMove;
    /**
     * Kept as fields so the last enqueued block in displayLiveValues can upload whichever texture
     * is newest when it runs.
     */
    private Bitmap mFrontMoveTexture;
    private Bitmap mBackMoveTexture;
    /**
     * Recomputed in updateArrowState; displayLiveValues hides the foot arrows and greys both
     * result panels while it is true.
     */
    private boolean mRotationStateNotOK = false;
    private ArrowState lastArrowState;

    /**
     * Which side the camera views the scene from; toggled by checkSide and cleared by
     * onMeasurementComplete.
     */
    private boolean mOnLeftSide;
    /**
     * Set only at the end of setScene, so update does not touch the arrows and coupling before
     * they have been looked up.
     */
    private boolean mSceneInitialized;

    public MyGLSurfaceView(Context context) {
        this(context, null);
    }

    /**
     * Default and target zoom both start at the gl_fov resource value, and the renderer is told
     * not to use vertex buffer objects.
     */
    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultZoom(getResources().getInteger(R.integer.gl_fov));
        setTargetZoom(getResources().getInteger(R.integer.gl_fov));
        mRenderer.setUseVBOs(false);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume MyGLSurfaceview");
        super.onResume();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hooks up the named scene nodes and materials, starts the initial script and continuous
     * rendering; each lookup is cast directly, so a missing or differently typed node throws here.
     */
    @Override
    public void setScene(final Node scene) {
        // Runs before the null check, so the flag is set even when the scene is being cleared.
        setUseTksa71(true);
        super.setScene(scene);
        // With a null scene the base class still receives it, but none of the fields below are
        // reassigned and mSceneInitialized keeps its old value.
        if (scene == null) {
            return;
        }

        // move the All_Rot node to the scene root
        final Node allRot = (Node) mScene.getChildNamed("All_Rot", true);
        // The node is detached from its old parent before attaching, so it ends up under exactly
        // one parent: the scene root.
        Node all = (Node) allRot.getParent();
        all.detachChild(allRot);
        mScene.attachChild(allRot);

        mCoupling = (Node) scene.getChildNamed("SpaceCoupling", true);
        mRotateLeftArrow = (Geometry) scene.getChildNamed("RotationGreenLeft", true);
        // Each rotation arrow gets its own material with no specular highlight; updateArrowState
        // later sets the colour on both.
        mRotateLeftArrow.setMaterial(new NoEnvMaterial());
        ((NoEnvMaterial) mRotateLeftArrow.getMaterial()).setSpecularFactor(0.f);
        mRotateRightArrow = (Geometry) scene.getChildNamed("RotationGreenRight", true);
        mRotateRightArrow.setMaterial(new NoEnvMaterial());
        ((NoEnvMaterial) mRotateRightArrow.getMaterial()).setSpecularFactor(0.f);
        mResultVertical = (Geometry) scene.getChildNamed("ResultVertical", true);
        mResultHorizontal = (Geometry) scene.getChildNamed("ResultHorizontal", true);
        // The result panels are unlit, so their textures show in the plain white or grey colour
        // set elsewhere, without shading.
        mResultVertical.setMaterial(new NoEnvMaterial());
        ((NoEnvMaterial) mResultVertical.getMaterial()).setSpecularFactor(0.f);
        ((NoEnvMaterial) mResultVertical.getMaterial()).setUseLighting(false);
        // Resets the panel parent to the identity rotation.
        mResultVertical.getParent().setLocalRotation(new Quaternion());
        mResultHorizontal.setMaterial(new NoEnvMaterial());
        ((NoEnvMaterial) mResultHorizontal.getMaterial()).setSpecularFactor(0.f);
        ((NoEnvMaterial) mResultHorizontal.getMaterial()).setUseLighting(false);

        // initialize arrows based on yellow unshaded base material
        final NoEnvMaterial yellow = new NoEnvMaterial();
        yellow.setSpecularFactor(0.f);
        yellow.setUseLighting(false);
        yellow.setColor(new float[] {1.f, 1.f, 0.f, 1.f});
        Node horArrows = (Node) scene.getChildNamed("Horizontal_Arrows", true);
        // Each foot arrow receives its own clone, so a texture set on the back arrows' materials
        // does not land on the front arrows' materials.
        mArrowsFL = (Geometry) horArrows.getChildNamed("Arrow_Front_Left", true);
        mArrowsFL.setMaterial(yellow.clone());
        mArrowsFR = (Geometry) horArrows.getChildNamed("Arrow_Front_Right", true);
        mArrowsFR.setMaterial(yellow.clone());
        mArrowsBL = (Geometry) horArrows.getChildNamed("Arrow_Back_Left", true);
        mArrowsBL.setMaterial(yellow.clone());
        mArrowsBR = (Geometry) horArrows.getChildNamed("Arrow_Back_Right", true);
        mArrowsBR.setMaterial(yellow.clone());

        Node vertArrows = (Node) scene.getChildNamed("Vertical_Arrows", true);
        mArrowsFU = (Geometry) vertArrows.getChildNamed("Arrows_Front_Up", true);
        mArrowsFU.setMaterial(yellow.clone());
        mArrowsFD = (Geometry) vertArrows.getChildNamed("Arrows_Front_Down", true);
        mArrowsFD.setMaterial(yellow.clone());
        mArrowsBU = (Geometry) vertArrows.getChildNamed("Arrows_Back_Up", true);
        mArrowsBU.setMaterial(yellow.clone());
        mArrowsBD = (Geometry) vertArrows.getChildNamed("Arrows_Back_Down", true);
        mArrowsBD.setMaterial(yellow.clone());

        // Runs on the render thread. Two materials are created: one shared by shims2_6 and
        // shims2_5, the other by shims2_4 and shims2_1, so displayShimValues texturing _6 and _4
        // also shows on their partners.
        mRenderer.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                // assign shared shim materials on the render thread
                Spatial shim = scene.getChildNamed("_0-0034_shims2_6", true);
                AdvancedMaterial mat = new AdvancedMaterial();
                mat.setSpecularFactor(0.f);
                shim.setMaterial(mat);
                shim = scene.getChildNamed("_0-0034_shims2_5", true);
                shim.setMaterial(mat);
                shim = scene.getChildNamed("_0-0034_shims2_4", true);
                mat = new AdvancedMaterial();
                mat.setSpecularFactor(0.f);
                shim.setMaterial(mat);
                shim = scene.getChildNamed("_0-0034_shims2_1", true);
                shim.setMaterial(mat);
                return null;
            }
        });

        // setScript replaces any running script; updateArrowState applies the current wanted arrow
        // state to the new geometries, and continuous rendering makes update run every frame.
        setScript(new InitialState(scene));
        fadeOutCover();
        updateArrowState();
        setShouldRenderContinuously(true);
        mSceneInitialized = true;
        setAllowFreeRotation(true);
    }

    /**
     * Called per frame with the frame time; applies rotations whose update flags the base class
     * has raised.
     */
    @Override
    public void update(float tpf) {
        super.update(tpf);

        // update arrow rotations
        if(mSceneInitialized && mCurrentState != null && mCurrentState.getId() != BaseStateMachine.STATE_NOT_MEASURING_ID) {
            // Both rotation arrows follow getTargetRotationArrows whenever either part has a
            // pending rotation; this check runs before the flags are cleared below, or it would
            // never fire.
            if(isUpdateRotationMoving() || isUpdateRotationStationary()) {
                mRotateLeftArrow.setLocalRotation(getTargetRotationArrows());
                mRotateRightArrow.setLocalRotation(getTargetRotationArrows());
                mRotateLeftArrow.updateTransforms();
                mRotateRightArrow.updateTransforms();
            }
            // The coupling is turned together with the movable part, and clearing the flag means
            // each new target is applied once.
            if (isUpdateRotationMoving() && mMovablePart != null) {
                mMovablePart.setLocalRotation(getTargetRotationMovable());
                mCoupling.setLocalRotation(getTargetRotationMovable());
                mCoupling.updateTransforms();
                mMovablePart.updateTransforms();
                setUpdateRotationMoving(false);
            }
            if (isUpdateRotationStationary() && mStationaryPart != null) {
                mStationaryPart.setLocalRotation(getTargetRotationStationary());
                mStationaryPart.updateTransforms();
                setUpdateRotationStationary(false);
            }

            // Fixed-position arrows are only rotated when fixed positions are in use and the nodes
            // exist.
            if(mUsesFixedPosition) {
                if(isUpdateFixedPositionRotationM() && mFixedPositionArrowsM != null) {
                    mFixedPositionArrowsM.setLocalRotation(getTargetFixedPositionRotationM());
                    mFixedPositionArrowsM.updateTransforms();
                    setUpdateFixedPositionRotationM(false);
                }
                if(isUpdateFixedPositionRotationS() && mFixedPositionArrowsS != null) {
                    mFixedPositionArrowsS.setLocalRotation(getTargetFixedPositionRotationS());
                    mFixedPositionArrowsS.updateTransforms();
                    setUpdateFixedPositionRotationS(false);
                }
            }
        }

        // checkSide runs every frame once a state exists, even while not measuring, so the result
        // flip tracks the camera.
        if(mCurrentState != null) {
            checkSide();
            // While the view is still rotating faster than 0.01 on either axis in the align
            // states, the value textures are rebuilt so their 180-degree flip in displayLiveValues
            // follows the current rotation; this inflates and renders a layout on each such frame.
            if ((mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL ||
                    mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_VERTICAL) &&
                    (getVelocityY() > 0.01f || getVelocityY() < -0.01f || getVelocityX() > 0.01f || getVelocityX() < -0.01f)) {
                displayLiveValues();
            }
        }
    }

    /**
     * Takes new result bitmaps and foot values; NaN marks a value as absent. The vertical bitmap
     * is uploaded only if both shim values are numbers, the horizontal one only if both move
     * values are numbers.
     */
    public void setResults(final Bitmap verticalBitmap, final Bitmap horizontalBitmap, final float frontFootShims, final float backFootShims, final float frontFootMove, final float backFootMove) {
        final Callable<Object> updateTexture = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if(!Float.isNaN(frontFootShims) && !Float.isNaN(backFootShims)) {
                    NoEnvMaterial texturedMaterial = (NoEnvMaterial) mResultVertical.getMaterial();
                    texturedMaterial.setTexture(OpenGLUtil.loadTexture(verticalBitmap, true, texturedMaterial.getTexture()));
                }
                if(!Float.isNaN(frontFootMove) && !Float.isNaN(backFootMove)) {
                    NoEnvMaterial texturedMaterial = (NoEnvMaterial) mResultHorizontal.getMaterial();
                    texturedMaterial.setTexture(OpenGLUtil.loadTexture(horizontalBitmap, true, texturedMaterial.getTexture()));
                }
                return null;
            }
        };

        // while the results are being flipped, delay the texture update
        if (mCurrentScriptState != null && mCurrentScriptState instanceof FlipResults) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(50);
                        mRenderer.enqueue(updateTexture);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            mRenderer.enqueue(updateTexture);
        }


        // All four values are stored first; the shim and vertical states then overwrite the move
        // fields, e.g. vertical state with frontFootShims 0.2 and frontFootMove NaN leaves
        // mFrontFootMove at 0.2.
        mFrontFootMove = frontFootMove;
        mBackFootMove = backFootMove;
        mFrontFootShims = frontFootShims;
        mBackFootShims = backFootShims;
        // Reads mCurrentState directly, so a state must have been delivered before results arrive.
        switch(mCurrentState.getId()) {
            case BaseStateMachine.STATE_ALIGN_SHIM:
            case BaseStateMachine.STATE_ALIGN_VERTICAL:
                mFrontFootMove = frontFootShims;
                mBackFootMove = backFootShims;
                // fall through
            case BaseStateMachine.STATE_ALIGN_HORIZONTAL:
                // Live values are redrawn only if at least one move value is a number; other
                // states only store the values.
                if(!Float.isNaN(mFrontFootMove) || !Float.isNaN(mBackFootMove)) {
                    displayLiveValues();
                }
                break;
        }
    }

    /**
     * Renders each non-zero shim value into the shim_distance layout and uploads it onto the back
     * (_6) and front (_4) shim materials. The same inflated view serves both feet, which is why
     * both branches set the arrow rotation explicitly.
     */
    private void displayShimValues() {
        final ValueFormatter formatter = ValueFormatter.getInstance(getContext());

        int measureSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result = inflater.inflate(R.layout.shim_distance, null);
        result.setDrawingCacheEnabled(true);
        result.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap backShim = null;
        Bitmap frontShim = null;
        try {
            result.measure(measureSpec, measureSpec);

            // Near-zero back values leave backShim null, and the enqueued block below skips the
            // upload for them.
            if (mBackFootShims > MINIMUM_OFFSET || mBackFootShims < -MINIMUM_OFFSET) {
                if(mBackFootShims < 0) {
                    // negative offset: point the arrows the other way
                    result.findViewById(R.id.left_arrow).setRotation(180);
                    result.findViewById(R.id.right_arrow).setRotation(180);
                } else {
                    result.findViewById(R.id.left_arrow).setRotation(0);
                    result.findViewById(R.id.right_arrow).setRotation(0);
                }
                ((TextView)result.findViewById(R.id.distance)).setText(formatter.fromOffsetValue(Math.abs(mBackFootShims), false));
                backShim = ImageHelper.getBitmapFromView(result);
                // Scaled to 256 by 256 regardless of the layout's aspect ratio, without filtering.
                backShim = Bitmap.createScaledBitmap(backShim, 256, 256, false);
            }

            if (mFrontFootShims > MINIMUM_OFFSET || mFrontFootShims < -MINIMUM_OFFSET) {
                if(mFrontFootShims < 0) {
                    // negative offset: point the arrows the other way
                    result.findViewById(R.id.left_arrow).setRotation(180);
                    result.findViewById(R.id.right_arrow).setRotation(180);
                } else {
                    result.findViewById(R.id.left_arrow).setRotation(0);
                    result.findViewById(R.id.right_arrow).setRotation(0);
                }
                ((TextView)result.findViewById(R.id.distance)).setText(formatter.fromOffsetValue(Math.abs(mFrontFootShims), false));
                frontShim = ImageHelper.getBitmapFromView(result);
                frontShim = Bitmap.createScaledBitmap(frontShim, 256, 256, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The drawing cache is switched off even when rendering throws, leaving the bitmaps
            // already captured.
            result.setDrawingCacheEnabled(false);
        }
        // Final copies so the anonymous render-thread block can read them.
        final Bitmap queuedFrontShim = frontShim;
        final Bitmap queuedBackShim = backShim;

        enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                Spatial shim;
                AdvancedMaterial mat;
                shim = mScene.getChildNamed("_0-0034_shims2_6", true);
                // The offsets are re-read when the block runs on the render thread, so a value
                // that dropped to near zero in the meantime skips its upload.
                if(mBackFootShims > MINIMUM_OFFSET || mBackFootShims < -MINIMUM_OFFSET) {
                    mat = (AdvancedMaterial) ((Geometry) shim).getMaterial();
                    mat.setTexture(OpenGLUtil.loadTexture(queuedBackShim, true, mat.getTexture()));
                }
                shim = mScene.getChildNamed("_0-0034_shims2_4", true);
                if(mFrontFootShims > MINIMUM_OFFSET || mFrontFootShims < -MINIMUM_OFFSET) {
                    mat = (AdvancedMaterial) ((Geometry) shim).getMaterial();
                    mat.setTexture(OpenGLUtil.loadTexture(queuedFrontShim, true, mat.getTexture()));
                }
                return null;
            }
        });
    }

    /**
     * Draws the foot move values into 128-by-128 textures for the foot arrows, uploads them on the
     * render thread, then shows or hides the foot arrows and sets the result panels white or grey.
     */
    private void displayLiveValues() {
        final ValueFormatter formatter = ValueFormatter.getInstance(getContext());

        int measureSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result = inflater.inflate(R.layout.horizontal_offset, null);
        result.setDrawingCacheEnabled(true);
        result.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        boolean inCorrectDirection = false;

        // Textures stay upright when rotationZ is above PI or below zero; otherwise they are
        // turned 180 degrees, e.g. rotationZ 1.0 gives a rotated texture.
        if(getRotationZ() > FloatMath.PI || getRotationZ() < 0) {
            inCorrectDirection = true;
        }

        try {
            int measuredWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            result.measure(measureSpec, measuredWidth);

            // One back texture serves all four back arrows: it is loaded into Arrow_Back_Left's
            // texture slot and the resulting id is set on the other three materials.
            if (mBackFootMove > MINIMUM_OFFSET || mBackFootMove < -MINIMUM_OFFSET) {
                ((TextView)result.findViewById(R.id.distance)).setText(formatter.fromOffsetValue(Math.abs(mBackFootMove), false));
                mBackMoveTexture = ImageHelper.getBitmapFromView(result);
                mBackMoveTexture = Bitmap.createScaledBitmap(mBackMoveTexture, 128, 128, false);
                if(!inCorrectDirection) {
                    Matrix rotMatrix = new Matrix();
                    rotMatrix.postRotate(180);
                    mBackMoveTexture = Bitmap.createBitmap(mBackMoveTexture, 0, 0, mBackMoveTexture.getWidth(), mBackMoveTexture.getHeight(), rotMatrix, true);
                }
                // Snapshot of this call's bitmap; the later block instead reads the field when it
                // runs.
                final Bitmap queuedBitmap = mBackMoveTexture;
                enqueue(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // The offset is re-read at run time, so a back value that became near zero
                        // skips the upload.
                        if (queuedBitmap != null && (mBackFootMove > MINIMUM_OFFSET || mBackFootMove < -MINIMUM_OFFSET)) {
                            NoEnvMaterial texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrow_Back_Left", true)).getMaterial();
                            int textureId = OpenGLUtil.loadTexture(queuedBitmap, true, texturedMaterial.getTexture());
                            texturedMaterial.setTexture(textureId);
                            texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrow_Back_Right", true)).getMaterial();
                            texturedMaterial.setTexture(textureId);
                            texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrows_Back_Up", true)).getMaterial();
                            texturedMaterial.setTexture(textureId);
                            texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrows_Back_Down", true)).getMaterial();
                            texturedMaterial.setTexture(textureId);
                        }
                        return null;
                    }
                });
            }

            // Same steps for the front foot; this block checks only that its bitmap exists.
            if (mFrontFootMove > MINIMUM_OFFSET || mFrontFootMove < -MINIMUM_OFFSET) {
                ((TextView)result.findViewById(R.id.distance)).setText(formatter.fromOffsetValue(Math.abs(mFrontFootMove), false));
                mFrontMoveTexture = ImageHelper.getBitmapFromView(result);
                mFrontMoveTexture = Bitmap.createScaledBitmap(mFrontMoveTexture, 128, 128, false);
                if(!inCorrectDirection) {
                    Matrix rotMatrix = new Matrix();
                    rotMatrix.postRotate(180);
                    mFrontMoveTexture = Bitmap.createBitmap(mFrontMoveTexture, 0, 0, mFrontMoveTexture.getWidth(), mFrontMoveTexture.getHeight(), rotMatrix, true);
                }
                final Bitmap queuedBitmap = mFrontMoveTexture;
                enqueue(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        if (queuedBitmap != null) {
                            NoEnvMaterial texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrow_Front_Left", true)).getMaterial();
                            int textureId = OpenGLUtil.loadTexture(queuedBitmap, true, texturedMaterial.getTexture());
                            texturedMaterial.setTexture(textureId);
                            texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrow_Front_Right", true)).getMaterial();
                            texturedMaterial.setTexture(textureId);
                            texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrows_Front_Up", true)).getMaterial();
                            texturedMaterial.setTexture(textureId);
                            texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrows_Front_Down", true)).getMaterial();
                            texturedMaterial.setTexture(textureId);
                        }
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            result.setDrawingCacheEnabled(false);
        }

        // Reads the texture fields and offsets when it runs, so it uploads the newest bitmaps
        // built by any call and skips recycled bitmaps or near-zero values.
        enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                NoEnvMaterial texturedMaterial;
                if(mBackMoveTexture != null && !mBackMoveTexture.isRecycled() && (mBackFootMove > MINIMUM_OFFSET || mBackFootMove < -MINIMUM_OFFSET)) {
                    texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrow_Back_Left", true)).getMaterial();
                    int textureId = OpenGLUtil.loadTexture(mBackMoveTexture, true, texturedMaterial.getTexture());
                    texturedMaterial.setTexture(textureId);
                    texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrow_Back_Right", true)).getMaterial();
                    texturedMaterial.setTexture(textureId);
                    texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrows_Back_Up", true)).getMaterial();
                    texturedMaterial.setTexture(textureId);
                    texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrows_Back_Down", true)).getMaterial();
                    texturedMaterial.setTexture(textureId);
                }
                if(mFrontMoveTexture != null && !mFrontMoveTexture.isRecycled() && (mFrontFootMove > MINIMUM_OFFSET || mFrontFootMove < -MINIMUM_OFFSET)) {
                    texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrow_Front_Left", true)).getMaterial();
                    int textureId = OpenGLUtil.loadTexture(mFrontMoveTexture, true, texturedMaterial.getTexture());
                    texturedMaterial.setTexture(textureId);
                    texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrow_Front_Right", true)).getMaterial();
                    texturedMaterial.setTexture(textureId);
                    texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrows_Front_Up", true)).getMaterial();
                    texturedMaterial.setTexture(textureId);
                    texturedMaterial = (NoEnvMaterial) ((Geometry) mScene.getChildNamed("Arrows_Front_Down", true)).getMaterial();
                    texturedMaterial.setTexture(textureId);
                }
                return null;
            }
        });

        // Without detector values or with a rotation out of tolerance, passing zero offsets hides
        // all foot arrows and both panels turn grey; otherwise the arrows follow the move values
        // and the panels are white.
        if(mNoDetectorValues || mRotationStateNotOK) {
            verifyAdjustmentArrows(0.f, 0.f);
            ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(GREY_COLOR);
            ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(GREY_COLOR);
        } else {
            verifyAdjustmentArrows(mFrontFootMove, mBackFootMove);
            ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(WHITE_COLOR);
            ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(WHITE_COLOR);
        }
    }

    /**
     * avgRoll is the circular mean of the two rolls, taken with atan2 of summed sines and cosines,
     * so -0.1 and 0.1 rad average to 0. If the target roll differs from -avgRoll by more than 1.2
     * times HALF_PI (about 1.885 rad) as measured by diffAngles, the state's target roll is
     * reversed.
     */
    @Override
    public void onRotationFeedbackValue(DeviceType sender, float relativeRoll, float absoluteRoll) {
        super.onRotationFeedbackValue(sender, relativeRoll, absoluteRoll);
        float avgRoll = (float) Math.atan2(Math.sin(getMovableRoll()) + Math.sin(getStationaryRoll()), Math.cos(getMovableRoll()) + Math.cos(getStationaryRoll()));
        if(mCurrentState != null && !Float.isNaN(mCurrentState.getTargetRoll())) {
            if(CalculationUtil.diffAngles(mCurrentState.getTargetRoll(), -avgRoll) > FloatMath.HALF_PI * 1.2f) {
                // target is behind the current system
                mCurrentState.reverseTargetRoll();
            }
        }
    }

    @Override
    public void onRotationMeasurementValue(DeviceType sender, float relativeRoll, float absoluteRoll) {

    }

    /**
     * Reacts to each state change by adjusting zoom and queuing scripts. mCurrentState is only
     * replaced at the end, so the branches below still see the previous state, including
     * verifyAdjustmentArrows, which picks horizontal or vertical arrows from it.
     */
    @Override
    public void onNewMeasurementState(IMeasureState newState) {
        Log.d(TAG, "onNewMeasurementState(" + BaseStateMachine.resolveStateName(newState) + ")");

        // The same state object delivered twice is ignored; this is a reference comparison.
        if(mCurrentState == newState) {
            return;
        }

        switch(newState.getId()) {
            // The first as-found measurement sets mFirstMeasurement, which makes WRONG tolerances
            // blue instead of red, then shares the corrected-state handling.
            case BaseStateMachine.STATE_MEASURE_1_FOUND_ID:
                mFirstMeasurement = true;
                // fall through
            case BaseStateMachine.STATE_MEASURE_1_CORRECTED_ID: {
                resetToDefaultZoom();
                // A half-second InitialState carries the show or hide of the fixed-position
                // arrows; DefaultView is queued to run after it.
                ScriptState script = new InitialState(mScene);
                script.setDuration(0.5f);
                if(!mUsesFixedPosition) {
                    // hide fixed position arrows
                    ScriptUtil.hideFixedPositions(mScene, script);
                } else {
                    // show fixed position arrows
                    ScriptUtil.showFixedPositions(mScene, script);
                }
                queueScript(script);
                if(mUsesFixedPosition) {
                    mFixedPositionArrowsS.setVisible(true);
                    mFixedPositionArrowsM.setVisible(true);
                }
                queueScript(new DefaultView(getUserMovement(), isOnLeftSide()));
                if(mUsesFixedPosition) {
                    // The fixed-position start roll takes the sign of the movable part's current
                    // roll, e.g. a roll of -0.4 gives -FIXED_POSITIONS_START.
                    float roll = mMovablePart.getLocalRotation().getRoll() < 0 ? -FixedPositionsHelper.FIXED_POSITIONS_START : FixedPositionsHelper.FIXED_POSITIONS_START;
                    setFixedPositionUnitRoll(roll);
                    setFixedPositionArrowRoll(roll);
                }
            }
            break;
            // Unscrews first, then moves to the default view; when that view completes, the
            // remeasure button is shown through the activity's UI thread.
            case BaseStateMachine.STATE_REMEASURE: {
                resetToDefaultZoom();
                ScriptState script = new DefaultView(getUserMovement(), isOnLeftSide());
                if(mUsesFixedPosition) {
                    mFixedPositionArrowsS.setVisible(false);
                    mFixedPositionArrowsM.setVisible(false);
                }
                // hide fixed position arrows
                if(mUsesFixedPosition) {
                    ScriptUtil.hideFixedPositions(mScene, script);
                }
                ScriptState unscrew = new UnscrewScrews(mScene, false);
                unscrew.setNextState(script);
                ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(WHITE_COLOR);
                ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(WHITE_COLOR);
                queueScript(unscrew);
                script.setCallback(new ScriptState.Callback() {
                    @Override
                    public void onComplete() {
                        ((MeasureActivity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MeasureActivity) getContext()).getMeasurementControlFragment().showRemeasureButton();
                            }
                        });
                    }
                });
            }
            break;
            // Both result states zoom to 38 on handsets and to the default on tablets, lock free
            // rotation and disable the Done button until the result view has been reached and a
            // capture queued.
            case BaseStateMachine.STATE_RESULT_AS_FOUND_ID:
            case BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID:
                android.util.Log.d(TAG, "onNewMeasurementState: ");
                if(getResources().getBoolean(R.bool.isMobile)) {
                    android.util.Log.d(TAG, "onNewMeasurementState: is mobile");
                    // handset
                    setDefaultZoom(38);
                    setTargetZoom(38);
                } else {
                    android.util.Log.d(TAG, "onNewMeasurementState: is tablet");
                    // tablet
                    resetToDefaultZoom();
                }
                setAllowFreeRotation(false);

                // disable the Done button
                ((MeasureActivity) getContext()).getMeasurementControlFragment().disableDoneButton();

                ScriptState endScript = new ResultsView(mScene, isOnLeftSide(), mUsesFixedPosition);

                ScriptState startScript;
                // Outside the default position, handsets run ResultsView twice in a row while
                // tablets run DefaultView first; either start script marks the default position
                // when it completes.
                if (!isInDefaultPosition()) {
                    // not in default view, move there first
                    if(getResources().getBoolean(R.bool.isMobile)) {
                        startScript = new ResultsView(mScene, isOnLeftSide(), mUsesFixedPosition);
                    } else {
                        startScript = new DefaultView(getUserMovement(), isOnLeftSide());
                    }
                    startScript.setNextState(endScript);
                    startScript.setCallback(new ScriptState.Callback() {
                        @Override
                        public void onComplete() {
                            setInDefaultPosition(true);
                        }
                    });
                } else {
                    startScript = endScript;
                }

                // The state id is captured now because mCurrentState may have changed by the time
                // the capture finishes.
                final int storedState = newState.getId();
                endScript.setCallback(new ScriptState.Callback() {
                    @Override
                    public void onComplete() {
                        // enqueue screen capture
                        mRenderer.enqueue(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                // take screenshot
                                final int h = GLRenderer.getHeight();
                                final int w = GLRenderer.getWidth();
                                final IntBuffer pixels = OpenGLUtil.readFullPixels();
                                final Context context = getContext();
                                AsyncTask<Void, Void, Void> readBitmap = new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        Bitmap bmp = OpenGLUtil.createBitmapFromIntBuffer(pixels, w, h);
                                        String filename = ImageHelper.generateFilename();
                                        String filepath = ImageHelper.generateFullPath(context, filename);
                                        ImageHelper.replaceGreyWithWhite(bmp);
                                        ImageHelper.storeImage(ImageHelper.scaleBitmap(ImageHelper.cropResultImage(bmp), ImageHelper.getResultSize()), filepath);
                                        SpacerReport report = (SpacerReport) ((TksaApplication) ((MeasureActivity) context).getApplication()).getOngoingMeasurement();
                                        // The image path goes to the as-found result for the
                                        // as-found state and to the as-corrected result otherwise;
                                        // with no ongoing report nothing is recorded, but free
                                        // rotation is still re-enabled.
                                        if (report != null && storedState == BaseStateMachine.STATE_RESULT_AS_FOUND_ID) {
                                            report.getResultAsFound().setImageData(filepath);
                                        } else if (report != null) {
                                            report.getResultAsCorrected().setImageData(filepath);
                                        }
                                        setAllowFreeRotation(true);
                                        return null;
                                    }
                                };
                                readBitmap.execute();
                                return null;
                            }
                        });
                        ((MeasureActivity) getContext()).getMeasurementControlFragment().enableDoneButton();
                    }
                });
                queueScript(startScript);
                break;
            // Shim step: closer zoom, rotation arrows hidden, shim textures built, and zero
            // offsets hide every foot arrow before the shim view runs with the shim values.
            case BaseStateMachine.STATE_ALIGN_SHIM: {
                setTargetZoom(getResources().getInteger(R.integer.gl_fov_close));
                mWantedArrowState = ArrowState.NO_ARROWS_VISIBLE;
                updateArrowState();
                displayShimValues();
                verifyAdjustmentArrows(0.f, 0.f);
                VerticalAdjustmentView shimView = new VerticalAdjustmentView(getUserMovement(), mFrontFootShims, mBackFootShims, false, isOnLeftSide());

                if(mUsesFixedPosition) {
                    mFixedPositionArrowsS.setVisible(false);
                    mFixedPositionArrowsM.setVisible(false);
                }
                // hide fixed position arrows
                if(mUsesFixedPosition) {
                    ScriptUtil.hideFixedPositions(mScene, shimView);
                }
                queueScript(shimView);
            }
            break;
            // Horizontal step: forcing mCurrentArrowState to none makes the next updateArrowState
            // rebuild the rotation arrow script even if the wanted state is unchanged. The
            // live_shims preference defaults to false.
            case BaseStateMachine.STATE_ALIGN_HORIZONTAL: {
                // compensate horizontal offset
                resetToDefaultZoom();
                mCurrentArrowState = ArrowState.NO_ARROWS_VISIBLE;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                boolean live_shims = prefs.getBoolean("live_shims", false);
                ScriptState liveValues = new HorizontalAdjustmentView(getUserMovement(), live_shims);

                if(mUsesFixedPosition) {
                    mFixedPositionArrowsS.setVisible(false);
                    mFixedPositionArrowsM.setVisible(true);
                }
                if (mUsesFixedPosition) {
                    ScriptUtil.toggleFixedPositionState(mScene, liveValues, true, false);
                }
                // Once the view has animated into place, the rotation arrows and value textures
                // are refreshed.
                liveValues.setCallback(new ScriptState.Callback() {
                    @Override
                    public void onComplete() {
                        updateArrowState();
                        displayLiveValues();
                    }
                });

                // if shims are being moved or a pause is running, replace the running script
                ScriptState follow = getCurrentScriptState();
                boolean isInfiniteLoop = false;
                while(follow != null) {
                    if(follow instanceof MoveShims || follow.getName().equals("Pause")) {
                        isInfiniteLoop = true;
                        break;
                    }
                    follow = follow.getNextState();
                }
                if(isInfiniteLoop) {
                    setScript(liveValues);
                } else {
                    queueScript(liveValues);
                }
            }
            break;
            // Vertical step: the view starts with the current move fields, which setResults fills
            // from shim values in the shim and vertical states.
            case BaseStateMachine.STATE_ALIGN_VERTICAL: {
                resetToDefaultZoom();
                mCurrentArrowState = ArrowState.NO_ARROWS_VISIBLE;
                ScriptState liveValues = new VerticalAdjustmentView(getUserMovement(), mFrontFootMove, mBackFootMove, true, isOnLeftSide());

                if(mUsesFixedPosition) {
                    mFixedPositionArrowsS.setVisible(false);
                    mFixedPositionArrowsM.setVisible(true);
                }
                if (mUsesFixedPosition) {
                    ScriptUtil.toggleFixedPositionState(mScene, liveValues, true, false);
                }
                liveValues.setCallback(new ScriptState.Callback() {
                    @Override
                    public void onComplete() {
                        updateArrowState();
                        displayLiveValues();
                    }
                });
                // Only the running script is checked here: MoveShims or Pause is paused and
                // dropped; otherwise, coming from the shim step (mCurrentState is still the old
                // state), both shims are hidden one after the other, replacing the running script.
                if(mCurrentScriptState != null) {
                    if(mCurrentScriptState instanceof MoveShims || mCurrentScriptState.getName().equals("Pause")) {
                        mCurrentScriptState.pause();
                        mCurrentScriptState = null;
                    } else if(mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_SHIM) {
                        // hide both shims
                        Spatial shim = mScene.getChildNamed("_0-0034_shims2_4", true);
                        Spatial plates = mScene.getChildNamed("_0-0034_shims2_6", true);
                        ScriptState wait = new HideSpatial(plates);
                        wait.setNextState(new HideSpatial(shim));
                        setScript(wait);
                    }
                }
                queueScript(liveValues);
            }
            break;
        }

        // The second as-found measurement only resets the zoom.
        if(newState.getId() == BaseStateMachine.STATE_MEASURE_2_FOUND_ID) {
            resetToDefaultZoom();
        }
        // Assigned last so every branch above could compare against the previous state.
        mCurrentState = newState;
    }

    /**
     * Resets the result node to the identity rotation and clears the left-side flag; if the camera
     * is still on the left, the next checkSide flips the results again.
     */
    @Override
    public void onMeasurementComplete() {
        if(mOnLeftSide) {
            mScene.getChildNamed("ResultNode", true).setLocalRotation(new Quaternion());
            mOnLeftSide = false;
        }
    }

    /**
     * Only events from DeviceRotationHelper are handled; any type other than MOVABLE updates the
     * stationary state.
     */
    @Override
    public void onToleranceLimitReached(Class sender, DeviceType type, ToleranceState state) {
        if(sender == DeviceRotationHelper.class) {
            // rotation events
            // update arrow state but not if that arrow is already being shown
            if(type == DeviceType.MOVABLE) {
                mMovableToleranceState = state;
            } else {
                mStationaryToleranceState = state;
            }
            // Takes whichever of the two states is declared earlier in ToleranceState, by ordinal.
            minimumState = ToleranceState.values()[Math.min(mMovableToleranceState.ordinal(), mStationaryToleranceState.ordinal())];
            // Positive deviations want the left rotation arrow, negative ones the right, excellent
            // none; when the current arrow already matches, mWantedArrowState is left as it was.
            switch(minimumState) {
                case WRONG_POS:
                case ACCEPTABLE_POS:
                    if (mCurrentArrowState != ArrowState.LEFT_ARROW_VISIBLE) {
                        mWantedArrowState = ArrowState.LEFT_ARROW_VISIBLE;
                    }
                    break;
                case WRONG_NEG:
                case ACCEPTABLE_NEG:
                    if (mCurrentArrowState != ArrowState.RIGHT_ARROW_VISIBLE) {
                        mWantedArrowState = ArrowState.RIGHT_ARROW_VISIBLE;
                    }
                    break;
                case EXCELLENT:
                    mWantedArrowState = ArrowState.NO_ARROWS_VISIBLE;
                    break;
            }
            // The colour depends on the movable device alone: WRONG is blue during the first
            // measurement and red otherwise, ACCEPTABLE is blue, and EXCELLENT keeps the previous
            // colour.
            switch(mMovableToleranceState) {
                case WRONG_POS:
                case WRONG_NEG:
                    if (mFirstMeasurement) {
                        mCurrentArrowColor = BLUE_COLOR;
                    } else {
                        mCurrentArrowColor = RED_COLOR;
                    }
                    break;
                case ACCEPTABLE_POS:
                case ACCEPTABLE_NEG:
                    mCurrentArrowColor = BLUE_COLOR;
                    break;
                case EXCELLENT:
                    break;
            }
            // Before setScene has bound the scene only the fields are updated, since
            // updateArrowState touches the arrow geometries.
            if(mScene != null) {
                updateArrowState();
            }
        }
    }

    /**
     * Used for the rotation arrows and for each end's foot arrows, where LEFT stands for a
     * positive offset and RIGHT for a negative one.
     */
    public static enum ArrowState {
        NO_ARROWS_VISIBLE,
        RIGHT_ARROW_VISIBLE,
        LEFT_ARROW_VISIBLE
    }

    /**
     * Builds a new ArrowScriptState into the base-class mArrowState only on a change, but always
     * recolours both arrows and re-evaluates the rotation check. mRotationStateNotOK becomes true
     * when either device is WRONG_POS or WRONG_NEG, and only the panel of the current align state
     * is greyed or whitened.
     */
    private void updateArrowState() {
        if (mWantedArrowState != mCurrentArrowState) {
            switch (mWantedArrowState) {
                case LEFT_ARROW_VISIBLE: {
                    mArrowState = new ArrowScriptState(mRotateLeftArrow, true, mRotateRightArrow, false, ARROW_ALPHA);
                    break;
                }
                case RIGHT_ARROW_VISIBLE: {
                    mArrowState = new ArrowScriptState(mRotateLeftArrow, false, mRotateRightArrow, true, ARROW_ALPHA);
                    break;

                }
                case NO_ARROWS_VISIBLE: {
                    mArrowState = new ArrowScriptState(mRotateLeftArrow, false, mRotateRightArrow, false, ARROW_ALPHA);
                    break;
                }
            }
            mCurrentArrowState = mWantedArrowState;
        }
        lastArrowState = mWantedArrowState;
        ((NoEnvMaterial) mRotateLeftArrow.getMaterial()).setColor(mCurrentArrowColor);
        ((NoEnvMaterial) mRotateRightArrow.getMaterial()).setColor(mCurrentArrowColor);

        mRotationStateNotOK = mMovableToleranceState == ToleranceState.WRONG_NEG || mMovableToleranceState == ToleranceState.WRONG_POS ||
                mStationaryToleranceState == ToleranceState.WRONG_NEG || mStationaryToleranceState == ToleranceState.WRONG_POS;
        if(mCurrentState != null) {
            if (mRotationStateNotOK) {
                // grey out the result
                if (mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL) {
                    ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(GREY_COLOR);
                } else if (mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_VERTICAL) {
                    ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(GREY_COLOR);
                }
            } else {
                if (mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL) {
                    ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(WHITE_COLOR);
                } else if (mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_VERTICAL) {
                    ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(WHITE_COLOR);
                }
            }
        }
    }

    /**
     * Maps each end's offset to an arrow: below -MINIMUM_OFFSET shows the right (horizontal) or
     * down (vertical) arrow, above +MINIMUM_OFFSET the left or up arrow, and NaN or near zero
     * shows none. On a change the old arrow's hide is queued before the new arrow's show; e.g. a
     * horizontal back value moving from 0.4 to -0.5 hides Arrow_Back_Left, then shows
     * Arrow_Back_Right.
     */
    private void verifyAdjustmentArrows(float frontFeet, float backFeet) {
        boolean horizontal = mCurrentState.getId() == BaseStateMachine.STATE_ALIGN_HORIZONTAL;
        ArrowState newBackArrowState = ArrowState.NO_ARROWS_VISIBLE;
        if(!Float.isNaN(backFeet) && backFeet < -MINIMUM_OFFSET) {
            newBackArrowState = ArrowState.RIGHT_ARROW_VISIBLE;
        } else if(!Float.isNaN(backFeet) && backFeet > MINIMUM_OFFSET) {
            newBackArrowState = ArrowState.LEFT_ARROW_VISIBLE;
        }
        if(newBackArrowState != mBackFeetArrowState) {
            if(mBackFeetArrowState == ArrowState.RIGHT_ARROW_VISIBLE) {
                queueScript(new HideSpatial(horizontal ? mArrowsBR : mArrowsBD));
            }
            if(mBackFeetArrowState == ArrowState.LEFT_ARROW_VISIBLE) {
                queueScript(new HideSpatial(horizontal ? mArrowsBL : mArrowsBU));
            }
            if(newBackArrowState == ArrowState.RIGHT_ARROW_VISIBLE) {
                queueScript(new ShowSpatial(horizontal ? mArrowsBR : mArrowsBD, 1.f));
            } else if(newBackArrowState == ArrowState.LEFT_ARROW_VISIBLE) {
                queueScript(new ShowSpatial(horizontal ? mArrowsBL : mArrowsBU, 1.f));
            }
            mBackFeetArrowState = newBackArrowState;
        }

        ArrowState newFrontArrowState = ArrowState.NO_ARROWS_VISIBLE;
        if(!Float.isNaN(frontFeet) && frontFeet < -MINIMUM_OFFSET) {
            newFrontArrowState = ArrowState.RIGHT_ARROW_VISIBLE;
        } else if(!Float.isNaN(frontFeet) && frontFeet > MINIMUM_OFFSET) {
            newFrontArrowState = ArrowState.LEFT_ARROW_VISIBLE;
        }
        if(newFrontArrowState != mFrontFeetArrowState) {
            if(mFrontFeetArrowState == ArrowState.RIGHT_ARROW_VISIBLE) {
                queueScript(new HideSpatial(horizontal ? mArrowsFR : mArrowsFD));
            }
            if(mFrontFeetArrowState == ArrowState.LEFT_ARROW_VISIBLE) {
                queueScript(new HideSpatial(horizontal ? mArrowsFL : mArrowsFU));
            }
            if(newFrontArrowState == ArrowState.RIGHT_ARROW_VISIBLE) {
                queueScript(new ShowSpatial(horizontal ? mArrowsFR : mArrowsFD, 1.f));
            } else if(newFrontArrowState == ArrowState.LEFT_ARROW_VISIBLE) {
                queueScript(new ShowSpatial(horizontal ? mArrowsFL : mArrowsFU, 1.f));
            }
            mFrontFeetArrowState = newFrontArrowState;
        }
    }

    public boolean isOnLeftSide() {
        return mOnLeftSide;
    }

    /**
     * The side is re-evaluated whenever the scene transform is set directly.
     */
    @Override
    public void setSceneTransform(float[] transform) {
        super.setSceneTransform(transform);
        checkSide();
    }

    /**
     * The results are on the left when topBottom and leftRight agree, e.g. rotationX 1 with
     * rotationZ 3, or rotationX 4 with rotationZ 0.5. A FlipResults script and a refresh of the
     * activity's result papers are queued only on a transition, not every frame.
     */
    private void checkSide() {
        boolean topBottom = getRotationX() < FloatMath.PI; // 0..2pi
        boolean leftRight = getRotationZ() > FloatMath.HALF_PI && getRotationZ() < FloatMath.TWO_PI - FloatMath.HALF_PI;
        if(!mOnLeftSide && topBottom == leftRight) {
            mOnLeftSide = true;
            queueScript(new FlipResults(mScene, true, mCurrentState));
            ((MeasureActivity) getContext()).updateResultPapers();
        } else if(mOnLeftSide && topBottom != leftRight) {
            mOnLeftSide = false;
            queueScript(new FlipResults(mScene, false, mCurrentState));
            ((MeasureActivity) getContext()).updateResultPapers();
        }
    }

    /**
     * Returns the wanted arrow state and copies it into lastArrowState.
     */
    public ArrowState getLastArrowState() {
        lastArrowState = mWantedArrowState;
        ArrowState tempArrowState = lastArrowState;
        return tempArrowState;
    }

    /**
     * Only NO_ARROWS_VISIBLE, in any letter case, changes anything; other strings are ignored, and
     * a null state throws on equalsIgnoreCase.
     */
    public void setArrowStateFromBundle(String state) {
        android.util.Log.d(TAG, "setArrowStateFromBundle: " + state);
        if (state.equalsIgnoreCase("NO_ARROWS_VISIBLE")) {
            mWantedArrowState = ArrowState.NO_ARROWS_VISIBLE;
            updateArrowState();
        }
    }
}
