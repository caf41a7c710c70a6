/*
 * Acts as the business module's message hub: handleMessage takes requests and results from other
 * modules, starts REST calls through RestApiAccessor, and writes REST and push results into the
 * local store through DatabaseAccessor. Outcomes go to the activity proxy module through the
 * sendMessage overloads. Call settings are collected in one shared Provision object that is sent
 * as JSON to the call module whenever it changes. init sets up the logged-in state and builds the
 * album upload and welcome image managers, so features that use those managers need init to have
 * run on a stored login first. Key-event and recording updates are debounced on
 * delayRealNotifHandler, which lets bursts of changes reach the UI as one message.
 */
package com.valvirex.openapi.business;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.log.LogWriter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.BaseUtils;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.utils.imagecache.ImageLoader;
import android.utils.imagecache.SimpleImageLoaderCallback;
import android.view.View;

import api.Msg;
import api.app.DeviceType;
import api.business.DataLoadedRecorder;
import api.business.LoginParams;
import api.business.RegisterParams;
import api.business.WelcomeOperation;
import api.preferences.DebuggingPreferences;
import api.preferences.LocalConfigPreference;
import api.types.RegisterVersionInfo;
import api.types.RemoteUri;
import api.types.ReportEvent;

import com.valvirex.android.api.types.NetworkState;
import com.valvirex.core.util.CommonDef;
import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.openapi.business.po.NotificationResult;
import com.valvirex.openapi.business.po.Provision;
import com.valvirex.openapi.business.rest.RestApiAccessor;
import com.valvirex.openapi.business.rest.TypeDefine;
import com.valvirex.openapi.types.Uris;
import com.tencent.android.tpush.XGPushConfig;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fenneto.utils.JsonUtil;

import module.base.IModuleContainer;
import module.base.ModuleTag;

import net.jalvovia.HttpConnector;
import net.jalvovia.request.Get;
import net.jalvovia.response.HttpResponse;

import rest.data.Album;
import rest.data.AlbumItem;
import rest.data.AlbumRestData;
import rest.data.ChangeNemoConfigData;
import rest.data.CloudMeetingRoom;
import rest.data.Config;
import rest.data.DeviceNemoCircle;
import rest.data.KeyNemoEvent;
import rest.data.LayerOperation;
import rest.data.LoginResponse;
import rest.data.NemoCircle;
import rest.data.NemoNettoolAdvice;
import rest.data.NemoPrivacy;
import rest.data.NoPersistentNotificationContent;
import rest.data.NonPersistentNotificationContent;
import rest.data.Notification;
import rest.data.NotificationContent;
import rest.data.NotificationRest;
import rest.data.OperationActivity;
import rest.data.Promotion;
import rest.data.PromotionNotificationContent;
import rest.data.ServerConfigResponse;
import rest.data.SimpleNemoInfo;
import rest.data.ToNotificationBar;
import rest.data.UploadLogNotificationContent;
import rest.data.UserConfig;
import rest.data.UserDevice;
import rest.data.UserNemoCircle;
import rest.data.UserProfile;
import rest.data.VodFile;
import rest.data.VodStorageSpace;
import rest.data.json.UpdateObserverPermission;
import rest.data.po.CallUrlInfoRestData;
import rest.data.po.CommunityNemo;
import rest.data.po.CommunityRules;
import rest.data.po.CommunityUser;
import rest.data.po.NemoCircleAuthDevice;
import rest.data.po.NemoCircleAuthUser;
import rest.data.po.NemoCircleOptRestData;
import rest.data.po.NemoCircleRestData;

