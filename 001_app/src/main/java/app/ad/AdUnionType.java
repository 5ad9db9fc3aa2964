/*
 * Ad union kinds, with NO_VALUE as the unset default; toLowerName returns the constant name in
 * lowercase.
 */
package app.ad;

public enum AdUnionType {
    /**
     * 占位字段
     */
    NO_VALUE,
    /**
     * 激励广告联盟
     */
    AD_UNION_EXCITATION,
    /**
     * 插屏广告联盟
     */
    AD_UNION_INSERT,
    /**
     * 信息流广告联盟
     */
    AD_UNION_FEED,
    /**
     * 视频 draw
     */
    AD_UNION_DRAW;

    public String toLowerName() {
        return name().toLowerCase();
    }
}
