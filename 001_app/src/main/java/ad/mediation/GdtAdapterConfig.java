/*
 * Starts the GDT ad SDK as a custom network for the ByteDance mediation layer. Once the SDK
 * starts, it reports success and then applies the user's stored personalized-ad preference.
 */
package ad.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.Map;

public class GdtAdapterConfig extends MediationCustomInitLoader {
    @Override
    public void initializeADN(Context context, MediationCustomInitConfig customInitConfig, Map<String, Object> extraObject) {
        GDTAdSdk.initWithoutStart(myapp.getContext(), customInitConfig.getAppId());
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                //SDK 初始化成功
                callInitSuccess();
                // Success has already been reported to mediation when this runs. A stored true, or
                // a missing value because the default is true, passes 0 to setPersonalizedState,
                // and a stored false passes 1.
                SharedPreferences sp = context.getSharedPreferences("yyc", Context.MODE_PRIVATE);
                if(sp.getBoolean("个性化广告",true)){
                    GlobalSetting.setPersonalizedState(0);
                }else {
                    GlobalSetting.setPersonalizedState(1);
                }
            }
            @Override
            public void onStartFailed(Exception e) {
                //SDK 初始化失败
            }
        });
    }

    @Override
    public String getNetworkSdkVersion() {
        // A fixed string that is reported to mediation as the network SDK version.
        return "4.630.1500";
    }
}
