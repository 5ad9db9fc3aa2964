/*
 * Holds one ad's settings: ID, name, jump route, union type, exposure position, trigger action and
 * duration. All are set once in the constructor and read through getters, with no setters.
 * AdInfoBuilder supplies a default for any value left unset.
 */
package app.ad;

/**
 * 一个 AdInfo 对应一个广告
 */
public class AdInfo {

    /**
     * 广告位 ID
     */
    private long adId;
    /**
     * 跳转路由
     */
    private String url;
    /**
     * 广告位曝光位置
     */
    private AdPosition position;
    /**
     * 广告联盟类型
     */
    private AdUnionType adUnionType;
    /**
     * 广告名字
     */
    private String name;
    /**
     * Stored as passed; the code gives it no unit or range check.
     */
    private long duration;
    /**
     * 广告触发动作
     */
    private ActionType actionType;

    /**
     * Argument order differs from field order, since name comes before url. AdInfoBuilder.build
     * passes its values in this same order.
     */
    public AdInfo(long adId, String name, String url, AdUnionType adUnionType, AdPosition position, ActionType actionType,
                  long duration) {
        this.adId = adId;
        this.name = name;
        this.url = url;
        this.adUnionType = adUnionType;
        this.position = position;
        this.actionType = actionType;
        this.duration = duration;
    }

    public long getAdId() {
        return adId;
    }

    public String getUrl() {
        return url;
    }

    public AdPosition getPosition() {
        return position;
    }

    public AdUnionType getAdUnionType() {
        return adUnionType;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public ActionType getActionType() {
        return actionType;
    }
}
