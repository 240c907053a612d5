/*
 * Wraps the Twitter Kit login flow behind the shared LoginSdk callbacks as a lazily created
 * singleton. doLoginIn clears any active session and then starts TwitterAuthClient.authorize,
 * whose result only arrives once the host activity forwards onActivityResult with REQUEST_CODE.
 * Successful logins and session checks copy token, secret, user id and name into the instance
 * fields and set isLogin. Every outcome is reported as a JSONObject through callBackResult, with a
 * "name" key telling the receiver which kind of result it is.
 */
package com.renvanex.sgs.thirdlogin;

import android.content.Intent;
import android.util.Log;

import com.renvanex.sgs.Qh360SdkHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;

public class TwitterSDK extends LoginSdk {
    private static TwitterSDK instance;
    private static String API_KEY = "YOUR_TWITTER_API_KEY";
    private static String API_SECRET_KEY = "YOUR_TWITTER_API_SECRET";
    private TwitterAuthClient twitterAuthClient;
    /**
     * Cached credentials, refreshed by a successful authorize, by checkSSOLogin and as a side
     * effect of isValied; they start empty.
     */
    private String mToken = "";
    private String mUserId = "";
    private String mName = "";
    private String mSecret = "";
    /**
     * Tracks login state on its own, apart from the SDK session. It becomes true only after
     * authorize success or a valid checkSSOLogin and false only in cbLogout; isLogined returns it.
     */
    private boolean isLogin = false;
    /**
     * onActivityResult forwards only results carrying this request code to the auth client.
     */
    public static final int REQUEST_CODE = 140;

    public static TwitterSDK getInstance() {
        if (instance == null) {
            instance = new TwitterSDK();
        }
        return instance;
    }

    /**
     * Reads Qh360SdkHelper.sActivity, so that activity must be set before the first getInstance
     * call.
     */
    public TwitterSDK() {
        init(Qh360SdkHelper.sActivity);

        TwitterConfig config = new TwitterConfig.Builder(Qh360SdkHelper.sActivity)
                .twitterAuthConfig(new TwitterAuthConfig(API_KEY, API_SECRET_KEY))
                .build();
        // Twitter must be initialized before TwitterAuthClient is constructed, because the client
        // reads the core instance that initialize sets up.
        Twitter.initialize(config);
        twitterAuthClient = new TwitterAuthClient();
    }

    @Override
    protected void initSdk() {
        this.platform = LoginConfig.PLATFORM_TWITTER_ID;
        this.classID = LoginConfig.CLASS_ID_EN;
    }

