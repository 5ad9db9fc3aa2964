/*
 * Turns ListItem data into item views built from widget templates. A holder is made by looking up
 * the template node for the item's view type in bindings and building a fresh widget tree with a
 * TemplateEngine. Binding first pushes the item's JSON into every widget (applyData), then
 * resolves raw attributes against it and builds each widget (renderTree). The listeners set by
 * ListComponent are copied onto the widgets in renderTree. Exposure reaches the ExposureListener
 * through ComponentViewHolder, which ItemVisibilityTracker drives via Exposable, and partial binds
 * go to ItemBindListener when their payload matches the stored one.
 */
package com.bytedance.sdk.openadsdk.core.ugeno.component.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.adsdk.ugeno.widget.WidgetGroup;
import com.bytedance.adsdk.ugeno.widget.Widget;
import com.bytedance.sdk.component.widget.recycler.RecyclerView;

import app.animation.OnRenderListener;
import animation.Template;
import app.animation.TemplateEngine;
import app.animation.TouchListener;
import app.animation.WidgetCallbacks;
import app.template.TemplateResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListAdapter extends RecyclerView.i_2<RecyclerView.fk> {

    private Context context;
    /**
     * Last payload passed through ListComponent.notifyItemChanged; partial binds are matched
     * against it by string.
     */
    private Object payload;
    private OnRenderListener renderContext;
    /**
     * Template nodes keyed by view type; ListComponent fills this map using the hash of each
     * child's template type.
     */
    private Map<Integer, Template.Node> bindings;
    private List<ListItem> items;
    private WidgetCallbacks dispatcher;
    private CurrentItem currentItem;
    private TouchListener touchHelper;
    private ExposureListener exposureListener;
    /**
     * Makes the position-0 exposure below fire once per adapter instance.
     */
    private boolean firstBind = true;
    private ItemBindListener itemBindListener;

    public ListAdapter(Context context) {
        this.context = context;
    }

    public void setBindings(Map<Integer, Template.Node> bindings) {
        this.bindings = bindings;
    }

    /**
     * Creates the list on first use; items starts null, so the count and lookups in this class
     * need this to have run.
     */
    public void addItems(List<ListItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
    }

    public void setExposureListener(ExposureListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    public void setRenderContext(OnRenderListener renderContext) {
        this.renderContext = renderContext;
    }

    public void setDispatcher(WidgetCallbacks dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setTouchHelper(TouchListener touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void setCurrentItem(CurrentItem item) {
        currentItem = item;
    }


    @Override
    public RecyclerView.fk i(ViewGroup parent, int viewType) {
        // The lookup finds a node only when the item's view type equals a key here, that is, the
        // hash of a template type string.
        Template.Node root = bindings.get(viewType);
        TemplateEngine renderer = new TemplateEngine(context);

        Widget<View> component = renderer.createRootWidget(root);
        renderer.applyI18nRecursive(component);

        if (component != null) {
            // Size comes from the widget's own layout width and height.
            ViewGroup.LayoutParams componentParam = new ViewGroup.LayoutParams(
                    component.getLayoutWidth(), component.getLayoutHeight());

            component.setLayoutParams(componentParam);
            View view = component.getView();
            ComponentViewHolder componentViewHolder = new ComponentViewHolder(view);

            componentViewHolder.setComponent(component);
            componentViewHolder.setRenderer(renderer);
            return componentViewHolder;

        }

        // A plain empty View stands in when the engine returns no widget; binding skips such
        // holders.
        return new PlaceholderViewHolder(new View(context));
    }

    public void setItemBindListener(ItemBindListener itemBindListener) {
        this.itemBindListener = itemBindListener;
    }

    @Override
    public int i(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void i(RecyclerView.fk holder, int position, List<Object> payloads) {
        // No payloads means a full bind.
        if (payloads == null || payloads.isEmpty()) {
            i(holder, position);
        } else {
            for (Object payloadItem : payloads) {
                // Each matching payload calls onBind once, so a list holding the same payload
                // twice calls it twice. Non-matching payloads do nothing, and no full bind
                // follows.
                if (payloadItem != null
                        && payload != null
                        && TextUtils.equals(payloadItem.toString(), payload.toString())
                ) {
                    if (itemBindListener != null) {
                        itemBindListener.onBind(holder, position);
                    }
                }
            }
        }
    }

    @Override
    public void i(RecyclerView.fk holder, int position) {
        if (holder == null) {
            return;
        }
        // A null entry binds nothing, leaving whatever the holder showed before.
        ListItem listItem = items.get(position);

        if (listItem != null) {
            if (holder instanceof ComponentViewHolder) {
                JSONObject jsonObject = listItem.getData();

                ComponentViewHolder vh = (ComponentViewHolder) holder;


                // Layout params are rebuilt on every bind, since one holder can serve several
                // positions.
                ViewGroup.LayoutParams componentParam = new ViewGroup.LayoutParams(
                        vh.component.getLayoutWidth(), vh.component.getLayoutHeight());

                vh.component.setLayoutParams(componentParam);

                // Data is bound across the whole tree before renderTree resolves attributes and
                // builds each widget.
                applyData(jsonObject, vh.getComponent());

                renderTree(context, jsonObject, vh.getComponent());
                if (position == 0) {
                    // Only the first bind of position 0 is reported here.
                    if (exposureListener != null && firstBind) {
                        firstBind = false;
                        exposureListener.onItemShown(vh.component);
                    }
                }
            }
        }
    }

    @Override
    public int i() {
        // Requires addItems to have run, because items is null until then.
        return items.size();
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Recurses depth first with the same data object. A group binds itself before its children; a
     * leaf just binds.
     */
    public void applyData(JSONObject data, Widget component) {

        if (component == null) {
            return;
        }

        if (component instanceof WidgetGroup) {
            component.bindData(data);

            List<Widget> child = ((WidgetGroup) component).getChildren();
            if (child != null && child.size() > 0) {
                for (Widget childWidget : child) {
                    applyData(data, childWidget);
                }
            }
        } else {
            component.bindData(data);
        }
    }

    public void renderTree(Context context, JSONObject data, Widget component) {

        if (component == null) {
            return;
        }

        // A group gets its callbacks and is built before its children are visited, so each parent
        // is built ahead of its subtree.
        if (component instanceof WidgetGroup) {
            component.setRenderListener(renderContext);
            component.setWidgetCallbacks(dispatcher);
            component.setInList(true);
            component.build();

            List<Widget> child = ((WidgetGroup) component).getChildren();
            if (child != null && child.size() > 0) {
                for (Widget childWidget : child) {
                    renderTree(context, data, childWidget);
                }
            }
        } else {
            // Each raw attribute string is passed through TemplateResolver with the item data, and
            // the result is set on the widget under the same key.
            JSONObject propRaw = component.getRawAttributes();
            Iterator<String> keys = propRaw.keys();

            WidgetGroup parent = component.getParent();
            // Lets the parent read each resolved child attribute. ListComponent returns null here,
            // so direct children of the list skip this step.
            WidgetGroup.ChildAttributeParser exposer = null;
            if (parent != null) {
                exposer = parent.getChildAttributeParser();
            }

            while (keys.hasNext()) {
                String key = keys.next();
                String raw = propRaw.optString(key);
                String resolved = TemplateResolver.resolve(raw, data);
                component.setAttribute(key, resolved);
                component.setRenderListener(renderContext);
                component.setWidgetCallbacks(dispatcher);

                if (exposer != null) {
                    exposer.parse(context, key, resolved);
                }

            }

            // Build runs only after every attribute has been set.
            component.setInList(true);
            component.build();
        }
    }

    /**
     * Holds no members; the adapter only stores the instance it is given.
     */
    public interface CurrentItem {
    }

    /**
     * Contract used by ItemVisibilityTracker: getVisibleView supplies the view measured for
     * visibility, and a null view excludes the holder.
     */
    public interface Exposable {

        void onHidden();

        void onShown();

        View getVisibleView();
    }


    public class PlaceholderViewHolder extends RecyclerView.fk {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * As an inner class it reads the adapter's exposureListener at call time, so onShown and
     * onHidden do nothing while that listener is null.
     */
    public class ComponentViewHolder extends RecyclerView.fk implements Exposable {


        /**
         * Engine that built this holder's widget, kept alongside it.
         */
        TemplateEngine renderer;
        Widget component;

        ComponentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onHidden() {
            if (exposureListener != null) {
                exposureListener.onItemHidden(component);
            }
        }

        @Override
        public void onShown() {
            if (exposureListener != null) {
                exposureListener.onItemShown(component);
            }
        }

        @Override
        public View getVisibleView() {
            // Relies on setComponent having run; the holder-creating method sets it before
            // returning the holder.
            return component.getView();
        }

        public Widget getComponent() {
            return component;
        }

        public void setComponent(Widget component) {
            this.component = component;
        }

        public void setRenderer(TemplateEngine renderer) {
            this.renderer = renderer;
        }

    }

    /**
     * Receives partial binds whose payload matches the stored one.
     */
    public interface ItemBindListener {

        void onBind(RecyclerView.fk holder, int position);
    }

}
