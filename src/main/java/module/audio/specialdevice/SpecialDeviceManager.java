/*
 * Decides whether the current device belongs to a named device group. Each group is a class
 * implementing ISpecialDeviceGroup that is loaded by name, and the two constants hold the class
 * names of the groups shown here.
 */
package module.audio.specialdevice;

import android.annotation.SuppressLint;

public class SpecialDeviceManager {
	
	public static final String USE_BUILD_IN_AEC_GROUP = UseBuildInAECGroup.class.getName();
	
	public static final String USE_AUDIO_COMMUNICATION_GROUP = UseAudioCommunicationGroup.class.getName();

	@SuppressLint("DefaultLocale")
	public static boolean deviceIsInGroup(String groupName) {
		
		ISpecialDeviceGroup group = null;
		
		try {
			// The class needs a public no-argument constructor; a load or construction failure
			// prints a stack trace and ends in false, while a class that does not implement the
			// interface throws ClassCastException.
			Class<?> groupClass = Class.forName(groupName);
			group = (ISpecialDeviceGroup) groupClass.newInstance();
			
			if (group == null) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if (group == null) {
			return false;
		}
		
		String deviceInfo = group.getCurrentDeviceInfo();
		
		String[] specialList = group.getSpecialDeviceInfoList();
		if (specialList != null && specialList.length > 0) {
			for (String special : specialList) {
				// A case-insensitive prefix test: true when deviceInfo starts with the entry, and
				// false when deviceInfo is shorter; e.g. the entry "abc_x1" matches "ABC_X1-PRO".
				if (special.regionMatches(true, 0, deviceInfo, 0, special.length())) {
					return true;
				}
			}
		}
		
		String[] specialPartialList = group.getSpecialDevicePartialInfoList();
		if (specialPartialList != null && specialPartialList.length > 0) {
			for (String special : specialPartialList) {
				// Partial entries use the same prefix test as the full ones.
				if (special.regionMatches(true, 0, deviceInfo, 0, special.length())) {
					return true;
				}
			}
		}
		
		return false;
	}

	public interface ISpecialDeviceGroup {

		public String getGroupName();

		public String getCurrentDeviceInfo();

		public String[] getSpecialDeviceInfoList();

		public String[] getSpecialDevicePartialInfoList();
	}
}
