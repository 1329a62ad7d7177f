/*
 * Supplies the server base address, with a built-in default, and the Handler held by the
 * application object.
 */
package com.belleto.youcab;

import android.os.Handler;

public class ServerConfig {
	/**
	 * The system property youcab.server.url overrides the default server.
	 */
	 public static String getServerUrl() {	
		return System.getProperty("youcab.server.url", "https://appserver.rideshare.example/service");
	}
		
	public static String getApiUrl()
	{
		// No path is appended, so the API address is the server address.
		return ServerConfig.getServerUrl();
	}
	
	public static Handler getUiHandler()
	{
		return YoucabApplication.getApp().getUiHandler();
	}
}
