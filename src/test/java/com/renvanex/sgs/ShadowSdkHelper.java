package com.renvanex.sgs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Keeps what reached the engine's native result calls; tests clear it before use. */
@Implements(SdkHelper.class)
public class ShadowSdkHelper {
	public static final List<String> results = new ArrayList<String>();

	@Implementation
	protected static void onExcuteResult(String result) {
		results.add(result);
	}

	@Implementation
	protected static void onExcuteHandlerResult(int handlerId, String result) {
		results.add(handlerId + ":" + result);
	}
}
