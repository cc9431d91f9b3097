/*
 * Drives a card flip between two image views by chaining two animations. When either animation
 * ends, the view that ran it is hidden, and the other view is shown and started on the opposite
 * animation. The listener must be set on both animations for the flip to keep alternating, since
 * each end starts the next run.
 */
package com.lorlevex.animation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Flips between two images: when one has turned edge-on, it hides and the other shows and turns.
 */
public final class FlipAnimationListener implements Animation.AnimationListener {
	private final ImageView first;
	private final ImageView second;
	private final Animation firstAnimation;
	private final Animation secondAnimation;

	public FlipAnimationListener(ImageView first, ImageView second, Animation firstAnimation, Animation secondAnimation) {
		this.first = first;
		this.second = second;
		this.firstAnimation = firstAnimation;
		this.secondAnimation = secondAnimation;
		// Only the first view is made visible here; the second view keeps whatever visibility the
		// caller gave it until the first animation ends.
		first.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Any animation other than firstAnimation is treated as the second one, so its end hides
		// second and restarts first with firstAnimation.
		ImageView hidden = animation == firstAnimation ? first : second;
		ImageView shown = animation == firstAnimation ? second : first;
		hidden.clearAnimation();
		hidden.setVisibility(View.GONE);
		shown.setVisibility(View.VISIBLE);
		shown.startAnimation(animation == firstAnimation ? secondAnimation : firstAnimation);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
