/*
 * A device group whose members are found by prefix-matching the manufacturer and model, joined by
 * an underscore, against three fixed entries; it has no partial list.
 */
package module.audio.specialdevice;

import android.os.Build;

public class UseAudioCommunicationGroup implements SpecialDeviceManager.ISpecialDeviceGroup  {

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
		return new String[] {"samsung_SM-G900", "smartisan_SM705", "motorola_XT1085"};
	}

	@Override
	public String[] getSpecialDevicePartialInfoList() {
		return null;
	}

}
