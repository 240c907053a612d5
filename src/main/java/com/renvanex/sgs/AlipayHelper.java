/*
 * Runs an Alipay payment and reports its outcome to the game as JSON. init stores the activity,
 * which pay and the handler both use, so it must come first. pay runs PayTask on a new thread and
 * posts the raw result string to mHandler with what = 1. The handler splits it with PayResult,
 * then builds the JSON on the GL thread and passes it to SdkHelper.onExcuteResult.
 */
package com.renvanex.sgs;

import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayHelper {

  private static Cocos2dxActivity sActivity;

  public static void init(Cocos2dxActivity activity) {
    sActivity = activity;
  }

  /**
   * The payment runs on its own thread, and only its result string is handed back through
   * mHandler.
   */
  public static void pay(final String orderInfo) {
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        String result = new PayTask(sActivity).pay(orderInfo, true);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        mHandler.sendMessage(msg);
      }
    };
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  /**
   * A Handler built with no arguments binds to the Looper of the thread that initialises this
   * class, so the class must first be touched on a thread that has one.
   */
  private static Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: {
          PayResult payResult = new PayResult((String) msg.obj);
          final String resultInfo = payResult.getResult();
          final String memo = payResult.getMemo();
          final String resultStatus = payResult.getResultStatus();

          // The JSON is built and delivered on the GL thread, carrying status, memo and result
          // under the name "alipay".
          sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
              try {
                JSONObject json = new JSONObject();
                json.put("name", "alipay");
                json.put("resultStatus", resultStatus);
                json.put("memo", memo);
                json.put("result", resultInfo);
                SdkHelper.onExcuteResult(json.toString());
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
          break;
        }
      }
    }
  };

}
