/*
 * Connects a banner ad to an underlying bridge in both directions. The show, hide and
 * show-in-activity requests first run the base-class handling, then forward the banner container
 * under key 20060 to the inherited bridge with their own call codes. Incoming call codes are
 * turned into callbacks on the banner listener held in the inherited ad field. Events flagged as
 * preload go instead to pendingAd, and price codes read or write the inherited price.
 */
package com.bytedance.msdk.core.bridge;

import util.BridgeUtils;

import android.app.Activity;
import android.view.ViewGroup;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.msdk.api.ad.listener.banner.BannerPreloadListener;
import com.bytedance.msdk.internal.AdapterContext;
import com.bytedance.msdk.internal.ad.AdController;
import com.bytedance.msdk.internal.ad.BannerAdListener;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;

/**
 * 说明：banner类型聚合回调包装类
 */
public class BannerBridge extends BaseBridgeAdapter {
    /**
     * Casts the inherited ad on each use. A null ad passes through, which is why every caller
     * checks for null first.
     */
    private BannerAdListener getBannerAd() {
        return (BannerAdListener) ad;
    }

    /**
     * Receives the show, close, click and open events that arrive flagged as preload; they are
     * dropped unless it implements BannerPreloadListener.
     */
    private AdController pendingAd;

    public BannerBridge(AdapterContext context) {
        super(context);
    }

    @Override
    public String getRequestId() {
        // Prefers the String the bridge returns for code 8147 and falls back to the base class
        // only when no bridge is set, so a null from the bridge is returned as is.
        if (bridge != null) {
            return bridge.call(8147, null, String.class);
        }
        return super.getRequestId();
    }

    @Override
    public void showBanner(ViewGroup bannerView) {
        // The base handling runs before the bridge call, so without a bridge only the base
        // handling happens.
        super.showBanner(bannerView);
        if (bridge != null) {
            BridgeUtils bridgeUtils = BridgeUtils.create();
            bridgeUtils.add(20060, bannerView);
            bridge.call(6152, bridgeUtils.build(), Void.class);
        }
    }

    @Override
    public void hideBanner(ViewGroup bannerView) {
        super.hideBanner(bannerView);
        if (bridge != null) {
            BridgeUtils bridgeUtils = BridgeUtils.create();
            bridgeUtils.add(20060, bannerView);
            bridge.call(6153, bridgeUtils.build(), Void.class);
        }
    }

    /**
     * 检测广告是否可用
     */
    @Override
    public MediationConstant.AdIsReadyStatus checkReadyStatus() {
        // The helper receives both the ad context and the bridge, which may be null.
        return com.bytedance.msdk.core.bridge.mediation.ReadyStatusHelper.getReadyStatus(getAdContext(), bridge);
    }


    @Override
    public void showBannerInActivity(ViewGroup bannerView, Activity activity) {
        super.showBannerInActivity(bannerView, activity);
        if (bridge != null) {
            BridgeUtils bridgeUtils = BridgeUtils.create();
            bridgeUtils.add(20060, bannerView);
            // The activity goes in the same ValueSet as the container, so the bridge gets both in
            // one call.
            bridgeUtils.add(20033, activity);
            bridge.call(6154, bridgeUtils.build(), Void.class);
        }
    }

    @Override
    public <T> T call(int type, ValueSet valueSet, Class<T> cls) {
        // Every branch ends by returning null except 8143, which returns the price, and 1074,
        // which returns the activity when a listener exists; cls is never consulted, so the caller
        // must ask for the matching type.
        if (type == 8143) {
            // getPrice yields a double that is boxed as Double before the unchecked cast, so a
            // caller expecting another class fails at its own assignment.
            return (T) (Double) getPrice();
        } else if (type == 1009) {
            // 20040 marks a callback for the preloaded ad
            final boolean isPreLoad = valueSet != null && valueSet.booleanValue(20040, false);
            if (isPreLoad) {
                if (pendingAd instanceof BannerPreloadListener) {
                    ((BannerPreloadListener) pendingAd).onAdShow();
                }
            } else {
                if (getBannerAd() != null) {
                    getBannerAd().onAdShow();
                }
            }
        } else if (type == 1017) {
            if (getBannerAd() != null) {
                // Without a ValueSet the listener still gets an AdError, with code 0 and an empty
                // message.
                int errCode = 0;
                String errMsg = "";
                if (valueSet != null) {
                    errCode = valueSet.intValue(8014, 0);
                    errMsg = valueSet.stringValue(8015);
                }
                getBannerAd().onAdShowFail(new com.bytedance.msdk.api.AdError(errCode, errMsg));
            }
        } else if (type == 1011) {
            final boolean isPreLoad = valueSet != null && valueSet.booleanValue(20040, false);
            final int errorCode = valueSet != null ? valueSet.intValue(8552) : 0;
            if (isPreLoad) {
                if (pendingAd instanceof BannerPreloadListener) {
                    ((BannerPreloadListener) pendingAd).onAdClosed(2);
                }
            } else {
                // Both the preload and the normal path report the close with the same value 2.
                if (getBannerAd() != null) {
                    getBannerAd().onAdClosed(2);
                }
            }
        } else if (type == 1008) {
            final boolean isPreLoad = valueSet != null && valueSet.booleanValue(20040, false);

            if (isPreLoad) {
                if (pendingAd instanceof BannerPreloadListener) {
                    ((BannerPreloadListener) pendingAd).onAdClicked();
                }
            } else {
                if (getBannerAd() != null) {
                    getBannerAd().onAdClicked();
                }
            }

        } else if (type == 1019) {
            final boolean isPreLoad = valueSet != null && valueSet.booleanValue(20040, false);
            final int errorCode = valueSet != null ? valueSet.intValue(8552) : 0;
            if (isPreLoad) {
                if (pendingAd instanceof BannerPreloadListener) {
                    ((BannerPreloadListener) pendingAd).onAdOpened(1);
                }
            } else {
                // Both paths report the open with the same value 1.
                if (getBannerAd() != null) {
                    getBannerAd().onAdOpened(1);
                }
            }
        } else if (type == 1074) {
            if (getBannerAd() != null) {
                // Without a listener control falls through to the final return, so the caller gets
                // null.
                return (T) (getBannerAd().getActivity());
            }
        } else if (type == 1073) {
            if (getBannerAd() != null && valueSet != null) {
                boolean isSuccess = valueSet.booleanValue(8428);
            }
        } else if (type == 1072) {
            if (getBannerAd() != null) {
                getBannerAd().onVideoPause();
            }
        } else if (type == 1071) {
            if (getBannerAd() != null) {
                getBannerAd().onVideoStart();
            }
        } else if (type == 6159) {
            if (getBannerAd() != null) {
                getBannerAd().onRenderSuccess();
            }
        } else if (type == 1051) {
            if (getBannerAd() != null) {
                getBannerAd().onVideoResume();
            }
        } else if (type == 1052) {
            if (getBannerAd() != null) {
                getBannerAd().onVideoComplete();
            }
        } else if (type == 6156) {
            if (getBannerAd() != null) {
                getBannerAd().onVideoError();
            }
        }
        else if(type  == 8111){
            // Stores the bridge-supplied price so later 8143 calls return it; for example, 12.5
            // under key 8016 makes getPrice answer 12.5.
            double  price = (double) valueSet.doubleValue(8016);
            setPrice(price);
        }
        return null;
    }
}
