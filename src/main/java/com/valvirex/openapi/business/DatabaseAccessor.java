package com.valvirex.openapi.business;

import android.annotation.SuppressLint;
import android.log.LogWriter;

import api.business.WelcomeOperation;

import com.valvirex.openapi.types.Uris;

import com.j256.ormlite.dao.EagerForeignCollection;
import com.j256.ormlite.dao.ForeignCollection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rest.data.Album;
import rest.data.AlbumItem;
import rest.data.AlbumRestData;
import rest.data.CloudMeetingRoom;
import rest.data.Config;
import rest.data.DeviceNemoCircle;
import rest.data.KeyNemoEvent;
import rest.data.LayerOperation;
import rest.data.LoginResponse;
import rest.data.NemoCircle;
import rest.data.NemoNettoolAdvice;
import rest.data.Notification;
import rest.data.Promotion;
import rest.data.ServerConfigResponse;
import rest.data.UploadFile;
import rest.data.UserConfig;
import rest.data.UserDevice;
import rest.data.UserNemoCircle;
import rest.data.UserProfile;
import rest.data.VodFile;
import rest.data.VodStorageSpace;
import rest.data.WrappedDevice;

/**
 * Login response, user config, server config and last sync time live only in this instance's
 * fields, and so do the records the jobs save and read back: contacts, devices, nemo circles with
 * their user and device members, favourite VOD files, the storage space and album uploads, in
 * plain maps and lists that the queries filter. Methods that no job reaches store nothing.
 */
public class DatabaseAccessor{

    private static final int MAX_NEMO_KEY_EVENTS = 10;
    private UserConfig userConfig;
    private LoginResponse userinfo;
    private ServerConfigResponse serverConfigResponse;
    /**
     * Stays 0 until updateLastSyncDataTime is called.
     */
    private long lastSyncDataTimestamp;
    private final Map<Long, UserProfile> contacts = new LinkedHashMap<Long, UserProfile>();
    private final Map<Long, UserDevice> devices = new LinkedHashMap<Long, UserDevice>();
    private final Map<Long, NemoCircle> nemoCircles = new LinkedHashMap<Long, NemoCircle>();
    private final List<UserNemoCircle> userNemoCircles = new ArrayList<UserNemoCircle>();
    private final List<DeviceNemoCircle> deviceNemoCircles = new ArrayList<DeviceNemoCircle>();
    /** Keyed by favourite id, the VOD file's primary key. */
    private final Map<Long, VodFile> vodFiles = new LinkedHashMap<Long, VodFile>();
    private VodStorageSpace vodStorageSpace;
    private final Map<Long, UploadFile> uploadFiles = new LinkedHashMap<Long, UploadFile>();

    public DatabaseAccessor(){

    }

    public LoginResponse getLoginResponse(){
        return userinfo;
    }

    private void clearCachedUserInfo(){
        userinfo = null;
    }

    /**
     * Requires a saved login response that carries a user profile. Otherwise getLoginUser returns
     * null and this line throws NullPointerException.
     */
    public void updateCurrentUserDisplayName(String displayName) {
        getLoginUser().setDisplayName(displayName);
    }

    /**
     * Same precondition as updateCurrentUserDisplayName.
     */
    public void updateCurrentUserProfilePicture(String s) {
        getLoginUser().setProfilePicture(s);
    }

    public void updateNemoAvatar(long id, String avatar) {
        // An unknown id is silently ignored.
        UserDevice device = getDeviceById(id);
        if (device != null) {
            device.setAvatar(avatar);
        }
    }

    public UserProfile getLoginUser() {
        // Returns null before any login is saved and after saveUserLogout.
        return getLoginResponse() == null ? null : getLoginResponse().getUserProfile();
    }

    public UserDevice getLoginDevice() {
        return getLoginResponse() == null ? null : getLoginResponse().getUserDevice();
    }

    public void updateUserKickedOutPrompt(String prompt) {
        LoginResponse ui = getLoginResponse();
        // Does nothing when no login is saved.
        if (ui != null) {
            ui.setKickedOutPrompt(prompt);
        }
    }

