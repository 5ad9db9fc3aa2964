/*
 * Lifecycle callbacks a rendered view receives, from showing and data updates through child
 * attachment to destruction.
 */
package app.animation;

import org.json.JSONObject;

public interface ViewCallback {
    void onShow();

    void onCancel();

    void setVisible(boolean visibility);

    void onDataChanged(JSONObject json);

    void onFinish();

    void onRefresh();

    void onChildAttached(WidgetNode node);

    void onDestroy();
}
