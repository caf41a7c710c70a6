/*
 * Gives the rest of the app one front object for the business processor. Each command becomes a
 * Message with a request code and either an object or a Bundle built by data(), and each action
 * without a code becomes a Runnable; both go to the module thread, where handleMessage passes
 * messages on to BusinessModuleProcessor. Messages from other modules and REST results join the
 * same queue. setContainer has to run before anything else, since it starts that thread and blocks
 * until the processor exists; destroy stops the thread.
 */
package com.valvirex.openapi.business;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.log.LogWriter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.utils.ThreadedHandler;

import api.Msg;
import api.business.LoginParams;
import api.business.RegisterParams;
import api.business.WelcomeOperation;

import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.openapi.business.rest.RestApiAccessor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import module.base.IModuleContainer;
import module.base.IValvirexModule;
import module.base.ModuleTag;

import rest.data.Album;
import rest.data.Config;
import rest.data.KeyNemoEvent;
import rest.data.LayerOperation;
import rest.data.LoginResponse;
import rest.data.NemoCircle;
import rest.data.NemoNettoolAdvice;
import rest.data.NemoPrivacy;
import rest.data.Notification;
import rest.data.Promotion;
import rest.data.UploadFile;
import rest.data.UserConfig;
import rest.data.UserDevice;
import rest.data.UserProfile;
import rest.data.VodFile;
import rest.data.VodStorageSpace;
import rest.data.WrappedDevice;
import rest.data.po.CommunityRules;

/**
 * BUSINESS_MODULE. BusinessModuleProcessor runs on one handler thread; commands (request codes
 * 10001 and up with the bundle keys the processor reads), container messages, REST results and
 * the direct processor actions all go through that one queue, so they are handled in call order.
 * Queries read the processor's database accessor at once, on the caller's thread.
 */
