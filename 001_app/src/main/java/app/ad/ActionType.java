/*
 * Ad trigger actions; toLowerName returns the lowercase constant name, e.g. "click".
 */
package app.ad;

public enum ActionType {
    CLICK, // 点击
    DRAW; // 绘制
    public String toLowerName() {
        return name().toLowerCase();
    }
}
