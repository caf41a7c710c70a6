/*
 * Implements the binder interface that client processes call to reach a module-based service,
 * mostly by forwarding each call unchanged to the business, call, audio, network, push or
 * floating-window module. Each forwarding method looks its module up again by tag from the shared
 * container, so this class keeps no module references of its own. Clients also register Messenger
 * callbacks; sendMessage fans a Message out to every registered messenger and drops any whose
 * process has died. A few methods do real work here: they attach signed thumbnail URLs to VOD and
 * album data, merge uploads, VOD favourites and albums into one share feed sorted newest first,
 * pick an album cover, and sort circles so the login user's own come first.
 */
package com.valvirex.openapi.service;

import android.log.LogWriter;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.utils.BaseUtils;

import api.Msg;
import api.business.LoginParams;
import api.business.RegisterParams;
import api.business.WelcomeOperation;
import api.types.CallMode;
import api.types.CallSession;
import api.types.FECCCommand;
import api.types.PeerType;
import api.types.RemoteUri;
import api.types.VideoStreamRequest;

import com.valvirex.android.api.types.NetworkState;
import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.business.BusinessModule;
import com.valvirex.openapi.module.FloatingwindowModule;
import com.valvirex.openapi.types.Uris;
import com.j256.ormlite.dao.ForeignCollection;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import module.audio.AudioModule;
import module.base.IValvirexModule;
import module.base.IModuleContainer;
import module.base.ModuleTag;
import module.call.CallModule;
import module.network.NetworkModule;
import module.push.PushModule;

import net.jalvovia.HttpConnector;

import rest.data.Album;
import rest.data.AlbumItem;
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
import rest.data.UserNemoCircle;
import rest.data.UserProfile;
import rest.data.VodFile;
import rest.data.VodStorageSpace;
import rest.data.WrappedDevice;
import rest.data.po.CommunityRules;
import rest.model.ShareModel;

/**
 * Stub methods run on the hosting process's binder threads, so several of them can be active at
 * once; the only mutable state here is the client list.
 */
public class ServiceAIDLImpl extends IServiceAIDL.Stub {
    
    /**
     * Supplied once at construction and never replaced; used both to find modules by tag and to
     * broadcast messages to the activity proxy module.
     */
    private IModuleContainer mContainer;
    /**
     * A copy-on-write list lets binder threads register or unregister clients while sendMessage
     * iterates, since each iteration walks a snapshot and can never throw
     * ConcurrentModificationException.
     */
    private List<Messenger> mClients = new CopyOnWriteArrayList<Messenger>();
    
    public ServiceAIDLImpl(IModuleContainer container) {
        this.mContainer = container;
    }
    
    /**
     * The list accepts duplicates, so a messenger registered twice gets each message twice and
     * needs two unregister calls before it stops receiving.
     */
    @Override
    public void registerCallback(Messenger callback) throws RemoteException {
        mClients.add(callback);
    }
    
    @Override
    public void unregisterCallback(Messenger callback) throws RemoteException {
        // Removes only the first equal entry, and does nothing if the messenger was never
        // registered.
        mClients.remove(callback);
    }
    
    /**
     * Each client receives its own copy made with Message.obtain(msg), because a Message instance
     * can be queued only once; the caller's msg is never sent and stays the caller's to recycle. A
     * RemoteException means the client's process is gone, so that messenger is dropped. Example:
     * with clients A, B and C where B has died, A and C each get a copy and B is removed after the
     * loop.
     */
    public void sendMessage(Message msg) {
        // Created lazily on the first failure, so a round in which every send succeeds allocates
        // no extra list.
        List<Messenger> delList = null;
        for(Messenger messenger : mClients) {
            try {
                messenger.send(Message.obtain(msg));
            } catch(RemoteException e) {
                LogWriter.info("client is dead, remove it: " + messenger);
                if (delList == null) {
                    delList = new ArrayList<Messenger>();
                }
                delList.add(messenger);
            }
        }
        
        if (delList != null) {
            // Dead clients are removed in one removeAll after the loop, so the copy-on-write array
            // is copied once rather than once per dead client; the loop's snapshot would not have
            // seen a removal anyway.
            mClients.removeAll(delList);
        }
    }
    
    @Override
    public LoginResponse getLoginResponse() throws RemoteException {
        return getBusinessModule().getLoginResponse();
    }

    @Override
    public UserProfile getLoginUser() throws RemoteException {
        return getBusinessModule().getLoginUser();
    }
    
    @Override
    public UserDevice getLoginDevice() throws RemoteException {
        return getBusinessModule().getLoginDevice();
    }
    
