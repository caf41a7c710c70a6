/*
 * Sends the app's REST calls through HttpConnector and reports each outcome to one RestApiListener
 * as an android.os.Message. A request method builds its URI from Uris, sets any JSON or binary
 * body and posts the request asynchronously. Its callback then fills a Message obtained up front:
 * what names the request, and arg1 holds 200 on success, the HTTP code on failure or 500 on an
 * exception. obj or the data Bundle carries the parsed result, a RestMessage error body or the
 * Exception. Calls routed through sendRequest report what as BS_COMMON_RESPONSE and put the
 * request kind in arg2.
 */
package com.valvirex.openapi.business.rest;

import android.log.LogWriter;
import android.os.Message;

import api.Msg;
import api.business.LoginParams;
import api.business.RegisterParams;
import api.types.ReportEvent;

import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;
import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.open.api.model.OpenApiConf;
import com.valvirex.open.api.model.OpenApiUser;
import com.valvirex.openapi.types.Uris;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fenneto.utils.JsonUtil;

import net.jalvovia.HttpConnector;
import net.jalvovia.request.Delete;
import net.jalvovia.request.Get;
import net.jalvovia.request.HttpRequest;
import net.jalvovia.request.Post;
import net.jalvovia.request.Put;
import net.jalvovia.response.HttpResponse;

import rest.data.AlbumRestData;
import rest.data.CloudMeetingRoom;
import rest.data.Config;
import rest.data.FriendReqData;
import rest.data.LoginResponse;
import rest.data.NemoPrivacy;
import rest.data.NemoReqInfo;
import rest.data.OperationActivity;
import rest.data.Promotion;
import rest.data.RestMessage;
import rest.data.ServerConfigResponse;
import rest.data.SimpleNemoInfo;
import rest.data.UserConfig;
import rest.data.UserDevice;
import rest.data.UserProfile;
import rest.data.VodFile;
import rest.data.VodStorageSpace;
import rest.data.po.CallUrlInfoRestData;
import rest.data.po.CommunityRules;
import rest.data.po.NemoCircleOptRestData;
import rest.data.po.NemoCircleRestData;

/**
 * Each request method obtains its own Message and captures it in an anonymous
 * HttpConnector.Callback, so concurrent requests never share a Message. In the methods that
 * report, both callback paths (onDone and onException) end with exactly one listener call. Shared
 * state across instances lives only in the static side of Uris, written by getServerConfig and
 * configUri.
 */
public class RestApiAccessor {
    /**
     * Per-instance URI builder used for most requests. The static Uris methods called elsewhere
     * (getServerConfigUri, getCallUrlInfo, checkConferencePwd, getUploadAlbumUrl and the setters)
     * need no instance.
     */
    private Uris mUris = new Uris();
    /**
     * Set only by the constructor and called from the reporting callbacks without a null check, so
     * it must be non-null before any request method runs.
     */
    private RestApiListener mListener;

