package lottie.animation;

/**
 * Per-effect strengths, read as floats.
 */
public interface EffectValues {

    // 光泽
    float getShine();

    // 橡皮擦输入
    float getRubIn();

    // 拉伸
    float getStretch();

    // 水波
    float getRipple();

}
