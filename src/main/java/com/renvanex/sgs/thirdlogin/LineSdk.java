/*
 * Adapts the LINE login SDK to the LoginSdk event scheme. The single instance builds a static
 * LineApiClient for CHANNEL_ID. doLoginIn starts the login activity with REQUEST_CODE, and the
 * host must pass the matching result into onActivityResult, which dispatches to onSuccess,
 * onCancel or onError. isValied and checkSSOLogin call the client synchronously and cache the
 * token, user id and name. The cb methods build JSON events carrying platform from that cache and
 * send them through callBackResult.
 */
package com.renvanex.sgs.thirdlogin;

import android.content.Intent;
import android.util.Log;

import com.renvanex.sgs.Qh360SdkHelper;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LineSdk extends LoginSdk {
    /**
     * Used both for the API client and for the login intent, so the two refer to one channel.
     */
    private static String CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    public static final int REQUEST_CODE = 1653348198; //line login callback
    /**
     * Static and rebuilt on each constructor run; isValied, checkSSOLogin and doLoginOut all use
     * it.
     */
    private static LineApiClient lineApiClient;
    private static LineSdk instance;

    private String mToken = "";
    private String mUserId = "";
    private String mName = "";

    /* 检查自动登录使用 */
    private boolean isCheckSSO = false;
    private boolean isLogin  =  false;

    public static LineSdk getInstance() {
        if (null == instance) {
            instance = new LineSdk();
        }
        return instance;
    }

    public LineSdk() {
        init(Qh360SdkHelper.sActivity);

        // Create LINE API client
        lineApiClient = new LineApiClientBuilder(Qh360SdkHelper.sActivity, CHANNEL_ID).build();
    }

    @Override
    protected void initSdk() {
        this.platform = LoginConfig.PLATFORM_LINE_ID;
        this.classID = LoginConfig.CLASS_ID_EN;
    }

    @Override
    public void doLoginIn() {
        // An existing valid session is logged out, emitting a logout event, before the new login
        // screen starts.
        if(isValied()){
            doLoginOut();
        }
        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(Qh360SdkHelper.sActivity, CHANNEL_ID,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build()
            );
            Qh360SdkHelper.sActivity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            Log.e("LINE LOGIN ERROR",e.toString());
            // A failure to build or start the intent is reported as error_code 2 with an empty
            // message and sdk code 0.
            cbLoginFailed("", 0);
        }
    }

    @Override
    public void doLoginOut() {
        lineApiClient.logout();
        // The logout event is sent whatever lineApiClient.logout returned.
        cbLogout();
    }

    @Override
    public void checkSSOLogin() {
        // isValied may refresh the token. An invalid token yields a logout plus check_session
        // false. A valid one re-reads the token and profile and reports check_session true, or
        // false when no profile comes back.
        if(!isValied()){
            System.out.println("Line checkSSOLogin token过期");
            doLoginOut();
            cbSessionInValid(false);
        }else{
            isLogin  = true;
            // Reads the client's current token, which isValied may just have refreshed.
            mToken = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
            LineProfile profile =  lineApiClient.getProfile().getResponseData();
            if(profile != null){
                mUserId = profile.getUserId();
                mName = profile.getDisplayName();
                System.out.println("Line checkSSOLogin Sucess");
                cbSessionInValid(true);
            }else{
                cbSessionInValid(false);
            }
        }
    }

    @Override
    public boolean isLogined() {
        return isLogin;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are logged and ignored, so the host can forward every
        // activity result here.
        if (requestCode != REQUEST_CODE) {
            Log.e("ERROR", "Line Login Unsupported Request");
            return;
        }

        final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        // Only SUCCESS and CANCEL get their own handler; every other response code goes to onError
        // with the result's error data.
        switch (result.getResponseCode()) {
            case SUCCESS:
                this.onSuccess(result);
                break;
            case CANCEL:
                this.onCancel();
                break;
            default:
                this.onError(result.getErrorData());
                break;
        }
    }

    public boolean isValied(){

        // Verifies the current token and, if that fails, tries one refresh; either success caches
        // the token and user id, and only a failed refresh returns false.
        if(lineApiClient.verifyToken().isSuccess()){
            // Save AccessToken
            mToken = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
            mUserId = lineApiClient.getProfile().getResponseData().getUserId();
            return true;
        }else{
            if (lineApiClient.refreshAccessToken().isSuccess()) {
                mToken = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                mUserId = lineApiClient.getProfile().getResponseData().getUserId();
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * line 成功，失败 回调
     */
    public void onSuccess(LineLoginResult result) {
        if (result != null) {
            Log.d("LineSdk", "Line  login success");

            LineAccessToken accessToken = result.getLineCredential().getAccessToken();
            if (accessToken != null) {
                isLogin = true;
                // Save AccessToken
                mToken = accessToken.getTokenString();

                // The profile comes with the login result; when it is null only a
                // third_login_check event is sent, and no profile request follows here.
                LineProfile profile =result.getLineProfile();
                if (profile != null) {
                    mUserId = profile.getUserId();
                    mName = profile.getDisplayName();
                    cbLoginSucceed();
                }else{
                    cbStartLoginCheck();
                }
            } else {
                cbLoginFailed("", 0);
            }
        } else {
            cbLoginFailed("", 0);
        }
    }

    public void onCancel() {
        Log.d("LineSdk", "Line user cancel");
        // Cancelling also logs out, so the caller sees a logout event before the cancel event.
        doLoginOut();
        cbLoginCancel();
    }

    public void onError(LineApiError e) {
        Log.d("LineSdk", "Line login error");
        doLoginOut();
        // error_msg carries the error's toString and error_sdkcode its hashCode.
        cbLoginFailed(e.toString(), e.hashCode());
    }

    //登录成功回调
    public void cbLoginSucceed(){
        JSONObject result = new JSONObject();
        try {
            result.put("name", "QQWX_login");
            result.put("success", true);
            result.put("token", mToken);
            result.put("openId", mUserId);
            result.put("nickname", mName);
            // callBackResult sets platform again with the same value.
            result.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    //登录失败回调
    public void cbLoginFailed(String errorStr, int extraCode){
        JSONObject result = new JSONObject();
        try {
            result.put("name", "QQWX_login");
            result.put("success", false);
            result.put("error_code", 2);
            result.put("error_msg", errorStr);
            // Holds the extra code passed in, for example 0 from doLoginIn or onSuccess.
            result.put("error_sdkcode", extraCode);
            result.put("platform", platform);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    //取消登录回调
    public void cbLoginCancel(){
        JSONObject result = new JSONObject();
        try {
            result.put("name", "QQWX_login");
            result.put("success", false);
            result.put("error_code", 1);
            result.put("platform", platform);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    //开始登录后状态检查
    public void cbStartLoginCheck(){
        JSONObject result = new JSONObject();
        try {
            result.put("name", "third_login_check");
            result.put("platform", platform);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    //登出回调
    public void cbLogout() {
        isLogin  = false;
        JSONObject result = new JSONObject();
        try {
            result.put("name", "QQWX_logout");
            result.put("success", false);
            result.put("platform", platform);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }

    //session is invalid
    public void cbSessionInValid(boolean isValid) {
        JSONObject result = new JSONObject();
        try {
            result.put("name", "check_session");
            result.put("success", isValid);
            result.put("nickname", mName);
            result.put("platform", platform);
            // openId and token are included only when the session is valid.
            if(isValid){
                result.put("openId", mUserId);
                result.put("token", mToken);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        callBackResult(result);
    }
}
