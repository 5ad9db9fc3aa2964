/*
 * Turns animation JSON into an AnimationModel and maps its CSS-like strings onto Android animation
 * settings. parseAnimationModel reads the top-level fields and hands the keyframes to
 * parseKeyFrames and the pivot to parseTransformOrigin. AnimatorBuilder later calls
 * parseInterpolator, parseRepeatMode, toRepeatCount and parsePosition on the stored values.
 * Missing numbers default to zero, and unknown keywords fall back to linear easing, restart mode
 * or the centre position.
 */
package lottie.animation;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import json.JsonPatcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 动画工具类
 */
public class AnimationUtils {

    /**
     * css 方式的缓动转换成安卓加速器
     *
     * @param timingFunction 缓动类型
     * @return 缓动加速器
     */
    public static Interpolator parseInterpolator(String timingFunction) {
        // A null timingFunction throws here, because a switch on a String dereferences it.
        // parseAnimationModel supplies "linear" when the key is absent.
        switch (timingFunction) {
            case "ease_in":
                return new AccelerateInterpolator();
            case "ease_out":
                return new DecelerateInterpolator();
            case "ease_in_out":
                return new AccelerateDecelerateInterpolator();
            case "linear":
            default:
                return new LinearInterpolator();
        }
    }

    /**
     * 解析出关键帧
     *
     * @param jsonArray keyframe json数据
     * @return 关键帧数据
     */
    public static Map<String, TreeMap<Float, String>> parseKeyFrames(JSONArray jsonArray) {
        // A null or empty array gives null rather than an empty map; build() treats the two cases
        // the same way.
        if (jsonArray == null || jsonArray.length() <= 0) return null;
        Map<String, TreeMap<Float, String>> keyframes = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) continue;
            // A keyframe with no "offset" gets NaN from optDouble, so its values are stored under
            // a NaN key.
            float offset = (float) jsonObject.optDouble("offset");
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                TreeMap<Float, String> keyframe = keyframes.get(key);
                // "offset" is the keyframe's position, not an animated property, so it is skipped.
                if (TextUtils.equals(key, "offset")) continue;
                // Each property gets its own TreeMap, so its values come back sorted by offset
                // whatever the array order. A repeated offset for the same property overwrites the
                // earlier value. For example, [{offset:1, alpha:"1"}, {offset:0, alpha:"0"}]
                // yields {alpha: {0.0="0", 1.0="1"}}.
                if (keyframes.containsKey(key) && keyframe != null) {
                    keyframe.put(offset, jsonObject.optString(key));
                } else {
                    keyframe = new TreeMap<>();
                    Pair<Float, String> pair = new Pair<>(offset, jsonObject.optString(key));
                    keyframe.put(offset, jsonObject.optString(key));
                    keyframes.put(key, keyframe);
                }
            }
        }
        return keyframes;
    }

    /**
     * 解析出动画model
     *
     * @param jsonObject 动画json 数据
     * @return 动画 model
     */
    public static AnimationModel parseAnimationModel(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        AnimationModel model = new AnimationModel();
        model.setDelay(jsonObject.optLong("delay"));
        model.setDuration(jsonObject.optLong("duration"));
        // playCount defaults to 1, a single play; delay and duration default to 0.
        model.setPlayCount(jsonObject.optInt("playCount", 1));
        model.setPlayDirection(jsonObject.optString("playDirection"));
        model.setTransformOrigin(AnimationUtils.parseTransformOrigin(jsonObject.optString("transformOrigin")));
        model.setTimingFunction(jsonObject.optString("timingFunction", "linear"));
        model.setEffect(jsonObject.optJSONObject("effect"));
        model.setKeyFrames(parseKeyFrames(jsonObject.optJSONArray("keyframes")));
        return model;
    }

    /**
     * 支持类似 css 的方式解析位置
     *
     * @param position 位置参数 support:top right center left bottom 50%
     * @return 实际的实际位置
     */
    public static int parsePosition(String position, int size) {
        // The centre is the fallback for empty input, for unknown keywords and for numbers that
        // fail to parse.
        int result = size / 2;
        if (TextUtils.isEmpty(position)) return result;
        switch (position) {
            case "top":
            case "left":
                result = 0;
                break;
            case "bottom":
            case "right":
                result = size;
                break;
            case "center":
                result = size / 2;
                break;
            default:
                // A percentage is taken of size and truncated: "25%" with size 300 gives 75.
                if (position.endsWith("%")) {
                    float fraction;
                    try {
                        fraction = Float.parseFloat(position.substring(0, position.length() - 1));
                        result = (int) ((fraction * size) / 100);
                    } catch (NumberFormatException ignore) {
                        result = size / 2;
                    }
                } else {
                    try {
                        // A bare number is taken as pixels, so "40" gives 40 whatever the size. A
                        // decimal such as "40.5" fails parseInt and falls back to the centre.
                        result = Integer.parseInt(position);
                    } catch (NumberFormatException ignore) {
                        result = size / 2;
                    }
                }
                break;
        }
        return result;
    }

    public static int parseRepeatMode(String playDirection) {
        int repeatMode;
        // A null value throws here. parseAnimationModel stores an empty string for a missing key,
        // which takes the default restart mode.
        switch (playDirection) {
            case "normal":
            default:
                repeatMode = ValueAnimator.RESTART;
                break;
            case "alternate":
                repeatMode = ValueAnimator.REVERSE;
                break;
        }
        return repeatMode;
    }

    /**
     * Converts total plays into ValueAnimator repeats. For example, 3 plays give 2 repeats. Any
     * negative value gives INFINITE, and 0 is mapped to 1.
     */
    public static int toRepeatCount(int repeatCount) {
        // 一直循环
        if (repeatCount < 0) {
            return ValueAnimator.INFINITE;
        } else if (repeatCount == 0) {
            return 1;
        } else {
            return repeatCount - 1;
        }
    }
///////////////////////////////// 解析

    public static AnimationModel.TransformOrigin parseTransformOrigin(String jsonString) {
        // Expects the text of a two-element JSON array, such as ["left","50%"]. Any other length,
        // or text that does not parse, gives null, and then no pivot is set.
        if (TextUtils.isEmpty(jsonString)) return null;
        JSONArray jsonArray = JsonPatcher.toJsonArray(jsonString, null);
        if (jsonArray == null || jsonArray.length() != 2) return null;
        AnimationModel.TransformOrigin transformOrigin = new AnimationModel.TransformOrigin();
        transformOrigin.x = jsonArray.optString(0);
        transformOrigin.y = jsonArray.optString(1);
        return transformOrigin;
    }

    /**
     * Parses the same way as parseTransformOrigin but returns numbers, falling back to {0, 0}
     * unless there are exactly two elements. Non-numeric elements become NaN through optDouble.
     */
    public static float[] parseFloatPair(String jsonString) {
        float[] result = new float[]{0, 0};
        JSONArray jsonArray = JsonPatcher.toJsonArray(jsonString, null);
        if (jsonArray == null || jsonArray.length() != 2) return result;
        result[0] = (float) jsonArray.optDouble(0);
        result[1] = (float) jsonArray.optDouble(1);
        return result;
    }
}
