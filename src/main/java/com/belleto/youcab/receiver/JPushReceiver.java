/*
 * Handles JPush broadcasts: each one first starts the push PushService, logs every extra, and then
 * branches on the intent action. A registration stores the new ID in both AppPrefs and
 * PushRegistration. An opened notification saves its extras in the static jPushBundle and launches
 * MainActivity. The custom message, rich push callback and connection actions are only logged.
 * While building the log text, printBundle also parses the JSON under the EXTRA key into
 * jPushNotificationInfo, so that field changes as a side effect of logging. Any exception after
 * the service start is caught and logged inside onReceive.
 */
package com.belleto.youcab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.service.PushService;

import com.belleto.youcab.MainActivity;
import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.Logger;
import com.belleto.youcab.notification.PushRegistration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private final static String TAG = "NetQin";
	
	/**
	 * Replaced on each successful parse of the EXTRA JSON by printBundle or resolveBundle, with
	 * each field set to an empty string when its key is missing.
	 */
	private PushNotificationInfo jPushNotificationInfo;

    /**
     * Static, so the extras of the last opened notification stay reachable through getJPushBundle
     * after this receiver instance is gone; a later opened notification overwrites them.
     */
    private static Bundle jPushBundle;
    
    public static Bundle getJPushBundle() {
        return jPushBundle;
    }

    /**
     * getString throws when the key is absent, and any exception here yields defaultValue; for
     * example, a payload without phoneNumber gives "".
     */
    private String getJSONString(JSONObject jsonObject, String name, String defaultValue) {
        try {
            return jsonObject.getString(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    
    // 打印所有的 intent extra 数据
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // NOTIFICATION_ID and CONNECTION_CHANGE hold an int and a boolean, so they get typed
            // getters; every other key is read as a string, and EXTRA is parsed instead of
            // appended to the text.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An EXTRA that is empty or null is skipped before parsing, so the previous
                // jPushNotificationInfo is kept.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }
                
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Logger.logError("zhaohailong", "json ==>"+json);
                    jPushNotificationInfo = new PushNotificationInfo();
                    jPushNotificationInfo.setAppType(getJSONString(json,"appType",""));
                    jPushNotificationInfo.setPhoneNumber(getJSONString(json,"phoneNumber", ""));
                    jPushNotificationInfo.setRedirectUrl(getJSONString(json,"redirectUrl",""));
                } 
                catch (JSONException e) 
                {
                    Log.e(TAG, "Get message extra JSON error!");
                }
                
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
 // 解析push消息
  	private void resolveBundle(Bundle bundle) {
  		try 
  		{
  			JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
  			Logger.logError("zhaohailong", "json ==>"+json);
  			jPushNotificationInfo = new PushNotificationInfo();
  			jPushNotificationInfo.setAppType(getJSONString(json,"appType",""));
  			jPushNotificationInfo.setPhoneNumber(getJSONString(json,"phoneNumber", ""));
  			jPushNotificationInfo.setRedirectUrl(getJSONString(json,"redirectUrl",""));
  		} 
  		catch (JSONException e) 
  		{
  			Log.e(TAG, "Get message extra JSON error!");
  		}
  	}

    public static void setJPushBundle(Bundle bundle) {
        jPushBundle = bundle;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// 启动推送服务
		context.startService(new Intent(context, PushService.class));
		
		try {
			Bundle bundle = intent.getExtras();
			// Calling printBundle here also parses EXTRA; an intent without extras makes it throw,
			// the catch below logs that, and no action branch runs.
			Log.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) 
			{
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Log.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);
				AppPrefs.getInstance().setRegistrationId(regId);
			    PushRegistration.getInstance().setRegistrationId(regId);
			}
			else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) 
			{		
				Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			} 
			else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) 
			{
				Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");
				Intent mainAppIntent = new Intent(context, MainActivity.class);
				// 从非 Activity 的 Context 启动界面需要新任务
				mainAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The extras are stored before startActivity, so they are already available
				// through getJPushBundle when MainActivity starts.
				setJPushBundle(intent.getExtras());
				context.startActivity(mainAppIntent);	
			} 
			else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) 
			{
				Log.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			} 
			else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) 
			{
				// false is used when the extra is missing.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
		        Log.w(TAG, "[JPushReceiver]" + intent.getAction() +" connected state change to "+connected);
			} 
			else 
			{
				Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
			}
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[JPushReceiver] " + intent.getAction() + " failed", e);
		}

	}
}
