/*
 * Adapts an express ad to the Bridge protocol. call decodes positional arguments from the incoming
 * ValueSet and wraps any callback Bridges in proxy objects. It then forwards to abstract methods
 * that a subclass implements. Getter codes return their value cast to T, and action codes (binding
 * interaction views, setting or showing the dislike dialog) return null after running. values()
 * publishes one entry under key 268101 whose getter defers to getAdInfo(), and the set is built
 * once and cached.
 */
package com.bytedance.sdk.openadsdk.mediation.ad.bridge2;

import util.BridgeUtils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.common.bridge.remote.proxy.DislikeInteractionCallbackProxy;
import com.bytedance.sdk.openadsdk.core.stub.ad.DislikeDialogStub;
import com.bytedance.sdk.openadsdk.core.stub.ad.MediaViewStub;
import com.bytedance.sdk.openadsdk.mediation.ad.bridge.remote.proxy.AdInteractionListenerProxy;

import java.util.List;
import java.util.Map;

public abstract class ExpressAdBridge implements Bridge {

	private ValueSet cachedValues;

	@Override
	public <T> T call(int method, ValueSet valueSet, Class<T> returnType) {
		switch (method) {
			case 268011:{
				// Slot 0 holds the Activity and slot 1 the container ViewGroup. Slots 2, 3 and 4
				// are three raw Lists passed through in order as view lists. Slot 5 is the
				// caller's listener Bridge, wrapped in an AdInteractionListenerProxy.
				this.bindInteraction(
						valueSet.objectValue(0, Activity.class),
						valueSet.objectValue(1, ViewGroup.class),
						valueSet.objectValue(2, List.class),
						valueSet.objectValue(3, List.class),
						valueSet.objectValue(4, List.class),
						new AdInteractionListenerProxy(valueSet.objectValue(5, Bridge.class))
				);
				break;
			}
			case 268012:{
				// isReady is boxed to Boolean; the double price and the int image mode and ad
				// count below are boxed the same way.
				return (T)Boolean.class.cast(this.isReady());
			}
			case 268001:{
				return (T)this.getAdInfoText();
			}
			case 268002:{
				return (T)this.getRequestId();
			}
			case 268003:{
				return (T)this.getCreativeId();
			}
			case 268004:{
				return (T)this.getSource();
			}
			case 268006:{
				return (T)Double.class.cast(this.getPrice());
			}
			case 268005:{
				return (T)this.getSdkVersion();
			}
			case 268007:{
				return (T)this.getImageUrls();
			}
			case 268008:{
				return (T)this.getNetworkName();
			}
			case 268009:{
				return (T)Integer.class.cast(this.getImageMode());
			}
			case 268017: {
				this.setDislikeDialog(valueSet.objectValue(0, TTDislikeDialogAbstract.class));
				break;
			}
			case 268016:{
				// The Activity comes from slot 0, and the callback Bridge in slot 1 is wrapped in
				// a DislikeInteractionCallbackProxy before the subclass sees it.
				this.showDislike(
						valueSet.objectValue(0, Activity.class),
						new DislikeInteractionCallbackProxy(valueSet.objectValue(1, Bridge.class))
				);
				break;
			}
			case 268020:{
				return (T) this.getMediaView();
			}
			case 268010: {
				return (T)Integer.class.cast(getAdCount());
			}
			// Two codes pick between the getDislikeDialog overloads: 268018 passes an Activity
			// from slot 0, and 268019 passes an existing TTDislikeDialogAbstract from slot 0.
			case 268018: {
				return (T)this.getDislikeDialog(valueSet.objectValue(0, Activity.class));
			}
			case 268019: {
				return (T)this.getDislikeDialog(valueSet.objectValue(0, TTDislikeDialogAbstract.class));
			}
			case 268102:{
				// The result is an AdDislikeBridge, itself a Bridge, so the caller can drive it
				// with codes 270032 and 270033. Code 268103 also passes a Map taken from slot 1.
				return (T)this.getDislikeBridge(valueSet.objectValue(0, Activity.class));
			}
			case 268103:{
				return (T)this.getDislikeBridge(valueSet.objectValue(0, Activity.class), valueSet.objectValue(1, Map.class));
			}
			default:
				return null;
		}
		// Only the action cases that break reach this point, and they produce no result.
		return null;
	}

	@Override
	public ValueSet values() {
		if (cachedValues != null) {
			return cachedValues;
		}
		cachedValues = createDefaultValues();
		return cachedValues;
	}

	private ValueSet createDefaultValues(){
		BridgeUtils builder = BridgeUtils.create();
		// the ad info is resolved lazily when the value is read
		builder.putObject(268101, new ValueSet.ValueGetter<AdInfoBridge>() {
			@Override
			public AdInfoBridge get() {
				return getAdInfo();
			}
		});

		return builder.build();
	}

	public abstract boolean isReady();

	public abstract String getRequestId();

	public abstract String getCreativeId();

	public abstract String getSource();

	public abstract List<String> getImageUrls();

	public abstract int getAdCount();

	public abstract String getSdkVersion();

	public abstract double getPrice();

	public abstract String getAdInfoText();

	public abstract DislikeDialogStub getDislikeDialog(Activity activity);

	public abstract DislikeDialogStub getDislikeDialog(TTDislikeDialogAbstract dialog);

	public abstract String getNetworkName();

	public abstract int getImageMode();

	public abstract MediaViewStub getMediaView();

	public abstract AdInfoBridge getAdInfo();

	public abstract void setDislikeDialog(TTDislikeDialogAbstract tTDislikeDialog);

	public abstract void showDislike(Activity activity, DislikeInteractionCallbackProxy dislikeCallback);

	public abstract void bindInteraction(Activity activity, ViewGroup viewGroup, List<View> view, List<View> view1, List<View> view2, AdInteractionListenerProxy interactionListener);

	public abstract AdDislikeBridge getDislikeBridge(Activity activity);

	public abstract AdDislikeBridge getDislikeBridge(Activity activity, Map<String, Object> headers);
}
