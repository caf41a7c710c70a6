/*
 * Holds the single string key under which a link id is passed.
 */
package api.intent.para;

public interface WebViewParamKey {

	public static final String KEY_LINK_ID = "key_link_Id";
}
