/*
 * Loads a remote JSON ad configuration on a background thread into shared static fields, then
 * shows ads with a weighted fallback. init first records the first-run time in preferences and
 * counts video files. It then fetches the config, fills the switch flags, optimisation limits and
 * versionTag, may turn ads off by exclusion, and builds adList through parseAdItem. Every outcome
 * of that work ends in exactly one onInitDone call. showAd hands an item to XkAdSystemShower and,
 * on failure, recurses into a backup chosen by pickWeighted, so each listener path ends in the
 * caller's onProceed.
 */
package ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yyc.xk.fragment.myvideoview;

public class AdManager {
	/**
	 * Stays null until init meets a non-empty 广告列表 array, and each such init replaces it with a
	 * new list.
	 */
	public static List<AdItem> adList;
	
	/**
	 * Set true only after every entry of the ad list parsed; any fetch or parse failure sets it
	 * false.
	 */
	public static boolean initSuccess = false;
	public static Long optimizeTime = 0L;
	public static int optimizeCount = 0;
	/**
	 * Epoch milliseconds of the first init ever, read from and written to preferences so it
	 * survives restarts.
	 */
	public static Long firstInitTime = 0L;
	
	/**
	 * Number of files under myapp.videoPath accepted by myvideoview.isVideoFile.
	 */
	public static int videoCount = 0;
	
	public static void showAd(final AppCompatActivity activity, final AdItem adItem, final AdCallback callback){
	    new XkAdSystemShower().notifyFallback(activity, adItem, new XkAdSystemShower.AdResultListener(){   
            @Override
            public void onClosed() {
                callback.onProceed();
            }

            @Override
            public void onFailed() {
                List<AdItem> backups = adItem.backups;
                // The recursion goes one level deeper per layer of nested backups and stops at an
                // item without backups, where the flow simply proceeds.
                if(backups!=null&&backups.size()>0){
                    AdItem bItem = pickWeighted(adItem.backups);
                    showAd(activity, bItem, callback);
                }else{
                    callback.onProceed();
                } 
            }
        });
	}
	
	public static void init(final Activity activity, final InitCallback callback){
	    SharedPreferences sp = myapp.getContext().getSharedPreferences("星空广告系统", Context.MODE_PRIVATE);
	    firstInitTime = sp.getLong("首次初始化时间", 0);
		
	    // Zero means the key was absent, so this is the first run; the current time is stored once
	    // and kept afterwards.
	    if(firstInitTime<=0){
	        firstInitTime = System.currentTimeMillis();
	        myapp.getContext().getSharedPreferences("星空广告系统", Context.MODE_PRIVATE).edit().putLong("首次初始化时间", firstInitTime).apply();
		}
		{
			// Reset before counting so repeated init calls do not accumulate.
			videoCount = 0;
			File videoDir = new File(myapp.videoPath);
			if(videoDir.exists()){
				File[] files = videoDir.listFiles();
				for(int i=0;files!=null&&i<files.length;i++){
				    if(myvideoview.isVideoFile(files[i])){
					    videoCount ++;	
					}
				}
			}
		}
	    	
	    // Network and parsing run off the caller's thread, so onInitDone is invoked on this worker
	    // thread, not the UI thread.
	    new Thread(new Runnable(){
				@Override
				public void run(){
					String adLink = "http://ad.host.example/ad_system_v6.json";
					try {
						String json = myapp.getHttpText(adLink);
						try{
						    JSONObject jsonObject = new JSONObject(json);
						    
						    myapp.uphost=jsonObject.optString("uphost","");
						    
							// Missing keys fall back to these defaults, so ads stay off unless the
							// config turns them on.
							adsEnabled = jsonObject.optBoolean("开启广告", false);
							adSwitchEnabled = jsonObject.optBoolean("广告开关有效", true);
							adPromptEnabled = jsonObject.optBoolean("广告提示", true);
							
							optimizeTime = jsonObject.optLong("广告优化时间", 0);
							optimizeCount = jsonObject.optInt("广告优化数量", 0);
							
							//获取版本号与渠道
							{
							    try {
									PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
									// versionName and channel joined by a hyphen; if the package
									// lookup fails, versionTag keeps its previous value.
									versionTag = info.versionName + "-" + myapp.qd;
								} catch (PackageManager.NameNotFoundException e) {
									
								}
							}
							// This check must follow the versionTag step above. An exact match of
							// versionTag turns ads off, while the rest of the config still loads.
							JSONArray exclusionList = jsonObject.optJSONArray("排除");
							if(exclusionList!=null&&exclusionList.length()>0){
									for(int i=0;i<exclusionList.length();i++){
										String exclusion = exclusionList.optString(i, "");
										if(exclusion.equals(versionTag)){
											adsEnabled = false;
											break;
										}
									}
								}
							//解析广告列表
							{
								JSONArray adArray = jsonObject.optJSONArray("广告列表");
								if(adArray!=null&&adArray.length()>0){
									try{
										adList = new ArrayList<>();
    									for(int i=0;i<adArray.length();i++){           		
    										// getJSONObject throws for an entry that is not an
    										// object, which routes to the failure branch below.
    										adList.add(parseAdItem(adArray.getJSONObject(i)));
    									}
										initSuccess = true;
     									TalkingDataSDK.onEvent(activity, "星空广告系统初始化成功", 0, null);
										callback.onInitDone();
									}catch(JSONException e){
									    initSuccess = false;
                                        TalkingDataSDK.onEvent(activity, "星空广告系统初始化解析失败", 0, null);
										callback.onInitDone();
									}
								}else{
								    initSuccess = false;
                                    TalkingDataSDK.onEvent(activity, "星空广告系统初始化解析失败", 0, null);  
								    callback.onInitDone();
								}
							}
						}catch(JSONException e){
						    initSuccess = false;
	                        TalkingDataSDK.onEvent(activity, "星空广告系统初始化解析失败", 0, null);
							callback.onInitDone();           
						}
				}catch(Exception err){
				    initSuccess = false;
					TalkingDataSDK.onEvent(activity, "星空广告系统初始化获取失败", 0, null);
					callback.onInitDone();
				}
			}
		}).start();
	}
	
