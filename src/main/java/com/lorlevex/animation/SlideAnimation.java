/*
 * Each constant holds from and to offsets in X and Y, where 100 is the distance past the edge and
 * 0 is the resting place. IN constants move from an offset to 0, and OUT constants move from 0 to
 * an offset. getDuration returns 500 for every constant.
 */
package com.lorlevex.animation;

/**
 * A slide tab's move in or out of its screen edge, in pixels.
 */
public enum SlideAnimation {
	/**
	 * The sign gives the edge: a positive X is the right side, and a negative Y is the top.
	 */
	SLIDE_RIGHT_IN(100, 0, 0, 0),
	SLIDE_RIGHT_OUT(0, 100, 0, 0),
	SLIDE_LEFT_IN(-100, 0, 0, 0),
	SLIDE_LEFT_OUT(0, -100, 0, 0),
	SLIDE_TOP_IN(0, 0, -100, 0),
	SLIDE_TOP_OUT(0, 0, 0, -100),
	SLIDE_BOTTOM_IN(0, 0, 100, 0),
	SLIDE_BOTTOM_OUT(0, 0, 0, 100);

	private float fromX;
	private float toX;
	private float fromY;
	private float toY;

	SlideAnimation(float fromX, float toX, float fromY, float toY) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
	}

	public final float getFromX() {
		return fromX;
	}

	public final float getToX() {
		return toX;
	}

	public final float getFromY() {
		return fromY;
	}

	public final float getToY() {
		return toY;
	}

	public final long getDuration() {
		return 500;
	}
}
