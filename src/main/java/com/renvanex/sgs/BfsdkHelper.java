/*
 * Connects the game to the AnalyticsHWSdk analytics library and to Bugly crash reporting, with the
 * Cocos2d-x activity kept in the shared sActivity. init stores that activity, works out the game
 * version and initialises the analytics SDK with it before recording the launch. The version is
 * the higher of the downloaded update's flist and the flist packed in the APK. Each event overload
 * logs through StatisticsData and forwards to AnalyticsHWSdk. "StandardEvent" calls are instead
 * routed through mHandler, which builds login or register records. onExcuteFailure reports
 * failures to SdkHelper as JSON on the GL thread.
 */
package com.renvanex.sgs;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obvivex.analyticshwsdk.AnalyticsEvent;
import com.obvivex.analyticshwsdk.AnalyticsHWSdk;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.utils.PSNative;
import org.json.JSONException;
import org.json.JSONObject;

public class BfsdkHelper {

  public static Cocos2dxActivity sActivity;
  public static AnalyticsEvent.LoginInfo info;

  public static void init(Cocos2dxActivity activity) {
    sActivity = activity;
  
    // getVersion() opens the APK assets through sActivity, so the assignment above must come
    // first.
    String version = BfsdkHelper.getVersion();
    Log.i("BfsdkHelper", "version=="+version);
    AnalyticsHWSdk.init(sActivity, version);
    
    PSNative.getOpenUDID();
    StatisticsData.getInstance().gameLauch(sActivity);
  }
  
  
  /**
   * A missing file gives null, which getVersionMax treats as absent.
   */
  public static String getVersion(String path) {	
		if (new File(path).exists()) {						
			try {				
				return getVersion(new FileReader(path));			
			} catch (FileNotFoundException e) {}		
		}		
		return null;	
	}	
  /**
   * Returns the quoted text from the first line of the form ["version"] = "…", or null if no line
   * matches or reading fails. For example, the line ["version"] = "1.2.3", yields 1.2.3. The
   * reader is closed on every path.
   */
  public static String getVersion(Reader freader) {	    
      BufferedReader br = null;	    
      String line = null;	    
      String version = null;	    
      try {	    	
          br = new BufferedReader(freader);	    	
          Matcher m = null;	        
          while((line=br.readLine()) != null) {	    		
          	m = Pattern.compile("\\[\"version\"\\]\\s*=\\s*\"(.*?)\"").matcher(line);	    		
          	if(m.find()) {	    			
          		version = m.group(1);	    			
          		break;				
          	}	    	
          }	    
      } catch (FileNotFoundException e) {	    	
      	e.printStackTrace();	    
      } catch (IOException e) {	    	
      	e.printStackTrace();	    
      } finally {	    	
      	try {	    		
      		freader.close();	    		
      		br.close();			
  		} catch (IOException e) {				
  			e.printStackTrace();			
  		}	    	
      }	        
      return version;	
  }
  /**
   * Compares dot-separated parts as integers: "1.10" beats "1.9", and "1.2.1" beats "1.2". Returns
   * version1 when every part matches. If one side is null or empty, the other is returned as is. A
   * non-numeric part throws NumberFormatException.
   */
  public static String getVersionMax(String version1,String version2) {
		if(version1 == null || version2 == null || version1.isEmpty() || version2.isEmpty()) {
			if(version1 == null || version1.isEmpty()) {
				return version2;
			} else if(version2 == null || version2.isEmpty()) {
				return version1;
			} else {
				return "";
			}
		} else {
			String[] strs1 = version1.split("\\.");
			String[] strs2 = version2.split("\\.");
			
			int length = strs1.length > strs2.length ? strs1.length : strs2.length;
			for(int i=0; i < length; i++) {
				if(i >= strs1.length) {
					return version2;
				} else if(i >= strs2.length) {
					return version1;
				} else {
					if(Integer.parseInt(strs1[i]) > Integer.parseInt(strs2[i])) {
						return version1;
					} else if(Integer.parseInt(strs1[i]) < Integer.parseInt(strs2[i])) {
						return version2;
					}
				}
			}
			
			return version1;
		}
	}
  /**
   * Example: an update flist at 1.2.10 and an APK flist at 1.2.9 give "1.2.10". When only one file
   * yields a version, that version is returned, and with neither the result is null.
   */
  public static String getVersion() {	
  	String versionIn = getVersion(Cocos2dxHelper.getCocos2dxWritablePath() + "/upd/flist");
  	String versionOut = null;
  	InputStream fin = null;
  	try {
  		AssetManager mgr = sActivity.getResources().getAssets();
  		// This path is read from the assets packed in the APK, while versionIn comes from the
  		// writable upd directory.
  		fin = mgr.open("res/flist"); // apk里的
  		versionOut = getVersion(new InputStreamReader(fin,"UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {					
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {				
				e.printStackTrace();			
			}		
		}
  	return getVersionMax(versionIn, versionOut);
	}
  public static void event(String event) {
    StatisticsData.getInstance().pt("event:"+event);
    AnalyticsHWSdk.onEvent(sActivity,event);
  }

  public static void event(String event, String param) {
    StatisticsData.getInstance().pt("event:"+event+" | label:"+param);
    AnalyticsHWSdk.onEvent(sActivity, event, param);
  }

  /**
   * A null or empty param is dropped. A "StandardEvent" carries its label in its message's data,
   * where mHandler reads it.
   */
  public static void event(String event, String label, String param) {
    if (param == null) return;
    if (param.length() == 0) return;
    StatisticsData.getInstance().pt("event:"+event+" | label:"+label+" | param:"+param);

    // Not sent to AnalyticsHWSdk here: param travels as the message object and the label in its
    // Bundle, and mHandler builds the record from them.
    if (event.equals("StandardEvent")) {
      try {
          Message messageData = new Message();
          messageData.what = 1;
          messageData.obj = param;
          messageData.getData().putString("label", label);
          mHandler.sendMessage(messageData);
      }
      catch (Exception e) {
        e.printStackTrace();
    }
    } else {
      // param must be a JSON object; its top-level keys become event properties. If parsing fails,
      // the method returns without sending anything.
      Map<String,Object> properties = new HashMap<String, Object>();
      try {
        JSONObject jsonparam = new JSONObject(param);
        Iterator it = jsonparam.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            properties.put(key, jsonparam.get(key));
        }
        String areaName = "";
        String playerName = "";
        String level = "";
        // Event "59" also needs areaName, playerName and level keys. If any of them is missing,
        // getString throws, the catch returns, and the event is not sent.
        if(event.equals("59")) {
        	areaName = jsonparam.getString("areaName");
        	playerName = jsonparam.getString("playerName");
        	level = jsonparam.getString("level");
        	StatisticsData.getInstance().pt("第三方渠道：areaName="+areaName+",role="+playerName+",grade="+level);
        }
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      AnalyticsHWSdk.onEvent(sActivity, event, label, properties);
    }
  }
  
  /**
   * The same version string goes to both the analytics environment and the crash reporter, so
   * their reports agree.
   */
  public static void setAppVersion(String versionName){
	  Log.i("BfsdkHelper", "更新数据采集sdk版本号versionName="+versionName);
	  AnalyticsHWSdk.setEnvironment(sActivity, versionName);
	  
	  // 同步设置崩溃上报使用的版本号
      CrashReport.setAppVersion(sActivity, versionName);
  }
  
  /**
   * Delivers {"name", "success": false, "code", "msg"} on the GL thread, the same route
   * AlipayHelper uses for results.
   */
  public static void onExcuteFailure(final String name, final int code, final String msg) {
    sActivity.runOnGLThread(new Runnable() {
      @Override
      public void run() {
        StatisticsData.getInstance().pt("name:"+name+" | code:"+code+" | msg:"+msg);
        try {
          JSONObject json = new JSONObject();
          json.put("name", name);
          json.put("success", false);
          json.put("code", code);
          json.put("msg", msg);
          SdkHelper.onExcuteResult(json.toString());
        } catch(JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Like AlipayHelper's handler, this one binds to the Looper of the thread that initialises the
   * class. A label other than the two handled here is ignored. A missing JSON key throws
   * JSONException, which is caught, and no record is sent.
   */
  public static Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 1:
	            try {
	                String labelName = msg.getData().getString("label");
	                if(labelName.equals("登录事件")) {
	                	JSONObject logininfo = new JSONObject((String) msg.obj);
	                	// The login record is kept in the static info field, while the register
	                	// branch uses a local object.
	                	info = new AnalyticsEvent.LoginInfo();
	                	info.type = 0;
	                	info.user.userType = logininfo.getString("userType");
	                	// An empty userType is replaced with a fixed default before the record is
	                	// sent.
	                	if(TextUtils.isEmpty(info.user.userType)) {
	                		info.user.userType = "示例平台";
	                	}
	                	info.user.userName = logininfo.getString("userName");
	                	info.user.areaName = logininfo.getString("areaName");
	                	info.failReason = logininfo.getString("failReason");
	                	StatisticsData.getInstance().pt("登录事件：logininfo="+logininfo);
	                	AnalyticsEvent.setLoginTimeRecord();
	                	AnalyticsEvent.onLogin(sActivity, info);
	                } else if(labelName.equals("注册事件")) {
	                	JSONObject registerInfo = new JSONObject((String) msg.obj);
	                	AnalyticsEvent.RegisterInfo info = new AnalyticsEvent.RegisterInfo();
	                	info.user.userType = registerInfo.getString("userType");
	                	if(TextUtils.isEmpty(info.user.userType)) {
	                		info.user.userType = "示例平台";
	                	}
	                	info.user.userName = registerInfo.getString("userName");
	                	StatisticsData.getInstance().pt("注册事件：RegisterInfo="+registerInfo);
	                	AnalyticsEvent.onRegister(sActivity, info);
	                }
	            }
	            catch (JSONException e) {
	              e.printStackTrace();
	            }
	            break;
	        }
	    }
	};
}
