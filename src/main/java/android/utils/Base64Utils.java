/*
 * Decodes Base64 text to a UTF-8 string, returning the given default for null input or any
 * decoding failure.
 */
package android.utils;

import android.util.Base64;

public class Base64Utils {

	public static final String UTF8 = "UTF-8";

	public static String decode(String encode, String defaultStr) {
		if (encode == null)
			return defaultStr;
		try {
			return new String(Base64.decode(encode, Base64.DEFAULT),
								UTF8);
		} catch (Exception ex) {
		}
		return defaultStr;
	}
}
