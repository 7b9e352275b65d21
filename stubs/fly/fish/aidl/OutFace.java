// Stand-in for the payment and sign-in SDK (billing and sign-in are not rebuilt): launch and init
// answer at once, sign-in answers for this device, every payment answers unpaid, and the other
// hooks print their name.
package fly.fish.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.UUID;

public class OutFace {

	/** The game's callbacks. */
	public interface FlyFishSDK {

		void initback(String data) throws RemoteException;

		void loginback(String sessionid, String accountid, String status, String msg) throws RemoteException;

		void queryback(String status, String sum, String chargetype, String msg) throws RemoteException;

		void payback(String tradeDesc, String status, String sum, String chargetype, String msg, String unuseMsg)
				throws RemoteException;
	}

	private static OutFace instance;

	private FlyFishSDK callback;

	public static OutFace getInstance(Context context) {
		if (instance == null)
			instance = new OutFace();
		return instance;
	}

	public void setDebug(boolean debug) {
		System.out.println("OutFace.setDebug " + debug);
	}

	public void callBack(FlyFishSDK callback, String gameKey) {
		this.callback = callback;
	}

	/** Launch code 0: launched; the SDK brings no exit box of its own. */
	public void outInitLaunch(Activity activity, boolean flag, CallBackListener listener) {
		listener.callback(0, false);
	}

	public boolean init(String cpid, String gameid, String gameKey, String gameabbr) {
		return !TextUtils.isEmpty(cpid) && !TextUtils.isEmpty(gameid) && !TextUtils.isEmpty(gameKey)
				&& !TextUtils.isEmpty(gameabbr);
	}

	/** Signs in with a new session and this device's account; the custom string comes back as msg. */
	public void login(Activity activity, String customString, String gameKey) {
		SharedPreferences prefs = activity.getSharedPreferences("outface", Context.MODE_PRIVATE);
		String accountid = prefs.getString("accountid", null);
		if (accountid == null) {
			accountid = UUID.randomUUID().toString();
			prefs.edit().putString("accountid", accountid).apply();
		}
		try {
			callback.loginback(UUID.randomUUID().toString(), accountid, "0", customString);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Billing is not here: the order is answered unpaid (status "1"). */
	public void pay(Activity activity, String productID, String serverURL, String amount, String desc,
			String extraInfo, String gameKey) {
		try {
			callback.payback(desc, "1", amount, "", "unpaid", extraInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** The SDK's quit flow closes the game. */
	public void outQuit(Activity activity) {
		activity.finish();
	}

	/** The SDK's server is not here: the player data is printed. */
	public void outInGame(String data) {
		System.out.println("OutFace.outInGame " + data);
	}

	public void outOnCreate(Activity activity) {
		System.out.println("OutFace.outOnCreate");
	}

	public void outOnStart(Activity activity) {
		System.out.println("OutFace.outOnStart");
	}

	public void outRestart(Activity activity) {
		System.out.println("OutFace.outRestart");
	}

	public void outOnResume(Activity activity) {
		System.out.println("OutFace.outOnResume");
	}

	public void outOnPause(Activity activity) {
		System.out.println("OutFace.outOnPause");
	}

	public void outOnStop(Activity activity) {
		System.out.println("OutFace.outOnStop");
	}

	public void outDestroy(Activity activity) {
		System.out.println("OutFace.outDestroy");
	}

	public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		System.out.println("OutFace.outActivityResult " + requestCode + " " + resultCode);
	}

	public void outNewIntent(Activity activity, Intent intent) {
		System.out.println("OutFace.outNewIntent " + intent);
	}
}
