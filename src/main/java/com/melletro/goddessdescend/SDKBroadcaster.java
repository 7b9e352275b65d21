/*
 * Base for the SDK callback forwarders. Subclasses implement the abstract result callbacks and
 * pass data to Unity through UnitySendMessage on the SDKListenObj GameObject, with the method name
 * taken from the CALLBACK_ constants.
 */
package com.melletro.goddessdescend;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK回调函数转发类
 *
 */
public abstract class SDKBroadcaster {

	protected final static String CALLBACK_GAMEOBJECT_NAME = "SDKListenObj";
	protected final static String CALLBACK_INIT = "OnInit";
	protected final static String CALLBACK_LOGIN = "OnLogin";
	protected final static String CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
	protected final static String CALLBACK_LOGOUT = "OnLogout";
	protected final static String CALLBACK_PAY = "OnPay";
	protected final static String CALLBACK_SHARE = "OnShare";
	
	protected final static String CALLBACK_ExtraEventBroadcast = "ExtraEventBroadcast";
	
	protected boolean bSwitchAccount = false;
	

	/**
	 * 初始化回调。
	 * @param info info 回调数据。可以为空
	 */
	public abstract void OnInitResult(String info);

	/**
	 * 登录回调
	 * @param info 回调数据。可以为空
	 */
	public abstract void OnLoginResult(String info);
	
	/**
	 * 账号切换回调
	 */
	public abstract void OnSwitchAccountResult();
	
	/**
	 * 登出回调
	 */
	public abstract void OnLogoutResult();
	/**
	 * 支付回调
	 * @param info
	 */
	public abstract void OnPayResult(String info);

	/**
	 * 分享回调
	 * @param info
	 */
	public abstract void OnShareResult(String info);
	
	/**
	 * 发送消息到Unity层
	 * @param msgName
	 * @param jsonParams
	 */
	protected void  SendUnityMessage(String msgName, String jsonParams){
		// Unity receives an empty string in place of null, so callbacks without data, such as
		// logout, still arrive.
		UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, msgName, jsonParams == null? "" : jsonParams);
	
	}
	
	/**
	 * 转发Unity事件。支持扩展事件
	 * @param msgName
	 * @param jsonParams
	 */
	protected void  BroadcastExtraEvent(String msgName, String jsonParams){
		try {
			jsonParams = jsonParams == null? "" : jsonParams;
			// Every extra event reaches the same Unity method, ExtraEventBroadcast, with its name
			// carried inside the JSON. For example, ("ActivationView", null) sends an object with
			// result "" and eventName "ActivationView".
			JSONObject json = new JSONObject();
			json.put("result", jsonParams);
			json.put("eventName", msgName);
			UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_ExtraEventBroadcast, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
