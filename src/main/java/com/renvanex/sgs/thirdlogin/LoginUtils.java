package com.renvanex.sgs.thirdlogin;

import android.util.Log;

public class LoginUtils {
    public static void initSdk()
    {
    }
    /**
     * Only the Facebook, LINE and Twitter platform ids are dispatched, to FBSdk, LineSdk and
     * TwitterSDK. Any other value is only logged, so the caller gets no callback for it.
     */
    public static void doLoginIn(int type)
    {
        switch (type) {
            case LoginConfig.PLATFORM_FB_ID:
                FBSdk.getInstance().doLoginIn();
                break;
            case LoginConfig.PLATFORM_LINE_ID:
                LineSdk.getInstance().doLoginIn();
                break;
            case LoginConfig.PLATFORM_TWITTER_ID:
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
            case LoginConfig.PLATFORM_FB_ID:
                FBSdk.getInstance().checkSSOLogin();
                break;
            case LoginConfig.PLATFORM_LINE_ID:
                LineSdk.getInstance().checkSSOLogin();
                break;
            case LoginConfig.PLATFORM_TWITTER_ID:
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
     * Only Facebook has an app to jump to. Every other type is only logged.
     */
    public static void goToApp(int type)
    {
        switch (type) {
            case LoginConfig.PLATFORM_FB_ID:
                FBSdk.getInstance().goToFacebookApp();
                break;
            default:
                Log.e("Login ERROR", "尚未定义改登录方式：type = " + type);
                break;
        }
    }


    /**
     * The classID that every login SDK sets in initSdk.
     */
    public static int getClassId() {
            return LoginConfig.CLASS_ID_EN;

    }
}
