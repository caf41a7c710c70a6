/*
 * Keeps the app's account, device, circle, media, notification and promotion records in memory and
 * answers the business layer's queries against them. Most methods that touch the maps and lists
 * are synchronized on the instance. Queries build new lists over the stored objects, so callers
 * may change the list itself, but setters on its elements change the stored records; queryAlbums
 * alone hands out serialized copies. Circles are stored bare, and their users and nemos are
 * attached from the two member lists each time a circle is read. The device list is the stored
 * devices, filtered and ordered by the ids of the last sync, and one latest helper serves the
 * several getLatest queries.
 */
package com.valvirex.openapi.business;

import android.annotation.SuppressLint;
import android.log.LogWriter;

import api.business.WelcomeOperation;

import com.valvirex.openapi.types.Uris;

import com.j256.ormlite.dao.EagerForeignCollection;
import com.j256.ormlite.dao.ForeignCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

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
 * fields, and so do the records the jobs save and read back: contacts, devices (with their
 * configs and the last device list), nemo circles with their user and device members,
 * notifications and their timestamp floor, nettool advice, cloud meeting rooms, VOD files, key
 * events, the storage space, albums with their items, album uploads, promotions and the layer and
 * welcome operations, in plain fields, maps and lists that the queries filter. Methods that no job
 * reaches store nothing.
 */
public class DatabaseAccessor{

    /**
     * Caps what getKeyNemoEvents returns; older events beyond it stay stored in keyEvents.
     */
    private static final int MAX_NEMO_KEY_EVENTS = 10;
    private UserConfig userConfig;
    private LoginResponse userinfo;
    private ServerConfigResponse serverConfigResponse;
    /**
     * Stays zero until updateLastSyncDataTime sets it; nothing here derives it from the data.
     */
    private long lastSyncDataTimestamp;
    /**
     * Keyed by user id; saving a profile with an id already stored replaces the profile but keeps
     * its first position in iteration order.
     */
    private final Map<Long, UserProfile> contacts = new LinkedHashMap<Long, UserProfile>();
    private final Map<Long, UserDevice> devices = new LinkedHashMap<Long, UserDevice>();
    /** The ids of the last device list sync, in its order. */
    private final Set<Long> deviceListIds = new LinkedHashSet<Long>();
    /**
     * Keyed by circle id; members live apart, in the two lists below.
     */
    private final Map<Long, NemoCircle> nemoCircles = new LinkedHashMap<Long, NemoCircle>();
    /**
     * A plain list, so createOrUpdateUserNemoCircle is what keeps one entry per circle and user.
     */
    private final List<UserNemoCircle> userNemoCircles = new ArrayList<UserNemoCircle>();
    private final List<DeviceNemoCircle> deviceNemoCircles = new ArrayList<DeviceNemoCircle>();
    /** Keyed by favourite id, the VOD file's primary key. */
    private final Map<Long, VodFile> vodFiles = new LinkedHashMap<Long, VodFile>();
    private VodStorageSpace vodStorageSpace;
    /**
     * Keyed by upload id, which AlbumUploadManager sets to the creation time in milliseconds.
     */
    private final Map<Long, UploadFile> uploadFiles = new LinkedHashMap<Long, UploadFile>();
    private final Map<String, Notification> notifications = new LinkedHashMap<String, Notification>();
    /**
     * Stays zero until updateLastNotifTime sets it.
     */
    private long lastNotificationTimestamp;
    /** The unread advice of each nemo; marking it read removes it. */
    private final Map<Long, NemoNettoolAdvice> nettoolAdvice = new LinkedHashMap<Long, NemoNettoolAdvice>();
    /**
     * Keyed by each room's getId; existCmr and deleteCmr match their openId argument against that
     * key.
     */
    private final Map<String, CloudMeetingRoom> cmrs = new LinkedHashMap<String, CloudMeetingRoom>();
    /** Keyed by file id, the key event's primary key. */
    private final Map<Long, KeyNemoEvent> keyEvents = new LinkedHashMap<Long, KeyNemoEvent>();
    /** Keyed by record id. */
    private final Map<String, Album> albums = new LinkedHashMap<String, Album>();
    /**
     * Keyed by promotion id, although the latest and exclude queries go by start time.
     */
    private final Map<String, Promotion> promotions = new LinkedHashMap<String, Promotion>();
    private LayerOperation layerOperation;
    private WelcomeOperation welcomeOperation;

    public DatabaseAccessor(){

    }

    public LoginResponse getLoginResponse(){
        return userinfo;
    }

