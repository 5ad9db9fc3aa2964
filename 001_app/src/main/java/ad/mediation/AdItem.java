/*
 * A plain holder with no logic; backups nests further entries of the same shape.
 */
package ad.mediation;

import java.util.List;

/**
 * One entry of the ad config's "广告列表", as AdManager.parseAdItem reads it, with its "补量" fallbacks.
 */
public class AdItem {
    public String id;
    public String type;
    public int weight;
    public float interval;
    public List<AdItem> backups;
    // 广告位 id 与关闭按钮的边距，由展示广告的代码读取
    public String codeId;
    public float marginDp;
}
