// Replacement for the Unity local-notification plugin, written from its callers: AlarmManager
// brings a broadcast to this receiver after the delay, and the receiver posts the notification.
package net.agasper.unitynotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

public class UnityNotificationManager extends BroadcastReceiver {

	private static final String CHANNEL_ID = "notifications";

	/**
	 * This stub ignores sound, vibrate, lights, bigIcon, bgColor and executeMode, unlike the
	 * plugin, which applies them to the notification and to how the alarm is set.
	 */
	public static void SetNotification(int id, long delayMs, String title, String message, String ticker, int sound,
			int vibrate, int lights, String bigIcon, String smallIcon, int bgColor, int executeMode,
			String unityClass) {
		Activity currentActivity = UnityPlayer.currentActivity;
		Intent intent = new Intent(currentActivity, UnityNotificationManager.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("ticker", ticker);
		intent.putExtra("smallIcon", smallIcon);
		intent.putExtra("activity", unityClass);
		AlarmManager am = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs,
				alarmIntent(currentActivity, id, intent));
	}

	public static void CancelNotification(int id) {
		Activity currentActivity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(currentActivity, id, new Intent(currentActivity, UnityNotificationManager.class)));
		NotificationManager nm = (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/** One alarm per id: the same id replaces or cancels it. */
	private static PendingIntent alarmIntent(Context context, int id, Intent intent) {
		return PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int id = intent.getIntExtra("id", 0);
		Intent open = new Intent().setClassName(context, intent.getStringExtra("activity"));
		builder.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setTicker(intent.getStringExtra("ticker"))
				.setSmallIcon(context.getResources().getIdentifier(intent.getStringExtra("smallIcon"), "drawable",
						context.getPackageName()))
				.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true);
		nm.notify(id, builder.build());
	}
}
