/*
 * Builds and runs property animations on one target view from an AnimatorSet2 config, and paints a
 * translucent ripple circle on request. startAnimation turns each non-null ValueAnimator2 into an
 * ObjectAnimator, and set-level loop values override per-animator ones. It then plays them all
 * through one AnimatorSet. drawRipple needs setCenter to have been called with the view size, and
 * needs startAnimation to have recorded a ripple color.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import util.ColorParser;

/**
 * View属性动画包装类
 */

public class ViewAnimator {


    /**
     * Ripple color taken from the last "ripple" animator entry; drawRipple does nothing while it
     * is empty.
     */
    private String rippleColor;
    /**
     * Despite the names, this holds half the height and centerY holds half the width, as assigned
     * in setCenter.
     */
    private int centerX;
    private int centerY;
    private AnimatorSet animatorSet;
    private AnimatorSet2 config;
    private View targetView;
    Paint ripplePaint;

    public ViewAnimator(View targetView, AnimatorSet2 animatorSet2) {
        this.targetView = targetView;
        this.config = animatorSet2;
        animatorSet = new AnimatorSet();
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
    }

    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Draws the ripple centered on the view at alpha 90 of 255. Its radius is the ripple value
     * times the smaller half-size times 2, so a 200x100 view with ripple 0.5 gives 0.5 * 50 * 2 =
     * 50. Any Throwable, such as a ClassCastException when the parent is not a ViewGroup, is
     * caught and ignored.
     */
    public void drawRipple(Canvas canvas, RippleProvider rippleProvider) {
        try {
            if (rippleProvider.getRipple() != 0 && !TextUtils.isEmpty(rippleColor)) {
                int color = ColorParser.parseColor(rippleColor);
                ripplePaint.setColor(color);
                ripplePaint.setAlpha(90);
                ((ViewGroup) targetView.getParent()).setClipChildren(true);
                canvas.drawCircle(centerY, centerX, rippleProvider.getRipple() * Math.min(centerY, centerX) * 2, ripplePaint);
            }

        } catch (Throwable e) {
            e.getMessage();
        }

    }

    public void setCenter(int width, int height) {
        centerY = width / 2;
        centerX = height / 2;
    }


    public void startAnimation() {
        List<Animator> animatorList = new ArrayList<>();
        List<AnimatorSet2.ValueAnimator2> valueAnimators = config.getAnimators();
        if (valueAnimators != null && valueAnimators.size() > 0) {
            for (AnimatorSet2.ValueAnimator2 valueAnimator : valueAnimators) {
                if (valueAnimator == null) {
                    continue;
                }
                ObjectAnimator animator = new ObjectAnimator();
                animator.setDuration(valueAnimator.getDuration());
                // translateX and translateY map to the View properties translationX and
                // translationY; any other type string is used directly as the property name.
                if (TextUtils.equals(valueAnimator.getType(), "translateX")) {
                    animator.setPropertyName("translationX");
                } else if (TextUtils.equals(valueAnimator.getType(), "translateY")) {
                    animator.setPropertyName("translationY");
                } else {
                    animator.setPropertyName(valueAnimator.getType());
                }
                animator.setStartDelay(valueAnimator.getStartDelay());
                animator.setTarget(targetView);
                // Colors animate as int values blended by the ArgbEvaluator set below; other types
                // animate as floats.
                if (TextUtils.equals(valueAnimator.getType(), "backgroundColor")) {
                    animator.setIntValues((int) valueAnimator.getValueFrom(), (int) valueAnimator.getValueTo());
                } else {
                    animator.setFloatValues(valueAnimator.getValueFrom(), valueAnimator.getValueTo());
                }
                // A nonzero set-level loop overrides each animator's own count: set loop 3 with
                // animator loop 1 gives 3 repeats, while set loop 0 keeps 1.
                int loop = (int) config.getLoop();
                if (loop != 0) {
                    animator.setRepeatCount(loop);
                } else {
                    animator.setRepeatCount((int) valueAnimator.getLoop());
                }

                if (TextUtils.equals(valueAnimator.getType(), "backgroundColor")) {
                    animator.setEvaluator(new ArgbEvaluator());
                }
                // The set-level loop mode wins unless it is empty; only "reverse" gives REVERSE,
                // and anything else, null included, restarts.
                String loopMode = config.getLoopMode();
                if (TextUtils.isEmpty(loopMode)) {
                    loopMode = valueAnimator.getLoopMode();
                }

                if (TextUtils.equals(loopMode, "reverse")) {
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                } else {
                    animator.setRepeatMode(ValueAnimator.RESTART);
                }

                // A non-empty values array replaces the from/to pair set above with keyframe
                // floats.
                if (valueAnimator.getValues() != null && valueAnimator.getValues().length > 0) {
                    animator.setFloatValues(valueAnimator.getValues());
                }
                // Posted so the pivot is set after layout, when the size is known: horizontal
                // center, bottom edge.
                if (TextUtils.equals(valueAnimator.getType(), "rotationX")) {
                    targetView.post(new Runnable() {
                        @Override
                        public void run() {
                            targetView.setPivotX(targetView.getWidth() / 2f);
                            targetView.setPivotY(targetView.getHeight());
                        }
                    });
                }

                if (TextUtils.equals(valueAnimator.getType(), "ripple")) {
                    rippleColor = valueAnimator.getRippleColor();
                }

                // A switch on a null String throws NullPointerException, so getInterpolator must
                // not return null; unknown names keep the default interpolator.
                switch (valueAnimator.getInterpolator()) {
                    case "accelerate":
                        animator.setInterpolator(new AccelerateInterpolator());
                        break;
                    case "decelerate":
                        animator.setInterpolator(new DecelerateInterpolator());
                        break;
                    case "accelerateDecelerate":
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        break;
                    case "linear":
                    case "standard":
                        animator.setInterpolator(new LinearInterpolator());
                        break;
                }
                animatorList.add(animator);
            }
            // A nonzero set duration overrides every child duration; zero keeps each child's own.
            if (config.getDuration() != 0) {
                animatorSet.setDuration(config.getDuration());
            }
            animatorSet.setStartDelay(config.getStartDelay());
            // Only the exact string "sequentially" chains animators in list order; anything else
            // starts them together.
            if (TextUtils.equals(config.getOrdering(), "sequentially")) {
                animatorSet.playSequentially(animatorList);
            } else {
                animatorSet.playTogether(animatorList);
            }
            animatorSet.start();
        }
    }


}
