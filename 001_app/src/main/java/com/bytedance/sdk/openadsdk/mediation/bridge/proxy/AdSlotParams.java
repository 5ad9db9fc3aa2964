/*
 * Wraps an ad slot's ValueSet for reading and also converts a MediationAdBase slot into a ValueSet
 * keyed by numeric codes. On the reading side, getSlotId reads the code id at 8260029 and
 * getAdInfo looks up an ad-info Bridge, first under 8260028 and then under 260026. On the writing
 * side, toValueSetWithId copies each slot getter into a builder, then finds a ValueSet among the
 * slot's own fields by reflection so that its inner bridge and IMediationAdSlot object travel
 * along, and finally appends the code id when one is given.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.proxy;

import bridge.BridgeUtils;

import android.text.TextUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.core.proxy.model.MediationAdBase;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;

import java.lang.reflect.Field;

public class AdSlotParams extends MediationAdBase {

    private final ValueSet values;

    public AdSlotParams(ValueSet values) {
        super(values);
        // A null argument is swapped for the empty value set here, while the superclass still
        // receives the original argument.
        this.values = values != null ? values : BridgeUtils.EMPTY_VALUES;
    }

    public ValueSet getValueSet() {
        return values;
    }

    public String getSlotId() {
        return values == null ? null : values.objectValue(8260029, String.class);
    }

    /**
     * Key 8260028 is the one toValueSetWithId writes, so a set produced there is found first;
     * otherwise the lookup falls back to 260026. Any error from the fallback read is swallowed and
     * gives null.
     */
    private static Bridge findBridge(ValueSet values) {
        Bridge bridge = null;
        if (values != null) {
            bridge = (Bridge) values.objectValue(8260028, Bridge.class);
        }
        if (bridge == null) {
            try {
                bridge = (Bridge) values.objectValue(260026, Bridge.class);
            } catch (Throwable throwable) {}
        }
        return bridge;
    }

    public MediationAdInfo getAdInfo() {
        Bridge adInfoBridge = findBridge(values);
        // Returns null when neither key holds a bridge.
        return adInfoBridge != null ? new MediationAdInfo(adInfoBridge) : null;
    }

    public static final ValueSet toValueSet(MediationAdBase slot) {
        // Same as toValueSetWithId with no code id, so key 8260029 is left out.
        return toValueSetWithId(slot, null);
    }

    public static final ValueSet toValueSetWithId(MediationAdBase slot, String codeId) {
        final BridgeUtils builder = BridgeUtils.builder();
        // A null slot gives an empty built set rather than null.
        if (slot == null) {
            return builder.build();
        }
        builder.putString(260001, slot.getCodeId());
        builder.putString(260002, slot.getUserId());
        builder.putString(260003, slot.getMediaExtra());
        builder.putString(260004, slot.getUserData());
        builder.putBoolean(260005, slot.isSupportDeepLink());
        builder.putInt(260006, slot.getImageWidth());
        builder.putInt(260007, slot.getImageHeight());
        // Image size is stored twice, under the 2600xx keys and under the short keys 7 and 8;
        // express size likewise, with width at 10 and height at 9.
        builder.putInt(7, slot.getImageWidth());
        builder.putInt(8, slot.getImageHeight());
        builder.putFloat(260008, slot.getExpressWidth());
        builder.putFloat(260009, slot.getExpressHeight());
        builder.putFloat(10, slot.getExpressWidth());
        builder.putFloat(9, slot.getExpressHeight());
        builder.putBoolean(260010, slot.isExpressAd());
        builder.putBoolean(260011, slot.isAutoPlay());
        builder.putInt(2600012, slot.getAdCount());
        builder.putString(260013, slot.getRewardName());
        builder.putString(260014, slot.getExtraInfo());
        builder.putInt(260015, slot.getOrientation());
        builder.putInt(260016, slot.getNativeAdType());
        builder.putObject(260017, slot.getExtraData());
        builder.putInt(260018, slot.getRewardAmount());
        builder.putString(260019, slot.getBidAdm());
        builder.putInt(260020, slot.getAdType());
        builder.putString(260021, slot.getExt());
        builder.putString(260022, slot.getAdId());
        builder.putObject(260023, slot.getCustomData());
        ValueSet temp = null;
        // locate the ValueSet held by the slot instance
        try {
            // Only fields declared on the slot's runtime class are scanned, not inherited ones; if
            // several hold a ValueSet, the last one in reflection order wins. A reflection failure
            // ends the scan and keeps whatever was found up to that point.
            for (Field filed : slot.getClass().getDeclaredFields()) {
                filed.setAccessible(true);
                if (filed.get(slot) instanceof ValueSet) {
                    temp = (ValueSet) filed.get(slot);
                }
                filed.setAccessible(false);
            }
        } catch (Exception ignore) {
        }
        // Without a found ValueSet, keys 8260028 and 260027 are not written at all. The bridge
        // comes from findBridge, so it may have been stored under either key of the inner set.
        if (temp != null) {
            final Bridge bridge = findBridge(temp);
            builder.putObject(8260028, bridge);
            builder.putObject(260027, temp.objectValue(260027, IMediationAdSlot.class));
        }
        builder.putString(260024, slot.getLinkedId());
        builder.putInt(260025, slot.getDurationSlotType());
        builder.putFloat(260008, slot.getExpressWidth());
        // A null or empty code id is skipped, so the key is written only for a real id.
        if (!TextUtils.isEmpty(codeId)) {
            builder.putString(8260029, codeId);
        }
        return builder.build();
    }

    public static ValueSet withSlotId(ValueSet values, String slotId) {
        // Copies the given values into a builder and overwrites key 260022, the same key
        // toValueSetWithId fills from getAdId.
        final BridgeUtils builder = BridgeUtils.from(values);
        builder.putString(260022, slotId);
        return builder.build();
    }

}
