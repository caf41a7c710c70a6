/*
 * Finds a running app process with the given pid in ActivityManager's list and returns its name,
 * or an empty string when nothing matches or the list is null.
 */
package android.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class OsUtils {
	public static String getProcessName(Context cxt, int pid) {
		String def = "";
	    ActivityManager am = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
	    if (runningApps != null) {
	        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
	            if (procInfo.pid == pid) {
	                return procInfo.processName;
	            }
	        }
	    }
	    return def;
	}
}
