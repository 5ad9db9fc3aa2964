/*
 * Records a node's type, its owning ooo0_2 widget and a data length, all set through setters; only
 * the data length can be read back.
 */
package app.animation;

public class WidgetNode {
    private int dataLength;

    public void setType(String type) {
        this.type = type;
    }

    public void setOwner(com.bytedance.adsdk.ugeno.ud.ooo0_2 widget) {
        this.owner = widget;
    }

    private String type;
    private com.bytedance.adsdk.ugeno.ud.ooo0_2 owner;

    public void setDataLength(int lineLen) {
        this.dataLength = lineLen;
    }

    public int getDataLength() {
        return dataLength;
    }
}
