package com.melletro.goddessdescend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (see README): Android's part under Robolectric, then Unity's part. Unity's calls come
 * one a line ("Method" or "Method <one string argument>") from standard input, or from the file
 * named by -Dcalls, and are called on the running activity by name. -DavailMem sets the device's
 * free memory in bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = Long.getLong("availMem", 1L << 30);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(info);
		ActivityController<ZSHDMainActivity> controller = Robolectric.buildActivity(ZSHDMainActivity.class).setup();
		ZSHDMainActivity activity = controller.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("Exit dialog: " + shadowOf(dialog).getMessage());
		String file = System.getProperty("calls");
		BufferedReader in = new BufferedReader(
				file == null ? new InputStreamReader(System.in, UTF_8) : new FileReader(file, UTF_8));
		for (String line; !activity.isFinishing() && (line = in.readLine()) != null;) {
			String[] call = line.trim().split(" ", 2);
			if (call[0].isEmpty())
				continue;
			try {
				Method method = call.length == 1 ? ZSHDMainActivity.class.getMethod(call[0])
						: ZSHDMainActivity.class.getMethod(call[0], String.class);
				Object result = call.length == 1 ? method.invoke(activity) : method.invoke(activity, call[1]);
				if (method.getReturnType() != void.class)
					System.out.println(call[0] + " returns " + result);
			} catch (ReflectiveOperationException e) {
				System.out.println(call[0] + ": " + e);
			}
		}
		System.out.println(activity.isFinishing() ? "The game is closed." : "End of Unity's calls.");
		controller.pause().stop().destroy();
	}
}
