/*
 * Checks at startup whether the device has enough memory for the game, and if not, shows a dialog
 * whose button finishes the calling activity. A single lazily created instance holds the activity
 * and the ActivityManager.MemoryInfo snapshot taken by isMemoryEnough. GetAvailMemory,
 * GetLowMemory and showExitGameAlert all read that stored state, so isMemoryEnough must run before
 * any of them.
 */
package com.melletro.goddessdescend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

public class MemoryTools {

	private static MemoryTools instance=null;
	
	private Activity activity=null;
	
	private ActivityManager.MemoryInfo memoryInfo=null;
	/**可用内存的下限标准值**/
	private long memoryStandard=280000L;
	
	public static MemoryTools getInstance(){
		if(instance==null)
			instance=new MemoryTools();
		return instance;
	}

	
	
	/**
	 * 显示退出游戏提示框
	 */
	public void showExitGameAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("\ufffd???????\u51fa\u6e38\ufffd???????!!!");
		builder.setTitle("\ufffd???????\ufffd???????");
		builder.setNegativeButton("\ufffd???????\ufffd???????", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 检测内存大小，据此显示提示框
	 * @return true 内存足够
	 * @return false 内存不足
	 */
	public boolean isMemoryEnough(Activity act){
		try {
			activity=act;
			//获取ActivityManager
			ActivityManager activityManager=(ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
			//初始化方法
			memoryInfo=new ActivityManager.MemoryInfo();
			//获取当前系统的内存状态
			activityManager.getMemoryInfo(memoryInfo);
			Log.i("kkk", "\u9353\u2540\u7d91\u9359\ue21c\u6564\u9350\u546d\ufffd???????==================="+memoryInfo.availMem/1000);
			Log.i("kkk", "\u9353\u2540\u7d91\u9359\ue21c\u6564\u9350\u546d\ufffd???????==================="+GetAvailMemory());
			Log.i("kkk", "\u93c4\ue21a\u60c1\u93c4\ue219\u7d86\u9350\u546d\ufffd???????==================="+GetLowMemory());
			Log.i("kkk", "\u8930\u64b3\u58a0\u6434\u65c2\u6564\u9357\u72b5\u6564\u9428\u52eb\u5534\u701b\ufffd==============="+getLocalAppMemory());
			// Memory counts as short if the system flags low memory or the sum falls under 280000.
			// For example, availMem of 200,000,000 bytes gives 200000, plus the 53600 default
			// makes 253600, so the alert shows and false is returned.
			if(GetLowMemory() || GetAvailMemory()<memoryStandard){	
				getInstance().showExitGameAlert();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the query throws, so a failed check lets the game start.
		return true;
	}
	
	/**
	 * 剩余内存（系统可用内存加上本应用占用的内存）
	 * @return
	 */
	public long GetAvailMemory(){
		// availMem is in bytes, and dividing by 1000 brings it near the kilobyte scale of
		// getLocalAppMemory. This needs the memoryInfo stored by isMemoryEnough, which is null
		// before that call.
		return memoryInfo.availMem/1000+getLocalAppMemory();
	}
	
	/**
	 * 是否低内存
	 * @return
	 */
	public boolean GetLowMemory(){
		return memoryInfo.lowMemory;
	}
	
	/**
	 * 本应用占用的内存，低于KITKAT时返回默认值
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public long getLocalAppMemory(){
		// This fallback is used below KitKat or when reading the debug counters throws, because
		// the sum is only assigned after every getter has succeeded.
		long localAppMemory=53600;
		try { 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   
				Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo(); // memoryInfo holds your data.   
				Debug.getMemoryInfo(memoryInfo);
				int pc=memoryInfo.getTotalPrivateClean();
				int pd=memoryInfo.getTotalPrivateDirty();
				int tp=memoryInfo.getTotalPss();
				int spc=memoryInfo.getTotalSharedClean();
				int sd=memoryInfo.getTotalSharedDirty();
				int spss=memoryInfo.getTotalSwappablePss();
				localAppMemory=pc+pd+tp+spc+sd+spss;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localAppMemory;
	}
	
}
