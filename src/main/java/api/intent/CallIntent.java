package api.intent;

import android.content.Intent;
import android.os.Parcelable;

import api.types.CallMode;
import api.types.PeerType;
import api.types.RemoteUri;

import rest.data.UserDevice;
import rest.data.UserProfile;

/**
 * 呼叫相关的intent
 * 
 *
 */
public class CallIntent extends Intent {
    // ------------------------------------------------------------------------
    // Public Method
    // ------------------------------------------------------------------------

    /**
     * 创建CallIntent
     * <p>
     * 
     * @param action
     *            {@link IntentActions.Call}
     * @param contact
     *            对方用户
     * @param device
     *            设备
     * @param peerType
     *            被呼叫对象类型
     * @param callmode
     *            呼叫排队模式
     * @param remoteUri
     *            uri
     * @param remotePhone
     *            号码
     * @param localType
     *            callScreenMode
     */
    public CallIntent(
            String action,
            UserProfile contact,
            UserDevice device,
            PeerType peerType,
            CallMode callmode,
            RemoteUri remoteUri,
            String remotePhone,
            String localType) {
        super(action);
        // Each argument is cast to Parcelable so the Parcelable overload of putExtra is chosen,
        // and each type must implement Parcelable or the cast throws at runtime. A null argument
        // is stored as a null extra under its key.
        putExtra(CallIntent.KEY_CONTACT, (Parcelable) contact);
        putExtra(CallIntent.KEY_DEVICE, (Parcelable) device);
        putExtra(CallIntent.KEY_PEER_TYPE, (Parcelable) peerType);
        putExtra(CallIntent.KEY_CALL_MODE, (Parcelable) callmode);
        putExtra(CallIntent.KEY_REMOTE_URI, (Parcelable) remoteUri);
        putExtra(CallIntent.KEY_REMOTE_PHONE, remotePhone);
        putExtra(CallIntent.KEY_CALL_LOCALTYPE, localType);
    }

    /**
     * 设置intent的相应数据
     * <p>
     * 
     * @param intent
     *            需要添加数据的intent
     * @param action
     *            呼叫action
     * @param contact
     *            对方联系人
     * @param device
     *            对方设备
     * @param peerType
     *            对方类型，
     * @param callmode
     *            呼叫类别，如带号,点对点
     * @param remoteUri
     *            对方uri
     * @param remotePhone
     *            对方Phone号码
     * @param localType
     *            callScreenMode 外呼、来电、来暗电模式标志
     */
    public static void putExtra(Intent intent, String action, UserProfile contact, UserDevice device,
            PeerType peerType, CallMode callmode, RemoteUri remoteUri, String remotePhone, String localType) {
        // Uses the same keys as the constructor, so an intent filled here reads back through the
        // same getters. It replaces the intent's action and any values already under these keys.
        intent.setAction(action);
        intent.putExtra(CallIntent.KEY_CONTACT, (Parcelable) contact);
        intent.putExtra(CallIntent.KEY_DEVICE, (Parcelable) device);
        intent.putExtra(CallIntent.KEY_PEER_TYPE, (Parcelable) peerType);
        intent.putExtra(CallIntent.KEY_CALL_MODE, (Parcelable) callmode);
        intent.putExtra(CallIntent.KEY_REMOTE_URI, (Parcelable) remoteUri);
        intent.putExtra(CallIntent.KEY_REMOTE_PHONE, remotePhone);
        intent.putExtra(CallIntent.KEY_CALL_LOCALTYPE, localType);
    }

    /**
     * 获取呼叫IntentID.
     * <p>
     * 
     * @return 呼叫ID
     */
    public static int getCallIndex(Intent intent) {
        // "callIndex" is not written by this class. Returns 0 when the extra is absent.
        return intent.getIntExtra("callIndex", 0);
    }

    /**
     * 获取对方用户.
     * <p>
     * 
     * @param intent
     *            携带数据的intent
     * @return 对方用户
     */
    public static UserProfile getContact(Intent intent) {
        // Returns null when the key is missing, and the stored extra must be a UserProfile for the
        // cast to succeed.
        return intent.getParcelableExtra(CallIntent.KEY_CONTACT);
    }

    /**
     * 获取对方设备.
     * <p>
     * 
     * @param intent
     *            携带数据的intent
     * @return 设备
     */
    public static UserDevice getDevice(Intent intent) {
        return intent.getParcelableExtra(CallIntent.KEY_DEVICE);
    }

    /**
     * 获取对方类型
     * <p>
     * 
     * @param intent
     *            携带数据的intent
     * @return 对方类型
     */
    public static PeerType getPeerType(Intent intent) {
        return intent.getParcelableExtra(CallIntent.KEY_PEER_TYPE);
    }

    /**
     * 获取呼叫排队模式
     * <p>
     * 
     * @param intent
     *            携带数据的intent
     * @return
     */
    public static CallMode getCallMode(Intent intent) {
        return intent.getParcelableExtra(CallIntent.KEY_CALL_MODE);
    }

    /**
     * 获取对方URI
     * <p>
     * 
     * @param intent
     *            携带数据的intent
     * @return
     */
    public static RemoteUri getRemoteUri(Intent intent) {
        return intent.getParcelableExtra(CallIntent.KEY_REMOTE_URI);
    }

    /**
     * 获对方号码
     * <p>
     * 
     * @param intent
     *            携带数据的intent
     * @return
     */
    public static String getRemotePhone(Intent intent) {
        return intent.getStringExtra(CallIntent.KEY_REMOTE_PHONE);
    }

    /**
     * 获取callScreenMode 外呼、来电、来暗电模式标志
     * <p>
     * 
     */
    public static String getLocalType(Intent intent) {
        // localType is a free string, and no set of values is checked on write or read.
        return intent.getStringExtra(CallIntent.KEY_CALL_LOCALTYPE);
    }

    // ------------------------------------------------------------------------
    // Private Value
    // ------------------------------------------------------------------------
    private static String KEY_CONTACT = "key_contact";

    private static String KEY_DEVICE = "key_device";

    private static String KEY_PEER_TYPE = "key_peer_type";

    private static String KEY_CALL_MODE = "key_callmode";

    private static String KEY_REMOTE_URI = "key_remote_uri";

    private static String KEY_REMOTE_PHONE = "key_remote_phone";

    private static String KEY_CALL_LOCALTYPE = "key_call_localtype";
}
