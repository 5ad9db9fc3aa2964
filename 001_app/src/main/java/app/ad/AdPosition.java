/*
 * Ad exposure positions; NO_VALUE marks unset, toLowerName returns the lowercase constant name.
 */
package app.ad;

public enum AdPosition {
    /**
     * 占位字段
     */
    NO_VALUE,
    /**
     * 视频单列流
     */
    VIDEO_CELL,
    VIDEO_HEAD,
    /**
     * 直播单列流
     */
    LIVE_CELL,
    /**
     * 视频直播信息流弹窗
     */
    LIVE_CARD;

    public String toLowerName() {
        return name().toLowerCase();
    }
}
