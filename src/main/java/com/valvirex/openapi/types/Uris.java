/*
 * Builds the java.net.URI values the app uses to reach its REST server, push socket, VOD and log
 * servers and several web pages, from static shared state: the server host, the security key, the
 * current user id and an optional server config. Most REST methods fill a path template and a
 * query template with String.format(Locale.US, ...) and pass both to httpUri, which joins them
 * with the scheme and port from CommonDef and the current host. Config-aware methods first try an
 * address taken from the server config and fall back to a fixed host, or to the REST host, when no
 * config is set or when the address fails to parse. Every value is read when a method is called,
 * so setServerAddress, setSecureKey, setUserid and setServerConfig must run before the URIs that
 * depend on them are built. Instance methods keep no state of their own; they read the same static
 * fields as the static ones.
 */
package com.valvirex.openapi.types;

import android.net.Uri;
import android.text.TextUtils;
import android.utils.BaseUtils;

import api.types.UriPrivilege;

import com.valvirex.core.util.CommonDef;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import rest.data.ServerConfigResponse;

public class Uris {
	/**
	 * REST path templates. A %d slot takes a long id and a %s slot takes a string; String.format
	 * with Locale.US writes the numbers in plain ASCII digits whatever the device locale.
	 */
	private static final String PATH_SERVER_CONFIG = "/api/rest/v3/en/getServerConfig";
	private static final String PATH_ADVERT_URLID = "/api/rest/v3/en/pushedactivity/%s";
	private static final String PATH_ALBUM_LIST = "/api/rest/v3/en/album/records/%d";
	private static final String PATH_ALBUM_DELETE = "/api/rest/v3/en/album/%d/%s";
	private static final String PATH_UPLOAD_ALBUM = "/api/rest/v3/en/album/%d/items";
	private static final String PATH_EXIT_CIRCLE = "/api/rest/v3/en/circleofnemo/%d/member/%d";
	private static final String PATH_INVITE_FRIEND = "/api/rest/v3/en/friendInvite/%d";
	private static final String PATH_UNBIND_DEVICE = "/api/rest/v3/en/users/%d/unbindDevice";
	private static final String PATH_LOGIN = "/api/rest/v3/en/login";
	private static final String PATH_LOGOUT = "/api/rest/v3/en/%d/logout";
	private static final String PATH_MYSELF = "/api/rest/v3/en/myself";
	private static final String PATH_BIND_DEVICE = "/api/rest/v3/en/users/%d/bindDevice";
	private static final String PATH_VERIFICATION_CODE = "/api/rest/v3/en/verificationCode";
	private static final String PATH_REGISTER = "/api/rest/v3/en/register";
	private static final String PATH_PASSWORD = "/api/rest/v3/en/password/";
	private static final String PATH_USERCONFIG = "/api/rest/v3/en/user/%d/config";
	private static final String PATH_CONTACT_LIST = "/api/rest/v3/en/users/%d/buddyList";
	private static final String PATH_FRIEND_REQ_LIST = "/api/rest/v3/en/users/%d/friendreq";
	/**
	 * Same template as PATH_EXIT_CIRCLE; the two callers differ only in their arguments and query.
	 */
	private static final String PATH_CHANGE_NEMO_CIRCLE = "/api/rest/v3/en/circleofnemo/%d/member/%d";
	private static final String PATH_DEVICE_LIST = "/api/rest/v3/en/user/%d/nemos";
	private static final String PATH_VOD_STORAGE_SPACE = "/api/rest/v3/en/user_vod_duration";
	private static final String PATH_CMR_LIST = "/api/rest/v3/en/user/%d/cloudMeetingRooms";
	/**
	 * VOD playback paths. getVodUri appends PATH_VOD to the VOD broker address from the config, or
	 * to the REST host when no config is set.
	 */
	private static final String PATH_VOD_PREFIX = "/vod/v3/";
	private static final String PATH_VOD = "/vod/v3/play.link";
	private static final String PATH_USERPROFILE = "/api/rest/v3/en/userprofile/";
	private static final String PATH_PROFILE_PICTURE = "/api/rest/v3/en/profilePicture/%d";
	private static final String PATH_EVENT = "/api/rest/v3/en/eventReport";
	private static final String PATH_CRASH = "/api/rest/v3/en/crashLogUpload";
	/**
	 * for uploading debug log file
	 */
	private static final String PATH_UPLOAD_LOG = "/api/rest/v3/en/debugLogUpload";
	private static final String PATH_BIND_DEVICE_BY_CODE =  "/api/rest/v3/en/users/%d/bindDeviceByCode";
	private static final String PATH_ADD_OR_BIND_NEMO_BY_CODE = "/api/rest/v3/en/users/%d/addOrBindNemoByCode";
	private static final String PATH_QUERY_TEMPKEY = "/api/rest/v3/en/device/%s/tmpkey";
	private static final String PATH_UPLOAD_NEMO_AVATAR =  "/api/rest/v3/en/nemo/%d/avatar";
	private static final String PATH_FAVORITIES =  "/api/rest/v3/en/favorites/%d";
	private static final String PATH_NEMO_GROUP = "/api/rest/v3/en/circleofnemo/%d";
    private static final String PATH_KEY_EVENTS = "/api/rest/v3/en/record_list";
    private static final String PATH_NOTIFY_TIME = "/api/rest/v3/en/latest_notification_timestamp/%d";
	private static final String PATH_UPDATE_USER_DEVICE_CONFIG = "/api/rest/v3/en/nemo/%d/config";
	private static final String PATH_PUSH_NOTIFICATION_URL = "/api/rest/v3/en/device/%d/token_upload";
	private static final String PATH_GEN_VOD_PUBLIC_URL = "/api/rest/v3/en/vod_generate_public_link/%d/%d";
	private static final String PATH_QUERY_USER_URL = "/api/rest/v3/en/users/query";
	private static final String PATH_UPDATE_NEMO_NAME = "/api/rest/v3/en/nemo/%d/displayName";
	private static final String PATH_REMOVE_METADATA = "/api/rest/v3/en/remove_metadata/%d/%d";
	private static final String PATH_QUERY_NEMO_URL = "/api/rest/v3/en/nemo_number/%s";
	private static final String PATH_ADD_NEMO_URL = "/api/rest/v3/en/nemoreq/%s/nemo_number/%s";
	private static final String PATH_AGREE_ADD_NEMO_REQ_URL = "/api/rest/v3/en/nemo/%s/nemo_number/%s";
	private static final String PATH_ADD_FRIEND = "/api/rest/v3/en/friendreq/%d/contacts/%d";
	private static final String PATH_REMOVE_FRIEND = "/api/rest/v3/en/friend/%d/contacts/%d";
	private static final String PATH_AGREE_FRIEND_REQ = "/api/rest/v3/en/friend/%d/contacts/%s";
	/**
	 * Same template as PATH_AGREE_FRIEND_REQ; getAgreeFriendReq and getAgreeInviteReq differ only
	 * in the query they send.
	 */
	private static final String PATH_AGREE_INVITE_REQ = "/api/rest/v3/en/friend/%d/contacts/%s";
	private static final String PATH_NEMO_LIST = "/api/rest/v3/en/nemoreq/%d";
	private static final String PATH_OPT_MEMBER_AUTH = "/api/rest/v3/en/authority/%d/memberType/%s/memberId/%d";
	private static final String PATH_GETVIRTUAL_NEMOS_URL = "/api/rest/v3/en/vnemolist/%s";
	private static final String PATH_VOD_SERVER_ADDR = "/api/rest/v3/en/vodfileserver";
	private static final String PATH_HOMELESS_VOD = "/api/rest/v3/en/unboundnemo/favorites";
	private static final String PATH_CHECK_CONFERENCE_PWD = "/api/rest/v3/en/cloudmeeting/validation";
	private static final String PATH_PROMOTION = "/api/rest/v3/en/systemtouser";
	private static final String PATH_OPERATION_ACTIVITY = "/api/rest/v3/en/operation_activity";
	private static final String PATH_CMR_SHARE = "/api/rest/v3/en/cloudMeetingRooms/%s/shareUrl";
    private static final String PATH_VOD_THRB = "/api/rest/v3/en/thumbnail";
    /**
     * Public VOD path; QUERY_VOD_PUB goes with it and carries no security key.
     */
    private static final String PATH_VOD_PUB = "/vodpub";
	private static final String PATH_PREFIX = "/api/rest/v3/en/";
	private static final String PATH_PREFIX_WITH_SDK = "/api/rest/v3/en/sdk/";
	private static final String PATH_CALLURL_INFO = "/api/rest/v3/en/sdk/callUrlInfo";
	public static final String REST_VERSION = "v3/";
	private static final String PATH_PUSH = "/en/websocket/message";
	private static final String PATH_OPEN_API_CREATE_CONF="/api/rest/v3/en/sdk/conference";
	private static final String PATH_OPEN_API_CREATE_USER="/api/rest/v3/en/sdk/user";
	private static final String QUERY_VOD_PUB = "public_id=%s";

