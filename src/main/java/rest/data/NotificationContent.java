/*
 * Gives the body of a pushed event as one flat bag of fields, so a consumer reads only the getters
 * for its event type and treats the rest as defaults: 0 for each long, null for each string and
 * list. No getter copies or checks anything, so a returned list is the parsed list itself and is
 * null when its key was absent.
 */
package rest.data;

import java.util.ArrayList;
import java.util.List;

import rest.data.po.CommunityRules;
import rest.data.po.NemoCircleAuthDevice;
import rest.data.po.NemoCircleAuthUser;

/**
 * The "content" of a pushed event, parsed by Gson (field names are its JSON keys). Each event
 * type fills only the fields it needs; nemoId and nemoid are two different keys.
 */
public class NotificationContent {
    private String friendid;
    private String displayname;
    private String profilepicture;
    /**
     * Filled only from the key "nemoId"; an event that sends "nemoid" leaves this 0, so reading
     * the wrong getter gives 0 rather than an error.
     */
    private long nemoId;
    /**
     * The lower-case key; check which key the event type sends before choosing getNemoid or
     * getNemoId.
     */
    private long nemoid;
    private String nemoName;
    private String avatar;
    private long deviceId;
    private String presence;
    private long circleid;
    private long circleofnemo;
    private long memberId;
    private String memberType;
    /**
     * Declared as ArrayList rather than List, so the getter gives callers ArrayList methods; it is
     * null when the event has no rules.
     */
    private ArrayList<CommunityRules> authorityRules;
    /**
     * The four lists below split a circle change into added and removed users and nemos; any of
     * them may be null when that side is empty in the JSON.
     */
    private List<NemoCircleAuthUser> addedUsers;
    private List<NemoCircleAuthUser> removedUsers;
    private List<NemoCircleAuthDevice> addedNemos;
    private List<NemoCircleAuthDevice> removedNemos;
    private String recordid;
    private String channel;
    private long operator;
    private long count;
    /**
     * The time inside the content, separate from the timestamp of the enclosing event; 0 when the
     * event type does not send it.
     */
    private long timestamp;
    private List<AlbumItem> items;
    /**
     * Config entries as ChangeNemoConfigData.KVConfig items, in the order the JSON lists them.
     */
    private List<ChangeNemoConfigData.KVConfig> config;
    private String flowControl;
    private String adviceId;
    private String adviceType;

    public String getFriendid() {
        return friendid;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getProfilepicture() {
        return profilepicture;
    }

    public long getNemoId() {
        return nemoId;
    }

    public long getNemoid() {
        return nemoid;
    }

    public String getNemoName() {
        return nemoName;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getPresence() {
        return presence;
    }

    public long getCircleid() {
        return circleid;
    }

    public long getCircleofnemo() {
        return circleofnemo;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getMemberType() {
        return memberType;
    }

    public ArrayList<CommunityRules> getAuthorityRules() {
        return authorityRules;
    }

    public List<NemoCircleAuthUser> getAddedUsers() {
        return addedUsers;
    }

    public List<NemoCircleAuthUser> getRemovedUsers() {
        return removedUsers;
    }

    public List<NemoCircleAuthDevice> getAddedNemos() {
        return addedNemos;
    }

    public List<NemoCircleAuthDevice> getRemovedNemos() {
        return removedNemos;
    }

    public String getRecordid() {
        return recordid;
    }

    public String getChannel() {
        return channel;
    }

    public long getOperator() {
        return operator;
    }

    public long getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<AlbumItem> getItems() {
        return items;
    }

    public List<ChangeNemoConfigData.KVConfig> getConfig() {
        return config;
    }

    public String getFlowControl() {
        return flowControl;
    }

    public String getAdviceId() {
        return adviceId;
    }

    public String getAdviceType() {
        return adviceType;
    }
}
