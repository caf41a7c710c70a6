/*
 * Source id constants, plus a test that treats null and the empty string alike.
 */
package api.media;

public class MediaSourceID {
	
	public static final String EMPTY_SOURCE_ID = "";
	
	public static final String SOURCE_ID_LOCAL_PREVIEW = "LocalPreviewID";

	public static final boolean isEmpty(String sourceId) {
		
		return sourceId == null || sourceId.equals(EMPTY_SOURCE_ID);
	}
}
