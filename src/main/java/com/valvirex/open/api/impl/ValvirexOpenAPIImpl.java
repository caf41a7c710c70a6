/*
 * Acts as one shared SDK facade that starts and binds a separate service, calls it over an AIDL
 * interface, and receives its replies as Messages on a registered Messenger. A call is set up as a
 * chain of asynchronous steps. makeCallMeeting or makeCallNemo checks its input and logs the
 * service in. A WS_ACTIVE push then starts a number lookup. The lookup reply picks the target and
 * may ask for a password check, and success starts CallActivity. Between steps the pending call
 * type, number, password, user and target device live in fields, so they describe one call at a
 * time. init must run first.
 */
package com.valvirex.open.api.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.log.LogSettings;
import android.log.LogWriter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.utils.BaseUtils;
import android.utils.DeviceInfoUtils;
import android.utils.LogUtils;
import android.utils.PrivateCloudUtils;
import android.utils.ResourceUtils;
import android.utils.SafeHandler;
import android.utils.Signature;
import android.utils.imagecache.ImageLoader;

import api.Msg;
import api.app.DeviceType;
import api.business.LoginParams;
import api.intent.CallIntent;
import api.intent.IntentActions;
import api.preferences.MyPreference;
import api.types.CallMode;
import api.types.CallState;
import api.types.PeerType;
import api.types.RemoteUri;

import com.valvirex.open.api.ValvirexListener;
import com.valvirex.open.api.ValvirexOpenAPI;
import com.valvirex.open.api.ValvirexStartExtActivity;
import com.valvirex.open.api.exception.ValvirexException;
import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.open.api.model.Meeting;
import com.valvirex.open.api.model.Nemo;
import com.valvirex.open.api.model.OpenApiConf;
import com.valvirex.open.api.model.OpenApiUser;
import com.valvirex.open.api.model.Result;
import com.valvirex.open.api.model.Settings;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.activity.call.CallActivity;
import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.types.Uris;
import com.valvirex.openapi.util.AlertUtil;
import com.valvirex.openapi.util.CharacterUtils;
import com.valvirex.openapi.util.IntentUtils;

import java.util.Locale;

import log.SdkLogImpl;

import rest.data.LoginResponse;
import rest.data.UserDevice;
import rest.data.UserProfile;
import rest.data.po.CallUrlInfoRestData;

import util.LoginInfoUtil;

import vulture.module.call.sdk.CallSdkJni;

/**
 * Main SDK class. Please call life-cycle start before using sdk: - init()
 * <p/>
 * You could create one, on call state listener and use these methods. - hangup()
 */
public class ValvirexOpenAPIImpl implements ValvirexOpenAPI {

    /**
     * Built from the interface's simple name, so log lines carry "ValvirexOpenAPI" rather than the
     * name of this class.
     */
    private static final String TAG = ValvirexOpenAPI.class.getSimpleName();

    /**
     * Stays empty until the end of init, which sets it to the package name, "_" and the signing
     * fingerprint.
     */
    public static String wrappedAppID = "";
    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile ValvirexOpenAPIImpl instance;
    /**
     * Set and cleared only by servConn. Every call into the service goes through getAIDLService so
     * that a null value can be checked first.
     */
    private IServiceAIDL mService = null;
    /**
     * Holds the reply channel given to the service; its MessageHandler dispatches every reply to
     * this instance.
     */
    private Messenger mMessenger = null;

    /**
     * Set at the top of each makeCall method, even when validation then fails. Later replies read
     * it to choose between the meeting and nemo callbacks.
     */
    private CallType callType;
    private Settings settings;
    /**
     * The number of the call in progress. It is used by the lookup, the password check, the
     * conference URI and the result objects sent to the listener.
     */
    private String callNumber;
    /**
     * Empty for nemo calls and for meetings given no password; otherwise it is checked by the
     * service and appended to the conference URI.
     */
    private String meetingPassword;
    private OpenApiUser tempUser;


    private Meeting tempConf;

    /**
     * Target built from the lookup reply. It is kept here because, for password-protected numbers,
     * the call is launched only when the password-check reply arrives.
     */
    private UserDevice destDevice;

