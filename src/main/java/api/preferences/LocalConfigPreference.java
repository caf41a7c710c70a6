/*
 * Keeps per-user local settings in one private SharedPreferences file named from the app package.
 * Every key is the current userId followed by a suffix, so one file holds separate values for each
 * user, and setUserId must run first for reads and writes to target the right user. Writes use
 * apply, which returns at once while the disk write happens later.
 */
package api.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalConfigPreference {

    private SharedPreferences preferences;
    /**
     * Defaults to 0 until setUserId is called, so earlier calls read and write keys under the 0
     * prefix.
     */
    private long userId;

    private final String SAVE_NET_MODE =  "_save_net_mode";
    private final String SAVE_NET_MODE_NOTIFY =  "_save_net_mode_notify";
    private final String SAVE_OBSERVER_MODE =  "_save_observer_mode";
    private final String SAVE_RECORDING_MODE = "_save_recording_mode";
    private final String ADD_FAMILY_GUIDE_COUNTER = "_add_family_guide_counter";
    private final String XIAOYU_LIVE_REDTIP_VISIBILITY = "_xiaoyu_live_redtip_visibility";


    private final String SETTING_LOCAL_CONFIG_FILE_SUFFIX =  "_local_config_prefrences";

    public LocalConfigPreference(Context ctx) {
        String sharedPrefsFile = ctx.getPackageName().concat(SETTING_LOCAL_CONFIG_FILE_SUFFIX);
        this.preferences = ctx.getSharedPreferences(sharedPrefsFile, Context.MODE_PRIVATE);
    }

    public boolean isSaveNetModeOpen() {
        // Adding the long to the String concatenates them, so userId 42 reads the key
        // 42_save_net_mode; a missing key gives true.
        return preferences.getBoolean(userId + SAVE_NET_MODE,true);
    }

    public void setSaveNetMode(boolean saveNetMode) {
        preferences.edit().putBoolean(userId + SAVE_NET_MODE, saveNetMode).apply();
    }

    public boolean needNotify() {
        return preferences.getBoolean(userId + SAVE_NET_MODE_NOTIFY,true);
    }

    public void setNeedNotify(boolean needNotify) {
        preferences.edit().putBoolean(userId + SAVE_NET_MODE_NOTIFY, needNotify).apply();
    }

    public int getObserverMode() {
        // Observer mode defaults to 1, and recording mode defaults to SHARE's type, 2, when
        // nothing is stored for this user.
        return preferences.getInt(userId + SAVE_OBSERVER_MODE, 1);
    }

    public void setObserverMode(int observerMode) {
        preferences.edit().putInt(userId + SAVE_OBSERVER_MODE, observerMode).apply();
    }


    public int getSaveRecordingMode() {
        return preferences.getInt(userId + SAVE_RECORDING_MODE, SaveRecordingMode.SHARE.getType());
    }

    public void setSaveRecordingMode(int mode) {
        preferences.edit().putInt(userId + SAVE_RECORDING_MODE, mode).apply();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAddFamilyGuideCounter() {
        return preferences.getInt(userId + ADD_FAMILY_GUIDE_COUNTER,0);
    }

    public void setAddFamilyGuideCounter(int counter) {
        preferences.edit().putInt(userId + ADD_FAMILY_GUIDE_COUNTER, counter).apply();
    }

    /**
     * Uses the userId argument, not the field, so these two methods work for any user without
     * calling setUserId.
     */
    public boolean getXiaoyuLiveRedtipVisibility(long userId){
        return preferences.getBoolean(userId + XIAOYU_LIVE_REDTIP_VISIBILITY,false);
    }

    public void setXiaoyuLiveRedtipVisibility(long userId, boolean visibility){
        preferences.edit().putBoolean(userId + XIAOYU_LIVE_REDTIP_VISIBILITY, visibility).apply();
    }

    public enum SaveRecordingMode {

        /**
         * Saved as the int from getType rather than the ordinal, so reordering these constants
         * keeps stored values valid.
         */
        SAVE_ONLY(1), SHARE(2);
        private int type;

        SaveRecordingMode(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

}
