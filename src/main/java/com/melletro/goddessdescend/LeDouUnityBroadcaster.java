/*
 * Forwards SDK results to Unity. The init, login, switch, logout, pay and share callbacks each go
 * through SendUnityMessage under a fixed method name. The exit, activation and push results are
 * wrapped by BroadcastExtraEvent under an event name. The callbacks without arguments pass null,
 * which reaches Unity as an empty string.
 */
package com.melletro.goddessdescend;

public class LeDouUnityBroadcaster  extends SDKBroadcaster 
{
	/**
	 * 初始化回调
	 * @param info 回调数据。可以为空
	 */
	public void OnInitResult(String info)
	{
		System.out.println("初始化回调》。。。。。。。。。。。。。");
		SendUnityMessage(CALLBACK_INIT, info);
	}
	
	public void OnLoginResult(String info)
	{
		SendUnityMessage(CALLBACK_LOGIN, info);
	}
	
	public void OnSwitchAccountResult()
	{
		SendUnityMessage(CALLBACK_SWITCH_LOGIN, null);
	}
	
	public void OnLogoutResult()
	{
		SendUnityMessage(CALLBACK_LOGOUT, null);
	}
	
	public void OnPayResult(String info)
	{
		SendUnityMessage(CALLBACK_PAY, info);
	}
	
	public void OnShareResult(String info){
		SendUnityMessage(CALLBACK_SHARE, info);
	}
	
	public void OnExitGameByGameUI(String info)
	{
		BroadcastExtraEvent("ExitGameByGameUI", info);
	}
	
	public void OnActivationView(String info)
	{
		BroadcastExtraEvent("ActivationView", info);
	}
	/**
	 * 推送信息回调函数，转发为扩展事件
	 * @param info
	 */
	public void callPushResult(String info)
	{
		BroadcastExtraEvent("OnPigeonPushRet", info);
	}
}
