package api.types;

/**
 * The client description sent as JSON (Gson, field names as written) when the push connection
 * registers.
 */
public class RegisterVersionInfo {
    private int version;
    private long floor;
    private String hwVersion;
    private String osVersion;
    private String sysType;
    private String appType;

    public void setVersion(int version) {
        this.version = version;
    }

    /** Timestamp of the newest notification already held; the server sends only newer ones. */
    public void setFloor(long floor) {
        this.floor = floor;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