    /**
     * The user from the last makeCall request that passed validation. Its display name goes into
     * the temp user request and the number lookup.
     */
    private User me;

    private ImageLoader imgLoader;
    /**
     * Optional host callback run when the service sends CA_MINIMIZE.
     */
    private ValvirexStartExtActivity mStartExtActivity;
    private Context mContext;
    /**
     * May be null; every callback site checks it before use.
     */
    private ValvirexListener listener;

    /**
     * Returns the shared SDK instance, creating it on first use.
     *
     * @return SDK impl instance.
     */
    public static ValvirexOpenAPIImpl getInstance() {

        // The unlocked check avoids taking the class lock once the instance exists. The second
        // check inside the lock stops two racing threads from each creating one.
        if (instance == null) {

            synchronized (ValvirexOpenAPIImpl.class) {
                if (instance == null) {
                    instance = new ValvirexOpenAPIImpl();
                }
            }
        }

        return instance;

    }

    /**
     * Stays null until onServiceConnected runs, and becomes null again after the service
     * disconnects. Until then the call and create methods report a failure and hangup does
     * nothing.
     */
    public IServiceAIDL getAIDLService() {
        return mService;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private ValvirexOpenAPIImpl() {

    }

    /**
     * Order matters here: server address, resources and native libraries are set up before
     * logging, and logging before the first LogWriter.info. argSettings must be non-null, since
     * its mode is read at once.
     */
    @Override
    public void init(Context argContext, ValvirexListener argListener, Settings argSettings)
            throws RuntimeException {

        mContext = argContext;
        listener = argListener;
        settings = argSettings;

        // PrivateCloudUtils is initialised before its address is set in either branch.
        PrivateCloudUtils.init(mContext);
        // In private cloud mode the same address serves both PrivateCloudUtils and Uris. Otherwise
        // the private address is cleared and Uris gets the public URL, which depends on the debug
        // flag.
        if (settings.isPrivateCloudMode()) {
            PrivateCloudUtils.setPrivateCloudAddress(settings.getPrivateCloudAddress());
            Uris.setServerAddress(settings.getPrivateCloudAddress());
        } else {
            PrivateCloudUtils.setPrivateCloudAddress("");
            Uris.setServerAddress(ValvirexOpenAPIHelper.getServerUrl(settings.isDebug()));

        }
        ResourceUtils.init(mContext);
        CallSdkJni.initNativeLibraries();


        LogSettings.init(".valvirex.sdk", "com.valvirex.api.log", "openapi_logcat.log", "ainemoapi.zip");

        SdkLogImpl.getInstance().initSdkLog("1.0");
        LogWriter.setLogImpl(mContext, SdkLogImpl.getInstance());

        LogUtils.initializeLogging(mContext);

        imgLoader = ImageLoader.getInstance();
        imgLoader.init(mContext);

        Signature.init(mContext.getPackageResourcePath());
        LoginInfoUtil.init(mContext.getApplicationContext());
        DeviceInfoUtils.init(mContext.getApplicationContext());
        AlertUtil.init(mContext.getApplicationContext());
        // The service is started and then bound. A started service keeps running after an unbind,
        // and binding is asynchronous, so mService stays null until onServiceConnected.
        String nemoServiceName = IntentActions.Service.getNemoService(mContext);
        LogWriter.info(TAG, "nemoServiceName: " + nemoServiceName);
        Intent intent = new Intent(nemoServiceName);
        // The implicit action intent is turned into an explicit one, because Android 5.0 and later
        // reject implicit intents for binding a service.
        Intent explicitIntent = new Intent(IntentUtils.createExplicitFromImplicitIntent(mContext, intent));
        mContext.startService(explicitIntent);
        doBindService();


        Signature.init(mContext.getPackageResourcePath());
        // Needs the Signature.init above, because the fingerprint is read from the package
        // resource path.
        wrappedAppID = mContext.getPackageName() + "_" + Signature.getFingerprint();

        LogWriter.info(TAG, "init ok, package: " + wrappedAppID + ", settings: " + settings.toString());
    }

    /**
     * Trigger Valvirex to make call with specified conf URI.
     */
    @Override
    public void makeCallMeeting(Meeting meeting, User argUser) {

        // Returns early with Result(0, message) on each failed check, before callNumber,
        // meetingPassword or me are touched.
        callType = CallType.MEETING;
        if (meeting == null || BaseUtils.isEmpty(meeting.getNumber())) {
            LogWriter.info("callNumber is null or empty");
            if (listener != null) {
                listener.onMakeCallMeetingResult(meeting, new Result(0, "callNumber is null or empty"));
            }
            return;
        }
        // Login mode needs a positive id and a security key to build a login response. Guest mode
        // needs only a display name, for the temporary user.
        if (settings.isLoginMode()) {
            if (argUser == null || argUser.getId() <= 0 || BaseUtils.isEmpty(argUser.getSecurityKey())) {
                LogWriter.info("me is null or id is 0" + "or securityKey is empty ");
                if (listener != null) {
                    listener.onMakeCallMeetingResult(meeting, new Result(0, "me is null or id is 0" +
                            "or securityKey is empty "));
                }
                return;
            }
        } else {
            if (argUser == null || BaseUtils.isEmpty(argUser.getDisplayName())) {
                LogWriter.info("me is null or displayName is empty ");
                if (listener != null) {
                    listener.onMakeCallMeetingResult(meeting, new Result(0, "me is null or displayName is empty "));
                }
                return;
            }
        }
        if (getAIDLService() == null) {
            if (listener != null) {
                listener.onMakeCallMeetingResult(meeting, new Result(0, "service is not bound"));
            }
            return;
        }
        // Stored in fields because they are read again only after the asynchronous lookup and
        // password-check replies.
        callNumber = meeting.getNumber();
        // A null password becomes "", so later isEmpty checks and the "**" suffix see one empty
        // value.
        meetingPassword = BaseUtils.toStr(meeting.getPassword(), "");
        me = argUser;
        try {
            // Any earlier session is logged out first. A RemoteException is ignored so that the
            // new login still goes ahead.
            getAIDLService().logout();
        } catch (RemoteException  e) {
            // ignore
        }
        // Login mode hands the service a login response built from the caller's id and key. Guest
        // mode first asks the service for a temporary user, whose reply later arrives as
        // BS_OPEN_API_CREATE_USER_RESPONSE.
        if (settings.isLoginMode()) {
            LoginResponse loginResponse = ValvirexOpenAPIHelper.generateLoginResponse(me, settings.isDebug());
            LogWriter.info(TAG, loginResponse.toString());
            try {
                // A RemoteException here is the only failure reported at this stage. Login success
                // itself is not reported back.
                getAIDLService().initLoginResponse(loginResponse);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onMakeCallMeetingResult(meeting, new Result(0, "aidl exception when call init login response"));
                }
            }
        } else {
            getTempUser();
        }

    }

