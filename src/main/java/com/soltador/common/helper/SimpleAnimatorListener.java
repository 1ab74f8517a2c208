package com.soltador.common.helper;

import android.animation.AnimatorListenerAdapter;

/**
 * An Animator listener whose callbacks do nothing, so callers override only the ones they need
 * (usually onAnimationEnd).
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