	/**
	 * re-basic parameters
	 */
	private static final String PLATFORM = "platform=android";
	
	/**
	 * The feature page and the live customer service page use identical templates; each is filled
	 * with longitude, latitude, app version and security key, in that order.
	 */
	private static final String QUERY_FEATURE_NEMO_URI = PLATFORM + "&longitude=%s&latitude=%s&appVersion=%s&securityKey=%s";
	private static final String QUERY_LIVE_CUSTTOMER_URI = PLATFORM + "&longitude=%s&latitude=%s&appVersion=%s&securityKey=%s";

	private static final String QUERY_EXP_NEMO_URI =PLATFORM + "&appVersion=%s&securityKey=%s";

	/**
	 * nemoId is a %d slot, so getNemoConfigPageUrl passes a long; the other four slots take
	 * strings.
	 */
	private static final String QUERY_NEMO_CONFIG_PAGE_URL =PLATFORM + "&nemoId=%d&appVersion=%s&adviceId=%s&adviceType=%s&securityKey=%s";

	private static final String QUERY_IPEIBAN = PLATFORM + "&appVersion=%s&securityKey=%s";

	/**
	 * fileName is inserted as given; httpUri later quotes characters that are illegal in a query,
	 * such as spaces.
	 */
	private static final String QUERY_VOD_THRB = "fileName=%s&fileId=%d&securityKey=%s";
	private static final String QUERY_VERIFY_CODE_FOR_REGISTER = "action=register&channel=%s&securityKey=%s";
	private static final String QUERY_VERIFY_CODE_FOR_RESET_PWD = "action=resetpwd&channel=%s&securityKey=%s";
	private static final String QUERY_VERIFY_VERI_CODE="phone=%s&verificationCode=%s&securityKey=%s";
	private static final String QUERY_BIND_DEVICE = "deviceId=%s&deviceSn=%s&securityKey=%s";
	private static final String QUERY_UNBIND_DEVICE = "deviceSn=%s&securityKey=%s";
	private static final String QUERY_OPERATORID = "operatorId=%d&securityKey=%s";
	private static final String QUERY_CHANGE_NEMO_CIRCLE = "type=%s&securityKey=%s";
	private static final String QUERY_SECURITY_PRIVILEGE = "privilege=%d&securityKey=%s";
	private static final String QUERY_CONTACTS_FRIEND = "state=friend&securityKey=%s";
	private static final String QUERY_CONTACTS_REQUESTED = "state=requested&securityKey=%s";
	private static final String QUERY_FAVORITE_DELETE = "fileId=%d&operatorId=%d&securityKey=%s";
	private static final String QUERY_SECURITY = "securityKey=%s";
	/**
	 * Built from QUERY_SECURITY by concatenation, so the security key is always its last
	 * parameter, and the same holds for the templates down to QUERY_ALBUM_THRB.
	 */
	private static final String PATH_QUERY_USER_ARGS = "phone=%s&" + QUERY_SECURITY;
    private static final String QUERY_VOD = "fid=%d&cryptoKey=%s&" + QUERY_SECURITY;

