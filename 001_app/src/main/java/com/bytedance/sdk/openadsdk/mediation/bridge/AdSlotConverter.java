/*
 * Converts ad slot settings between an AdSlot and the ValueSet form passed across the Bridge
 * boundary. convertAdSlot reads each field from a fixed numeric key into an AdSlot.Builder.
 * toValueSet goes the other way: it starts from the base converter's value set and adds the
 * mediation slot on top.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.core.proxy.slot.BaseAdSlotConverter;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;

public class AdSlotConverter extends BaseAdSlotConverter {

    public static AdSlot convertAdSlot(ValueSet value){
        AdSlot.Builder builder = new AdSlot.Builder();
        // A null ValueSet is tolerated: no setter runs, and the result is an AdSlot with the
        // builder's defaults.
        if(value != null){
            // The setters run in chain order, so when two keys feed the same setter the later one
            // wins; here the code id read from key 260002 is replaced by the value under key
            // 260004.
            builder.setAdId(value.stringValue(260001))
                    .setCodeId(value.stringValue(260002))
                    .setExt(value.stringValue(260003))
                    .setCodeId(value.stringValue(260004))
                    .setIsAutoPlay(value.booleanValue(260005))
                    .setImageAcceptedSize(value.intValue(260006), value.intValue(260007))
                    .setExpressViewAcceptedSize(value.floatValue(260008), value.floatValue(260009))
                    .setSupportDeepLink(value.booleanValue(260010))
                    .setAdCount(value.intValue(2600012))
                    .setMediaExtra(value.stringValue(260013))
                    .setUserID(value.stringValue(260014))
                    .setExternalABVid(value.objectValue(260017, int[].class))
                    .setAdloadSeq(value.intValue(260018))
                    .setPrimeRit(value.stringValue(260019))
                    .setAdType(value.intValue(260020))
                    .withBid(value.stringValue(260021))
                    .setUserData(value.stringValue(260022))
                    .setAdLoadType(value.objectValue(260023, TTAdLoadType.class))
                    .setMediationAdSlot(value.objectValue(260027, IMediationAdSlot.class))
                    .setOrientation(value.intValue(260015))
                    .setRewardName(value.objectValue(260024, String.class))
                    .setRewardAmount(value.intValue(260025));

            // Render control is a flag with no argument, so it is switched on only when key 260011
            // reads true; otherwise the builder is left untouched.
            if(value.booleanValue(260011)){
                builder.supportRenderControl();
            }
        }
        return builder.build();
    }

    public static final ValueSet toValueSet(AdSlot adSlot){
        // copyOf starts from the base conversion, so all of its entries carry over before anything
        // is added.
        BridgeUtils builder = BridgeUtils.copyOf(BaseAdSlotConverter.convertToValueSet(adSlot));
        if(adSlot != null && adSlot.getMediationAdSlot() != null){
            // The mediation slot is stored wrapped in a MediationAdSlotBridge under key 8260028.
            // This step is skipped when the AdSlot or its mediation part is null, and then the set
            // holds only the base entries.
            builder.putObject(8260028, new MediationAdSlotBridge(adSlot.getMediationAdSlot()));
        }
        return builder.build();
    }

}
