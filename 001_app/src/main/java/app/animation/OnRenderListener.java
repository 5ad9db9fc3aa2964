/*
 * Single-method callback, onRender, receiving an ooo0_2 instance.
 */
package app.animation;

public interface OnRenderListener {
    void onRender(com.bytedance.adsdk.ugeno.ud.ooo0_2 animation);
}