	private static final String QUERY_PUSH_NOTIFICATION= "deviceToken=%s&" + QUERY_SECURITY;
	private static final String QUERY_CMR_SETTING= "cloudConfNo=%s&" + QUERY_SECURITY;
	private static final String QUERY_AGREE_FRIEND_REQ= "accept=yes&" + QUERY_SECURITY;
	/**
	 * A whole URL template rather than a query: server prefix, file name, "?" and the key, used by
	 * getAlbumUri.
	 */
	private static final String QUERY_ALBUM_THRB = "%s%s?" + QUERY_SECURITY;

	/**
	 * The browser variant differs from the login variant only by its trailing tkey parameter.
	 */
	private static final String QUERY_BBS_BROWSER_URI = "mod=logging&action=login&loginsubmit=yes&device=mobile&v=%s&phone_v=%s&system_v=%s&tkey=%s";
	private static final String QUERY_BBS_LOGIN_URI = "mod=logging&action=login&loginsubmit=yes&device=mobile&v=%s&phone_v=%s&system_v=%s";
	private static final String QUERY_FAQ_URI= "v=%s&phone_v=%s&system_v=%s&username=%s";
	private static final String QUERY_AGREE_INVITE_REQ = "methodBy=invitation&" + QUERY_SECURITY;
	/**
	 * getCallUrlInfo fills areaCode with an empty string, so the parameter is sent with no value.
	 */
	private static final String PATH_QUERY_NUMBER = "number=%s&areaCode=%s&securityKey=%s";

	/**
	 * Host for the fallback web-page URIs; they are built with port -1, so no port appears in the
	 * result.
	 */
	private static final String WEB_ENTRANCE = "www.portal.example";
	/**
	 * Open-API queries carry only the external id and, for user creation, the display name; no
	 * security key is added to them.
	 */
	private static final String QUERY_OPEN_API_CREATE_USER="extId=%s&displayName=%s";
	private static final String QUERY_OPEN_API_EXT_ID="extId=%s";

	/**
	 * Null until setServerConfig is called; while it is null, every config-aware method takes its
	 * fallback branch.
	 */
	private static ServerConfigResponse serverConfig = null;

	/**
	 * Read by the instance methods that put the user id into a path; it stays 0 until setUserid is
	 * called.
	 */
	private static long userid;
	public static void setUserid(long id) {
		userid = id;
	}

	
	/**
	 * Starts at CommonDef's host when the class loads; httpUri reads it on every call, so
	 * setServerAddress affects only URIs built afterwards.
	 */
	private static AtomicReference<String> server = new AtomicReference<String>(CommonDef.getServerHost());
	/**
	 * Holds null until setSecureKey runs. The reference itself is passed to String.format, and %s
	 * prints AtomicReference.toString(), which is String.valueOf of the current value, so an unset
	 * key appears as securityKey=null.
	 */
	private static AtomicReference<String> secureKey = new AtomicReference<String>(null);

	/**
	 * 设置用于拼接服务器地址的服务器配置
	 */
	public static void setServerConfig(ServerConfigResponse serverConfig) {
		// Passing null here sends every config-aware method back to its fallback address.
		Uris.serverConfig = serverConfig;
	}

	/**
	 * get security key
	 */
	public static String getSecurityKey() {
		// Returns the raw value, which is null before setSecureKey is called.
		return secureKey.get();
	}

	public static void setSecureKey(String securityKey) {
		secureKey.set(securityKey);
	}

	/**
	 * Always uses the REST host from httpUri, never the server config, because this URI is the one
	 * that fetches the config.
	 */
	public static URI getServerConfigUri() {
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(PATH_SERVER_CONFIG, query);
	}

	public static String getServerAddress() {
	    return server.get();
	}

	public static void setServerAddress(String serverAddr) {
	    server.set(serverAddr);
	}

