/*
 * Holds a snapshot of one network connection: type, SSID, IP, signal level, gateway, hidden-AP
 * flag and mobile generation class. Two nested enums classify raw inputs. MobileNetworkClass maps
 * a TelephonyManager subtype to a generation and consults the SIM operator for 3G, and NetworkType
 * parses a type name. Equality covers the type, the hidden flag and three strings compared without
 * regard to case, leaving out signal level and mobile class. The object crosses process boundaries
 * as a Parcelable by writing itself as a single Serializable.
 */
package com.valvirex.android.api.types;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.util.Objects;

/**
 * network state
 */
public class NetworkState implements Serializable , Parcelable {

    /**
     * Kept fixed so Java serialization, which the Parcelable path also uses, accepts previously
     * written forms after the class changes.
     */
    private static final long serialVersionUID = -1455444092745093262L;

    /**
     * mobile network class
     */
    public static enum MobileNetworkClass {

        CLASS_UNKNOWN, CLASS_2G, CLASS_3G, CLASS_3G_CHINA_MOBILE, CLASS_4G; // LTE;

        /**
         * get {@link MobileNetworkClass} by network type
         * 1 GPRS 2G
         * 2 EDGE 2G
         * 3 UMTS 3G
         * 4 CDMA 2G
         * 5 EVDO_0 3G
         * 6 EVDO_A 3G
         * 7 1xRTT 2G
         * 8 HSDPA 3G
         * 9 HSUPA 3G
         * 10 HSPA 3G
         * 11 IDEN 2G
         * 12 EVDO_B 3G
         * 13 LTE 4G
         * 14 EHRPD 3G
         * 15 HSPAP 3G
         * 16 GSM
         * 17 TD_SCDMA 3G
         * 18 IWLAN
         */
        public static MobileNetworkClass getNetworkClass(Context context, int networkSubType) {
            // Subtypes that match no case, such as GSM or IWLAN from the table above, leave
            // CLASS_UNKNOWN. Context is only used in the 3G branch.
            MobileNetworkClass networkClass = CLASS_UNKNOWN;

            switch (networkSubType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkClass = MobileNetworkClass.CLASS_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    // Every 3G subtype, TD_SCDMA included, splits on the SIM operator: a match in
                    // isChinaMobile gives CLASS_3G_CHINA_MOBILE, otherwise CLASS_3G.
                    networkClass = isChinaMobile(context)?MobileNetworkClass.CLASS_3G_CHINA_MOBILE:MobileNetworkClass.CLASS_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkClass = MobileNetworkClass.CLASS_4G;
                    break;
            }
            return networkClass;
        }

        // checks the SIM operator code against China Mobile's codes
        private static boolean isChinaMobile(Context context) {
            boolean isChinamobile = false;
            Object telMng = context.getSystemService(Context.TELEPHONY_SERVICE);
            // If the service lookup yields no TelephonyManager, the result stays false.
            if (telMng instanceof TelephonyManager) {
                TelephonyManager telephonyManager = (TelephonyManager) telMng;
                // The operator code is trimmed and compared exactly with each listed code; a
                // single match is enough.
                if (telephonyManager.getSimOperator().trim().equals("46000") ||
                        telephonyManager.getSimOperator().trim().equals("46002") ||
                        telephonyManager.getSimOperator().trim().equals("46007")) {
                    isChinamobile = true;
                }
            }
            return isChinamobile;
        }

    }

    public static enum NetworkType {
        UN_KNOWN,WIFI, MOBILE, ETHERNET;

        public static NetworkType fromString(final String strType) {
            NetworkType nType = NetworkType.UN_KNOWN;
            // Null or empty input gives UN_KNOWN. Matching is case-insensitive, so "wifi" gives
            // WIFI.
            if (strType != null && !strType.equals("")) {
                if (strType.equalsIgnoreCase("WIFI")) {
                    nType = NetworkType.WIFI;
                }else  if (strType.equalsIgnoreCase("MOBILE")) {
                    nType = NetworkType.MOBILE;
                }else{
                   nType = NetworkType.ETHERNET;// ethernet for all other network types
                }
            }

            return nType;
        }

    }
    public static final String NETWORK_UNAVAILABLE = "Unavailable";

    private NetworkType mType;
    private String mssid;
    private String mIpaddr;
    private int mSignalLevel;
    private String mGateWay;
    private boolean hiddenAP; // ssid hidden if true
    /**
     * Constructors that take no mobile class store CLASS_UNKNOWN here.
     */
    private MobileNetworkClass mobileNetworkClass;

    /**
     * Every other constructor delegates here. For anything it omits, it fills signal level 0,
     * gateway null, hiddenAP false and CLASS_UNKNOWN.
     */
    public NetworkState(NetworkType type, String ssid, String ipaddr, int signalLevel,
                        String gateWay, boolean hiddenAP, MobileNetworkClass mobileNetworkClass) {
        mType = type;
        mssid = ssid;
        mIpaddr = ipaddr;
        mSignalLevel = signalLevel;
        mGateWay = gateWay;
        this.hiddenAP = hiddenAP;
        this.mobileNetworkClass = mobileNetworkClass;
    }


