// Stand-in for the GDT ad SDK's rewarded video ad (com.qq.e.ads.rewardvideo.RewardVideoAD), a vendor SDK that is not
// in the project. The app only declares a field of this type and never makes one.
package com.qq.e.ads.rewardvideo;

public class RewardVideoAD {
}
