/*
 * Message of type WhiteBoardOp that holds a url, a media int and a prop string, which toJson turns
 * into a JSON string.
 */
package resource.share.message;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoardOpMessage extends BaseMessage {
	
	private String url;
	private int media;
	private String prop;
	
	public WhiteBoardOpMessage() {
		super(WhiteBoardOp);
	}
	
	public WhiteBoardOpMessage(String url, int media, String prop) {
	    // Delegates to the no-argument constructor so the WhiteBoardOp type code is set before the
	    // fields are filled.
	    this();
        this.url = url;
        this.media = media;
        this.prop = prop;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMedia() {
        return media;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }
	
	/**
	 * Always writes type. With url null, the result is only {"type":0,"url":null}. With url set,
	 * media and prop are added. Returns null if a put throws JSONException.
	 */
	public String toJson(){
		JSONObject json = new JSONObject();
		String jsonStr = null;
        try {
            json.put("type", getType());
			if(getUrl()==null){
				// JSONObject.NULL makes the url key appear as an explicit JSON null.
				json.put("url", JSONObject.NULL);
			}else{
				json.put("url", getUrl());
			}
			if(getUrl()!=null){
				json.put("media", media);
				json.put("prop", prop);
			}
			jsonStr = json.toString();
        } catch (JSONException e) {
            return jsonStr;
        }
        return jsonStr;
	}
}