    @Override
    public void makeCallNemo(Nemo nemo, User argUser) {
        // Same flow as makeCallMeeting. A nemo has no password, so a password-protected virtual
        // nemo is checked with an empty one.
        callType = CallType.NEMO;
        if (nemo == null || BaseUtils.isEmpty(nemo.getNumber())) {
            LogWriter.info("nemoNumber is null or empty");
            if (listener != null) {
                listener.onMakeCallNemoResult(nemo, new Result(0, "nemoNumber is null or empty"));
            }
            return;
        }

        if (settings.isLoginMode()) {
            if (argUser == null || argUser.getId() <= 0 || BaseUtils.isEmpty(argUser.getSecurityKey())) {
                LogWriter.info("me is null or id is 0" + "or securityKey is empty ");
                if (listener != null) {
                    listener.onMakeCallNemoResult(nemo, new Result(0, "me is null or id is 0" +
                            "or securityKey is empty "));
                }
                return;
            }
        } else {
            if (argUser == null || BaseUtils.isEmpty(argUser.getDisplayName())) {
                LogWriter.info("me is null or displayName is empty ");
                if (listener != null) {
                    listener.onMakeCallNemoResult(nemo, new Result(0, "me is null or displayName is empty "));
                }
                return;
            }
        }

        if (getAIDLService() == null) {
            if (listener != null) {
                listener.onMakeCallNemoResult(nemo, new Result(0, "service is not bound"));
            }
            return;
        }
        callNumber = nemo.getNumber();
        // Reset so that a password left from an earlier meeting request is not reused by the
        // password check.
        meetingPassword = "";
        me = argUser;
        try {
            getAIDLService().logout();
        } catch (RemoteException  e) {
            // ignore
        }
        if (settings.isLoginMode()) {
            LoginResponse loginResponse = ValvirexOpenAPIHelper.generateLoginResponse(me, settings.isDebug());
            LogWriter.info(TAG, loginResponse.toString());
            try {
                getAIDLService().initLoginResponse(loginResponse);
            } catch (RemoteException e) {
                if (listener != null) {
                    listener.onMakeCallNemoResult(nemo, new Result(0, "aidl exception when call init login response"));
                }
            }
        } else {
            // Reached only with a validated non-null argUser, which getTempUser needs for its
            // display name.
            getTempUser();
        }
    }