public class BusinessModule implements IValvirexModule, RestApiAccessor.RestApiListener,
        Handler.Callback {

    /**
     * Used for the content resolver lookup in uploadImages and handed to the processor.
     */
    private Context mContext;
    /**
     * Created in setContainer; every send and post goes through it.
     */
    private ThreadedHandler mThread;
    /**
     * Written on the module thread and read by query methods on callers' threads, hence volatile.
     */
    private volatile BusinessModuleProcessor mProcessor;

    public BusinessModule(Context context) {
        mContext = context;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.BUSINESS_MODULE;
    }

    /**
     * The processor is built on the module thread (its Handler binds to that looper); this waits
     * until it exists, so queries work as soon as the module is added.
     */
    @Override
    public void setContainer(final IModuleContainer moduleContainer) {
        // The handler callback is this module, so queued messages arrive at handleMessage on the
        // new thread.
        mThread = ThreadedHandler.create("BusinessModuleThread", 10, this);
        // Counted down in finally, so the caller is released even if the processor's constructor
        // throws, leaving mProcessor null.
        final CountDownLatch built = new CountDownLatch(1);
        mThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mProcessor = new BusinessModuleProcessor(moduleContainer, mContext,
                            BusinessModule.this);
                } finally {
                    built.countDown();
                }
            }
        });
        try {
            built.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and this returns, possibly before the processor
            // exists.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onMessage(ModuleTag sender, Message message) {
        // The sender is not used; the message is queued as it is.
        mThread.sendMessage(message);
    }

    /**
     * REST results arrive on HTTP threads and are queued like everything else.
     */
    @Override
    public void onRestApiResult(Message message) {
        mThread.sendMessage(message);
    }

    /**
     * Push 1003 (real-time notification JSON) has no case in the processor's switch.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == Msg.Push.WS_REAL_NOTIFICATION) {
            // The notification's JSON text travels in obj and goes to the processor's own method.
            mProcessor.onRealNotification((String) message.obj);
            return true;
        }
        // Whether the message counts as handled is up to the processor.
        return mProcessor.handleMessage(message);
    }

    @Override
    public void destroy() {
        mThread.stop();
    }

    /**
     * Valid only after setContainer has built the processor.
     */
    private DatabaseAccessor db() {
        return mProcessor.getDbAccessor();
    }

    private void post(Runnable r) {
        mThread.post(r);
    }

    private void send(int what, Object obj, Bundle data) {
        // Taken from Android's message pool; the module thread's handler recycles it after
        // dispatch.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        // Commands without a bundle leave the message's data untouched.
        if (data != null) {
            msg.setData(data);
        }
        mThread.sendMessage(msg);
    }

    private void send(int what) {
        send(what, null, null);
    }

    private void send(int what, Object obj) {
        send(what, obj, null);
    }

    private void send(int what, Bundle data) {
        send(what, null, data);
    }

    /**
     * Bundle from key/value pairs; each value is put by its type (null values are left out).
     */
    private static Bundle data(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof String) {
                b.putString(k, (String) v);
            } else if (v instanceof Long) {
                b.putLong(k, (Long) v);
            } else if (v instanceof Boolean) {
                b.putBoolean(k, (Boolean) v);
            } else if (v instanceof long[]) {
                b.putLongArray(k, (long[]) v);
            } else if (v instanceof String[]) {
                b.putStringArray(k, (String[]) v);
            } else if (v instanceof Parcelable[]) {
                b.putParcelableArray(k, (Parcelable[]) v);
            } else if (v instanceof Parcelable) {
                b.putParcelable(k, (Parcelable) v);
            }
        }
        return b;
    }

    // ---- commands: request code and bundle keys as BusinessModuleProcessor.handleMessage reads them

    public void login(LoginParams loginParams) {
        // The params object travels in obj, not in a bundle.
        send(10001, loginParams);
    }
    public void logout() {
        send(10002);
    }
    public void sendActivationCode(String phoneNumber, String deviceSn, String channel) {
        send(10003, data("phoneNumber", phoneNumber, "deviceSn", deviceSn, "channel", channel));
    }
    public void register(RegisterParams registerParams) {
        send(10004, registerParams);
    }
    public void queryUser(String identifier) {
        // The identifier string travels in obj.
        send(10005, identifier);
    }
    public void addFriend(long friendUserId, String message, long[] nemoIds, NemoPrivacy rules) {
        send(10006, data("friendUserId", friendUserId, "message", message,
                "nemoIds", nemoIds, "rules", rules));
    }
    public void removeFriend(long friendId) {
        // The friend ID is boxed to Long in obj.
        send(10007, friendId);
    }
    public void agreeFriendReq(String friendUserId, long[] nemoIds) {
        // Here friendUserId is a String, whereas 10006 puts a long under the same key.
        send(10008, data("friendUserId", friendUserId, "nemoIds", nemoIds));
    }
    public void updateNotifsToHasRead() {
        send(10009);
    }
    public void bindDevice(long deviceId, String deviceSn) {
        send(10010, data("deviceId", deviceId, "deviceSn", deviceSn));
    }
    public void unBindDevice(long deviceId) {
        send(10011, deviceId);
    }
    public void updateDisplayName(String displayName) {
        send(10012, displayName);
    }
    public void changePassword(String oldPwd, String newPwd) {
        send(10013, data("oldPwd", oldPwd, "newPwd", newPwd));
    }
    public void uploadProfilePicture(byte[] file) {
        // The raw image bytes travel in obj.
        send(10014, file);
    }
    public void updateUserKickedOutPrompt(String prompt) {
        send(10015, prompt);
    }
    public void syncVodStorageSpace() {
        send(10016);
    }
    public void checkVerificationCode(String phone, String code) {
        send(10017, data("phone", phone, "code", code));
    }
    public void sendActivationCodeForResetPwd(String phoneNumber, String deviceSn, String channel) {
        // Code 10019 takes the same three keys as 10003.
        send(10019, data("phoneNumber", phoneNumber, "deviceSn", deviceSn, "channel", channel));
    }
    public void changePasswordReset(String account, String verificationCode, String newPassword) {
        send(10020, data("account", account,
                "verificationCode", verificationCode, "newPassword", newPassword));
    }
    public void requestFavorities(long nemoId, long fileId, String displayName, boolean openToCircle) {
        send(10021, data("nemoId", nemoId, "fileId", fileId,
                "displayName", displayName, "openToCircle", openToCircle));
    }
    public void markEventPlayed(long fileId) {
        send(10023, fileId);
    }
    public void updateNemoCircle(long nemoId, String nemoCircleData) {
        send(10024, data("nemoId", nemoId, "nemoCircleData", nemoCircleData));
    }
    public void deleteRecordFile(long nemoId, long favoriteId, long fileId, long operatorId) {
        send(10025, data("nemoId", nemoId, "favoriteId", favoriteId,
                "fileId", fileId, "operatorId", operatorId));
    }
    public void addNemoCircleMember(long nemoId, long memberId, String type, CommunityRules[] rules) {
        send(10026, data("nemoId", nemoId, "memberId", memberId, "type", type, "rules", rules));
    }
    public void deleteNemoCircleMember(long nemoId, long memberId, String type) {
        send(10027, data("nemoId", nemoId, "memberId", memberId, "type", type));
    }
    public void genVodPublicUrl(long favoriteId, long vodFileId, long operatorId) {
        send(10028, data("favoriteId", favoriteId, "vodFileId", vodFileId, "operatorId", operatorId));
    }
    public void updateNemoName(String nemoName, long nemoId) {
        send(10029, data("nemoName", nemoName, "nemoId", nemoId));
    }
    /** operatorId 0: the URI then carries the login user id. */
    public void removeVodPublicUrl(long vodFileId, long favoriteId) {
        // Written as 0L so data() stores it as a Long; a plain 0 would be an Integer and be left
        // out.
        send(10030, data("vodFileId", vodFileId, "favoriteId", favoriteId, "operatorId", 0L));
    }
    public void removeMetadata(long metadataId) {
        send(10031, data("metadataId", metadataId));
    }
    /** The caller gives no nemo id; it is the stored file's device, 0 if the file is not stored. */
    public void updateFavoriteName(long fileId, String displayName) {
        // The database is read on the caller's thread before the command is queued.
        VodFile file = db().getVodFileByFileId(fileId);
        send(10032, data("fileId", fileId,
                "displayName", displayName, "nemoId", file == null ? 0L : file.getDevice()));
    }
    public void updateUserDeviceConfig(Config config) {
        send(10033, config);
    }
    public void bindDeviceByCode(String deviceCode, long deviceId, String deviceSn) {
        send(10034, data("deviceCode", deviceCode, "deviceId", deviceId, "deviceSn", deviceSn));
    }
    public void inviteFriend(String identifier, long[] nemos, NemoPrivacy rules) {
        send(10035, data("identifier", identifier, "nemos", nemos, "rules", rules));
    }
    public void syncFriendInvitation() {
        send(10036);
    }
    public void agreeFriendInvitation(long userId) {
        send(10037, data("userId", userId));
    }
    public void getServerProvision() {
        send(10038);
    }
    public void sendFeedback(String comment) {
        send(10039, comment);
    }
    public void exitCircle(long deviceId) {
        send(10040, deviceId);
    }
    public void agreeAddNemoReq(String nemoNumber, String requestType, long requesterId,
            CommunityRules[] rules) {
        send(10041, data("nemoNumber", nemoNumber, "requestType", requestType,
                "requesterId", requesterId, "rules", rules));
    }
    public void addOrBindNemoByCode(String code, long deviceId, String mobileSn, boolean isCheckVNemo) {
        send(10042, data("code", code, "deviceId", deviceId,
                "mobileSn", mobileSn, "isCheckVNemo", isCheckVNemo));
    }
    public void queryNemoByNumber(String nemoNumber, boolean isFromDial) {
        send(10043, data("nemoNumber", nemoNumber, "isFromDial", isFromDial));
    }
    public void addNemoByNumber(long requesterId, String message, String nemoNumber,
            String requestType, CommunityRules[] rules) {
        send(10044, data("requesterId", requesterId, "message", message,
                "nemoNumber", nemoNumber, "requestType", requestType, "rules", rules));
    }
    public void getVirtualNemos() {
        send(10045);
    }
    public void requestOptPrivacy(long nemoId, String memberType, long memberId,
            CommunityRules[] rules) {
        send(10046, data("nemoId", nemoId, "memberType", memberType,
                "memberId", memberId, "rules", rules));
    }
    public void deleteNotification(String msgId) {
        send(10047, data("msgId", msgId));
    }
    public void updateNotificationToHasFinished(Notification notification) {
        // Bundle keys are case-sensitive, so "Notification" keeps its capital N.
        send(10048, data("Notification", notification));
    }
    public void uploadOneImage(long nemoId, String path) {
        // Uses the same code as uploadImages, with a one-element path array.
        send(10050, data("nemoId", nemoId, "files", new String[] {path}));
    }
    /** Image ids are MediaStore image ids; the upload takes their file paths. */
    public void uploadImages(long nemoId, int[] imageIds) {
        // The lookup runs on the caller's thread, one query per ID.
        String[] files = new String[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            Cursor c = mContext.getContentResolver().query(ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageIds[i]),
                    new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null) {
                // Column 0 is DATA, the only projected column; an ID with no row gives a null
                // path, e.g. IDs [12, 99] with 99 missing give {path of 12, null}.
                files[i] = c.moveToFirst() ? c.getString(0) : null;
                c.close();
            }
        }
        // Null paths stay in the array; a null cursor also leaves its entry null.
        send(10050, data("nemoId", nemoId, "files", files));
    }
    public void deleteAlbumFile(long nemoId, String recordId, long operatorId) {
        send(10051, data("nemoId", nemoId, "recordId", recordId, "operatorId", operatorId));
    }
    public void deleteUploadFile(long id) {
        // The key is spelled "Id", with a capital I.
        send(10052, data("Id", id));
    }
    public void reUploadAlbumPicture(long uploadId) {
        send(10053, data("uploadId", uploadId));
    }
    public void getTmpKey() {
        send(10054);
    }
    public void deleteHomelessVod(long fileId) {
        send(10055, data("fileId", fileId));
    }
    public void updatePromotion2HasRead() {
        send(10056);
    }
    public void sendSaveNetModeProvision(boolean isSaveNetModeOpen) {
        send(10057, data("isSaveNetModeOpen", isSaveNetModeOpen));
    }
    public void reportPromotion(String type, String msgId) {
        send(10060, data("type", type, "msgId", msgId));
    }
    public void sendPushNotificationToken(String token, long deviceId) {
        // Key order in the bundle does not matter; only the names do.
        send(10061, data("deviceId", deviceId, "token", token));
    }
    public void reportShareEvent(String shareType, String shareUrl) {
        send(10062, data("shareType", shareType, "shareUrl", shareUrl));
    }
    public void reportOperationActivity(String biztype, String type, String msgId) {
        send(10063, data("biztype", biztype, "type", type, "msgId", msgId));
    }
    public void getPushAdvertUrl(String urlId) {
        // The key is "UrlId", with a capital U.
        send(10064, data("UrlId", urlId));
    }
    public void clientHasNewVersion() {
        send(10065);
    }
    public void reportUpgradeEvent(String upgradeType) {
        // The key uses an underscore, unlike the other commands' keys.
        send(10066, data("upgrade_type", upgradeType));
    }
    public void uploadNemoAvatar(long nemoId, byte[] file) {
        // The only command here that sends both an obj (the image bytes) and a bundle (the nemo
        // ID).
        send(10067, file, data("nemoId", nemoId));
    }
    public void reportVerificationCode(String biztype, String action, String promotedway,
            String phonenumber) {
        send(10068, data("biztype", biztype, "action", action,
                "promotedway", promotedway, "phonenumber", phonenumber));
    }
    public void reportAppStatus(String status) {
        send(10069, data("status", status));
    }
    public void updateNemoNettoolAdvice2HasRead(long nemoId) {
        send(10070, data("nemoId", nemoId));
    }
    public void updateNewfeature() {
        send(10071);
    }
    public void requestCmrShareUrl(String cmrId) {
        send(10073, cmrId);
    }
    /** The SDK passes the display name second. */
    public void getCallUrlInfo(String number, String displayName) {
        // Stored under named keys, so only the argument order of this method depends on the SDK's
        // order.
        send(10074, data("number", number, "displayName", displayName));
    }
    public void checkConferencePwd(String number, String pwd) {
        send(10075, data("number", number, "pwd", pwd));
    }
    public void reportCmrShare(String cmrId, String status) {
        send(10077, data("cmrId", cmrId, "status", status));
    }
    public void createConf(String extID, CreateMeetingParam param) {
        // Codes from 11000 up carry the meeting commands; the param is stored only if it is
        // Parcelable.
        send(11000, data("extID", extID, "ConfParam", param));
    }
    public void createTempUser(String extID, String displayName) {
        send(11001, data("extID", extID, "displayName", displayName));
    }

    // ---- actions without a request code, queued behind the commands above

    public void initLoginResponse(final LoginResponse response) {
        // The response is captured and handled on the module thread after every command queued
        // before it.
        post(new Runnable() { @Override public void run() { mProcessor.initLoginResponse(response); } });
    }
    public void clearNotifications() {
        post(new Runnable() { @Override public void run() { mProcessor.clearNotifications(); } });
    }
    public void syncUserConfig() {
        post(new Runnable() { @Override public void run() { mProcessor.syncUserConfig(); } });
    }
    public void deleteAllNotifications() {
        // Database writes here run on the module thread, unlike the queries below.
        post(new Runnable() { @Override public void run() { db().deleteAllNotifications(); } });
    }
    public void updateLayerOperation2HasRead() {
        post(new Runnable() { @Override public void run() { db().updateLayerOperation2HasRead(); } });
    }
    public void updateWelcomeOperation(final WelcomeOperation welcome) {
        post(new Runnable() {
            @Override
            public void run() {
                db().createOrUpdateWelcomeOperation(welcome);
            }
        });
    }
    public void updateShare2HasRead(final long nemoId) {
        post(new Runnable() {
            @Override
            public void run() {
                // Both the VOD files and the albums of the nemo are marked read, the two counts
                // that countUnreadShare adds up.
                db().updateVodFileReadStatus(nemoId, true);
                db().updateAlbumReadStatus(nemoId, true);
            }
        });
    }
    public void updateHomeless2HasRead() {
        post(new Runnable() {
            @Override
            public void run() {
                List<VodFile> files = db().queryHomelessVod();
                // A null list is treated as empty; each file is saved one by one.
                for (int i = 0; files != null && i < files.size(); i++) {
                    files.get(i).setHasRead(true);
                    db().saveVodFile(files.get(i));
                }
            }
        });
    }
    /** Nothing in the processor keeps a launcher badge or a location to send. */
    public void updateDeskTopBadge() {
        // Only logs; nothing is queued.
        LogWriter.info("BusinessModule, updateDeskTopBadge: nothing to update");
    }
    public void broadcastLocation() {
        // Only logs; nothing is queued.
        LogWriter.info("BusinessModule, broadcastLocation: no location source");
    }

    // ---- queries, answered at once from the processor and its database accessor

    public String getVodUri(long fileId, String cryptoKey) {
        // Runs on the caller's thread, so it does not wait for commands still in the queue.
        return mProcessor.getVodUri(fileId, cryptoKey);
    }
    public boolean getPrivacyInDevice(long deviceId) {
        return mProcessor.getPrivacyInDevice(deviceId);
    }
    public boolean checkDataLoaded(int type) {
        return mProcessor.checkDataLoaded(type);
    }
    public boolean moveLoginInfo() {
        return mProcessor.moveLoginInfo();
    }
    public List<Notification> getNewNotifications() {
        return mProcessor.getNewNotifications();
    }
    public List<Notification> getAllNotifications() {
        return mProcessor.getAllNotifications();
    }
    public LoginResponse getLoginResponse() {
        // Like every query below, this reads the database on the caller's thread and needs
        // setContainer to have run.
        return db().getLoginResponse();
    }
    public LoginResponse getLastLoginUser() {
        return db().getLastLoginUser();
    }
    public UserProfile getLoginUser() {
        return db().getLoginUser();
    }
    public UserDevice getLoginDevice() {
        return db().getLoginDevice();
    }
    public boolean checkNeedLogin() {
        return db().checkNeedLogin();
    }
    public List<UserProfile> getContacts() {
        return db().getContacts();
    }
    public UserProfile getContactById(long userId) {
        return db().getContactById(userId);
    }
    public UserDevice getDeviceById(long deviceId) {
        return db().getDeviceById(deviceId);
    }
    public List<UserDevice> getDevicesForDeviceList() {
        return db().getDevicesForDeviceList();
    }
    public List<UserDevice> getMyDevices() {
        return db().getMyDevices();
    }
    public List<WrappedDevice> getWrappedDevices() {
        return db().getWrappedDevices();
    }
    public long countDevicesForDeviceList() {
        return db().countDevicesForDeviceList();
    }
    public boolean hasNemo() {
        // True when at least one device counts for the device list.
        return db().countDevicesForDeviceList() > 0;
    }
    public boolean isMyDevice(long deviceId) {
        return db().isMyDevice(deviceId);
    }
    public Config getUserDeviceConfigById(long deviceId) {
        return db().getUserDeviceConfigById(deviceId);
    }
    public VodStorageSpace getMyStorageSpace() {
        return db().getMyStorageSpace();
    }
    public UserConfig getUserConfig() {
        return db().getUserConfig();
    }
    public List<NemoCircle> getMyNemoCircles() {
        return db().getMyNemoCircles();
    }
    public List<NemoCircle> queryNemoCircle() {
        return db().queryNemoCircle();
    }
    public long countNemoCircle() {
        return db().countNemoCircle();
    }
    public NemoCircle queryNemoCircleById(long id) {
        return db().queryNemoCircleById(id);
    }
    /** The circle whose nemo is this device, as the processor's privacy check picks it. */
    public NemoCircle queryNemoCircleByDeviceId(long deviceId) {
        List<NemoCircle> circles = db().queryNemoCircleByDeviceId(deviceId);
        for (int i = 0; circles != null && i < circles.size(); i++) {
            // Matches the circle's nemo ID against the device ID; null when no circle matches or
            // the list is null.
            if (circles.get(i).getNemo().getId() == deviceId) {
                return circles.get(i);
            }
        }
        return null;
    }
    public List<VodFile> getVodFiles() {
        return db().getVodFiles();
    }
    public VodFile getVodFileByFileId(long fileId) {
        return db().getVodFileByFileId(fileId);
    }
    public List<VodFile> getVodFilesByNemoId(long nemoId) {
        return db().queryVodFilesByNemoId(nemoId);
    }
    public List<KeyNemoEvent> getKeyNemoEvents(long deviceId) {
        return db().getKeyNemoEvents(deviceId);
    }
    public KeyNemoEvent queryKeyEventById(long id) {
        return db().queryKeyEventById(id);
    }
    public List<UploadFile> queryUploadFiles(long nemoId) {
        return db().queryUploadFiles(nemoId);
    }
    public List<Album> queryAlbums(long nemoId) {
        return db().queryAlbums(nemoId);
    }
    public List<VodFile> queryHomelessVod() {
        return db().queryHomelessVod();
    }
    public VodFile queryLatestHomelessVod() {
        return db().queryLatestHomelessVod();
    }
    public VodFile getLatestVodFile(long nemoId) {
        return db().getLatestVodFile(nemoId);
    }
    public Album getLatestAlbum(long nemoId) {
        return db().getLatestAlbum(nemoId);
    }
    public UploadFile getLatestUploadFile(long nemoId) {
        return db().getLatestUploadFile(nemoId);
    }
    public long countUnreadShare(long nemoId) {
        // Sums two counts, e.g. 2 unread VOD files and 3 unread albums give 5.
        return db().countUnreadVodFile(nemoId) + db().countUnreadAlbum(nemoId);
    }
    public long countUnreadFamilyAlbum() {
        return db().countUnreadAlbum();
    }
    public long countUnreadHomeless() {
        long n = 0;
        List<VodFile> files = db().queryHomelessVod();
        // Counts the unread entries, e.g. 4 files with 1 read give 3; right after
        // updateHomeless2HasRead the count can still be the old one, since that write runs later
        // on the module thread.
        for (int i = 0; files != null && i < files.size(); i++) {
            n += files.get(i).isHasRead() ? 0 : 1;
        }
        return n;
    }
    public Promotion getLatestPromotion() {
        return db().getLatestPromotion();
    }
    public int getDeskTopBadgeCount() {
        return db().getDeskTopBadgeCount();
    }
    public LayerOperation queryLayerOperation() {
        return db().queryLayerOperation();
    }
    public WelcomeOperation queryWelcomeOperation() {
        return db().queryWelcomeOperation();
    }
    public boolean hasUnreadNemoNettoolAdvice(long nemoId) {
        return db().hasUnreadNemoNettoolAdvice(nemoId);
    }
    public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) {
        return db().queryUnreadNemoNettoolAdvice(nemoId);
    }
    public Map<String, String> queryNemoAvatarsByNemoNumber() {
        return db().queryNemoAvatarsByNemoNumber();
    }
    public Map<Long, String> queryNemoAvatarsByNemoId() {
        return db().queryNemoAvatarsByNemoId();
    }
    public boolean isAdminOrIsPrivacyOnlyOneNemo() {
        return db().isAdminOrIsPrivacyOnlyOneNemo();
    }
}
