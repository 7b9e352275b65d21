// Stand-in for the voice SDK's application init (the voice service is not here): it keeps the app id.
package com.yunva.im.sdk.lib;

import android.app.Application;

public class YvLoginInit {

	public static String appId;

	public static void initApplicationOnCreate(Application application, String appId) {
		YvLoginInit.appId = appId;
		System.out.println("YvLoginInit.initApplicationOnCreate " + appId);
	}
}