	public static URI getPush() {
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		URI uri;
		try {
			if (serverConfig != null) {//优先使用服务器配置端口
				String url = serverConfig.getAccessServer() + PATH_PUSH + "?" + query;
				uri = new URI(url);
			} else {//服务器配置未成功获取时的服务器地址获取
				uri = new URI(CommonDef.getWSSchema(), null, server.get(), CommonDef.getWSPort(), PATH_PUSH, query, null);
			}

		} catch (URISyntaxException e) {
			// Unlike the log URIs, a parse failure here is not recovered by a fallback; it reaches
			// the caller as IllegalArgumentException.
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

    /**
     * return the debug log uri
     */
    public static URI getDebugLogUpload(){
        // The log server from the config wins. If that string does not parse, the stack trace is
        // printed and the URI is built on the REST host with httpUri instead of throwing.
        String query = String.format(Locale.US, QUERY_SECURITY, secureKey);

        if (serverConfig != null) {//优先使用配置服务器返回的地址信息拼接
            String url = serverConfig.getLogServer() + PATH_UPLOAD_LOG + "?" + query;
            try {
                return new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        //如果服务器配置未成功返回，则使用服务器地址拼接
        return httpUri(PATH_UPLOAD_LOG, query);
    }

	public static URI getCrash() {
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);

		if (serverConfig != null) {//优先使用配置服务器返回的地址信息拼接
			String url = serverConfig.getLogServer() + PATH_CRASH + "?" + query;
			try {
				return new URI(url);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		//如果服务器配置未成功返回，则使用服务器地址拼接
		return httpUri(PATH_CRASH, query);
	}

	/**
	 * The query is formatted once and then used for either host; for example, fid 42, cryptoKey
	 * "ck" and key K give "fid=42&cryptoKey=ck&securityKey=K".
	 */
	public static URI getVodUri(String cryptoKey, long fid) {
        String query = String.format(Locale.US, QUERY_VOD, fid, cryptoKey, secureKey);

        URI uri;
        try {
            if (serverConfig!=null){
                String url = serverConfig.getVodBroker() + PATH_VOD+"?"+query;
                uri = new URI(url);
            }
			else {
                uri = new URI(CommonDef.getRestApiHttpSchema(), null, server.get(), CommonDef.getRestApiHttpPort(), PATH_VOD, query, null);
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }

        return uri;
    }

	/**
	 * Without a config, host, scheme and port come from CommonDef's separate VOD-pub settings
	 * rather than from the REST server address.
	 */
	public static URI getVodPub(String publicId) {
		String query = String.format(Locale.US, QUERY_VOD_PUB, publicId);
		URI uri;
		try {
			if (serverConfig != null) {
				String url = serverConfig.getVodPub() + PATH_VOD_PUB + "?" + query;
				uri = new URI(url);
			} else {
				uri = new URI(CommonDef.getVodPubHttpSchema(), null, CommonDef.getVodPubHttpServerHost(), CommonDef.getVodPubHttpPort(), PATH_VOD_PUB, query, null);
			}
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}

		return uri;
	}

	/**
	 * The inner catch handles a config address that does not parse and falls through to the
	 * default https address; the outer catch only covers building that default.
	 */
	public static URI getIpeibanWeb(String appVersion){
		String query = String.format(Locale.US, QUERY_IPEIBAN, appVersion,secureKey);

		URI uri = null;
		try {
			if (serverConfig != null) {//优先使用配置服务器返回的地址信息拼接
				try {
					uri = new URI(serverConfig.getIPeiban() + "?" + query);
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			//如果服务器配置未成功返回，则使用拼接默认配置服务器返回的默认地址
			uri = new URI("https", null, WEB_ENTRANCE, -1, "/ipeiban", query, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}
	
	public static URI getCallUrlInfo(String number) {
		// The seven-argument URI constructor quotes characters in number that are illegal in a
		// query, but it leaves "&" and "=" as they are.
		String query = String.format(Locale.US, PATH_QUERY_NUMBER, number, "", secureKey);
	    URI uri;
	    try {
	        uri = new URI(CommonDef.getRestApiHttpSchema(), null, server.get(), CommonDef.getRestApiHttpPort(), PATH_CALLURL_INFO, query, null);
	    } catch (URISyntaxException e) {
	        throw new IllegalArgumentException("cannot create uri", e);
	    }
	    return uri;
	}

	/**
	 * Builds the same URI that httpUri would give for this path and a query holding only the
	 * security key.
	 */
	public static URI checkConferencePwd(String number, String pwd) {
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		URI uri;
		try {
			uri = new URI(CommonDef.getRestApiHttpSchema(), null, server.get(),
					CommonDef.getRestApiHttpPort(), PATH_CHECK_CONFERENCE_PWD, query, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * The config value is parsed as the whole URI, with no query appended; on a parse failure the
	 * fixed "/buy" page on WEB_ENTRANCE is used.
	 */
	public static URI getBuyNemoWeb(){

		URI uri = null;
		try {
			if (serverConfig != null) {//优先使用配置服务器返回的地址信息拼接
				try {
					uri = new URI(serverConfig.getShopping());
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			//如果服务器配置未成功返回，则使用拼接默认配置服务器返回的默认地址
			uri = new URI("http", null, WEB_ENTRANCE, -1, "/buy", null, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	public static URI getNemoAppWeb(){

		URI uri = null;
		try {
			if (serverConfig != null) {//优先使用配置服务器返回的地址信息拼接
				try {
					uri = new URI(serverConfig.getAppDownload());
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			//如果服务器配置未成功返回，则使用拼接默认配置服务器返回的默认地址
			uri = new URI("http", null, WEB_ENTRANCE, -1, "/app", null, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	public static URI getNemoWeb(){
		URI uri = null;
		try {
			if (serverConfig != null) {//优先使用配置服务器返回的地址信息拼接
				try {
					uri = new URI(serverConfig.getOfficialSite());
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			//如果服务器配置未成功返回，则使用拼接默认配置服务器返回的默认地址
			uri = new URI("http", null, WEB_ENTRANCE, -1, null, null, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * The isEmpty check means that a config whose terms-of-service value is empty or null also
	 * falls back to "/tos.html".
	 */
	public static URI getServiceLicense(){
		URI uri;
		try {
			if (serverConfig != null && !BaseUtils.isEmpty(serverConfig.getTos())) {//优先使用配置服务器返回的地址信息拼接
				try {
					uri = new URI(serverConfig.getTos());
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			//如果服务器配置未成功返回，则使用拼接默认配置服务器返回的默认地址
			uri = new URI("http", null, WEB_ENTRANCE, -1, "/tos.html", null, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * Spaces are stripped because the one-argument URI constructor rejects them; a system version
	 * such as "OS 1.2" is sent as "OS1.2".
	 */
	public static URI getForumLoginUrl(String appVersion, String phoneVersion, String systemVersion){
		String query = String.format(Locale.US, QUERY_BBS_LOGIN_URI, appVersion, phoneVersion, systemVersion);
		query = query.replace(" ", "");
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					uri = new URI(serverConfig.getBbs()+"/member.php?"+query);
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			uri = new URI("https://bbs.community.example/member.php?"+query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}
	/**
	 * The secureKey parameter shadows the static field, so the caller's value fills tkey rather
	 * than the stored key.
	 */
	public static URI getBBSUrl(String appVersion, String phoneVersion, String systemVersion, String secureKey){
		String query = String.format(Locale.US, QUERY_BBS_BROWSER_URI, appVersion, phoneVersion, systemVersion, secureKey);
		query = query.replace(" ", "");
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					uri = new URI(serverConfig.getBbs()+"/member.php?"+query);
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			uri = new URI("https://bbs.community.example/member.php?"+query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * Joins the config's FAQ address straight to "?" and the query, with no "/member.php" segment
	 * as in the forum methods.
	 */
	public static URI getFAQUrl(String appVersion, String phoneVersion, String systemVersion){
		String query = String.format(Locale.US, QUERY_FAQ_URI, appVersion, phoneVersion, systemVersion, secureKey);
		query = query.replace(" ", "");
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					uri = new URI(serverConfig.getFaq()+"?"+query);
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			uri = new URI("https://www.community.example/forum/faq?"+query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * This inner catch takes any Exception, so a null address from the config, which makes the URI
	 * constructor throw NullPointerException, also falls back to the fixed page.
	 */
	public static URI getNewFeatureUrl(){
		URI uri;
		try {
			if (serverConfig != null){
				try {
					uri = new URI(serverConfig.getNewFetaure());
					return uri;
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			uri = new URI("http://www.community.example/nemo/newFunction");
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike; either one skips the config branch without an
	 * exception and uses the default page.
	 */
	public static URI getFeatureNemoUrl(String longitude, String latitude, String appVersion) {
		String query = String.format(Locale.US, QUERY_FEATURE_NEMO_URI, longitude, latitude, appVersion, secureKey);
		query = query.replace(" ", "");
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					if(!TextUtils.isEmpty(serverConfig.getFeaturenemo())) {
						uri = new URI(serverConfig.getFeaturenemo()+"?"+query);
						return uri;
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			uri = new URI("https://www.vendor.example/opennemos/featurenemo/?"+query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	public static URI getliveCustomerServiceUrl(String longitude, String latitude, String appVersion){
		String query = String.format(Locale.US, QUERY_LIVE_CUSTTOMER_URI, longitude, latitude, appVersion, secureKey);
		query = query.replace(" ", "");
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					if(!TextUtils.isEmpty(serverConfig.getLiveCustomerService())) {
						uri = new URI(serverConfig.getLiveCustomerService()+"?"+query);
						return uri;
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			uri = new URI("https://www.vendor.example/page/customer/live_service/?"+query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * Catches any Exception from the config branch, so every failure there falls back to the
	 * default page.
	 */
	public static URI getExpNemoUrl(String appVersion){
		String query = String.format(Locale.US, QUERY_EXP_NEMO_URI, appVersion, secureKey);
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					uri = new URI(serverConfig.getOpennemos()+"?"+query);
					return uri;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			uri = new URI("https://www.vendor.example/opennemos/?"+query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * No query is added, so the logout page receives no security key.
	 */
	public static URI getForumLogoutUrl(){
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					uri = new URI(serverConfig.getBbs()+"/logout.php");
					return uri;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			uri = new URI("http://bbs.community-alt.example"+"/logout.php");
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * The album path is filled before the host is chosen, so the same
	 * "/api/rest/v3/en/album/<nemoId>/items" path is appended to either the config's image upload
	 * base or the default host.
	 */
	public static URI getUploadAlbumUrl(long nemoId){//ooops, we are using image upload server, not REST server
		String albumList = String.format(Locale.US, PATH_UPLOAD_ALBUM, nemoId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					uri = new URI(serverConfig.getImageUpload() +albumList+"?"+query);
					return uri;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			uri = new URI("https://www.vendor.example" + albumList+"?"+query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * Query order follows the template: nemoId, appVersion, adviceId, adviceType, then the key.
	 */
	public static URI getNemoConfigPageUrl(long nemoid, String appVersion, String adviceId, String adviceType){
		String query = String.format(Locale.US, QUERY_NEMO_CONFIG_PAGE_URL, nemoid, appVersion, adviceId, adviceType, secureKey);
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					uri = new URI(serverConfig.getNemoConfigPageUrl()+"?"+query);
					return uri;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			uri = new URI("https://www.vendor.example/nemoconfig?"+query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * A null help-page value from the config is caught by the broad catch below and sends the
	 * caller to the fixed page.
	 */
	public static URI getNemoConfigHelpPageUrl(){
		URI uri;
		try {
			if (serverConfig != null) {
				try {
					uri = new URI(serverConfig.getNemoConfigHelpPageUrl());
					return uri;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			uri = new URI("http://www.vendor.example/nemoconfig/configHelp.jsp");
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}

	/**
	 * Returns null when no config is set, so callers must check the result before using it.
	 */
	public static String getAlbumServerUrl(){
		if (serverConfig != null) {
			return serverConfig.getAlbumServerClearPrefix();
		}
		return null;
	}

	/**
	 * Both format slots are filled with the current security key. The forum URL is appended after
	 * formatting, so the "%26" in its suffix is never read as a format specifier and reaches the
	 * result as written.
	 */
	public static String getForumData(){
		String query = null;
		if (serverConfig != null){
			query = "username= %s & password= %s & referer=";
		} else {
			query = "username= %s & password= %s & referer=";
		}
		query = String.format(query, getSecurityKey(), getSecurityKey());
		return query + (serverConfig != null ? serverConfig.getBbs() : "https://bbs.community.example") + "/forum.php?mod=forumdisplay%26fid=38";
	}

	/**
	 * Returns "" rather than null when no config is set.
	 */
	public static String getServicePhone(){
		if (serverConfig != null){
			return serverConfig.getServiceLine();
		}
		return "";
	}

	/**
	 * appends the security key query to the url if it has none
	 */
	public static String appendSecrityKey(String url) {
		String sk = String.format(Locale.US, QUERY_SECURITY, secureKey);
		if (!url.contains("securityKey")) {
			if (url.contains("?")) {
				url+="&"+sk;
			}
			else {
				url+="?"+sk;
			}
		}
		return url;
	}

	/**
	 * Always uses the REST host; the config is not consulted for thumbnails.
	 */
	public static URI getVodThumbnail(String fileName, long fileId) {
        String query = String.format(Locale.US, QUERY_VOD_THRB, fileName,fileId, secureKey);
		URI uri = httpUri(PATH_VOD_THRB, query);
        return uri;
    }

    /**
     * Prefix and file name are joined with no separator, so any slash between them must be part of
     * one of the arguments. Returns null instead of throwing when the result does not parse.
     */
    public static URI getAlbumUri(String serverThrtUrl, String fileName){
        String query = String.format(Locale.US, QUERY_ALBUM_THRB, serverThrtUrl, fileName, secureKey);
        URI uri = null;
        try {
            uri = new URI(query);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }
	
	/**
	 * Common builder for REST URIs. Scheme and port are read from CommonDef on each call and the
	 * host from the current server address. A null query yields a URI with no "?", and a parse
	 * failure becomes IllegalArgumentException.
	 */
	public static URI httpUri(String path, String query) {
		URI uri;
		try {
			uri = new URI(CommonDef.getRestApiHttpSchema(), null, server.get(), CommonDef.getRestApiHttpPort(), path, query, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("cannot create uri", e);
		}
		return uri;
	}
	
	/**
	 * Same config-first and fallback flow as getCrash, for event reports; it is an instance method
	 * although it uses only static state.
	 */
	public URI getEvent() {

		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);

		if (serverConfig != null) {//优先使用配置服务器返回的地址信息拼接
			String url = serverConfig.getLogServer() + PATH_EVENT + "?" + query;
			try {
				return new URI(url);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		//如果服务器配置未成功返回，则使用服务器地址拼接
		return httpUri(PATH_EVENT, query);
	}

    /**
     * The config address may already hold a query; getURI then joins this query with "&". Without
     * a config, an empty path on the REST host carries the query.
     */
    public static URI getCmrSetting(String cmrId) {
    	String query = String.format(Locale.US, QUERY_CMR_SETTING, cmrId,secureKey);
		if (serverConfig!=null){
		    return getURI(serverConfig.getCloudMeetingRoom(),query);
        }
        return httpUri("", query);
    }

    private static URI getURI(String s, String query) {
        URI uri = null;
        if (s == null) s = "";
        if (s.contains("?")) {
            s += "&";
        }else {
            s += "?";
        }
        s += query;
        try {
            uri = new URI(s);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Built with a null query, so no security key is attached; getRegister and getSetPassword do
     * the same.
     */
    public URI getLogin() {
		return httpUri(PATH_LOGIN, null);
	}

	/**
	 * Shares its path with the reset-password and check methods below; only the action and
	 * parameters in the query differ.
	 */
	public URI getVerificationCodeForRegister(String channel) {
		String query = String.format(Locale.US, QUERY_VERIFY_CODE_FOR_REGISTER, channel,secureKey);
		return httpUri(PATH_VERIFICATION_CODE, query);
	}

	public URI getVerificationCodeForResetPwd(String channel) {
		String query = String.format(Locale.US, QUERY_VERIFY_CODE_FOR_RESET_PWD, channel,secureKey);
		return httpUri(PATH_VERIFICATION_CODE, query);
	}
	public URI checkVerificationCode(String phone,String verificationCode) {
		String query = String.format(Locale.US, QUERY_VERIFY_VERI_CODE, phone,verificationCode,secureKey);
		return httpUri(PATH_VERIFICATION_CODE, query);
	}
	
	public URI getRegister() {
		return httpUri(PATH_REGISTER, null);
	}
	
	/**
	 * userid is read now, so a URI built before setUserid carries user 0 in its path.
	 */
	public URI getContactList() {
		String pContactList = String.format(Locale.US, PATH_CONTACT_LIST, userid);
		String query = String.format(Locale.US, QUERY_CONTACTS_FRIEND, secureKey);
		return httpUri(pContactList, query);
	}

	public URI getAlbumList(long id) {
	    String pAlbumList = String.format(Locale.US, PATH_ALBUM_LIST, id);
	    String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(pAlbumList, query);
	}
	
	public URI getDeleteAlbumFromNemo(long nemoId, String recordId, long operatorId) {
		String delete = String.format(Locale.US, PATH_ALBUM_DELETE, nemoId, recordId);
		String query = String.format(Locale.US, QUERY_OPERATORID, operatorId,
				secureKey);

		return httpUri(delete, query);
	}

	public URI getAdvertUrl(String urlId) {
		String advertUrl = String.format(Locale.US, PATH_ADVERT_URLID,
				urlId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);

		return httpUri(advertUrl, query);
	}

	/**
	 * Produces the same URI as getFriendRequestedList: the same path, user id and key-only query.
	 */
	public URI getContactRequestedList() {
		String pContactList = String.format(Locale.US, PATH_FRIEND_REQ_LIST, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(pContactList, query);
	}
	
	public URI getNemoRequestedList() {
		String pNemoList = String.format(Locale.US, PATH_NEMO_LIST, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(pNemoList, query);
	}
	
	public URI getFriendRequestedList() {
		String path = String.format(Locale.US, PATH_FRIEND_REQ_LIST, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	/**
	 * Same path as getInviteFriend, but this query adds state=requested before the key.
	 */
	public URI getGetFriendInvitation() {
		String pFriendInvitation = String.format(Locale.US, PATH_INVITE_FRIEND, userid);
		String query = String.format(Locale.US, QUERY_CONTACTS_REQUESTED, secureKey);
		return httpUri(pFriendInvitation, query);
	}

	public URI getQueryUser(String phone) {
		String query = String.format(Locale.US, PATH_QUERY_USER_ARGS, phone, secureKey);
		return httpUri(PATH_QUERY_USER_URL, query);
	}
	
	public URI getInviteFriend() {
		String path = String.format(Locale.US, PATH_INVITE_FRIEND, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	public URI getAddFriend(long friendUserId) {
		String path = String.format(Locale.US, PATH_ADD_FRIEND, userid, friendUserId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	public URI getRemoveFriend(long friendUserId) {
		String path = String.format(Locale.US, PATH_REMOVE_FRIEND, userid, friendUserId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	/**
	 * userid fills the %d slot; friendUserId goes into the %s slot as given.
	 */
	public URI getAgreeFriendReq(String friendUserId) {
		String path = String.format(Locale.US, PATH_AGREE_FRIEND_REQ, userid, friendUserId);
		String query = String.format(Locale.US, QUERY_AGREE_FRIEND_REQ, secureKey);
		return httpUri(path, query);
	}
	public URI getAgreeInviteReq(String friendUserId) {
		String path = String.format(Locale.US, PATH_AGREE_INVITE_REQ, userid, friendUserId);
		String query = String.format(Locale.US, QUERY_AGREE_INVITE_REQ, secureKey);
		return httpUri(path, query);
	}

	/**
	 * The privilege value comes from UriPrivilege with fixed arguments and fills a %d slot, so it
	 * must be an integral number; getCloudMettingRoomsList sends the same value.
	 */
	public URI getDevicesList() {
		String path = String.format(Locale.US, PATH_DEVICE_LIST, userid);
		String query = String.format(Locale.US, QUERY_SECURITY_PRIVILEGE, UriPrivilege.getPrivilege(4, 8, 2),secureKey);
		return httpUri(path, query);
	}

	public URI getCloudMettingRoomsList() {
		String path = String.format(Locale.US, PATH_CMR_LIST, userid);
		String query = String.format(Locale.US, QUERY_SECURITY_PRIVILEGE, UriPrivilege.getPrivilege(4, 8, 2),secureKey);
		return httpUri(path, query);
	}

	public URI getVodStorageSpace() {
		// Formatting a template without placeholders returns it unchanged, so the path is the
		// constant itself.
		String vodStorageSpace = String.format(Locale.US, PATH_VOD_STORAGE_SPACE);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(vodStorageSpace, query);
	}

	public URI getVodFileServer() {
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(PATH_VOD_SERVER_ADDR, query);
	}

	public URI getBindDeviceByCode() {
		String path = String.format(Locale.US, PATH_BIND_DEVICE_BY_CODE, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	public URI getAddOrBindNemoByCode() {
		String path = String.format(Locale.US, PATH_ADD_OR_BIND_NEMO_BY_CODE, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	/**
	 * devId fills a %s slot and prints as its decimal value.
	 */
	public URI getBindDevice(long devId, String deviceSn) {
		String path = String.format(Locale.US, PATH_BIND_DEVICE, userid);
		String query = String.format(Locale.US, QUERY_BIND_DEVICE, devId, deviceSn, secureKey);
		return httpUri(path, query);
	}
	
	public URI getUnBindDevice(String deviceSn) {
		String path = String.format(Locale.US, PATH_UNBIND_DEVICE, userid);
		String query = String.format(Locale.US, QUERY_UNBIND_DEVICE, deviceSn, secureKey);
		return httpUri(path, query);
	}
	
	/**
	 * The device id fills the first slot and the current user the second, in the template shared
	 * with getChangeNemoCircle.
	 */
	public URI getExitCircle(long deviceId) {
		String path = String.format(Locale.US, PATH_EXIT_CIRCLE, deviceId, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	public URI getSetPassword() {
		return httpUri(PATH_PASSWORD, null);
	}
	
	public URI getSetUserProfile() {
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(PATH_USERPROFILE, query);
	}
	
	public URI getGetUserConfig() {
		String path = String.format(Locale.US, PATH_USERCONFIG, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	public URI getProfilePicture() {
		String path = String.format(Locale.US, PATH_PROFILE_PICTURE, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	public URI getUploadNemoAvatar(long nemoId) {
		String path = String.format(Locale.US, PATH_UPLOAD_NEMO_AVATAR, nemoId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	public URI getUserDeviceConfig(long nemoId) {
		String path = String.format(Locale.US, PATH_UPDATE_USER_DEVICE_CONFIG, nemoId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	public URI getFavoritiesUri(long nemoId) {
		String path = String.format(Locale.US, PATH_FAVORITIES, nemoId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

    public URI getHomelessVodUri() {
        String path = String.format(Locale.US, PATH_HOMELESS_VOD);
        String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
        return httpUri(path, query);
    }

    public URI getPromotionUri() {
        String path = String.format(Locale.US, PATH_PROMOTION);
        String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
        return httpUri(path, query);
    }

    public URI getOperationActivityUri() {
        String path = String.format(Locale.US, PATH_OPERATION_ACTIVITY);
        String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
        return httpUri(path, query);
    }
    
    /**
     * Same path as getHomelessVodUri; the delete query names the current user as operator.
     */
    public URI getDeleteHomelessVodFileUri(long fileId) {
        String path = String.format(Locale.US, PATH_HOMELESS_VOD);
        String query = String.format(Locale.US, QUERY_FAVORITE_DELETE, fileId, userid, secureKey);
        return httpUri(path, query);
    }

	public URI getNemoCircle(long nemoId) {
		String path = String.format(Locale.US, PATH_NEMO_GROUP, nemoId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	/**
	 * id fills the fileId parameter of the delete query.
	 */
	public URI getDeleteFavorite(long nemoId,long id, long operatorId) {
		String path = String.format(Locale.US, PATH_FAVORITIES, nemoId);
		String query = String.format(Locale.US, QUERY_FAVORITE_DELETE, id, operatorId, secureKey);
		return httpUri(path, query);
	}
	
	public URI getChangeNemoCircle(long nemoId, long memberId,String type) {
		String path = String.format(Locale.US, PATH_CHANGE_NEMO_CIRCLE, nemoId, memberId);
		String query = String.format(Locale.US, QUERY_CHANGE_NEMO_CIRCLE, type, secureKey);
		return httpUri(path, query);
	}

    public URI getKeyEvents() {
        String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
        return httpUri(PATH_KEY_EVENTS, query);
    }

	public URI getLastNotifyTime() {
		String path = String.format(Locale.US, PATH_NOTIFY_TIME, userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	/**
	 * devId is a boxed Long; if it is null, Formatter writes "null" into the path instead of a
	 * number.
	 */
	public URI getSendPushNotificationToken(String token, Long devId) {
		String path = String.format(Locale.US, PATH_PUSH_NOTIFICATION_URL, devId);
		String query = String.format(Locale.US, QUERY_PUSH_NOTIFICATION, token, secureKey);
		return httpUri(path, query);
	}

	/**
	 * An operatorId of 0 means the current user acts; with userid 7 and operatorId 0 the query is
	 * "operatorId=7&securityKey=K", and any other operatorId is sent as given.
	 */
	public URI genVodPublicUrl(long fileId, long operatorId) {
		String path = String.format(Locale.US, PATH_GEN_VOD_PUBLIC_URL, userid,fileId);
		String query;
		if (operatorId == 0) {
			query = String.format(Locale.US, QUERY_OPERATORID, userid, secureKey);
		} else {
			query = String.format(Locale.US, QUERY_OPERATORID, operatorId, secureKey);
		}
		return httpUri(path, query);
	}
	
	public URI getUpdateNemoName(long id) {
		String path = String.format(Locale.US, PATH_UPDATE_NEMO_NAME, id);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	/**
	 * The current user fills the first path slot and id the second.
	 */
	public URI getRemoveMetadata(long id) {
		String path = String.format(Locale.US, PATH_REMOVE_METADATA,userid, id);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	public URI getQueryNemoByNumber(String nemoNumber) {
		String path = String.format(Locale.US, PATH_QUERY_NEMO_URL,nemoNumber);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	/**
	 * requestType fills the first path slot and nemoNumber the second, the reverse of the
	 * parameter order; getAgreeAddNemoReq follows the same pattern.
	 */
	public URI getAddNemoByNumber(String nemoNumber,String requestType) {
		String path = String.format(Locale.US, PATH_ADD_NEMO_URL,requestType,nemoNumber);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	public URI getAgreeAddNemoReq(String nemoNumber,String requestType) {
		String path = String.format(Locale.US, PATH_AGREE_ADD_NEMO_REQ_URL,requestType,nemoNumber);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	/**
	 * userid fills a %s slot here and prints as its decimal value.
	 */
	public URI getVirtualNemos() {
		String path = String.format(Locale.US, PATH_GETVIRTUAL_NEMOS_URL,userid);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}
	
	/**
	 * memberType is a string placed between the two numeric ids.
	 */
	public URI getOptMemberAuth(long nemoId,String memberType,long memberId) {
		String path = String.format(Locale.US, PATH_OPT_MEMBER_AUTH,nemoId,memberType,memberId);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	/**
	 * Same flow as getCmrSetting: the config's help address, with the key joined by getURI, or an
	 * empty path on the REST host.
	 */
	public static URI getNemoNumberHelpUrl() {
        String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
        if (serverConfig!=null){
            return getURI(serverConfig.getNemoNumberHelpUrl(),query);
        }
        return httpUri("", query);
	}

	public URI getTmpKey(String devSn) {
		String path = String.format(Locale.US, PATH_QUERY_TEMPKEY, devSn);
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	/**
	 * The "myself" path takes no user id; the security key in the query is what the request
	 * carries.
	 */
	public URI getLoginUser() {
		String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(PATH_MYSELF, query);
	}
	
	public URI getLogout() {
	    String path = String.format(Locale.US, PATH_LOGOUT, userid);
	    String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
	    return httpUri(path, query);
	}

	public URI getCmrShareUrl(String entityId) {
	    String path = String.format(Locale.US, PATH_CMR_SHARE, entityId);
        String query = String.format(Locale.US, QUERY_SECURITY, secureKey);
		return httpUri(path, query);
	}

	/**
	 * The query holds only the external id, with no security key, and it passes through httpUri's
	 * quoting unencoded.
	 */
	public URI getCreateConfUrl(String extId){
		String path = String.format(Locale.US, PATH_OPEN_API_CREATE_CONF);
		String query = String.format(Locale.US, QUERY_OPEN_API_EXT_ID, extId);
		return httpUri(path, query);
	}

	public URI getCreateUserUrl(String extId,String userName){
		// The template has no placeholders, so the path is the constant unchanged.
		String path = String.format(Locale.US, PATH_OPEN_API_CREATE_USER);
		// Android's Uri.encode escapes reserved characters, so an extId of "a&b" is sent as
		// "a%26b".
		String query = String.format(Locale.US, QUERY_OPEN_API_CREATE_USER, Uri.encode(extId), Uri.encode(userName));
		// encoded here, so an "&" or "=" stays inside its value; the one-argument URI keeps the escapes as they are
		return URI.create(httpUri(path, null) + "?" + query);
	}
}