    /**
     * isDelete picks both the verb and the message kind. true sends DELETE and reports
     * BS_REMOVE_VOD_PUBLIC_URL; false sends POST and reports BS_GEN_VOD_PUBLIC_URL. Both hit the
     * same URI built from vodFileId and operatorId, and favoriteId is never sent, only echoed
     * back.
     */
    public void requestGenVodPublicUrl(final long favoriteId, final long vodFileId, long operatorId, final boolean isDelete) {
        LogWriter.debug("RestApiAccessor, requestGenVodPublicUrl, vodFileId:" + vodFileId);
        // Obtained before the request so the callback can capture it as a final local and fill it
        // later. Message.obtain hands back a pooled instance with its fields cleared, so unset
        // arg1, arg2 and obj read as 0, 0 and null.
        final Message message = Message.obtain();
        if (isDelete) {
            message.what = Msg.Business.BS_REMOVE_VOD_PUBLIC_URL;
        } else {
            message.what = Msg.Business.BS_GEN_VOD_PUBLIC_URL;
        }

        URI uri = mUris.genVodPublicUrl(vodFileId, operatorId);
        HttpRequest request;
        if (isDelete) {
            request = new Delete(uri);
        } else {
            request = new Post(uri);
        }

        HttpConnector.postExecute(request, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    // Only creation reads the body: the reply bytes become the public URL text,
                    // using the platform default charset. A successful removal carries just the
                    // two ids below.
                    if (!isDelete) {
                        String publicUrl = new String(buf.array());
                        message.getData().putString("publicUrl", publicUrl);
                    }
                    // Both ids go in the Bundle on either verb, so the listener can match the
                    // result to its favorite and file without remembering the request.
                    message.getData().putLong("vodFileId", vodFileId);
                    message.getData().putLong("favoriteId", favoriteId);

                } else {

                    // Failure keeps the server's status in arg1 and parses the error body as a
                    // RestMessage into obj. Most methods below repeat this pattern.
                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                // An exception reuses 500, the same value an HTTP 500 reply would put in arg1. The
                // listener can tell them apart only by obj holding an Exception rather than a
                // RestMessage.
                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);

            }
        });
    }

    /**
     * Single sink for every reporting request. An implementation routes on what, or on arg2 when
     * what is BS_COMMON_RESPONSE, then reads arg1 for the outcome.
     */
    public interface RestApiListener {
        public void onRestApiResult(Message message);
    }

    /**
     * RestApiAccessor constructor
     *
     * @param listener
     */
    public RestApiAccessor(RestApiListener listener) {
        mListener = listener;
    }
    /**
     * Sets the AppID header from ValvirexOpenAPIImpl.wrappedAppID, replacing any earlier AppID
     * value. Only these requests carry it: login, reportEvent(ReportEvent), getCallUrlInfo,
     * checkConferencePwd, requestCreateConf and requestCreateUser.
     */
    private void addOpenAPIFlag2HttpHeader(HttpRequest request) {
        // Works on the request's existing header map, so headers already set stay in place and
        // only an earlier AppID value is overwritten.
        Map<String, String> headers = request.getHeaders();
        headers.put("AppID",
                ValvirexOpenAPIImpl.wrappedAppID);
        request.setHeaders(headers);
    }
    public void reportEvent(ReportEvent event) {
        // Posts one event as JSON with the AppID header. Unlike the other methods, arg1 gets one
        // of the BS_RESTAPI_RESPONSE_* codes rather than an HTTP status, and the reply body is
        // never parsed.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_CDR_RESULT;
        // Every event reports the same what, BS_CDR_RESULT, so the event id in arg2 is the only
        // way the listener can tell which report a result belongs to.
        message.arg2 = event.getId();
        LogWriter.info("RestApiAccessor.CDRReport, id=" + message.arg2);
        URI uri = mUris.getEvent();
        Post post = new Post(uri);
        addOpenAPIFlag2HttpHeader(post);
        post.setData(JsonUtil.toJson(event));
        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = Msg.Business.BS_RESTAPI_RESPONSE_SUCCESS;
                    LogWriter.info("RestApiAccessor.CDRReport, onSuccess " + message.arg2);
                } else {
                    message.arg1 = Msg.Business.BS_RESTAPI_RESPONSE_FAIL;
                    LogWriter.warn("RestApiAccessor.CDRReport, onFail " + message.arg2);
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                // The exception is kept only as its toString text in the Bundle under "exception".
                // obj stays null here, unlike the 500 path elsewhere where obj holds the Exception
                // itself.
                message.arg1 = Msg.Business.BS_RESTAPI_RESPONSE_EXCEPTION;
                message.getData().putString("exception", e.toString());
                LogWriter.error("RestApiAccessor.CDRReport, onException:" + e.toString());
                mListener.onRestApiResult(message);
            }
        });


    }

    /**
     * Posts a caller-built string to the same event URI with no AppID header and no callback. The
     * listener therefore never hears of this request's outcome.
     */
    public void reportEvent(String reportInfo) {
        URI uri = mUris.getEvent();
        Post post = new Post(uri);
        post.setData(reportInfo);

        HttpConnector.postExecute(post, null);

    }

    /**
     * Sends the prepared login JSON as a PUT with the AppID header. The reply is not applied to
     * Uris here; configUri does that step when handed the resulting LoginResponse.
     */
    public void login(final LoginParams params) {
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_LOGIN_RESPONSE;

        URI uri = mUris.getLogin();
        String jsonReq = params.getLoginRequestJson();
        Put put = new Put(uri);
        addOpenAPIFlag2HttpHeader(put);
        put.setData(jsonReq);

        HttpConnector.postExecute(put, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                LogWriter.info("login onDone:", resp.toString());
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    LoginResponse res = JsonUtil.toObject(buf, LoginResponse.class);
                    // Copies the caller's identity onto the parsed reply so it reaches the
                    // listener with the result. This is why params is captured as final.
                    res.setIndentity(params.getIndentity());
                    message.obj = res;
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.info("DatabaseAccessor login onException", e);
                // Same 500-plus-Exception shape as the other methods, even though the log line is
                // written at info level.
                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }

    public void getServerConfig() {
        // Needs no per-instance Uris state, since the URI comes from a static method.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_SERVER_CONFIG_RESPONSE;
        URI uri = Uris.getServerConfigUri();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;

                    ServerConfigResponse serverConfig = JsonUtil.
                            toObject(buf, ServerConfigResponse.class);
                    // The configuration is stored into Uris's static state before the listener is
                    // called, so it is already in place when the listener handles the message. obj
                    // also carries it for the listener.
                    Uris.setServerConfig(serverConfig);
                    message.obj = serverConfig;
                    LogWriter.info("RestApiAccessor.getServerConfig, onSuccess: " + serverConfig);

                } else {
                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                    LogWriter.warn("RestApiAccessor.getServerConfig, onFail");

                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }


    /**
     * sync Contact
     */
    public void syncContact() {
        // On success the parsed ArrayList<UserProfile> goes into the data Bundle under
        // "business.response.list.data" and obj stays null. The other list sync methods reuse this
        // key, so what is the only thing distinguishing them.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_CONTACT_RESPONSE;

        URI uri = mUris.getContactList();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<UserProfile> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_CONTACT_LIST.getType());
                    // Unlike its sibling list methods, this has no null check, so whatever
                    // JsonUtil returns is stored under the key.
                    message.getData().putParcelableArrayList("business.response.list.data", res);
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    /**
     * sync Contacts requested
     */
    public void syncContactsRequested() {
        // Parses the reply as FriendReqData items. A null parse leaves the Bundle without the key,
        // while an empty list is stored as is.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_CONTACT_REQUESTED_RESPONSE;

        URI uri = mUris.getContactRequestedList();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                LogWriter.info("syncContactsRequested onDone:" + resp);

                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<FriendReqData> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_FRIENDREQ_LIST.getType());
                    if (res != null) message.getData().putParcelableArrayList("business.response.list.data", res);
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    /**
     * sync nemos requested
     */
    public void syncNemosRequested() {
        // Same shape as syncContactsRequested but parses NemoReqInfo items and reports
        // BS_NEMO_REQUESTED_RESPONSE.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_NEMO_REQUESTED_RESPONSE;

        URI uri = mUris.getNemoRequestedList();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                LogWriter.info("syncNemosRequested onDone:" + resp);

                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<NemoReqInfo> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_NEMO_LIST.getType());
                    if (res != null) message.getData().putParcelableArrayList("business.response.list.data", res);
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }

    /**
     * sync friend invitation
     */
    public void syncFriendInvitation() {
        // Reads the same FriendReqData type under the same Bundle key as syncContactsRequested.
        // The listener separates the two only by what, BS_SYNC_INVITE_FRIEND_RESPONSE here.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_SYNC_INVITE_FRIEND_RESPONSE;

        URI uri = mUris.getGetFriendInvitation();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                LogWriter.info("syncContactsRequested onDone:" + resp);

                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<FriendReqData> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_FRIENDREQ_LIST.getType());
                    if (res != null) message.getData().putParcelableArrayList("business.response.list.data", res);
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    /**
     * sync Vod storage space
     */
    public void syncVodStorageSpace() {
        // Parses a single VodStorageSpace, not a list, and passes it as obj.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_SYNC_VODSTORAGE_SPACE;

        URI uri = mUris.getVodStorageSpace();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    VodStorageSpace res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_STORAGE_SPACE_LIST.getType());
                    // Every sync stamps the fixed id 1 on the result, so all results carry one
                    // identity rather than a server-given one.
                    res.setId(1L);
                    message.obj = res;
                } else {

                    // Only arg1 is set on failure. The error body is not parsed, so obj stays null
                    // instead of holding a RestMessage.
                    message.arg1 = resp.getCode();

                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    /**
     * sync devices list
     */
    public void syncDevicesList() {
        // Reports BS_DEVICE_SEEN_RESPONSE with the parsed UserDevice list under the shared Bundle
        // key.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_DEVICE_SEEN_RESPONSE;

        URI uri = mUris.getDevicesList();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<UserDevice> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_DEVICE_LIST.getType());
                    if (res != null) {
                        message.getData().putParcelableArrayList("business.response.list.data", res);
                        // The raw body text is logged only when parsing produced a list.
                        LogWriter.info("sdsl", new String(buf.array()));
                    }
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;

                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }

    /**
     * sync cmr list
     */
    public void syncCmrList() {
        // Parses CloudMeetingRoom items from the cloud meeting room list URI. A null parse leaves
        // the key out.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_CMR_RESPONSE;

        URI uri = mUris.getCloudMettingRoomsList();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<CloudMeetingRoom> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_CLOUD_MEETING_ROOM_LIST.getType());
                    if (res != null) message.getData().putParcelableArrayList("business.response.list.data", res);
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;

                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    /**
     * Get Album fileList
     */
    public void syncAlbum(final long nemoId) {
        // Unlike the Bundle-based list methods, the album list itself goes in obj, and arg2 names
        // the nemo it belongs to.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_NEMO_ALBUM_LOADED;

        URI uri = mUris.getAlbumList(nemoId);
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<AlbumRestData> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_ALBUM_LIST.getType());
                    message.obj = res;
                    // The cast keeps only the low 32 bits: nemoId 4294967297 (2^32 + 1) arrives as
                    // arg2 = 1. arg2 is set only on success, so failures leave it 0.
                    message.arg2 = (int) nemoId;
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                LogWriter.info("ai sa rp : " + nemoId);
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }


    /**
     * Delete Album from Nemo
     *
     * @param nemoId
     */
    public void deleteAlbumFromNemo(final long nemoId, final String recordId, long operatorId) {
        // nemoId and operatorId go only into the DELETE URI. On success the listener gets recordId
        // back as obj to identify the removed entry.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_DELETE_ALBUM_FROM_NEMO;
        URI uri = mUris.getDeleteAlbumFromNemo(nemoId, recordId, operatorId);
        HttpConnector.postExecute(new Delete(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    message.obj = recordId;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;

                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    /**
     * get url by urlId
     *
     * @param urlId
     */
    public void getAdvertUrl(final String urlId) {
        // The reply is read as plain text, not JSON, and passed as a String in obj. getTmpKey, by
        // contrast, parses its reply as a JSON string.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_GET_ADVERT_URL_RESPONSE;
        URI uri = mUris.getAdvertUrl(urlId);
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                ByteBuffer buf = response.getData();
                LogWriter.info("DatabaseAccessor onDone:", response.toString());
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    String sk = new String(buf.array());
                    message.obj = sk;
                } else {

                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    /**
     * get call url info
     *
     * @param number
     */
    public void getCallUrlInfo(final String number) {
        // Uses the static Uris.getCallUrlInfo and adds the AppID header, as only a few methods
        // here do.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_QUERY_NUMBER_RESPONSE;
        URI uri = Uris.getCallUrlInfo(number);
        Get get = new Get(uri);
        addOpenAPIFlag2HttpHeader(get);
        HttpConnector.postExecute(get, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    CallUrlInfoRestData restData = JsonUtil.toObject(buf, CallUrlInfoRestData.class);
                    // The dialed number is copied into the parsed result so the listener receives
                    // it alongside the call URL info.
                    restData.setDialNumber(number);
                    message.obj = restData;
                } else {
                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }

                LogWriter.info("getCallUrlInfo: number = " + number);
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    /**
     * check conference paswword
     *
     * @param number
     */
    public void checkConferencePwd(final String number, String pwd) {
        // Number and password are sent as a JSON body in a PUT with the AppID header. The static
        // Uris.checkConferencePwd also builds the URI from both values.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_CHECK_NUMBER_PWD_RESPONSE;

        Map<String, String> arg = new HashMap<String, String>();
        arg.put("number", number);
        arg.put("passwd", pwd);

        String argString = JsonUtil.toJson(arg);

        URI uri = Uris.checkConferencePwd(number, pwd);
        Put post = new Put(uri);
        addOpenAPIFlag2HttpHeader(post);
        post.setData(argString);

        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                } else {
                    // Any non-success status is reported as 402 with no obj, whatever the server
                    // returned. For example, a server 404 gives arg1 402, so the listener sees
                    // only pass or fail.
                    message.arg1 = 402;

                }

                LogWriter.info("checkConferencePwd: number = " + number);
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }


    /**
     * Get nemoCircle
     */
    public void syncNemoCircle(final long nemoId) {
        // Parses one NemoCircleRestData into obj. updateNemoCircle writes to this same
        // getNemoCircle URI with PUT.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_NEMO_CIRCLE_LOADED;
        URI uri = mUris.getNemoCircle(nemoId);
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    NemoCircleRestData restData = JsonUtil.toObject(buf, NemoCircleRestData.class);
                    message.obj = restData;
                } else {
                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                // Logs the nemo id after either outcome, just before the listener call.
                LogWriter.info("ai snc rp : " + nemoId);
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    public String decode(ByteBuffer buffer) {
        // Decodes the buffer's remaining bytes, from position to limit, as UTF-8 and leaves its
        // position at the limit. A fresh decoder reports malformed or unmappable input as an error
        // by default. Such input, like any other exception here, prints the stack trace and
        // returns "".
        CharBuffer charBuffer = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            charBuffer = decoder.decode(buffer);
            return charBuffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }


    /**
     * Get Favorities fileList
     *
     * @param nemoId
     */
    public void syncFavoriteFiles(final long nemoId) {
        // GET on the favorites URI for nemoId. requestFavorities POSTs and updateFavoriteName PUTs
        // to the same URI, so the three share one resource path.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_RECORDING_FILE_RESPONSE;
        URI uri = mUris.getFavoritiesUri(nemoId);
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<VodFile> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_VOD_FILE_LIST.getType());
                    if (res != null) {
                        message.getData().putParcelableArrayList("business.response.list.data", res);
                    }
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                LogWriter.info("ai srf rp : " + nemoId);
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    /**
     * Get Nemo key events
     */
    public void syncNemoKeyEvents() {
        final Message message = Message.obtain();
        // The reply is a list of strings, stored with putStringArrayList under the shared list key
        // rather than as parcelables.
        message.what = Msg.Business.SYNC_NEMO_KEY_EVENTS_RESP;

        URI uri = mUris.getKeyEvents();
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<String> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_STRING.getType());
                    if (res != null) {
                        message.getData().putStringArrayList("business.response.list.data", res);
                    }
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    /**
     * sync user config
     */
    public void syncUserConfig() {
        // Follows syncVodStorageSpace: the parsed UserConfig gets the fixed id 1 and goes in obj,
        // and a failure sets only arg1, leaving obj null.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_QUERY_USER_CONFIG_RESPONSE;

        URI uri = mUris.getGetUserConfig();

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    UserConfig res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_USER_CONFIG.getType());
                    res.setId(1L);
                    message.obj = res;
                } else {

                    message.arg1 = resp.getCode();

                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    /**
     * send push notification token
     *
     * @param token
     */
    public void sendPushNotificationToken(String token, long deviceId) {
        // Token and deviceId travel in the URI and the POST has no body. Through sendRequest, the
        // result is reported as BS_COMMON_RESPONSE with arg2 set to
        // BS_REGISTER_PUSH_NOTIFICATION_RESPONSE, and obj stays null on success.
        LogWriter.debug("RestApiAccessor, sendPushNotificationToken");
        URI uri = mUris.getSendPushNotificationToken(token, deviceId);
        Post post = new Post(uri);
        sendRequest(post, Msg.Business.BS_REGISTER_PUSH_NOTIFICATION_RESPONSE, null);


    }


    /**
     * send activation code
     *
     * @param phoneNumber
     * @param deviceSn
     */
    public void sendActivationCode(String phoneNumber,
                                   String deviceSn, String channel) {
        // The JSON body holds "phone" and "deviceSn", while channel only selects the URI. The
        // result comes back through sendRequest under arg2 BS_SEND_ACTIVATION_CODE_RESPONSE.
        LogWriter.debug("RestApiAccessor, sendActivationCode, phoneNumber:" + phoneNumber
                + "deviceSn:" + deviceSn);

        Map<String, String> arg = new HashMap<String, String>();
        arg.put("phone", phoneNumber);
        arg.put("deviceSn", deviceSn);

        String argString = JsonUtil.toJson(arg);

        URI uri = mUris.getVerificationCodeForRegister(channel);

        Post post = new Post(uri);

        post.setData(argString);

        sendRequest(post, Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE, null);
    }


    /**
     * send activation code for resetting password
     *
     * @param phoneNumber
     * @param deviceSn
     */
    public void sendActivationCodeForResetPwd(String phoneNumber,
                                              String deviceSn, String channel) {
        // Same body as sendActivationCode but a different URI and a different arg2,
        // BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE, so the listener can tell the two flows
        // apart.
        LogWriter.debug("RestApiAccessor, sendActivationCodeForResetPwd,"
                + " phoneNumber:" + phoneNumber + ", deviceSn:" + deviceSn);

        Map<String, String> arg = new HashMap<String, String>();
        arg.put("phone", phoneNumber);
        arg.put("deviceSn", deviceSn);

        String argString = JsonUtil.toJson(arg);

        URI uri = mUris.getVerificationCodeForResetPwd(channel);

        Post post = new Post(uri);

        post.setData(argString);

        sendRequest(post, Msg.Business.BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE, null);
    }


    /**
     * check activation code
     *
     * @param phone
     * @param code
     */
    public void checkVerificationCode(String phone, String code) {

        // Phone and code both go in the GET URI and nothing is sent as a body. Success reports obj
        // null, so only arg1 matters.
        LogWriter.debug("RestApiAccessor, checkVerificationCode, phone:" + phone);

        URI uri = mUris.checkVerificationCode(phone, code);

        sendRequest(new Get(uri), Msg.Business.BS_CHECK_ACTIVATION_CODE_RESPONSE, null);
    }


    /**
     * register user account
     *
     * @param params
     */
    public void register(RegisterParams params) {
        // The body is serialized by RegisterParams itself. This class adds nothing to it and does
        // not parse the reply on success.
        String regRequest = params.toRegisterParamsJson();

        URI uri = mUris.getRegister();

        Post post = new Post(uri);
        post.setData(regRequest);
        sendRequest(post, Msg.Business.BS_REGISTRATION_RESPONSE, null);

    }

    /**
     * invite friend
     *
     * @param friendUserId
     * @param nemoIds
     */
    public void inviteFriend(String friendUserId, long[] nemoIds, NemoPrivacy rules) {

        LogWriter.debug("RestApiAccessor, inviteFriend, friendUserId:"
                + friendUserId + ", nemoIds:" + nemoIds);

        // "identifier" is the friend's id as a string, "nemos" the array of nemo ids, and
        // "authorityRules" is added only when rules is non-null.
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("identifier", friendUserId);
        arg.put("nemos", nemoIds);
        if (rules != null) {
            arg.put("authorityRules", rules);
        }

        String argString = JsonUtil.toJson(arg);

        URI uri = mUris.getInviteFriend();

        Post post = new Post(uri);
        post.setData(argString);
        sendRequest(post, Msg.Business.BS_INVITE_FRIEND_RESPONSE, null);


    }

    public void addFriend(long friendUserId, String stringMessage,
                          long[] nemoIds, NemoPrivacy rules) {

        // The friend id travels in the URI. The body carries the message, the nemo id array and,
        // when given, the rules.
        LogWriter.debug("RestApiAccessor, addFriend, friendUserId:" + friendUserId
                + ", nemoIds:" + nemoIds);

        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("message", stringMessage);
        arg.put("nemos", nemoIds);

        if (rules != null) {
            arg.put("authorityRules", rules);
        }

        String argString = JsonUtil.toJson(arg);

        URI uri = mUris.getAddFriend(friendUserId);

        Post post = new Post(uri);
        post.setData(argString);
        sendRequest(post, Msg.Business.BS_ADD_FRIEND_RESPONSE, null);


    }

    public void changePassword(String oldPwd, String newPwd, String account) {
        // The old password goes under "password". changePasswordReset uses the same URI and verb
        // but sends "verificationCode" in its place and reports BS_RESET_PWD_RESPONSE.
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("account", account);
        arg.put("password", oldPwd);
        arg.put("newPassword", newPwd);
        String argString = JsonUtil.toJson(arg);
        URI uri = mUris.getSetPassword();
        Put put = new Put(uri);
        put.setData(argString);
        sendRequest(put, Msg.Business.BS_CHANGE_PWD_RESPONSE, null);

    }

    public void changePasswordReset(String account, String verificationCode, String newPwd) {
        // Lets an account set a new password with a verification code instead of the old password,
        // through the same getSetPassword PUT.
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("account", account);
        arg.put("verificationCode", verificationCode);
        arg.put("newPassword", newPwd);
        String argString = JsonUtil.toJson(arg);
        URI uri = mUris.getSetPassword();
        Put put = new Put(uri);
        put.setData(argString);
        sendRequest(put, Msg.Business.BS_RESET_PWD_RESPONSE, null);

    }


    /**
     * request favorities
     *
     * @param nemoId
     * @param fid
     * @param displayName
     */
    public void requestFavorities(final long nemoId, final long fid,
                                  final String displayName, final boolean openToCircle) {
        // POSTs fileId, displayName and openToCircle to the favorites URI of nemoId.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_SET_FAVORITY_RESPONSE;

        URI uri = mUris.getFavoritiesUri(nemoId);
        Post post = new Post(uri);
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("fileId", fid);
        arg.put("displayName", displayName);
        arg.put("openToCircle", openToCircle);
        String argString = JsonUtil.toJson(arg);
        post.setData(argString);
        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    // The success body is the new favorite id as a JSON number. It is stored with
                    // the echoed fileId, displayName and openToCircle so the listener has the full
                    // entry without keeping request state.
                    long favoriteId = JsonUtil.toObject(buf, Long.class);
                    message.arg1 = 200;
                    message.getData().putLong("fileId", fid);
                    message.getData().putLong("favoriteId", favoriteId);
                    message.getData().putString("displayName", displayName);
                    message.getData().putBoolean("openToCircle", openToCircle);
                } else {

                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    /**
     * Update favorite name
     *
     * @param nemoId
     * @param fileId
     * @param displayName
     */
    public void updateFavoriteName(final long nemoId, final long fileId, final String displayName) {
        // PUTs to the same favorites URI used by requestFavorities. The body repeats nemoId beside
        // fileId and the new name, and success echoes all three in the Bundle.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_UPDATE_FAVO_NAME;

        URI uri = mUris.getFavoritiesUri(nemoId);
        Put put = new Put(uri);

        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("fileId", fileId);
        arg.put("nemoId", nemoId);
        arg.put("displayName", displayName);
        String argString = JsonUtil.toJson(arg);


        put.setData(argString);
        HttpConnector.postExecute(put, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;

                    message.getData().putLong("fileId", fileId);
                    message.getData().putLong("nemoId", nemoId);
                    message.getData().putString("displayName", displayName);
                } else {

                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }


            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    /**
     * query user data
     *
     * @param identifier
     */
    public void queryUser(String identifier) {
        // The identifier goes in the URI. On success obj is the parsed UserProfile; otherwise it
        // is the RestMessage.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_QUERY_USER_RESPONSE;


        URI uri = mUris.getQueryUser(identifier);

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                LogWriter.info("queryUser onDone, response code:" + response.getCode());

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;

                    UserProfile responseData = JsonUtil.toObject(buf,
                            UserProfile.class);

                    message.obj = responseData;
                } else {

                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    /**
     * send a http request
     *
     * @param request   http request
     * @param resultMsg result of this request is used by callback
     * @param resultType the expected result type
     * @param obj   if resultType is null, then result sent to callback on success is obj
     * @return always null
     */
    public <T> T sendRequest(HttpRequest request,
                             final int resultMsg, final Class<T> resultType,
                             final Object obj) {
        final Message message = Message.obtain();
        // While what is the shared BS_COMMON_RESPONSE, the caller's request kind sits in arg2.
        // Listeners must route these messages by arg2, unlike the messages from the dedicated
        // methods.
        message.what = Msg.Business.BS_COMMON_RESPONSE;
        message.arg2 = resultMsg;

        HttpConnector.postExecute(request, new HttpConnector.Callback() {
            @Override
            public void onDone(final HttpResponse response) {


                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;

                    // Success picks obj in this order. A String resultType gives the raw body
                    // text, any other resultType parses JSON into that class, and a null
                    // resultType uses obj when given; with both null, obj stays null. Example:
                    // removeMetadata passes a null type and metadataId 42, so obj is the Long 42.
                    if (resultType != null) {
                        if (resultType == String.class) {
                            String responseData = new String(response.getData().array());
                            message.obj = responseData;
                        } else {
                            T responseData = JsonUtil.toObject(response.getData(), resultType);
                            message.obj = responseData;
                        }

                    } else if (obj != null) {
                        message.obj = obj;
                    }
                } else {

                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }


            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);
                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });


        return null;

    }


    public <T> T sendRequest(HttpRequest request, final int resultMsg, final Class<T> resultType) {
        // Overload with no fallback object. Each caller of it in this class passes a null
        // resultType, so their successes carry obj null.
        return sendRequest(request, resultMsg, resultType, null);
    }


    /**
     * bind device
     *
     * @param devId
     * @param deviceSn
     */
    public void doBindDevice(long devId, String deviceSn) {
        // Both device id and serial number travel in the GET URI. The result arrives under arg2
        // BS_BIND_DEVICE_RESPONSE.
        LogWriter.debug("RestApiAccessor, doBindDevice, deviceId:" + devId
                + " ,deviceSn:" + deviceSn);

        URI uri = mUris.getBindDevice(devId, deviceSn);

        sendRequest(new Get(uri), Msg.Business.BS_BIND_DEVICE_RESPONSE, null);
    }


    public void removeMetadata(long metadataId) {
        // Uses the four-argument sendRequest so the boxed metadataId comes back as obj on success,
        // identifying what was deleted.
        LogWriter.debug("RestApiAccessor, removeMetadata, metadataId:" + metadataId);

        URI uri = mUris.getRemoveMetadata(metadataId);

        sendRequest(new Delete(uri), Msg.Business.BS_REMOVE_METADATA, null, metadataId);
    }


    /**
     * bind device by code
     *
     * @param deviceCode
     */
    public void doBindDeviceByCode(String deviceCode, long devId, String deviceSn) {
        LogWriter.debug("RestApiAccessor, doBindDeviceByCode, deviceCode:" + deviceCode
                + "deviceSn:" + deviceSn);


        // Every value is sent as a JSON string. devId is turned into text by concatenation, so 123
        // becomes "123".
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("bindCode", deviceCode);
        arg.put("deviceSn", deviceSn);
        arg.put("deviceId", devId + "");
        String argString = JsonUtil.toJson(arg);


        URI uri = mUris.getBindDeviceByCode();

        Post post = new Post(uri);
        post.setData(argString);


        sendRequest(post, Msg.Business.BS_BIND_DEVICE_BY_CODE_RESPONSE, null);
    }

    public void doAddOrBindNemoByCode(String code, long devId, final String mobileSn, final boolean isCheckVirtualNemo) {
        // Sends code, mobileSn, deviceId and a virtual-nemo flag, then accepts either of two reply
        // shapes in onDone.
        LogWriter.debug("RestApiAccessor, doAddOrBindNemoByCode, code:" + code
                + "deviceId:" + devId + "mobileSn:" + mobileSn);
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE;

        Map<String, String> arg = new HashMap<String, String>();
        arg.put("code", code);
        arg.put("mobileSn", mobileSn);
        arg.put("deviceId", devId + "");
        // The flag is the string "true" or "false", not a JSON boolean.
        arg.put("checkVirtualNemo", isCheckVirtualNemo ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        String argString = JsonUtil.toJson(arg);


        URI uri = mUris.getAddOrBindNemoByCode();

        Post post = new Post(uri);
        post.setData(argString);

        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                LogWriter.info("doAddOrBindNemoByCode onDone, response code:"
                        + response.getCode() + ", " + isCheckVirtualNemo);

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    List<UserDevice> udList = null;
                    if (isCheckVirtualNemo) {
                        // With the flag set, the reply is first tried as a UserDevice list;
                        // success sets obj to the list and arg2 to
                        // BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE. The catch casts to Buffer so the
                        // call binds to Buffer.rewind(), which exists on every Java version, not
                        // the ByteBuffer override added later.
                        try {
                            udList = JsonUtil.toObject(buf, new TypeToken<List<UserDevice>>() {
                            }.getType());
                            message.obj = udList;
                            message.arg2 = Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE;
                        } catch (Exception e) {
                            // rewind so the buffer can be parsed again as SimpleNemoInfo
                            ((Buffer) buf).rewind();
                            LogWriter.error("failed to converto to List<UserDevice>", e);
                        }

                    }
                    // Runs when no list was parsed or it was empty, and reads a SimpleNemoInfo
                    // instead. A non-empty admin makes obj that info with arg2 untouched;
                    // otherwise obj becomes Integer 0 and arg2 is set. If a list parsed empty,
                    // arg2 already holds the code even when obj becomes the info.
                    if (udList == null || udList.size() == 0) {
                        SimpleNemoInfo responseData = JsonUtil.toObject(buf, SimpleNemoInfo.class);
                        if (responseData.getAdmin() != null && !responseData.getAdmin().equals("")) {
                            message.obj = responseData;
                        } else {
                            message.obj = new Integer(0);
                            message.arg2 = Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE;
                        }
                    }
                } else {

                    message.arg1 = response.getCode();
                    // The error body is parsed straight from response.getData() rather than the
                    // buf local; both refer to the same reply data.
                    RestMessage msg = JsonUtil.toObject(response.getData(), RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }


    /**
     * update nemo name
     *
     * @param nemoName
     * @param nemoId
     */
    public void updateNemoName(final String nemoName, final long nemoId) {
        LogWriter.debug("RestApiAccessor, updateNemoName, nemoName:" + nemoName
                + ", nemoId:" + nemoId);
        final Message message = Message.obtain();
        // PUTs {"displayName": nemoName} to the nemo's URI. Success echoes nemoId and nemoName in
        // the Bundle rather than reading the reply.
        message.what = Msg.Business.BS_UPDATE_NEMO_NAME;

        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("displayName", nemoName);
        String argString = JsonUtil.toJson(arg);


        URI uri = mUris.getUpdateNemoName(nemoId);

        Put put = new Put(uri);

        put.setData(argString);

        HttpConnector.postExecute(put, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                if (response.isSuccess()) {
                    message.arg1 = 200;
                    message.getData().putLong("nemoId", nemoId);
                    message.getData().putString("nemoName", nemoName);
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(response.getData(), RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });


    }

    /**
     * unbind device
     *
     * @param deviceId
     * @param deviceSn
     */
    public void doUnBindDevice(final long deviceId, String deviceSn) {
        LogWriter.debug("RestApiAccessor, doBindDevice, deviceId:" + deviceId
                + ", deviceSn:" + deviceSn);
        // Only deviceSn goes into the URI. deviceId is never sent and only returns as the boxed
        // obj on success.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_UNBIND_DEVICE_RESPONSE;

        URI uri = mUris.getUnBindDevice(deviceSn);
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                if (response.isSuccess()) {
                    message.arg1 = 200;
                    message.obj = deviceId;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(response.getData(), RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });


    }


    /**
     * exit circle
     *
     * @param deviceId
     */
    public void doExitCircle(final long deviceId) {
        // DELETE on the circle URI for deviceId. On success the same id comes back as obj.
        LogWriter.debug("RestApiAccessor, doExitCircle, deviceId:" + deviceId);

        final Message message = Message.obtain();
        message.what = Msg.Business.BS_EXIT_CIRCLE_RESPONSE;

        URI uri = mUris.getExitCircle(deviceId);

        HttpConnector.postExecute(new Delete(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                if (response.isSuccess()) {
                    message.arg1 = 200;
                    message.obj = deviceId;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(response.getData(), RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }


    /**
     * remove friend
     *
     * @param friendUserId
     */
    public void doRemoveFriend(final long friendUserId) {
        // DELETE on the friend URI. On success the friend's id comes back as obj, boxed as a Long.
        LogWriter.debug("RestApiAccessor, doRemoveFriend, friendUserId:" + friendUserId);
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_REMOVE_FRIEND_RESPONSE;

        URI uri = mUris.getRemoveFriend(friendUserId);

        HttpConnector.postExecute(new Delete(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                if (response.isSuccess()) {
                    message.arg1 = 200;
                    message.obj = friendUserId;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(response.getData(), RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    public void updateDisplayName(final String newDisplayName) {
        LogWriter.debug("RestApiAccessor, updateDisplayName, newDisplayName:" + newDisplayName);
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE;
        // The body is built as a one-element set under "fields", holding a map with "name" set to
        // "displayName" and "value" set to the new name. Success returns the new name as obj.
        Map<String, Set<Map<String, String>>> arg = new HashMap<String, Set<Map<String, String>>>();
        Set<Map<String, String>> fields = new HashSet<Map<String, String>>();
        Map<String, String> displayName = new HashMap<String, String>();
        displayName.put("name", "displayName");
        displayName.put("value", newDisplayName);
        fields.add(displayName);

        arg.put("fields", fields);

        String argString = JsonUtil.toJson(arg);


        URI uri = mUris.getSetUserProfile();

        Put put = new Put(uri);

        put.setData(argString);

        HttpConnector.postExecute(put, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                if (response.isSuccess()) {
                    message.arg1 = 200;
                    message.obj = newDisplayName;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(response.getData(), RestMessage.class);
                    message.obj = msg;

                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    public void updateUserDeviceConfig(final Config config) {
        // Sends only the two notification settings, with config's id choosing the URI. On success
        // the whole Config object the caller passed is returned as obj.
        LogWriter.debug("RestApiAccessor, updateUserDeviceConfig, observerNotify:" + config.getReceiveWatchNemoNotification()
                + " callNotify: " + config.getReceiveCallNemoNotification());
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE;

        Map<String, String> arg = new HashMap<String, String>();
        arg.put("receiveCallNemoNotification", config.getReceiveCallNemoNotification());
        arg.put("receiveWatchNemoNotification", config.getReceiveWatchNemoNotification());

        String argString = JsonUtil.toJson(arg);


        URI uri = mUris.getUserDeviceConfig(config.getId());

        Put put = new Put(uri);

        put.setData(argString);

        HttpConnector.postExecute(put, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                if (response.isSuccess()) {
                    message.arg1 = 200;
                    message.obj = config;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(response.getData(), RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }


    public void uploadProfilePicture(byte[] picture) {
        // Sends the picture's raw bytes with a Content-Type of image/png, set directly on the
        // header map. The reply text is the stored picture's URL, returned as obj.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE;

        URI uri = mUris.getProfilePicture();
        Post post = new Post(uri);
        post.getHeaders().put("Content-Type", "image/png");
        post.setData(picture);

        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    String pictureUrl = new String(buf.array());
                    message.obj = pictureUrl;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    public void uploadNemoAvatar(final long nemoId, byte[] picture) {
        // Same raw PNG upload as uploadProfilePicture, but the returned URL goes in the Bundle
        // under "avatar" next to nemoId instead of in obj.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE;

        URI uri = mUris.getUploadNemoAvatar(nemoId);
        Post post = new Post(uri);
        post.getHeaders().put("Content-Type", "image/png");
        post.setData(picture);

        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    String pictureUrl = new String(buf.array());
                    message.getData().putLong("nemoId", nemoId);
                    message.getData().putString("avatar", pictureUrl);
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }


    /**
     * agree friend request
     *
     * @param friendUserId
     * @param nemoIds
     */
    public void agreeFriendReq(String friendUserId, long[] nemoIds) {
        LogWriter.debug("RestApiAccessor, agreeFriendReq, friendUserId:"
                + friendUserId + ", nemoIds:" + nemoIds);
        // Only "nemos" goes in the body; the friend's id is in the URI. The result comes back
        // through sendRequest with arg2 BS_AGREE_FRIEND_RESPONSE.
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("nemos", nemoIds);
        String argString = JsonUtil.toJson(arg);
        URI uri = mUris.getAgreeFriendReq(friendUserId);
        Post post = new Post(uri);
        post.setData(argString);
        sendRequest(post, Msg.Business.BS_AGREE_FRIEND_RESPONSE, null);

    }

    /**
     * agree invite
     *
     * @param friendUserId
     */
    public void agreeInviteReq(String friendUserId) {
        LogWriter.debug("RestApiAccessor, agreeInviteReq, friendUserId:" + friendUserId);
        // Same shape as agreeFriendReq, but "nemos" is explicitly null.
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("nemos", null);
        String argString = JsonUtil.toJson(arg);
        URI uri = mUris.getAgreeInviteReq(friendUserId);
        Post post = new Post(uri);
        post.setData(argString);

        sendRequest(post, Msg.Business.BS_AGREE_INVITE_FRIEND_RESPONSE, null);
    }


    /**
     * update nemoCircle
     *
     * @param nemoId
     * @param nemoCircleData
     */
    public void updateNemoCircle(long nemoId, String nemoCircleData) {
        // The caller supplies already-serialized JSON, which is sent unchanged as the PUT body to
        // the URI syncNemoCircle reads from.
        LogWriter.debug("RestApiAccessor, updateNemoCircle, nemoId:"
                + nemoId + ", nemoCircleData:" + nemoCircleData);
        URI uri = mUris.getNemoCircle(nemoId);
        Put put = new Put(uri);
        put.setData(nemoCircleData);
        sendRequest(put, Msg.Business.BS_NEMO_CIRCLE_SAVE_RESULT, null);
    }


    /**
     * delete record file
     *
     * @param fileId
     */
    public void deleteRecordFile(final long nemoId, final long favoriteId, final long fileId, long operatorId) {
        LogWriter.debug("RestApiAccessor, deleteRecordFile,nemoId:" + nemoId + " fileId:" + fileId + ",favoriteId:" + favoriteId);
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_DELETE_RECORD_FILE_RESULT;
        // The URI is built from nemoId, fileId and operatorId; favoriteId is never sent.
        URI uri = mUris.getDeleteFavorite(nemoId, fileId, operatorId);
        HttpConnector.postExecute(new Delete(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    // The list order is fixed, with index 0 as favoriteId and index 1 as fileId.
                    // For example, favoriteId 7 and fileId 99 give [7, 99].
                    List<Long> lst = new ArrayList<Long>();
                    lst.add(favoriteId);
                    lst.add(fileId);
                    message.obj = lst;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;

                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }


    /**
     * add nemoCircle member
     *
     * @param nemoId
     * @param memberId
     * @param type
     * @param rules
     */
    public void addNemoCircleMember(final long nemoId, final long memberId, final String type, final CommunityRules[] rules) {
        LogWriter.debug("RestApiAccessor, addNemoCircleMember, nemoId:" + nemoId + ", memberId:" + memberId +
                ", type:" + type);

        // The body is the rules array alone as JSON. deleteNemoCircleMember sends DELETE to this
        // same getChangeNemoCircle URI.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT;

        URI uri = mUris.getChangeNemoCircle(nemoId, memberId, type);

        Post post = new Post(uri);
        String dataString = JsonUtil.toJson(rules);
        post.setData(dataString);

        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                LogWriter.info("change memember auth onDone, response code:" + response.getCode());

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    // The result is built from the call's own arguments, not the reply body, so
                    // the listener receives exactly what was requested.
                    NemoCircleOptRestData restData = new NemoCircleOptRestData();
                    restData.setMemberId(memberId);
                    restData.setMemberType(type);
                    restData.setNemoId(nemoId);
                    restData.setRules(rules);
                    message.obj = restData;


                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });


    }


    /**
     * delete nemoCircle member
     *
     * @param nemoId
     * @param memberId
     * @param type
     */
    public void deleteNemoCircleMember(long nemoId, long memberId, String type) {
        LogWriter.debug("RestApiAccessor, deleteNemoCircleMember, nemoId:" + nemoId + ", memberId:" + memberId +
                ", type:" + type);

        // No body is sent; the URI alone names the member to remove. The result comes back under
        // arg2 BS_DELETE_CIRCLE_MEMBER_RESULT.
        URI uri = mUris.getChangeNemoCircle(nemoId, memberId, type);

        sendRequest(new Delete(uri), Msg.Business.BS_DELETE_CIRCLE_MEMBER_RESULT, null);
    }


    /**
     * query nemo by number
     *
     * @param nemoNumber
     * @param isFromDial
     */
    public void queryNemoByNumber(final String nemoNumber, final boolean isFromDial) {
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_QUERY_NEMO_BY_NUMBER;


        // The number goes in the URI and the reply is parsed as a SimpleNemoInfo.
        URI uri = mUris.getQueryNemoByNumber(nemoNumber);

        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                LogWriter.info("queryUser onDone, response code:" + response.getCode());

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;

                    SimpleNemoInfo responseData = JsonUtil.toObject(buf,
                            SimpleNemoInfo.class);
                    // isFromDial is never sent to the server. It only travels with the result so
                    // the listener knows where the query came from.
                    responseData.setFromDial(isFromDial);
                    message.obj = responseData;
                } else {

                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    /**
     * add nemo by number
     *
     * @param requesterId
     * @param sendMessage
     * @param nemoNumber
     * @param requestType
     * @param rules
     */
    public void addNemoByNumber(final long requesterId, final String sendMessage,
                                final String nemoNumber, final String requestType, final CommunityRules[] rules) {
        // Here the Message is named msg and the parsed error is named message, the reverse of most
        // methods. Number and request type go in the URI, and the body holds the message,
        // requesterId and optional rules.
        final Message msg = Message.obtain();
        msg.what = Msg.Business.BS_ADD_NEMO_BY_NUMBER;
        URI uri = mUris.getAddNemoByNumber(nemoNumber, requestType);
        Post post = new Post(uri);

        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("message", sendMessage);
        arg.put("requesterId", requesterId);
        if (rules != null) {
            arg.put("authorityRules", rules);
        }

        String jsonString = JsonUtil.toJson(arg);

        post.setData(jsonString);


        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                LogWriter.info("addNemoByNumber onDone, response code:" + response.getCode());

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    msg.arg1 = 200;
                    // Success returns the number that was asked for, not anything from the reply.
                    msg.obj = nemoNumber;
                } else {
                    msg.arg1 = response.getCode();
                    RestMessage message = JsonUtil.toObject(buf, RestMessage.class);
                    msg.obj = message;


                }

                mListener.onRestApiResult(msg);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);
                msg.arg1 = 500;
                msg.obj = e;
                mListener.onRestApiResult(msg);
            }
        });

    }

    /**
     * agree add nemo
     *
     * @param requesterId
     * @param nemoNumber
     * @param requestType
     * @param rules
     */
    public void agreeAddNemoReq(final long requesterId, final String nemoNumber,
                                final String requestType, final CommunityRules[] rules) {
        // Same body shape as addNemoByNumber, except the message is always the empty string.
        // Success again echoes nemoNumber as obj.
        final Message msg = Message.obtain();
        msg.what = Msg.Business.BS_AGREE_ADD_NEMO_REQ;
        URI uri = mUris.getAgreeAddNemoReq(nemoNumber, requestType);
        Post post = new Post(uri);
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("message", "");
        arg.put("requesterId", requesterId);
        if (rules != null) {
            arg.put("authorityRules", rules);
        }

        String jsonString = JsonUtil.toJson(arg);


        post.setData(jsonString);
        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                LogWriter.info("agreeAddNemoReq onDone, response code:" + response.getCode());

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    msg.arg1 = 200;
                    msg.obj = nemoNumber;

                } else {
                    msg.arg1 = response.getCode();
                    RestMessage message = JsonUtil.toObject(buf, RestMessage.class);
                    msg.obj = message;


                }
                mListener.onRestApiResult(msg);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);
                msg.arg1 = 500;
                msg.obj = e;
                mListener.onRestApiResult(msg);
            }
        });
    }


    /**
     * get virtual nemos
     */
    public void getVirtualNemos() {
        final Message msg = Message.obtain();
        msg.what = Msg.Business.BS_QUERY_VIRTUAL_NEMO_BY_USERID_RESPONSE;

        // The TypeToken below captures List<UserDevice> so JsonUtil can parse a generic list. The
        // list goes in obj rather than in the Bundle.
        URI uri = mUris.getVirtualNemos();
        Get get = new Get(uri);

        HttpConnector.postExecute(get, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                LogWriter.info("getVirtualNemos onDone, response code:" + response.getCode());

                ByteBuffer buf = response.getData();
                List<UserDevice> responseData = null;
                if (response.isSuccess()) {
                    msg.arg1 = 200;
                    responseData = JsonUtil.toObject(buf, new TypeToken<List<UserDevice>>() {
                    }.getType());
                    msg.obj = responseData;
                } else {
                    msg.arg1 = response.getCode();
                    RestMessage message = JsonUtil.toObject(buf, RestMessage.class);
                    msg.obj = message;


                }

                mListener.onRestApiResult(msg);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);
                msg.arg1 = 500;
                msg.obj = e;
                mListener.onRestApiResult(msg);

            }
        });


    }


    /**
     * request opt privacy
     *
     * @param nemoId
     * @param memberType
     * @param memberId
     * @param rule
     */
    public void requestOptPrivacy(final long nemoId, final String memberType,
                                  final long memberId, final CommunityRules[] rule) {

        // POSTs the rules array as the body, with nemo, member type and member id in the URI.
        final Message msg = Message.obtain();
        msg.what = Msg.Business.BS_OPT_CIRCLE_MEMBER_AUTH;

        URI uri = mUris.getOptMemberAuth(nemoId, memberType, memberId);

        Post post = new Post(uri);
        String dataString = JsonUtil.toJson(rule);
        post.setData(dataString);

        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                LogWriter.info("change memember auth onDone, response code:" + response.getCode());

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    msg.arg1 = 200;

                    // As in addNemoCircleMember, the result repeats the requested rules rather
                    // than anything the server returned.
                    NemoCircleOptRestData restData = new NemoCircleOptRestData();
                    restData.setMemberId(memberId);
                    restData.setMemberType(memberType);
                    restData.setNemoId(nemoId);
                    restData.setRules(rule);

                    msg.obj = restData;


                } else {
                    msg.arg1 = response.getCode();
                    RestMessage message = JsonUtil.toObject(buf, RestMessage.class);
                    msg.obj = message;


                }

                mListener.onRestApiResult(msg);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);
                msg.arg1 = 500;
                msg.obj = e;
                mListener.onRestApiResult(msg);
            }
        });
    }


    public void configUri(LoginResponse response) {
        // Makes no request and calls no listener. It copies the security key, and the profile's id
        // when a profile is present, into Uris's static state, which all instances share.
        Uris.setSecureKey(response.getSecurityKey());
        if (response.getUserProfile() != null) {
            Uris.setUserid(response.getUserProfile().getId());
        }
    }

    public void getTmpKey(String deviceId) {
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_QUERY_TMPKEY_RESPONSE;
        URI uri = mUris.getTmpKey(deviceId);
        Get get = new Get(uri);
        HttpConnector.postExecute(get, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                LogWriter.info("DatabaseAccessor onDone:", resp.toString());
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    // The body is parsed as a JSON string, so a quoted reply such as "abc" yields
                    // abc without quotes. getAdvertUrl, in contrast, takes its reply as raw text.
                    String sk = JsonUtil.toObject(buf, String.class);
                    message.obj = sk;
                } else {
                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                // Same 500-plus-Exception shape as the others, logged at info level.
                LogWriter.info("DatabaseAccessor login onException", e);
                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    public void syncHomelessVod() {
        // Fetches VodFile items from the homeless-VOD URI into the shared Bundle key, the same
        // type syncFavoriteFiles reads.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_HOMELESS_VOD_RESPONSE;

        URI uri = mUris.getHomelessVodUri();
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<VodFile> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_VOD_FILE_LIST.getType());
                    if (res != null) {
                        message.getData().putParcelableArrayList("business.response.list.data", res);
                    }
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;


                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }

    public URI getUploadAlbumFileUri(long nemoId) {
        // Builds the URI only: no request is sent and the listener is not called.
        return Uris.getUploadAlbumUrl(nemoId);
    }

    public void deleteHomelessVod(final long fileId) {
        LogWriter.debug("RestApiAccessor, deleteHomelessVod, fileId:" + fileId);
        // DELETE on the homeless file's URI. On success the file id comes back as obj.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT;

        URI uri = mUris.getDeleteHomelessVodFileUri(fileId);
        HttpConnector.postExecute(new Delete(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    message.obj = fileId;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }

    public void syncPromotion() {
        final Message message = Message.obtain();
        // Parses a list of promotions but passes at most one on.
        message.what = Msg.Business.BS_PROMOTION_RESPONSE;
        URI uri = mUris.getPromotionUri();
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<Promotion> lst = JsonUtil.toObject(buf, TypeDefine.TYPE_PROMOTION_LIST.getType());
                    // Only the first promotion in the list is passed on as obj; none gives null.
                    message.obj = lst == null || lst.isEmpty() ? null : lst.get(0);
                } else {
                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }


    public void syncOperationActivity() {
        // Parses OperationActivity items into the shared Bundle key; a null parse leaves the key
        // out.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_OPERATION_ACTIVITY_RESPONSE;

        URI uri = mUris.getOperationActivityUri();
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                ByteBuffer buf = resp.getData();
                if (resp.isSuccess()) {
                    message.arg1 = 200;
                    ArrayList<OperationActivity> res = JsonUtil.
                            toObject(buf, TypeDefine.TYPE_OPERATION_ACTIVITY_LIST.getType());
                    if (res != null) {
                        message.getData().putParcelableArrayList("business.response.list.data", res);
                    }
                } else {

                    message.arg1 = resp.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);
                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }

    public void logout(String pushToken) {
        // Sends the push token under "deviceToken". Both callbacks only log, so the listener never
        // hears of logout.
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("deviceToken", pushToken);
        String argString = JsonUtil.toJson(arg);
        URI uri = mUris.getLogout();
        Put put = new Put(uri);
        put.setData(argString);

        HttpConnector.postExecute(put, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse resp) {
                LogWriter.info("logout onDone: " + resp.getCode());

            }

            @Override
            public void onException(Exception e) {
                LogWriter.info("logout onException", e);
            }
        });
    }

    public void requestCmrShareUrl(final String cmrId) {
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_REQUEST_CMR_SHARE_URL;

        URI uri = mUris.getCmrShareUrl(cmrId);
        HttpConnector.postExecute(new Get(uri), new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {

                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    // The reply text is the share URL. It goes in the Bundle with cmrId so the
                    // listener knows which room it belongs to.
                    String url = new String(buf.array());
                    message.getData().putString("shareUrl", url);
                    message.getData().putString("cmrId", cmrId);
                } else {

                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;

                }

                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);

                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });

    }

    public void requestCreateConf(String extId, CreateMeetingParam confParam) {
        // Carries the AppID header. The body holds the five meeting fields taken from confParam,
        // and the reply is parsed into an OpenApiConf in obj.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_OPEN_API_CREATE_CONF_RESPONSE;
        URI uri = mUris.getCreateConfUrl(extId);
        Post post = new Post(uri);
        addOpenAPIFlag2HttpHeader(post);

        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("startTime", confParam.getStartTime());
        arg.put("duration", confParam.getDuration());
        arg.put("meetingName", confParam.getMeetingName());
        arg.put("maxParticipantCount", confParam.getMaxParticipantCount());
        arg.put("requirePassword", confParam.isRequirePassword());
        String jsonString = JsonUtil.toJson(arg);


        post.setData(jsonString);
        HttpConnector.postExecute(post, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    OpenApiConf conf = JsonUtil.toObject(buf, OpenApiConf.class);
                    message.obj = conf;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);
                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }

    public void requestCreateUser(String extId, String displayName) {
        // A GET with extId and displayName in the URI and the AppID header. The reply is parsed
        // into an OpenApiUser in obj.
        final Message message = Message.obtain();
        message.what = Msg.Business.BS_OPEN_API_CREATE_USER_RESPONSE;
        URI uri = mUris.getCreateUserUrl(extId, displayName);
        Get get = new Get(uri);
        addOpenAPIFlag2HttpHeader(get);

        HttpConnector.postExecute(get, new HttpConnector.Callback() {
            @Override
            public void onDone(HttpResponse response) {
                ByteBuffer buf = response.getData();
                if (response.isSuccess()) {
                    message.arg1 = 200;
                    OpenApiUser user = JsonUtil.toObject(buf, OpenApiUser.class);
                    message.obj = user;
                } else {
                    message.arg1 = response.getCode();
                    RestMessage msg = JsonUtil.toObject(buf, RestMessage.class);
                    message.obj = msg;
                }
                mListener.onRestApiResult(message);
            }

            @Override
            public void onException(Exception e) {
                LogWriter.error("http error", e);
                message.arg1 = 500;
                message.obj = e;
                mListener.onRestApiResult(message);
            }
        });
    }
}