    @Override
    public void doLoginIn() {


        // An existing valid session is cleared first. That also fires the logout callback, so the
        // receiver sees a logout before the login result.
        if (isValied())
        {
            doLoginOut();
        }
        try{
            twitterAuthClient.authorize(Qh360SdkHelper.sActivity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {

                    // String.valueOf turns a null token or user id into the text "null", so in
                    // practice only a null name or secret sends the flow to cbStartLoginCheck.
                    String token = String.valueOf(result.data.getAuthToken().token);
                    String userId = String.valueOf(result.data.getUserId());
                    String name =  result.data.getUserName();
                    String sec = result.data.getAuthToken().secret;


                    if (token != null && userId != null && name != null && sec != null)
                    {
                        mToken = token;
                        mUserId = userId;
                        mName =name;
                        mSecret = sec;
                        isLogin = true;
                        cbLoginSucceed();
                    }
                    else
                    {
                        cbStartLoginCheck();
                    }
                }

                @Override
                public void failure(TwitterException e) {
                    // Passes the exception message and its hashCode as the SDK error code.
                    cbLoginFailed(e.getMessage(),e.hashCode());
                }
            });

        }
        catch (Exception e)
        {
            // Covers exceptions thrown while starting authorize, as distinct from the asynchronous
            // failure callback. It reports an empty message and code 0.
            cbLoginFailed("",0);
        }

    }

    @Override
    public void doLoginOut() {
        try{
               // Errors while clearing the session are only printed; cbLogout still runs, so
               // isLogin is always cleared and a logout result is always sent.
               SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
               if (sessionManager != null) {
                   sessionManager.clearActiveSession();
               }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        cbLogout();
    }

    @Override
    public void checkSSOLogin() {
        // isValied also refreshes the cached credentials from the active session when it finds
        // one.
        if (!isValied())
        {
            System.out.println("Line checkSSOLogin token过期");
            doLoginOut();
            // On an invalid session the receiver gets two results: the logout from doLoginOut,
            // then check_session with success false.
            cbSessionInValid(false);
            return;
        }

        // The session is read again here. A null at this point sends success false even though
        // isValied just passed.
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null)
        {
            mToken = session.getAuthToken().token;
            mUserId = String.valueOf( session.getUserId());
            mName = session.getUserName();
            mSecret = session.getAuthToken().secret;
            isLogin = true;
            cbSessionInValid(true);
        }
        else
        {
            cbSessionInValid(false);
        }
    }

    @Override
    public boolean isLogined() {
        return isLogin;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are only logged and not passed to the auth client.
        if (requestCode == REQUEST_CODE) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.e("ERROR", "Twitter Login Unsupported Request");
        }
    }

    public boolean isValied() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null)
        {
            mToken = session.getAuthToken().token;
            mUserId = String.valueOf( session.getUserId());
            mName = session.getUserName();
            mSecret = session.getAuthToken().secret;

            // Valid only when all four values are non-null. The fields are overwritten even when
            // this returns false.
            return !(mToken == null || mUserId == null || mName == null || mSecret == null);
        }
        return false;
    }

    /**
     * A JSONException while building the object is only printed, and the object built so far is
     * still sent.
     */
    public void cbLoginSucceed(){
        JSONObject ret = new JSONObject();
        try {
            ret.put("name", "QQWX_login");
            ret.put("success", true);
            ret.put("token",mToken);
            ret.put("token_secret",mSecret);
            ret.put("openId", mUserId);
            ret.put("nickname", mName);
            ret.put("platform", this.platform);

        } catch (org.json.JSONException e1) {
            e1.printStackTrace();
        }
        callBackResult(ret);
    }

    public void cbLoginFailed(String errMsg,int errCode){
        JSONObject result = new JSONObject();
        try {
            result.put("name", "QQWX_login");
            result.put("success", false);
            // error_code 2 marks a failure and 1, in cbLoginCancel, a cancel; a success result
            // carries no error_code.
            result.put("error_code", 2);
            result.put("error_msg", errMsg);
            result.put("error_sdkcode", errCode);
            result.put("platform", this.platform);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    public void cbLoginCancel(){
        JSONObject result = new JSONObject();
        try {
            result.put("name", "QQWX_login");
            result.put("success", false);
            result.put("error_code", 1);
            result.put("platform", this.platform);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    /**
     * Carries only the name, with no platform or credentials; it is sent when authorize succeeds
     * with a null name or secret.
     */
    public void cbStartLoginCheck(){
        JSONObject result = new JSONObject();
        try {
            result.put("name", "third_login_check");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    public void cbLogout(){
        // Clears the flag before reporting, so LoginUtils.doLoginOut, which picks a platform by
        // isLogined, no longer picks Twitter.
        isLogin = false;
        JSONObject result = new JSONObject();
        try {
            result.put("name", "QQWX_logout");
            result.put("success",false);
            result.put("platform",this.platform);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    /**
     * Credentials are added only for a valid session; an invalid one sends just name, success and
     * platform.
     */
    public void cbSessionInValid(boolean isValid){
        JSONObject result = new JSONObject();
        try {
            result.put("name","check_session");
            result.put("success",isValid);
            result.put("platform", this.platform);
            if (isValid)
            {
                result.put("nickname",mName);
                result.put("openId",mUserId);
                result.put("token",mToken);
                result.put("token_secret",mSecret);
            }

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

}