    /**
     * 判断登录的 user 是否需要重新登录
     */
    public synchronized boolean checkNeedLogin() {
        LogWriter.debug(">>DatabaseAccessor checkNeedLogin" + Thread.currentThread().getId() + ":" + Thread.currentThread());
        // Login is needed only when no login response is held; a held response is not checked any
        // further here.
        boolean need = false;
        if (getLoginResponse() == null) {
            LogWriter.debug("DatabaseAccessor LoginResponse null");
            need = true;
        }else{
            // This has a side effect: on every call with a saved login, its server URL becomes the
            // Uris server address.
            Uris.setServerAddress(getLoginResponse().getServerUrl());
        }

        return need;
    }

    public LoginResponse getLastLoginUser(){
        return getLoginResponse();
    }

    public void saveLoginResponse(LoginResponse loginResponse) {
        LogWriter.info(">>saveLoginResponse" + loginResponse);
        // Replaces any previous login. The object is kept by reference, so later changes made by
        // the caller are visible here.
        userinfo = loginResponse;
    }

    public void saveUserLogout() {
        // Clears only the login response; user config, server config and the sync timestamp
        // remain.
        clearCachedUserInfo();
    }

    public void saveContactList(List<UserProfile> userProfileList){

    }

    public List<UserProfile> getContacts(){

        return null;
    }

    public List<UserDevice> getMyDevices(){

        return null;
    }

    public List<NemoCircle> getMyNemoCircles(){

        return null;
    }

    public VodStorageSpace getMyStorageSpace(){
        return vodStorageSpace;
    }

    public UserConfig getUserConfig(){
        return userConfig;
    }


    public List<UserDevice> getDevicesForDeviceList(){

        return null;
    }


    public List<WrappedDevice> getWrappedDevices(){
       return null;
    }

    public Map<String, String> queryNemoAvatarsByNemoNumber() {
        return null;
    }

    @SuppressLint("UseSparseArrays") 
    public Map<Long, String> queryNemoAvatarsByNemoId() {
        return null;
    }

    public long countDevicesForDeviceList(){
        return 0l;
    }

    public Config getUserDeviceConfigById(long nemoId){
        return null;
    }

    public List<VodFile> getVodFiles(){
        return null;
    }

    public VodFile getVodFileByFavoriteId(long favoriteId) {

        return null;
    }

    public synchronized VodFile getVodFileByFileId(long fileId) {
        for (VodFile file : vodFiles.values()) {
            if (file.getFileId() == fileId) {
                return file;
            }
        }
        return null;
    }

    public ServerConfigResponse getServerConfigResp() {
        return serverConfigResponse;
    }

    public void deleteVodFile(long favoriteId) {

    }

    public void deleteVodFileByDevice(long deviceId){

    }

    public void deleteVodFileByFileId(long fileId){

    }

    public List<KeyNemoEvent> getKeyNemoEvents(long deleedDeviceId){
        return null;
    }

    public void removeKeyNemoEvent(long id){

    }

    public void updateKeyNemoEvent(long id, String name, boolean favoriteable) {

    }

    public void updateKeyNemoEvent(KeyNemoEvent event) {

    }

    public KeyNemoEvent getKeyNemoEvent(long id) {

        return null;
    }

    public Config getDeviceConfig(long deviceId) {

        return null;
    }

    public void saveVodStorageSpaceResponse(VodStorageSpace vodStorageSpace) {
        this.vodStorageSpace = vodStorageSpace;
    }

    public void updateCallRecordPwd(String callRecordNumber, String pwd) {

    }

    public void createOrUpdateUserDeviceConfig(Config config) {


    }

    public void updateObserverPermission(long deviceId, boolean observerPermission) {

    }

    public void updateEnableAutoRecord(long deviceId, String enable) {

    }

    public void saveSyncDeviceListResponse(List<UserDevice> devices) {
        for (UserDevice device : devices) {
            createOrUpdateDevice(device);
        }
    }

    public void saveUserConfigResponse(UserConfig userConfig) {
        // Overwrites the previous value; null is stored as given.
        this.userConfig = userConfig;
    }

    public synchronized void deleteAllNemoCircles(){
        nemoCircles.clear();
        userNemoCircles.clear();
        deviceNemoCircles.clear();
    }

    public void deleteNemoCirclesWithDeviceIds(long[] currentDeviceIds, long[] currentDeviceCircleIds) {
        for (long circleId : currentDeviceCircleIds) {
            deleteNemoCircleData(circleId, true);
        }
    }

    public synchronized void saveFavoriteFiles(List<VodFile> files) {
        for (VodFile file : files) {
            vodFiles.put(file.getFavoriteId(), file);
        }
    }

    public void saveVodToFavorite(KeyNemoEvent favorite) {

    }

