/*
 * Sets actInstance and starts SdkHelper and ImagePicker in onCreate. It then forwards resume,
 * pause, destroy, saved state and activity results to them, so the helpers see the life cycle only
 * through these calls.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.obvivex.comlib.tools.ImagePicker;
import com.renvanex.sgs.SdkHelper;
import com.renvanex.sgs.thirdlogin.FBSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: it starts the SDK helpers and hands them its life cycle and results.
 */
public class AppActivity extends Cocos2dxActivity {
	public static AppActivity actInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actInstance = this;
		SdkHelper.init(this);
		ImagePicker.getInstance().init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkHelper.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// SdkHelper is torn down before super.onDestroy, while the activity is still intact.
		SdkHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SdkHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all three receivers whatever its request code, and each is left to
		// pick out its own.
		SdkHelper.onActivityResult(requestCode, resultCode, data);
		ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
		FBSdk.callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
