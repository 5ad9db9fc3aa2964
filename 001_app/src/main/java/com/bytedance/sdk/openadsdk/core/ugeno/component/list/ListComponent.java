/*
 * Widget group that shows its data as a scrolling list of templated items. Children added to it
 * are not shown directly but registered as item templates in bindings. build creates a ListAdapter
 * and hands it the listeners, bindings and items gathered so far. It then attaches the layout
 * manager, a spacing decoration and a scroll listener wrapping an ItemVisibilityTracker. Setters
 * that feed the adapter must run before build, while appendItems, notifyItemChanged and
 * setItemBindListener need the adapter and only work after it.
 */
package com.bytedance.sdk.openadsdk.core.ugeno.component.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import util.DimensionConverter;

import com.bytedance.adsdk.ugeno.widget.WidgetGroup;
import com.bytedance.adsdk.ugeno.widget.Widget;
import com.bytedance.sdk.component.widget.recycler.RecyclerView;

import animation.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListComponent extends WidgetGroup<RecyclerView> {
    private List<ListItem> items;
    private ListAdapter adapter;
    private ExposureListener exposureListener;
    /**
     * Set only by the layoutType attribute.
     */
    private RecyclerView.r_2 layoutManager;
    /**
     * Receives scroll events and item visibility forwarded from the listener installed in build.
     */
    private ListEventListener scrollListener;
    private Map<Integer, Template.Node> bindings = new HashMap<>();
    private ListAdapter.CurrentItem extraItem;

    public ListComponent(Context context) {
        super(context);
    }

    // Layout params are ignored for the list itself.
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
    }

    @Override
    public WidgetGroup.ChildAttributeParser getChildAttributeParser() {
        return null;
    }

    @Override
    public void build() {
        super.build();
        // Each build makes a new adapter and copies the listener fields as they are at that
        // moment; setting them later does not reach the adapter.
        adapter = new ListAdapter(context);
        adapter.setRenderContext(renderListener);
        adapter.setDispatcher(widgetCallbacks);
        adapter.setTouchHelper(touchListener);
        adapter.setExposureListener(exposureListener);
        adapter.setCurrentItem(extraItem);
        adapter.setBindings(bindings);
        // The adapter keeps its own list, so this list and the adapter's stay in step only when
        // both are updated, as appendItems does.
        adapter.addItems(items);
        ((RecyclerView) view).setLayoutManager(layoutManager);
        ((RecyclerView) view).setAdapter(adapter);
        ((RecyclerView) view).i(new SpacingDecoration((int) DimensionConverter.dpToPx(context, 10f)));
        ((RecyclerView) view).i(new com.bytedance.sdk.openadsdk.core.ugeno.component.list.ListScrollListener(new ItemVisibilityTracker()) {

            @Override
            public void onScrolled(int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onItemVisible(int position, View view) {
                if (scrollListener != null) {
                    // Bounds check against this component's list; for example, position 5 with 5
                    // items returns without calling the listener.
                    if (position < 0 || items == null || position >= items.size()) {
                        return;
                    }
                    ListItem listItem = items.get(position);
                    scrollListener.onItemVisible(position, view, listItem);
                }
            }

            @Override
            public void onListReady() {
                if (scrollListener != null) {
                    scrollListener.onListReady();
                }

            }

        });
    }

    public void setExposureListener(ExposureListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    @Override
    public View createView() {
        return new RecyclerView(context);
    }

    public void setScrollListener(ListEventListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void bindData(JSONObject rootJsonObject) {
        super.bindData(rootJsonObject);
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public void notifyItemChanged(int position, Object payload) {
        if (adapter != null) {
            // Stored first so the adapter's partial bind can match this payload by its string
            // form.
            adapter.setPayload(payload);
            adapter.i(position, payload);
        }
    }

    public void setItemBindListener(ListAdapter.ItemBindListener itemBindListener) {
        // Needs build to have run, since adapter is null before that.
        adapter.setItemBindListener(itemBindListener);
    }

    // Children serve as item templates, keyed by the hash of their type.
    @Override
    public void appendChild(Widget child) {
        if (child == null) {
            return;
        }
        children.add(child);
        if (child.getTemplateType() != null) {
            // Children without a template type are still kept as children but get no binding.
            bindings.put(child.getTemplateType().hashCode(), child.getTemplateNode());
        }
    }

    @Override
    public void setAttribute(String key, String value) {
        super.setAttribute(key, value);
        switch (key) {
            case "layoutType":
                // Any value other than "grid" gets this layout manager type, the only one
                // ItemVisibilityTracker tracks. "grid", or no attribute at all, leaves it null.
                if (!TextUtils.equals("grid", value)) {
                    layoutManager = new com.bytedance.sdk.component.widget.recycler.q_2(context);
                }
                break;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void appendItems(List<ListItem> nextItems) {
        // Works only after build, and ignores null or empty input.
        if (adapter == null || nextItems == null || nextItems.isEmpty()) {
            return;
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        // Read before addAll, e.g. 5 existing items plus 3 new inserts 3 items at position 5.
        int startPos = items.size();
        items.addAll(nextItems);

        if (adapter != null) {
            adapter.addItems(nextItems);
            adapter.i(startPos, nextItems.size());
        }
    }

    @Override
    public void addChild(Widget child, ViewGroup.LayoutParams params) {
        // Unlike appendChild, this has no null checks, so the child and its template type must be
        // non-null.
        children.add(child);
        bindings.put(child.getTemplateType().hashCode(), child.getTemplateNode());
    }

    /**
     * Adds spacing around items; its Exposable methods are empty and its visible view is null.
     */
    private static class SpacingDecoration extends RecyclerView.w_2 implements ListAdapter.Exposable {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void onHidden() {

        }

        @Override
        public void onShown() {

        }

        @Override
        public View getVisibleView() {
            return null;
        }

        @Override
        public void i(Rect outRect, View view, RecyclerView parent, RecyclerView.sc state) {
            super.i(outRect, view, parent, state);
            // Left, right and bottom always get the spacing; top gets it only when parent.e(view)
            // returns 0.
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            if (parent.e(view) == 0) {
                outRect.top = spacing;
            }
        }

    }

    /**
     * Events the component forwards; onItemVisible is also given the ListItem at that position.
     */
    public interface ListEventListener {

        void onScrolled(int dx, int dy);

        void onItemVisible(int position, View view, ListItem item);

        void onListReady();

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

}
