package com.melletro.goddessdescend;

import com.unity3d.player.UnityPlayerActivity;

/**
 * SDK接口基类，Unity按方法名调用
 *
 */
public abstract class SDKBaseActivity extends UnityPlayerActivity {

	/**
	 * 初始化SDK
	 * @param appInfo 初始化数据。可以为空
	 */
	public abstract void InitSDK(String appInfo);

	/**
	 * 登录
	 */
	public abstract void Login();

	/**
	 * 自定义登录
	 * @param json
	 */
	public abstract void CustomLogin(String json);

	/**
	 * 是否支持账号切换
	 * @return
	 */
	public abstract boolean SupportSwitchLogin();

	/**
	 * 账号切换
	 */
	public abstract void SwitchLogin();

	/**
	 * 自定义事件
	 * @param json
	 */
	public abstract void CustomEventFlow(String json);

	/**
	 * 账号中心
	 */
	public abstract void ShowAccountCenter();

	/**
	 * 支付
	 * @param Info
	 */
	public abstract void Pay(String Info);

	/**
	 * 登出
	 */
	public abstract void Logout();

	/**
	 * 分享
	 * @param Info
	 */
	public abstract void Share(String Info);
}