    /**
     * Only the login response is dropped; contacts, devices and the other records stay.
     */
    private void clearCachedUserInfo(){
        userinfo = null;
    }

    public void updateCurrentUserDisplayName(String displayName) {
        // Requires a saved login response: with none, getLoginUser returns null and this line
        // throws NullPointerException.
        getLoginUser().setDisplayName(displayName);
    }

    public void updateCurrentUserProfilePicture(String pictureUrl) {
        getLoginUser().setProfilePicture(pictureUrl);
    }

    public void updateNemoAvatar(long id, String avatar) {
        UserDevice device = getDeviceById(id);
        if (device != null) {
            device.setAvatar(avatar);
        }
    }

    public UserProfile getLoginUser() {
        return getLoginResponse() == null ? null : getLoginResponse().getUserProfile();
    }

    public UserDevice getLoginDevice() {
        return getLoginResponse() == null ? null : getLoginResponse().getUserDevice();
    }

    public void updateUserKickedOutPrompt(String prompt) {
        LoginResponse ui = getLoginResponse();
        if (ui != null) {
            ui.setKickedOutPrompt(prompt);
        }
    }

    /**
     * 判断登录的 user 是否需要重新登录
     */
    public synchronized boolean checkNeedLogin() {
        LogWriter.debug(">>DatabaseAccessor checkNeedLogin" + Thread.currentThread().getId() + ":" + Thread.currentThread());
        boolean need = false;
        if (getLoginResponse() == null) {
            LogWriter.debug("DatabaseAccessor LoginResponse null");
            need = true;
        }else{
            // Side effect: a stored login points Uris at that login's server before the caller
            // goes on.
            Uris.setServerAddress(getLoginResponse().getServerUrl());
        }

        return need;
    }

    public LoginResponse getLastLoginUser(){
        return getLoginResponse();
    }

    public void saveLoginResponse(LoginResponse loginResponse) {
        LogWriter.info(">>saveLoginResponse" + loginResponse);
        // Stored by reference, so later changes the caller makes to the response show here too.
        userinfo = loginResponse;
    }

    public void saveUserLogout() {
        clearCachedUserInfo();
    }

    public synchronized void saveContactList(List<UserProfile> userProfileList){
        // Each profile replaces any contact with the same id; contacts missing from the list are
        // kept.
        for (UserProfile user : userProfileList) {
            createOrUpdateContact(user);
        }
    }

    public synchronized List<UserProfile> getContacts(){
        return new ArrayList<UserProfile>(contacts.values());
    }

    /**
     * The listed devices whose circle the login user manages.
     */
    public synchronized List<UserDevice> getMyDevices(){
        // Keeps the order of the last device sync, because it filters getDevicesForDeviceList.
        List<UserDevice> mine = new ArrayList<UserDevice>();
        for (UserDevice device : getDevicesForDeviceList()) {
            if (isMyDevice(device.getId())) {
                mine.add(device);
            }
        }
        return mine;
    }

    public synchronized List<NemoCircle> getMyNemoCircles(){
        List<NemoCircle> mine = new ArrayList<NemoCircle>();
        for (NemoCircle circle : nemoCircles.values()) {
            if (isMine(circle)) {
                mine.add(withMembers(circle));
            }
        }
        return mine;
    }

    /**
     * A circle of a stored device that the login user manages.
     */
    private boolean isMine(NemoCircle circle) {
        UserProfile me = getLoginUser();
        // The manager and nemo of every stored circle are dereferenced here, so each must be set;
        // with no login user, no circle counts as mine.
        return me != null && circle.getManager().getId() == me.getId()
                && devices.containsKey(circle.getNemo().getId());
    }

    public VodStorageSpace getMyStorageSpace(){
        return vodStorageSpace;
    }

    public UserConfig getUserConfig(){
        return userConfig;
    }


    public synchronized List<UserDevice> getDevicesForDeviceList(){
        List<UserDevice> list = new ArrayList<UserDevice>();
        // Walks the ids in sync order and skips those whose device has been removed; for example,
        // a sync of 5, 3, 9 followed by removeDevice(3) yields devices 5 and 9.
        for (long id : deviceListIds) {
            if (devices.containsKey(id)) {
                list.add(devices.get(id));
            }
        }
        return list;
    }


    public synchronized List<WrappedDevice> getWrappedDevices(){
        List<WrappedDevice> wrapped = new ArrayList<WrappedDevice>();
        for (UserDevice device : getDevicesForDeviceList()) {
            WrappedDevice w = new WrappedDevice();
            w.setUserDevice(device);
            // True when unread advice is stored for that nemo, that is, when it has not yet been
            // marked read.
            w.setHaveNettoolAdvice(hasUnreadNemoNettoolAdvice(device.getId()));
            wrapped.add(w);
        }
        return wrapped;
    }