    @Override
    public void hangup() {
        // No call can be up before the service is bound.
        if (getAIDLService() == null) {
            return;
        }
        try {
            // The disconnect text comes from the string resource named "call_disconnected", found
            // by name through ResourceUtils, so that resource must exist.
            getAIDLService().sdkDropCall(mContext.getString(ResourceUtils.getResStringID("call_disconnected")));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createMeeting(CreateMeetingParam param) {
        // Reports failure with a null meeting, since nothing was created.
        if (getAIDLService() == null) {
            if (listener != null) {
                listener.onCreateMeetingResult(null, new Result(0, "service is not bound"));
            }
            return;
        }
        try {
            // The outcome is not returned here; it arrives later as BS_OPEN_API_CREATE_CONF_RESPONSE
            // and is handled by handleCreateMeetingResponse.
            getAIDLService().createConf(settings.getExtID(), param);
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onCreateMeetingResult(null, new Result(0, "aidl exception when call create conf"));
            }
        }
    }


    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The result arrives through
     * servConn, not as a return value.
     */
    private void doBindService() {
        Intent intent = new Intent(IntentActions.Service.getNemoService(mContext));
        Intent explicitIntent = new Intent(IntentUtils.createExplicitFromImplicitIntent(mContext, intent));
        mContext.bindService(explicitIntent, servConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs when the service sends WS_ACTIVE. It asks the service to resolve callNumber, and the
     * answer arrives as BS_QUERY_NUMBER_RESPONSE. The display name is "" when no user is set.
     */
    private void getCallUrlInfo() {
        String displayName = "";
        if (me != null) {
            displayName = me.getDisplayName();
        }

        try {
            getAIDLService().getCallUrlInfo(callNumber, displayName);
        } catch (RemoteException e) {
            // The RemoteException is rethrown as ValvirexException on the thread running the
            // message handler, not passed to the listener.
            throw new ValvirexException("aidl exception when call call url info");
        }
    }

    @Override
    public void setStartExtActivity(ValvirexStartExtActivity startExtActivity) {
        // Replaces any earlier callback; null turns the CA_MINIMIZE handling off.
        mStartExtActivity = startExtActivity;
    }

    /**
     * The display name passes through CharacterUtils.toChineseHex before it is sent. The reply
     * comes as BS_OPEN_API_CREATE_USER_RESPONSE, and a RemoteException is only printed, so the
     * listener hears nothing in that case.
     */
    private void getTempUser() {
        String displayName = CharacterUtils.toChineseHex(me.getDisplayName());
        try {
            getAIDLService().createTempUser(settings.getExtID(), displayName);
        } catch (RemoteException  e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取系统电话管理者的类的对象
     *
     * @return 手机的序列号
     */
    public static String getSerialNumber(Context context) {
        // getSystemService may return null or another type; instanceof is false for both, which
        // leads to the Build.SERIAL fallback.
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        String serialNumber;
        // The device ID is used when the telephony service gives one. Otherwise Build.SERIAL is
        // used. getDeviceId throws SecurityException without the phone-state permission, and on
        // Android 10 and later for every ordinary app; that also falls back to Build.SERIAL.
        if (object instanceof TelephonyManager) {
            TelephonyManager telephonyManager = (TelephonyManager) object;
            try {
                serialNumber = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                serialNumber = null;
            }
            if(!TextUtils.isEmpty(serialNumber)){
                return  serialNumber;
            }

        }

        // 如果没有取到序列号，那么获取它的硬件序列号
        serialNumber = Build.SERIAL;
        return serialNumber;


    }

    /**
     * Logs in with the temporary user's name and password, plus CPU details stored in MyPreference
     * and the device serial from getSerialNumber. A RemoteException is only printed.
     */
    private void tempUserLogin(OpenApiUser user) {

        MyPreference pref = new MyPreference(mContext);

        try {
            getAIDLService().login(new LoginParams(user.getUserName(), user.getPassword(),
                    pref.getCpuFreq(), pref.getCpuCoreCount(), pref.getCpuName(),
                    getSerialNumber(mContext), 1));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    private void startMakeCall() {
        // Does nothing unless tempConf has been set.
        if (tempConf != null) {
            Intent intent = new Intent(mContext, CallActivity.class);
            UserDevice destNemo = new UserDevice();
            destNemo.setNemoNumber(tempConf.getNumber());
            destNemo.setType(UserDevice.Type.HARD);
            CallIntent.putExtra(intent, "intent.action.call.out_call", null, destNemo, PeerType.PeerType_Peer,
                    CallMode.CallMode_AudioVideo, new RemoteUri(tempConf.getNumber(), DeviceType.NEMONO),
                    "", "app_telephone");

            intent.putExtra("isSvcOrHard", true);
            intent.putExtra("isVirtualConference", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }


    /**
     * Makes a new Messenger on each call. onServiceConnected calls it on every connection, so each
     * reconnect registers a fresh handler.
     */
    private Messenger getMessenger() {
        return new Messenger(new MessageHandler(this));
    }

    /**
     * A static nested class, so it holds no hidden reference to the outer object. The target
     * instance reaches handleMessage as ref, through SafeHandler. Message codes not listed in the
     * switch are ignored.
     */
    private static final class MessageHandler extends SafeHandler<ValvirexOpenAPIImpl> {

        private MessageHandler(ValvirexOpenAPIImpl ref) {
            super(ref);

        }

        @Override
        public void handleMessage(ValvirexOpenAPIImpl ref, Message msg) {
            LogWriter.info(String.format(Locale.US, "%s ->handleMessage, msg.what:%d, msg.obj:%s", TAG, msg.what,
                    String.valueOf(msg.obj)));
            Bundle bundle;
            switch (msg.what) {
                // Only logged. The call flow goes on when the service later sends WS_ACTIVE.
                case Msg.Business.BS_LOGIN_RESPONSE:
                    LogWriter.info("Login message = " + msg.arg1);
                    break;
                case Msg.Business.BS_OPEN_API_CREATE_CONF_RESPONSE:
                    ref.handleCreateMeetingResponse(msg);
                    break;
                case Msg.Business.BS_OPEN_API_CREATE_USER_RESPONSE:
                    ref.handleCreateTmpUserResponse(msg);
                    break;

                case Msg.Call.CA_CALL_STATE_CHANGED:
                    bundle = msg.getData();
                    // Only the state is passed on to the listener.
                    CallState callState = (CallState) bundle.getSerializable("state");
                    ref.handleCallStateChanged(callState);
                    break;
                case Msg.Call.CA_MINIMIZE:
                    // Runs the host's callback, if setStartExtActivity has given one.
                    if (ref.mStartExtActivity != null) {
                        ref.mStartExtActivity.startExtActivityCallback();
                    }
                    break;
                case Msg.Business.BS_QUERY_NUMBER_RESPONSE:
                    ref.handleCallUrlResponse(msg);
                    break;
                case Msg.Business.BS_CHECK_NUMBER_PWD_RESPONSE:
                    ref.handleCheckCloudMeetingPasswordResponse(msg);
                    break;

                // The lookup uses callNumber, so it assumes that a makeCall request has already
                // stored the number.
                case Msg.Push.WS_ACTIVE:
                    ref.getCallUrlInfo();
                    break;

                case Msg.Call.CA_LAYOUT_CHANGED:
                    // Bundle.getInt gives 0 when "participantsCount" is missing, so the listener
                    // would then hear 0.
                    ref.handleLayoutChanged(msg.getData().getInt("participantsCount"));
                    break;
            }
        }

    }

    /**
     * A reply code of 200 means msg.obj holds the OpenApiConf, whose number and password form the
     * Meeting. Any other code is passed on as the failure code. Nothing happens without a
     * listener.
     */
    private void handleCreateMeetingResponse(Message msg) {
        if (listener != null) {

            if (msg.arg1 == 200) {
                OpenApiConf conf = (OpenApiConf) msg.obj;
                LogWriter.mzd("handleCreateMeetingResponse, " + conf);
                listener.onCreateMeetingResult(
                        new Meeting(conf.getMeetingNumber(),conf.getPassword()),Result.succeed());
            } else {
                listener.onCreateMeetingResult(null, Result.fail(msg.arg1, "rest api error"));
            }

        }
    }

    private void handleCreateTmpUserResponse(Message msg) {

        // On 200 the temporary user from msg.obj is logged in right away. Otherwise the failure
        // goes to the callback that matches callType.
        if (msg.arg1 == 200) {
            tempUser = (OpenApiUser) msg.obj;
            tempUserLogin(tempUser);
        } else {
            if (callType == CallType.NEMO) {
                if (listener != null) {
                    listener.onMakeCallNemoResult(new Nemo(callNumber), Result.fail(msg.arg1, "create temp user error "));
                }
            } else if (callType == CallType.MEETING) {
                if (listener != null) {
                    listener.onMakeCallMeetingResult(new Meeting(callNumber, meetingPassword), Result.fail(msg.arg1, "create temp user error "));
                }
            }
            LogWriter.info("create temp user error " + msg.arg1);
        }
    }

    /**
     * Passes the count on; the value comes from the CA_LAYOUT_CHANGED bundle.
     */
    private void handleLayoutChanged(int participantsCount) {
        if (listener != null) {
            listener.onParticipantChange(participantsCount);
        }
    }

    /**
     * Passes the state on unchanged; it is null if the bundle has no "state" entry.
     */
    private void handleCallStateChanged(CallState callState ) {
        if (listener != null) {
            listener.onCallStateChange(callState);
        }

    }


    /**
     * Picks the target by the reply's number type, compared without regard to case. For example, a
     * "Conference" reply with password enabled on a meeting call stores destDevice and asks for a
     * password check, while one without a password launches at once.
     */
    private void handleCallUrlResponse(Message msg) {
        if (msg.arg1 == 200) {
            CallUrlInfoRestData responseData = (CallUrlInfoRestData) msg.obj;
            LogWriter.info("queryNumber: " + responseData.toString());
            // Cleared first so that a target from an earlier lookup is never used for this one.
            destDevice = null;
            if (responseData.getNumberType().equalsIgnoreCase("CONFERENCE")) {
                // A conference number is accepted only for a meeting request; a nemo request stops
                // here with a failure.
                if (callType != CallType.MEETING) {
                    LogWriter.error("current call type is not support, server call type is cmr. ");
                    if (listener != null) {
                        listener.onMakeCallMeetingResult(new Meeting(callNumber, meetingPassword), Result.fail("current call type is not support, server call type is cmr. "));
                    }
                } else {

                    if (responseData.isEnablePwd()) {
                        destDevice = new UserDevice();
                        destDevice.setNemoNumber(callNumber);
                        destDevice.setType(UserDevice.Type.HARD);
                        destDevice.setAvatar(responseData.getAvatar());
                        destDevice.setDisplayName(responseData.getDisplayName());
                        // The device id is the value parsed from the call URL. Long.valueOf throws
                        // NumberFormatException if that value is not numeric.
                        destDevice.setId(Long.valueOf(RemoteUri.getUriValue(responseData.getCallUrl())));
                        checkCloudMeetingPassword(callNumber, meetingPassword);

                    } else {
                        destDevice = new UserDevice();
                        destDevice.setNemoNumber(callNumber);
                        destDevice.setType(UserDevice.Type.HARD);
                        destDevice.setAvatar(responseData.getAvatar());
                        destDevice.setDisplayName(responseData.getDisplayName());
                        destDevice.setId(Long.valueOf(RemoteUri.getUriValue(responseData.getCallUrl())));
                        makeCallDevice(destDevice, true);
                    }
                }

            } else if (responseData.getNumberType().equalsIgnoreCase("VIRTUALNEMO")) {

                // A virtual nemo is accepted for either call type. Without a password it is
                // launched through makeCallNemoNo; with one, the password check decides.
                if (!responseData.isEnablePwd()) {
                    destDevice = new UserDevice();
                    destDevice.setNemoNumber(callNumber);
                    destDevice.setType(UserDevice.Type.HARD);
                    destDevice.setAvatar(responseData.getAvatar());
                    destDevice.setDisplayName(responseData.getDisplayName());
                    destDevice.setId(Long.valueOf(RemoteUri.getUriValue(responseData.getCallUrl())));
                    makeCallNemoNo(destDevice);

                } else {
                    destDevice = new UserDevice();
                    destDevice.setNemoNumber(callNumber);
                    destDevice.setType(UserDevice.Type.HARD);
                    destDevice.setAvatar(responseData.getAvatar());
                    destDevice.setDisplayName(responseData.getDisplayName());
                    destDevice.setId(Long.valueOf(RemoteUri.getUriValue(responseData.getCallUrl())));
                    checkCloudMeetingPassword(callNumber, meetingPassword);
                }

            } else if (responseData.getNumberType().equalsIgnoreCase("NEMO")) {
                // A plain nemo number is accepted only for a nemo request. Its id comes from
                // getDeviceId, not from the call URL.
                if (callType != CallType.NEMO) {
                    LogWriter.error("current call type is not support, server call type is nemo number. ");
                    if (listener != null) {
                        listener.onMakeCallNemoResult(new Nemo(callNumber), Result.fail("current call type is not support, server call type is nemo number. "));
                    }
                } else {
                    destDevice = new UserDevice();
                    destDevice.setNemoNumber(callNumber);
                    destDevice.setType(UserDevice.Type.HARD);
                    destDevice.setAvatar(responseData.getAvatar());
                    destDevice.setDisplayName(responseData.getDisplayName());
                    destDevice.setId(responseData.getDeviceId());
                    makeCallDevice(destDevice, false);
                }
            } else if (responseData.getNumberType().equalsIgnoreCase("APP")) {

            }

        } else {
            // A failed lookup is reported to the callback of the pending call type.
            reportCallResult(Result.fail(msg.arg1, "rest api error "));
        }
    }

    /** Reports result to the callback of the pending call type. */
    private void reportCallResult(Result result) {
        if (listener != null) {
            if (callType == CallType.MEETING) {
                listener.onMakeCallMeetingResult(new Meeting(callNumber, meetingPassword), result);
            } else {
                listener.onMakeCallNemoResult(new Nemo(callNumber), result);
            }
        }
    }

    /**
     * The remote URI uses the device id with type NEMONO, and the intent marks the call as not a
     * virtual conference.
     */
    private void makeCallNemoNo(UserDevice destNemo) {
        // As in makeCallDevice, the listener of the pending call type hears of success first.
        reportCallResult(Result.succeed());

        Intent intent = new Intent(mContext, CallActivity.class);
        CallIntent.putExtra(intent, "intent.action.call.out_call", null, destNemo, PeerType.PeerType_Peer,
                CallMode.CallMode_AudioVideo, new RemoteUri(String.valueOf(destNemo.getId()), DeviceType.NEMONO),
                "", "app_contact");
        intent.putExtra("isSvcOrHard", true);
        intent.putExtra("isVirtualConference", false);
        intent.putExtra("virtualConferenceName", destNemo.getDisplayName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void makeCallUser(UserProfile destUser) {
        Intent intent = new Intent(mContext, CallActivity.class);
        CallIntent.putExtra(intent, "intent.action.call.out_call", destUser, null, PeerType.PeerType_Peer,
                CallMode.CallMode_AudioVideo, new RemoteUri(String.valueOf(destUser.getId()), DeviceType.SOFT),
                "", "app_telephone");

        mContext.startActivity(intent);

    }


    /**
     * For a meeting with callNumber "9001" and password "1234", the remote URI value is
     * "9001**1234" with type CONFNO; with no password it is just "9001". Non-meeting calls use the
     * device id with type HARD.
     */
    private void makeCallDevice(UserDevice destNemo, boolean isMeeting) {
        // The listener of the pending call type hears of success before the call screen is started.
        // Success here means the call is being launched, not that it has connected.
        reportCallResult(Result.succeed());

        Intent intent = new Intent(mContext, CallActivity.class);

        if (isMeeting) {
            if (BaseUtils.isEmpty(meetingPassword)) {
                CallIntent.putExtra(intent, "intent.action.call.out_call", null, destNemo, PeerType.PeerType_Peer,
                        CallMode.CallMode_AudioVideo, new RemoteUri(callNumber, DeviceType.CONFNO),
                        "", "app_telephone");
            } else {
                // Password is appended to the conference number with a "**" separator
                CallIntent.putExtra(intent, "intent.action.call.out_call", null, destNemo, PeerType.PeerType_Peer,
                        CallMode.CallMode_AudioVideo, new RemoteUri(callNumber + "**" + meetingPassword, DeviceType.CONFNO),
                        "", "app_telephone");
            }

        } else {
            CallIntent.putExtra(intent, "intent.action.call.out_call", null, destNemo, PeerType.PeerType_Peer,
                    CallMode.CallMode_AudioVideo, new RemoteUri(String.valueOf(destNemo.getId()), DeviceType.HARD),
                    "", "app_contact");
        }


        intent.putExtra("isSvcOrHard", true);
        intent.putExtra("isVirtualConference", isMeeting);
        intent.putExtra("virtualConferenceName", destNemo.getDisplayName());

        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and Android
        // requires the flag to start an activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * Does nothing if the service is not bound, and a RemoteException is only logged. In both
     * cases no reply comes and the listener is not told. The answer arrives as
     * BS_CHECK_NUMBER_PWD_RESPONSE.
     */
    private void checkCloudMeetingPassword(String roomNumber, String roomPwd) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().checkConferencePwd(roomNumber, roomPwd);
            } catch (RemoteException e) {
                LogWriter.error("aidl error", e);
            }
        }
    }

    private void handleCheckCloudMeetingPasswordResponse(Message msg) {
        // Uses the device stored by handleCallUrlResponse; the call is always launched as a
        // meeting, and its outcome goes to the callback of the pending call type.
        if (msg.arg1 == 200) {
            // destDevice was set by handleCallUrlResponse just before the check was requested.
            makeCallDevice(destDevice, true);
        } else {
            LogWriter.error("云会议室密码错误");
            reportCallResult(Result.fail(msg.arg1, "wrong meeting password. "));
        }
    }


    /**
     * onServiceConnected wraps the binder and registers a new Messenger so that replies reach
     * MessageHandler. A registration failure is only printed, which leaves mService set but no
     * replies coming.
     */
    private ServiceConnection servConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IServiceAIDL.Stub.asInterface(service);
            mMessenger = getMessenger();
            if (mMessenger != null) {
                try {
                    mService.registerCallback(mMessenger);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only mService is cleared. The call and create methods then report "service is not
            // bound" until the system connects again.
            mService = null;

        }
    };

    private boolean isInCall() {
        boolean inCall = false;
        try {
            inCall = getAIDLService().isInCall();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return inCall;
    }
}
