/*
 * Stores an admin name and phone in a private SharedPreferences file named from the app package
 * plus a suffix. Writes use apply, so saves return at once and reach disk later.
 */
package api.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.utils.BaseUtils;

public class CmrPreference {
    private SharedPreferences preferences;
    private final String SETTING_CLOUD_MEETING_ROOM_FILE_SUFFIX =  "_cmr_prefrences";

    private final String CLOUD_MEETING_ROOM_ADMIN_NAME = "cmr_admin_name";
    private final String CLOUD_MEETING_ROOM_ADMIN_PHONE =  "cmr_admin_phone";

    public CmrPreference(Context ctx) {
        String sharedPrefsFile = ctx.getPackageName().concat(SETTING_CLOUD_MEETING_ROOM_FILE_SUFFIX);
        this.preferences = ctx.getSharedPreferences(sharedPrefsFile, Context.MODE_PRIVATE);
    }

    public String getCmrAdminName() {
        // Returns an empty string when the key was never written.
        return preferences.getString(CLOUD_MEETING_ROOM_ADMIN_NAME,"");
    }

    public void setCmrAdminName(String cmrAdminName) {
        preferences.edit().putString(CLOUD_MEETING_ROOM_ADMIN_NAME, BaseUtils.toStr(cmrAdminName,"")).apply();
    }

    public String getCmrAdminPhone() {
        return preferences.getString(CLOUD_MEETING_ROOM_ADMIN_PHONE,"");
    }

    public void setCmrAdminPhone(String cmrAdminPhone) {
        preferences.edit().putString(CLOUD_MEETING_ROOM_ADMIN_PHONE, BaseUtils.toStr(cmrAdminPhone,"")).apply();
    }


    public void clear() {
        // Stores empty strings instead of removing the keys; the getters return the same empty
        // value either way.
        setCmrAdminName("");
        setCmrAdminPhone("");
    }

    public static String formatCmrAdminPhone(String cmrAdminPhone) {
        // Null or blank input gives an empty string; anything else is wrapped untrimmed, e.g. "
        // 555" becomes "( 555)".
        if (cmrAdminPhone == null || cmrAdminPhone.trim().isEmpty()) return "";
        return "(" + cmrAdminPhone + ")";
    }

}