/**
 * Implements Handler.Callback so the module container can deliver messages to it, and Messager so
 * helpers can post results back. All four sendMessage overloads end in sendMessage2Activity, so
 * anything sent through them reaches the activity proxy module and no other module.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    /**
     * Set only in init's logged-in branch. handleOperationActivity uses it for welcome operations,
     * so until init has run with a stored login this field is null.
     */
    private WelcomeImageManager welcomeImageManager;

    /**
     * 联系人，录像，nemo列表加载记录
     */
    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    /**
     * Every outgoing message goes through this container. The business module is always the sender
     * tag; the destination tag picks the push, activity proxy, call or audio module.
     */
    private IModuleContainer mContainer;

    private Context mContext;

    /**
     * Starts every REST request in this class. No call's return value is used here, so each
     * outcome has to come back later as a message for handleMessage.
     */
    private RestApiAccessor mRestApiAccessor;

    /**
     * Created in init only when a login is stored. Cases 10050 and 10053 call it, so those
     * requests need init to have completed that branch.
     */
    private AlbumUploadManager mAlbumUploadManager;

    /**
     * Local store for login data, contacts, devices, circles, media and notifications. The login
     * device and user read from it supply the ids for most event reports.
     */
    private DatabaseAccessor mDatabaseAccessor;

    /**
     * Kept so init can pass the same listener to AlbumUploadManager that the constructor gave to
     * mRestApiAccessor.
     */
    private RestApiAccessor.RestApiListener restApiListener;

    /**
     * Read by the getCallRate, getEnableIce and similar getters that readProvFromPref uses. A
     * separate instance, debuggingPreferences, is the one saveEnableNewFc writes to.
     */
    private DebuggingPreferences mDebugPref;

    /**
     * Holds the save-net-mode switch consulted on mobile networks, and the user id that init
     * records from the login profile.
     */
    private LocalConfigPreference localConfigPreference;

    /**
     * Device ids whose key events changed since the last delayKeyEvent flush.
     */
    private Set<Long> cachedKeyEvent = new HashSet<Long>();

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the debounce runnables run on that thread. Calling removeCallbacks before postDelayed
     * restarts the delay, so only the last request in a burst fires.
     */
    private Handler delayRealNotifHandler = new Handler();

    /**
     * Posted with a one-second debounce when notification bit 8 is set. It tells the UI, with no
     * payload, to reload the recording list.
     */
    private Runnable delayRecordingFile = new Runnable() {

        @Override
        public void run() {
            sendMessage(Msg.Business.BS_RECORDING_FILE_RESPONSE, null);
        }
    };
    /**
     * Sends the device ids collected since the last flush, then swaps in a fresh set instead of
     * clearing the old one, so the set handed to the receiver is not emptied under it. For
     * example, markEventPlayed for device 7 at 0 ms and handleRemoveKeyEvent for device 9 at 200
     * ms give a single message at 700 ms carrying {7, 9}.
     */
    private Runnable delayKeyEvent = new Runnable() {
        @Override
        public void run() {
            sendMessage(Msg.Business.BS_NEW_KEY_EVENT, cachedKeyEvent);
            cachedKeyEvent = new HashSet<Long>();
        }
    };
    /**
     * Call configuration shared by init, the network and debug-setting handlers, and case 10074.
     * Changes reach the call module only when sendProvision serializes the whole object again.
     */
    private Provision mProvision;

    /**
     * Compared with the literal "debug" in reportEvent and eventReport to skip network reporting,
     * and put into the crash-log name and report device tag.
     */
    private String mVersionName;

    private DebuggingPreferences debuggingPreferences;

    /**
     * Built over the same RestApiAccessor as this class, so report requests share its listener.
     */
    private EventReportManager eventReportManager;

    private ImageLoader imageLoader;

    /**
     * Field order matters here: mRestApiAccessor must exist before EventReportManager takes it,
     * and init runs last because it uses nearly every field set above. The push callback is
     * registered before init, but it reads the login device only when a registration id arrives.
     */
    public BusinessModuleProcessor(IModuleContainer container, Context ctx,
            RestApiAccessor.RestApiListener listener) {
        mContainer = container;
        mContext = ctx;
        mRestApiAccessor = new RestApiAccessor(listener);
        mDatabaseAccessor = new DatabaseAccessor();
        restApiListener = listener;
        mDebugPref = new DebuggingPreferences(ctx);
        localConfigPreference = new LocalConfigPreference(ctx);
        mProvision = new Provision();
        mProvision.setDeviceType(DeviceType.SOFT);
        mVersionName = VersionUtil.getVersionName(ctx);
        debuggingPreferences = new DebuggingPreferences(ctx);

        eventReportManager = new EventReportManager(mRestApiAccessor, mContext);

        imageLoader = ImageLoader.getInstance();
        // The push platform's registration id goes to the cloud for the logged-in device.
        PushNotificationKeeper.getInstance().registerCallback(new PushNotificationCallback() {
            @Override
            public void registerSuccess(String regId) {
                UserDevice device = mDatabaseAccessor.getLoginDevice();
                // With no stored login device the registration id is dropped; case 10061 can send
                // a token later with an explicit device id.
                if (device != null) {
                    sendPushNotificationToken(device.getId(), regId);
                }
            }
        });
        init();
    }

    /**
     * needLogin starts as true, so if checkNeedLogin throws, init does nothing and the managers
     * are not created. init is called from the constructor, from a successful login response and
     * from initLoginResponse. Each call rebuilds both managers and resends the provision.
     */
    private void init() {
        boolean needLogin = true;
        try {
            needLogin = mDatabaseAccessor.checkNeedLogin();
        } catch (Throwable th) {
            LogWriter.info(">>init error", th);
        }

        if (!needLogin) {
            LoginResponse userinfo = mDatabaseAccessor.getLoginResponse();

            // Without a stored login response, URI, crash-log and push setup are skipped, but user
            // sync, preference reading and the provision send below still happen.
            if (userinfo != null) {
                configUri(userinfo);
                checkCrashLog();
                startPush();
                mProvision.setMaxResolutionTx(userinfo.getResolution());
                mProvision.setMaxResolutionRx(userinfo.getRxResolution());
                mProvision.setMaxFrameRateTx(userinfo.getFramerate());
                mProvision.setMaxFrameRateRx(userinfo.getRxFramerate());
                // The stored login response must carry a user device; a null one throws out of
                // init and leaves the later steps undone.
                mProvision.setDeviceId(userinfo.getUserDevice().getId());
                UserProfile profile = userinfo.getUserProfile();
                if (profile != null) {
                    // The call URI is built from the numeric user id and the SOFT device type set
                    // in the constructor.
                    RemoteUri uri = new RemoteUri(String.valueOf(profile.getId()),
                            mProvision.getDeviceType());
                    mProvision.setUri(uri.getUri());
                    mProvision.setDisplayName(profile.getDisplayName());
                    localConfigPreference.setUserId(profile.getId());
                }
            }

            mProvision.setSoftwareVersion(VersionUtil.getVersionName(mContext));
            // Clears the data-loaded marks and requests the user config; later sync responses set
            // the marks again.
            syncUserRelatedData();

            // The change flag it returns is not needed here because sendProvision runs below in
            // every case.
            readProvFromPref();

            // This runs after readProvFromPref, so a cached server config's STUN server replaces
            // the one read from debug preferences. With debugging off, readProvFromPref sets an
            // empty STUN server, and this step then sets the cached config's value.
            ServerConfigResponse cfg = mDatabaseAccessor.getServerConfigResp();
            if (cfg != null) {
                Uris.setServerConfig(cfg);
                mProvision.setStunServer(cfg.getStunserver());
            }

            // Save-net limits are applied only on a mobile connection. Wi-Fi, other types or no
            // active network get the full limits.
            if (isMobileNetType()) {
                setSaveNetMode2Provision(localConfigPreference.isSaveNetModeOpen());
            } else {
                setSaveNetMode2Provision(false);
            }

            sendProvision();

            // Both managers are recreated on every successful init, such as after a fresh login.
            mAlbumUploadManager =
                    new AlbumUploadManager(mDatabaseAccessor, mRestApiAccessor, restApiListener);
            welcomeImageManager = new WelcomeImageManager(mContext, mDatabaseAccessor);

            LogWriter.info("user init done!");
        }
    }

    /**
     * Swaps its arguments into the (String, Long) overload; the two private overloads differ only
     * in parameter order.
     */
    private void sendPushNotificationToken(Long deviceId, String token) {
        LogWriter.info("token send = ", token);
        sendPushNotificationToken(token, deviceId);
    }

    /**
     * Only updates mProvision; callers must call sendProvision afterwards for the call module to
     * see the new limits.
     */
    private void setSaveNetMode2Provision(boolean isSaveNetModeOpen) {
        if (isSaveNetModeOpen) {

            // 512,000 per direction while save-net mode is on.
            mProvision.setKEY_DBA_UP_LINK_LIMIT(Provision.MIN_KEY_DBA_UP_AND_DOWN);// 500KB
            mProvision.setKEY_DBA_DOWN_LINK_LIMIT(Provision.MIN_KEY_DBA_UP_AND_DOWN);

        } else {
            // 10,240,000 per direction otherwise, twenty times the save-net value.
            mProvision.setKEY_DBA_UP_LINK_LIMIT(Provision.MAX_KEY_DBA_UP_AND_DOWN);
            mProvision.setKEY_DBA_DOWN_LINK_LIMIT(Provision.MAX_KEY_DBA_UP_AND_DOWN);
        }

    }

    /**
     * When there is no active network, getActiveNetworkInfo returns null and the method reports
     * false, so callers fall back to the full bandwidth limits.
     */
    private boolean isMobileNetType() {
        if (mContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The push module receives the push address from Uris and no login data, so configUri must
     * already have run if the push side depends on the stored key.
     */
    private void startPush() {
        LogWriter.info("startPush");
        Message msg = Message.obtain();
        msg.what = Msg.Business.BS_START_PUSH;
        msg.obj = Uris.getPush();
        sendMessage2Push(msg);
    }

    private void sendMessage2Push(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.PUSH_MODULE, msg);
    }

    private void sendMessage2Activity(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    private void sendMessage2Call(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public boolean handleMessage(Message message) {
        LogWriter.info("BusinessModuleProcessor.handleMessage:" + message.what);
        switch (message.what) {
            // LOGIN
            case 10001:
                LoginParams loginParams = (LoginParams) message.obj;
                mRestApiAccessor.login(loginParams);
                break;
            case 10002:
                logout();
                break;
            case 10003:
                sendActivationCode(message);
                break;
            case 10004:
                RegisterParams registerParams = (RegisterParams) message.obj;
                mRestApiAccessor.register(registerParams);
                break;
            case 10005:
                mRestApiAccessor.queryUser((String) message.obj);
                break;
            case 10006:
                addFriend(message);
                break;
            case 10007:
                mRestApiAccessor.doRemoveFriend((Long) message.obj);
                break;
            case 10008:
                agreeFriendReq(message);
                break;
            case 10009:
                updateNotifsToHasRead();
                break;
            case 10010:
                // Bundle.getLong returns 0 when the key is missing, so an absent deviceId goes out
                // as 0 rather than failing.
                long devId = message.getData().getLong("deviceId");
                String deviceSn = message.getData().getString("deviceSn");
                mRestApiAccessor.doBindDevice(devId, deviceSn);
                break;
            case 10011:
                Long unbindDeviceId = (Long) message.obj;
                // Looks up the device first because the unbind request needs its serial number; an
                // unknown id sends no request and no reply.
                UserDevice device = mDatabaseAccessor.getDeviceById(unbindDeviceId);
                if (device != null) {
                    mRestApiAccessor.doUnBindDevice(device.getId(), device.getDeviceSN());
                }
                break;
            case 10012:
                mRestApiAccessor.updateDisplayName((String) message.obj);
                break;
            case 10013:
                changePassword(message);
                break;
            case 10014:
                mRestApiAccessor.uploadProfilePicture((byte[]) message.obj);
                break;
            case 10015:
                updateUserKickedOutPrompt((String) message.obj);
                break;
            case 10016:
                mRestApiAccessor.syncVodStorageSpace();
                break;
            case 10017:
                checkVerificationCode(message);
                break;
            case 10019:
                sendAVCodeRestPWD(message);
                break;
            case 10020:
                changePasswordReset(message);
                break;
            case 10021:
                long fid = message.getData().getLong("fileId");
                String displayName = message.getData().getString("displayName");
                // openToCircle defaults to false when the sender leaves it out.
                boolean openToCircle = message.getData().getBoolean("openToCircle", false);
                long nemoId = message.getData().getLong("nemoId");
                mRestApiAccessor.requestFavorities(nemoId, fid, displayName, openToCircle);
                break;
            case 10023:
                markEventPlayed((Long) message.obj);
                break;
            case 10024:
                updateNemoCircle(message);
                break;
            case 10025:
                long recordNemoId = message.getData().getLong("nemoId");
                long recordFavoriteId = message.getData().getLong("favoriteId");
                long recordFileId = message.getData().getLong("fileId");
                long recordOperatorId = message.getData().getLong("operatorId");
                mRestApiAccessor.deleteRecordFile(recordNemoId, recordFavoriteId, recordFileId,
                        recordOperatorId);
                break;
            case 10026:
                addNemoCircleMember(message);
                break;
            case 10027:
                deleteNemoCircleMember(message);
                break;
            case 10028:
                // Cases 10028 and 10030 read the same bundle keys and call requestGenVodPublicUrl,
                // differing only in the final boolean (false here, true in 10030). Note that
                // favoriteId is passed before vodFileId.
                long genVodFileId = message.getData().getLong("vodFileId");
                long genFavoriteId = message.getData().getLong("favoriteId");
                long genOperatorId = message.getData().getLong("operatorId");
                mRestApiAccessor.requestGenVodPublicUrl(genFavoriteId, genVodFileId, genOperatorId,
                        false);
                break;
            case 10029:
                long renameNemoId = message.getData().getLong("nemoId");
                String nemoName = message.getData().getString("nemoName");
                mRestApiAccessor.updateNemoName(nemoName, renameNemoId);
                break;
            case 10030:
                long vodFileIdRemove = message.getData().getLong("vodFileId");
                long favoriteIdRemove = message.getData().getLong("favoriteId");
                long operatorIdRemove = message.getData().getLong("operatorId");
                mRestApiAccessor.requestGenVodPublicUrl(favoriteIdRemove, vodFileIdRemove,
                        operatorIdRemove, true);
                break;
            case 10031:
                long metadataId = message.getData().getLong("metadataId");
                mRestApiAccessor.removeMetadata(metadataId);
                break;
            case 10032:
                long fidUpdateName = message.getData().getLong("fileId");
                long favoriteNemoId = message.getData().getLong("nemoId");
                String displayNameUpdate = message.getData().getString("displayName");
                mRestApiAccessor.updateFavoriteName(favoriteNemoId, fidUpdateName, displayNameUpdate);
                break;
            case 10033:
                mRestApiAccessor.updateUserDeviceConfig((Config) message.obj);
                break;
            case 10034:
                long bindByCodeDeviceId = message.getData().getLong("deviceId");
                String deviceCode = message.getData().getString("deviceCode");
                String devSn = message.getData().getString("deviceSn");
                mRestApiAccessor.doBindDeviceByCode(deviceCode, bindByCodeDeviceId, devSn);
                break;
            case 10035:
                inviteFriend(message);
                break;
            case 10036:
                mRestApiAccessor.syncFriendInvitation();
                break;
            case 10037:
                agreeInviteFriend(message);
                break;
            case 10038:
                mRestApiAccessor.getServerConfig();
                break;
            case 10039:
                sendFeedback((String) message.obj);
                break;
            case 10040:
                Long exitDeviceId = (Long) message.obj;
                mRestApiAccessor.doExitCircle(exitDeviceId);
                break;
            case 10041:
                long agreeRequesterId = message.getData().getLong("requesterId");
                String agreeNemoNumber = message.getData().getString("nemoNumber");
                String agreeRequestType = message.getData().getString("requestType");
                // The cast needs the sender to have stored an array whose runtime type is
                // CommunityRules[]; an array created as a plain Parcelable[] fails this cast even
                // if every element is a CommunityRules.
                CommunityRules[] agreeRules =
                        (CommunityRules[]) message.getData().getParcelableArray("rules");
                mRestApiAccessor.agreeAddNemoReq(agreeRequesterId, agreeNemoNumber, agreeRequestType,
                        agreeRules);
                break;
            case 10042:
                String code = message.getData().getString("code");
                String mobileSn = message.getData().getString("mobileSn");
                long addOrBindDeviceId = message.getData().getLong("deviceId");
                boolean isCheckVNemo = message.getData().getBoolean("isCheckVNemo", false);
                mRestApiAccessor.doAddOrBindNemoByCode(code, addOrBindDeviceId, mobileSn, isCheckVNemo);
                break;
            case 10043:
                String queryNemoNumber = message.getData().getString("nemoNumber");
                boolean isFromDial = message.getData().getBoolean("isFromDial", false);
                mRestApiAccessor.queryNemoByNumber(queryNemoNumber, isFromDial);
                break;
            case 10044:
                long requesterId = message.getData().getLong("requesterId");
                String myMessage = message.getData().getString("message");
                String nemoNumber = message.getData().getString("nemoNumber");
                String requestType = message.getData().getString("requestType");
                CommunityRules[] addRules =
                        (CommunityRules[]) message.getData().getParcelableArray("rules");
                mRestApiAccessor.addNemoByNumber(requesterId, myMessage, nemoNumber, requestType,
                        addRules);
                break;
            case 10045:
                mRestApiAccessor.getVirtualNemos();
                break;
            case 10046:
                long privacyNemoId = message.getData().getLong("nemoId");
                String memberType = message.getData().getString("memberType");
                long memberId = message.getData().getLong("memberId");
                CommunityRules[] rule =
                        (CommunityRules[]) message.getData().getParcelableArray("rules");
                mRestApiAccessor.requestOptPrivacy(privacyNemoId, memberType, memberId, rule);
                break;
            case 10047:
                String msgId = message.getData().getString("msgId");
                // Deletes the row directly; no reply message goes out for this request.
                getDbAccessor().deleteNotificationById(msgId);
                break;
            case 10048:
                Notification notification = message.getData().getParcelable("Notification");
                updateNotificationToHasFinished(notification);
                break;

            case 10050:
                long myNemoId = message.getData().getLong("nemoId");
                String[] files = message.getData().getStringArray("files");
                // Needs the upload manager built by init's logged-in branch.
                mAlbumUploadManager.addNewUploadFile(myNemoId, files);
                break;
            case 10051:
                long deleteNemoId = message.getData().getLong("nemoId");
                String recordId = message.getData().getString("recordId");
                long deleteOperatorId = message.getData().getLong("operatorId");
                mRestApiAccessor.deleteAlbumFromNemo(deleteNemoId, recordId, deleteOperatorId);
                break;
            case 10052:
                long uploadFileId = message.getData().getLong("Id");
                mDatabaseAccessor.deleteUploadFile(uploadFileId);
                // The UI is told after the row is deleted, so a reload triggered by this message
                // no longer sees the file.
                sendMessage(Msg.Business.BS_DELETE_UPLOAD_FILE, null);
                break;
            case 10053:
                long uploadId = message.getData().getLong("uploadId");
                mAlbumUploadManager.reUpload(uploadId);
                break;
            case 10054:
                UserDevice ud = mDatabaseAccessor.getLoginDevice();
                // With no stored login device the key request carries "0"; with device 42 it
                // carries "42".
                long loginDeviceId = ud == null ? 0 : ud.getId();
                mRestApiAccessor.getTmpKey(loginDeviceId + "");
                break;
            case 10055:
                long homelessFileId = message.getData().getLong("fileId");
                mRestApiAccessor.deleteHomelessVod(homelessFileId);
                break;
            case 10056:
                mDatabaseAccessor.updatePromotion2HasRead();
                sendMessage(Msg.Business.BS_UPDATE_PROMOTION_TO_READ, null);
                break;
            case 10057:
                // Unlike init and NW_CHANGED, this applies the switch whatever the current network
                // type, and resends the provision at once.
                boolean isSaveNetModeOpen = message.getData().getBoolean("isSaveNetModeOpen");
                setSaveNetMode2Provision(isSaveNetModeOpen);
                sendProvision();
                break;
            case 10060:
                // Unlike cases 10063 and 10066, this report has no guard, so it needs a stored
                // login device and user.
                eventReportManager.reportPromotion(message.getData().getString("type"),
                        mDatabaseAccessor.getLoginDevice().getId(), mDatabaseAccessor
                                .getLoginUser().getId(), message.getData().getString("msgId"));

                break;
            case 10061:
                long deviceId = message.getData().getLong("deviceId");
                String token = message.getData().getString("token");
                // Lets a caller send a token for a chosen device id, while the constructor's push
                // callback uses the stored login device.
                sendPushNotificationToken(token, deviceId);
                break;
            case 10062:
                eventReportManager.reportShareEvent(message.getData().getString("shareType"),
                        mDatabaseAccessor.getLoginDevice().getId(), mDatabaseAccessor
                                .getLoginUser().getId(), message.getData().getString("shareUrl"));
                break;
            case 10063:
                // The try block absorbs a missing login device or user as well as report failures,
                // so this request never throws out of handleMessage.
                try {
                    String bizType = message.getData().getString("biztype");
                    eventReportManager.reportOperationActivity(bizType,
                            message.getData().getString("type"), mDatabaseAccessor
                                    .getLoginDevice().getId(), mDatabaseAccessor.getLoginUser()
                                    .getId(),
                            message.getData().getString("msgId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10064:
                String urlId = message.getData().getString("UrlId");
                mRestApiAccessor.getAdvertUrl(urlId);

                break;
            case 10065:
                // Replies straight to the UI with status 200; nothing is fetched.
                sendMessage(Msg.Business.BS_CLIENT_HAS_NEW_VERSION, 200, null);
                break;
            case 10066:
                String upgradeType = message.getData().getString("upgrade_type");
                try {
                    // A missing login device or user throws inside the try, and the catch treats
                    // that as not logged in.
                    eventReportManager.reportUpgradeEvent(
                            upgradeType, mDatabaseAccessor.getLoginDevice().getId(),
                            mDatabaseAccessor.getLoginUser().getId());
                } catch (Exception e) {
                    LogWriter.info("User is not logged when not reporting");
                }
                break;
            case 10067:
                long avatarNemoId = message.getData().getLong("nemoId");
                mRestApiAccessor.uploadNemoAvatar(avatarNemoId, (byte[]) message.obj);
                break;
            case 10068:
                // This report takes only bundle fields, so it works without a stored login.
                eventReportManager.reportVerificationCodeEvent(message.getData().getString(
                        "biztype"), message.getData().getString("promotedway"), message.getData()
                        .getString("action"), message.getData().getString("phonenumber"));
                break;
            case 10069:
                eventReportManager.reportAppStatus(message.getData().getString("status"),
                        mDatabaseAccessor.getLoginDevice().getId(), mDatabaseAccessor
                                .getLoginUser().getId());
                break;
            case 10070:
                long adviceNemoId = message.getData().getLong("nemoId");
                // The read flag is saved before the UI is told, with status 200.
                mDatabaseAccessor.updateNemoNettoolAdvice2HasRead(adviceNemoId);
                sendMessage(Msg.Business.BS_NEMO_NETTOOL_ADVICE_HAS_READ, 200, null);
                break;
            case 10071:
                sendMessage(Msg.Business.BS_UPDATE_NEW_FEATURE, 200, null);
                break;
            case 10072:
                sendProvision();
                break;
            case 10073:
                String cmrId = BaseUtils.toStr(message.obj, "");
                mRestApiAccessor.requestCmrShareUrl(cmrId);
                break;
            case 10074:
                String callDisplayName = message.getData().getString("displayName");
                // The display name is applied and pushed to the call module before the call-URL
                // lookup starts, so the call module already has the new name when the lookup
                // result arrives.
                mProvision.setDisplayName(callDisplayName);
                sendProvision();

                String queryNumber = message.getData().getString("number");
                mRestApiAccessor.getCallUrlInfo(queryNumber);
                break;
            case 10075:
                String checkNumber = message.getData().getString("number");
                String checkPwd = message.getData().getString("pwd");
                mRestApiAccessor.checkConferencePwd(checkNumber, checkPwd);
                break;
            case 10077:
                eventReportManager.reportCmrShare(message.getData().getString("cmrId"), message
                        .getData().getString("status"), mDatabaseAccessor.getLoginDevice().getId(),
                        mDatabaseAccessor.getLoginUser().getId());
                break;
            case 11000:
                String createConfExtId = message.getData().getString("extID");
                CreateMeetingParam confParam = message.getData().getParcelable("ConfParam");
                // ConfParam is read with getParcelable, so the bundle must hold a
                // CreateMeetingParam under that key.
                mRestApiAccessor.requestCreateConf(createConfExtId, confParam);
                break;
            case 11001:
                String createUserExtID = message.getData().getString("extID");
                String createUserDisplayName = message.getData().getString("displayName");
                mRestApiAccessor.requestCreateUser(createUserExtID, createUserDisplayName);
                break;
            // ============================= handle push message =============================

            case Msg.Push.WS_ACTIVE:
                // Registration is sent on every websocket activation, before the optional
                // server-config refresh.
                sendWSRegMsg();

                // delay over 60 seconds is sure that websocket keep alive.
                if (Math.abs(System.currentTimeMillis() - lastLoginTime) > 60000) {
                    mRestApiAccessor.getServerConfig();
                }
                break;
            case Msg.Push.WS_KICKED_OUT:
                // Stores the prompt text, tells the UI, then logs out; see
                // handleWebSocketKickedOut.
                handleWebSocketKickedOut(message);
                break;
            case Msg.Push.WS_MUST_UPDATE:
                handleMustUpdate(message);
                break;

            case Msg.Push.WS_BUSINESS:
                onBusinessNotification((String) message.obj);
                break;
            // ============================= network handle =============================

            case Msg.Network.NW_CHANGED:
                // Network changes are applied only when the new network is active and a login is
                // stored. A type that is neither mobile nor Wi-Fi gets the full limits and no log
                // upload.
                NetworkState state = (NetworkState) message.obj;
                boolean needLogin = mDatabaseAccessor.checkNeedLogin();
                if (state.isActive() && !needLogin) {
                    if (state.getType() == NetworkState.NetworkType.MOBILE) {
                        setSaveNetMode2Provision(localConfigPreference.isSaveNetModeOpen());
                    } else {
                        setSaveNetMode2Provision(false);
                    }
                    sendProvision();
                    if (state.getType() == NetworkState.NetworkType.WIFI) {
                        UploadLogUtil uploader =
                                new UploadLogUtil(null, null, Uris.getDebugLogUpload().toString(),
                                        UploadLogUtil.UploadType.UploadTypeLog);
                        // The uploader is built on every Wi-Fi change, but it sends only when a
                        // remote log request earlier set the upload flag (see subtype 2 in
                        // onBusinessNotification).
                        if (UploadLogUtil.isUploadFromNconsole())
                            uploader.startSendCommands("Log From Nconsole", true, true);
                    }
                }

                break;
            // ===========================================================
            case Msg.Service.SV_DEBUG_SETTING_CHANGED:
                // Resends the provision only when at least one debug-backed value actually
                // changed.
                boolean updated = readProvFromPref();
                if (updated) {
                    sendProvision();
                }
                break;
            // ================ LOGIN RESPONSE ==================
            case Msg.Business.BS_LOGIN_RESPONSE:
                handleLoginResponse(message);
                break;
            // ################################################################
            case Msg.Business.BS_SERVER_CONFIG_RESPONSE:
                handleSrvConfResponse(message);
                break;
            case Msg.Business.BS_COMMON_RESPONSE:
                // In a common response, arg2 names the original request and arg1 carries the
                // status. Metadata removal is sent on to the same handler as the direct
                // BS_REMOVE_METADATA case so the key event is removed locally.
                if (message.arg2 == Msg.Business.BS_REMOVE_METADATA) {
                    handleRemoveMetadataResp(message);
                } else {
                    handleCommonResponse(message);
                }
                break;
            case Msg.Business.BS_QUERY_TMPKEY_RESPONSE:
                handleTmpKey(message);
                break;
            case Msg.Call.CA_REPORT_CALL_EVENT:
                reportEvent(message);
                break;
            case Msg.Call.CA_ON_EVENT_REPORT:
                eventReport(message);
                break;
            case Msg.Call.CA_ON_UPLOAD_FILE:
                onUploadFile(message);
                break;
            case Msg.Call.CA_AUDIO_DISABLED:
                onAudioDisabled(message);
                break;
            case Msg.Business.BS_QUERY_USER_CONFIG_RESPONSE:
                handleSyncUserConfigRequestedResponse(message);
                break;
            case Msg.Business.BS_SYNC_VODSTORAGE_SPACE:
                handleSyncVodStorageSpaceResponse(message);
                break;
            case Msg.Business.BS_OPT_CIRCLE_MEMBER_AUTH:
                handleOptCircleMemberAuth(message);
                break;
            case Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT:
                handleAddCircleMember(message);
                break;
            case Msg.Business.BS_CONTACT_RESPONSE:
                handleSyncContactResponse(message);
                break;
            case Msg.Business.BS_DEVICE_SEEN_RESPONSE:
                handleSyncDeviceListResponse(message);
                break;
            case Msg.Business.BS_NEMO_CIRCLE_LOADED:
                handleNemoCircleLoaded(message);
                break;
            case Msg.Business.BS_NEMO_ALBUM_LOADED:
                handleSyncAlbumResponse(message);
                break;
            case Msg.Business.BS_RECORDING_FILE_RESPONSE:
                handleSyncRecordingListResponse(message);
                break;
            case Msg.Business.BS_NEMO_ALBUM_LOADING:
                handleAlbumUploading(message);
                break;
            case Msg.Business.BS_HOMELESS_VOD_RESPONSE:
                handleSyncHomelessVodResponse(message);
                break;
            case Msg.Business.BS_OPEN_API_CREATE_CONF_RESPONSE:
                // Forwarded with what and arg1 kept, but arg2 is reset to 0 and any Bundle data is
                // left behind, because the three-argument sendMessage builds a new Message.
                sendMessage(Msg.Business.BS_OPEN_API_CREATE_CONF_RESPONSE, message.arg1, message.obj);
                break;
            case Msg.Business.BS_OPEN_API_CREATE_USER_RESPONSE:
                sendMessage(Msg.Business.BS_OPEN_API_CREATE_USER_RESPONSE, message.arg1, message.obj);
                break;
            case Msg.Business.SYNC_NEMO_KEY_EVENTS_RESP:
                handleSyncNemoKeyEventsResponse(message);
                break;
            case Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT:
                handleDeleteHomelessVodFileResponse(message);
                break;
            case Msg.Business.BS_DELETE_RECORD_FILE_RESULT:
                handleDeleteRecordFileResponse(message);
                break;
            case Msg.Business.BS_SET_FAVORITY_RESPONSE:
                handleSetFavorityResponse(message);
                break;
            case Msg.Business.BS_REMOVE_METADATA:
                handleRemoveMetadataResp(message);
                break;
            case Msg.Business.BS_GEN_VOD_PUBLIC_URL:
                handleGenVodPublicUrl(message);
                break;
            case Msg.Business.BS_REMOVE_VOD_PUBLIC_URL:
                handleRemoveVodPublicUrl(message);
                break;
            case Msg.Business.BS_UPDATE_FAVO_NAME:
                handleUpdateFavoName(message);
                break;
            case Msg.Business.BS_UNBIND_DEVICE_RESPONSE:
                handleUnBindDeviceResp(message);
                break;
            case Msg.Business.BS_EXIT_CIRCLE_RESPONSE:
                handleExitCircleResp(message);
                break;
            case Msg.Business.BS_REMOVE_FRIEND_RESPONSE:
                handleRemoveFriendResponse(message);
                break;
            case Msg.Business.BS_SYNC_INVITE_FRIEND_RESPONSE:
                // Hands the received Message itself to the activity module, without a copy, unlike
                // handleCDRResult.
                sendMessage2Activity(message);
                break;
            case Msg.Business.BS_QUERY_USER_RESPONSE:
                handleQueryUserResponse(message);
                break;
            case Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE:
                handleUpdateDisplayName(message);
                break;
            case Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE:
                handleUpdateUserDeviceConfig(message);
                break;
            case Msg.Business.BS_UPDATE_NEMO_NAME:
                handleNemoNameChangedResp(message);
                break;
            case Msg.Business.BS_ADD_NEMO_BY_NUMBER:
                handleAddNemoByNumberResp(message);
                break;
            case Msg.Business.BS_AGREE_ADD_NEMO_REQ:
                handleAgreeAddNemoReqResp(message);
                break;
            case Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE:
                handleUploadProfilePicture(message);
                break;
            case Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE:
                handleUploadNemoAvatar(message);
                break;
            case Msg.Business.BS_QUERY_NEMO_BY_NUMBER:
                handleQueryNemoNumberResp(message);
                break;
            case Msg.Business.BS_PROMOTION_RESPONSE:
                // 服务器response消息
                handleSyncPromotionResponse(message);
                break;
            case Msg.Business.BS_OPERATION_ACTIVITY_RESPONSE:
                // 服务器response消息
                handleOperationActivityResponse(message);
                break;
            case Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE:
                handleAddOrBindNemoByCodeResp(message);
                break;
            case Msg.Business.BS_QUERY_NUMBER_RESPONSE:
                handleGetCallUrlInfoResp(message);
                break;
            case Msg.Business.BS_CHECK_NUMBER_PWD_RESPONSE:
                handleCheckNumberPwd(message);
                break;
            case Msg.Business.BS_QUERY_VIRTUAL_NEMO_BY_USERID_RESPONSE:
                handleGetVirtualNemos(message);
                break;
            case Msg.Business.BS_CDR_RESULT:
                handleCDRResult(message);
                break;
            case Msg.Business.BS_REQUEST_CMR_SHARE_URL:
                handleCmrShareUrl(message);
                break;
            case Msg.Business.BS_DELETE_ALBUM_FROM_NEMO:
                handleDeleteAlbumFromNemoResponse(message);
                break;
            case Msg.Business.BS_GET_ADVERT_URL_RESPONSE:
                handleGetAdvertUrl(message);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Passes the message through unchanged to the activity proxy module.
     */
    private void onAudioDisabled(Message message) {
        sendMessage2Activity(message);
    }

    /**
     * Passes the temporary-key response through unchanged to the activity proxy module.
     */
    private void handleTmpKey(Message message) {
        sendMessage2Activity(message);
    }

    /**
     * Passes upload progress through unchanged to the activity proxy module.
     */
    private void handleAlbumUploading(Message message) {
        sendMessage2Activity(message);
    }

    /**
     * On success, only "user" members are saved locally; "nemo" members and failures are just
     * forwarded. The circle is picked from those returned for the nemo by matching its nemo id; if
     * none matches, the link is saved without a circle. If several privacy rules are present, the
     * last one wins. The original message is forwarded in every case.
     */
    private void handleAddCircleMember(Message message) {
        if (message.arg1 == 200) {
            NemoCircleOptRestData data = (NemoCircleOptRestData) message.obj;
            if (data != null) {
                if (data.getMemberType().equalsIgnoreCase("user")) {
                    UserProfile userProfile = mDatabaseAccessor.getContactById(data.getMemberId());
                    UserNemoCircle uc = new UserNemoCircle();
                    uc.setUser(userProfile);
                    List<NemoCircle> circles = mDatabaseAccessor.queryNemoCircleByDeviceId(data.getNemoId());
                    for (NemoCircle circle : circles) {
                        if (circle.getNemo().getId() == data.getNemoId()) {
                            uc.setCircle(circle);
                            break;
                        }
                    }
                    for (CommunityRules rule : data.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            uc.setPrivacy(rule.getAuthValue());
                        }
                    }
                    mDatabaseAccessor.createOrUpdateUserNemoCircle(uc);
                }
            }
        }
        sendMessage2Activity(message);
    }

    /**
     * Sends a copy made with Message.obtain(message), which also copies the data Bundle, so the
     * call module gets its own instance.
     */
    private void handleCDRResult(Message message) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.CALL_MODULE,
                Message.obtain(message));

    }

    /**
     * On success, updates the stored privacy for the member in the circle whose nemo id matches. A
     * "user" member must already be a local contact and a "nemo" member a local device, since
     * their ids are read from the lookup. The first matching circle ends the search, and the
     * message is forwarded whatever the outcome.
     */
    private void handleOptCircleMemberAuth(Message message) {
        if (message.arg1 == 200) {
            NemoCircleOptRestData data = (NemoCircleOptRestData) message.obj;
            if (data != null) {
                if (data.getMemberType().equalsIgnoreCase("user")) {
                    UserProfile userProfile = mDatabaseAccessor.getContactById(data.getMemberId());
                    List<NemoCircle> circles = mDatabaseAccessor.queryNemoCircleByDeviceId(data.getNemoId());
                    for (NemoCircle circle : circles) {
                        if (circle.getNemo().getId() == data.getNemoId()) {
                            for (CommunityRules rule : data.getRules()) {
                                if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                    mDatabaseAccessor.updateUserNemoCirclePrivacy(circle.getId(),
                                            userProfile.getId(), rule.getAuthValue());
                                }
                            }
                            break;
                        }
                    }
                } else if (data.getMemberType().equalsIgnoreCase("nemo")) {
                    UserDevice device = mDatabaseAccessor.getDeviceById(data.getMemberId());
                    List<NemoCircle> circles = mDatabaseAccessor.queryNemoCircleByDeviceId(data.getNemoId());
                    for (NemoCircle circle : circles) {
                        if (circle.getNemo().getId() == data.getNemoId()) {
                            for (CommunityRules rule : data.getRules()) {
                                if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                    mDatabaseAccessor.updateDeviceNemoCirclePrivacy(
                                            circle.getId(), device.getId(), rule.getAuthValue());
                                }
                            }
                            break;
                        }
                    }
                }
            }

        }
        sendMessage2Activity(message);

    }

    private void handleGetVirtualNemos(Message message) {
        sendMessage2Activity(message);
    }

    /**
     * Id 1 is fixed so the store keeps a single server-config row that each response overwrites.
     * The STUN server, Uris and call module are updated before the UI gets an empty
     * BS_SERVER_CONFIG_RESPONSE. A non-200 response sends nothing at all.
     */
    private void handleSrvConfResponse(Message message) {
        if (message.arg1 == 200) {
            ServerConfigResponse cfg = (ServerConfigResponse) message.obj;
            cfg.setId(1L);
            mDatabaseAccessor.saveServerConfigResp(cfg);
            mProvision.setStunServer(cfg.getStunserver());
            Uris.setServerConfig(cfg);
            sendProvision();
            sendMessage2Activity(Message.obtain(null, Msg.Business.BS_SERVER_CONFIG_RESPONSE));
        }
    }

    /**
     * Any of the three bind results triggers a device-list resync before the reply. The reply uses
     * arg2 as its message id and arg1 as status. For example, arg2 BS_BIND_DEVICE_RESPONSE with
     * arg1 200 first requests the device list, then sends what=BS_BIND_DEVICE_RESPONSE, arg1=200.
     */
    private void handleCommonResponse(Message message) {
        if (message.arg2 == Msg.Business.BS_BIND_DEVICE_RESPONSE
                || message.arg2 == Msg.Business.BS_BIND_DEVICE_BY_CODE_RESPONSE
                || message.arg2 == Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE) {
            mRestApiAccessor.syncDevicesList();
        }
        sendMessage(message.arg2, message.arg1, message.obj);
    }

    private void handleRemoveMetadataResp(Message message) {
        if (message.arg1 == 200) {
            // message.obj must be a boxed Long holding the metadata id; the cast unboxes it.
            long metadataId = (long) message.obj;
            handleRemoveKeyEvent(metadataId);
        }
        // Sent for failures too, so the UI always hears back with the status and the original id.
        sendMessage(Msg.Business.BS_REMOVE_METADATA, message.arg1, message.obj);
    }

    /**
     * Success forwards a copy that keeps the Bundle with the URL and ids. Failure sends a fresh
     * message, so only status and obj reach the UI.
     */
    private void handleGenVodPublicUrl(Message message) {
        if (message.arg1 == 200) {
            String publicUrl = message.getData().getString("publicUrl");
            long vodFileId = message.getData().getLong("vodFileId");
            long favoriteId = message.getData().getLong("favoriteId");
            mDatabaseAccessor.updateVodPublicUrl(favoriteId, vodFileId, publicUrl);
            sendMessage2Activity(Message.obtain(message));
        } else {
            sendMessage(Msg.Business.BS_GEN_VOD_PUBLIC_URL, message.arg1, message.obj);
        }
    }

    private void handleCmrShareUrl(Message message) {
        if (message.arg1 == 200) {
            String cmrId = message.getData().getString("cmrId");
            // The share URL goes to the UI before the report, and the report needs a stored login
            // device and user.
            sendMessage2Activity(message);
            eventReportManager.reportCmrShare(cmrId, "got_sharing_url", mDatabaseAccessor.getLoginDevice().getId(),
                    mDatabaseAccessor.getLoginUser().getId());
        } else {
            sendMessage(Msg.Business.BS_REQUEST_CMR_SHARE_URL, message.arg1, message.obj);
        }
    }

    private void handleUpdateFavoName(Message message) {
        if (message.arg1 == 200) {
            long vodFileId = message.getData().getLong("fileId");
            String displayName = message.getData().getString("displayName");
            // Only the file id is used for the rename here, although the request also carried a
            // nemo id.
            mDatabaseAccessor.updateVodDisplayName(vodFileId, displayName);
            sendMessage2Activity(Message.obtain(message));
        } else {
            sendMessage(Msg.Business.BS_UPDATE_FAVO_NAME, message.arg1, message.obj);
        }
    }

    private void handleRemoveVodPublicUrl(Message message) {
        if (message.arg1 == 200) {
            long vodFileId = message.getData().getLong("vodFileId");
            long favoriteId = message.getData().getLong("favoriteId");
            // remove
            mDatabaseAccessor.updateVodPublicUrl(favoriteId, vodFileId, null);
            sendMessage2Activity(Message.obtain(message));
        } else {
            sendMessage(Msg.Business.BS_REMOVE_VOD_PUBLIC_URL, message.arg1, message.obj);
        }
    }

    private void handleUnBindDeviceResp(Message message) {
        if (message.arg1 == 200) {
            // On success obj is the unbound device id. The device, its notifications and its
            // family albums are removed before the UI is told, and a contact-and-device reload
            // follows.
            long deviceId = (long) message.obj;
            mDatabaseAccessor.removeDevice(deviceId);
            mDatabaseAccessor.deleteNotificationByNemoId(deviceId);
            mDatabaseAccessor.deleteFamilyAlbumByNemoId(deviceId);
            sendMessage(Msg.Business.BS_UNBIND_DEVICE_RESPONSE, 200, message.obj);
            sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
        } else {
            sendMessage(Msg.Business.BS_UNBIND_DEVICE_RESPONSE, message.arg1, message.obj);
        }
    }

    /**
     * 处理设备退出nemo圈
     * 
     * @param message
     */
    private void handleExitCircleResp(Message message) {
        // Same cleanup as an unbind, except that notifications for the device are kept.
        if (message.arg1 == 200) {
            long deviceId = (long) message.obj;
            mDatabaseAccessor.removeDevice(deviceId);
            // 移出本地家庭相册
            mDatabaseAccessor.deleteFamilyAlbumByNemoId(deviceId);
            sendMessage(Msg.Business.BS_EXIT_CIRCLE_RESPONSE, 200, message.obj);
            sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
        } else {
            sendMessage(Msg.Business.BS_EXIT_CIRCLE_RESPONSE, message.arg1, message.obj);
        }
    }

    /**
     * 移出朋友后：移除本地好友数据，并通知设备列表变化。
     * 
     * @param message
     */
    private void handleRemoveFriendResponse(Message message) {
        if (message.arg1 == 200) {
            // obj must be the boxed friend id. The success reply carries no payload, and the
            // reload message lets lists drop the friend.
            long friendId = (long) message.obj;
            removeLocalFriend(friendId);
            sendMessage(Msg.Business.BS_REMOVE_FRIEND_RESPONSE, 200, null);

            sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
        } else {
            sendMessage(Msg.Business.BS_REMOVE_FRIEND_RESPONSE, message.arg1, message.obj);
        }
    }

    private void removeLocalFriend(long friendId) {
        mDatabaseAccessor.deleteContactRelatedData(friendId);
    }

    private void handleWebSocketKickedOut(Message message) {
        // arg1 is an Android string resource id, turned into text before it is stored as the
        // kicked-out prompt. Both args go on to the UI, and logout runs last so the prompt is
        // saved before the login state is cleared.
        updateUserKickedOutPrompt(mContext.getResources().getString(message.arg1));
        sendMessage(Msg.Push.WS_KICKED_OUT, message.arg1, message.arg2,
                null);
        logout();
    }

    /**
     * 强制要求更新版本
     * 
     * @param message
     */
    private void handleMustUpdate(Message message) {
        // Only arg1 and arg2 are passed on; obj is dropped.
        sendMessage(Msg.Push.WS_MUST_UPDATE, message.arg1,
                message.arg2, null);
    }

    public void handleDeleteRecordFileResponse(Message message) {
        if (message.arg1 == 200) {
            // On success obj is a two-item list: index 0 is the favorite id and index 1 is the
            // file id. The VOD row is deleted by favorite id, the auto-record favorite flag is
            // cleared by file id, and the reply carries the favorite id.
            ArrayList<Long> lst = (ArrayList<Long>) message.obj;
            long favoriteId = lst.get(0);
            long fileId = lst.get(1);
            mDatabaseAccessor.deleteVodFile(favoriteId);
            mDatabaseAccessor.removeAutoRecordEventFavoritieStatus(fileId);
            sendMessage(Msg.Business.BS_DELETE_RECORD_FILE_RESULT, message.arg1,
                    favoriteId);
        } else {
            sendMessage(Msg.Business.BS_DELETE_RECORD_FILE_RESULT, message.arg1,
                    message.obj);
        }
    }

    public void handleDeleteHomelessVodFileResponse(Message message) {
        if (message.arg1 == 200) {
            // On success obj is the boxed file id, which is also echoed back to the UI.
            long fileId = (long) message.obj;
            mDatabaseAccessor.deleteVodFileByFileId(fileId);
            sendMessage(Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT,
                    message.arg1, fileId);
        } else {
            sendMessage(Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT,
                    message.arg1, message.obj);
        }
    }

    private void handleQueryUserResponse(Message message) {
        if (message.arg1 == 200) {
            UserProfile responseData = (UserProfile) message.obj;
            // A stored contact replaces the server copy. A stored state of 1 is reported as 0 and
            // other stored states pass unchanged, so stored 2 stays 2; a user not stored locally
            // is reported with state 0.
            UserProfile dbContact = mDatabaseAccessor.getContactById(responseData.getId());
            if (dbContact != null) {
                responseData = dbContact;
                if (responseData.getState() == 1) {
                    responseData.setState(0);
                }
            } else {
                responseData.setState(0);
            }
            sendMessage(Msg.Business.BS_QUERY_USER_RESPONSE, 200, responseData);
        } else {
            sendMessage(Msg.Business.BS_QUERY_USER_RESPONSE, message.arg1, message.obj);
        }
    }

    private void handleQueryNemoNumberResp(Message message) {
        if (message.arg1 == 200) {
            SimpleNemoInfo responseData = (SimpleNemoInfo) message.obj;
            sendMessage(Msg.Business.BS_QUERY_NEMO_BY_NUMBER, 200, responseData);
        } else {
            sendMessage(Msg.Business.BS_QUERY_NEMO_BY_NUMBER, message.arg1,
                    message.obj);
        }
    }

    private void handleGetCallUrlInfoResp(Message message) {
        if (message.arg1 == 200) {
            CallUrlInfoRestData responseData = (CallUrlInfoRestData) message.obj;
            sendMessage(Msg.Business.BS_QUERY_NUMBER_RESPONSE, 200, responseData);
        } else {
            sendMessage(Msg.Business.BS_QUERY_NUMBER_RESPONSE, message.arg1, message.obj);
        }
    }

    private void handleCheckNumberPwd(Message message) {
        if (message.arg1 == 200) {

        }
        // The reply carries only the status; obj is always null here.
        sendMessage(Msg.Business.BS_CHECK_NUMBER_PWD_RESPONSE, message.arg1, null);
    }

    private void handleSetFavorityResponse(Message message) {
        long favoriteId = message.getData().getLong("favoriteId");
        long fileId = message.getData().getLong("fileId");
        String displayName = message.getData().getString("displayName");
        boolean openToCircle = message.getData().getBoolean("openToCircle");
        // The local key event and favorite flag are updated only when the response carries a
        // display name. The reply is sent in every case with the list [favoriteId, fileId]; arg2
        // keeps the low 32 bits of the file id, so 5 stays 5 but 4294967301 also becomes 5.
        if (displayName != null) {
            mDatabaseAccessor.updateKeyNemoEvent(fileId, displayName, openToCircle);
            mDatabaseAccessor.updateEventFavorities(favoriteId, fileId, true);
        }
        List<Long> lst = new ArrayList<Long>();
        lst.add(favoriteId);
        lst.add(fileId);
        sendMessage(Msg.Business.BS_SET_FAVORITY_RESPONSE, message.arg1, (int) fileId, lst);
    }

    private void handleSyncRecordingListResponse(Message message) {
        if (message.arg1 == 200) {
            List<VodFile> lst = message.getData()
                    .getParcelableArrayList("business.response.list.data");
            // Files are marked read before saving so synced recordings do not show as new. An
            // empty success list saves nothing and sends nothing, and the type-3 loaded mark below
            // is set on every outcome.
            if (lst != null && lst.size() > 0) {
                for (VodFile file : lst) {
                    file.setHasRead(true);
                }
                mDatabaseAccessor.saveFavoriteFiles(lst);
                sendMessage(Msg.Business.BS_RECORDING_FILE_RESPONSE_SYNC, message.arg1, null);
            }
        } else {
            sendMessage(Msg.Business.BS_RECORDING_FILE_RESPONSE_SYNC, message.arg1,
                    message.obj);
        }
        dataRecorder.setLoaded(3);
    }

    private void handleSyncHomelessVodResponse(Message message) {

        if (message.arg1 == 200) {
            // Unlike the recording sync, there is no null or empty check: the list must be
            // present, and an empty list still triggers a save and a reply.
            List<VodFile> recordingFiles = message.getData()
                    .getParcelableArrayList("business.response.list.data");
            for (VodFile file : recordingFiles) {
                file.setHasRead(true);
            }
            mDatabaseAccessor.saveFavoriteFiles(recordingFiles);
            sendMessage(Msg.Business.BS_HOMELESS_VOD_RESPONSE_SYNC,
                    message.arg1, null);
        } else {
            sendMessage(Msg.Business.BS_HOMELESS_VOD_RESPONSE_SYNC,
                    message.arg1, message.obj);
        }
    }

    private void handleSyncPromotionResponse(Message message) {
        if (message.arg1 == 200) {
            Promotion promotion = (Promotion) message.obj;
            // A null promotion on success means none is active: stored promotions are cleared and
            // the UI is told to stop. A promotion without an activity URL changes nothing and
            // sends nothing.
            if (promotion == null) {
                mDatabaseAccessor.deleteAllPromotions();
                Message msg = Message.obtain();
                msg.obj = null;
                msg.what = Msg.Business.BS_STOP_PROMOTION;
                sendMessage2Activity(msg);

            } else if (!TextUtils.isEmpty(promotion.getActivityUrl())) {
                // 同步到数据库
                mDatabaseAccessor
                        .deleteOtherPromotionsExclude(promotion.getStartTime());
                mDatabaseAccessor.createOrUpdatePromotion(promotion);
                sendMessage(Msg.Business.BS_PROMOTION_RESPONSE, message.arg1,
                        promotion);
            }
        } else {
            sendMessage(Msg.Business.BS_PROMOTION_RESPONSE, message.arg1,
                    message.obj);
        }
    }

    private void handleOperationActivityResponse(Message message) {
        if (message.arg1 == 200) {
            // Failures are dropped without a reply. The sync path passes false so operations
            // fetched by sync are not reported as received.
            ArrayList<OperationActivity> lst = message.getData().getParcelableArrayList(
                    "business.response.list.data");
            handleOperationActivity(false, message, lst);
        }
    }

    /**
     * Handles only WELCOME and LAYER operations; any other type or status is ignored. A DELETED
     * status removes the stored operation, and for welcome also its image file. A NORMAL status
     * replaces the stored operation only when the operation id differs, so a repeated id is not
     * saved again, its image is not downloaded again, and the layer message is not sent again.
     */
    private void handleOperationActivity(boolean needReportEvent, Message message,
            List<OperationActivity> lst) {
        if (lst != null && lst.size() != 0) {
            for (OperationActivity op : lst) {
                if (op.getType() == OperationActivity.OperationActivityType.WELCOME.getType()) {
                    if (op.getStatus() == OperationActivity.OperationActivityStatus.DELETED
                            .getValue()) {
                        mDatabaseAccessor.deleteWelcomeOperation();
                        welcomeImageManager.deleteWelcomeFile();

                    } else if (op.getStatus() == OperationActivity.OperationActivityStatus.NORMAL
                            .getValue()) {
                        // Reporting needs a stored login device and user, and happens before the
                        // stored operation is compared.
                        if (needReportEvent) {
                            eventReportManager.reportOperationActivity("welcome", "received",
                                    mDatabaseAccessor.getLoginDevice().getId(), mDatabaseAccessor
                                            .getLoginUser().getId(), op.getId());
                        }
                        WelcomeOperation original = mDatabaseAccessor.queryWelcomeOperation();
                        WelcomeOperation respWelcome = new WelcomeOperation(op);

                        if (original == null) {
                            mDatabaseAccessor.createOrUpdateWelcomeOperation(respWelcome);

                            // 下载图片
                            try {
                                // A malformed image URL leaves the new welcome operation saved but
                                // without a downloaded image.
                                welcomeImageManager
                                        .downloadWelcomeImage(new URL(respWelcome.getImage1()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!original.getOperationId().equals(respWelcome.getOperationId())) {
                                mDatabaseAccessor.deleteWelcomeOperation();
                                mDatabaseAccessor.createOrUpdateWelcomeOperation(respWelcome);

                                // 下载图片
                                try {
                                    welcomeImageManager.downloadWelcomeImage(new URL(respWelcome
                                            .getImage1()));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    }

                } else if (op.getType() == OperationActivity.OperationActivityType.LAYER.getType()) {
                    if (op.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {
                        mDatabaseAccessor.deleteLayerOperation();

                    } else if (op.getStatus() == OperationActivity.OperationActivityStatus.NORMAL
                            .getValue()) {
                        if (needReportEvent) {
                            eventReportManager.reportOperationActivity("layer", "received",
                                    mDatabaseAccessor.getLoginDevice().getId(), mDatabaseAccessor
                                            .getLoginUser().getId(), op.getId());
                        }
                        LayerOperation original = mDatabaseAccessor.queryLayerOperation();
                        LayerOperation layer = new LayerOperation(op);

                        if (original == null) {
                            // A new layer is sent to the UI at once, with status from the incoming
                            // message's arg1.
                            mDatabaseAccessor.createOrUpdateLayerOperation(layer);
                            // 立马显示
                            sendMessage(Msg.Business.BS_LAYER_OPERATION_RESPONSE,
                                    message.arg1, layer);
                        } else {
                            if (!original.getOperationId().equals(layer.getOperationId())) {
                                mDatabaseAccessor.deleteLayerOperation();
                                mDatabaseAccessor.createOrUpdateLayerOperation(layer);
                                // 立马显示
                                sendMessage(Msg.Business.BS_LAYER_OPERATION_RESPONSE,
                                        message.arg1, layer);

                            }
                        }

                    }
                }

            }
        }
    }

    private void handleSyncNemoKeyEventsResponse(Message message) {

        if (message.arg1 == 200) {
            ArrayList<String> lst = message.getData()
                    .getStringArrayList("business.response.list.data");
            // Each record is a JSON string. The played flag is copied from any stored event with
            // the same file id so a resync does not mark events unplayed. An event counts as
            // favorite when its favorite id is positive. A failure or an empty list sends nothing.
            if (lst != null && lst.size() > 0) {
                List<KeyNemoEvent> savedKeyEvents = new ArrayList<KeyNemoEvent>();
                for (String strRecord : lst) {
                    KeyNemoEvent keyEvent = JsonUtil.toObject(strRecord,
                            KeyNemoEvent.class);
                    KeyNemoEvent dbKeyEvent = mDatabaseAccessor.queryKeyEventById(keyEvent
                            .getFileId());
                    if (dbKeyEvent != null) {
                        keyEvent.setPlayed(dbKeyEvent.isPlayed());
                    }
                    keyEvent.setFavority(keyEvent.getFavoriteId() > 0);
                    savedKeyEvents.add(keyEvent);
                }
                mDatabaseAccessor.updatedAllKeyEvents(savedKeyEvents);
                sendMessage(Msg.Business.SYNC_NEMO_KEY_EVENTS_RESP,
                        message.arg1, null);
            }
        }
    }

    private void handleNemoCircleLoaded(Message message) {
        LogWriter.info("db", "handleNemoCircleLoaded enter");
        if (message.arg1 == 200) {
            // The server's circle is the only one kept for this nemo; any other local circle for
            // the same nemo is deleted first.
            NemoCircleRestData restData = (NemoCircleRestData) message.obj;
            // deleted other nemocircle in local db
            List<NemoCircle> lst = mDatabaseAccessor
                    .queryNemoCircleByDeviceId(restData.getNemo().getId());
            for (NemoCircle nc : lst) {
                if (nc.getId() != restData.getId()) {
                    mDatabaseAccessor.deleteNemoCircle(nc);
                }
            }

            NemoCircle circle = new NemoCircle();
            circle.setId(restData.getId());
            circle.setManager(restData.getManager());
            circle.setNemo(restData.getNemo());
            // 移除 user nemo circle n-n 对应关系，和 nemo circle  1-N 对应关系。
            mDatabaseAccessor.deleteNemoCircleData(circle.getId(), false);

            // 重新录入 nemo circle 和 user  m-1 的管理者对应关系。
            UserProfile manager = mDatabaseAccessor.getContactById(circle.getManager().getId());
            // Existing local contacts are not overwritten; the server's manager is stored only
            // when absent.
            if (manager == null) {
                manager = circle.getManager();
                mDatabaseAccessor.createOrUpdateContact(manager);
            }

            // save device before nemocircle
            UserDevice nemo = mDatabaseAccessor.getDeviceById(circle.getNemo().getId());
            if (nemo == null) {
                nemo = circle.getNemo();
            }
            // The circle's nemo is always saved with type 2 and marked as seen, whether it came
            // from the store or from the response.
            nemo.setType(2);
            nemo.setSeenDevice(true);
            mDatabaseAccessor.createOrUpdateDevice(nemo);

            // 再更新nemo circle
            mDatabaseAccessor.createOrUpdateNemoCircle(circle);

            if (restData.getUsers() != null) {
                for (CommunityUser user : restData.getUsers()) {
                    UserProfile userProfile = mDatabaseAccessor
                            .getContactById(user.getUser().getId());
                    if (userProfile == null) {
                        userProfile = user.getUser();
                        mDatabaseAccessor.createOrUpdateContact(userProfile);
                    }

                    UserNemoCircle uc = new UserNemoCircle();
                    uc.setUser(userProfile);
                    uc.setCircle(circle);
                    // With several privacy rules for a user, the last one processed sets the
                    // value.
                    for (CommunityRules rule : user.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            uc.setPrivacy(rule.getAuthValue());
                        }
                    }
                    mDatabaseAccessor.createOrUpdateUserNemoCircle(uc);
                }
            }

            if (restData.getNemos() != null) {
                // Member devices already stored keep their local data; only missing ones are
                // created from the response before the link is saved.
                for (CommunityNemo device : restData.getNemos()) {
                    UserDevice userDevice = mDatabaseAccessor.getDeviceById(device.getNemo().getId());
                    if (userDevice == null) {
                        userDevice = device.getNemo();
                        mDatabaseAccessor.createOrUpdateDevice(userDevice);
                    }
                    DeviceNemoCircle dc = new DeviceNemoCircle();
                    dc.setDevice(userDevice);
                    dc.setCircle(circle);
                    dc.setAdminDisplayName(device.getAdminDisplayName());
                    dc.setNemoNumber(device.getNemoNumber());
                    for (CommunityRules rule : device.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            dc.setPrivacy(rule.getAuthValue());
                        }
                    }
                    mDatabaseAccessor.createOrUpdateDeviceNemoCircle(dc);
                }
            }
            // Sent once per successful circle response, after the whole circle is rebuilt.
            sendMessage(Msg.Business.BS_NEMO_CIRCLE_LOADED, null);
        }
        LogWriter.info("db", "handleNemoCircleLoaded exit");
    }

    private void handleSyncAlbumResponse(Message message) {
        LogWriter.info("db", "handleNemoAlbumLoaded enter");
        if (message.arg1 == 200) {
            // obj is the album list and arg2 the nemo id, carried as an int. Each item is tied to
            // its album and record id before saving, and an empty or null list sends nothing.
            List<AlbumRestData> restData = (ArrayList<AlbumRestData>) message.obj;
            int nemoId = message.arg2;
            if (restData != null && restData.size() > 0) {
                List<Album> lst = new ArrayList<Album>();
                for (AlbumRestData ard : restData) {
                    Album album = new Album();
                    album.setRecordid(ard.getRecordid());
                    album.setChannel(ard.getChannel());
                    album.setNemoid(nemoId);
                    album.setOperator(ard.getOperator());
                    album.setCount(ard.getCount());
                    album.setTimestamp(ard.getTimestamp());
                    album.setHasRead(true);
                    for (AlbumItem item : ard.getItems()) {
                        item.setRecordid(ard.getRecordid());
                        item.setAlbum(album);
                    }
                    lst.add(album);
                }
                // Both the built albums and the raw REST data are passed, since the items stay
                // attached to the REST records.
                mDatabaseAccessor.saveAlbumsFromApi(nemoId, lst, restData);
                sendMessage(Msg.Business.BS_NEMO_ALBUM_LOADED, null);
            }

        }
        LogWriter.info("db", "handleNemoAlbumLoaded exit");
    }

    public void handleDeleteAlbumFromNemoResponse(Message message) {
        if (message.arg1 == 200) {
            String recordId = (String) message.obj;
            // obj is the record id; on success the local album is removed, and the reply is sent
            // on both outcomes.
            mDatabaseAccessor.deleteAlbum(recordId);
        }
        sendMessage(Msg.Business.BS_DELETE_ALBUM_FROM_NEMO, message.arg1,
                message.obj);
    }

    public void handleGetAdvertUrl(Message message) {
        // Only successes reach the UI; a failed advert lookup sends nothing.
        if (message.arg1 == 200) {
            sendMessage(Msg.Business.BS_GET_ADVERT_URL_RESPONSE, message.arg1, message.obj);
        }
    }

    private void handleDeleteAlbumFromNemoByNotification(NotificationContent content) {
        // Unlike the REST delete path, the reply here carries the removed Album and is sent only
        // when the album was stored locally.
        Album delAlbum = mDatabaseAccessor.queryAlbumByRecordId(content.getRecordid());
        if (delAlbum != null) {
            mDatabaseAccessor.deleteAlbum(delAlbum.getRecordid());
            sendMessage(Msg.Business.BS_DELETE_ALBUM_FROM_NEMO, 200,
                    delAlbum);
        }
    }

    private void handleChangeNemoConfig(NotificationContent contentObject) {
        List<ChangeNemoConfigData.KVConfig> lst = contentObject.getConfig();
        String enableAutoRecord = "";
        String nemoType = "";
        // Only the enableAutoRecord and nemoType keys are used; if a key repeats, its last value
        // wins. Nothing changes unless the device config is already stored locally, and an empty
        // value leaves that field as it was.
        for (ChangeNemoConfigData.KVConfig config : lst) {
            if (config.getName().equals("enableAutoRecord")) {
                enableAutoRecord = config.getValue();
            }
            if (config.getName().equals("nemoType")) {
                nemoType = config.getValue();
            }
        }
        if (!TextUtils.isEmpty(enableAutoRecord) || !TextUtils.isEmpty(nemoType)) {
            Config config = mDatabaseAccessor.getDeviceConfig(contentObject.getNemoId());
            if (config != null) {
                if (!TextUtils.isEmpty(enableAutoRecord)) {
                    config.setEnableAutoRecord(enableAutoRecord);
                }
                if (!TextUtils.isEmpty(nemoType)) {
                    config.setNemoType(nemoType);
                }
                mDatabaseAccessor.createOrUpdateUserDeviceConfig(config);

                Message msg = Message.obtain();
                msg.obj = config;
                msg.what = Msg.Business.BS_CHANGE_NEMO_CONFIG;
                sendMessage2Activity(msg);

            }
        }
    }

    public void handleNemoNettoolAdvice(NotificationContent content) {
        NemoNettoolAdvice advice = new NemoNettoolAdvice();
        advice.setId(content.getAdviceId());
        advice.setAdviceType(content.getAdviceType());
        advice.setNemoId(content.getNemoId());
        advice.setCreateTime(content.getTimestamp());
        // The store replaces older advice for the same nemo with this one before the UI is told.
        mDatabaseAccessor.saveNemoNettoolAdviceWithDeleteOldByNemoId(advice);
        sendMessage(Msg.Business.BS_NEMO_NETTOOL_ADVICE, null);
    }

    private void handleSyncDeviceListResponse(Message message) {
        if (message.arg1 == 200) {
            List<UserDevice> userDevices = message.getData()
                    .getParcelableArrayList("business.response.list.data");
            List<NemoCircle> localCircles = mDatabaseAccessor.queryNemoCircle();
            if (localCircles != null) {
                List<NemoCircle> needDeleted = new ArrayList<NemoCircle>();
                // Local circles whose nemo is absent from the server list are collected for
                // deletion. For example, local circles for nemos 1, 2 and 3 against a server list
                // of 1 and 3 delete only nemo 2's circle, with its nemo and circle ids passed side
                // by side.
                for (NemoCircle nc : localCircles) {
                    boolean exists = false;
                    for (UserDevice ud : userDevices) {
                        if (nc.getNemo().getId() == ud.getId()) {
                            exists = true;
                        }
                    }
                    if (!exists) {
                        needDeleted.add(nc);
                    }
                }
                if (needDeleted.size() > 0) {
                    long nemoIds[] = new long[needDeleted.size()];
                    long circleIds[] = new long[needDeleted.size()];
                    for (int i = 0; i < needDeleted.size(); i++) {
                        NemoCircle nc = needDeleted.get(i);
                        nemoIds[i] = nc.getNemo().getId();
                        circleIds[i] = nc.getId();
                    }
                    mDatabaseAccessor.deleteNemoCirclesWithDeviceIds(nemoIds, circleIds);
                }
            }

            // Saved after the stale circles are gone, so the store never holds a circle for a
            // device the server no longer lists.
            mDatabaseAccessor.saveSyncDeviceListResponse(userDevices);

            // Each listed device starts three follow-up syncs (circle, favorites, album), so 4
            // devices start 12 requests. An empty list clears every circle and tells the UI at
            // once, because no circle responses will follow.
            if (userDevices.size() > 0) {
                for (UserDevice ud : userDevices) {
                    mRestApiAccessor.syncNemoCircle(ud.getId());
                    mRestApiAccessor.syncFavoriteFiles(ud.getId());
                    mRestApiAccessor.syncAlbum(ud.getId());
                }
            } else {
                mDatabaseAccessor.deleteAllNemoCircles();
                sendMessage(Msg.Business.BS_NEMO_CIRCLE_LOADED, null);

            }
            sendMessage(Msg.Business.BS_DEVICE_SEEN_RESPONSE, null);

        }
        // The type-2 loaded mark is set whatever the status.
        dataRecorder.setLoaded(2);
    }

    private void handleSyncCmrListResponse(Message message) {
        if (message.arg1 == 200) {
            List<CloudMeetingRoom> cmrs = message.getData()
                    .getParcelableArrayList("business.response.list.data");
            // When the store is empty, every server room is inserted. Otherwise stored rooms found
            // on the server are updated and the rest deleted; for example, stored {A, B} against
            // server {A} updates A and deletes B. An empty server list deletes all stored rooms.
            if (!cmrs.isEmpty()) {
                List<CloudMeetingRoom> cmrsDb = mDatabaseAccessor.getCmrs();
                if (cmrsDb.isEmpty()) {
                    for (CloudMeetingRoom c : cmrs) {
                        mDatabaseAccessor.createOrUpdateCmr(c);
                    }
                } else {
                    for (CloudMeetingRoom cmrDb : cmrsDb) {
                        boolean exist = false;
                        for (CloudMeetingRoom cmr : cmrs) {
                            if (cmrDb.getId().equals(cmr.getId())) {
                                exist = true;
                                mDatabaseAccessor.createOrUpdateCmr(cmr);
                                break;
                            }
                        }
                        if (!exist) {
                            // 删除多余的已经无权限的CMR
                            mDatabaseAccessor.deleteCmr(cmrDb.getId());
                        }
                    }
                }
            } else {
                // 删除所有会议；
                mDatabaseAccessor.deleteCmr();
            }

            sendMessage(Msg.Business.BS_CMR_RESPONSE, 200, null);
        }

    }

    private void handleSyncVodStorageSpaceResponse(Message message) {
        if (message.arg1 == 200) {
            VodStorageSpace response = (VodStorageSpace) message.obj;
            mDatabaseAccessor.saveVodStorageSpaceResponse(response);
        }
    }

    private void handleSyncContactResponse(Message message) {
        if (message.arg1 == 200) {
            List<UserProfile> userProfiles = message.getData()
                    .getParcelableArrayList("business.response.list.data");
            // A success with no list still sends the reply, and the type-1 loaded mark is set on
            // every outcome.
            if (userProfiles != null)
                mDatabaseAccessor.saveContactList(userProfiles);
            sendMessage(Msg.Business.BS_CONTACT_RESPONSE, message.arg1, null);
        } else {
            sendMessage(Msg.Business.BS_CONTACT_RESPONSE, message.arg1, message.obj);
        }
        dataRecorder.setLoaded(1);
    }

    private void handleSyncUserConfigRequestedResponse(Message message) {

        if (message.arg1 == 200) {
            UserConfig response = (UserConfig) message.obj;
            mDatabaseAccessor.saveUserConfigResponse(response);
            // Every audio key-value pair from the user config is copied into the Bundle of one
            // message for the audio module.
            Message audioConfig = Message.obtain(null, Msg.Business.BS_SET_AUDIO_CONFIG);
            for (Map.Entry<String, String> e : response.getAudioConfig().entrySet()) {
                audioConfig.getData().putString(e.getKey(), e.getValue());
            }
            mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.AUDIO_MODULE, audioConfig);
            // The flow-control flag is saved as true only for the text "true", in any letter case.
            if (response.getFlowControl() != null)
                saveEnableNewFc(response.getFlowControl().equalsIgnoreCase("true"));
        }

    }

    private void handleLoginResponse(Message message) {
        LogWriter.info("handleLoginResponse");
        if (message.arg1 == 200) {
            LoginResponse response = (LoginResponse) message.obj;
            // Id 1 keeps a single login row. The server address is recorded so the saved login
            // knows which server issued it. The UI is told before init so listeners see the login
            // before the setup traffic starts.
            response.setId(1L);
            response.setServerUrl(Uris.getServerAddress());
            mDatabaseAccessor.saveLoginResponse(response);
            sendMessage(Msg.Business.BS_LOGIN_RESPONSE, message.arg1, response);
            init();
            // report event when active the account
            try {
                if (mDatabaseAccessor.getLoginDevice() != null
                        && mDatabaseAccessor.getLoginUser() != null) {
                    eventReportManager.reportAppStatus("active_from_new_account",
                            mDatabaseAccessor.getLoginDevice().getId(), mDatabaseAccessor
                                    .getLoginUser().getId());
                }
            } catch (Exception e) {
            }
            // Set after init, so WS_ACTIVE compares against the time this login finished.
            lastLoginTime = System.currentTimeMillis();
        } else {
            sendMessage(Msg.Business.BS_LOGIN_RESPONSE, message.arg1, message.obj);
        }
    }

    /**
     * Millisecond time of the last successful login response; it stays 0 until then.
     */
    private long lastLoginTime;

    /**
     * Unlike handleLoginResponse, this stores the response without a server address, sends no
     * login message and leaves lastLoginTime unchanged before running init.
     */
    public void initLoginResponse(LoginResponse response) {
        LogWriter.info("initLoginResponse");
        response.setId(1L);
        mDatabaseAccessor.saveLoginResponse(response);
        init();
    }

    private void handleAddNemoByNumberResp(Message message) {
        if (message.arg1 == 200) {
            String responseData = (String) message.obj;
            sendMessage(Msg.Business.BS_ADD_NEMO_BY_NUMBER, 200, responseData);
        } else {
            sendMessage(Msg.Business.BS_ADD_NEMO_BY_NUMBER, message.arg1, message.obj);
        }
    }

    private void handleAgreeAddNemoReqResp(Message message) {
        if (message.arg1 == 200) {
            String responseData = (String) message.obj;
            sendMessage(Msg.Business.BS_AGREE_ADD_NEMO_REQ, 200, responseData);
        } else {
            sendMessage(Msg.Business.BS_AGREE_ADD_NEMO_REQ, message.arg1, message.obj);
        }
    }

    private void handleAddOrBindNemoByCodeResp(Message message) {
        if (message.arg1 == 200) {
            // An Integer result sends the reply, then handleCommonResponse sends a second one
            // under message.arg2 and resyncs devices when arg2 is one of the bind codes. Other
            // success payloads are forwarded once.
            if (message.obj instanceof Integer) {
                Integer resp = (Integer) message.obj;
                sendMessage(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE, 200, resp);
                handleCommonResponse(message);
            } else if (message.obj instanceof SimpleNemoInfo) {
                SimpleNemoInfo responseData = (SimpleNemoInfo) message.obj;
                sendMessage(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE, 200, responseData);
            } else {
                sendMessage(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE, 200, message.obj);
            }
        } else {
            sendMessage(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE, message.arg1, message.obj);
        }
    }

    private void syncUserRelatedData() {
        LogWriter.info("start sync userRelatedData");
        dataRecorder.reset();
        mRestApiAccessor.syncUserConfig();
    }

    public void changePassword(Message message) {
        // Needs a stored login response, since the account identity comes from it and not from the
        // request.
        String account = mDatabaseAccessor.getLoginResponse().getIndentity();
        String oldPwd = message.getData().getString("oldPwd");
        String newPwd = message.getData().getString("newPwd");
        mRestApiAccessor.changePassword(oldPwd, newPwd, account);
    }

    public void inviteFriend(Message message) {
        String friendUserId = message.getData().getString("identifier");
        long[] nemoIds = message.getData().getLongArray("nemos");
        NemoPrivacy rules = message.getData().getParcelable("rules");
        mRestApiAccessor.inviteFriend(friendUserId, nemoIds, rules);
    }

    public void agreeInviteFriend(Message message) {
        long userId = message.getData().getLong("userId");
        // The user id is read as a long and sent as its decimal string.
        mRestApiAccessor.agreeInviteReq(Long.toString(userId));
    }

    public void addFriend(Message message) {
        long friendUserId = message.getData().getLong("friendUserId");
        String stringMessage = message.getData().getString("message");
        long[] nemoIds = message.getData().getLongArray("nemoIds");
        NemoPrivacy rulesList = message.getData().getParcelable("rules");
        mRestApiAccessor.addFriend(friendUserId, stringMessage, nemoIds, rulesList);
    }

    public void checkVerificationCode(Message message) {
        String phone = message.getData().getString("phone");
        String code = message.getData().getString("code");
        mRestApiAccessor.checkVerificationCode(phone, code);
    }

    public void changePasswordReset(Message message) {
        String account = message.getData().getString("account");
        String verificationCode = message.getData().getString("verificationCode");
        String newPwd = message.getData().getString("newPassword");
        mRestApiAccessor.changePasswordReset(account, verificationCode, newPwd);
    }

    public void sendAVCodeRestPWD(Message message) {
        String phone = message.getData().getString("phoneNumber");
        String deviceSn = message.getData().getString("deviceSn");
        String channel = message.getData().getString("channel");
        mRestApiAccessor.sendActivationCodeForResetPwd(phone, deviceSn, channel);
    }

    public void configUri(LoginResponse response) {
        // The secure key is always set; the user id only when a profile exists, so without one the
        // previous id is kept.
        Uris.setSecureKey(response.getSecurityKey());
        if (response.getUserProfile() != null) {
            Uris.setUserid(response.getUserProfile().getId());
        }
    }

    public void checkCrashLog() {
        UploadLogUtil uploader =
                new UploadLogUtil(null, new UploadLogUtil.UploadResultCallback() {
                    // Crash files are deleted only after an upload returns a non-empty result, so
                    // a failed upload leaves them for the next init.
                    @Override
                    public void onResult(String result) {
                        if (result != null && !result.isEmpty()) {
                            UploadLogUtil.deleteCrashFiles();
                        }
                    }
                }, Uris.getDebugLogUpload().toString(), UploadLogUtil.UploadType.UploadTypeCrashWithLog);
        uploader.checkCrashAndUploadLogs("Android_crash_" + mVersionName + "_crashed");
    }

    @Override
    public void sendMessage(int id, Object data) {
        // Sends with arg1 and arg2 both set to 0.
        sendMessage(id, 0, 0, data);
    }

    @Override
    public void sendMessage(int id, int arg1, Object data) {
        sendMessage(id, arg1, 0, data);
    }

    @Override
    public void sendMessage(int id, int arg1, int arg2, Object data) {
        Message msg = Message.obtain();
        msg.what = id;
        msg.obj = data;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        sendMessage2Activity(msg);
    }

    /**
     * Used when a reply needs Bundle fields; a null Bundle leaves the message's own data
     * untouched.
     */
    public void sendMessage(int id, int arg1, int arg2, Object obj, Bundle bundle) {
        Message msg = Message.obtain();
        msg.what = id;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if (bundle != null) {
            msg.setData(bundle);
        }
        sendMessage2Activity(msg);
    }

    private void reportEvent(Message message) {

        // For a version named "debug", no network report is made: a fake success for the event id
        // goes straight to the call module.
        if ("debug".equals(mVersionName)) {
            ReportEvent event = (ReportEvent) message.obj;
            if (event != null) {
                Message msg = Message.obtain();
                msg.what = Msg.Business.BS_CDR_RESULT;
                msg.arg2 = event.getId();
                msg.arg1 = Msg.Business.BS_RESTAPI_RESPONSE_SUCCESS;
                LogWriter.info("reportEvent fake result, id=" + msg.arg2);

                handleCDRResult(msg);
            }
        } else if (message.obj != null) {
            long deviceId = 0;
            String userName = null;
            LoginResponse userinfo = mDatabaseAccessor.getLoginResponse();
            if (userinfo != null) {
                // Without a stored login the tag starts with device 0 and a null name. Device 42,
                // name u1 and version 3.1 give "42:Android:u1:3.1"; with no login it is
                // "0:Android:null:3.1".
                deviceId = userinfo.getUserDevice().getId();
                userName = userinfo.getUserProfile().getDisplayName();
            }

            ReportEvent event = (ReportEvent) message.obj;
            if (event != null) {
                event.setDevice(deviceId + ":Android:" + userName + ":" + mVersionName);
                mRestApiAccessor.reportEvent(event);
            }
        }
    }

    private void eventReport(Message message) {

        // Skipped for the "debug" version; otherwise obj is sent as its toString text.
        if ("debug".equals(mVersionName)) {
            return;
        } else if (message.obj != null) {
            mRestApiAccessor.reportEvent(message.obj.toString());
        }
    }

    private void onUploadFile(Message message) {
        // only allow upload when debug mode on
        if (CommonDef.isDebuggable()) {
            int type = message.getData().getInt("uploadFileType");
            UploadLogUtil.UploadType typeUp = UploadLogUtil.UploadType.UploadTypeLog;
            typeUp = type == 1 ? UploadLogUtil.UploadType.UploadTypeDump : typeUp;
            String comments = message.getData().getString("uploadComments");

            UploadLogUtil uploader =
                    new UploadLogUtil(null, null, Uris.getDebugLogUpload().toString(), typeUp);

            uploader.startZipUploadLogs(comments);
        }
    }

    /**
     * Compares each debug-backed value with the provision and copies it only when different. The
     * result tells the caller whether a resend is needed. When debugging is off, the fixed
     * defaults from the getters are used.
     */
    private boolean readProvFromPref() {
        boolean hasUpdate = false;
        boolean enableDba = getEnableDba();
        if (enableDba != mProvision.isEnableDba()) {
            mProvision.setEnableDba(enableDba);
            hasUpdate = true;
        }
        int callRate = getCallRate();
        if (callRate != mProvision.getCallRate()) {
            mProvision.setCallRate(callRate);
            hasUpdate = true;
        }
        boolean enableIce = getEnableIce();
        if (enableIce != mProvision.isEnableIce()) {
            mProvision.setEnableIce(enableIce);
            hasUpdate = true;
        }
        String iceStunServer = getIceStunServer();
        if (!mProvision.getStunServer().equals(iceStunServer)) {
            mProvision.setStunServer(iceStunServer);
            hasUpdate = true;
        }
        int iceRto = getIceRto();
        if (mProvision.getIceRto() != iceRto) {
            mProvision.setIceRto(iceRto);
            hasUpdate = true;
        }
        int iceRc = getIceRc();
        if (mProvision.getIceRc() != iceRc) {
            mProvision.setIceRc(iceRc);
            hasUpdate = true;
        }
        int iceRm = getIceRm();
        if (mProvision.getIceRm() != iceRm) {
            mProvision.setIceRm(iceRm);
            hasUpdate = true;
        }
        return hasUpdate;
    }

    /**
     * With debugging off the rate is 512; otherwise the preference value is used. The ICE and DBA
     * getters below follow the same rule with their own defaults.
     */
    private int getCallRate() {
        int callRate = 512;
        if (mDebugPref.isEnableDebugging()) {
            callRate = mDebugPref.getCallRate();
        }
        return callRate;
    }

    private boolean getEnableIce() {
        boolean enableIce = true;
        if (mDebugPref.isEnableDebugging()) {
            enableIce = mDebugPref.isEnableICE();
        }
        return enableIce;
    }

    private boolean getEnableDba() {
        boolean enabledba = true;
        if (mDebugPref.isEnableDebugging()) {
            enabledba = mDebugPref.isEnableDBA();
        }
        return enabledba;
    }

    /**
     * With debugging off the STUN server is the empty string; init then overwrites it from a
     * cached server config.
     */
    private String getIceStunServer() {
        String iceStunServer = "";
        if (mDebugPref.isEnableDebugging()) {
            iceStunServer = mDebugPref.getIceStunServer();
        }
        return iceStunServer;
    }

    /**
     * The defaults with debugging off are 500 for RTO, 5 for RC and 16 for RM.
     */
    private int getIceRto() {
        int iceRto = 500;
        if (mDebugPref.isEnableDebugging()) {
            iceRto = mDebugPref.getIceRto();
        }
        return iceRto;
    }

    private int getIceRc() {
        int iceRc = 5;
        if (mDebugPref.isEnableDebugging()) {
            iceRc = mDebugPref.getIceRc();
        }
        return iceRc;
    }

    private int getIceRm() {
        int iceRm = 16;
        if (mDebugPref.isEnableDebugging()) {
            iceRm = mDebugPref.getIceRm();
        }
        return iceRm;
    }

    private void sendProvision() {
        Message msg = Message.obtain();
        msg.what = Msg.Business.BS_SET_CALL_CONFIG;
        // The whole Provision is serialized each time, so the call module always gets a full
        // snapshot rather than a change list.
        msg.obj = JsonUtil.toJson(mProvision);
        sendMessage2Call(msg);
    }

    private void saveEnableNewFc(boolean enableNewFc) {
        // Written to the second preferences instance; readProvFromPref never reads this flag.
        debuggingPreferences.setEnableNewFc(enableNewFc);
    }

    public void updateUserKickedOutPrompt(String prompt) {
        mDatabaseAccessor.updateUserKickedOutPrompt(prompt);
    }

    private void handleUpdateDisplayName(Message message) {
        if (message.arg1 == 200) {
            String newDisplayName = (String) message.obj;
            mDatabaseAccessor.updateCurrentUserDisplayName(newDisplayName);
            sendMessage(Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE, 200, null);
        } else {
            sendMessage(Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE, message.arg1,
                    message.obj);
        }
    }

    private void handleUpdateUserDeviceConfig(Message message) {
        if (message.arg1 == 200) {
            Config newUserDeviceConfig = (Config) message.obj;
            mDatabaseAccessor.createOrUpdateUserDeviceConfig(newUserDeviceConfig);
            // On success arg1 and arg2 are both 200 and obj is the saved config.
            sendMessage(Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE, 200,
                    message.arg1, message.obj);
        } else {
            sendMessage(Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE, message.arg1, message.obj);
        }
    }

    public void agreeFriendReq(Message message) {
        String friendUserId = message.getData().getString("friendUserId");
        long[] nemoIds = message.getData().getLongArray("nemoIds");
        mRestApiAccessor.agreeFriendReq(friendUserId, nemoIds);
    }

    public void handleUploadProfilePicture(Message message) {
        if (message.arg1 == 200) {
            final String pictureUrl = (String) message.obj;
            mDatabaseAccessor.updateCurrentUserProfilePicture(pictureUrl);
            // The stored picture URL is updated at once, but the success reply waits until the
            // image loader calls onLoaded for that URL.
            imageLoader.loadImage(pictureUrl, new SimpleImageLoaderCallback<View>() {
                @Override
                public void onLoaded(String path, View v, Bitmap bitmap) {
                    super.onLoaded(path, v, bitmap);
                    BusinessModuleProcessor.this.sendMessage(Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE, 200,
                            pictureUrl);
                }
            });
        } else {
            sendMessage(Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE, message.arg1,
                    message.obj);
        }

    }

    public void handleUploadNemoAvatar(Message message) {
        if (message.arg1 == 200) {
            String avatar = message.getData().getString("avatar");
            long nemoId = message.getData().getLong("nemoId");
            mDatabaseAccessor.updateNemoAvatar(nemoId, avatar);
            Message msg = Message.obtain();
            msg.what = Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE;
            msg.arg1 = 200;
            // The reply is a new message with the nemo id and avatar in its Bundle and no obj.
            msg.getData().putLong("nemoId", nemoId);
            msg.getData().putString("avatar", avatar);
            sendMessage2Activity(msg);
        } else {
            sendMessage(Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE, message.arg1,
                    message.obj);
        }
    }

    public void updateNotifsToHasRead() {
        mDatabaseAccessor.updateNotifsToHasRead();
        // Sends a null list, which the UI treats as a cue to reload notifications from the store.
        sendNotificationsMessage(null);
    }

    public void updateNotificationToHasFinished(Notification notification) {
        // Saves the finished state, then sends a null-payload refresh.
        getDbAccessor().createOrUpdateNotification(notification);
        Message msg = Message.obtain();
        msg.obj = null;
        msg.what = Msg.Business.BS_REAL_NOTIFICATION;
        sendMessage2Activity(msg);
    }

    private void sendWSRegMsg() {
        // version string
        PackageManager pm = mContext.getPackageManager();
        RegisterVersionInfo versionInfos = new RegisterVersionInfo();
        try {
            // If the package lookup fails, the version stays unset and registration still goes
            // ahead.
            versionInfos.setVersion(pm.getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The floor is the newest stored notification timestamp, so the server can resend only
        // newer events. The hardware string joins manufacturer and model without a separator.
        versionInfos.setFloor(mDatabaseAccessor.getLastNotificationTimestamp());
        versionInfos.setHwVersion(Build.MANUFACTURER + Build.MODEL);
        versionInfos.setOsVersion(Build.VERSION.RELEASE);
        versionInfos.setSysType("android-sdk");
        versionInfos.setAppType("office");

        String jsonBody = JsonUtil.toJson(versionInfos);

        LogWriter.info("WSRegMsg", jsonBody);

        Message msgRegister = Message.obtain();
        msgRegister.what = Msg.Business.BS_WS_REGISTER;
        // The payload is stored under the key from CommonDef.getUniqueKey, which the push module
        // must use to read it back.
        msgRegister.getData().putString(CommonDef.getUniqueKey(), jsonBody);
        sendMessage2Push(msgRegister);
    }

    private void replyACK() {
        // The floor is formatted with %d, so a stored timestamp of 12345 gives {"subtype":"ACK",
        // "floor": 12345}.
        String reply = "{\"subtype\":\"ACK\", \"floor\": %d}";
        reply = String.format(reply, mDatabaseAccessor.getLastNotificationTimestamp());
        Message ackMsg = Message.obtain();
        ackMsg.what = Msg.Business.BS_WS_ACK;
        ackMsg.getData().putString(CommonDef.getUniqueKey(), reply);
        sendMessage2Push(ackMsg);
    }

    public void clearNotifications() {
        List<Notification> nots = mDatabaseAccessor.getAllNotifications();
        // Deletes and refreshes only when notifications exist; an empty store sends nothing.
        if (nots != null && nots.size() > 0) {
            mDatabaseAccessor.deleteNotifications(nots);
            sendNotificationsMessage(null);
        }
    }

    private boolean isWifi(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Returns true only for an active Wi-Fi network; a null context or no active network
            // gives false.
            if (activeNetInfo != null
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * 服务器发送顶部推送消息。
     * 
     * @param notificationJson
     */
    public void onBusinessNotification(String notificationJson) {
        LogWriter.info("NoPersistentNotification::::" + notificationJson);
        NonPersistentNotificationContent nr =
                JsonUtil.toObject(notificationJson,
                        NonPersistentNotificationContent.class);

        // 推广活动，运营类活动。
        if (nr.getSubType() == 15) {
            PromotionNotificationContent pnc = JsonUtil.toObject(notificationJson,
                    PromotionNotificationContent.class);
            ArrayList<Promotion> lst = JsonUtil.toObject(pnc.getContent()
                    .getRequestContent(),
                    TypeDefine.TYPE_PROMOTION_LIST.getType());
            // Only the first promotion in the list is used. An empty list, or content that
            // parses to none, clears stored promotions. A non-empty list whose first entry lacks
            // an activity URL changes nothing.
            if (lst != null && lst.size() > 0) {
                Promotion promotion = lst.get(0);
                // 同步到数据库
                if (promotion != null && !TextUtils.isEmpty(promotion.getActivityUrl())) {
                    mDatabaseAccessor.deleteOtherPromotionsExclude(promotion
                            .getStartTime());
                    mDatabaseAccessor.createOrUpdatePromotion(promotion);
                    // The received report needs a stored login device and user, and runs only for
                    // a promotion with an activity URL.
                    eventReportManager.reportPromotion("received", mDatabaseAccessor
                            .getLoginDevice().getId(), mDatabaseAccessor.getLoginUser().getId(),
                            promotion.getId());
                    Message msg = Message.obtain();
                    msg.obj = promotion;
                    msg.what = Msg.Business.BS_RECEIVE_NEW_PROMOTION;
                    sendMessage2Activity(msg);
                }
            } else {
                // 无推广了，删除本地数据。
                mDatabaseAccessor.deleteAllPromotions();
                Message msg = Message.obtain();
                msg.obj = null;
                msg.what = Msg.Business.BS_STOP_PROMOTION;
                sendMessage2Activity(msg);
            }

        } else if (nr.getSubType() == 19) {
            // 运营活动
            NoPersistentNotificationContent npnc = JsonUtil.toObject(
                    notificationJson,
                    NoPersistentNotificationContent.class);
            OperationActivity op = JsonUtil.toObject(npnc.getContent()
                    .getRequestContent(),
                    OperationActivity.class);
            // A single operation is wrapped in a one-item list with a synthetic status 200.
            // Received events are reported, unlike the REST sync path.
            List<OperationActivity> lst = new ArrayList<OperationActivity>();
            lst.add(op);
            Message msg = Message.obtain();
            msg.arg1 = 200;
            handleOperationActivity(true, msg, lst);

        } else if (nr.getSubType() == 10) {
            // 不处理

        } else if (nr.getSubType() == 2) {
            UploadLogNotificationContent uploadLog =
                    JsonUtil.toObject(notificationJson,
                            UploadLogNotificationContent.class);
            String requestid = uploadLog.getContent().getRequestId();
            UploadLogUtil uploader =
                    new UploadLogUtil(null, null, Uris.getDebugLogUpload().toString(),
                            UploadLogUtil.UploadType.UploadTypeLog);
            // Setting this flag makes later Wi-Fi changes in NW_CHANGED upload logs too.
            UploadLogUtil.setUploadFromNconsole(true);

            Boolean inwifi = isWifi(mContext);
            // The upload name carries the app version and the server's request id, and whether the
            // device is on Wi-Fi is passed to the uploader.
            uploader.startZipLast2Logs(
                    "Android_byrequest_" + VersionUtil.getVersionName(mContext) + "_" + requestid,
                    inwifi);

        }
    }

    private boolean checkrunning() {
        String packageName = mContext.getPackageName();
        ActivityManager manager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one running task and compares its top activity's package with this app's, so
        // the list must not be empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(packageName);
    }

    /**
     * 服务器推送的消息。
     * 
     * @param notificationResultJson
     */
    public void onRealNotification(String notificationResultJson) {
        LogWriter.info("Notifications::::" + notificationResultJson);

        UserProfile user = mDatabaseAccessor.getLoginUser();
        long userId = -1;
        if (user != null) {
            userId = user.getId();
        }

        if (notificationResultJson != null) {
            NotificationResult nr = JsonUtil.toObject(notificationResultJson,
                    NotificationResult.class);
            if (nr != null && nr.getEvents() != null && nr.getEvents().size() > 0) {
                try {
                    int result = 0;// bit flow, bit value will exist after
                                   // handling message
                    long lastTimestamp = mDatabaseAccessor.getLastNotificationTimestamp();
                    for (NotificationRest event : nr.getEvents()) {
                        // With a stored timestamp of 100 and events at 120 and 110, the loop ends
                        // with 120, which is saved and becomes the ACK floor.
                        if (event.getTimestamp() > lastTimestamp)
                            lastTimestamp = event.getTimestamp();
                        if ("ADD_CLOUD_CONFERENCE".equals(event.getType())) {
                            // 新增一个会议室通知。
                            handleAddCmr(event.getContent());
                            continue;
                        }
                        if ("UPDATE_CLOUD_CONFERENCE".equals(event.getType())) {
                            // 更新会议室通知。
                            handleUpdateCmr(event.getContent());
                            continue;
                        }

                        if ("UPDATE_OBSERVER_PERMISSION".equals(event.getType())) {
                            // 更新观察者权限通知。
                            handleUpdateObserverPermission(event.getContent());
                            continue;
                        }
                        if ("NEMO_CIRCLE_REFRESH".equals(event.getType())) {
                            mRestApiAccessor.syncDevicesList();
                            continue;
                        }
                        // A content parse failure leaves contentObject null, so later branches
                        // that read it throw, and the outer catch ends the batch.
                        NotificationContent contentObject = null;
                        try {
                            contentObject = JsonUtil
                                    .toObject(event.getContent(), NotificationContent.class);
                        } catch (Exception e) {
                            // DO Nothing
                        }
                        if ("FRIEND_REQ".equals(event.getType())) {
                            // 不处理
                        } else if ("FRIEND_REMOVED".equals(event
                                .getType())) {
                            // The friend id arrives as a decimal string; bit 4 asks for a contact
                            // and device reload after the loop.
                            long friendid = Long.parseLong(contentObject.getFriendid());
                            removeLocalFriend(friendid);
                            result |= 4;

                        } else if ("FRIEND_UPDATED".equals(event.getType())) {
                            handleFriendUpdated(contentObject);
                        } else if ("NEMO_AVATAR_CHANGED".equals(event.getType())) {
                            handleNemoAvatarChanged(contentObject);
                        } else if ("DEVICE_PRESENCE".equals(event.getType())) {
                            processDevicePresence(event.getContent(), event.getTimestamp());
                        } else if ("METADATA_READY"
                                .equals(event.getType())
                                || "MP4_FILE_READY".equals(event.getType())
                                || "ADD_FAVORITE_VOD".equals((event.getType()))) {
                            // 不处理
                        } else if ("REMOVE_FAVORITE_VOD".equals(event
                                .getType())) {
                            handleRemoveFavoriteVod(event.getContent());
                        } else if ("VOD_METADATA_REMOVED".equals(event
                                .getType())) {
                            // 不处理
                        } else if ("YOU_ENTER_A_CIRCLE".equals(event
                                .getType())) {
                            mRestApiAccessor.syncDevicesList();
                            mRestApiAccessor.syncNemoKeyEvents();
                        } else if ("YOU_EXIT_A_CIRCLE"
                                .equals(event.getType())) {

                            // Removes the circle's local data, then the family album for its nemo.
                            // Bits 4 and 32 reload lists and tell the UI the circles changed.
                            mDatabaseAccessor.deleteNemoCircleData(
                                    contentObject.getCircleid(), true);
                            // 离开nemo圈，删除本地的相册
                            mDatabaseAccessor.deleteFamilyAlbumByNemoId(contentObject.getNemoid());
                            result = result | 4 | 32;
                        } else if ("NEMO_CIRCLE_CHANGE".equals(event.getType())) {
                            handleNemoCircleChanged(contentObject);
                            result = result | 4 | 32;
                        } else if ("NEMO_CHANGED".equals(event.getType())) {
                            handleNemoNameChanged(contentObject.getNemoName(),
                                    contentObject.getNemoid());
                        } else if ("NEMO_REQ".equals(event.getType())) {
                            // 不处理
                        } else if ("NEMO_REQ_FINISHED".equals(event.getType())) {
                            // 不处理
                        } else if ("AUTHORITY_RULES_CHANGE".equals(event
                                .getType())) {
                            boolean reloadDevice = false;
                            // 真正的权限值
                            ArrayList<CommunityRules> rules = contentObject.getAuthorityRules();
                            // Privacy changes for the logged-in user set a device reload, because
                            // what this user may see has changed. A userId of -1, meaning no
                            // stored user, never matches.
                            if (contentObject.getMemberType().equalsIgnoreCase("user")) {
                                for (CommunityRules rule : rules) {
                                    if (rule.getAuthName().equalsIgnoreCase("PRIVACY")) {
                                        mDatabaseAccessor.updateUserNemoCirclePrivacyByDeviceId(
                                                contentObject.getCircleofnemo(),
                                                contentObject.getMemberId(),
                                                rule.getAuthValue());
                                        if (contentObject.getMemberId() == userId) {
                                            reloadDevice = true;
                                        }
                                    }
                                }
                            } else if (contentObject.getMemberType().equalsIgnoreCase("nemo")) {
                                for (CommunityRules rule : rules) {
                                    if (rule.getAuthName().equalsIgnoreCase("PRIVACY")) {
                                        mDatabaseAccessor.updateUserNemoCirclePrivacyByDeviceId(
                                                contentObject.getCircleofnemo(),
                                                contentObject.getMemberId(),
                                                rule.getAuthValue());
                                    }
                                }
                            }
                            if (reloadDevice) {
                                result |= 4;
                            }
                        } else if ("ADD_RECORD_TO_ALBUM".equals(event
                                .getType())) {
                            // 不处理
                        } else if ("DELETE_RECORD_FROM_ALBUM".equals(event
                                .getType())) {
                            handleDeleteAlbumFromNemoByNotification(contentObject);
                        } else if ("CHANGE_NEMO_CONFIG".equals(event
                                .getType())) {// change nemo config
                            handleChangeNemoConfig(contentObject);

                        } else if ("USER_CONFIG_CHANGE".equals(event.getType())) {
                            // handle user config change
                            saveEnableNewFc(contentObject.getFlowControl()
                                    .equalsIgnoreCase("true"));
                        } else if ("NEMO_NETTOOL_ADVICE".equals(event.getType())) {
                            handleNemoNettoolAdvice(contentObject);

                        }
                    }
                    // Bit meanings: 1 resyncs devices, 2 resyncs contacts, 4 reloads contacts and
                    // devices, 8 debounces a recording refresh, 16 debounces a key-event flush, 32
                    // announces circle changes, and 64 pushes unread notifications to the
                    // notification bar.
                    mDatabaseAccessor.updateLastNotifTime(lastTimestamp);
                    if ((result & 1) == 1) {
                        mRestApiAccessor.syncDevicesList();
                    }
                    if ((result & 2) == 2) {
                        mRestApiAccessor.syncContact();
                    }
                    if ((result & 4) == 4) {
                        sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, 200, null);
                    }
                    if ((result & 8) == 8) {
                        // A one-second debounce: new requests within that second push the single
                        // send further out.
                        delayRealNotifHandler.removeCallbacks(delayRecordingFile);
                        delayRealNotifHandler.postDelayed(delayRecordingFile, 1 * 1000);
                    }
                    if ((result & 16) == 16) {
                        delayRealNotifHandler.removeCallbacks(delayKeyEvent);
                        delayRealNotifHandler.postDelayed(delayKeyEvent, 1 * 1000);
                    }
                    if ((result & 32) == 32) {
                        sendMessage(Msg.Business.BS_NEMO_CIRCLE_LOADED, null);
                    }
                    if ((result & 64) == 64) {
                        List<Notification> lst = mDatabaseAccessor
                                .getNotificationByReadStatus(0);
                        if (lst != null && lst.size() > 0) {
                            List<ToNotificationBar> toBars = new ArrayList<ToNotificationBar>();
                            // Each unread notification becomes one bar entry with the same intent
                            // action, and all entries go out together in one message.
                            for (Notification n : lst) {
                                toBars.add(new ToNotificationBar(n.getType(), n.getContent(),
                                        "intent.nemo.activity.newmsg"));
                            }
                            sendNotificationBarMessage(toBars);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogWriter.error("sql error", e);
                }
            }

        }

        // Reads the stored timestamp again, so after a failed batch the ACK carries the older
        // floor and the server can resend those events.
        replyACK();

        sendNotificationsMessage(null);
    }

    private void handleAddCmr(String content) {

        try {
            // A parse or store failure is logged and the notice is dropped without a UI message.
            CloudMeetingRoom cmr = JsonUtil.toObject(content, CloudMeetingRoom.class);
            mDatabaseAccessor.createOrUpdateCmr(cmr);
            sendMessage(Msg.Business.BS_CMR_ADDED, 200, cmr);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleUpdateCmr(String content) {
        try {
            CloudMeetingRoom cmr = JsonUtil.toObject(content, CloudMeetingRoom.class);
            // Only rooms already stored are updated; an update for an unknown room is ignored.
            if (mDatabaseAccessor.existCmr(cmr.getId())) {
                mDatabaseAccessor.createOrUpdateCmr(cmr);
                sendMessage(Msg.Business.BS_CMR_UPDATED, 200, cmr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleUpdateObserverPermission(String content) {
        try {
            UpdateObserverPermission ubp = JsonUtil.toObject(content, UpdateObserverPermission.class);
            // The change is applied and announced only when the nemo's config is stored locally;
            // the Bundle carries the nemo id and the new permission.
            if(mDatabaseAccessor.getDeviceConfig(ubp.getNemoId())!=null){
                mDatabaseAccessor.updateObserverPermission(ubp.getNemoId(), ubp.isHasObserverPermission());
                Bundle bundle = new Bundle();
                bundle.putLong("nemoId", ubp.getNemoId());
                bundle.putBoolean("hasObserverPermission", ubp.isHasObserverPermission());
                sendMessage(Msg.Business.BS_OBSERVER_PERMISSION_UPDATED, 200, 0, null, bundle);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRemoveKeyEvent(long metadataId) {
        // The event is read before removal so its device id can be queued. A missing event throws
        // here and stops the removal.
        KeyNemoEvent event = mDatabaseAccessor.getKeyNemoEvent(metadataId);
        cachedKeyEvent.add(event.getDevice());
        mDatabaseAccessor.removeKeyNemoEvent(metadataId);
        delayRealNotifHandler.removeCallbacks(delayKeyEvent);
        // Uses a 500 ms debounce, shorter than the one-second delay used for notification-driven
        // flushes.
        delayRealNotifHandler.postDelayed(delayKeyEvent, 500);
    }

    private void handleRemoveFavoriteVod(String content) {
        // The favorite is looked up by favorite id, but the key event by the file id in the same
        // content; both must be present in the notice.
        VodFile temp = JsonUtil.toObject(content, VodFile.class);
        VodFile vodFile = mDatabaseAccessor.getVodFileByFavoriteId(temp.getFavoriteId());
        if (vodFile == null) {
            LogWriter.error("Can not find the favorite vod in local db,vod:" + temp);
        } else {
            mDatabaseAccessor.deleteVodFile(vodFile.getFavoriteId());
            KeyNemoEvent event = mDatabaseAccessor.getKeyNemoEvent(temp.getFileId());
            if (event != null) {
                event.setFavority(false);
                mDatabaseAccessor.updateKeyNemoEvent(event);
            }
            sendMessage(Msg.Business.BS_REMOVE_FAVORITE_VOD, vodFile);
        }
    }

    private void handleKeyEvent(long userId, String content) {
        KeyNemoEvent keyEvent = JsonUtil.toObject(content, KeyNemoEvent.class);
        boolean isFavorite = isKeyEventFavorite(userId, keyEvent);
        keyEvent.setFavority(isFavorite);
        try {
            cachedKeyEvent.add(keyEvent.getDevice());
            mDatabaseAccessor.saveTopKeyEvent(keyEvent);
        } catch (Exception e) {
            LogWriter.error("sql error", e);
        }

        // Every event's device is queued, but only type 1 restarts the flush timer; other types
        // wait for the next flush.
        if (keyEvent.getType() == 1) {
            delayRealNotifHandler.removeCallbacks(delayKeyEvent);
            delayRealNotifHandler.postDelayed(delayKeyEvent, 1 * 1000);
        }
    }

    private boolean isKeyEventFavorite(long userId, KeyNemoEvent keyEvent) {
        // An event is a favorite only when the user wrote it and its type is 0 or 2. For example,
        // type 2 with a matching author gives true, while type 1 gives false.
        return userId == keyEvent.getAuthor()
                && (keyEvent.getType() == 0 || keyEvent.getType() == 2);
    }

    private void handleFriendUpdated(NotificationContent contentObject) {
        // Only friends stored locally are updated; the name and picture are replaced, even with
        // empty values.
        long friendid = Long.parseLong(contentObject.getFriendid());
        UserProfile profile = mDatabaseAccessor.getContactById(friendid);
        if (profile != null) {
            profile.setDisplayName(contentObject.getDisplayname());
            profile.setProfilePicture(contentObject.getProfilepicture());
            mDatabaseAccessor.createOrUpdateContact(profile);
            sendMessage(Msg.Business.BS_CONTACT_UPDATED, profile);
        }
    }

    private void handleNemoAvatarChanged(NotificationContent content) {
        long nemoId = content.getNemoid();
        String avatar = content.getAvatar();
        // Only stored devices are updated; the reply has no obj and carries the nemo id and avatar
        // in its Bundle.
        UserDevice ud = mDatabaseAccessor.getDeviceById(nemoId);
        if (ud != null) {
            ud.setAvatar(avatar);
            mDatabaseAccessor.updateDevice(ud);
            Message msg = Message.obtain();
            msg.what = Msg.Business.BS_NEMO_AVATAR_CHANGED_RESPONSE;
            msg.arg1 = 200;
            msg.getData().putLong("nemoId", nemoId);
            msg.getData().putString("avatar", avatar);
            sendMessage2Activity(msg);
        }
    }

    private void processDevicePresence(String content, long timestamp) {
        NotificationContent notificationContent = JsonUtil.toObject(content,
                NotificationContent.class);
        // The content is parsed again here from the raw string; unknown devices are ignored.
        UserDevice userDevice = mDatabaseAccessor.getDeviceById(notificationContent.getDeviceId());
        if (userDevice != null) {
            userDevice.setPresence(notificationContent.getPresence());
            mDatabaseAccessor.createOrUpdateDevice(userDevice);
            sendMessage(Msg.Business.BS_DEVICE_PRESENCE_UPDATE, userDevice);
        }
    }

    private void handleNemoNameChangedResp(Message message) {
        if (message.arg1 == 200) {
            long nemoId = message.getData().getLong("nemoId");
            String nemoName = message.getData().getString("nemoName");
            // Stores the name and broadcasts a reload before the request's own reply.
            handleNemoNameChanged(nemoName, nemoId);
            sendMessage(Msg.Business.BS_UPDATE_NEMO_NAME, message.arg1, nemoName);
        } else {
            sendMessage(Msg.Business.BS_UPDATE_NEMO_NAME, message.arg1, message.obj);
        }
    }

    private void handleNemoNameChanged(String nemoName, long nemoId) {
        mDatabaseAccessor.updateNemoName(nemoName, nemoId);
        sendMessage(Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE, null);
    }

    private void handleNemoCircleChanged(NotificationContent content) {
        // Works only when the circle is stored locally. Existing links are mapped by user id and
        // device id so removals find their rows and additions skip members already linked.
        NemoCircle circle = mDatabaseAccessor.queryNemoCircleById(content.getCircleid());
        if (circle != null) {
            // 把已存在的user nemocircle 映射出来
            Map<Long, UserNemoCircle> userNemoMap = new HashMap<Long, UserNemoCircle>();
            if (circle.getUsers() != null) {
                for (UserNemoCircle unc : circle.getUsers()) {
                    if (unc != null && unc.getUser() != null) {
                        userNemoMap.put(unc.getUser().getId(), unc);
                    }
                }
            }
            // 把已存在的device nemocircle映射出来
            Map<Long, DeviceNemoCircle> deviceNemoMap = new HashMap<Long, DeviceNemoCircle>();
            if (circle.getNemos() != null) {
                for (DeviceNemoCircle dnc : circle.getNemos()) {
                    if (dnc != null && dnc.getDevice() != null) {
                        deviceNemoMap.put(dnc.getDevice().getId(), dnc);
                    }
                }
            }

            // 移除已删除的user nemo circle
            if (content.getRemovedUsers() != null && content.getRemovedUsers().size() > 0) {
                List<UserNemoCircle> removed = new ArrayList<UserNemoCircle>();
                for (final NemoCircleAuthUser up : content.getRemovedUsers()) {
                    if (userNemoMap.containsKey(up.getId())) {
                        removed.add(userNemoMap.get(up.getId()));
                    }
                }
                // Links are deleted in one batch, and only when at least one removed id was
                // linked.
                if (removed.size() > 0)
                    mDatabaseAccessor.deleteUserNemoCircle(removed);
            }

            // 移除已删除的device nemo circle
            if (content.getRemovedNemos() != null && content.getRemovedNemos().size() > 0) {
                List<DeviceNemoCircle> removed = new ArrayList<DeviceNemoCircle>();
                for (final NemoCircleAuthDevice ud : content.getRemovedNemos()) {
                    if (deviceNemoMap.containsKey(ud.getId())) {
                        removed.add(deviceNemoMap.get(ud.getId()));
                    }
                }
                if (removed.size() > 0)
                    mDatabaseAccessor.deleteDeviceNemoCircle(removed);
            }

            // 添加新的device nemo circle
            if (content.getAddedNemos() != null && content.getAddedNemos().size() > 0) {
                for (final NemoCircleAuthDevice ud : content.getAddedNemos()) {
                    if (!deviceNemoMap.containsKey(ud.getId())) {
                        UserDevice userDevice = mDatabaseAccessor.getDeviceById(ud.getId());
                        // A device not yet stored is created with just id, name and avatar so the
                        // link has something to reference.
                        if (userDevice == null) {
                            userDevice = new UserDevice();
                            userDevice.setId(ud.getId());
                            userDevice.setDisplayName(ud.getDisplayName());
                            userDevice.setAvatar(ud.getAvatar());
                            mDatabaseAccessor.createOrUpdateDevice(userDevice);
                        }

                        DeviceNemoCircle dc = new DeviceNemoCircle();
                        dc.setDevice(userDevice);
                        dc.setCircle(circle);
                        dc.setAdminDisplayName(ud.getAdminDisplayName());
                        dc.setNemoNumber(ud.getNemoNumber());
                        for (CommunityRules rule : ud.getAuthorityRules()) {
                            if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                dc.setPrivacy(rule.getAuthValue());
                            }
                        }
                        mDatabaseAccessor.createOrUpdateDeviceNemoCircle(dc);
                    }

                }
            }

            // 添加新的user nemo circle
            if (content.getAddedUsers() != null && content.getAddedUsers().size() > 0) {
                for (final NemoCircleAuthUser up : content.getAddedUsers()) {
                    if (!userNemoMap.containsKey(up.getId())) {
                        UserProfile userProfile = mDatabaseAccessor.getContactById(up.getId());
                        // An unknown user is stored as a minimal contact holding id, name and
                        // picture before linking.
                        if (userProfile == null) {
                            userProfile = new UserProfile();
                            userProfile.setId(up.getId());
                            userProfile.setDisplayName(up.getDisplayName());
                            userProfile.setProfilePicture(up.getPicture());
                            mDatabaseAccessor.createOrUpdateContact(userProfile);
                        }

                        UserNemoCircle uc = new UserNemoCircle();
                        uc.setUser(userProfile);
                        uc.setCircle(circle);
                        for (CommunityRules rule : up.getAuthorityRules()) {
                            if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                uc.setPrivacy(rule.getAuthValue());
                            }
                        }
                        mDatabaseAccessor.createOrUpdateUserNemoCircle(uc);
                    }

                }
            }

        }
    }

    /**
     * A null list is sent as a cue to reload from the store, which is how every caller in this
     * class uses it.
     */
    private void sendNotificationsMessage(List<Notification> ns) {
        LogWriter.debug("BusinessModuleProcessor, sendNotificationsMessage: " + ns);
        Message msg = Message.obtain();
        msg.obj = ns;
        msg.what = Msg.Business.BS_REAL_NOTIFICATION;
        sendMessage2Activity(msg);
    }

    /**
     * Wraps a single entry into a one-item list so the bar always receives a list.
     */
    private void sendNotificationBarMessage(ToNotificationBar notice) {
        List<ToNotificationBar> toBars = new ArrayList<ToNotificationBar>();
        toBars.add(notice);
        sendNotificationBarMessage(toBars);
    }

    private void sendNotificationBarMessage(List<ToNotificationBar> toBars) {
        LogWriter.debug("BusinessModuleProcessor, sendNotificationBarMessage: " + toBars);
        Message msg = Message.obtain();
        msg.obj = toBars;
        msg.what = Msg.Business.BS_REAL_TO_NOTIFICATION_BAR;
        sendMessage2Activity(msg);
    }

    public void updateNemoCircle(Message message) {
        long nemoId = message.getData().getLong("nemoId");
        String nemoCircleData = message.getData().getString("nemoCircleData");
        mRestApiAccessor.updateNemoCircle(nemoId, nemoCircleData);
    }

    public List<Notification> getNewNotifications() {
        // Status 0 is the unread status, the same value onRealNotification uses for the
        // notification bar.
        return getNotificationsByStatus(0);
    }

    public List<Notification> getNotificationsByStatus(int status) {
        return mDatabaseAccessor.getNotificationByReadStatus(status);
    }

    public List<Notification> getAllNotifications() {
        return mDatabaseAccessor.getAllNotifications();
    }

    private void logoutBBS() {
        URI uri = Uris.getForumLogoutUrl();
        Get get = new Get(uri);
        // The forum logout runs asynchronously; a 200 reply is logged, other codes are ignored,
        // and errors are only logged.
        HttpConnector.postExecute(get, new HttpConnector.Callback() {

            @Override
            public void onDone(HttpResponse resp) {
                if (resp.getCode() == 200) {
                    LogWriter.info("bbs logout success!");
                }
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("logout http error.", e.getMessage());
            }
        });
    }

    public void logout() {
        // Clears the call identity and Uris credentials, keeps the current server address, marks
        // the stored login as logged out, stops push, then tells the UI. The cleared provision is
        // not resent to the call module here.
        mProvision.setUri(null);
        mProvision.setDisplayName(null);
        Uris.setSecureKey(null);
        Uris.setUserid(-1L);
        Uris.setServerAddress(Uris.getServerAddress());
        mDatabaseAccessor.saveUserLogout();

        Message stopPush = Message.obtain();
        stopPush.what = Msg.Business.BS_STOP_PUSH;
        sendMessage2Push(stopPush);

        sendMessage(Msg.Business.BS_LOGOUT, null);
    }

    private void sendPushNotificationToken(String token, Long deviceId) {
        mRestApiAccessor.sendPushNotificationToken(token, deviceId);
    }

    private void sendFeedback(String comment) {
        UploadLogUtil uploader =
                new UploadLogUtil(null, null, Uris.getDebugLogUpload().toString(), UploadLogUtil.UploadType.UploadTypeLog);
        uploader.startZipLast2Logs(comment, true);
    }

    public void sendActivationCode(Message message) {
        String phone = message.getData().getString("phoneNumber");
        String deviceSn = message.getData().getString("deviceSn");
        String channel = message.getData().getString("channel");
        mRestApiAccessor.sendActivationCode(phone, deviceSn, channel);
    }

    public void syncUserStorage() {
        mRestApiAccessor.syncVodStorageSpace();
    }
    
    public void syncUserConfig(){
        mRestApiAccessor.syncUserConfig();
    }

    public String getVodUri(long fid, String cryptoKey) {
        // Signs the VOD address built from the crypto key and file id, passing null as the second
        // argument.
        return HttpConnector.signUri(Uris.getVodUri(cryptoKey, fid), null).toString();
    }

    /**
     * 当前用户是否有权限查看该设备
     * 
     * @param deviceId
     * @return true:可以查看。否则不能查看。
     */
    public boolean getPrivacyInDevice(long deviceId) {
        boolean privacy = false;
        // The user's own device is always viewable. Otherwise the first user entry for this user
        // with a non-null privacy value in a circle of this nemo decides, and no match gives
        // false. That path needs a stored login response with a profile.
        if (getDbAccessor().isMyDevice(deviceId)) {
            privacy = true;
        } else {
            // 取nemocircle的member,找到和本nemo绑定有nemoCircle，从而在内部查找userId的权限
            LoginResponse userinfo = mDatabaseAccessor.getLoginResponse();
            List<NemoCircle> nemoCircles = mDatabaseAccessor.queryNemoCircleByDeviceId(deviceId);
            if (nemoCircles != null) {
                for (NemoCircle circle : nemoCircles) {
                    if (circle.getNemo().getId() == deviceId) {
                        for (UserNemoCircle unc : circle.getUsers()) {
                            if (unc.getUser() != null
                                    && unc.getUser().getId() == userinfo.getUserProfile().getId()) {
                                if (unc.getPrivacy() != null) {
                                    return unc.getPrivacy();
                                }
                            }
                        }
                    }
                }
            }
        }
        return privacy;
    }

    public void markEventPlayed(long fid) {
        try {
            // Marks the event played in the store, then queues its device for a 500 ms debounced
            // flush; a store error or missing event is logged instead.
            KeyNemoEvent event = mDatabaseAccessor.setKeyNemoEventPlayed(fid);
            cachedKeyEvent.add(event.getDevice());
            delayRealNotifHandler.removeCallbacks(delayKeyEvent);
            delayRealNotifHandler.postDelayed(delayKeyEvent, 500);
        } catch (Exception e) {
            LogWriter.error("sql error", e);
        }
    }

    public void addNemoCircleMember(Message message) {
        long nemoId = message.getData().getLong("nemoId");
        long memberId = message.getData().getLong("memberId");
        String type = message.getData().getString("type");
        CommunityRules[] rules = (CommunityRules[]) message.getData()
                .getParcelableArray("rules");
        // Rules travel as a CommunityRules[] cast from the Bundle, with the same runtime-type rule
        // as the numeric cases above.
        mRestApiAccessor.addNemoCircleMember(nemoId, memberId, type, rules);
    }

    public void deleteNemoCircleMember(Message message) {
        long nemoId = message.getData().getLong("nemoId");
        long memberId = message.getData().getLong("memberId");
        String type = message.getData().getString("type");
        mRestApiAccessor.deleteNemoCircleMember(nemoId, memberId, type);
    }

    public DatabaseAccessor getDbAccessor() {
        return mDatabaseAccessor;
    }

    public boolean checkDataLoaded(int dataLoadedType) {
        // Reads the mark set by the matching sync handler: 1 for contacts, 2 for the device list
        // and 3 for recordings.
        return dataRecorder.getLoaded(dataLoadedType);
    }

    public boolean moveLoginInfo() {
        return false;

    }

    private String getXGPushToken() {
        // Returns the push token that the XG push library has stored for this context.
        return XGPushConfig.getToken(mContext);
    }

}
