/*
 * Unity-facing activity that bridges the game to the OutFace login and payment SDK. Unity calls
 * InitSDK, Login, Pay, ExitGame and the upload and notification methods. The SDK reports back
 * through flyCallBack, whose results LeDouUnityBroadcaster forwards to Unity. onCreate first
 * checks memory through MemoryTools, and only then creates the broadcaster, registers the battery
 * receiver and starts InitSDK. bPlatformInitialized gates Login and is set in initback. Each
 * lifecycle callback is passed on to out only when out exists, because out stays null if the
 * memory check failed.
 */
package com.melletro.goddessdescend;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.OutFace;

import java.util.regex.Pattern;

import net.agasper.unitynotification.UnityNotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSHDMainActivity extends SDKBaseActivity {

	public boolean platformInitializedFail;
	private LeDouUnityBroadcaster unityBroadcaster;
	/**
	 * Holds the last code passed to initback; it reads "no" until the first one arrives.
	 */
	private String cacheInitData = "no";
	
	// 支付参数信息
		private String cpid = "YOUR_CP_ID";// 及米平台给的cpid
		private String gameid = "YOUR_GAME_ID";// 及米后台-游戏管理-游戏编号列的值
		private String gameKey = "YOUR_GAME_KEY";// 及米平台的游戏秘钥
		private String gameabbr = "YOUR_GAME_ABBR";// 游戏缩写
		private OutFace out;

	/** 标记当前平台是否初始化成功； */
	private boolean bPlatformInitialized = false;
	/** 当获得来自Unity的消息时，当前平台仍在初始化中，则标记为true，初始化后会主动回复Unity消息; */
	private boolean bWaitForPlatformInitResponse = false;

	@Override
	public void InitSDK(String appInfo) {

		// An already initialized platform gets an instant reply. Otherwise the reply waits for
		// initback, which checks bWaitForPlatformInitResponse.
		if (bPlatformInitialized) {
			// 直接回复初始化状态
			ReplyInitStatus();
		} else {
			bWaitForPlatformInitResponse = true;
			try {
				System.out.println("【示例工作室】 开始初始化SDK");
				System.out.println(appInfo);

				out = OutFace.getInstance(this);
				out.setDebug(false);
				// flyCallBack is registered before the launch, so initback is in place when the
				// launch result arrives.
				out.callBack(flyCallBack, gameKey);
				out.outInitLaunch(this, true, new CallBackListener() {
					
					@Override
					public void callback(int code, boolean isHasGameUi) {
						// The launch result records whether the SDK brings its own exit dialog,
						// which ExitGame reads later. It then forwards the code as a string, so
						// code 0 becomes "0" and counts as success in initback.
						isHasExitBox = isHasGameUi;
						try {
							flyCallBack.initback(String.valueOf(code));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 标志当前是否具备退出弹框
	 */
	private boolean isHasExitBox;
	
	@Override
	public void Login() {
		// Before initialization finishes, the call does nothing and Unity gets no login reply.
		if (bPlatformInitialized) {
			System.out.println("登录支付。。。。。");
			out.login(this, "myself", gameKey);
		}
	}

	@Override
	public void CustomLogin(String json) {

	}

	@Override
	public boolean SupportSwitchLogin() {
		return false;
	}

	@Override
	public void SwitchLogin() {
		// SupportSwitchLogin returns false, so switching only logs a message on the UI thread.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showResult("不支持账号切换");
			}
		});
	}

	@Override
	public void CustomEventFlow(String json) {

	}
	

	/**
	 * SDK退出窗口
	 * 
	 * @param params 包含ExitType的JSON
	 */
	public void ExitGame(final String params) {
		runOnUiThread(new Runnable() {
			public void run() {
				
				// A missing ExitType or unparsable params leave this false, which hands the exit
				// to the SDK through outQuit.
				boolean exitType = false;
				try {
					exitType = new JSONObject(params).optBoolean("ExitType");
				} catch (Exception ex) {
					ex.printStackTrace();
				}				
				if (exitType == false) {
					out.outQuit(ZSHDMainActivity.this);
				} else {
					try{
						JSONObject json = new JSONObject();
						try {
							// showUI tells Unity to draw its own exit dialog only when the SDK has
							// none. For example, isHasExitBox false gives showUI true.
							json.put("showUI", !isHasExitBox);
						} catch (JSONException e) {
							e.printStackTrace();
						}						
						unityBroadcaster.OnExitGameByGameUI(json.toString());
					} catch (Exception ex) {
						ex.printStackTrace();
					}					
				}
			}
		});
	}

	private void showResult(String message) {
		System.out.println("[示例工作室]showResult");
		System.out.println(message);
	}

	// 账号中心
	@Override
	public void ShowAccountCenter() {

	}

	public String GetCacheInitData() {
		return cacheInitData.length() > 0 ? cacheInitData : "";
	}

	@Override
	public void Pay(String Info) {
		PayParams payParams = ParsePayParams(Info);
		
		String price_string = payParams.currencyAmount;
		// The amount must be digits with at most one dot: "6" and "6.50" pass, while "abc", "-6"
		// and null fail. A failure sends retCode false to Unity and never calls the SDK.
		if (!isDecimal(price_string) && !isInteger(price_string)){
			try {
				JSONObject json = new JSONObject();
				json.put("retCode", false);
				unityBroadcaster.OnPayResult(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("充值金额不对");
			
		}
		else{
			out.pay(this, payParams.productID, payParams.serverURL, payParams.currencyAmount, payParams.desc, 
					payParams.extraInfo, gameKey);
		}
	}

	@Override
	public void Logout() {
	}

	@SuppressLint("NewApi")
	@Override
	public void Share(String Info) {
		
	}

	public void showActivationView() {
		
	}

	public void PlayerInforUpload(String infor) {
       try {
           Log.i("kkk", "PlayerInforUpload:infor============"+infor);
           // Unity field names are renamed to the SDK's: openID becomes playerId, partyName
           // becomes factionName, roleId becomes careerId, balance becomes coin, roleCreateTime
           // becomes roleCTime and dataType becomes sceneValue. getString throws on any missing
           // key and the catch below takes it, so a partial record is never sent.
           JSONObject jsonInfo = new JSONObject(infor);
	        JSONObject data = new JSONObject();
	        data.put("ingot", jsonInfo.getString("ingot"));//玩家元宝
	        data.put("playerId", jsonInfo.getString("openID"));//玩家id
	        data.put("factionName",jsonInfo.getString("partyName"));//帮会名称
	        data.put("vipLevel", jsonInfo.getString("vipLevel"));//vip等级
	        data.put("serverName", jsonInfo.getString("serverName"));//区服名称
	        data.put("playerLevel", jsonInfo.getString("roleLevel"));//角色等级
	        data.put("serverId", jsonInfo.getString("serverId"));//区服id
	        data.put("playerName", jsonInfo.getString("roleName"));//角色名称
	        data.put("campId", jsonInfo.getString("campId"));//阵营id
	        data.put("roleSex", jsonInfo.getString("roleSex"));//性别
	        data.put("careerId", jsonInfo.getString("roleId"));//职业id
	        data.put("experience", jsonInfo.getString("experience"));//角色经验
	        data.put("coin", jsonInfo.getString("balance"));//游戏币
	        data.put("payment", jsonInfo.getString("payment"));//付费信息
	        data.put("roleCTime", jsonInfo.getString("roleCreateTime"));//角色创建时间
	        data.put("sceneValue", jsonInfo.getString("dataType"));//场景值
	        Log.i("kkk", "PlayerInforUpload:infor:data============"+data.toString());
        	out.outInGame(data.toString());
	        
       } catch (Exception e) {
           e.printStackTrace();
       }
       
   }

	public void WJDC() {
		
	}

	/**
	 * 显示悬浮按钮（空实现）
	 */
	public void ShowFloatView() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 隐藏悬浮按钮（空实现）
	 */
	public void HideFloatView() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bPlatformInitialized = false;

		System.out.println("【示例工作室】 ZSHDMainActivity.OnCreate .....");

		// When memory is short, the alert is shown and none of the setup runs, which leaves
		// unityBroadcaster, batReceiver and out null.
		if (MemoryTools.getInstance().isMemoryEnough(this)) {
			unityBroadcaster = new LeDouUnityBroadcaster();
			RegisterBatteryListen();

			InitSDK("");
			// outOnCreate uses the out assigned inside InitSDK, so it has to follow that call.
			out.outOnCreate(this);

			System.out.println("【示例工作室】 ZSHDMainActivity.OnCreate .....end");
		}
	}
	
	// 内存不足时SDK未初始化，out可能为空
	@Override
	protected void onStart() {
		super.onStart();
		if (out != null) out.outOnStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (out != null) out.outRestart(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (out != null) out.outOnResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (out != null) out.outOnPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (out != null) out.outOnStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is only registered when the memory check passed, hence the null check.
		if (batReceiver != null) unregisterReceiver(batReceiver);
		if (out != null) out.outDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (out != null) out.outActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (out != null) out.outNewIntent(this, intent);
		// setIntent makes later getIntent calls return this intent rather than the one that
		// started the activity.
		setIntent(intent);
	}

	/**
	 * 立即回复初始化状态
	 */
	private void ReplyInitStatus() {
		JSONObject json = new JSONObject();
		try {
			// retCode is the current bPlatformInitialized, which becomes true only after out.init
			// succeeded.
			json.put("retCode", bPlatformInitialized);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.unityBroadcaster.OnInitResult(json.toString());
	}
	
	
	// ============电量处理==============
	private void RegisterBatteryListen() {
		batReceiver = new BatteryLevelReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered right
		// after registering.
		registerReceiver(batReceiver, intentFilter);
	}
	
	/**
	 * This field is static, so the level is shared by all instances; -1 means no broadcast has
	 * arrived yet.
	 */
	private static int batteryLevel = -1;
	
	public int GetBatteryLevel()
	{
		// Reports full charge until the first battery broadcast arrives.
		return batteryLevel == -1? 100 : batteryLevel;
	}
	
	public class BatteryLevelReceiver extends BroadcastReceiver
    {
        int level = 0;

        int scale = 0;

        @Override
        public void onReceive(Context context, Intent intent)
        {
        	level = intent.getIntExtra("level", 0);
            scale = intent.getIntExtra("scale", 100);
            // Integer percent of level over scale. For example, level 45 with scale 50 gives 90,
            // and 33 of 100 gives 33.
            batteryLevel = (level * 100) / scale;
        }
        
    }
	private BatteryLevelReceiver batReceiver;
	
	//========支付解析
	private PayParams ParsePayParams(String Info)
	{
		PayParams params = new PayParams();
		
		try {
			// Keys are read in order, and a JSONException stops the rest, so fields after a
			// missing key stay null. A missing currencyAmount leaves every field null, and Pay
			// then rejects it.
			JSONObject json = new JSONObject(Info);
			params.currencyAmount = json.getString("currencyAmount");
			params.extraInfo = json.getString("extraInfo");
			params.serverURL = json.getString("serverURL");
			params.productID = json.getString("productID");
			// desc is filled from consumableID, not from a description key.
			params.desc = json.getString("consumableID");//消耗品ID
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return params;
	}
	private class PayParams
	{
		public String currencyAmount;//充值金额
		public String extraInfo;//额外信息
		public String serverURL;//充值成功回调地址
		public String productID;//支付品ID
		public String desc;//订单描述
	}
	
	//============ 推送通知================
	public void SetNotification(String str) {
		System.out.println("[示例工作室 推送打印]---" + str);
		try {
			JSONObject json = new JSONObject(str);
			String activityName = ZSHDMainActivity.class.getName();
			// Both icon names are fixed to app_icon, and the notification opens this activity by
			// its class name. Any missing or mistyped key aborts the call in the catch below.
			UnityNotificationManager.SetNotification(json.getInt("id"), json.getLong("delay"), json.getString("title"),
					json.getString("message"), json.getString("ticker"), json.getInt("sound"), json.getInt("vibrate"),
					json.getInt("lights"), "app_icon", "app_icon", json.getInt("bgColor"), json.getInt("executeMode"),
					activityName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void CancelNotification(String str) {
		try {
			JSONObject json = new JSONObject(str);
			UnityNotificationManager.CancelNotification(json.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//============ SDK回调================
		/**
		 * 及米SDK回调：初始化、登录、支付、查询
		 */
		public OutFace.FlyFishSDK flyCallBack = new OutFace.FlyFishSDK() {
			@Override
			public void initback(String data) {
				cacheInitData = data;
				System.out.println("initback ----> " + data);
				if (!bPlatformInitialized)// 防止多次初始化
				{
					// Only code "0" moves on to out.init with the cpid, gameid, gameKey and
					// gameabbr fields. The flag becomes true only if that call returns true.
					if("0".equals(data))
					{
						System.out.println("初始化支付成功,请登录");
						if(out.init(cpid, gameid, gameKey, gameabbr)){
							bPlatformInitialized = true;
							System.out.println("初始化接口成功");
						}
						else{
							bPlatformInitialized = false;
							System.out.println("初始化接口失败");
						}

					}
					else
					{
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						System.out.println("初始化支付失败");
						bPlatformInitialized = false;
					}
					// Unity is answered here only if InitSDK asked while initialization was still
					// running.
					if (bWaitForPlatformInitResponse) {
						ReplyInitStatus();
						bWaitForPlatformInitResponse = true;
					}
				}
			}

			@Override
			public void loginback(String strSessionid, String strAccountid,
					String status, String msg) {
				System.out.println("loginback ----> " + strSessionid + " = " + strAccountid + " = " + status + " = " + msg);
				JSONObject json = new JSONObject();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				try {
					// status is always included, so Unity can tell success "0" from failure by it.
					json.put("status", status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if("0".equals(status))
				{
					System.out.println("登录成功，请上报数据");
					
					
					try {
						json.put("sessionid", strSessionid);
						json.put("accountid", strAccountid);
						json.put("customstring", msg);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				else if("2".equals(status))
				{
					// Status "2" is reported as a logout and returns early, so no login result is
					// sent for it.
					unityBroadcaster.OnLogoutResult();
					System.out.println("登陆注销");
					return;
					
				}
				else
				{
					System.out.println("登录失败");
					
				}
				// Reached for both success and failure. For example, status "1" sends only the
				// status key, while "0" also adds sessionid, accountid and customstring.
				unityBroadcaster.OnLoginResult(json.toString());
			}

			@Override
			public void queryback(String status, String sum, String chargetype,
					String msg) throws RemoteException {
				System.out.println("queryback ----> " + status + " = " + sum + "=" + chargetype +  " = " + msg);
			}

			@Override
			public void payback(String tradeDesc, String status, String sum,
					String chargetype, String msg, String unuseMsg)
					throws RemoteException {
				System.out.println("payback ----> " + tradeDesc + " = " + status + " = " + sum + "=" + chargetype +  " = " + msg 
						+ " = " + unuseMsg);
				// A success is only logged here, on the UI thread.
				if ("0".equals(status)) {
					ZSHDMainActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							System.out.println("支付成功");
						}
					});
				}
				JSONObject json = new JSONObject();
				try {
					// retCode is true only for status "0"; Unity gets a result for every payback.
					json.put("retCode", "0".equals(status));
					unityBroadcaster.OnPayResult(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		
		
		//===================正则判断===================
		/** 
		 * 判断是否为整数 
		 * @param str 传入的字符串 
		 * @return 是整数返回true,否则返回false 
		*/  
		private static boolean isInteger(String str) {  
			if(str == null){
				return false;
			}
			else{
			    // matches requires the whole string to be digits, so "12" passes while "", "+3"
			    // and "1.0" fail.
			    Pattern pattern = Pattern.compile("[0-9]+");  
			    return pattern.matcher(str).matches();
			}
		}  
		
		/** 
		 * 判断是否为小数 
		 * @param str 传入的字符串 
		 * @return 是小数返回true,否则返回false 
		*/  
		private static boolean isDecimal(String str) 
		{  
			if (str == null || "".equals(str))
			{
				return false;
			}
			// Allows at most one dot, with optional digits on either side, so "3.5", "3" and ".5"
			// pass. The empty string also fits the pattern, hence the check above.
			Pattern pattern = Pattern.compile("[0-9]*(\\.?)[0-9]*");
			return pattern.matcher(str).matches();
		}

		private ProgressDialog dialog = null;
}
