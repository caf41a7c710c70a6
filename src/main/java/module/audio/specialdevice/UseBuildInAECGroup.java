/*
 * A device group matched by SpecialDeviceManager through a case-insensitive prefix test of
 * manufacturer_model against one fixed entry, with no partial list.
 */
package module.audio.specialdevice;

import android.os.Build;

public class UseBuildInAECGroup implements SpecialDeviceManager.ISpecialDeviceGroup {

	@Override
	public String getGroupName() {
		return getClass().getName();
	}

	@Override
	public String getCurrentDeviceInfo() {
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}

	@Override
	public String[] getSpecialDeviceInfoList() {
		return new String[] {"samsung_SM-G900"};
	}

	@Override
	public String[] getSpecialDevicePartialInfoList() {
		return null;
	}

}
