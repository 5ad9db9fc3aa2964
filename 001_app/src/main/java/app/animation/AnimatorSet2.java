/*
 * Turns a JSON animation description into an AnimatorSet2 with set-level ordering, duration, loop,
 * loop mode and start delay. It also holds one ValueAnimator2 per entry of the "animators" array.
 * parseAnimatorSetString and parseAnimatorSetJson both funnel into parseAnimatorSet, which
 * optionally patches each entry and then hands it to parseValueAnimator. Start delays, colors and
 * keyframe strings are run through TemplateResolver against elementAnimationInfo.ms() before
 * conversion. Translation values become pixels only when a Context can be taken from the View
 * returned by elementAnimationInfo.r(). parseNumber is the shared string-or-number conversion used
 * for keyframes.
 */
package app.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.template.TemplateResolver;
import util.ColorParser;
import util.DimensionConverter;
import util.JsonPatcher;
import util.ValueConverter;

public class AnimatorSet2 {
    /**
     * One slot per element of the JSON "animators" array, in array order. Stays null when that key
     * is absent or not an array.
     */
    private java.util.List<ValueAnimator2> animators;
    private String ordering;
    private long duration;
    /**
     * Parsed repeat count: -1 for "infinite", 0 when missing or not a number, otherwise the parsed
     * float.
     */
    private float loop;

    private String loopMode;
    private long startDelay;


    /**
     * Only jsonObject is null-checked. elementAnimationInfo.ms() is read unconditionally, so
     * elementAnimationInfo must be non-null. patchJson may be null, and then entries are parsed
     * unchanged.
     */
    public static AnimatorSet2 parseAnimatorSet(JSONObject jsonObject, JSONObject patchJson, com.bytedance.adsdk.ugeno.ud.ooo0_2 elementAnimationInfo) {
        if (jsonObject == null) {
            return null;
        }
        AnimatorSet2 animation = new AnimatorSet2();
        animation.setOrdering(jsonObject.optString("ordering"));
        String loopStr = jsonObject.optString("loop");
        // "infinite" loops are stored as -1
        if (TextUtils.equals("infinite", loopStr)) {
            animation.setLoop(-1);
        } else {
            // A missing "loop" arrives as an empty string, which Float.parseFloat rejects, so
            // absent and malformed values both become 0. For example, "3" gives 3.0.
            try {
                float loop = Float.parseFloat(loopStr);
                animation.setLoop(loop);
            } catch (NumberFormatException exception) {
                animation.setLoop(0);
            }
        }
        // A missing or non-numeric duration falls back to 0.
        animation.setDuration(jsonObject.optLong("duration", 0));
        // The raw string is template-resolved first and then converted, with 0 passed as the
        // fallback.
        animation.setStartDelay(ValueConverter.toLong(TemplateResolver.resolve(jsonObject.optString("startDelay"),
                elementAnimationInfo.ms()), 0L));
        animation.setLoopMode(jsonObject.optString("loopMode"));
        JSONArray animators = jsonObject.optJSONArray("animators");
        if (animators != null) {
            List<ValueAnimator2> animatorList = new ArrayList<>();
            for (int i = 0; i < animators.length(); i++) {
                // optJSONObject gives null for a non-object entry. parseValueAnimator then returns
                // null, and that null is still added, keeping list indices aligned with the array.
                JSONObject json = animators.optJSONObject(i);
                if (patchJson != null) {
                    // Runs before parsing, so parseValueAnimator reads each entry only after
                    // JsonPatcher has handled it.
                    JsonPatcher.patch(patchJson, json);
                }
                ValueAnimator2 animator = ValueAnimator2.parseValueAnimator(json, elementAnimationInfo);
                animatorList.add(animator);
            }
            animation.setAnimators(animatorList);
        }
        return animation;
    }

    public static  AnimatorSet2 parseAnimatorSetJson(JSONObject jsonObject, com.bytedance.adsdk.ugeno.ud.ooo0_2 elementAnimationInfo) {
        // Same parse with no patch object applied to the entries.
        return parseAnimatorSet(jsonObject, null, elementAnimationInfo);
    }


