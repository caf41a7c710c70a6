/*
 * Reads CPU details from Linux kernel files: cpu0's max, min and current frequencies in kHz from
 * sysfs cpufreq, and the hardware name from /proc/cpuinfo.
 */
package android.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class CPUUtils {
    private static final String PATH_CPU_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String PATH_CPU_MIN_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
    private static final String PATH_CPU_CUR_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
    private static final Pattern SPLITTER = Pattern.compile(":\\s+");

    public static int getMaxCpuFreq() {
        return readIntInFile(PATH_CPU_MAX_FREQ);
    }

    public static int getMinCpuFreq() {
        return readIntInFile(PATH_CPU_MIN_FREQ);
    }

    public static int getCurCpuFreq() {
        return readIntInFile(PATH_CPU_CUR_FREQ);
    }

    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text;
            // A line like "Hardware\t: abc" splits into "Hardware\t" and "abc"; the whitespace
            // before the colon stays in the key, which is why startsWith is used instead of
            // equals.
            while ((text = br.readLine()) != null) {
                String[] array = SPLITTER.split(text);
                if (array[0].startsWith("Hardware")) {
                    return array[1];
                }
            }
            // Reached when no line starts with Hardware.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtil.closeQuietly(fr, br);
        }
    }

    private static int readIntInFile(String path) {
        FileReader fr = null;
        BufferedReader br = null;
        int result = 0;
        try {
            fr = new FileReader(path);
            br = new BufferedReader(fr);
            String text = br.readLine();
            // Only the first line is read, and only IOException is caught: an unreadable file
            // gives 0, but an empty file or non-numeric text throws out of this method.
            result = Integer.parseInt(text.trim());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(fr, br);
        }
        return result;
    }
}
