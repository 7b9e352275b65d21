// Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt. A message that the engine
// would hand to a GameObject is printed as one line instead.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
