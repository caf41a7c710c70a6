/*
 * Null-tolerant helpers that turn strings and objects into numbers, booleans or text, falling back
 * to a caller default or an empty string. A clock-style duration formatter and a single-letter
 * check are included.
 */
package android.utils;

public class BaseUtils {

	public static String maskNull(String str) {
		return (str == null) ? "" : str;
	}

	/**
	 * Only null and "" count as empty; "  " does not.
	 */
	public static boolean isEmpty(String estr) {
		return "".equals(maskNull(estr));
	}

	public static boolean isNotEmpty(String estr) {
		return !isEmpty(estr);
	}

	public static final int toInt(Object val, int def) {
		int res = def;
		if (val != null) {
			try {
				// Trims first, so " 42 " gives 42, while "4.2" or "abc" throws
				// NumberFormatException and falls back to def.
				res = Integer.parseInt(val.toString().trim());
			} catch (RuntimeException ex) {
				res = def;
			}
		}
		return res;
	}

	public static final long toLong(Object val, long def) {
		long res = def;
		if (val != null) {
			try {
				res = Long.parseLong(val.toString().trim());
			} catch (RuntimeException ex) {
				res = def;
			}
		}
		return res;
	}

	public static final double toDouble(Object val, double def) {
		double res = def;
		if (val != null) {
			try {
				res = Double.parseDouble((val.toString().trim()));
			} catch (RuntimeException ex) {
				res = def;
			}
		}
		return res;
	}

	
	public static final String toStr(Object val, String def) {
		String res = def;
		if (val != null) {
			try {
				res = val.toString().trim();
			} catch (RuntimeException ex) {
				res = def;
			}
		}
		return res;
	}

	public static boolean getBoolean(int val) {
		// Zero and negative values both give false.
		return val > 0;
	}

	public static boolean getBoolean(String val) {
		if (val == null)
			return false;
		// True only for "true" in any letter case; any other text, such as "yes" or "1", gives
		// false.
		return Boolean.parseBoolean(val);
	}

	public static boolean getBoolean(String val, boolean defaultVal) {
		if (val == null)
			return defaultVal;
		return Boolean.parseBoolean(val);
	}

	public static String escapeNull(String val, String def) {
		if (val != null)
			return val;
		return def;
	}

	public static String escapeNull(String val) {
		return escapeNull(val, "");
	}

	public static String escapeNull(Object val) {
		if (val != null)
			return String.valueOf(val);
		return "";
	}

	/**
	 * Example: 3725000 ms gives temp 3725 and s 5, then m 2 and h 1, so "01:02:05"; under an hour,
	 * 125000 ms gives "02:05" with no hour field.
	 */
	public static String formatDuration(long duration) {
		int time = (int) duration;
		int h = 0;
		int m = 0;
		int s = 0;
		int temp = time / 1000;
		s = temp % 60;
		temp /= 60;
		m = temp % 60;
		temp /= 60;
		h = temp;
		StringBuffer sb = new StringBuffer();
		if (h > 0) {
			sb.append((h < 10 ? ("0" + h) : h)).append(":");
			m = m % 60;

		}
		sb.append(m < 10 ? "0" + m : m).append(":");
		sb.append(s < 10 ? "0" + s : s);
		return sb.toString();
	}
	
	/**
     * 判断是否为单个英文字母
     */
    public static boolean matchLetter(String c){
        boolean flag = false;
        if (c != null && !c.isEmpty()){
            String reg = "[a-zA-Z]";
            // matches() tests the whole string, so only one ASCII letter passes: "a" is true,
            // while "ab" and "é" are false.
            flag = c.matches(reg);
        }
        return flag;
    }	
}
