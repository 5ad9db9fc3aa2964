/*
 * Builds integer keyframes for one property, treating background color as a packed ARGB color and
 * every other type as a plain integer. Only background color gets an implicit start keyframe from
 * the root style, and the evaluator follows the same split so colors blend per channel instead of
 * as one number.
 */
package app.animation2;

import android.animation.ArgbEvaluator;
import android.animation.IntEvaluator;
import android.animation.Keyframe;
import android.animation.TypeEvaluator;
import android.content.Context;

import app.convert.ColorParser;
import app.convert.ValueConverter;

import java.util.TreeMap;

import lottie.animation.PropertyType;

public class IntKeyframes extends PropertyKeyframes {

    public IntKeyframes(Context context, com.bytedance.adsdk.ugeno.ud.ooo0_2 rootStyle, String name, TreeMap<Float, String> keyframes) {
        super(context, rootStyle, name, keyframes);
    }

    @Override
    public void addStartKeyframe() {
        // Other types add nothing here, so their list begins at the map's first offset.
        if (propertyType == PropertyType.BACKGROUND_COLOR) {
            Keyframe keyframe = Keyframe.ofInt(0, style.u());
            keyframes.add(keyframe);
        }
    }

    @Override
    public void addKeyframe(float offset, String value) {
        // Non-color values that fail to parse become 0.
        Keyframe keyframe = propertyType == PropertyType.BACKGROUND_COLOR ? Keyframe.ofInt(offset, ColorParser.parseColor(value)) : Keyframe.ofInt(offset, ValueConverter.parseInt(value, 0));
        keyframes.add(keyframe);
    }

    @Override
    public TypeEvaluator createEvaluator() {
        if (propertyType == PropertyType.BACKGROUND_COLOR) {
            return new ArgbEvaluator();
        } else {
            return new IntEvaluator();
        }
    }
}
