/*
 * Application object for the whole process. onCreate publishes the object for static access,
 * creates and registers the WeChat API client, and starts Fresco with downsampling. It also
 * listens for the "token error" broadcast, which opens TokenErrorActivity in a new task. A static
 * list tracks the activities passed to addActivity, so finishAll can close each open one.
 */
package com.belleto.youcab;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class YoucabApplication extends Application {
	public static final String TOKEN_ERROR = "token error";
	private static YoucabApplication mApp = null;
	private static IWXAPI msgApi = null;
	public static List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Built while the application object is constructed on the main thread, so posted work runs on
	 * the main thread.
	 */
	private final Handler uiHandler = new Handler();

	public synchronized static YoucabApplication getApp() {
		return mApp;
	}

	public static void addActivity(Activity act) {
		activities.add(act);
	}

	public static void removeActivity(Activity act) {
		activities.remove(act);
	}

	public static void finishAll() {
		// finish() only schedules destruction, so the removeActivity calls made in onDestroy
		// happen after this loop.
		for (Activity act: activities) {
			if (!act.isFinishing())
				act.finish();
		}
	}
	
	public static synchronized void setApp(YoucabApplication app) {
		mApp = app;
	}
	
	public static synchronized IWXAPI getWxApi() {
		return msgApi;
	}
	
	public Handler getUiHandler() {
		return uiHandler;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		setApp(this);
		
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
						.setDownsampleEnabled(true)
						.build());

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			// Installs a VM policy built with no checks enabled, replacing the default policy on
			// these versions.
			StrictMode.setVmPolicy(builder.build());
		}

        // Registered on the application for the life of the process; any broadcast with the action
        // "token error" triggers it.
        registerReceiver(mTokenErrorReceiver, new IntentFilter(TOKEN_ERROR));
	}

	private BroadcastReceiver mTokenErrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent tokenError = new Intent(YoucabApplication.this, TokenErrorActivity.class);
			// Needed because the activity is started from the application context rather than from
			// an Activity.
			tokenError.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(tokenError);
		}
	};
}