    /**
     * Takes ipaddr before ssid, the reverse of the constructors with a signal level, and swaps
     * them back when delegating.
     */
    public NetworkState(NetworkType type, String ipaddr, String ssid) {
        this(type, ssid, ipaddr, 0, null, false, MobileNetworkClass.CLASS_UNKNOWN);
    }

    /**
     * Uses the same ipaddr-then-ssid order as the three-argument form.
     */
    public NetworkState(NetworkType type, String ipaddr, String ssid, MobileNetworkClass mobileNetworkClass) {
        this(type, ssid, ipaddr, 0, null, false, mobileNetworkClass);
    }
    
    public NetworkState(NetworkType type, String ssid, String ipaddr, int signalLevel) {
        this(type, ssid, ipaddr, signalLevel, null, false, MobileNetworkClass.CLASS_UNKNOWN);
    }
    
    public NetworkState(NetworkType type, String ssid, String ipaddr, int signalLevel,
                        String gateWay) {
        this(type, ssid, ipaddr, signalLevel, gateWay, false, MobileNetworkClass.CLASS_UNKNOWN);
    }
    
    public NetworkState(NetworkType type, String ssid, String ipaddr, int signalLevel,
                        String gateWay, boolean hiddenAP) {
        this(type, ssid, ipaddr, signalLevel, gateWay, hiddenAP, MobileNetworkClass.CLASS_UNKNOWN);
    }
    

    public NetworkType getType() {
        return mType;
    }
    
    public String getIpAddr() {
        return mIpaddr;
    }

    public String getSSID() {
        return mssid;
    }
    
    public int getSignalLevel() {
        return mSignalLevel;
    }
    
    public String getGateWay() {
        return mGateWay;
    }
    
    public void setGateWay(String gateWay) {
        mGateWay = gateWay;
    }
    
    public boolean isHiddenAP() {
        return hiddenAP;
    }

    public void setHiddenAP(boolean hiddenAP) {
        this.hiddenAP = hiddenAP;
    }

    /**
     * Gives the same result as equals, but takes a NetworkState argument.
     */
    public boolean isEqual(NetworkState state) {
        return equals(state);
    }
    
    public MobileNetworkClass getMobileNetworkClass() {
        return mobileNetworkClass;
    }
    
    public void setMobileNetworkClass(
            MobileNetworkClass mobileNetworkClass) {
        this.mobileNetworkClass = mobileNetworkClass;
    }

    @Override
    public boolean equals(Object obj) {
        // Both sides must have the same type and hidden flag, and IP, SSID and gateway must match
        // through stringEquals. Signal level and mobile class are ignored, so a WIFI state at
        // level 1 equals one at level 3.
        if ((obj != null) && (obj instanceof NetworkState)) {
            NetworkState state = (NetworkState) obj;
            if (state.getType() == this.getType()) { // type
                if (stringEquals(state.getIpAddr(), this.mIpaddr)
                        && stringEquals(state.getSSID(), this.mssid)
                        && stringEquals(state.getGateWay(), this.mGateWay)
                        && state.isHiddenAP() == this.hiddenAP) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * From the fields equals compares exactly; the strings, compared ignoring case, are left out.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mType, hiddenAP);
    }

    /**
     * Null equals only null. Otherwise the comparison ignores case, so "Home" and "HOME" match,
     * while a non-null value never matches null.
     */
    private boolean stringEquals(String org, String dst) {
        boolean result = false;
        if (org != null) {
            result = org.equalsIgnoreCase(dst);
        }else {
            if (dst == null) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Starts with Object.toString, the class name plus the hex form of the hashCode above,
        // before the field list.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("{").append("type: ").append(mType).append(",");
        sb.append(" mobileclass: ").append(mobileNetworkClass).append(",");
        sb.append(" ssid: ").append(mssid).append(",");
        sb.append(" ip: ").append(mIpaddr).append(",");
        sb.append(" signalLevel: ").append(mSignalLevel);
        sb.append(" gateway: ").append(mGateWay);
        sb.append(" hidddenAP: ").append(hiddenAP).append("}");
        return sb.toString();
    }

    public boolean isActive() {
        // Any type other than UN_KNOWN counts as active, whatever the other fields hold.
        return mType != NetworkType.UN_KNOWN;
    }

    public boolean isWeak() {
        // Level 1 or below is weak, and 2 or above is strong. Constructors without a signal level
        // store 0, so their active states are weak. An inactive state is neither weak nor strong.
        return isActive() && mSignalLevel <= 1;
    }

    public boolean isStrong() {
        return isActive() && mSignalLevel > 1;
    }

    


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes through Java serialization, so all of its fields, mobile class
        // included, travel in one write.
        dest.writeSerializable(this);
    }
    
    
    public static final Parcelable.Creator<NetworkState> CREATOR =
            new Parcelable.Creator<NetworkState>() {
                public NetworkState createFromParcel(Parcel in) {
                    // Reads back the single Serializable written by writeToParcel and casts it, so
                    // the two must stay paired.
                    return (NetworkState)in.readSerializable();
                }

                public NetworkState[] newArray(int size) {
                    return new NetworkState[size];
                }
            };
}
