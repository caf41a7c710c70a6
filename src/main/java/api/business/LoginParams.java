/*
 * Holds a user's login account, password and device details, carries them between Android
 * components as a Parcelable, and turns them into the JSON body of a login request. The
 * constructor taking a Parcel reads fields in the same order writeToParcel writes them, so the two
 * must change together. getLoginRequestJson copies every field into a LoginRequest and adds the
 * device model read from a system property.
 */
package api.business;

import android.os.Parcel;
import android.os.Parcelable;
import android.utils.SystemProperties;

import fenneto.utils.JsonUtil;

import rest.data.LoginRequest;

public class LoginParams implements Parcelable {

    /**
     * 逻辑帐号，比如手机号
     */
    private String indentity;
    
    private String password;

    private int cpuFreq;
    
    private int cpuCoreCount;
    
    private String cpuName;
    
    private String deviceSn;
    
    public static final int SOFT_DEVICE = 1;
    
    public static final int HARD_DEVICE = 2;
    
    public static final int BROWSER_DEVICE = 3;
    
    /**
     * Defaults to SOFT_DEVICE, but both constructors overwrite it, so the default never survives
     * construction.
     */
    private int deviceType = SOFT_DEVICE;
 
    /**
     * deviceType is stored and later sent unchanged in the login request. The
     * values defined here are SOFT_DEVICE, HARD_DEVICE and BROWSER_DEVICE.
     */
    public LoginParams(String indentity, String password, int cpuFreq,
            int cpuCoreCount, String cpuName, String deviceSn, int deviceType) {
        super();
        this.indentity = indentity;
        this.password = password;
        this.cpuFreq = cpuFreq;
        this.cpuCoreCount = cpuCoreCount;
        this.cpuName = cpuName;
        this.deviceSn = deviceSn;
        this.deviceType = deviceType;
    }
    
    public LoginParams(Parcel in) {
        // Java evaluates these arguments left to right, so the reads follow the Parcel's order:
        // two strings, two ints, two strings, then one int, matching writeToParcel.
        this(in.readString(), in.readString(), in.readInt(), in.readInt(),
                in.readString(), in.readString(), in.readInt());
    }
    

    public String getIndentity() {
        return indentity;
    }

    public void setIndentity(String indentity) {
        this.indentity = indentity;
    }
    
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCpuFreq() {
        return cpuFreq;
    }

    public void setCpuFreq(int cpuFreq) {
        this.cpuFreq = cpuFreq;
    }

    public int getCpuCoreCount() {
        return cpuCoreCount;
    }

    public void setCpuCoreCount(int cpuCoreCount) {
        this.cpuCoreCount = cpuCoreCount;
    }

    public String getCpuName() {
        return cpuName;
    }

    public void setCpuName(String cpuName) {
        this.cpuName = cpuName;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }


    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order the Parcel constructor relies on; inserting or
        // reordering a field in one place but not the other shifts every later value.
        dest.writeString(indentity);
        dest.writeString(password);
        dest.writeInt(cpuFreq);
        dest.writeInt(cpuCoreCount);
        dest.writeString(cpuName);
        dest.writeString(deviceSn);
        dest.writeInt(deviceType);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; it must be public and
     * named exactly CREATOR.
     */
    public static final Parcelable.Creator<LoginParams> CREATOR = new Creator<LoginParams>() {

        @Override
        public LoginParams createFromParcel(Parcel in) {
            return new LoginParams(in);
        }

        @Override
        public LoginParams[] newArray(int size) {
            return new LoginParams[size];
        }
    };

    @Override
    public String toString() {
        return "LoginParams [indentity=" + indentity + ", password="
                + password + ", cpuFreq=" + cpuFreq + ", cpuCoreCount="
                + cpuCoreCount + ", cpuName=" + cpuName + ", deviceSn="
                + deviceSn + ", deviceType=" + deviceType + "]";
    }

    public String getLoginRequestJson() {
        LoginRequest loginReq = new LoginRequest();
        // The same product model string fills both the display name and the model of the request.
        final String model = SystemProperties.get("ro.product.model");
        loginReq.setAccount(getIndentity());
        loginReq.setPassword(getPassword());
        loginReq.setDeviceSn(getDeviceSn());
        loginReq.setFreq(getCpuFreq());
        loginReq.setCores(getCpuCoreCount());
        loginReq.setCpu(getCpuName());
        loginReq.setDeviceDisplayName(model);
        loginReq.setDeviceType(getDeviceType());
        loginReq.setModel(model);
        return JsonUtil
                .toJson(loginReq);
    }

}
