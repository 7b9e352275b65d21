/*
 * Starts ZSHDMainActivity under Robolectric with a chosen free-memory figure and checks what it
 * sends to Unity and to the payment SDK. The stubbed UnityPlayer and OutFace print each message
 * and hook as a line, so the tests read captured standard output instead of real engine or SDK
 * state. Most tests build the activity through start or startGame, call its Unity-facing methods
 * or fire SDK callbacks through flyCallBack, then search the output with unityGot or lastSent.
 * capturePrints runs before each test so that messages sent during setup are caught, and
 * restorePrints puts the console back afterwards.
 */
package com.melletro.goddessdescend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welsalia.aligames.R;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The game's calls from Unity and Android through ZSHDMainActivity as Robolectric starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ZSHDMainActivityTest {

	/**
	 * A pay request holding every key; %s takes the amount, so "6" and "12.50" are expected to
	 * reach the SDK, while "-1" and "" are expected to be refused.
	 */
	private static final String FULL_PAY = "{\"currencyAmount\":\"%s\",\"extraInfo\":\"e\",\"serverURL\":\"u\","
			+ "\"productID\":\"p\",\"consumableID\":\"gem\"}";
	/**
	 * A notification request holding every key; %d takes the id, and the 5000 ms delay is what the
	 * alarm test expects to be added to elapsed realtime.
	 */
	private static final String NOTIFICATION = "{\"id\":%d,\"delay\":5000,\"title\":\"Title\",\"message\":\"Msg\","
			+ "\"ticker\":\"Tick\",\"sound\":1,\"vibrate\":1,\"lights\":1,\"bgColor\":0,\"executeMode\":0}";

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void capturePrints() {
		stdout = System.out;
		// Autoflush makes each println land in the buffer at once, before any assertion reads it.
		System.setOut(new PrintStream(printed, true, UTF_8));
	}

	@After
	public void restorePrints() {
		System.setOut(stdout);
	}

	private String printed() {
		return printed.toString(UTF_8);
	}

	/** True when Unity's SDKListenObj got this message. */
	private boolean unityGot(String method, String message) {
		// Matches the exact line the UnityPlayer stub prints, so the message must match character
		// for character, including the order of JSON keys.
		return printed().contains("(SDKListenObj, " + method + ", " + message + ")");
	}

	private String lastSent(String method) {
		String out = printed();
		// The offset skips the 15 characters of "(SDKListenObj, ", the method name and the
		// following ", ". For "OnPay" that is 15 + 5 + 2 = 22 characters. The method needs at
		// least one such line already printed.
		int start = out.lastIndexOf("(SDKListenObj, " + method + ", ") + method.length() + 17;
		// The message ends at the first ")" followed by a newline, which println adds after the
		// stub's closing parenthesis.
		return out.substring(start, out.indexOf(")\n", start));
	}

	private ActivityController<ZSHDMainActivity> start(long availMem) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = availMem;
		// Memory must be set before setup, because the tests expect the activity's start to branch
		// on it: 1000 bytes leads to the exit dialog and 1 GiB to the SDK init.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(info);
		return Robolectric.buildActivity(ZSHDMainActivity.class).setup();
	}

	private ZSHDMainActivity startGame() {
		// 1L << 30 is 1073741824 bytes, enough for the normal start.
		return start(1L << 30).get();
	}

	@Test
	public void appStartRunsTheVoiceSdkInit() {
		// Robolectric builds the application named in the manifest, and the voice SDK stub keeps
		// the app id it was given.
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		assertEquals("YOUR_YUNVA_APP_ID", YvLoginInit.appId);
	}

	@Test
	public void enoughMemoryStartsSdkInitAndBatteryListener() {
		ZSHDMainActivity activity = startGame();
		assertTrue(unityGot("OnInit", "{\"retCode\":true}"));
		assertTrue(printed().contains("OutFace.outOnCreate"));
		assertEquals("0", activity.GetCacheInitData());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());

		activity.InitSDK("{}");
		// The number of pieces minus one counts the successful OnInit replies: one from the start
		// and one from this InitSDK call.
		assertEquals(2, printed().split("OnInit, \\{\"retCode\":true\\}").length - 1);
	}

	@Test
	public void tooLittleMemoryShowsExitDialogAndStartsNoSdk() {
		ActivityController<ZSHDMainActivity> controller = start(1000);
		ZSHDMainActivity activity = controller.get();
		assertEquals("no", activity.GetCacheInitData());
		// Even after pause and stop, no OutFace hook may be printed, so the lifecycle hooks are
		// expected to stay silent when memory is too low.
		controller.pause().stop();
		assertFalse(printed().contains("OutFace."));
		assertFalse(printed().contains("SDKListenObj"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work posted by the click so that the finish takes effect before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchCodeOtherThanZeroRepliesInitFailed() throws Exception {
		ZSHDMainActivity activity = startGame();
		Field initialized = ZSHDMainActivity.class.getDeclaredField("bPlatformInitialized");
		initialized.setAccessible(true);
		// Sets the private flag back to false so that the second initback, with launch code "3",
		// is handled; the test expects a failed OnInit, the code kept in the cache and no OnLogin.
		initialized.set(activity, false);
		activity.flyCallBack.initback("3");
		assertTrue(unityGot("OnInit", "{\"retCode\":false}"));
		assertEquals("3", activity.GetCacheInitData());
		activity.Login();
		assertFalse(printed().contains("OnLogin"));
	}

	@Test
	public void batteryLevelComesFromTheBatteryBroadcast() {
		ZSHDMainActivity activity = startGame();
		// 100 before any broadcast. Afterwards level 45 of scale 50 is expected to become 45 * 100
		// / 50 = 90.
		assertEquals(100, activity.GetBatteryLevel());
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, activity.GetBatteryLevel());
	}

	@Test
	public void lifecycleReachesTheSdkHooks() {
		ActivityController<ZSHDMainActivity> controller = start(1L << 30);
		Intent newest = new Intent("newest");
		// Covers the restart and new-intent paths; getIntent is then expected to return the newest
		// intent.
		controller.pause().stop().restart().resume().newIntent(newest);
		shadowOf(controller.get()).callOnActivityResult(7, 1, null);
		controller.pause().stop().destroy();
		for (String hook : new String[] { "outOnCreate", "outOnStart", "outOnResume", "outOnPause", "outOnStop",
				"outRestart", "outNewIntent", "outActivityResult 7 1", "outDestroy" })
			assertTrue(hook, printed().contains("OutFace." + hook));
		assertEquals(newest, controller.get().getIntent());
	}

	@Test
	public void loginRepliesPerStatus() throws Exception {
		ZSHDMainActivity activity = startGame();
		activity.Login();
		// The OutFace stub answers a login with status "0", a fresh session and a device account
		// id kept in preferences.
		JSONObject login = new JSONObject(lastSent("OnLogin"));
		assertEquals("0", login.getString("status"));
		assertEquals("myself", login.getString("customstring"));
		assertFalse(login.getString("sessionid").isEmpty());
		assertFalse(login.getString("accountid").isEmpty());

		// Status "2" is expected to send OnLogout and no OnLogin, while status "1" is forwarded as
		// OnLogin.
		activity.flyCallBack.loginback("s", "a", "2", "m");
		assertTrue(unityGot("OnLogout", ""));
		assertFalse(unityGot("OnLogin", "{\"status\":\"2\"}"));
		activity.flyCallBack.loginback("s", "a", "1", "m");
		assertTrue(unityGot("OnLogin", "{\"status\":\"1\"}"));
	}

	@Test
	public void accountSwitchIsNotSupported() {
		ZSHDMainActivity activity = startGame();
		assertFalse(activity.SupportSwitchLogin());
		activity.SwitchLogin();
		assertTrue(printed().contains("不支持账号切换"));
	}

	@Test
	public void goodAmountsGoToTheSdkPay() throws Exception {
		ZSHDMainActivity activity = startGame();
		activity.Pay(String.format(FULL_PAY, "6"));
		activity.Pay(String.format(FULL_PAY, "12.50"));
		assertTrue(printed().contains("payback ----> gem = 1 = 6="));
		assertTrue(printed().contains("payback ----> gem = 1 = 12.50="));
		// The OutFace stub answers every order as unpaid (status "1"), so OnPay is false until a
		// payback with status "0" arrives.
		assertEquals("{\"retCode\":false}", lastSent("OnPay"));

		activity.flyCallBack.payback("gem", "0", "6", "", "paid", "e");
		assertEquals("{\"retCode\":true}", lastSent("OnPay"));
	}

	@Test
	public void badAmountsAreRefusedWithoutPay() {
		ZSHDMainActivity activity = startGame();
		// A negative amount, an empty amount and a request with missing keys must each give a
		// false OnPay without reaching the SDK's pay.
		for (String info : new String[] { String.format(FULL_PAY, "-1"), String.format(FULL_PAY, ""),
				"{\"extraInfo\":\"e\"}" }) {
			activity.Pay(info);
			assertEquals(info, "{\"retCode\":false}", lastSent("OnPay"));
		}
		assertFalse(printed().contains("payback"));
	}

	@Test
	public void exitGoesToGameUiOrSdkQuit() {
		ZSHDMainActivity activity = startGame();
		// ExitType true hands the exit to the game's own UI and keeps the activity running. False,
		// or text that cannot be parsed, goes to the SDK's quit, which in the stub finishes the
		// activity.
		activity.ExitGame("{\"ExitType\":true}");
		assertTrue(unityGot("ExtraEventBroadcast",
				"{\"result\":\"{\\\"showUI\\\":true}\",\"eventName\":\"ExitGameByGameUI\"}"));
		assertFalse(activity.isFinishing());
		activity.ExitGame("{\"ExitType\":false}");
		assertTrue(activity.isFinishing());

		ZSHDMainActivity unparsable = startGame();
		unparsable.ExitGame("not json");
		assertTrue(unparsable.isFinishing());
	}

	@Test
	public void playerInfoIsRenamedForTheSdk() throws Exception {
		ZSHDMainActivity activity = startGame();
		JSONObject info = new JSONObject();
		for (String key : new String[] { "ingot", "openID", "partyName", "vipLevel", "serverName", "roleLevel",
				"serverId", "roleName", "campId", "roleSex", "roleId", "experience", "balance", "payment",
				"roleCreateTime" })
			info.put(key, key + "-value");
		// Without dataType nothing is sent to outInGame.
		activity.PlayerInforUpload(info.toString());
		assertFalse(printed().contains("OutFace.outInGame"));

		info.put("dataType", "dataType-value");
		activity.PlayerInforUpload(info.toString());
		String out = printed();
		// 18 is the length of "OutFace.outInGame ". The 15 keys plus dataType make 16, with
		// openID, balance and dataType renamed to playerId, coin and sceneValue.
		JSONObject data = new JSONObject(out.substring(out.indexOf("OutFace.outInGame ") + 18).split("\n")[0]);
		assertEquals(16, data.length());
		assertEquals("openID-value", data.getString("playerId"));
		assertEquals("balance-value", data.getString("coin"));
		assertEquals("dataType-value", data.getString("sceneValue"));
	}

	@Test
	public void notificationShowsAfterItsAlarmAndCancels() {
		ZSHDMainActivity activity = startGame();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		activity.SetNotification(String.format(NOTIFICATION, 1));
		activity.SetNotification(String.format(NOTIFICATION, 2));
		// Each id gets its own alarm, so two ids give two alarms.
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(android.os.SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
		for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms())
			alarms.fireAlarm(each);
		// Fired alarms deliver broadcasts; idling the main looper lets the receiver post the
		// notifications.
		shadowOf(Looper.getMainLooper()).idle();

		Notification shown = notifications.getNotification(1);
		assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Msg", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
		assertEquals(ZSHDMainActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(2, notifications.size());

		// Scheduling id 1 again and then cancelling it must remove both its pending alarm and its
		// shown notification, leaving only id 2.
		activity.SetNotification(String.format(NOTIFICATION, 1));
		activity.CancelNotification("{\"id\":1}");
		assertEquals(1, notifications.size());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void notificationMissingAKeyIsNotScheduled() {
		ZSHDMainActivity activity = startGame();
		// Without the sound through executeMode keys the request is expected to schedule nothing.
		activity.SetNotification("{\"id\":1,\"delay\":5000,\"title\":\"Title\",\"message\":\"Msg\"}");
		assertEquals(0, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().size());
	}

	@Test
	public void repliesReachUnity() {
		// Calls the broadcaster directly, with no activity, to check the names and message shapes
		// that reach SDKListenObj.
		LeDouUnityBroadcaster broadcaster = new LeDouUnityBroadcaster();
		broadcaster.OnSwitchAccountResult();
		broadcaster.callPushResult("{\"id\":1}");
		assertTrue(unityGot("OnSwitchLogin", ""));
		assertTrue(unityGot("ExtraEventBroadcast", "{\"result\":\"{\\\"id\\\":1}\",\"eventName\":\"OnPigeonPushRet\"}"));
	}
}
