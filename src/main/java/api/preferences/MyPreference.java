/*
 * Caches CPU frequency, core count and name in a private SharedPreferences file with a fixed name,
 * writing with apply. Unset numbers read as 0 and an unset name reads as an empty string.
 */
package api.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

	private static final String DEF_VALUE = "";
	private SharedPreferences preferences;

	private String CPU_FREQUENCY = "cpu_frequency";
	private String CPU_CORE_COUNT = "cpu_core_count";
	private String CPU_NAME = "cpu_name";

	public MyPreference(Context ctx) {
		// The file name is a fixed string rather than being built from the package name as in the
		// other preference classes.
		this.preferences = ctx.getSharedPreferences("VulturePreferences", Context.MODE_PRIVATE);
	}

	public int getCpuFreq() {
		return preferences.getInt(CPU_FREQUENCY, 0);
	}

	public void setCpuFreq(int cpuFreq) {
		preferences.edit().putInt(CPU_FREQUENCY, cpuFreq).apply();
	}

	public int getCpuCoreCount() {
		return preferences.getInt(CPU_CORE_COUNT, 0);
	}

	public void setCpuCoreCount(int cpuCoreCount) {
		preferences.edit().putInt(CPU_CORE_COUNT, cpuCoreCount).apply();
	}


	public String getCpuName() {
		return preferences.getString(CPU_NAME, DEF_VALUE);
	}

	public void setCpuName(String cpuName) {
		preferences.edit().putString(CPU_NAME, cpuName).apply();
	}
}