    public void saveVodFile(VodFile vodfile) {


    }

    public List<Notification> getNotificationByReadStatus(int HasRead) {

        return null;
    }

    public List<Notification> getAllNotifications(){
        return null;
    }

    public long countNewNotification(){

        return 0;
    }

    public int getDeskTopBadgeCount(){
        return 0;
    }

    public void deleteNotificationById(String id){

    }

    public void deleteAllNotifications(){

    }

    public void deleteNotificationByNemoId(long requesteeNemoId) {


    }

    public void updateNotifsToHasRead(){

    }


    public void deleteNotifications(List<Notification> nots) {


    }

    public long getLastNotificationTimestamp() {

        return 0;
    }

    public long getLastSyncDataTimestamp() {
        return lastSyncDataTimestamp;
    }

    public synchronized UserProfile getContactById(long id) {
        return contacts.get(id);
    }

    public synchronized void createOrUpdateContact(UserProfile user) {
        contacts.put(user.getId(), user);
    }

    public void saveRequestedFriend(UserProfile user) {

    }

    public void saveRequestedByNemoNumber(UserProfile user) {


    }

    public synchronized List<NemoCircle> queryNemoCircle() {
        List<NemoCircle> circles = new ArrayList<NemoCircle>();
        for (NemoCircle circle : nemoCircles.values()) {
            circles.add(withMembers(circle));
        }
        return circles;
    }

    public synchronized long countNemoCircle() {
        return nemoCircles.size();
    }

    public synchronized NemoCircle queryNemoCircleById(long id) {
        NemoCircle circle = nemoCircles.get(id);
        return circle == null ? null : withMembers(circle);
    }

    public List<NemoCircle> queryNemoCircleByManagerId(long managerId) {

        return null;
    }

    public synchronized List<NemoCircle> queryNemoCircleByDeviceId(long deviceId2) {
        List<NemoCircle> circles = new ArrayList<NemoCircle>();
        for (NemoCircle circle : nemoCircles.values()) {
            if (circle.getNemo().getId() == deviceId2) {
                circles.add(withMembers(circle));
            }
        }
        return circles;
    }

    public synchronized void createOrUpdateNemoCircle(NemoCircle nemoCircle) {
        nemoCircles.put(nemoCircle.getId(), nemoCircle);
    }

    /**
     * Hands the circle its stored members as its users and nemos.
     */
    private NemoCircle withMembers(NemoCircle circle) {
        List<UserNemoCircle> users = new ArrayList<UserNemoCircle>();
        for (UserNemoCircle uc : userNemoCircles) {
            if (uc.getCircle().getId() == circle.getId()) {
                users.add(uc);
            }
        }
        List<DeviceNemoCircle> nemos = new ArrayList<DeviceNemoCircle>();
        for (DeviceNemoCircle dc : deviceNemoCircles) {
            if (dc.getCircle().getId() == circle.getId()) {
                nemos.add(dc);
            }
        }
        circle.setUsers(collection(circle, users));
        circle.setNemos(collection(circle, nemos));
        return circle;
    }

    /**
     * A foreign collection over a list; without a DAO it only holds the items.
     */
    private static <T> ForeignCollection<T> collection(Object parent, List<T> items) {
        try {
            ForeignCollection<T> collection = new EagerForeignCollection<T, Long>(null, parent, null, null, null, false);
            collection.addAll(items);
            return collection;
        } catch (SQLException e) {
            // only a query through a DAO throws
            throw new IllegalStateException(e);
        }
    }

    public void updateUserNemoCirclePrivacyByDeviceId(Long circleId, Long deviceId, Boolean accepted) {

    }

    public void updateDeviceNemoCirclePrivacyByDeviceId(Long circleId, Long deviceId, Boolean accepted) {

    }

    public synchronized void updateUserNemoCirclePrivacy(Long circleId, Long userId, Boolean accepted) {
        for (UserNemoCircle uc : userNemoCircles) {
            if (uc.getCircle().getId() == circleId && uc.getUser().getId() == userId) {
                uc.setPrivacy(accepted);
            }
        }
    }

    public synchronized void updateDeviceNemoCirclePrivacy(Long circleId, Long deviceId, Boolean accepted) {
        for (DeviceNemoCircle dc : deviceNemoCircles) {
            if (dc.getCircle().getId() == circleId && dc.getDevice().getId() == deviceId) {
                dc.setPrivacy(accepted);
            }
        }
    }