    @Override
    public void notifyDebugSettingChanged() throws RemoteException {
        // A fresh pooled Message; ownership passes to the container broadcast.
        Message msg = Message.obtain();
        msg.what = Msg.Service.SV_DEBUG_SETTING_CHANGED;
        // Goes straight to the modules tagged as activity proxy rather than through the business
        // module; callExtActivityCallback uses the same route.
        mContainer.broadcastMessage(ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }
    
    @Override
    public void dropCall(int callIndex, String reason) throws RemoteException {
        // The call-control methods from here on pass their arguments through unchecked, so null or
        // out-of-range indexes and URIs reach the call module exactly as the client sent them.
        getCallModule().dropCall(callIndex, reason);
    }

    @Override
    public void sdkDropCall(String reason) throws RemoteException {
        getCallModule().sdkDropCall(reason);
    }

    @Override
    public void holdCall() throws RemoteException {
        getCallModule().holdCall();
    }

    @Override
    public void prepareCall(RemoteUri remoteUri, PeerType peerType,
            CallMode callMode, String callerNumber, String remoteName,
            String callId) throws RemoteException {
        getCallModule().prepareCall(remoteUri, peerType, callMode, callerNumber, remoteName, callId);
    }

    @Override
    public void resumeCall() throws RemoteException {
        getCallModule().resumeCall();
    }

    @Override
    public void upgradeCall(CallMode callMode) throws RemoteException {
        getCallModule().upgradeCall(callMode);
    }

    @Override
    public void sendATmsgtoWS(String message) {
        // Declares no RemoteException, unlike most methods here; it only forwards the text to the
        // push module.
        getPushModule().sendATmsgtoWS(message);
    }
    
    @Override
    public void login(LoginParams loginParams) throws RemoteException {
        getBusinessModule().login(loginParams);
    }

    @Override
    public void logout() throws RemoteException {
        getBusinessModule().logout();
    }

    @Override
    public void sendPushNotificationToken(String token, long account)
            throws RemoteException {
        getBusinessModule().sendPushNotificationToken(token, account);
    }

    @Override
    public void sendFeedback(String fbContent) throws RemoteException {
        getBusinessModule().sendFeedback(fbContent);
    }

    @Override
    public List<UserProfile> getContacts() throws RemoteException {
        return getBusinessModule().getContacts();
    }

    @Override
    public void startRecording(int callIndex, String remoteUri, boolean isLocal)
            throws RemoteException {

        getCallModule().startRecording(callIndex, remoteUri, isLocal);
    }

    @Override
    public void stopRecording(int callIndex, String remoteUri)
            throws RemoteException {

        getCallModule().stopRecording(callIndex, remoteUri);
    }

    @Override
    public void addother(int callIndex, String name, List<String> number)
            throws RemoteException {

        // The cast needs the list to be a real ArrayList, which holds for lists unmarshalled by
        // the binder stub; a caller in the same process passing another List type would get a
        // ClassCastException.
        getCallModule().addother(callIndex, name, (ArrayList<String>)number);
    }

    @Override
    public void cancelAddother(int callIndex, List<String> name)
            throws RemoteException {

        // Same ArrayList cast as in addother, for the list of names to cancel.
        getCallModule().cancelAddother(callIndex, (ArrayList<String>)name);
    }

    @Override
    public Map<String, Object> getStatistics() throws RemoteException {
        return getCallModule().getStatistics();
    }


    @Override
    public String getDeviceIpAddress(){
        // Reads the IP from the last state the network module recorded rather than probing the
        // interfaces; getNetworkState returns that same state object.
        return getNetworkModule().getLastState().getIpAddr();
    }

    @Override
    public void enableLipSync(boolean enable) throws RemoteException {
        getCallModule().enableLipSync(enable);
    }

    @Override
    public void enableDBA(boolean enable) throws RemoteException {
        getCallModule().enableDBA(enable);
    }
    
    /**
     * The module is looked up by tag on every call and downcast. A module of another type under
     * this tag throws ClassCastException here, and a missing module makes the cast yield null, so
     * the caller fails when it calls a method on it. The other module getters below follow the
     * same pattern with their own tags.
     */
    private BusinessModule getBusinessModule() {
        IValvirexModule module = mContainer.findModule(ModuleTag.BUSINESS_MODULE);
        BusinessModule bm = (BusinessModule) module;
        return bm;
    }
    
    private CallModule getCallModule() {
        IValvirexModule module = mContainer.findModule(ModuleTag.CALL_MODULE);
        CallModule cm = (CallModule) module;
        return cm;
    }
    
    private AudioModule getAudioModule() {
        IValvirexModule module = mContainer.findModule(ModuleTag.AUDIO_MODULE);
        AudioModule am = (AudioModule) module;
        return am;
    }
    private NetworkModule getNetworkModule() {
        IValvirexModule module = mContainer.findModule(ModuleTag.NETWORK_MODULE);
        NetworkModule nm = (NetworkModule) module;
        return nm;
    }
    
    private PushModule getPushModule() {
        IValvirexModule module = mContainer.findModule(ModuleTag.PUSH_MODULE);
        PushModule pm = (PushModule) module;
        return pm;
    }
    
    private FloatingwindowModule getFloatingWindowModule() {
        IValvirexModule module = mContainer.findModule(ModuleTag.FLOATING_WINDOW_MODULE);
        FloatingwindowModule fm = (FloatingwindowModule) module;
        return fm;
    }

    @Override
    public boolean checkNeedLogin()throws RemoteException{
        return getBusinessModule().checkNeedLogin();
    }

    @Override
    public LoginResponse getLastLoginUser() throws RemoteException {
        return getBusinessModule().getLastLoginUser();
    }

    @Override
    public void sendActivationCode(String phoneNumber, String code, String way)
            throws RemoteException {
        getBusinessModule().sendActivationCode(phoneNumber,code, way);
    }

    @Override
    public void register(RegisterParams registerParams) throws RemoteException {
        getBusinessModule().register(registerParams);
    }

    @Override
    public void queryUser(String identifier) throws RemoteException {
        getBusinessModule().queryUser(identifier);
    }

    @Override
    public List<Notification> getNewNotifications() throws RemoteException {
        return getBusinessModule().getNewNotifications();
    }

    @Override
    public List<Notification> getAllNotifications() throws RemoteException {
        return getBusinessModule().getAllNotifications();
    }

    @Override
    public void deleteAllNotifications() throws RemoteException {
        getBusinessModule().deleteAllNotifications();
    }

    @Override
    public void syncFriendInvitation() throws RemoteException {
        getBusinessModule().syncFriendInvitation();
    }

    @Override
    public void agreeFriendInvitation(long requesterId) throws RemoteException {
        getBusinessModule().agreeFriendInvitation(requesterId);
    }

    @Override
    public void inviteFriend(String displayName, long[] binddeviceIds, NemoPrivacy rules)
            throws RemoteException {
        getBusinessModule().inviteFriend(displayName, binddeviceIds, rules);
    }

    @Override
    public void addFriend(long requesterId, String message, long[] nemoId, NemoPrivacy privacyRule)
            throws RemoteException {
        getBusinessModule().addFriend(requesterId, message,nemoId, privacyRule);
    }

    @Override
    public void requestOptPrivacy(long friendId, String friendName, long nemoId,
            CommunityRules[] rules) throws RemoteException {

        getBusinessModule().requestOptPrivacy(friendId, friendName, nemoId, rules);
    }

    @Override
    public void removeFriend(long friendId) throws RemoteException {
        getBusinessModule().removeFriend(friendId);
    }

    @Override
    public void agreeFriendReq(String friendUserId, long[] nemoIds) throws RemoteException {
        getBusinessModule().agreeFriendReq(friendUserId, nemoIds);
    }
    
    @Override
    public void updateNotifsToHasRead() throws RemoteException {
        getBusinessModule().updateNotifsToHasRead();
    }

    @Override
    public void bindDeviceByCode(String friendId, long nemoId, String bindCode) throws RemoteException {
        getBusinessModule().bindDeviceByCode(friendId, nemoId, bindCode); 
    }
    
    @Override
    public void bindDevice(long requesterId, String deviceId) throws RemoteException {
        getBusinessModule().bindDevice(requesterId, deviceId);
    }

    @Override
    public boolean isInCall() throws RemoteException {
        return getCallModule().isInCall();
    }

    @Override
    public void updateUserKickedOutPrompt(String value)throws RemoteException {
        getBusinessModule().updateUserKickedOutPrompt(value);
    }

    @Override
    public UserProfile getContactById(long userId) throws RemoteException {
        return getBusinessModule().getContactById(userId);
    }

    @Override
    public UserDevice getDeviceById(long deviceId) throws RemoteException {
        return getBusinessModule().getDeviceById(deviceId);
    }

    @Override
    public void unBindDevice(long deviceId) throws RemoteException {
        getBusinessModule().unBindDevice(deviceId);
    }

    @Override
    public void exitCircle(long deviceId) throws RemoteException {
        getBusinessModule().exitCircle(deviceId);
    }

    @Override
    public void answerCall(int callId, RemoteUri remoteUri, PeerType peerType,
            CallMode callMode, boolean startPendingCall) throws RemoteException {
        
        getCallModule().answerCall(callId, remoteUri, peerType, callMode, startPendingCall);
    }

    @Override
    public List<UserDevice> getDevicesForDeviceList() throws RemoteException {
        return getBusinessModule().getDevicesForDeviceList();
    }

    @Override
    public List<WrappedDevice> getWrappedDevices() throws RemoteException{
        return getBusinessModule().getWrappedDevices();
    }

    @Override
    public long countDevicesForDeviceList() throws RemoteException {
        return getBusinessModule().countDevicesForDeviceList();
    }

    @Override
    public Config getUserDeviceConfigById(long deviceServerId)
            throws RemoteException {
        return getBusinessModule().getUserDeviceConfigById(deviceServerId);
    }

    @Override
    public VodStorageSpace getMyStorageSpace() throws RemoteException {
        return getBusinessModule().getMyStorageSpace();
    }

    @Override
    public void syncStorageSpace() throws RemoteException {
        getBusinessModule().syncVodStorageSpace();
    }

    @Override
    public UserConfig getUserConfig() throws RemoteException {
        return getBusinessModule().getUserConfig();
    }

    @Override
    public void syncUserConfig() throws RemoteException {
        getBusinessModule().syncUserConfig();
    }

    @Override
    public void requestVideoStreams(List<VideoStreamRequest> videoStreams)
            throws RemoteException {

        // Same ArrayList cast rule as in addother: the binder stub supplies an ArrayList, while
        // any other List implementation fails the cast.
        getCallModule().requestVideoStreams((ArrayList<VideoStreamRequest>)videoStreams);
    }

    @Override
    public void muteVideo(int callIndex, boolean isMute) throws RemoteException {
        getCallModule().muteVideo(callIndex, isMute);
    }

    @Override
    public void clickBuzzer(int callIndex, boolean isPlay, String remoteUri, String callEventType,
            String content) throws RemoteException {
        getCallModule().clickBuzzer(callIndex, isPlay, remoteUri, callEventType,content);
    }

    @Override
    public List<UserDevice> getMyDevices() throws RemoteException {
        return getBusinessModule().getMyDevices();
    }

    @Override
    public List<NemoCircle> getMyNemoCircles() throws RemoteException {
        return getBusinessModule().getMyNemoCircles();
    }

    @Override
    public void checkVerificationCode(String phoneNumber, String code)
            throws RemoteException {
        getBusinessModule().checkVerificationCode(phoneNumber, code);
    }

    @Override
    public void changePassword(String oldPwd, String newPwd)
            throws RemoteException {
        getBusinessModule().changePassword(oldPwd, newPwd);
    }

    @Override
    public void updateDisplayName(String displayName) throws RemoteException {
        getBusinessModule().updateDisplayName(displayName);
    }

    @Override
    public void updateUserDeviceConfig(Config wsConfig) throws RemoteException {
        getBusinessModule().updateUserDeviceConfig(wsConfig);
    }

    @Override
    public void clearNotifications() throws RemoteException {
        getBusinessModule().clearNotifications();
    }

    @Override
    public void uploadProfilePicture(byte[] file) throws RemoteException {
        // The whole image is marshalled into this one binder transaction, so its size is bounded
        // by the binder transaction buffer.
        getBusinessModule().uploadProfilePicture(file);
    }
    @Override
    public void uploadNemoAvatar(long nemoId, byte[] file) throws RemoteException {
        getBusinessModule().uploadNemoAvatar(nemoId, file);
    }


    @Override
    public void sendActivationCodeForResetPwd(String phoneNumber, String code,
            String way) throws RemoteException {
        getBusinessModule().sendActivationCodeForResetPwd(phoneNumber, code, way);
    }

    @Override
    public void changePasswordReset(String account, String verificationCode,
            String newPassword) throws RemoteException {

        getBusinessModule().changePasswordReset(account, verificationCode, newPassword);
    }

    @Override
    public String getVodUri(long fileID,String cryptoKey) throws RemoteException {
        return getBusinessModule().getVodUri(fileID,cryptoKey);
    }

    @Override
    public List<VodFile> getVodFiles() throws RemoteException {
        // The list comes from the business module, and each VodFile in it is then changed in place
        // to carry a signed HTTP thumbnail URL before it crosses the binder; an empty list is
        // returned as is.
        List<VodFile> vodFiles = getBusinessModule().getVodFiles();
        for (VodFile vodFile : vodFiles) {
            String httpThumbnail = getVodHttpThumbNail(vodFile);
            vodFile.setHttpThumbnail(httpThumbnail);
        }
        return vodFiles;
    }

    @Override
    public VodFile getVodFileById(long fid) throws RemoteException {
        // The single-file form of getVodFiles: the file found by id gets the same signed thumbnail
        // URL set in place.
        VodFile vodFile = getBusinessModule().getVodFileByFileId(fid);
        String httpThumbnail = getVodHttpThumbNail(vodFile);
        vodFile.setHttpThumbnail(httpThumbnail);
        return vodFile;
    }

    @Override
    public List<KeyNemoEvent> getKeyNemoEvents(long deviceID) throws RemoteException {
        return getBusinessModule().getKeyNemoEvents(deviceID);
    }

    @Override
    public boolean getPrivacyInDevice(long appid) throws RemoteException {
        return getBusinessModule().getPrivacyInDevice(appid);
    }

    @Override
    public void requestFavorities(long appid, long fileid, String desc, boolean share) throws RemoteException {
        getBusinessModule().requestFavorities(appid, fileid, desc, share);
    }

    @Override
    public void markEventPlayed(long id) throws RemoteException {
        getBusinessModule().markEventPlayed(id);
    }

    @Override
    public void muteAudio(int channelId, boolean mute) throws RemoteException {
        getCallModule().muteAudio(channelId, mute);
    }

    @Override
    public CallSession getOngoingSession() throws RemoteException {
        return getCallModule().getOngoingSession();
    }

    @Override
    public boolean isWebSocketConnected() throws RemoteException {
        return getPushModule().isWebSocketConnected();
    }

    @Override
    public void changeCallMode(int callIndex, CallMode callMode)
            throws RemoteException {
        getCallModule().changeCallMode(callIndex, callMode);
    }

    @Override
    public void setMicMute(boolean mute) throws RemoteException {
        // The audio calls from here on go to the audio module; the switch methods pass its boolean
        // result back unchanged.
        getAudioModule().setMicMute(mute);
    }

    @Override
    public void setSpeakerMute(boolean mute) throws RemoteException {
        getAudioModule().setSpeakerMute(mute);
    }
    @Override
    public boolean switchMicMute() throws RemoteException {
        return getAudioModule().switchMicMute();
    }

    @Override
    public boolean switchSpeakerMute() throws RemoteException {
        return getAudioModule().switchSpeakerMute();
    }
    
    @Override
    public boolean isMuteInput() throws RemoteException {
        return getAudioModule().isMuteInput();
    }

    @Override
    public void switchSpeakerOnMode(boolean speakOn) throws RemoteException {
        getAudioModule().switchSpeakerOnMode(speakOn);
    }
    
    @Override
    public void resumeAudioState() throws RemoteException {
        getAudioModule().resumeAudioState();
    }

    @Override
    public boolean checkMicEnable() throws RemoteException {
        return getAudioModule().checkMicEnable();
    }
    
    @Override
    public boolean headsetOrBtConnected() throws RemoteException {
        return getAudioModule().headsetOrBtConnected();
    }

    @Override
    public List<NemoCircle> queryNemoCircle() throws RemoteException {
        return getBusinessModule().queryNemoCircle();
    }

    @Override
    public long countNemoCircle() throws RemoteException {
        return getBusinessModule().countNemoCircle();
    }

    /**
     * The circle list is returned unchanged when it is null or empty, so the login user is looked
     * up only when there is something to sort. Collections.sort is stable, so the circles within
     * each group keep the order queryNemoCircle gave them. Example: [A managed by someone else, B
     * mine, C mine] becomes [B, C, A].
     */
    @Override
    public List<NemoCircle> queryNemoCircleSortByMine() throws RemoteException {
          List<NemoCircle> lst = queryNemoCircle();
          if (lst == null) {
              return null;
          }
          if (lst.size() == 0) {
              return lst;
          }
          // The id is read once, before sorting, rather than once per comparison; it is final so
          // the anonymous comparator can capture it. A login user must exist at this point,
          // because its id is read directly.
          final long loginUserID = getLoginUser().getId();
          // circles managed by the login user come first
          Collections.sort(lst, new Comparator<NemoCircle>() {
              @Override
              public int compare(NemoCircle a, NemoCircle b) {
                  // Every circle must have a manager, since the comparator reads the manager's id
                  // for both circles.
                  boolean am = a.getManager().getId() == loginUserID ? true : false;
                  boolean bm = b.getManager().getId() == loginUserID ? true : false;
                  // The result is -1 when only a is the login user's, 1 when only b is, and 0 when
                  // both or neither are, so circles the login user manages sort first.
                  return (bm ? 1 : 0) - (am ? 1 : 0);
              }

          });
          return lst;
    }
    @Override
    public void updateNemoCircle(long circleId, String circleName) throws RemoteException {
        getBusinessModule().updateNemoCircle(circleId, circleName);
    }

    @Override
    public void deleteRecordFile(long deviceServerId, long recordId, long ts,
            long current) throws RemoteException {
        getBusinessModule().deleteRecordFile(deviceServerId, recordId, ts, current);
    }

	@Override
	public void deleteHomelessVod(long fileID) throws RemoteException {
	    getBusinessModule().deleteHomelessVod(fileID);
	}

	@Override
	public void deleteUploadFile(long id) throws RemoteException {
	    getBusinessModule().deleteUploadFile(id);
	}

	@Override
	public void deleteAlbumFile(long nemoId, String recordId, long operatorId) throws RemoteException {
	    getBusinessModule().deleteAlbumFile(nemoId, recordId, operatorId);
	}

    @Override
    public void addNemoCircleMember(long createId, long id,
            String displayName, CommunityRules[] rules) throws RemoteException {
        getBusinessModule().addNemoCircleMember(createId, id, displayName, rules);
    }

    @Override
    public void deleteNemoCircleMember(long deleteId, long createId,
            String num) throws RemoteException {
        getBusinessModule().deleteNemoCircleMember(deleteId, createId, num);
    }

    @Override
    public NemoCircle queryNemoCircleById(long id) throws RemoteException {
        return getBusinessModule().queryNemoCircleById(id);
    }

    @Override
    public NemoCircle queryNemoCircleByDeviceId(long id) throws RemoteException {
        return getBusinessModule().queryNemoCircleByDeviceId(id);
    }

    @Override
    public boolean checkDataLoaded(int type) throws RemoteException {
        return getBusinessModule().checkDataLoaded(type);
    }

    @Override
    public void requestLayoutInfo() throws RemoteException {
        getCallModule().requestLayoutInfo();
    }

    @Override
    public void setLayoutForceTarget(int position) throws RemoteException {
        getCallModule().setLayoutForceTarget(position);
    }

    @Override
    public void setContentMode(boolean isThumbnail) throws RemoteException {
        getCallModule().setContentMode(isThumbnail);
    }
    @Override
    public void farEndHardwareControl(int participantId, FECCCommand cmd, int angle)
            throws RemoteException {
        getCallModule().farEndHardwareControl(participantId, cmd, angle);
    }
    @Override
    public NetworkState getNetworkState() throws RemoteException {
        // Returns the network module's last recorded state, the same object getDeviceIpAddress
        // reads.
        return getNetworkModule().getLastState();
    }

    @Override
    public void genVodPublicUrl(long nemoId, long vodFileId, long operatorId) throws RemoteException {
        getBusinessModule().genVodPublicUrl(nemoId, vodFileId, operatorId);
    }

	@Override
	public void updateNemoName(String nemoId, long deviceId) throws RemoteException {
		getBusinessModule().updateNemoName(nemoId, deviceId);
	}

    @Override
    public void takeVideoCellScreenShot(String sourceId) throws RemoteException {
        getCallModule().takeVideoCellScreenShot(sourceId);
    }

    @Override
    public void removeVodPublicUrl(long vodFileId, long fileId) throws RemoteException {
        getBusinessModule().removeVodPublicUrl(vodFileId, fileId);
    }
	
	@Override
    public void removeMetadata(long deviceID) throws RemoteException {
	    getBusinessModule().removeMetadata(deviceID);
	}

	@Override
    public boolean isMyDevice(long deviceID) throws RemoteException {
		return getBusinessModule().isMyDevice(deviceID);
	}

	@Override
    public void updateFavoriteName(long vodFileId,String name) throws RemoteException {
		 getBusinessModule().updateFavoriteName(vodFileId, name);
	}

	@Override
    public boolean hasNemo() throws RemoteException {
        return getBusinessModule().hasNemo();
	}
	
    @Override
    public void getServerProvision() throws RemoteException{
        // The log line marks each request before it is forwarded; nothing is returned, and the
        // business module does the actual fetch.
        LogWriter.info("getServerProvision()");
        getBusinessModule().getServerProvision();
    }

	@Override
	public void queryNemoByNumber(String number, boolean isEEduMeeting) throws RemoteException {
		getBusinessModule().queryNemoByNumber(number, isEEduMeeting);
	}

    @Override
    public void getCallUrlInfo(String number, String displayName) throws RemoteException {
        getBusinessModule().getCallUrlInfo(number, displayName);
    }

	@Override
    public void addNemoByNumber(long appUser, String callId, String deviceId, String display, CommunityRules[] rules)
			throws RemoteException {
		getBusinessModule().addNemoByNumber(appUser, callId, deviceId, display, rules);
	}

	@Override
    public void agreeAddNemoReq(String deviceId, String callId, long appUser, CommunityRules[] rules)
			throws RemoteException {
		getBusinessModule().agreeAddNemoReq(deviceId, callId, appUser, rules);
	}

	@Override
	public void addOrBindNemoByCode(String bindCode, long appUser, String deviceId, boolean isEEduMeeting)
			throws RemoteException {
		getBusinessModule().addOrBindNemoByCode(bindCode, appUser, deviceId, isEEduMeeting);
	}

	@Override
    public void checkConferencePwd(String conferenceId, String conferencePwd) {
        getBusinessModule().checkConferencePwd(conferenceId, conferencePwd);
    }

	@Override
	public void getVirtualNemos() {
		getBusinessModule().getVirtualNemos();
	}

    @Override
    public void deleteNotification(String id) {
        getBusinessModule().deleteNotification(id);
    }

    @Override
    public void updateNotificationToHasFinished(Notification nn) throws RemoteException {
        getBusinessModule().updateNotificationToHasFinished(nn);
    }

	@Override
	public boolean moveLoginInfo() {
		return getBusinessModule().moveLoginInfo();
	}

    @Override
    public void getTmpKey() {
        getBusinessModule().getTmpKey();
    }

    /**
     * Builds one feed for a circle from three sources: pending or finished uploads, VOD favourites
     * and albums. Each entry becomes a ShareModel tagged with its storage type, and the whole list
     * is sorted by timestamp, newest first. The result is never null: when all sources are empty
     * or null it is an empty list.
     */
    @Override
    public List<ShareModel> queryNemoCircleShare(long circleId) throws RemoteException {

        // The same id is passed to the device-based circle lookup and to the three share queries
        // below. The circle is used only by queryUser to check whether an operator belongs to it;
        // when it is null, that check is skipped.
        NemoCircle nemoCircle = queryNemoCircleByDeviceId(circleId);
        LogWriter.info("CircleAlbumFragment queryShares called.nemoCircle------");

        // All three sources are appended to this one list before the single sort at the end, so
        // the feed order does not depend on the source.
        List<ShareModel> lst = new ArrayList<ShareModel>();
        List<UploadFile> uploadFiles = getBusinessModule().queryUploadFiles(circleId);
        if (uploadFiles != null && uploadFiles.size() > 0) {
            for (UploadFile up : uploadFiles) {
                ShareModel s = new ShareModel();
                s.setStorageType(ShareModel.StorageType.UPLOADFILE);
                s.setId(Long.toString(up.getId()));
                // The count is the number of file entries in this upload.
                s.setCount(up.getUploadFiles().size());
                // The status maps case-insensitively: UPLOAD gives 0, UPLOAD_FAIL gives 1 and
                // UPLOAD_SUCCED gives 2; any other status leaves the ShareModel's default state.
                // Example: a status of "upload_fail" in any case yields state 1.
                if (up.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD.getStatus())) {
                    s.setState(0);
                } else if (up.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD_FAIL.getStatus())) {
                    s.setState(1);
                } else if (up.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD_SUCCED.getStatus())) {
                    s.setState(2);
                }
                // Uploads are always attributed to the login user, not to an operator stored on
                // the upload; when there is no login user, the operator fields stay unset but the
                // entry is still listed.
                UserProfile user = getLoginUser();
                if (user != null) {
                    s.setOperatorId(user.getId());
                    s.setOperatorName(user.getDisplayName());
                    s.setOperatorPicture(user.getProfilePicture());
                }
                s.setNemoId(up.getNemoId());
                // The upload's id serves as its timestamp, so uploads are ordered against VOD and
                // album timestamps by their id value; getAlbumCover uses the same key.
                s.setTimestamp(up.getId());
                String recordid = BaseUtils.toStr(up.getRecordid(), "");
                s.setRecordid(recordid);
                s.setUploadFiles(up.getUploadFiles());
                lst.add(s);
            }
        }

        List<VodFile> vodFiles = getBusinessModule().getVodFilesByNemoId(circleId);
        if (vodFiles != null && vodFiles.size() > 0) {
            for (VodFile v : vodFiles) {
                ShareModel s = new ShareModel();
                s.setStorageType(ShareModel.StorageType.VODFILE);
                // The share id is the favourite id as text, while the file id is kept separately
                // for thumbnail and playback lookups.
                s.setId(Long.toString(v.getFavoriteId()));
                s.setFileId(v.getFileId());
                s.setVodThumbnail(v.getThumbnail());
                s.setVodCryptoKey(v.getCryptoKey());
                s.setDuration(v.getDuration());
                s.setType(v.getType());
                s.setState(v.getState());
                s.setOpenToCircle(v.isOpenToCircle());
                // private files are only listed for their own operator
                if (v.isOpenToCircle() || v.getOperator() == getLoginUser().getId()) {
                    // queryUser returns null for an operator outside the circle; the entry is
                    // still added, just without operator name or picture.
                    UserProfile user = queryUser(nemoCircle, v.getOperator());
                    if (user != null) {
                        s.setOperatorId(user.getId());
                        s.setOperatorName(user.getDisplayName());
                        s.setOperatorPicture(user.getProfilePicture());
                    }
                    // A VOD entry's nemo id comes from the file's device field.
                    s.setNemoId(v.getDevice());
                    s.setTimestamp(v.getTimestamp());
                    lst.add(s);
                }
            }
        }

        List<Album> albums = getBusinessModule().queryAlbums(circleId);
        if (albums != null && albums.size() > 0) {
            for (Album a : albums) {
                ShareModel s = new ShareModel();
                s.setStorageType(ShareModel.StorageType.ALBUM);
                // Album entries are identified by their record id string, not a numeric id.
                s.setId(a.getRecordid());
                // The long count is narrowed to int, so a count above Integer.MAX_VALUE would
                // wrap.
                s.setCount((int) a.getCount());
                UserProfile user = queryUser(nemoCircle, a.getOperator());
                if (user != null) {
                    s.setOperatorId(user.getId());
                    s.setOperatorName(user.getDisplayName());
                    s.setOperatorPicture(user.getProfilePicture());
                }
                s.setNemoId(a.getNemoid());
                s.setTimestamp(a.getTimestamp());
                // Each AlbumItem's thumbnail and url are replaced in place with signed absolute
                // URLs, and that same collection is set on the model. When no album server URL is
                // configured, both fields become empty strings.
                ForeignCollection<AlbumItem> collection = a.getItems();
                for (Iterator<AlbumItem> it = collection.iterator(); it.hasNext();) {
                    AlbumItem ai = it.next();
                    ai.setThumbnail(getAlbumHttpThumbNail(ai));
                    ai.setUrl(getAlbumHttpUrl(ai));
                }
                s.setItems(collection);
                lst.add(s);
            }
        }
        // newest first
        Collections.sort(lst, new Comparator<ShareModel>() {

            @Override
            public int compare(ShareModel o1, ShareModel o2) {
                if (o2.getTimestamp() > o1.getTimestamp()) {
                    return 1;
                } else if (o2.getTimestamp() < o1.getTimestamp()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return lst;

    }

    /**
     * Builds the thumbnail URI from the file's thumbnail field and file id, then signs it with
     * HttpConnector. Unlike the album helpers below, it does not check for an album server URL.
     */
    private String getVodHttpThumbNail(VodFile vodFile) {

        URI uri = HttpConnector.signUri(Uris.getVodThumbnail(vodFile.getThumbnail(), vodFile.getFileId()), null);
        return uri.toString();

    }

    /**
     * Returns an empty string when no album server URL is configured; otherwise it joins that base
     * with the item's thumbnail path and signs the result.
     */
    private String getAlbumHttpThumbNail(AlbumItem albumItem) {
        String thumbNailString = "";
        if (Uris.getAlbumServerUrl() != null) {
            URI thumbNailURI = Uris.getAlbumUri(Uris.getAlbumServerUrl(), albumItem.getThumbnail());
            thumbNailString = HttpConnector.signUri(thumbNailURI.toString(), null);
        }
        return thumbNailString;
    }

    /**
     * Same pattern as getAlbumHttpThumbNail, but for the item's full-size URL.
     */
    private String getAlbumHttpUrl(AlbumItem albumItem) {
        String str = "";
        if (Uris.getAlbumServerUrl() != null) {
            URI uri = Uris.getAlbumUri(Uris.getAlbumServerUrl(), albumItem.getUrl());
            str = HttpConnector.signUri(uri.toString(), null);
        }
        return str;
    }

    /**
     * Resolves an operator id to a profile in three steps: the login user short-circuits; with a
     * circle given, an operator who is neither a listed member nor the manager gives null; anyone
     * else falls through to the contact lookup. Example: an operator who is the circle's manager
     * but appears in no UserNemoCircle still passes and is looked up as a contact.
     */
    private UserProfile queryUser(NemoCircle nemoCircle, long operator) throws RemoteException {
        // The login user is fetched twice on this path and must exist, since its id is
        // dereferenced.
        if (operator == getLoginUser().getId()) {
            return getLoginUser();
        }
        if (nemoCircle != null) {
            boolean existInCircle = false;
            // Membership entries with a null user are skipped rather than failing.
            for (UserNemoCircle unc : nemoCircle.getUsers()) {
                UserProfile up = unc.getUser();
                if (up != null && up.getId() == operator) {
                    existInCircle = true;
                    break;
                }
            }
            // The manager counts as a member even without an entry in the user list; a circle here
            // must have a manager.
            if (nemoCircle.getManager().getId() == operator) {
                existInCircle = true;
            }
            if (!existInCircle) {
                return null;
            }
        }
        // Reached for circle members, and for any operator when the circle is null, so a null
        // circle turns off the membership filter.
        return getContactById(operator);
    }


	@Override
    public List<VodFile> queryHomelessVod() throws RemoteException {
	    List<VodFile> homelessVods = getBusinessModule().queryHomelessVod();
	    return homelessVods;
	}

    @Override
    public void uploadImages(long circleId, int[] imageIds) throws RemoteException {
        getBusinessModule().uploadImages(circleId, imageIds);

    }

    @Override
    public void uploadOneImage(long circleId, String path) throws RemoteException {
        getBusinessModule().uploadOneImage(circleId, path);
    }

    @Override
    public void reUploadImages(long uploadId) throws RemoteException {
        // The upload id is passed to the business module's album re-upload method.
        getBusinessModule().reUploadAlbumPicture(uploadId);
    }

    /**
     * Gets the latest VOD file, album and upload for the nemo, keeps only the ones that exist, and
     * returns a cover for whichever is newest. VOD files and albums are keyed by timestamp and
     * uploads by id. Example: VOD at 500, album at 700 and upload id 600 sort as album, upload,
     * VOD, so the album's first item gives the cover.
     */
    @Override
    public String getAlbumCover(long nemoId) {
        List<Object> lst = new ArrayList<Object>();
        VodFile v = getBusinessModule().getLatestVodFile(nemoId);
        if (v != null) {
            lst.add(v);
        }
        Album a = getBusinessModule().getLatestAlbum(nemoId);
        if (a != null) {
            lst.add(a);
        }
        UploadFile u = getBusinessModule().getLatestUploadFile(nemoId);
        if (u != null) {
            lst.add(u);
        }

        // The comparator puts the largest key first, with the same direct comparison as the share
        // feed so that no long subtraction is involved.
        Collections.sort(lst, new Comparator<Object>() {

            @Override
            public int compare(Object o1, Object o2) {

                long aa = getLatest(o1);
                long bb = getLatest(o2);
                if (bb > aa) {
                    return 1;
                } else if (bb < aa) {
                    return -1;
                }
                return 0;
            }

            // Null or any type other than these three counts as 0, so such entries would sort
            // last.
            public long getLatest(Object o) {
                if (o != null) {
                    if (o instanceof VodFile) {
                        return ((VodFile) o).getTimestamp();
                    } else if (o instanceof Album) {
                        return ((Album) o).getTimestamp();
                    } else if (o instanceof UploadFile) {
                        return ((UploadFile) o).getId();
                    }
                }
                return 0;
            }
        });

        if (lst.size() > 0) {
            Object o = lst.get(0);
            // A VOD cover is its signed thumbnail URL and an album cover is its first item's
            // signed thumbnail; an upload cover is the first entry of its file list, returned as
            // stored without signing.
            if (o instanceof VodFile) {
                return getVodHttpThumbNail((VodFile) o);
            } else if (o instanceof Album) {
                ForeignCollection<AlbumItem> items = ((Album) o).getItems();
                // The loop returns on its first pass, so only the first item counts; an album with
                // no items falls through to the empty string.
                for (Iterator<AlbumItem> it = items.iterator(); it.hasNext();) {
                    AlbumItem item = it.next();
                    return getAlbumHttpThumbNail(item);
                }
            } else if (o instanceof UploadFile) {
                // The upload's file list must hold at least one entry.
                return ((UploadFile) o).getUploadFiles().get(0);
            }
        }
        // An empty string means nothing was found for this nemo, or the newest source was an album
        // with no items.
        return "";
    }

    @Override
    public long countUnreadShare(long circleId) {
        return getBusinessModule().countUnreadShare(circleId);
    }

   

    @Override
    public long countUnreadHomeless() {
        return getBusinessModule().countUnreadHomeless();
    }

    @Override
    public void updateShare2HasRead(long nemoId) {
        getBusinessModule().updateShare2HasRead(nemoId);
    }

    @Override
    public void updateHomeless2HasRead() {
        getBusinessModule().updateHomeless2HasRead();
    }

    @Override
    public Promotion getLatestPromotion() throws RemoteException {
        return getBusinessModule().getLatestPromotion();
    }

    @Override
    public void updatePromotion2HasRead() throws RemoteException {
         getBusinessModule().updatePromotion2HasRead();        
    }

    @Override
    public void sendSaveNetModeProvision(boolean isSaveNetModeOpen) {
        getBusinessModule().sendSaveNetModeProvision(isSaveNetModeOpen);
    }

    @Override
    public int getDeskTopBadgeCount() throws RemoteException {
        return getBusinessModule().getDeskTopBadgeCount();
    }

    @Override
    public void updateDeskTopBadge() throws RemoteException {
        getBusinessModule().updateDeskTopBadge();
    }

    @Override
    public KeyNemoEvent queryKeyEventById(long keyEventId)
            throws RemoteException {
        return getBusinessModule().queryKeyEventById(keyEventId);
    }

    @Override
    public void reportPromotion(String string, String now)
            throws RemoteException {
        getBusinessModule().reportPromotion(string, now);
    }

    @Override
    public LayerOperation queryLayerOperation() throws RemoteException {
        return getBusinessModule().queryLayerOperation();
    }

    @Override
    public void updateLayerOperation2HasRead() throws RemoteException {
        getBusinessModule().updateLayerOperation2HasRead();
    }

    @Override
    public void reportShareEvent(String shareType, String shareUrl)
            throws RemoteException {
        getBusinessModule().reportShareEvent(shareType, shareUrl);
    }

    @Override
    public void reportOperationActivity(String bizSystem,String type, String operateId)
            throws RemoteException {
        getBusinessModule().reportOperationActivity(bizSystem,type, operateId);
    }

    @Override
    public void getPushAdvertUrl(String urlId) throws RemoteException {
        getBusinessModule().getPushAdvertUrl(urlId);
    }

    @Override
    public WelcomeOperation queryWelcomeOperation() throws RemoteException {
        return getBusinessModule().queryWelcomeOperation();
    }

    @Override
    public void updateWelcomeOperation(WelcomeOperation welcomeOperation)
            throws RemoteException {
        getBusinessModule().updateWelcomeOperation(welcomeOperation);
    }

    @Override
    public VodFile queryLatestHomelessVod() throws RemoteException {
        return getBusinessModule().queryLatestHomelessVod();
    }

    @Override
    public void clientHasNewVersion() throws RemoteException {
        getBusinessModule().clientHasNewVersion();
    }
    
    @Override
    public long countUnreadFamilyAlbums() throws RemoteException {
        // The plural interface name maps onto the business module's singular
        // countUnreadFamilyAlbum.
        return  getBusinessModule().countUnreadFamilyAlbum();
    }
    
    @Override
    public void reportUpgradeEvent(String type) throws RemoteException {
        getBusinessModule().reportUpgradeEvent(type);
    }

    @Override
    public void reportVerificationCode(String biztype, String action, String promotedway, String phonenumber) throws RemoteException {
        getBusinessModule().reportVerificationCode( biztype, action, promotedway, phonenumber);
        
    }

    @Override
    public void reportAppStatus(String status) throws RemoteException {
        getBusinessModule().reportAppStatus(status);
    }

	@Override
	public boolean hasUnreadNemoNettoolAdvice(long nemoId) throws RemoteException {
		return getBusinessModule().hasUnreadNemoNettoolAdvice(nemoId);
	}

	@Override
	public void updateNemoNettoolAdvice2HasRead(long nemoId) {
		getBusinessModule().updateNemoNettoolAdvice2HasRead(nemoId);
	}

	@Override
	public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) {
		return getBusinessModule().queryUnreadNemoNettoolAdvice(nemoId);
	}

    @Override
    public void updateNewfeature() {
        getBusinessModule().updateNewfeature();
    }

    @Override
    public Map<String, String> queryNemoAvatarsByNemoNumber() throws RemoteException {
        return getBusinessModule().queryNemoAvatarsByNemoNumber();
    }

    @Override
    public Map<Long, String> queryNemoAvatarsByNemoId() throws RemoteException {
        return getBusinessModule().queryNemoAvatarsByNemoId();
    }

    @Override
    public boolean isAdminOrIsPrivacyOnlyOneNemo() throws RemoteException {
        return getBusinessModule().isAdminOrIsPrivacyOnlyOneNemo();
    }

    @Override
    public void saveDump() throws RemoteException {
        getCallModule().saveDump();
    }

	@Override
	public void broadcastLocation() throws RemoteException {
		getBusinessModule().broadcastLocation();
		
	}

	@Override
    public void requestCmrShareUrl(String data) throws RemoteException {
	    getBusinessModule().requestCmrShareUrl(data);
    }

    @Override
    public void reportCmrShare(String cmrId, String status) throws RemoteException {
        getBusinessModule().reportCmrShare(cmrId, status);
    }

	@Override
    public void createConf(String extID,CreateMeetingParam createMeetingParam) {
		getBusinessModule().createConf(extID,createMeetingParam);
    }

	@Override
    public void createTempUser(String extID,String displayName) {
		getBusinessModule().createTempUser(extID,displayName);
    }

	@Override
    public void setFloatingWindowVisiable(boolean visible) throws RemoteException {
		// The only call routed to the floating-window module; the visibility flag is passed
		// through as given.
		getFloatingWindowModule().setFloatingWindowVisiable(visible);
		
	}

	@Override
    public void callExtActivityCallback() throws RemoteException{
		// A fresh pooled Message, handed over to the container broadcast.
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_MINIMIZE;
		// The minimize notice goes to the activity proxy modules, the same route as
		// notifyDebugSettingChanged, and does not pass through the call module.
		mContainer.broadcastMessage(ModuleTag.ACTIVITY_PROXY_MODULE, msg);
	}


	@Override
    public void initLoginResponse(LoginResponse mLoginResponse) throws RemoteException {
		// The client-supplied login response is handed to the business module as is; nothing here
		// validates it.
		getBusinessModule().initLoginResponse(mLoginResponse);
	}
}
