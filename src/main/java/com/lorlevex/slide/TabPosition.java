/*
 * Maps a tab placement label to a constant holding the slide animations that bring a tab in and
 * out. Lookups go through fromLabel by label. The four edge positions carry paired animations,
 * while DEFAULT and ROTATING carry none, and isSlide and typeCode classify a position by that
 * split.
 */
package com.lorlevex.slide;

import com.lorlevex.ErrorLogger;
import com.lorlevex.animation.SlideAnimation;

public enum TabPosition {

    DEFAULT("default", null, null),
    RIGHT("LMTab_right", SlideAnimation.SLIDE_RIGHT_IN, SlideAnimation.SLIDE_RIGHT_OUT),
    LEFT("LMTab_left", SlideAnimation.SLIDE_LEFT_IN, SlideAnimation.SLIDE_LEFT_OUT),
    TOP("LMTab_top", SlideAnimation.SLIDE_TOP_IN, SlideAnimation.SLIDE_TOP_OUT),
    BOTTOM("LMTab_bottom", SlideAnimation.SLIDE_BOTTOM_IN, SlideAnimation.SLIDE_BOTTOM_OUT),
    ROTATING("rotating", null, null);

    private String label;
    private SlideAnimation inAnimation;
    private SlideAnimation outAnimation;

    TabPosition(String label, SlideAnimation inAnimation, SlideAnimation outAnimation) {
        this.label = label;
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    /**
     * Checks the constants in declaration order, ignoring case. A null or unmatched label falls
     * through to the ErrorLogger throw, so callers must pass one of the six labels.
     */
    public static final TabPosition fromLabel(String label) {
        for (TabPosition tabPosition : TabPosition.values()) {
            if (tabPosition.label.equalsIgnoreCase(label)) {
                return tabPosition;
            }
        }
        throw new ErrorLogger("Incorrect type: " + label);
    }

    public static boolean isSlide(TabPosition tabPosition) {
        return LEFT.equals(tabPosition) ||
                RIGHT.equals(tabPosition) ||
                TOP.equals(tabPosition) ||
                BOTTOM.equals(tabPosition);
    }

    /**
     * Returns 1 for the four edge positions, 2 for DEFAULT and 3 for ROTATING. Every constant
     * falls into one of these, so 4 comes back only for a null argument.
     */
    public static int typeCode(TabPosition tabPosition){
        return isSlide(tabPosition)?1:DEFAULT.equals(tabPosition)?2:ROTATING.equals(tabPosition)?3:4;
    }

    public final SlideAnimation getInAnimation() {
        return inAnimation;
    }

    public final SlideAnimation getOutAnimation() {
        return outAnimation;
    }

}
