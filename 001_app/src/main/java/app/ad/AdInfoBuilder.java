/*
 * Collects ad settings through chained setters that each return this, and build turns the current
 * values into a new AdInfo. Unset values default to zero for ID and duration, empty strings for
 * url and name, NO_VALUE for position and union type, and CLICK for the action. build does not
 * reset any field, so a reused builder starts the next ad from the earlier settings.
 */
package app.ad;

public class AdInfoBuilder {
    /**
     * 广告位 ID
     */
    private long adId = 0;
    /**
     * 广告位曝光位置
     */
    private AdPosition position = AdPosition.NO_VALUE;
    /**
     * 广告联盟类型
     */
    private AdUnionType adUnionType = AdUnionType.NO_VALUE;
    /**
     * 跳转路由
     */
    private String url = "";
    private long duration = 0;
    /**
     * 广告名字
     */
    private String name = "";
    /**
     * 广告触发动作
     */
    private ActionType actionType = ActionType.CLICK;

    public AdInfoBuilder setAdId(long adId) {
        this.adId = adId;
        return this;
    }

    public AdInfoBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public AdInfoBuilder setPosition(AdPosition position) {
        this.position = position;
        return this;
    }

    public AdInfoBuilder setAdUnionType(AdUnionType adUnionType) {
        this.adUnionType = adUnionType;
        return this;
    }

    public AdInfoBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Each call creates a separate AdInfo from the fields as they are now.
     */
    public AdInfo build() {
        return new AdInfo(adId, name, url, adUnionType, position, actionType, duration);
    }

    public AdInfoBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public AdInfoBuilder setActionType(ActionType actionType) {
        this.actionType = actionType;
        return this;
    }
}
