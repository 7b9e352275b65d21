/*
 * Runs the parent MyApplication startup, then initializes the YvLoginInit login module with this
 * application and an app id.
 */
package com.melletro.goddessdescend;

import com.yunva.im.sdk.lib.YvLoginInit;

import fly.fish.asdk.MyApplication;

/**
 * 应用程序入口，支付使用
 */
public class GameApplication extends MyApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		YvLoginInit.initApplicationOnCreate(this, "YOUR_YUNVA_APP_ID");// 应用登录初始化
	}
}