    public synchronized void createOrUpdateUserNemoCircle(UserNemoCircle data) {
        for (Iterator<UserNemoCircle> it = userNemoCircles.iterator(); it.hasNext(); ) {
            UserNemoCircle uc = it.next();
            if (uc.getCircle().getId() == data.getCircle().getId() && uc.getUser().getId() == data.getUser().getId()) {
                it.remove();
            }
        }
        userNemoCircles.add(data);
    }

    public synchronized void createOrUpdateDeviceNemoCircle(DeviceNemoCircle data) {
        for (Iterator<DeviceNemoCircle> it = deviceNemoCircles.iterator(); it.hasNext(); ) {
            DeviceNemoCircle dc = it.next();
            if (dc.getCircle().getId() == data.getCircle().getId() && dc.getDevice().getId() == data.getDevice().getId()) {
                it.remove();
            }
        }
        deviceNemoCircles.add(data);
    }

    public synchronized void deleteNemoCircleData(long circleId, boolean deleteCircle) {
        for (Iterator<UserNemoCircle> it = userNemoCircles.iterator(); it.hasNext(); ) {
            if (it.next().getCircle().getId() == circleId) {
                it.remove();
            }
        }
        for (Iterator<DeviceNemoCircle> it = deviceNemoCircles.iterator(); it.hasNext(); ) {
            if (it.next().getCircle().getId() == circleId) {
                it.remove();
            }
        }
        if (deleteCircle) {
            nemoCircles.remove(circleId);
        }
    }

    public void deleteNemoCircle(NemoCircle circle) {
        deleteNemoCircleData(circle.getId(), true);
    }

    public synchronized void removeDevice(long id) {
        devices.remove(id);
    }

    public void removeDevicesByDeviceId(long id) {


    }

    public synchronized UserDevice getDeviceById(long id) {
        return devices.get(id);
    }

    public synchronized void createOrUpdateDevice(UserDevice userDevice) {
        devices.put(userDevice.getId(), userDevice);
    }

    public void updateDevice(UserDevice device) {
        createOrUpdateDevice(device);
    }

    public void createIfNotExistsKeyEvent(KeyNemoEvent keyEvent) {

    }

    public KeyNemoEvent queryKeyEventById(long id) {

        return null;
    }

    public List<KeyNemoEvent> queryKeyEventByDeviceId(long id) {

        return null;
    }



    public void saveTopKeyEvent(KeyNemoEvent event){
    }

    public void saveServerConfigResp(ServerConfigResponse serverConfigResponse) {
        // Overwrites the previous value; null is stored as given.
        this.serverConfigResponse = serverConfigResponse;
    }

    public void updatedAllKeyEvents(List<KeyNemoEvent> events) {


    }

    public int deleteContactRelatedData(long contactId) {

        return 0;
    }

    public void deleteUserNemoCircle(List<UserNemoCircle> circles) {

    }

    public void deleteDeviceNemoCircle(List<DeviceNemoCircle> circles) {


    }

    public void updateEventFavorities(long deviceId, long eventId, boolean favorite) {
    }

    public void removeAutoRecordEventFavoritieStatus(long eventId) {
    }


    public KeyNemoEvent setKeyNemoEventPlayed(long fileId) {

        return null;
    }


    public void createOrUpdateNotificationWithReadStatusCheck(Notification msg) {

    }

    public void createOrUpdateNotification(Notification msg) {

    }

    public void updateToFriend(long l) {


    }

    public void updateNotificationWhenFriendReqFinish(Notification msg) {

    }

    public boolean existNotification(String notificationId) {

        return false;
    }

    public void updateLastNotifTime(long time) {

    }

    public void updateLastSyncDataTime(long time) {
        // Read back by getLastSyncDataTimestamp.
        this.lastSyncDataTimestamp = time;

    }

    public void updateVodPublicUrl(long deviceId, long fileId, String publicUrl) {


    }

    public void updateVodDisplayName(long id, String displayName) {
        VodFile file = getVodFileByFileId(id);
        if (file != null) {
            file.setDisplayName(displayName);
        }
    }

    public void updateNemoName(String name, long deviceId) {

    }



    public boolean isMyDevice(long id) {

        return false;
    }

    public void createOrUpdateAlbum(Album album) {

    }

    public void createOrUpdateAlbumItem(AlbumItem item) {

    }

