package com.renvanex.sgs.thirdlogin;

import android.util.Log;

public class LoginUtils {
    public static void initSdk()
    {
    }
    /**
     * Only types 3, 4 and 5 are dispatched, to FBSdk, LineSdk and TwitterSDK. Any other value is
     * only logged, so the caller gets no callback for it.
     */
    public static void doLoginIn(int type)
    {
        switch (type) {
            case 3:
                FBSdk.getInstance().doLoginIn();
                break;
            case 4:
                LineSdk.getInstance().doLoginIn();
                break;
            case 5:
                TwitterSDK.getInstance().doLoginIn();
                break;
            default:
                Log.e("Login ERROR", "尚未定义改登录方式：type = " + type);
                break;
        }
    }

    /**
     * Only the first SDK that reports a login is logged out, checked in the order FBSdk, LineSdk,
     * TwitterSDK. A later getInstance runs only if the earlier SDKs are not logged in.
     */
    public static void doLoginOut()
    {

        if (FBSdk.getInstance().isLogined()) {
            FBSdk.getInstance().doLoginOut();
        }
        else if (LineSdk.getInstance().isLogined()){
            LineSdk.getInstance().doLoginOut();
        }
        else if (TwitterSDK.getInstance().isLogined()){
            TwitterSDK.getInstance().doLoginOut();
        }
    }

    public static void checkSSOLogin(int type)
    {
        System.out.println("checkSSOLogin");
        switch (type) {
            case 3:
                FBSdk.getInstance().checkSSOLogin();
                break;
            case 4:
                LineSdk.getInstance().checkSSOLogin();
                break;
            case 5:
                TwitterSDK.getInstance().checkSSOLogin();
                break;
            default:
                Log.e("Login ERROR", "尚未定义改登录方式：type = " + type);
                break;
        }
    }
    public static void goToFacebookApp()
    {
        FBSdk.getInstance().goToFacebookApp();
    }

    /**
     * Only type 3 has an app to jump to. Every other type is only logged.
     */
    public static void goToApp(int type)
    {
        switch (type) {
            case 3:
                FBSdk.getInstance().goToFacebookApp();
                break;
            default:
                Log.e("Login ERROR", "尚未定义改登录方式：type = " + type);
                break;
        }
    }


    /**
     * 4 matches the classID that TwitterSDK sets in initSdk.
     */
    public static int getClassId() {
            return 4;

    }
}
