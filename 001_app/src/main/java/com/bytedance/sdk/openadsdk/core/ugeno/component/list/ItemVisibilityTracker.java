/*
 * Picks which list item counts as exposed and keeps it in activeItem across calls.
 * findCenteredPosition scans the holders in the position range the layout manager reports and
 * keeps those whose view is at least minVisiblePercent visible. It then takes either the first
 * such holder or the one nearest a reference line on screen. The winner gets onShown, and a
 * replaced item gets onHidden. refreshActiveItem can later hide the kept item once it falls below
 * the threshold.
 */
package com.bytedance.sdk.openadsdk.core.ugeno.component.list;

import android.graphics.Rect;
import android.view.View;

import util.DimensionConverter;

import com.bytedance.sdk.component.widget.recycler.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ItemVisibilityTracker {

    /**
     * Percent of the view's measured height that must lie inside its local visible rect.
     */
    private int minVisiblePercent = 60;
    /**
     * Left at the int default of 0.
     */
    public static int MODE_FIRST_VISIBLE;
    public static int MODE_CENTERED = 1;

    private ListAdapter.Exposable activeItem;

    private int mode = MODE_CENTERED;

    private int getDistanceFromCenter(View view) {
        // The reference line is screen height divided by 2.3. On a 2300 px screen that is 1000; a
        // view at y 900 that is 200 high has its center at 1000, so its distance is 0.
        int screenCenterY = (int) (DimensionConverter.getScreenHeight(view.getContext()) / 2.3);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int viewCenter = loc[1] + view.getHeight() / 2;
        return Math.abs(viewCenter - screenCenterY);
    }

    public int findCenteredPosition(RecyclerView recyclerView) {
        com.bytedance.sdk.component.widget.recycler.q_2 layoutManager = null;
        // Any other layout manager type leaves layoutManager null, and the method returns -1
        // without touching activeItem.
        if (recyclerView.getLayoutManager() instanceof com.bytedance.sdk.component.widget.recycler.q_2) {
            layoutManager = (com.bytedance.sdk.component.widget.recycler.q_2) recyclerView.getLayoutManager();
        }
        if (layoutManager != null) {
            int first = layoutManager.ms();
            int last = layoutManager.fo();

            int targetPosition = -1;
            ListAdapter.Exposable targetItem = null;
            Map<Integer, ListAdapter.Exposable> map = new LinkedHashMap<>();

            for (int i = first; i <= last; i++) {
                RecyclerView.fk holder = recyclerView.gg(i);
                if (holder instanceof ListAdapter.Exposable) {
                    ListAdapter.Exposable exposable = (ListAdapter.Exposable) holder;
                    View view = exposable.getVisibleView();
                    if (view != null) {
                        boolean visibleEnough = isVisibleEnough(view, minVisiblePercent);
                        if (visibleEnough) {
                            // In this mode the previous activeItem gets no onHidden call.
                            if (mode == MODE_FIRST_VISIBLE) {
                                exposable.onShown();
                                this.activeItem = exposable;
                                return i;
                            }
                            map.put(i, exposable);
                        }
                    }
                }
            }


            // Strict less-than keeps the earlier position on a tie, because the LinkedHashMap
            // iterates in ascending position order.
            int minDiff = Integer.MAX_VALUE;
            for (Map.Entry<Integer, ListAdapter.Exposable> entry : map.entrySet()) {
                View view = entry.getValue().getVisibleView();
                int diff = getDistanceFromCenter(view);
                if (diff < minDiff) {
                    minDiff = diff;
                    targetItem = entry.getValue();
                    targetPosition = entry.getKey();
                }
            }


            // If nothing qualifies, targetItem is null, so the old item is hidden, activeItem is
            // cleared and -1 is returned.
            if (this.activeItem != targetItem) {
                if (this.activeItem != null) {
                    this.activeItem.onHidden();
                }
                this.activeItem = targetItem;
            }
            if (this.activeItem != null) {
                // onShown fires on every call while an item stays active, not only when it
                // changes.
                this.activeItem.onShown();
                return targetPosition;
            }
        }
        return -1;
    }

    /**
     * Only fires onHidden; activeItem stays set, so a later findCenteredPosition that picks the
     * same item does not hide it again.
     */
    public void refreshActiveItem() {
        if (this.activeItem != null && this.activeItem.getVisibleView() != null
                && !isVisibleEnough(this.activeItem.getVisibleView(), minVisiblePercent)) {
            this.activeItem.onHidden();
        }
    }

    private int getVisiblePercent(View view) {
        Rect rect = new Rect();
        if (view.getLocalVisibleRect(rect)) {
            int height = view.getMeasuredHeight();
            if (height > 0) {
                // Example: 120 of 200 px visible gives 60, which meets the default threshold. The
                // -1 returned for an off-screen or zero-height view always fails it.
                return rect.height() * 100 / height;
            }
        }
        return -1;
    }

    private boolean isVisibleEnough(View view, int visibleThresholdRatio) {
        boolean visible = view.getLocalVisibleRect(new Rect());
        return visible && view.getVisibility() == View.VISIBLE && getVisiblePercent(view) >= visibleThresholdRatio;
    }

}
