/*
 * Holds shared Gson TypeToken constants, each capturing a full generic type such as
 * List<UserProfile>, so JSON can be parsed into typed objects despite type erasure. A token's
 * getType() is the value Gson's fromJson needs for a parameterised target. The tokens are
 * immutable and can be reused from any thread.
 */
package com.valvirex.openapi.business.rest;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import rest.data.AlbumRestData;
import rest.data.CloudMeetingRoom;
import rest.data.FriendReqData;
import rest.data.KeyNemoEvent;
import rest.data.NemoReqInfo;
import rest.data.OperationActivity;
import rest.data.Promotion;
import rest.data.UserConfig;
import rest.data.UserDevice;
import rest.data.UserProfile;
import rest.data.VodFile;
import rest.data.VodStorageSpace;

public class TypeDefine {

    /**
     * The trailing {} makes an anonymous subclass. That is how TypeToken reads the
     * List<UserProfile> argument at runtime, and the plain TypeToken constructor is not public.
     */
    public final static TypeToken<List<UserProfile>> TYPE_CONTACT_LIST = new TypeToken<List<UserProfile>>() {};

    public final static TypeToken<List<FriendReqData>> TYPE_FRIENDREQ_LIST = new TypeToken<List<FriendReqData>>() {};

    public final static TypeToken<List<NemoReqInfo>> TYPE_NEMO_LIST = new TypeToken<List<NemoReqInfo>>() {};

    public final static TypeToken<List<VodFile>> TYPE_VOD_FILE_LIST = new TypeToken<List<VodFile>>() {};

    public final static TypeToken<List<KeyNemoEvent>> TYPE_KEY_EVENT_LIST = new TypeToken<List<KeyNemoEvent>>() {};

    public final static TypeToken<List<UserDevice>> TYPE_DEVICE_LIST = new TypeToken<List<UserDevice>>() {};

    public static final TypeToken<List<CloudMeetingRoom>> TYPE_CLOUD_MEETING_ROOM_LIST = new TypeToken<List<CloudMeetingRoom>>() {};

    /**
     * Captures a single VodStorageSpace rather than a list, so it matches one JSON object and not
     * a JSON array.
     */
    public static final TypeToken<VodStorageSpace> TYPE_STORAGE_SPACE_LIST = new TypeToken<VodStorageSpace>() {};

    /**
     * Also captures a single object: one UserConfig parsed from a JSON object.
     */
    public static final TypeToken<UserConfig> TYPE_USER_CONFIG = new TypeToken<UserConfig>() {};

    /**
     * Captures List<String>, matching a JSON array of strings.
     */
    public static final TypeToken<List<String>> TYPE_STRING = new TypeToken<List<String>>() {};

    public static final TypeToken<List<AlbumRestData>> TYPE_ALBUM_LIST = new TypeToken<List<AlbumRestData>>() {};

    public static final TypeToken<List<Promotion>> TYPE_PROMOTION_LIST = new TypeToken<List<Promotion>>() {};

    public static final TypeToken<List<OperationActivity>> TYPE_OPERATION_ACTIVITY_LIST = new TypeToken<List<OperationActivity>>() {};

}
