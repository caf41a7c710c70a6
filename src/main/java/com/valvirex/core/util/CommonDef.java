/*
 * Static app settings: debug flag, version name, and server hosts, schemes and ports. init must
 * run first, because getAppVersionName uses the stored context. Host, websocket scheme and port
 * depend on private cloud mode.
 */
package com.valvirex.core.util;

import android.content.Context;
import android.utils.PrivateCloudUtils;
import android.utils.VersionUtil;

import com.valvirex.core.BuildConfig;

public final class CommonDef {

	/**
	 * Stays true until init sets it.
	 */
	private static boolean isDebug = true;
	private static boolean forceRelease = false;
	private static Context context;

	private CommonDef() {
	}

	public static void init(Context context) {
		CommonDef.context = context;

		// Unless forceRelease is set, the debug flag follows the build; if it is set, the flag is
		// always false.
		if (!forceRelease) {
			isDebug = BuildConfig.DEBUG;
		} else {
			isDebug = false;
		}
	}

	public static boolean isDebuggable() {
		return isDebug;
	}

	public static String getAppVersionName() {
		String appVersionName = VersionUtil.getVersionName(context);
		// Keeps only the part before the first dash, so "1.0-beta" becomes "1.0". A name that
		// starts with a dash is left unchanged.
		if (appVersionName.indexOf("-") > 0) {
			appVersionName = appVersionName.split("-")[0];
		}
		return appVersionName;
	}

	public static String getUniqueKey() {
		return "common.def.unique.key";
	}

	public static int getNotificationId() {
		return 10;
	}

	public static String getServerHost() {
		// In private cloud mode, the configured private address replaces the built-in host.
		if (PrivateCloudUtils.isPrivateCloudMode()) {
			return PrivateCloudUtils.getPrivateCloudAddress();
		} else {
			return BuildConfig.HOST;
		}
	}

	public static String getRestApiHttpSchema() {
		return "https";
	}

	public static String getForumHttpSchema() {
		return "http";
	}

	/**
	 * 点播请求协议
	 */
	public static String getVodPubHttpSchema() {
		return "http";
	}

	public static String getVodPubHttpServerHost() {
		return BuildConfig.VOD_HOST;
	}

	public static int getVodPubHttpPort() {
		return 80;
	}

	public static int getRestApiHttpPort() {
		return 443;
	}

	public static String getWSSchema() {
		// Private cloud uses plain ws, and other modes use wss. getWSPort pairs these with 80 and
		// 443.
		if (PrivateCloudUtils.isPrivateCloudMode()) {
			return "ws";
		} else {
			return "wss";
		}
	}

	public static int getWSPort() {
		if (PrivateCloudUtils.isPrivateCloudMode()) {
			return 80;
		} else {
			return 443;
		}
	}

	public static String getUpgradeType() {
		return BuildConfig.UPGRADE_TYPE;
	}
	public static String getUpgradeTimeFormat() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	public static int getDevRevision() {
		return BuildConfig.REVISION;
	}
}
