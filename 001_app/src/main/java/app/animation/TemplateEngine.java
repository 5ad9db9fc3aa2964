/*
 * Turns a JSON template into a tree of widgets and binds data to it. A TemplateParser parses the
 * template into nodes. buildWidgetTree or buildWidgetTreeWithFallback then walks those nodes
 * recursively: it looks up a factory by each node's name through MathUtils, creates the widget,
 * resolves its text and attribute values against templateData with TemplateResolver, and attaches
 * each child to its parent. bindData later resolves every attribute again and installs the
 * listeners, and renderWithData repeats that with new data. The fields templateData, templateTree,
 * rootWidget, bindings and config are shared across these calls, so the setters and a parse must
 * run before binding.
 */
package app.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.adsdk.ugeno.ud.oo0O_2;
import com.bytedance.adsdk.ugeno.ud.ooo0_2;
import app.binding.BindingSet;
import app.config.EngineConfig;
import app.template.TemplateResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 模板引擎类，负责解析模板节点树、构建小部件树、管理数据绑定等核心功能。
 * 提供模板解析、小部件树构建、数据应用等功能。
 */
public class TemplateEngine {

    /**
     * 应用上下文
     */
    private Context appContext;

    /**
     * 模板解析器
     */
    private TemplateParser templateTree;

    /**
     * 根小部件
     */
    private ooo0_2<View> rootWidget;

    /**
     * 模板数据
     */
    private JSONObject templateData;

    /**
     * 模板名称
     */
    private String templateName;

    /**
     * 小部件布局钩子
     */
    private WidgetCallbacks layoutHook;

    /**
     * 触摸事件监听器
     */
    private TouchListener eventListener;

    /**
     * 数据绑定器
     */
    private OnRenderListener dataBinder;

    /**
     * 绑定集合
     */
    private BindingSet bindings;

    /**
     * 渲染上下文配置
     */
    private RenderContext config;

    /**
     * 缺失的小部件列表
     */
    private List<String> missingWidgets;

    /**
     * 数据对象
     */
    private JSONObject data;

    /**
     * 构建过程中是否遇到未注册的小部件类型
     */
    private boolean ready;

    /**
     * 是否启用
     */
    private boolean enabled = true;

    /**
     * 是否强制布局
     */
    private boolean forceLayout = false;

    /**
     * 视图回调
     */
    private ViewCallback callback;

    /**
     * 构造函数，初始化应用上下文
     *
     * @param context 应用上下文
     */
    public TemplateEngine(Context context) {
        // Only the context is set here; every other reference starts null, ready starts false and
        // enabled starts true.
        appContext = context;
    }

    /**
     * 递归地为小部件树中的小部件应用模板数据，处理数据绑定、属性更新和事件监听器设置。
     *
     * @param widget 要应用数据的小部件
     */
    private void bindData(ooo0_2<View> widget) {
        // The root can be null when its node is invalid or has no factory, so the recursion stops
        // there instead of failing.
        if (widget == null) {
            return;
        }
        JSONObject attrs = widget.f();
        Iterator<String> it = attrs.keys();
        oo0O_2 container = widget.x();
        // holder is null when x() returns null; resolved attribute pairs then go only to the
        // widget itself.
        oo0O_2.oooo_2 holder = container != null ? container.w() : null;
        // Runs before the attribute loop so that an added xNode entry is already in templateData
        // when the values below are resolved.
        addI18nInfo(widget);
        while (it.hasNext()) {
            String key = it.next();
            String rawValue = attrs.optString(key);
            // Every raw value is resolved against the templateData current at bind time, so a
            // later renderWithData call yields new values for the same attribute.
            String value = TemplateResolver.resolve(rawValue, templateData);
            widget.i(key, value);
            if (holder != null) {
                holder.i(appContext, key, value);
            }
        }
        // The listeners are read from the fields on each pass; a setter called after binding
        // reaches the widgets only on the next bindData.
        widget.i(dataBinder);
        widget.i(layoutHook);
        widget.i(eventListener);
        // Children are fully bound before this widget receives the holder result and before ud()
        // runs, so ud() runs post-order, with the deepest widgets first.
        if (widget instanceof oo0O_2) {
            List<ooo0_2<View>> children = ((oo0O_2) widget).ht();
            if (children != null && children.size() > 0) {
                for (ooo0_2<View> child : children) {
                    bindData(child);
                }
            }
        }
        if (holder != null) {
            widget.i(holder.i());
        }
        widget.ud();
    }

