/*
 * Builds and drives one property animator for the view returned by layer.r(), from a parsed
 * AnimationModel. build() turns each keyframe track into PropertyValuesHolders through a keyframe
 * class chosen by the property's value type. It then adds holders from an optional
 * AnimationEffect, schedules the pivot and applies the timing settings. build() must run before
 * start, cancel, draw or setSize, which do nothing while the animator or the effect is null. To
 * render, the effect also needs the host to call draw(canvas) and setSize.
 */
package lottie.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import effect.AnimationEffect;
import app.animation2.FloatKeyframeHolder;
import app.animation2.IntKeyframes;
import app.animation2.PairKeyframes;
import app.animation2.PropertyKeyframes;

/**
 * @description 动画构建对象
 */
public class AnimatorBuilder {
    private Context context;
    private com.bytedance.adsdk.ugeno.ud.ooo0_2 layer;
    private AnimationModel model;
    private ValueAnimator animator;
    /**
     * Set by build() when the model has an effect; draw and setSize forward to it.
     */
    private AnimationEffect drawable;
    /**
     * Repeat count from toRepeatCount, kept so that start() can check it.
     */
    private int playCount;

    public AnimatorBuilder(Context context, com.bytedance.adsdk.ugeno.ud.ooo0_2 layer, AnimationModel model) {
        this.layer = layer;
        this.model = model;
        this.context = context;
    }

    /**
     * 取消动画
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * 绘制额外的动画效果
     *
     * @param canvas 画布
     */
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    /**
     * 视图大小变动
     *
     * @param width  宽
     * @param height 高
     */
    public void setSize(int width, int height) {
        if (drawable != null) {
            drawable.setSize(width, height);
        }
    }

    /**
     * 启动动画播放
     */
    public void start() {
        if (animator != null) {
            if (playCount != -2) {
                animator.start();
            }
        }
    }

    /**
     * 创建属性动画
     *
     * @return 动画
     */
    public ValueAnimator build() {
        // Without a model or a layer nothing is built, and the stored animator stays as it was.
        if (model == null || layer == null) return null;
        Map<String, TreeMap<Float, String>> keyframes = model.getKeyFrames();
        List<PropertyValuesHolder> propertyValuesHolders = new ArrayList<>();
        if (keyframes != null && !keyframes.isEmpty()) {
            for (Map.Entry<String, TreeMap<Float, String>> entry : keyframes.entrySet()) {
                if (entry == null) continue;
                String key = entry.getKey();
                PropertyKeyframes keyframeHolder = null;
                // Value types other than "int", "point" and "float" leave keyframeHolder null, so
                // that property is not animated.
                switch (AnimationProperty.fromName(key).getValueType()) {
                    case "int":
                        keyframeHolder = new IntKeyframes(context, layer, key, entry.getValue());
                        break;
                    case "point":
                        keyframeHolder = new PairKeyframes(context, layer, key, entry.getValue());
                        break;
                    case "float":
                        keyframeHolder = new FloatKeyframeHolder(context, layer, key, entry.getValue());
                        break;
                }
                if (keyframeHolder != null) {
                    propertyValuesHolders.addAll(keyframeHolder.createHolders());
                }
            }
        }

        // 构建特效
        JSONObject effect = model.getEffect();
        if (effect != null) {
            // The effect is created and stored before the view check, so drawable is kept even
            // when build returns null below.
            drawable = AnimationEffect.EffectFactory.create(layer, effect);
            if (drawable != null) {
                propertyValuesHolders.addAll(drawable.getValueHolders());
            }
        }

        View view = layer.r();
        // A null view returns null and leaves the animator field unchanged.
        if (view == null) return null;
        // 设置缩放，旋转中心
        final AnimationModel.TransformOrigin transformOrigin = model.getTransformOrigin();
        if (transformOrigin != null) {
            // Posted so the pivot is computed after layout, when getWidth and getHeight give the
            // real size. For example, origin ("left", "50%") on a 200×100 view gives pivot (0,
            // 50).
            view.post(new Runnable() {
                @Override
                public void run() {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    float pivotX = AnimationUtils.parsePosition(transformOrigin.x, width);
                    float pivotY = AnimationUtils.parsePosition(transformOrigin.y, height);
                    view.setPivotX(pivotX);
                    view.setPivotY(pivotY);
                }
            });
        }
        // ObjectAnimator applies each holder's property to the view itself. Effect holders run on
        // the same animator, so they share its timing.
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolders.toArray(new PropertyValuesHolder[0]));
        // 循环次数
        playCount = AnimationUtils.toRepeatCount(model.getPlayCount());
        // 动画执行的方式
        animator.setDuration(model.getDuration());
        if (playCount != -2) {
            animator.setRepeatCount(playCount);
        }
        animator.setStartDelay(model.getDelay());
        // The repeat mode only has an effect when the repeat count is above zero.
        animator.setRepeatMode(AnimationUtils.parseRepeatMode(model.getPlayDirection()));
        // 设置缓动插值器
        animator.setInterpolator(AnimationUtils.parseInterpolator(model.getTimingFunction()));
        this.animator = animator;
        return animator;
    }
}
