/*
 * Collects the login fields as a write-only object: the account credentials plus details of the
 * device, such as its serial, CPU frequency and core count, CPU name, display name, type and
 * model. It has setters only, so the fields are read by the JSON serializer through reflection,
 * and renaming a field changes the key that is sent.
 */
package rest.data;

/**
 * Body of the login request, the JSON form of api.business.LoginParams; field names are its keys.
 */
public class LoginRequest {
    private String account;
    private String password;
    private String deviceSn;
    private int freq;
    private int cores;
    private String cpu;
    private String deviceDisplayName;
    private int deviceType;
    private String model;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setCores(int cores) {
        this.cores = cores;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