	/**
	 * Missing keys get defaults: weight 10 and interval 0. The method recurses into 补量 so backups
	 * can nest to any depth, and backups stays unset when that array is absent or empty.
	 */
	public static AdItem parseAdItem(JSONObject jsonObject) throws JSONException{
		AdItem adItem = new AdItem();
 		adItem.id=jsonObject.optString("id", "0");
		adItem.type=jsonObject.optString("广告类型", "0"); 
        adItem.weight=jsonObject.optInt("权重", 10);
        adItem.interval=(float)jsonObject.optDouble("间距", 0);  
        JSONArray backupArray = jsonObject.optJSONArray("补量");
		if(backupArray!=null&&backupArray.length()>0){
        	adItem.backups = new ArrayList<>();
		    for(int i=0;i<backupArray.length();i++){
                adItem.backups.add(parseAdItem(backupArray.getJSONObject(i)));
            }
		}
		return adItem;
	}
	
	/**
	 * Weighted random choice where items with weight zero or below are skipped; if the total is
	 * zero the first item is returned, and an empty list throws. With weights 10, 0, 30 the sum is
	 * 40. A draw of 0.5 gives index 20, which passes the first item (20 is not below 10, leaving
	 * 10), skips the zero weight and lands on the third because 10 is below 30.
	 */
	public static AdItem pickWeighted(List<AdItem> adItems){
		if(adItems.size()==1){  
		    return adItems.get(0);
		}
		
		long weightSum = 0;
		for(AdItem adItem:adItems){
			if(adItem.weight>0){
			    weightSum += adItem.weight;
			}
		}
		if(weightSum<=0){
		    return adItems.get(0);
		}
		
		Random random = new Random(System.currentTimeMillis());
		long index = (long)(random.nextDouble()*weightSum);
		for(AdItem adItem:adItems){
			if(adItem.weight>0){
			    if(index<adItem.weight){
			        return adItem;
			    }
			    index -= adItem.weight;
			}
		}
		return adItems.get(adItems.size()-1);
	}
	
	/**
	 * Proceeds at once without showing anything; onAdComplete is not called.
	 */
	public static void skipAd(final AppCompatActivity activity, final AdCallback callback){        
		callback.onProceed();
	}
	
	public static boolean adsEnabled = false;

	public static boolean adSwitchEnabled = true;
	public static boolean adPromptEnabled = true;
	
	public static String versionTag = "";
	
	/**
	 * onProceed signals the caller to continue after an ad closes, fails with no backups left, or
	 * is skipped.
	 */
	public static interface AdCallback{
		
		public void onProceed();
		
		public void onAdComplete();
	}
	
	public static interface InitCallback{
	    public void onInitDone();	
	}
}
