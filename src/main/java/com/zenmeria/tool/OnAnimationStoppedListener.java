/*
 * Callback fired once the frame animation loop stops, either after stop or when its view is gone.
 */
package com.zenmeria.tool;

public interface OnAnimationStoppedListener {
	void AnimationStopped();
}
