/*
 * Supplies ripple progress for ViewAnimator.drawRipple; zero draws nothing.
 */
package app.animation;

public interface RippleProvider {

    float getRipple();

}
