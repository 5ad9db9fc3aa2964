/*
 * Receives each MotionEvent together with the ooo0_2 widget it was delivered to.
 */
package app.animation;

import android.view.MotionEvent;

public interface TouchListener {

    void onTouch(com.bytedance.adsdk.ugeno.ud.ooo0_2 widget, MotionEvent event);

}