    /**
     * 如果 widget 有i18n信息，添加templateData里
     *
     * @param widget 小部件
     */
    private void addI18nInfo(ooo0_2 widget) {
        try {
            // Adds the entry only when qy() is true and h().oooo() is non-null, and it overwrites
            // any earlier xNode key. Any exception is swallowed, including the one thrown when
            // templateData is null, so nothing is added in that case.
            if (widget.qy() && widget.h() != null && widget.h().oooo() != null) {
                JSONObject xNode = new JSONObject();
                xNode.put("i18n", widget.h().oooo());
                templateData.put("xNode", xNode);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 使用给定的模板数据渲染小部件。此方法通过应用新数据、重新绑定小部件树并通知视图回调来触发视图更新。
     *
     * @param templateData 用于渲染小部件的数据
     */
    public void renderWithData(JSONObject templateData) {
        if (callback != null) {
            // onFinish fires before the data changes, so the callback still sees the previous
            // state.
            callback.onFinish();
        }
        this.templateData = templateData;
        // Every widget receives the new data first, and then the whole tree is rebound against the
        // same object.
        applyData(rootWidget, templateData);
        bindData(rootWidget);
        if (callback != null) {
            // A fresh node with a data length of 0 and the root as owner is handed to
            // onChildAttached after each rebind.
            WidgetNode root = new WidgetNode();
            root.setDataLength(0);
            root.setOwner(rootWidget);
            callback.onChildAttached(root);
        }
    }

    /**
     * 检索构建小部件树过程中未找到的小部件列表。
     *
     * @return 缺失小部件名称的列表
     */
    public List<String> getMissingWidgets() {
        // Stays null until some factory lookup fails. It is never cleared, so names from several
        // builds add up, and duplicates are kept.
        return missingWidgets;
    }

    /**
     * 根据给定的模板节点和可选的父容器递归构建整个小部件树。
     * 此方法会遍历模板树，为每个节点创建相应的小部件，并将它们组装在一起
     *
     * @param node   构建小部件的模板节点
     * @param parent 小部件的可选父容器（可为null）
     * @return 代表指定节点的构建小部件树
     */
    public ooo0_2<View> buildWidgetTree(TemplateParser.TemplateNode node, ooo0_2<View> parent) {
        // An invalid node yields null, and the caller skips null children.
        if (!TemplateParser.isValid(node)) {
            return null;
        }
        String type = node.getName();
        WidgetFactory factory = MathUtils.get(type);
        // An unregistered type drops the whole subtree. A node named with an unknown type that has
        // three children adds one name to missingWidgets and builds none of the children.
        if (factory == null) {
            ready = true;
            if (missingWidgets == null) {
                missingWidgets = new ArrayList<String>();
            }
            missingWidgets.add(type);
            return null;
        }
        // The factory result is cast unchecked to the widget type.
        ooo0_2<View> widget = (ooo0_2<View>) factory.i(appContext);
        if (widget == null) {
            return null;
        }
        String text = node.getProps();
        String resolvedText = TemplateResolver.resolve(text, templateData);
        widget.q(resolvedText);
        widget.e(type);
        widget.ud(node.getAttrs());
        widget.i(node);
        widget.i(config);
        oo0O_2.oooo_2 holder;
        // The parent is linked only when it is a container; a null or non-container parent leaves
        // holder null.
        if (parent instanceof oo0O_2) {
            widget.i((oo0O_2) parent);
            holder = ((oo0O_2) parent).w();
        } else {
            holder = null;
        }
        Iterator<String> it = node.getAttrs().keys();
        while (it.hasNext()) {
            String key = it.next();
            String rawValue = node.getAttrs().optString(key);
            String value = TemplateResolver.resolve(rawValue, templateData);
            widget.i(key, value);
            if (holder != null) {
                holder.i(appContext, key, value);
            }
        }
        if (widget instanceof oo0O_2) {
            List<TemplateParser.TemplateNode> children = node.getChildren();
            // With no children declared, a RecyclerLayout takes the template's top-level child
            // list instead. This path returns early, so it applies the holder result itself and
            // skips the rootWidget write at the end.
            if (children == null || children.size() <= 0) {
                // RecyclerLayout 未指定 children 时的兼容逻辑：使用模板的子节点列表
                if (TextUtils.equals(widget.am(), "RecyclerLayout")) {
                    // This branch reads templateTree, so a parse must have set it before a
                    // RecyclerLayout without children is built.
                    List<TemplateParser.TemplateNode> nodeList = templateTree.getChildren();
                    if (nodeList != null && nodeList.size() > 0) {
                        for (TemplateParser.TemplateNode childNode : nodeList) {
                            ooo0_2<View> child = buildWidgetTree(childNode, widget);
                            // A child is attached only when mw() returns true; otherwise it is
                            // built but left out of the tree.
                            if (child != null && child.mw()) {
                                ((oo0O_2) widget).i(child);
                            }
                        }
                    }
                }
                if (holder != null) {
                    widget.i(holder.i());
                }
                return widget;
            }
            if (TextUtils.equals(widget.am(), "Swiper")) {
                // A Swiper with zero or several children is only logged; every child is still
                // built and attached.
                if (children.size() != 1) {
                    Log.e("UGTemplateEngine", "Swiper must be only one widget");
                }
            }
            for (TemplateParser.TemplateNode childNode : children) {
                ooo0_2<View> child = buildWidgetTree(childNode, widget);
                if (child != null && child.mw()) {
                    ((oo0O_2) widget).i(child);
                }
            }
        }
        if (holder != null) {
            widget.i(holder.i());
        }
        // Every completed call writes this field, including recursive child calls. Because
        // children finish first, the outermost call writes last and the field ends as the top
        // widget.
        rootWidget = widget;
        return widget;
    }

    /**
     * 返回构建小部件树时是否有未找到的小部件类型
     *
     * @return 如果有未找到的小部件类型则返回true，否则返回false
     */
    public boolean isReady() {
        // Returns true once any factory lookup has failed. Nothing in the class resets it to
        // false.
        return ready;
    }

    /**
     * 设置用于渲染的模板配置
     *
     * @param templateName 模板名称
     * @param config       渲染上下文配置
     */
    public void setTemplate(String templateName, RenderContext config) {
        // A null config clears the stored config but keeps the previous templateData.
        this.config = config;
        this.templateName = templateName;
        if (config != null) {
            templateData = config.getData();
        }
    }

    /**
     * 设置小部件回调的布局钩子。此方法尝试创建一个特殊的处理程序（如果可用），否则回退到使用传入的回调
     *
     * @param hook 小部件回调的布局钩子
     */
    public void setLayoutHook(WidgetCallbacks hook) {
        // Looks up the handler factory from the EngineConfig singleton on each call.
        com.bytedance.adsdk.ugeno.fu.i.oooo_2 factory = EngineConfig.getInstance().getHandlerFactory();
        if (factory != null) {
            com.bytedance.adsdk.ugeno.fu.i.ooo0_2 handler = factory.i(hook);
            // When the factory returns no handler, the hook is stored as given.
            if (handler == null) {
                layoutHook = hook;
                return;
            }
            // data, enabled and forceLayout are copied into the handler at this moment, so later
            // changes to these fields are not forwarded.
            handler.i(data);
            handler.i(enabled);
            handler.ud(forceLayout);
            // Root data can be passed only when a template is already parsed. Otherwise the parse
            // methods pass it when they create the parser.
            if (templateTree != null) {
                handler.i(templateTree.getRootData());
            }
            layoutHook = handler;
        } else {
            layoutHook = hook;
        }
    }

    /**
     * 设置模板渲染的触摸事件监听器
     *
     * @param eventListener 触摸事件监听器
     */
    public void setEventListener(TouchListener eventListener) {
        // Stored only; it takes effect on the next bindData.
        this.eventListener = eventListener;
    }

    /**
     * 设置用于处理模板渲染的数据绑定的渲染监听器
     *
     * @param dataBinder 渲染监听器
     */
    public void setDataBinder(OnRenderListener dataBinder) {
        // Stored only; like the event listener, it reaches widgets through bindData.
        this.dataBinder = dataBinder;
    }

    /**
     * 将给定的数据应用于小部件，包括小部件树中的所有子部件
     *
     * @param widget 要应用数据的小部件
     * @param data   要应用的数据
     */
    public void applyData(ooo0_2 widget, JSONObject data) {
        if (widget == null) {
            return;
        }
        // A container receives the data before its children do, so the order is pre-order. A leaf
        // simply receives it once, below.
        if (widget instanceof oo0O_2) {
            widget.i(data);
            List<ooo0_2<View>> children = ((oo0O_2) widget).ht();
            if (children != null && children.size() > 0) {
                Iterator<ooo0_2<View>> it = children.iterator();
                while (it.hasNext()) {
                    ooo0_2<View> w = it.next();
                    applyData(w, data);
                }
            }
            return;
        }
        widget.i(data);
    }

    /**
     * 递归地为小部件及其所有子项设置属性
     *
     * @param widget 要设置属性的小部件
     * @param key    要设置的属性键
     * @param values 属性值
     */
    public void setPropertyRecursive(ooo0_2 widget, String key, Object... values) {
        if (widget == null) {
            return;
        }
        // The same varargs array is passed to every widget in the tree, in pre-order.
        widget.i(key, values);
        if (widget instanceof oo0O_2) {
            List<ooo0_2<View>> children = ((oo0O_2) widget).ht();
            if (children != null && !children.isEmpty()) {
                Iterator<ooo0_2<View>> it = children.iterator();
                while (it.hasNext()) {
                    ooo0_2<View> w = it.next();
                    setPropertyRecursive(w, key, values);
                }
            }
        }
    }

    /**
     * 递归地重新解析小部件属性，并通过父容器的属性处理器应用
     *
     * @param widget 要处理的小部件
     */
    public void applyI18nRecursive(ooo0_2 widget) {
        if (widget == null) {
            return;
        }
        // A widget without a container skips re-resolution, but its children are still visited.
        // Unlike bindData, this path installs no listeners, adds no i18n entry and never calls
        // ud().
        oo0O_2 container = widget.x();
        if (container != null) {
            oo0O_2.oooo_2 holder = container.w();
            Iterator<String> keys = widget.f().keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String rawValue = widget.f().optString(key);
                String value = TemplateResolver.resolve(rawValue, templateData);
                widget.i(key, value);
                holder.i(appContext, key, value);
            }
            // The holder result is applied after all of this widget's attributes have been fed to
            // the holder.
            widget.i(holder.i());
        }
        if (widget instanceof oo0O_2) {
            List<ooo0_2<View>> children = ((oo0O_2) widget).ht();
            if (children != null && children.size() > 0) {
                Iterator<ooo0_2<View>> it = children.iterator();
                while (it.hasNext()) {
                    ooo0_2<View> w = it.next();
                    applyI18nRecursive(w);
                }
            }
        }
    }

    /**
     * 解析模板并构建小部件树（未注册的小部件类型回退为 View），随后绑定数据。
     *
     * @param template 模板的JSON对象
     * @param data     模板数据
     * @param index    传给模板解析器的附加JSON对象
     * @return 根小部件
     */
    public ooo0_2<View> parseTemplateWithDefaults(JSONObject template, JSONObject data, JSONObject index) {
        // The data is stored before parsing, so the build resolves values against it.
        this.templateData = data;
        if (this.callback != null) {
            this.callback.onShow();
        }
        // The three-argument parser keeps the index, which the fallback build reads through
        // getIndex.
        templateTree = new TemplateParser(template, data, index); //解析
        // Each parse creates a fresh binding set, and every widget in the new tree shares it.
        bindings = new BindingSet();

        if (layoutHook instanceof com.bytedance.adsdk.ugeno.fu.i.ooo0_2) {
            ((com.bytedance.adsdk.ugeno.fu.i.ooo0_2) layoutHook).i(templateTree.getRootData());
        }

        // Uses the fallback build, so unknown types become View widgets instead of dropped
        // subtrees.
        rootWidget = buildWidgetTreeWithFallback(templateTree.getRootNode(), null);
        if (this.callback != null) {
            // onDestroy fires after the build, and the callback is then handed to the root.
            this.callback.onDestroy();
            // The root is null when its node builds into no widget.
            if (rootWidget != null) {
                rootWidget.i(this.callback);
            }
        }
        // Binds immediately, which parseTemplate does not do.
        bindData(rootWidget);
        return rootWidget;
    }

    /**
     * 解析模板并构建对应的小部件树。
     * <p>
     * 此方法通过以下步骤将一个原始的 `JSONObject` 模板转换为可渲染的视图对象树：
     * 1.  **初始化解析器**：使用模板和当前模板数据创建一个 `TemplateParser` 实例。
     * 2.  **注入根数据**：如果布局钩子是处理程序的一个实例，它会将模板解析出的根数据传递过去。
     * 3.  **构建视图树**：从解析器获取根节点，并调用 `buildWidgetTree` 来递归地创建整个小部件树。
     * 4.  **返回根节点**：构建好的根小部件。
     *
     * @param template 模板的JSON对象。
     * @return 代表整个视图树根节点的小部件对象。
     */
    public ooo0_2<View> parseTemplate(JSONObject template) {
        if (this.callback != null) {
            this.callback.onShow();
        }
        // Resolves against whatever templateData was set earlier by setTemplate or a previous
        // call; this two-argument parser gets no index.
        templateTree = new TemplateParser(template, templateData);
        if (layoutHook instanceof com.bytedance.adsdk.ugeno.fu.i.ooo0_2) {
            ((com.bytedance.adsdk.ugeno.fu.i.ooo0_2) layoutHook).i(templateTree.getRootData());
        }

        // Uses the strict build, so subtrees with unknown types are missing from the result and
        // their names go to missingWidgets.
        rootWidget = buildWidgetTree(templateTree.getRootNode(), null);
        if (this.callback != null) {
            this.callback.onDestroy();
            if (rootWidget != null) {
                rootWidget.i(this.callback);
            }
        }
        // No binding happens here; within this class, renderWithData is the method that binds a
        // tree built this way.
        return rootWidget;
    }

    /**
     * 构建小部件树，未注册的小部件类型回退为 View
     *
     * @param node   构建小部件的模板节点
     * @param parent 小部件的可选父容器（可为null）
     * @return 代表指定节点的构建小部件树
     */
    public ooo0_2<View> buildWidgetTreeWithFallback(TemplateParser.TemplateNode node, ooo0_2<View> parent) {
        if (!TemplateParser.isValid(node)) {
            return null;
        }
        String widgetName = node.getName();
        WidgetFactory factory = MathUtils.get(widgetName);

        // The missing name is recorded, and then the node itself is renamed to View. A later build
        // of the same node therefore finds View and records nothing.
        if (factory == null) {
            ready = true;
            if (missingWidgets == null) {
                missingWidgets = new ArrayList<String>();
            }
            missingWidgets.add(widgetName);

            widgetName = "View";
            node.setName(widgetName);
            factory = MathUtils.get("View");
            // Returns null only when the View type itself has no factory.
            if (factory == null) {
                return null;
            }
        }

        ooo0_2<View> widget = (ooo0_2<View>) factory.i(appContext);
        if (widget == null) {
            return null;
        }

        JSONObject attrs = node.getAttrs();
        String widgetText = node.getProps();
        String text = TemplateResolver.resolve(widgetText, templateData);
        widget.q(text);
        widget.e(widgetName);
        widget.ud(attrs);
        widget.i(node);
        // Reads templateTree, so this method needs a parse to have created the parser first.
        widget.fu(templateTree.getIndex());
        widget.i(config);
        widget.i(bindings);

        oo0O_2.oooo_2 holder;
        Iterator<String> it = attrs.keys();
        if (parent instanceof oo0O_2) {
            holder = ((oo0O_2) parent).w();
            widget.i((oo0O_2) parent);
        } else {
            holder = null;
        }
        while (it.hasNext()) {
            String key = it.next();
            String rawValue = attrs.optString(key);
            String value = TemplateResolver.resolve(rawValue, templateData);
            widget.i(key, value);
            if (holder != null) {
                holder.i(appContext, key, value);
            }
        }

        // Here the holder result is applied before the children are built, whereas buildWidgetTree
        // applies it after them.
        if (holder != null) {
            widget.i(holder.i());
        }
        if (widget instanceof oo0O_2) {
            List<TemplateParser.TemplateNode> children = node.getChildren();
            if (children == null || children.size() <= 0) {
                // RecyclerLayout 未指定 children 时的兼容逻辑：使用模板的子节点列表
                if (TextUtils.equals(widget.am(), "RecyclerLayout")) {
                    List<TemplateParser.TemplateNode> nodeList = templateTree.getChildren();
                    if (nodeList != null && nodeList.size() > 0) {
                        for (TemplateParser.TemplateNode childNode : nodeList) {
                            ooo0_2<View> child = buildWidgetTreeWithFallback(childNode, widget);
                            if (child != null && child.mw()) {
                                ((oo0O_2) widget).i(child);
                            }
                        }
                    }
                }
                // This early return also skips the rootWidget write, but the holder result was
                // already applied above.
                return widget;
            }
            if (TextUtils.equals(widget.am(), "Swiper")) {
                if (children.size() != 1) {
                    Log.e("UGTemplateEngine", "Swiper must be only one widget");
                }
            }
            for (TemplateParser.TemplateNode childNode : children) {
                ooo0_2<View> child = buildWidgetTreeWithFallback(childNode, widget);
                // The child filter differs from the strict build: a child is attached when pc() is
                // false, and lx() is passed along with it.
                if (child != null && !child.pc()) {
                    ((oo0O_2) widget).i(child, child.lx());
                }
            }
        }
        // As in buildWidgetTree, the outermost call writes this field last.
        rootWidget = widget;
        return widget;
    }

    /**
     * 根据给定的模板节点递归构建整个小部件树，并将其设为根小部件。
     *
     * @param node 开始构建小部件树的模板节点
     * @return 代表指定节点的构建小部件树
     */
    public ooo0_2<View> createRootWidget(TemplateParser.TemplateNode node) {
        // Uses the strict build; templateTree is needed only if a RecyclerLayout without children
        // appears in the tree.
        rootWidget = buildWidgetTree(node, null);
        return rootWidget;
    }
}