    public synchronized Map<String, String> queryNemoAvatarsByNemoNumber() {
        Map<String, String> avatars = new LinkedHashMap<String, String>();
        for (UserDevice device : devices.values()) {
            // Keyed by nemo number, so when two stored devices share a number, the one later in
            // iteration order wins.
            avatars.put(device.getNemoNumber(), device.getAvatar());
        }
        return avatars;
    }

    @SuppressLint("UseSparseArrays") 
    public synchronized Map<Long, String> queryNemoAvatarsByNemoId() {
        Map<Long, String> avatars = new LinkedHashMap<Long, String>();
        for (UserDevice device : devices.values()) {
            avatars.put(device.getId(), device.getAvatar());
        }
        return avatars;
    }

    public long countDevicesForDeviceList(){
        return getDevicesForDeviceList().size();
    }

    public Config getUserDeviceConfigById(long nemoId){
        // The same lookup as getDeviceConfig: the config carried inside the stored device.
        return getDeviceConfig(nemoId);
    }

    public synchronized List<VodFile> getVodFiles(){
        return new ArrayList<VodFile>(vodFiles.values());
    }

    public synchronized VodFile getVodFileByFavoriteId(long favoriteId) {
        return vodFiles.get(favoriteId);
    }

    public synchronized VodFile getVodFileByFileId(long fileId) {
        // A linear scan that returns the first match in insertion order, since the map is keyed by
        // favorite id, not file id.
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

    public synchronized void deleteVodFile(long favoriteId) {
        vodFiles.remove(favoriteId);
    }

    public void deleteVodFileByDevice(long deviceId){

    }

    public synchronized void deleteVodFileByFileId(long fileId){
        // The file id is first turned into its favorite id, the map key, before the removal.
        VodFile file = getVodFileByFileId(fileId);
        if (file != null) {
            vodFiles.remove(file.getFavoriteId());
        }
    }

    /**
     * The device's newest MAX_NEMO_KEY_EVENTS events by start time.
     */
    public synchronized List<KeyNemoEvent> getKeyNemoEvents(long deviceId){
        List<KeyNemoEvent> events = new ArrayList<KeyNemoEvent>();
        for (KeyNemoEvent event : keyEvents.values()) {
            if (event.getDevice() == deviceId) {
                events.add(event);
            }
        }
        // Newest first; Collections.sort is stable, so events with equal start times keep their
        // insertion order.
        Collections.sort(events, new Comparator<KeyNemoEvent>() {
            @Override
            public int compare(KeyNemoEvent a, KeyNemoEvent b) {
                return Long.compare(b.getStartTime(), a.getStartTime());
            }
        });
        // With 12 matching events this returns a view of the newest 10 from the new list; with 10
        // or fewer it returns the whole list.
        return events.size() > MAX_NEMO_KEY_EVENTS ? events.subList(0, MAX_NEMO_KEY_EVENTS) : events;
    }

    public synchronized void removeKeyNemoEvent(long id){
        keyEvents.remove(id);
    }

    public synchronized void updateKeyNemoEvent(long id, String name, boolean favoriteable) {
        // The id is the file id, the key that updateKeyNemoEvent(KeyNemoEvent) stores under.
        KeyNemoEvent event = keyEvents.get(id);
        if (event != null) {
            event.setDisplayName(name);
            event.setOpenToCircle(favoriteable);
        }
    }

    public synchronized void updateKeyNemoEvent(KeyNemoEvent event) {
        // Replaces the whole record stored under that file id, or adds it.
        keyEvents.put(event.getFileId(), event);
    }

    public synchronized KeyNemoEvent getKeyNemoEvent(long id) {
        return keyEvents.get(id);
    }

    /**
     * The config that came inside the stored device.
     */
    public synchronized Config getDeviceConfig(long deviceId) {
        UserDevice device = devices.get(deviceId);
        return device == null ? null : device.getConfig();
    }

    public void saveVodStorageSpaceResponse(VodStorageSpace vodStorageSpace) {
        this.vodStorageSpace = vodStorageSpace;
    }

    public void updateCallRecordPwd(String callRecordNumber, String pwd) {

    }

    /**
     * The config's id is its nemo's; a nemo that is not stored keeps nothing.
     */
    public synchronized void createOrUpdateUserDeviceConfig(Config config) {
        // Nothing is kept here for a config whose device is not stored; after a removeDevice, its
        // config goes with it.
        UserDevice device = devices.get(config.getId());
        if (device != null) {
            device.setConfig(config);
        }
    }

    public synchronized void updateObserverPermission(long deviceId, boolean observerPermission) {
        // Edits the config object inside the stored device, so getDeviceConfig sees the change at
        // once.
        Config config = getDeviceConfig(deviceId);
        if (config != null) {
            config.setHasObserverPermission(observerPermission);
        }
    }

    public void updateEnableAutoRecord(long deviceId, String enable) {

    }

    public synchronized void saveSyncDeviceListResponse(List<UserDevice> devices) {
        // Clearing first means ids missing from this sync drop out of the device list, while their
        // records stay in devices for lookups by id.
        deviceListIds.clear();
        for (UserDevice device : devices) {
            createOrUpdateDevice(device);
            // A duplicate id in the sync keeps its first position, because LinkedHashSet does not
            // move an element that is added again.
            deviceListIds.add(device.getId());
        }
    }

    public void saveUserConfigResponse(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public synchronized void deleteAllNemoCircles(){
        // Members go along with the circles, so a later read finds no leftover users or nemos.
        nemoCircles.clear();
        userNemoCircles.clear();
        deviceNemoCircles.clear();
    }

    public void deleteNemoCirclesWithDeviceIds(long[] currentDeviceIds, long[] currentDeviceCircleIds) {
        // Each listed circle loses its member records and then the circle record itself.
        for (long circleId : currentDeviceCircleIds) {
            deleteNemoCircleData(circleId, true);
        }
    }

    public synchronized void saveFavoriteFiles(List<VodFile> files) {
        for (VodFile file : files) {
            // Keyed by favorite id; a file with a favorite id already stored replaces the old one.
            vodFiles.put(file.getFavoriteId(), file);
        }
    }

    public void saveVodToFavorite(KeyNemoEvent favorite) {

    }

    public synchronized void saveVodFile(VodFile vodfile) {
        vodFiles.put(vodfile.getFavoriteId(), vodfile);
    }

    public synchronized List<Notification> getNotificationByReadStatus(int hasRead) {
        List<Notification> list = new ArrayList<Notification>();
        for (Notification n : notifications.values()) {
            // hasRead is matched exactly; getDeskTopBadgeCount asks for 0, and
            // updateNotifsToHasRead sets 1.
            if (n.getHasRead() == hasRead) {
                list.add(n);
            }
        }
        return list;
    }

    public synchronized List<Notification> getAllNotifications(){
        return new ArrayList<Notification>(notifications.values());
    }

    public long countNewNotification(){

        return 0;
    }

    /**
     * The new notifications.
     */
    public int getDeskTopBadgeCount(){
        return getNotificationByReadStatus(0).size();
    }

    public synchronized void deleteNotificationById(String id){
        notifications.remove(id);
    }

    public synchronized void deleteAllNotifications(){
        notifications.clear();
    }

    public synchronized void deleteNotificationByNemoId(long requesteeNemoId) {
        // Removal goes through the iterator, which is the way to drop entries from a map during
        // iteration without ConcurrentModificationException.
        for (Iterator<Notification> it = notifications.values().iterator(); it.hasNext(); ) {
            if (it.next().getRequesteeNemoId() == requesteeNemoId) {
                it.remove();
            }
        }
    }

    public synchronized void updateNotifsToHasRead(){
        for (Notification n : notifications.values()) {
            n.setHasRead(1);
        }
    }


    public synchronized void deleteNotifications(List<Notification> nots) {
        for (Notification n : nots) {
            // Removes by each notification's id; ids that are not stored are skipped silently.
            notifications.remove(n.getId());
        }
    }

    public long getLastNotificationTimestamp() {
        return lastNotificationTimestamp;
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
        // Every circle comes back with its current members attached by withMembers.
        for (NemoCircle circle : nemoCircles.values()) {
            circles.add(withMembers(circle));
        }
        return circles;
    }

    public synchronized long countNemoCircle() {
        // Counts the bare circle records, without touching the member lists.
        return nemoCircles.size();
    }

    public synchronized NemoCircle queryNemoCircleById(long id) {
        NemoCircle circle = nemoCircles.get(id);
        return circle == null ? null : withMembers(circle);
    }

    public List<NemoCircle> queryNemoCircleByManagerId(long managerId) {

        return null;
    }

    public synchronized List<NemoCircle> queryNemoCircleByDeviceId(long deviceId) {
        List<NemoCircle> circles = new ArrayList<NemoCircle>();
        for (NemoCircle circle : nemoCircles.values()) {
            // Matches the circle's nemo, the device the circle belongs to, not its members.
            if (circle.getNemo().getId() == deviceId) {
                circles.add(withMembers(circle));
            }
        }
        return circles;
    }

    public synchronized void createOrUpdateNemoCircle(NemoCircle nemoCircle) {
        // Replaces the bare circle only; members stored for that circle id stay and are attached
        // on the next read.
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
        // The collections are set on the stored circle itself, so each read replaces what the
        // previous read attached.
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

    /**
     * circleId names the circle by its nemo's id, as the push's circleofnemo does.
     */
    public synchronized void updateUserNemoCirclePrivacyByDeviceId(Long circleId, Long deviceId, Boolean accepted) {
        for (UserNemoCircle uc : userNemoCircles) {
            // deviceId is unboxed when passed to isUser, so it must not be null.
            if (uc.getCircle().getNemo().getId() == circleId && isUser(uc, deviceId)) {
                uc.setPrivacy(accepted);
            }
        }
    }

    public void updateDeviceNemoCirclePrivacyByDeviceId(Long circleId, Long deviceId, Boolean accepted) {

    }

    public synchronized void updateUserNemoCirclePrivacy(Long circleId, Long userId, Boolean accepted) {
        for (UserNemoCircle uc : userNemoCircles) {
            // Unlike the ByDeviceId variant, this one matches the circle by its own id.
            if (uc.getCircle().getId() == circleId && isUser(uc, userId)) {
                uc.setPrivacy(accepted);
            }
        }
    }

    public synchronized void updateDeviceNemoCirclePrivacy(Long circleId, Long deviceId, Boolean accepted) {
        for (DeviceNemoCircle dc : deviceNemoCircles) {
            // Every member whose circle and device both match gets the new privacy value.
            if (dc.getCircle().getId() == circleId && dc.getDevice().getId() == deviceId) {
                dc.setPrivacy(accepted);
            }
        }
    }

    /** A member stored without a user matches no user id, as a query on the user column would. */
    private static boolean isUser(UserNemoCircle uc, long userId) {
        return uc.getUser() != null && uc.getUser().getId() == userId;
    }

    public synchronized void createOrUpdateUserNemoCircle(UserNemoCircle data) {
        for (Iterator<UserNemoCircle> it = userNemoCircles.iterator(); it.hasNext(); ) {
            UserNemoCircle uc = it.next();
            // A new member without a user removes nothing, so each user-less save appends another
            // entry; for example, saving the same user-less record twice leaves two entries.
            if (uc.getCircle().getId() == data.getCircle().getId() && data.getUser() != null
                    && isUser(uc, data.getUser().getId())) {
                it.remove();
            }
        }
        userNemoCircles.add(data);
    }

    public synchronized void createOrUpdateDeviceNemoCircle(DeviceNemoCircle data) {
        for (Iterator<DeviceNemoCircle> it = deviceNemoCircles.iterator(); it.hasNext(); ) {
            DeviceNemoCircle dc = it.next();
            // Matches on circle id and device id together, so a device keeps at most one entry per
            // circle after each save.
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
        // With deleteCircle false, the circle record stays but comes back with no members until
        // new ones are saved.
        if (deleteCircle) {
            nemoCircles.remove(circleId);
        }
    }

    public void deleteNemoCircle(NemoCircle circle) {
        deleteNemoCircleData(circle.getId(), true);
    }

    public synchronized void removeDevice(long id) {
        // Besides leaving the device list, the device's circles stop counting as mine in isMine,
        // and its VOD files show up in queryHomelessVod.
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
        return getKeyNemoEvent(id);
    }

    public List<KeyNemoEvent> queryKeyEventByDeviceId(long id) {

        return null;
    }



    public void saveTopKeyEvent(KeyNemoEvent event){
        // Same as updateKeyNemoEvent: the event replaces any stored under its file id.
        updateKeyNemoEvent(event);
    }

    public void saveServerConfigResp(ServerConfigResponse serverConfigResponse) {
        this.serverConfigResponse = serverConfigResponse;
    }

    public synchronized void updatedAllKeyEvents(List<KeyNemoEvent> events) {
        for (KeyNemoEvent event : events) {
            // Events absent from the list are kept; only those with matching file ids are
            // replaced.
            updateKeyNemoEvent(event);
        }
    }

    /**
     * Returns how many contacts were removed.
     */
    public synchronized int deleteContactRelatedData(long contactId) {
        // Only the contact map changes; that user's circle memberships stay stored.
        return contacts.remove(contactId) == null ? 0 : 1;
    }

    public synchronized void deleteUserNemoCircle(List<UserNemoCircle> circles) {
        // Removes every stored member equal to one in the list, as decided by the records' equals.
        userNemoCircles.removeAll(circles);
    }

    public synchronized void deleteDeviceNemoCircle(List<DeviceNemoCircle> circles) {
        deviceNemoCircles.removeAll(circles);
    }

    public synchronized void updateEventFavorities(long favoriteId, long eventId, boolean favorite) {
        // eventId is looked up against the file-id key of keyEvents.
        KeyNemoEvent event = keyEvents.get(eventId);
        if (event != null) {
            event.setFavority(favorite);
        }
    }

    public void removeAutoRecordEventFavoritieStatus(long eventId) {
        // Clears the favorite flag of the event stored under that file id.
        updateEventFavorities(0, eventId, false);
    }


    /**
     * Returns the event, or null when it is not stored.
     */
    public synchronized KeyNemoEvent setKeyNemoEventPlayed(long fileId) {
        KeyNemoEvent event = keyEvents.get(fileId);
        if (event != null) {
            event.setPlayed(true);
        }
        return event;
    }


    public void createOrUpdateNotificationWithReadStatusCheck(Notification msg) {

    }

    public synchronized void createOrUpdateNotification(Notification msg) {
        // Keyed by notification id, so saving again replaces the record.
        notifications.put(msg.getId(), msg);
    }

    public void updateToFriend(long l) {


    }

    public void updateNotificationWhenFriendReqFinish(Notification msg) {

    }

    public boolean existNotification(String notificationId) {

        return false;
    }

    public void updateLastNotifTime(long time) {
        this.lastNotificationTimestamp = time;
    }

    public void updateLastSyncDataTime(long time) {
        this.lastSyncDataTimestamp = time;

    }

    public synchronized void updateVodPublicUrl(long favoriteId, long fileId, String publicUrl) {
        VodFile file = vodFiles.get(favoriteId);
        if (file != null) {
            // The lookup is by favorite id alone; the URL goes into the file's public id.
            file.setPublicID(publicUrl);
        }
    }

    public void updateVodDisplayName(long id, String displayName) {
        // Looks up by file id, not favorite id; the lookup takes the lock, but setDisplayName runs
        // after it has been released.
        VodFile file = getVodFileByFileId(id);
        if (file != null) {
            file.setDisplayName(displayName);
        }
    }

    public synchronized void updateNemoName(String name, long deviceId) {
        UserDevice device = getDeviceById(deviceId);
        if (device != null) {
            device.setDisplayName(name);
        }
    }



    /**
     * A stored device whose circle the login user manages.
     */
    public synchronized boolean isMyDevice(long id) {
        // Checks every circle of the device, so one managed circle among several is enough.
        for (NemoCircle circle : nemoCircles.values()) {
            if (circle.getNemo().getId() == id && isMine(circle)) {
                return true;
            }
        }
        return false;
    }

    public void createOrUpdateAlbum(Album album) {

    }

    public void createOrUpdateAlbumItem(AlbumItem item) {

    }

    public void createOrUpdateAlbumItems(List<AlbumItem> itemList) {

    }

    public synchronized void deleteAlbum(String recordId) {
        albums.remove(recordId);
    }

    public void deleteAlbumByNemoId(long nemoId) {

    }


    public void createOrUpdateAlbumAndItems(boolean deleteRelatedData, final Album album,
                                            final List<AlbumItem> restDatasForItem) {

    }

    /**
     * Replaces the nemo's albums; each album takes its items from the server record at the same
     * index.
     */
    public synchronized void saveAlbumsFromApi(long nemoId, List<Album> albums, List<AlbumRestData> data) {
        // Albums are matched to server records by index, so data needs at least as many entries as
        // albums, otherwise get throws IndexOutOfBoundsException after the old albums have already
        // been deleted.
        deleteFamilyAlbumByNemoId(nemoId);
        for (int i = 0; i < albums.size(); i++) {
            Album album = albums.get(i);
            // The items are copied into a new list before being wrapped, so later changes to the
            // server record do not reach the stored album.
            album.setItems(collection(album, new ArrayList<AlbumItem>(data.get(i).getItems())));
            // Keyed by record id, so an album of another nemo with the same record id is replaced.
            this.albums.put(album.getRecordid(), album);
        }
    }

    /**
     * Copies, as a database query hands out: callers sign the items' URLs in place.
     */
    public synchronized List<Album> queryAlbums(long nemoId) {
        List<Album> list = new ArrayList<Album>();
        for (Album album : albumsOf(nemoId)) {
            // Because each album is a serialized copy, signing URLs on the result leaves the
            // stored album as it was saved.
            list.add(copy(album));
        }
        return list;
    }

    /**
     * Returns the stored albums themselves; the counts and updateAlbumReadStatus rely on this to
     * change stored state.
     */
    private List<Album> albumsOf(long nemoId) {
        List<Album> list = new ArrayList<Album>();
        for (Album album : albums.values()) {
            if (album.getNemoid() == nemoId) {
                list.add(album);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T record) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(record);
            out.close();
            // Writing and reading back through byte streams yields a deep copy of everything the
            // record serializes.
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // in-memory streams of a serializable record do not fail
            throw new IllegalStateException(e);
        }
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

    public synchronized long countUnreadVodFile(long nemoId) {
        long n = 0;
        for (VodFile file : queryVodFilesByNemoId(nemoId)) {
            // Each file not yet read adds one to the count.
            n += file.isHasRead() ? 0 : 1;
        }
        return n;
    }

    public long countUnreadVodFileExclued(long nemoId) {

        return 0;

    }

    public synchronized long countUnreadAlbum(long nemoId) {
        long n = 0;
        for (Album album : albumsOf(nemoId)) {
            n += album.isHasRead() ? 0 : 1;
        }
        return n;
    }

    /**
     * The same count as above, taken over every nemo's albums.
     */
    public synchronized long countUnreadAlbum() {
        long n = 0;
        for (Album album : albums.values()) {
            n += album.isHasRead() ? 0 : 1;
        }
        return n;
    }

    public synchronized void updateVodFileReadStatus(long nemoId, boolean hasRead) {
        // Sets the flag on the stored files themselves, so countUnreadVodFile sees the change.
        for (VodFile file : queryVodFilesByNemoId(nemoId)) {
            file.setHasRead(hasRead);
        }
    }

    public synchronized void updateAlbumReadStatus(long nemoId, boolean hasRead) {
        for (Album album : albumsOf(nemoId)) {
            album.setHasRead(hasRead);
        }
    }

    public synchronized Album queryAlbumByRecordId(String id) {
        return albums.get(id);
    }

    public List<AlbumItem> queryAlbumItemByRecordID(String id) {

        return null;
    }

    public synchronized List<VodFile> queryVodFilesByNemoId(long nemoId) {
        List<VodFile> files = new ArrayList<VodFile>();
        for (VodFile file : vodFiles.values()) {
            // A VOD file's getDevice holds the id of its nemo.
            if (file.getDevice() == nemoId) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * True when the login user manages a circle, or is a member with privacy of exactly one.
     */
    public synchronized boolean isAdminOrIsPrivacyOnlyOneNemo(){
        UserProfile me = getLoginUser();
        int privacy = 0;
        for (UserNemoCircle uc : userNemoCircles) {
            // Boolean.TRUE.equals treats a null privacy as unset; for example, a user who manages
            // no circle and has privacy set in one membership of three gets true, while with two
            // such memberships the result is false.
            if (me != null && isUser(uc, me.getId()) && Boolean.TRUE.equals(uc.getPrivacy())) {
                privacy++;
            }
        }
        return !getMyNemoCircles().isEmpty() || privacy == 1;
    }

    /**
     * The files whose nemo is not a stored device.
     */
    public synchronized List<VodFile> queryHomelessVod() {
        List<VodFile> files = new ArrayList<VodFile>();
        for (VodFile file : vodFiles.values()) {
            // A file counts as homeless as soon as its device is removed, even when its circles
            // are still stored.
            if (!devices.containsKey(file.getDevice())) {
                files.add(file);
            }
        }
        return files;
    }

    public VodFile queryLatestHomelessVod() {
        // Ties on timestamp go to the file stored first.
        return latest(queryHomelessVod(), VodFile::getTimestamp);
    }

    /**
     * The first record with the greatest key, or null when there is none.
     */
    private static <T> T latest(Collection<T> records, ToLongFunction<T> key) {
        T latest = null;
        for (T record : records) {
            // The strict comparison keeps the earlier record on a tie: keys 5, 9, 9 pick the
            // second record.
            if (latest == null || key.applyAsLong(record) > key.applyAsLong(latest)) {
                latest = record;
            }
        }
        return latest;
    }

    public synchronized void createOrUpdateUploadFile(UploadFile uploadFile) {
        // Saving again under the same id replaces the record, and this is how the uploader records
        // status changes.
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


    public synchronized void deleteFamilyAlbumByNemoId(long deviceId) {
        // deviceId is matched against each album's nemo id.
        for (Iterator<Album> it = albums.values().iterator(); it.hasNext(); ) {
            if (it.next().getNemoid() == deviceId) {
                it.remove();
            }
        }
    }

    public synchronized UploadFile queryUploadFile(long uploadingId) {
        // Returns the stored object, which the upload job then edits in place.
        return uploadFiles.get(uploadingId);
    }



    public UploadFile queryUploadFile(long nemoId, String recordId) {

        return null;
    }

    public Album getLatestAlbum(long nemoId) {
        // Works on the copies from queryAlbums, so the album returned is a copy as well.
        return latest(queryAlbums(nemoId), Album::getTimestamp);
    }

    public VodFile getLatestVodFile(long nemoId) {
        return latest(queryVodFilesByNemoId(nemoId), VodFile::getTimestamp);
    }

    /**
     * The upload with the greatest id, which callers use as its timestamp.
     */
    public UploadFile getLatestUploadFile(long nemoId){
        return latest(queryUploadFiles(nemoId), UploadFile::getId);
    }

    public synchronized Promotion getLatestPromotion() {
        // Chosen by start time, not id; on a tie, the promotion stored first wins.
        return latest(promotions.values(), Promotion::getStartTime);
    }

    public synchronized void deleteOtherPromotionsExclude(long createdMs) {
        for (Iterator<Promotion> it = promotions.values().iterator(); it.hasNext(); ) {
            // Keeps every promotion whose start time equals createdMs, so several may survive when
            // their start times are equal.
            if (it.next().getStartTime() != createdMs) {
                it.remove();
            }
        }
    }

    public synchronized void deleteAllPromotions() {
        promotions.clear();
    }


    public synchronized void createOrUpdatePromotion(Promotion promotion) {
        // Keyed by promotion id, so saving again replaces the record.
        promotions.put(promotion.getId(), promotion);
    }

    public synchronized void updatePromotion2HasRead() {
        // Marks all stored promotions, whatever their start time.
        for (Promotion promotion : promotions.values()) {
            promotion.setHasRead(true);
        }
    }

    public LayerOperation queryLayerOperation() {
        return layerOperation;
    }

    public CloudMeetingRoom getCmr(String openId) {
        return null;
    }

    public synchronized boolean existCmr(String openId) {
        return cmrs.containsKey(openId);
    }

    public synchronized List<CloudMeetingRoom> getCmrs() {
        // Returns a fresh list, never null, so callers can iterate the result directly.
        return new ArrayList<CloudMeetingRoom>(cmrs.values());
    }

    public synchronized void createOrUpdateCmr(CloudMeetingRoom cmr) {
        cmrs.put(cmr.getId(), cmr);
    }

    public synchronized void deleteCmr(String openId) {
        cmrs.remove(openId);
    }

    public synchronized void deleteCmr() {
        cmrs.clear();
    }

    public void createOrUpdateLayerOperation(LayerOperation layer) {
        // Only one layer operation is held; saving a new one replaces the old.
        layerOperation = layer;
    }

    public void deleteLayerOperation() {
        layerOperation = null;
    }



    /**
     * A read layer is one that was shown: its last show time is now.
     */
    public void updateLayerOperation2HasRead() {
        if (layerOperation != null) {
            // Uses the wall clock, so the recorded time is when this method ran.
            layerOperation.setLastShowTime(System.currentTimeMillis());
        }
    }

    public WelcomeOperation queryWelcomeOperation() {
        return welcomeOperation;
    }

    public void createOrUpdateWelcomeOperation(WelcomeOperation welcome) {
        welcomeOperation = welcome;
    }

    public void deleteWelcomeOperation() {
        welcomeOperation = null;
    }

    public synchronized boolean hasUnreadNemoNettoolAdvice(long nemoId) {
        return nettoolAdvice.containsKey(nemoId);
    }

    public synchronized NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) {
        return nettoolAdvice.get(nemoId);
    }

    public synchronized void updateNemoNettoolAdvice2HasRead(long nemoId) {
        // Marking as read deletes the advice, so hasUnreadNemoNettoolAdvice turns false.
        nettoolAdvice.remove(nemoId);
    }

    public synchronized void saveNemoNettoolAdviceWithDeleteOldByNemoId(NemoNettoolAdvice data) {
        // Keyed by nemo id, so newer advice replaces any older advice of that nemo, keeping at
        // most one per nemo.
        nettoolAdvice.put(data.getNemoId(), data);
    }

}
