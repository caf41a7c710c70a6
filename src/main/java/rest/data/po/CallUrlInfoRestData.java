/*
 * Mutable data holder describing one callable address: its avatar and display name, two numbers, a
 * number type, whether a password is enabled, a dial number and an optional device id. The string
 * constants list type names that numberType can hold, though setNumberType accepts any string and
 * checks nothing. toString prints every field, callNumber included, which makes it usable for
 * logging a whole record.
 */
package rest.data.po;

public class CallUrlInfoRestData {
    /**
     * Known values for numberType; they are plain strings, so callers compare them with equals,
     * and a value outside this list is not rejected here.
     */
    public static final String CALL_URL_INFO_TYPE_NEMO = "NEMO";
    public static final String CALL_URL_INFO_TYPE_UNKNOWN = "UNKNOWN";
    public static final String CALL_URL_INFO_TYPE_VIRTUALNEMO = "VIRTUALNEMO";
    public static final String CALL_URL_INFO_TYPE_CONFERENCE = "CONFERENCE";
    public static final String CALL_URL_INFO_TYPE_H323 = "H323";
    public static final String CALL_URL_INFO_TYPE_APP = "APP";
    public static final String CALL_URL_INFO_TYPE_PSTN = "PSTN";



    private String avatar;
    private String callUrl;//统一号码
    private String callNumber;//本身的号码
    private String displayName;
    private String numberType;
    private boolean enablePwd;
    /**
     * Boxed Long, so it stays null when no device id was set, unlike the primitive long ids used
     * by the other models in this package.
     */
    private Long deviceId;
    private String dialNumber;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCallUrl() {
        return callUrl;
    }

    public void setCallUrl(String callUrl) {
        this.callUrl = callUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isEnablePwd() {
        return enablePwd;
    }

    public void setEnablePwd(boolean enablePwd) {
        this.enablePwd = enablePwd;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    /**
     * Puts callUrl first and then the rest of the fields; a null string field prints as 'null' in
     * quotes, so it cannot be told apart from the literal text null.
     */
    @Override
    public String toString() {
        return "CallUrlInfoRestData{" +
                "callUrl='" + callUrl + '\'' +
                ", callNumber='" + callNumber + '\'' +
                ", avatar='" + avatar + '\'' +
                ", displayName='" + displayName + '\'' +
                ", numberType='" + numberType + '\'' +
                ", enablePwd=" + enablePwd +
                ", deviceId=" + deviceId +
                ", dialNumber='" + dialNumber + '\'' +
                '}';
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

}
