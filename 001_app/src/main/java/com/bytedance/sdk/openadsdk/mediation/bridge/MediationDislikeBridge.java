/*
 * Answers the dislike call codes 270032 and 270033 for a MediationAdDislike, the same codes that
 * AdDislikeBridge dispatches. Code 270033 wraps the caller's callback Bridge from slot 0 in a
 * DislikeCallbackBridge before installing it, so dislike events travel back as Bridge calls.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdDislike;

public class MediationDislikeBridge implements Bridge {

	private final MediationAdDislike dislike;
	
	private ValueSet values;

	public MediationDislikeBridge(MediationAdDislike listener) {
		dislike = listener;
		// The field is never reassigned, so values() returns this shared empty set.
		values = BridgeUtils.EMPTY_VALUES;
	}

	@Override
	public <T> T call(int type, ValueSet valueSet, Class<T> returnType) {
		// Without a dislike object every call is ignored and returns null; unknown codes are also
		// ignored.
		if(dislike == null){
			return null;
		}
		switch (type) {
			case 270033:
				DislikeCallbackBridge callbackBridge = new DislikeCallbackBridge(valueSet.objectValue(0, Bridge.class));
				dislike.setDislikeCallback(callbackBridge);
				break;
			case 270032:
				dislike.showDislikeDialog();
				break;

		}
		return null;
	}


	@Override
	public ValueSet values() {
		return values;
	}
}
