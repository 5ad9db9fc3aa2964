/*
 * Builds float keyframes for one animated property from percent offsets mapped to value strings,
 * used through the shared steps in PropertyKeyframes. When the map has no entry at offset 0, a
 * start keyframe is taken from the root style, with the accessor picked by property type. Values
 * for translate-prefixed names and border radius are parsed as dp and turned into pixels, others
 * as plain floats, and a FloatEvaluator interpolates between them.
 */
package app.animation2;

import android.animation.FloatEvaluator;
import android.animation.Keyframe;
import android.animation.TypeEvaluator;
import android.content.Context;

import app.convert.DimensionConverter;
import app.convert.ValueConverter;

import java.util.TreeMap;

import lottie.animation.PropertyType;

public class FloatKeyframeHolder extends PropertyKeyframes {

    public FloatKeyframeHolder(Context context, com.bytedance.adsdk.ugeno.ud.ooo0_2 rootStyle, String name, TreeMap<Float, String> keyframes) {
        super(context, rootStyle, name, keyframes);
    }

    @Override
    public void addStartKeyframe() {
        // Property types with no case below keep this 0, so their animation starts from zero.
        float origin = 0f;
        switch (propertyType) {
            case TRANSLATE_X:
                origin = style.fo();
                break;
            case TRANSLATE_Y:
                origin = style.y();
                break;
            case SCALE_X:
                origin = style.rq();
                break;
            case SCALE_Y:
                origin = style.o();
                break;
            case ROTATE_X:
                origin = style.zh();
                break;
            case ROTATE_Y:
                origin = style.vv();
                break;
            case ROTATE_Z:
                origin = style.ts();
                break;
            case ALPHA:
                origin = style.c();
                break;
            case BORDER_RADIUS:
                origin = style.sc();
                break;
            default:
                break;
        }
        // Offset 0 is on the same fraction scale addKeyframe receives, where 100 percent becomes
        // 1.
        Keyframe keyframe = Keyframe.ofFloat(0, origin);
        keyframes.add(keyframe);
    }

    /**
     * The offset is already a fraction from 0 to 1. A value that fails to parse becomes 0 before
     * any dp conversion. The prefix test matches every name starting with the TRANSLATE type's
     * name, not just an exact match.
     */
    @Override
    public void addKeyframe(float offset, String value) {
        // translate and border radius values are dimensions and get converted
        Keyframe keyframe =
                Keyframe.ofFloat(offset,
                        propertyName.startsWith(PropertyType.TRANSLATE.getName())
                                || propertyType == PropertyType.BORDER_RADIUS ?
                                DimensionConverter.dpToPx(context, ValueConverter.parseFloat(value, 0f))
                                : ValueConverter.parseFloat(value, 0f));
        keyframes.add(keyframe);
    }


    @Override
    public TypeEvaluator createEvaluator() {
        return new FloatEvaluator();
    }
}
