/*
 * Creates an action Intent carrying a link key extra, which getLinkId reads back by name.
 */
package api.intent;

import android.content.Intent;

public class WebviewIntent extends Intent {
    public WebviewIntent(String action,String link_key) {
        super(action);
        putExtra("key_link_Id", link_key);
    }
    public static String getLinkId(Intent intent){
        return intent.getStringExtra("key_link_Id");
    }
}
