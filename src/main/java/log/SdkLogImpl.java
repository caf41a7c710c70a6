/*
 * Sets up a native SDK logger and sends log lines to it through one shared instance. initSdkLog
 * should run first: it makes sure the public log folder exists, packs device and version details
 * plus file paths into a JSON map and passes it to the native "initSDK" call; log then forwards
 * each line to the native "uilog" call.
 */
package log;

import android.log.ISdkLog;
import android.log.LogLevel;
import android.log.LogSettings;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import fenneto.utils.JsonUtil;

import vulture.module.call.sdk.CallSdkJni;

public class SdkLogImpl implements ISdkLog {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static SdkLogImpl instance = new SdkLogImpl();
	
	private SdkLogImpl() {
	}
	
	public static SdkLogImpl getInstance() {
		return instance;
	}

	public void initSdkLog(String versionName) {
		String params = getInitSdkLogParams(versionName);
		CallSdkJni.invokeSdk("initSDK", params);
	}

	private String getInitSdkLogParams(String versionName) {
		File folder = Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		String logFile = new File(folder, LogSettings.getFileName()).getAbsolutePath();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sysType", "SYS_TYPE_ANDROID_APP");
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("swVersion", versionName);
		// Brand and model are joined with no separator.
		map.put("deviceModel", Build.BRAND + Build.MODEL);
		map.put("logPath", logFile);
		map.put("logLevel", LogLevel.LogLevel_Debug);
		map.put("mpDebugFolder", folder.getAbsolutePath());
		map.put("sdkFolder", folder.getAbsolutePath());
		
		return JsonUtil.toJson(map);
	}

	@Override
	public void log(LogLevel level, String log) {
		// Level and text go as one comma-joined string; a level whose value is 2 with the text
		// "ready" becomes "2,ready".
		CallSdkJni.invokeSdk("uilog", level.getValue() + "," + log);
	}
}