    public  static AnimatorSet2 parseAnimatorSetString(String jsonString, com.bytedance.adsdk.ugeno.ud.ooo0_2 elementAnimationInfo) {
        // Null or empty input returns null without parsing. Malformed JSON prints its stack trace
        // and also returns null, so callers see the same result for both.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return parseAnimatorSetJson(jsonObject, elementAnimationInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }



    public void setLoopMode(String loopMode) {
        this.loopMode = loopMode;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public float getLoop() {
        return loop;
    }

    public long getStartDelay() {
        return startDelay;
    }

    /**
     * One animated property: its type, start and end values or a keyframe array, timing, loop
     * settings and, for ripples, a color.
     */
    public static class ValueAnimator2 {
        private String interpolator;
        private String type;
        private long startDelay;
        private long duration;
        private String loopMode;
        /**
         * For "backgroundColor" this holds a parsed color int widened to float. For translations
         * with a Context it holds pixels. Otherwise it holds the raw number, which is NaN when the
         * key is missing, because optDouble returns NaN.
         */
        private float valueFrom;
        private float valueTo;
        /**
         * Set only when type is "ripple", and null for every other type.
         */
        private String rippleColor;

        private float loop;

        /**
         * Keyframes in JSON order. Null when "values" is absent or empty.
         */
        private float[] values;

        /**
         * jsonObject may be null and then null is returned. elementAnimationInfo is dereferenced
         * for both its view and its template data, so it must be non-null.
         */
        public static ValueAnimator2 parseValueAnimator(JSONObject jsonObject, com.bytedance.adsdk.ugeno.ud.ooo0_2 elementAnimationInfo) {

            if (jsonObject == null) {
                return null;
            }
            ValueAnimator2 animation = new ValueAnimator2();
            // optLong without a default yields 0 for a missing or non-numeric duration.
            animation.setDuration(jsonObject.optLong("duration"));
            String loopStr = jsonObject.optString("loop");
            // Uses the same loop rule as the set: "infinite" becomes -1, and missing or unparsable
            // becomes 0.
            if (TextUtils.equals("infinite", loopStr)) {
                animation.setLoop(-1);
            } else {
                try {
                    float loop = Float.parseFloat(loopStr);
                    animation.setLoop(loop);
                } catch (NumberFormatException exception) {
                    animation.setLoop(0);
                }
            }
            animation.setLoopMode(jsonObject.optString("loopMode"));
            animation.setType(jsonObject.optString("type"));
            if (TextUtils.equals(animation.getType(), "ripple")) {
                animation.setRippleColor(jsonObject.optString("rippleColor"));
            }

            View view = elementAnimationInfo.r();
            // Context stays null when there is no view. Translations then skip the dp-to-pixel
            // conversion and fall to the plain numeric branch.
            Context context = null;
            if (view != null) {
                context = view.getContext();
            }

            if (TextUtils.equals(animation.getType(), "backgroundColor")) {
                String valueToStr = jsonObject.optString("valueTo");
                String valueFromStr = jsonObject.optString("valueFrom");
                // Both color strings are template-resolved before ColorParser sees them, so
                // templated colors are parsed as resolved text.
                valueToStr = TemplateResolver.resolve(valueToStr, elementAnimationInfo.ms());
                valueFromStr = TemplateResolver.resolve(valueFromStr, elementAnimationInfo.ms());
                int valueFrom = ColorParser.parseColor(valueFromStr);
                int valueTo = ColorParser.parseColor(valueToStr);
                animation.setValueFrom(valueFrom);
                animation.setValueTo(valueTo);
            } else if ((TextUtils.equals(animation.getType(), "translateX")
                    || TextUtils.equals(animation.getType(), "translateY")) && context != null) {
                // translations are converted with the view's context
                try {
                    // With a Context, valueFrom and valueTo are treated as dp and converted to
                    // pixels. Without one, translations reach the else branch and keep raw
                    // numbers.
                    double valueFrom = jsonObject.optDouble("valueFrom");
                    double valueTo = jsonObject.optDouble("valueTo");
                    valueFrom = DimensionConverter.dpToPx(context, (float)valueFrom);
                    valueTo = DimensionConverter.dpToPx(context, (float)valueTo);
                    // The setters run only after both conversions finish. If anything throws,
                    // neither value is set and both keep the field default 0.
                    animation.setValueFrom((float)valueFrom);
                    animation.setValueTo((float)valueTo);
                } catch (Exception e) {
                    Log.e("animation", "animation ");
                }
            } else {
                // Covers every type other than backgroundColor, plus translations with no Context.
                // A missing key becomes NaN here.
                animation.setValueFrom((float) jsonObject.optDouble("valueFrom"));
                animation.setValueTo((float) jsonObject.optDouble("valueTo"));
            }
            // An empty string when no interpolator is given.
            animation.setInterpolator(jsonObject.optString("interpolator"));
            // Same two-step delay handling as the set: template resolution, then conversion with 0
            // as the fallback.
            animation.setStartDelay(ValueConverter.toLong(TemplateResolver.resolve(jsonObject.optString("startDelay"),
                    elementAnimationInfo.ms()), 0L));
            JSONArray array = jsonObject.optJSONArray("values");
            if (array != null && array.length() > 0) {
                // The result keeps the JSON array's length and order, one float per entry.
                float[] values = new float[array.length()];
                // Mirrors the valueFrom/valueTo rule: keyframes are converted from dp to pixels
                // only for translations when a Context exists.
                if ((TextUtils.equals(animation.getType(), "translateX")
                        || TextUtils.equals(animation.getType(), "translateY")) && context != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // optString renders numeric entries as strings, so parseNumber always
                        // takes its String path here: template resolution, then conversion with
                        // 0.0 as the fallback.
                        String valueStr = array.optString(i);
                        double value = AnimatorSet2.parseNumber(valueStr, elementAnimationInfo.ms());
                        value = DimensionConverter.dpToPx(context,(float) value);
                        values[i] = (float) value;
                    }
                }else {
                    for (int i = 0; i < array.length(); i++) {
                        String valueStr = array.optString(i);
                        // No unit conversion for other types, so keyframes are stored exactly as
                        // parsed.
                        double value = AnimatorSet2.parseNumber(valueStr, elementAnimationInfo.ms());
                        values[i] = (float) value;
                    }
                }
                animation.setValues(values);
            }
            return animation;
        }

        public String getType() {
            return type;
        }

        public String getInterpolator() {
            return interpolator;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setStartDelay(long startDelay) {
            this.startDelay = startDelay;
        }

        public void setValueFrom(float valueFrom) {
            this.valueFrom = valueFrom;
        }

        public float getLoop() {
            return loop;
        }

        public String getRippleColor() {
            return rippleColor;
        }

        public float getValueFrom() {
            return valueFrom;
        }

        public void setValues(float[] values) {
            this.values = values;
        }


        public void setLoopMode(String loopMode) {
            this.loopMode = loopMode;
        }


        public void setDuration(long duration) {
            this.duration = duration;
        }


        public void setLoop(float loop) {
            this.loop = loop;
        }


        public long getDuration() {
            return duration;
        }

        public float[] getValues() {
            return values;
        }

        public void setInterpolator(String interpolator) {
            this.interpolator = interpolator;
        }

        public long getStartDelay() {
            return startDelay;
        }


        public void setRippleColor(String rippleColor) {
            this.rippleColor = rippleColor;
        }


        public void setValueTo(float valueTo) {
            this.valueTo = valueTo;
        }

        public String getLoopMode() {
            return loopMode;
        }

        public float getValueTo() {
            return valueTo;
        }

    }

    /**
     * Strings are resolved against templateData and converted with 0.0 as the fallback. Double,
     * Long and Integer are unboxed, so Integer 3 gives 3.0. Any other type, including null or a
     * Float, gives 0.
     */
    public static double parseNumber(Object object, JSONObject templateData) {
        if (object instanceof String) {
            String valueStr = (String) object;
            valueStr = TemplateResolver.resolve(valueStr, templateData);
            return ValueConverter.toDouble(valueStr, 0.0);
        } else if (object instanceof Double) {
            return (Double) object;
        } else if (object instanceof Long) {
            return ((Long) object).doubleValue();
        } else if (object instanceof Integer) {
            return ((Integer) object).doubleValue();
        }
        return 0;
    }


    public void setAnimators(List<ValueAnimator2> animators) {
        this.animators = animators;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLoop(float loop) {
        this.loop = loop;
    }

    public String getOrdering() {
        return ordering;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * May be null when the JSON had no "animators" array. Entries can be null for non-object array
     * elements.
     */
    public List<ValueAnimator2> getAnimators() {
        return animators;
    }

    public String getLoopMode() {
        return loopMode;
    }
}
