/*
 * Routes permission callbacks for a CheckOBBActivity to its matching methods, acting only on
 * request code 1, which equals PermissionsManager.STORAGE; any other code is ignored.
 */
package org.cocos2dx.lua;

import android.content.Intent;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.AnnotationWrapper;

public class CheckOBBActivity$$PermissionsProxy implements  AnnotationWrapper.PermissionsProxy<CheckOBBActivity> {
  @Override
  public void startSyncRequestPermissionsMethod(CheckOBBActivity source) {
    Permissions4M.requestPermission(source, "null", 0);
  }

  @Override
  public void granted(CheckOBBActivity source, int requestCode) {
    if (requestCode==1) {
      source.granted(1);
    }
  }

  @Override
  public void denied(CheckOBBActivity source, int requestCode) {
    if (requestCode==1) {
      source.denied(1);
    }
  }

  @Override
  public void rationale(CheckOBBActivity source, int requestCode) {
  }

  @Override
  public boolean customRationale(CheckOBBActivity source, int requestCode) {
    // Returning true reports that the rationale was handled here by source.rationale, which shows
    // the storage dialog; every other code returns false.
    if (requestCode!=1) return false;
    source.rationale(requestCode);
    return true;
  }

  @Override
  public void intent(CheckOBBActivity source, int requestCode, Intent fromSetting) {
    if (requestCode==1) {
      source.nonRationale(requestCode,fromSetting);
    }
  }
}
