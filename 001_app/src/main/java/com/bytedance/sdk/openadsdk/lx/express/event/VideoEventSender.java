/*
 * Forwards video-ad playback events to a Bridge, sending each under its own fixed code from 152101
 * to 152107 with arguments packed by slot index. VideoAdBridge decodes the same codes and slots
 * into ExpressVideoAdListener callbacks, so the two must change together.
 */
package com.bytedance.sdk.openadsdk.lx.express.event;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;

public class VideoEventSender {
    /**
     * Never null, because a null constructor argument is replaced by BridgeUtils.EMPTY_BRIDGE.
     */
    private final Bridge bridge;

    public VideoEventSender(Bridge bridge) {
        if (bridge == null) {
            bridge = BridgeUtils.EMPTY_BRIDGE;
        }
        this.bridge = bridge;
    }

    /**
     * 视频广告暂停播放
     */
    public void videoAdPaused() {
        BridgeUtils builder = BridgeUtils.create(0);
        // Events without arguments send an empty value set, so only the code tells the receiver
        // which event happened.
        bridge.call(152104, builder.build(), Void.class);
    }

    /**
     * 视频广告继续播放
     */
    public void videoAdContinued() {
        BridgeUtils builder = BridgeUtils.create(0);
        bridge.call(152105, builder.build(), Void.class);
    }

    /**
     * 视频加载回调
     */
    public void videoLoad() {
        BridgeUtils builder = BridgeUtils.create(0);
        bridge.call(152101, builder.build(), Void.class);
    }

    /**
     * 视频播放完成回调
     */
    public void videoAdComplete() {
        BridgeUtils builder = BridgeUtils.create(0);
        bridge.call(152107, builder.build(), Void.class);
    }

    /**
     * 视频开始播放时回调
     */
    public void videoAdStartPlay() {
        BridgeUtils builder = BridgeUtils.create(0);
        bridge.call(152103, builder.build(), Void.class);
    }

    /**
     * 视频出错
     *
     * @param winCode  错误码
     * @param errorExtra 错误信息
     */
    public void videoError(int winCode, int errorExtra) {
        BridgeUtils builder = BridgeUtils.create(2);
        builder.putInt(0, winCode);
        builder.putInt(1, errorExtra);
        // VideoAdBridge reads slot 0 as the error code and slot 1 as the extra code.
        bridge.call(152102, builder.build(), Void.class);
    }

    /**
     * 视频播放进度回调
     *
     * @param progress 当前进度
     * @param duration 总进度
     */
    public void progressUpdate(long progress, long duration) {
        BridgeUtils builder = BridgeUtils.create(2);
        builder.putLong(0, progress);
        builder.putLong(1, duration);
        // Both values are sent as longs, for example progress 5000 and duration 15000. The
        // receiver passes them on unchanged and does not check one against the other.
        bridge.call(152106, builder.build(), Void.class);
    }
}
