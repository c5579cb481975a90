/*
 * Builds horizontal slide animations for swapping views. Each static factory returns a new
 * TranslateAnimation whose X offsets are fractions of the parent's width, while Y stays at 0.
 * Every animation lasts 200 ms and speeds up as it runs. The in and out factories can be paired,
 * such as in-from-right on the incoming view with out-to-left on the outgoing one. The lightly
 * variants move a tenth of the width, and hold does not move.
 */
package com.tallador.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimation
{
	public static final Animation inFromRightAnimation()
	{
		// X goes from +1.0 to 0. The view starts one full parent width to its right (480 px in a
		// 480 px wide parent) and ends in its own place.
		Animation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		// The acceleration curve starts slow and ends fastest, so the view leaves its start point
		// gently.
		inFromRight.setDuration(200);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	
	public static final Animation outToLeftAnimation()
	{
		// Goes from its own place to one parent width left, so the view ends fully outside the
		// parent.
		Animation outtoLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	public static final Animation inFromLeftAnimation()
	{
		// Starts one parent width to the left and slides back into place.
		Animation inFromLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(200);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
	public static final Animation outToRightAnimation()
	{
		// Goes from its own place to one parent width right.
		Animation outtoRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(200);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	public static final Animation holdAnimation()
	{
		// From and to are both 0, so the view stays still for the same 200 ms as a slide it runs
		// beside.
		Animation hold = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
			hold.setDuration(200);
			hold.setInterpolator(new AccelerateInterpolator());
			return hold;
	}
	
	public static final Animation lightlyOutToLeftAnimation()
	{
		// Moves only a tenth of the parent width (48 px of 480), so most of the view stays
		// visible.
		Animation lightlyOutToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -0.1f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
			lightlyOutToLeft.setDuration(200);
			lightlyOutToLeft.setInterpolator(new AccelerateInterpolator());
			return lightlyOutToLeft;
	}
	
	public static final Animation lightlyInFromLeftAnimation()
	{
		// Reverses lightlyOutToLeft by starting 10% to the left and returning to place.
		Animation lightlyInFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -0.1f,
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
			lightlyInFromLeft.setDuration(200);
			lightlyInFromLeft.setInterpolator(new AccelerateInterpolator());
			return lightlyInFromLeft;
	}
}
