/*
 * Animates one Spatial from a start pose to an end pose. Rotation uses slerp, translation uses
 * interpolation, and material alpha and visibility can change too. The caller passes a progress
 * factor to update, where 1 means the end. setSpatial binds the target and copies its current pose
 * into the end values, so end targets must be set after it. set() fills in any missing start value
 * from the spatial and resets the spatial to the start pose. Each update rebuilds the pose from
 * the start values and then calls updateTransforms, and fadeSpatial writes alpha into the
 * materials below the target.
 */
package com.soltador.opengllib.script;

import android.animation.TimeInterpolator;

import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class ScriptedTransform {

	private static final String TAG = "ScriptedTransform";

	/**
	 * Target of every update and fade; set() and update dereference it, so setSpatial must run
	 * first.
	 */
	protected Spatial spatial;

	/**
	 * Start values stay null until set() or a setter supplies them; update dereferences them, so
	 * one of those must run before the first update.
	 */
	private Vector3f startTranslation;
	/**
	 * End values start as fresh objects so setSpatial can copy the spatial's pose into them in
	 * place.
	 */
	private Vector3f endTranslation = new Vector3f();
	private com.soltador.opengllib.math.Quaternion startRotation;
	private com.soltador.opengllib.math.Quaternion endRotation = new Quaternion();

	/**
	 * -1 marks an alpha as unset; the alpha branches run only when both values exceed -1 and
	 * differ.
	 */
	private float startAlpha = -1f;
	private float endAlpha = -1f;

	/**
	 * Scales the progress given to slerp and interpolate; with 0.5, factor 1 reaches only the
	 * midpoint.
	 */
	private float rotationInterpolationFactor = 1f;
	private float vectorInterpolationFactor = 1f;
	private TimeInterpolator mTimeInterpolator;

	private boolean startVisible = true;
	private boolean endVisible = true;
	private String mName;

	/**
	 * Set on the first three-argument update and never cleared here, so start visibility and alpha
	 * are applied once per instance.
	 */
	private boolean mInit = false;

	public ScriptedTransform(){
		mName = getClass().getSimpleName();
	}

	public ScriptedTransform(String name){
		mName = name;
	}
	/**
	 * If no explicit start was given, the start becomes the spatial's current pose.
	 */
	public void set(){
		if (this.startRotation == null){
			// A copy, as update writes into the spatial's own rotation.
			this.startRotation = this.spatial.getLocalRotation().clone();
		}
		if (this.startTranslation == null){
			this.startTranslation = this.spatial.getLocalTranslation().clone();
		}

		this.spatial.setLocalRotation(this.startRotation);
		this.spatial.setLocalTranslation(this.startTranslation);
	}

	/**
	 * Unlike the other overload, this one never calls setVisible; it expresses visibility changes
	 * only through alpha.
	 */
	public void update(float factor) {
		if (!this.startRotation.equals(this.endRotation)){
			this.spatial.getLocalRotation().slerp(this.startRotation, this.endRotation, factor * this.rotationInterpolationFactor);
		}
		// Resetting to the start before interpolating makes each call depend on factor alone, not
		// on the previous frame.
		if (!this.startTranslation.equals(this.endTranslation)){
			this.spatial.setLocalTranslation(this.startTranslation);
			this.spatial.getLocalTranslation().interpolate(this.endTranslation, factor * this.vectorInterpolationFactor);
		}
		// Fades only over the last fifth of progress: fading in, factor 0.9 gives (0.9-0.8)*5 =
		// 0.5; fading out, it gives (1-0.9)*5 = 0.5. At 0.8 or below, control falls through to the
		// alpha branch.
		if (this.startVisible != this.endVisible && factor > 0.8f){
			if (this.endVisible){
				this.fadeSpatial(this.spatial, (factor - 0.8f) * 5f);
			}else{
				this.fadeSpatial(this.spatial, (1f - factor) * 5f);
			}
		}else if(this.startVisible == false && this.endVisible == false){
			this.fadeSpatial(this.spatial, 0f);
		}else if(this.startAlpha > -1 && this.endAlpha > -1 && Float.compare(this.startAlpha, this.endAlpha) != 0){
			this.fadeSpatial(this.spatial, this.startAlpha + factor * (this.endAlpha - this.startAlpha));
		}
		this.spatial.updateTransforms();
	}

	public void update(float factor, float scale, float translate){
		if(!mInit){
			spatial.setVisible(startVisible);
			if(startAlpha != -1f){
				fadeSpatial(spatial, startAlpha);
			}

			mInit = true;
		}

		float interpolationFactor = factor;
		if(mTimeInterpolator != null){
			// The eased value may leave 0..1 for overshooting curves.
			interpolationFactor = mTimeInterpolator.getInterpolation(factor);
		}

		//update rotation
		if (!this.startRotation.equals(this.endRotation)){
			this.spatial.getLocalRotation().slerp(this.startRotation, this.endRotation, interpolationFactor * this.rotationInterpolationFactor);
		}

		//update translation
		if (!this.startTranslation.equals(this.endTranslation)){
			this.spatial.setLocalTranslation(this.startTranslation);
			this.spatial.getLocalTranslation().interpolate(this.endTranslation, interpolationFactor * this.vectorInterpolationFactor);
		}

		//update alpha
		if(this.startAlpha > -1f && this.endAlpha > -1f && Float.compare(this.startAlpha, this.endAlpha) != 0){
			fadeSpatial(this.spatial, this.startAlpha + interpolationFactor * (this.endAlpha - this.startAlpha));
			// Snaps to endAlpha only when the raw factor is exactly 1, since the eased value there
			// need not give endAlpha.
			if(Float.compare(factor, 1f) == 0){
				fadeSpatial(this.spatial, this.endAlpha);
			}
		}

		//update visibility
		if(Float.compare(factor, 1f) == 0){
			spatial.setVisible(this.endVisible);
		}

		//update matrices
		this.spatial.updateTransforms();
	}

	/**
	 * Recurses through Nodes and skips spatials that are neither Node nor Geometry. Each
	 * Geometry's material must be an AbstractMaterial, or the cast throws ClassCastException.
	 */
	private void fadeSpatial(Spatial spatial, float alpha){
		if(spatial instanceof Node){
			for(Spatial s : ((Node)spatial).getChildren()){
				if(s instanceof Node){
					fadeSpatial(s, alpha);
				}else if(s instanceof Geometry){
					((AbstractMaterial)((Geometry)s).getMaterial()).setAlpha(alpha);
				}
			}
		}else if(spatial instanceof Geometry){
			((AbstractMaterial)((Geometry)spatial).getMaterial()).setAlpha(alpha);
		}
	}

	public Spatial getSpatial() {
		return spatial;
	}

	/**
	 * Existing start values are also overwritten in place.
	 */
	public void setSpatial(Spatial spatial) {
		this.spatial = spatial;
		if(startRotation != null){
			this.startRotation.set(spatial.getLocalRotation());
		}
		if(startTranslation != null){
			this.startTranslation.set(spatial.getLocalTranslation());
		}
		this.endRotation.set(spatial.getLocalRotation());
		this.endTranslation.set(spatial.getLocalTranslation());
	}

	public Vector3f getStartTranslation() {
		return startTranslation;
	}

	public void setStartTranslation(Vector3f startTranslation) {
		this.startTranslation = startTranslation;
	}

	public Vector3f getEndTranslation() {
		return endTranslation;
	}

	public void setEndTranslation(Vector3f endTranslation) {
		this.endTranslation = endTranslation;
	}

	public com.soltador.opengllib.math.Quaternion getStartRotation() {
		return startRotation;
	}

	public void setStartRotation(com.soltador.opengllib.math.Quaternion startRotation) {
		this.startRotation = startRotation;
	}

	public com.soltador.opengllib.math.Quaternion getEndRotation() {
		return endRotation;
	}

	public void setEndRotation(com.soltador.opengllib.math.Quaternion endRotation) {
		this.endRotation = endRotation;
	}

	public float getStartAlpha() {
		return startAlpha;
	}

	public void setStartAlpha(float startAlpha) {
		this.startAlpha = startAlpha;
	}

	public float getEndAlpha() {
		return endAlpha;
	}

	public void setEndAlpha(float endAlpha) {
		this.endAlpha = endAlpha;
	}

	public boolean isStartVisible() {
		return startVisible;
	}

	public void setStartVisible(boolean startVisible) {
		this.startVisible = startVisible;
	}

	public boolean isEndVisible() {
		return endVisible;
	}

	public void setEndVisible(boolean endVisible) {
		this.endVisible = endVisible;
	}

	public void setRotationInterpolationFactor(float rotationInterpolationFactor) {
		this.rotationInterpolationFactor = rotationInterpolationFactor;
	}

	public void setVectorInterpolationFactor(float vectorInterpolationFactor) {
		this.vectorInterpolationFactor = vectorInterpolationFactor;
	}

	/**
	 * Alpha, interpolation factors and the time interpolator keep their defaults in the copy;
	 * start values must be non-null.
	 */
	@Override
	public Object clone() {
		ScriptedTransform result = new ScriptedTransform(this.mName);
		// This runs first because it overwrites the end values, which the setters below then
		// replace.
		result.setSpatial(this.spatial);
		result.setEndVisible(this.endVisible);
		result.setStartVisible(this.startVisible);
		result.setStartRotation((com.soltador.opengllib.math.Quaternion) this.startRotation.clone());
		result.setEndRotation((com.soltador.opengllib.math.Quaternion) this.endRotation.clone());
		result.setStartTranslation((Vector3f) this.startTranslation.clone());
		result.setEndTranslation((Vector3f) this.endTranslation.clone());

		return result;
	}

	public void setTimeInterpolator(TimeInterpolator timeInterpolator){
		mTimeInterpolator = timeInterpolator;
	}

	public TimeInterpolator getTimeInterpolator(){
		return mTimeInterpolator;
	}
}
