package com.elbetra.tool;

/**
 * Called on the thread that built the animation, once the frame loop ends after stop() or when the
 * view is gone.
 */
public interface OnAnimationStoppedListener{
    void AnimationStopped();
}
