/*
 * Holds one CSS-style animation description, read from JSON by AnimationUtils.parseAnimationModel
 * and consumed by AnimatorBuilder.build. Each field is a plain value set through a setter with no
 * validation. Nulls and raw strings therefore pass straight through to the builder, which resolves
 * them through the AnimationUtils helpers.
 */
package lottie.animation;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * @description CSS 转换json动画model
 */
public class AnimationModel {
    // 时间播放轨迹
    private Map<String, TreeMap<Float, String>> keyFrames;
    /**
     * Raw effect JSON, handed unchanged to AnimationEffect.EffectFactory.create; null means there
     * is no extra effect.
     */
    private JSONObject effect;
    /**
     * Passed to the animator's setDuration in milliseconds; delay is passed the same way to
     * setStartDelay.
     */
    private long duration;
    /**
     * Total number of plays as written in the JSON, defaulting to 1. AnimationUtils.toRepeatCount
     * converts it into a repeat count, and a negative value means endless play.
     */
    private int playCount;
    /**
     * "alternate" makes the animation reverse on each repeat; any other value restarts it,
     * including the empty string stored when the key is missing.
     */
    private String playDirection;
    private long delay;
    /**
     * Expected to be "ease_in", "ease_out", "ease_in_out" or "linear"; parseInterpolator maps any
     * other value to linear.
     */
    private String timingFunction;
    private TransformOrigin transformOrigin;

    public String getTimingFunction() {
        return timingFunction;
    }

    public void setTimingFunction(String mTimingFunction) {
        this.timingFunction = mTimingFunction;
    }

    public void setDelay(long mDelay) {
        this.delay = mDelay;
    }

    public Map<String, TreeMap<Float, String>> getKeyFrames() {
        return keyFrames;
    }

    public String getPlayDirection() {
        return playDirection;
    }

    public void setEffect(JSONObject mEffect) {
        this.effect = mEffect;
    }

    public void setKeyFrames(Map<String, TreeMap<Float, String>> KeyFramesMap) {
        this.keyFrames = KeyFramesMap;
    }

    public void setPlayDirection(String mPlayDirection) {
        this.playDirection = mPlayDirection;
    }

    public void setTransformOrigin(TransformOrigin mTransformOrigin) {
        this.transformOrigin = mTransformOrigin;
    }

    public void setDuration(long mDuration) {
        this.duration = mDuration;
    }

    public void setPlayCount(int mPlayCount) {
        this.playCount = mPlayCount;
    }

    public JSONObject getEffect() {
        return effect;
    }

    public TransformOrigin getTransformOrigin() {
        return transformOrigin;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    @Override
    public String toString() {
        return "AnimationModel{" +
                "mKeyFramesMap=" + keyFrames +
                ", mDuration=" + duration +
                ", mPlayCount=" + playCount +
                ", mPlayDirection=" + playDirection +
                ", mDelay=" + delay +
                ", mTransformOrigin='" + transformOrigin + '\'' +
                ", mTimingFunction='" + timingFunction + '\'' +
                '}';
    }

    /**
     * Pivot in CSS terms. Each coordinate is a keyword, a percentage or a pixel count, resolved
     * against the view size by AnimationUtils.parsePosition.
     */
    public static class TransformOrigin {
        public String x;
        public String y;
    }
}
