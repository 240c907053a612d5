/*
 * Adapts the Facebook login SDK to the LoginSdk event scheme: one instance registers itself with
 * the shared LoginManager, whose results reach onSuccess, onCancel or onError through
 * callbackManager. Those handlers and checkSSOLogin fill mToken, mUserId and mName, and the cb
 * methods turn them into JSON events that they hand to callBackResult. When no cached Profile
 * exists, getLoginInfo fetches the id and name with an asynchronous Graph request. The isCheckSSO
 * flag then decides whether that answer is reported as a check_session event or as a login event.
 */
package com.renvanex.sgs.thirdlogin;

import android.os.Bundle;
import android.util.Log;

import com.renvanex.sgs.Qh360SdkHelper;
import com.obvivex.comlib.CommUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FBSdk extends LoginSdk implements FacebookCallback<LoginResult>{
	
	private static FBSdk instance;
	private static LoginManager mLoginManager = LoginManager.getInstance(); //Facebook登录
	/**
	 * Public so the host activity can pass activity results to it; without that, the login
	 * callbacks here do not run.
	 */
	public static CallbackManager callbackManager = CallbackManager.Factory.create();

	/**
	 * Cached by isValied, onSuccess, checkSSOLogin and getLoginInfo, and read by the cb methods
	 * when they build events.
	 */
	private String mToken = "";
	private String mUserId = "";
	private String mName = "";

	/* 检查自动登录使用 */
	private boolean isCheckSSO = false;
	private boolean isLogin  =  false;

	public static FBSdk getInstance() {
		if (null == instance) {
			instance = new FBSdk();
		}
		return instance;
	}

	/**
	 * Meant to run once through getInstance; each construction registers another login callback on
	 * the shared LoginManager.
	 */
	public FBSdk() {
		init(Qh360SdkHelper.sActivity);
		mLoginManager.registerCallback(callbackManager, this);
	}

	@Override
	protected void initSdk() {
		this.platform = LoginConfig.PLATFORM_FB_ID;
		this.classID = LoginConfig.CLASS_ID_EN;
	}

	@Override
	public void doLoginIn() {
		// Cleared so that a later getLoginInfo answer is reported as a login, not as a session
		// check.
		isCheckSSO = false;
		// A still-valid token is logged out first, which also emits a logout event, before the
		// same public_profile login starts.
		if(isValied()){
			doLoginOut();
			mLoginManager.logInWithReadPermissions(Qh360SdkHelper.sActivity,
				Arrays.asList("public_profile"));
		}else{
			mLoginManager.logInWithReadPermissions(Qh360SdkHelper.sActivity,
				Arrays.asList("public_profile"));
		}
	}


	@Override
	public void doLoginOut() {
		mLoginManager.logOut();
		cbLogout();
	}

	@Override
	public void checkSSOLogin() {
		// Three outcomes: an invalid token gives a logout plus check_session false; a cached
		// Profile gives check_session true at once; otherwise the answer comes later from
		// getLoginInfo.
		if(!isValied()){
			doLoginOut();
			cbSessionInValid(false);
		}else{
			isLogin  = true;
			Profile profile = Profile.getCurrentProfile();
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(profile != null ){
				mName = profile.getName();
				cbSessionInValid(true);
			}else{
				isCheckSSO = true;
				getLoginInfo(accessToken);
			}
		}
	}

	@Override
	public boolean isLogined() {
		return isLogin;
	}

	/**
	 * Returns false for a missing or expired token; a valid one also refreshes mToken and mUserId.
	 */
	public boolean isValied(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null && !accessToken.isExpired()){
			mToken = accessToken.getToken();
			mUserId = accessToken.getUserId();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * facebook 成功，失败 回调
	 */
	@Override
	public void onSuccess(LoginResult result) {
		Log.d("FBSdk", "FaceBook login success");

		if (result != null) {
			AccessToken accessToken = result.getAccessToken();
			// Right after login the Profile can still be null; then a third_login_check event goes
			// out first and the Graph request completes the login later.
			Profile profile = Profile.getCurrentProfile();

			if (accessToken != null) {
				isLogin = true;
				mToken = accessToken.getToken();
				if (profile != null) {
					mName = profile.getName();
					mUserId = profile.getId();
					cbLoginSucceed();
				}else{
					cbStartLoginCheck();
					getLoginInfo(accessToken);
				}
			} else {
				cbLoginFailed("登录失败，返回为空");
			}
		} else {
			cbLoginFailed("登录失败，返回为空");
		}
	}

	@Override
	public void onCancel() {
		Log.d("FBSdk", "FaceBook user cancel");
		cbLoginCancel();
	}

	@Override
	public void onError(FacebookException e) {
		Log.d("FBSdk", "FaceBook login error");
		// Logs out before reporting, so a logout event comes before the error; with the Facebook
		// app installed the error is error_code 5, otherwise error_code 2.
		doLoginOut();
		if(isInstalledFacebook()){
			cbNeedRelogin(e.getMessage());
		}else{
			cbLoginFailed(e.getMessage());
		}
	}

	//登录成功回调
	public void cbLoginSucceed(){
		// Login events are named QQWX_login whatever the platform; callBackResult adds the
		// platform field.
		JSONObject result = new JSONObject();
		try {
			result.put("name", "QQWX_login");
			result.put("success", true);
			result.put("token", mToken);
			result.put("openId", mUserId);
			result.put("nickname", mName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackResult(result);
	}

	//登录失败回调
	public void cbLoginFailed(String errorStr){
		// error_code 2 means failure, 1 a cancel and 5 a needed relogin.
		JSONObject result = new JSONObject();
		try {
			result.put("name", "QQWX_login");
			result.put("success", false);
			result.put("error_code", 2);
			result.put("error_msg", errorStr);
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
		}catch (JSONException e) {
			e.printStackTrace();
		}
		callBackResult(result);
	}

	public void cbNeedRelogin(String errorStr){
		JSONObject result = new JSONObject();
		try {
			result.put("name", "QQWX_login");
			result.put("success", false);
			result.put("error_code", 5);
			result.put("error_msg", errorStr);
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
			// Token and openId go out only for a valid session; nickname is sent either way.
			if(isValid){
				result.put("openId", mUserId);
				result.put("token", mToken);
			}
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
		}catch (JSONException e) {
			e.printStackTrace();
		}
		callBackResult(result);
	}



	public void getLoginInfo( AccessToken accessToken ) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						// A null object means the request failed; the same isCheckSSO flag then
						// picks check_session false or a login failure.
						if (object != null) {
							mUserId = object.optString("id");
							mName = object.optString("name");
							if(isCheckSSO){
								cbSessionInValid(true);
							}else{
								cbLoginSucceed();
							}
						} else {
							if(isCheckSSO){
								cbSessionInValid(false);
							}else{
								cbLoginFailed("用户信息获取失败");
							}
						}
					}
				});

		Bundle parameters = new Bundle();
		// Many fields are requested, but the callback above reads only id and name.
		parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public void goToFacebookApp() {
		if (Qh360SdkHelper.sActivity != null) {
			CommUtils.goToApp(Qh360SdkHelper.sActivity, "com.facebook.katana");
		}
	}

	public boolean isInstalledFacebook() {
		if (Qh360SdkHelper.sActivity != null) {
			return CommUtils.checkApkExist(Qh360SdkHelper.sActivity, "com.facebook.katana");
		}
		return false;
	}
}