    public void createOrUpdateAlbumItems(List<AlbumItem> itemList) {

    }

    public void deleteAlbum(String recordId) {

    }

    public void deleteAlbumByNemoId(long nemoId) {

    }


    public void createOrUpdateAlbumAndItems(boolean deleteRelatedData, final Album album,
                                            final List<AlbumItem> restDatasForItem) {

    }

    public void saveAlbumsFromApi(long nemoId, List<Album> albums, List<AlbumRestData> data) {

    }

    public List<Album> queryAlbums(long nemoId) {

        return null;
    }

    public synchronized List<UploadFile> queryUploadFiles(long nemoId) {
        List<UploadFile> files = new ArrayList<UploadFile>();
        for (UploadFile file : uploadFiles.values()) {
            if (file.getNemoId() == nemoId) {
                files.add(file);
            }
        }
        return files;
    }

    public long countUnreadVodFile(long nemoId) {

        return 0;
    }

    public long countUnreadVodFileExclued(long nemoId) {

        return 0;

    }

    public long countUnreadAlbum(long nemoId) {

        return 0;

    }

    public long countUnreadAlbum() {

        return 0;

    }

    public void updateVodFileReadStatus(long nemoId, boolean hasRead) {

    }

    public void updateAlbumReadStatus(long nemoId, boolean hasRead) {

    }

    public Album queryAlbumByRecordId(String id) {

        return null;
    }

    public List<AlbumItem> queryAlbumItemByRecordID(String id) {

        return null;
    }

    public List<VodFile> queryVodFilesByNemoId(long nemoId) {

        return null;

    }

    public boolean isAdminOrIsPrivacyOnlyOneNemo(){
        return false;
    }

    public List<VodFile> queryHomelessVod() {

        return null;
    }

    public VodFile queryLatestHomelessVod() {

        return null;
    }

    public synchronized void createOrUpdateUploadFile(UploadFile uploadFile) {
        uploadFiles.put(uploadFile.getId(), uploadFile);
    }

    public List<UploadFile> queryUploadFile(String status) {

        return null;
    }

    public synchronized void deleteUploadFile(long id) {
        uploadFiles.remove(id);
    }

    public void deleteUploadFile(long nemoId, String recordId) {

    }

    public void deleteUploadFileByNemoId(long nemoId) {

    }


    public void deleteFamilyAlbumByNemoId(long deviceId) {

    }

    public synchronized UploadFile queryUploadFile(long uploadingId) {
        return uploadFiles.get(uploadingId);
    }



    public UploadFile queryUploadFile(long nemoId, String recordId) {

        return null;
    }

    public Album getLatestAlbum(long nemoId) {

        return null;
    }

    public VodFile getLatestVodFile(long nemoId) {

        return null;
    }

    public UploadFile getLatestUploadFile(long nemoId){
        return null;
    }

    public Promotion getLatestPromotion() {
        return null;
    }

    public void deleteOtherPromotionsExclude(long createdMs) {


    }

    public void deleteAllPromotions() {

    }


    public void createOrUpdatePromotion(Promotion promotion) {


    }

    public void updatePromotion2HasRead() {

    }

    public LayerOperation queryLayerOperation() {


        return null;
    }

    public CloudMeetingRoom getCmr(String openId) {
        return null;
    }

    public boolean existCmr(String openId) {
        return false;
    }

    public List<CloudMeetingRoom> getCmrs() {
        // Returns a fresh empty list rather than null, so callers can iterate the result directly.
        return new ArrayList<CloudMeetingRoom>();
    }

    public void createOrUpdateCmr(CloudMeetingRoom cmr) {

    }

    public void deleteCmr(String openId) {


    }

    public void deleteCmr() {

    }

    public void createOrUpdateLayerOperation(LayerOperation layer) {

    }

    public void deleteLayerOperation() {

    }



    public void updateLayerOperation2HasRead() {
    }

    public WelcomeOperation queryWelcomeOperation() {
        return null;
    }

    public void createOrUpdateWelcomeOperation(WelcomeOperation welcome) {


    }

    public void deleteWelcomeOperation() {
    }

    public boolean hasUnreadNemoNettoolAdvice(long nemoId) {
        return false;
    }

    public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) {
        return null;
    }

    public void updateNemoNettoolAdvice2HasRead(long nemoId) {
    }

    public void saveNemoNettoolAdviceWithDeleteOldByNemoId(NemoNettoolAdvice data) {
    }

}
