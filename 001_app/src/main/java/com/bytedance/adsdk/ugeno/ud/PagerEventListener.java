/*
 * Callback interface for pager events: scroll and selection reported with a view or by index, plus
 * view attachment.
 */
package com.bytedance.adsdk.ugeno.ud;

import android.view.View;

public interface PagerEventListener {
    void onViewScrolled(View view, int offset);

    void onViewSelected(View view, int index);

    void onIndexSelected(int index);

    void onIndexScrolled(int index);

    void onViewAttached(View view, int index);
}
