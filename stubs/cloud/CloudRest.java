/*
 * Stand-in for the conferencing cloud's REST API, https://127.0.0.1:443/api/rest/v3/en/...: the
 * SDK's call path (login, server and user config, number lookup, room password check, conference
 * and temp user creation, event reports) from CloudServer's state; registration, verification
 * codes and password changes, favourites, room share links, device binding (also by code), the
 * nemos' names, configs and circles (members and their privacy), albums, virtual nemos and friend
 * invitations read from and change that state; the other endpoints the client calls answer with a
 * reply of the type it parses, built from the request. Unknown paths get 404.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class CloudRest implements HttpHandler {
    private static final String P = "/api/rest/v3/en/";
    private static final String BASE = "https://" + CloudServer.HOST + ":" + CloudServer.HTTPS_PORT;

    /**
     * "VERB path-regex kind" for the endpoints answered from the request alone. kind is the body
     * the client parses: [] a list, {} an object, url a URL as text, id a bare number, key a JSON
     * string, - a body the client does not read.
     */
    private static final String[] ROUTES = {
            "GET users/\\d+/(buddyList|friendreq) []",
            "GET nemoreq/\\d+ []",
            "GET user/\\d+/cloudMeetingRooms []",
            "GET (unboundnemo/favorites|operation_activity) []",
            "GET systemtouser []",
            "GET user_vod_duration {}",
            "POST vod_generate_public_link/\\d+/\\d+ url",
            "GET pushedactivity/[^/]+ url",
            "GET device/[^/]+/tmpkey key",
            "PUT \\d+/logout -",
            "POST (crashLogUpload|debugLogUpload) url",
            "POST (eventReport|device/\\d+/token_upload) -",
            "POST (friendreq/\\d+/contacts/\\d+|friend/\\d+/contacts/[^/]+|(nemoreq|nemo)/[^/]+/nemo_number/[^/]+) -",
            "DELETE (vod_generate_public_link/\\d+/\\d+|album/\\d+/[^/]+) -",
            "DELETE (friend/\\d+/contacts/\\d+|unboundnemo/favorites) -",
    };

    private final CloudServer cloud;
    /** "nemoId/fileId" -> favourite id, for the recordings users added to a nemo's favourites. */
    private final Map<String, Long> favorites = new HashMap<String, Long>();

    CloudRest(CloudServer cloud) {
        this.cloud = cloud;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String verb = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            if (verb.equals("GET") && cloud.file(path) != null) {
                reply(ex, 200, "image/png", cloud.file(path));
                return;
            }
            String key = q.get("securityKey");
            CloudServer.User user = key == null ? null : cloud.userByKey(key);
            if (!path.startsWith(P)) {
                error(ex, 404, "not found");
            } else if (key != null && user == null) {
                error(ex, 401, "invalid security key");
            } else {
                answer(ex, verb, path.substring(P.length()), q, body, user);
            }
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String verb, String p, Map<String, String> q, byte[] body,
                        CloudServer.User user) throws IOException {
        String route = verb + " " + p;
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (route.equals("PUT login")) {
            JsonObject req = json(body);
            CloudServer.User u = cloud.login(CloudServer.str(req, "account"), CloudServer.str(req, "password"));
            if (u == null) {
                error(ex, 401, "wrong account or password");
                return;
            }
            Map<String, Object> profile = new LinkedHashMap<String, Object>();
            profile.put("id", u.id);
            profile.put("displayName", u.displayName);
            Map<String, Object> device = new LinkedHashMap<String, Object>();
            device.put("id", u.deviceId);
            device.put("type", req.has("deviceType") ? req.get("deviceType").getAsInt() : 1);
            device.put("displayName", CloudServer.str(req, "deviceDisplayName"));
            device.put("deviceSN", CloudServer.str(req, "deviceSn"));
            device.put("securityKey", u.securityKey);
            out.put("securityKey", u.securityKey);
            out.put("userProfile", profile);
            out.put("userDevice", device);
        } else if (route.equals("GET getServerConfig")) {
            out.put("accessServer", "ws://" + CloudServer.HOST + ":" + CloudServer.PUSH_PORT);
            for (String name : new String[]{"logServer", "imageUpload", "vodBroker", "vodPub"}) {
                out.put(name, BASE);
            }
            out.put("stunserver", ""); // no STUN server on loopback
            out.put("albumServerClearPrefix", BASE + CloudServer.FILES);
        } else if (route.matches("GET user/\\d+/config")) {
            long id = Long.parseLong(p.split("/")[1]);
            out.put("id", id);
            synchronized (cloud) {
                CloudServer.User u = cloud.userById(id);
                if (u != null) {
                    out.putAll(u.config);
                }
            }
        } else if (route.equals("GET sdk/callUrlInfo")) {
            String number = q.get("number");
            CloudServer.Room room = cloud.room(number);
            CloudServer.Nemo nemo = cloud.nemo(number);
            out.put("callNumber", number);
            if (room != null) {
                out.put("callUrl", number + (room.virtual ? "@NEMONO" : "@CONFNO"));
                out.put("displayName", room.name);
                out.put("numberType", room.virtual ? "VIRTUALNEMO" : "CONFERENCE");
                out.put("enablePwd", room.password != null && !room.password.isEmpty());
            } else if (nemo != null) {
                out.put("callUrl", nemo.deviceId + "@HARD");
                out.put("displayName", nemo.name);
                out.put("numberType", "NEMO");
                out.put("deviceId", nemo.deviceId);
            } else {
                error(ex, 404, "unknown number");
                return;
            }
        } else if (route.equals("PUT cloudmeeting/validation")) {
            JsonObject req = json(body);
            CloudServer.Room room = cloud.room(CloudServer.str(req, "number"));
            String pwd = CloudServer.str(req, "passwd");
            if (room == null || (room.password != null && !room.password.isEmpty() && !room.password.equals(pwd))) {
                error(ex, room == null ? 404 : 403, room == null ? "unknown number" : "wrong password");
                return;
            }
        } else if (route.equals("POST sdk/conference")) {
            JsonObject req = json(body);
            CloudServer.Room room = cloud.createConference(CloudServer.str(req, "meetingName"),
                    req.has("requirePassword") && req.get("requirePassword").getAsBoolean());
            out.put("meetingNumber", room.number);
            out.put("password", room.password);
        } else if (route.equals("GET sdk/user")) {
            CloudServer.User u = cloud.createTempUser(q.get("displayName"));
            out.put("userName", u.userName);
            out.put("password", u.password);
        } else if (route.equals("GET users/query")) {
            String id = String.valueOf(q.get("phone"));
            CloudServer.User u = id.matches("\\d+") ? cloud.userById(Long.parseLong(id)) : null;
            if (u == null) {
                error(ex, 404, "unknown user");
                return;
            }
            out.put("id", u.id);
            out.put("displayName", u.displayName);
        } else if (route.startsWith("GET nemo_number/")) {
            CloudServer.Nemo nemo = cloud.nemo(p.substring("nemo_number/".length()));
            if (nemo == null) {
                error(ex, 404, "unknown nemo number");
                return;
            }
            out.putAll(nemoInfo(nemo));
        } else if (route.matches("GET user/\\d+/nemos")) {
            List<Object> list = new ArrayList<Object>();
            for (CloudServer.Nemo n : cloud.nemosOf(Long.parseLong(p.split("/")[1]))) {
                list.add(device(n));
            }
            replyJson(ex, 200, list);
            return;
        } else if (route.matches("GET circleofnemo/\\d+")) {
            CloudServer.Nemo nemo = cloud.nemoById(Long.parseLong(p.split("/")[1]));
            if (nemo == null || nemo.owner == 0) {
                error(ex, 404, "no circle");
                return;
            }
            List<Object> users = new ArrayList<Object>();
            for (Map.Entry<Long, Boolean> member : cloud.members(nemo).entrySet()) {
                users.add(userMember(profile(member.getKey()), member.getValue()));
            }
            out.put("id", nemo.deviceId);
            out.put("nemo", device(nemo));
            out.put("manager", profile(nemo.owner));
            out.put("users", users);
            out.put("nemos", new ArrayList<Object>());
        } else if (route.matches("GET users/\\d+/(bindDevice|unbindDevice)")) {
            long userId = Long.parseLong(p.split("/")[1]);
            if (!(p.endsWith("/bindDevice") ? cloud.bind(userId, Long.parseLong(q.get("deviceId")), q.get("deviceSn"))
                    : cloud.unbind(userId, q.get("deviceSn")))) {
                error(ex, 404, "unknown device");
                return;
            }
        } else if (route.matches("POST users/\\d+/(bindDeviceByCode|addOrBindNemoByCode)")) {
            long userId = Long.parseLong(p.split("/")[1]);
            JsonObject req = json(body);
            CloudServer.Nemo nemo = cloud.nemoByCode(CloudServer.str(req, req.has("bindCode") ? "bindCode" : "code"));
            boolean orAdd = p.endsWith("/addOrBindNemoByCode");
            if (nemo == null) {
                error(ex, 404, "unknown code");
                return;
            } else if (orAdd && nemo.owner != 0 && nemo.owner != userId) {
                // the nemo has an admin: the answer names it, for the user to ask to join its circle
                replyJson(ex, 200, nemoInfo(nemo));
                return;
            }
            cloud.bindNemo(nemo.number, userId);
            if (orAdd) {
                replyJson(ex, 200, out); // {}: bound, no admin
                return;
            }
        } else if (route.matches("PUT (circleofnemo/\\d+|nemo/\\d+/(displayName|config))")) {
            CloudServer.Nemo nemo = cloud.nemoById(Long.parseLong(p.split("/")[1]));
            if (nemo == null) {
                error(ex, 404, "unknown nemo");
                return;
            } else if (p.endsWith("/config")) {
                JsonObject config = nemo.config.deepCopy();
                for (Map.Entry<String, JsonElement> e : json(body).entrySet()) {
                    config.add(e.getKey(), e.getValue());
                }
                nemo.config = config;
            } else {
                // a circle goes by its nemo's name; its new name comes as the bare text
                nemo.name = p.startsWith("circleofnemo/") ? new String(body, "UTF-8") : CloudServer.str(json(body), "displayName");
            }
        } else if (route.matches("(POST|DELETE) circleofnemo/\\d+/member/\\d+|POST authority/\\d+/memberType/[^/]+/memberId/\\d+")) {
            String[] parts = p.split("/");
            long nemoId = Long.parseLong(parts[1]);
            long memberId = Long.parseLong(parts[parts.length - 1]);
            JsonElement rules = verb.equals("POST") ? JsonParser.parseString(new String(body, "UTF-8")) : null;
            if (!(verb.equals("DELETE") ? cloud.removeMember(nemoId, memberId)
                    : cloud.putMember(nemoId, memberId, privacy(rules), p.startsWith("circleofnemo/")))) {
                error(ex, 404, "unknown circle or member");
                return;
            } else if (verb.equals("POST") && p.startsWith("circleofnemo/")) {
                out.put("nemoId", nemoId);
                out.put("memberId", memberId);
                out.put("memberType", q.get("type"));
                out.put("rules", rules);
            }
        } else if (route.equals("POST verificationCode")) {
            cloud.sendCode(CloudServer.str(json(body), "phone"));
        } else if (route.equals("GET verificationCode")) {
            if (!cloud.codeMatches(q.get("phone"), q.get("verificationCode"))) {
                error(ex, 403, "wrong verification code");
                return;
            }
        } else if (route.equals("POST register")) {
            JsonObject req = json(body);
            if (cloud.register(CloudServer.str(req, "account"), CloudServer.str(req, "password"),
                    CloudServer.str(req, "verificationCode"), CloudServer.str(req, "displayName")) == null) {
                error(ex, 403, "wrong verification code, or the account exists");
                return;
            }
        } else if (route.matches("GET (album/records|friendInvite)/\\d+")) {
            long id = Long.parseLong(p.substring(p.lastIndexOf('/') + 1));
            replyJson(ex, 200, p.startsWith("album/") ? cloud.albumRecords(id) : cloud.invitations(id));
            return;
        } else if (route.matches("POST friendInvite/\\d+")) {
            cloud.invite(Long.parseLong(p.split("/")[1]), json(body));
        } else if (route.matches("GET vnemolist/\\d+")) {
            List<Object> list = new ArrayList<Object>();
            for (CloudServer.Room r : cloud.virtualNemos()) {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("type", 2);
                d.put("displayName", r.name);
                d.put("nemoNumber", r.number);
                list.add(d);
            }
            replyJson(ex, 200, list);
            return;
        } else if (route.equals("PUT userprofile/")) {
            JsonObject field = json(body).getAsJsonArray("fields").get(0).getAsJsonObject();
            if (user != null && "displayName".equals(CloudServer.str(field, "name"))) {
                user.displayName = CloudServer.str(field, "value");
            }
        } else if (route.matches("POST (profilePicture/\\d+|nemo/\\d+/avatar)")) {
            text(ex, BASE + cloud.putFile(body));
            return;
        } else if (route.equals("PUT password/") && json(body).has("password")) {
            JsonObject req = json(body);
            CloudServer.User u = cloud.login(CloudServer.str(req, "account"), CloudServer.str(req, "password"));
            if (u == null) {
                error(ex, 403, "wrong account or password");
                return;
            }
            u.password = CloudServer.str(req, "newPassword");
        } else if (route.equals("PUT password/")) {
            // a reset: the code texted to the account's phone instead of the password
            JsonObject req = json(body);
            if (!cloud.resetPassword(CloudServer.str(req, "account"), CloudServer.str(req, "verificationCode"),
                    CloudServer.str(req, "newPassword"))) {
                error(ex, 403, "wrong verification code");
                return;
            }
        } else if (route.equals("GET record_list")) {
            // the recordings of the user's nemos as key events, each a JSON text
            List<String> events = new ArrayList<String>();
            synchronized (cloud) {
                for (CloudServer.Nemo n : cloud.nemosOf(user.id)) {
                    for (long fileId : n.recordings) {
                        Map<String, Object> event = new LinkedHashMap<String, Object>();
                        event.put("fileId", fileId);
                        event.put("device", n.deviceId);
                        synchronized (favorites) {
                            Long favoriteId = favorites.get(n.deviceId + "/" + fileId);
                            event.put("favoriteId", favoriteId == null ? 0 : favoriteId);
                        }
                        events.add(cloud.gson.toJson(event));
                    }
                }
            }
            replyJson(ex, 200, events);
            return;
        } else if (route.matches("DELETE remove_metadata/\\d+/\\d+")) {
            synchronized (cloud) {
                for (CloudServer.Nemo n : cloud.nemosOf(user.id)) {
                    n.recordings.remove(Long.valueOf(p.split("/")[2]));
                }
            }
        } else if (route.matches("GET favorites/\\d+")) {
            List<Object> list = new ArrayList<Object>();
            synchronized (favorites) {
                for (Map.Entry<String, Long> e : favorites.entrySet()) {
                    String[] nemoAndFile = e.getKey().split("/");
                    if (nemoAndFile[0].equals(p.split("/")[1])) {
                        Map<String, Object> file = new LinkedHashMap<String, Object>();
                        file.put("favoriteId", e.getValue());
                        file.put("id", Long.parseLong(nemoAndFile[1]));
                        file.put("device", Long.parseLong(nemoAndFile[0]));
                        list.add(file);
                    }
                }
            }
            replyJson(ex, 200, list);
            return;
        } else if (route.matches("(POST|PUT|DELETE) favorites/\\d+")) {
            String file = p.substring("favorites/".length()) + "/"
                    + (verb.equals("DELETE") ? q.get("fileId") : json(body).get("fileId").getAsLong());
            Long id = null;
            synchronized (favorites) {
                if (verb.equals("POST")) {
                    id = cloud.newId();
                    favorites.put(file, id);
                } else if (verb.equals("PUT")) {
                    id = favorites.get(file);
                } else {
                    id = favorites.remove(file);
                }
            }
            if (id == null) {
                error(ex, 404, "not in favourites");
                return;
            } else if (verb.equals("POST")) {
                reply(ex, 200, "application/json; charset=utf-8", String.valueOf(id).getBytes("UTF-8"));
                return;
            }
        } else if (route.matches("GET cloudMeetingRooms/[^/]+/shareUrl")) {
            if (cloud.room(p.split("/")[1]) == null) {
                error(ex, 404, "unknown meeting room");
                return;
            }
            text(ex, BASE + "/" + p);
            return;
        } else if (route.matches("POST album/\\d+/items")) {
            out.put("recordid", cloud.addToAlbum(Long.parseLong(p.split("/")[1]), user == null ? 0 : user.id, files(ex, body)));
        } else {
            generic(ex, route);
            return;
        }
        if (out.isEmpty()) {
            reply(ex, 200, null, new byte[0]);
        } else {
            replyJson(ex, 200, out);
        }
    }

    /** A nemo as the device list and circles carry it, with its config. */
    private static Map<String, Object> device(CloudServer.Nemo n) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("id", n.deviceId);
        d.put("type", 2);
        d.put("displayName", n.name);
        d.put("deviceSN", n.sn);
        d.put("nemoNumber", n.number);
        JsonObject config = n.config.deepCopy();
        config.addProperty("id", n.deviceId);
        d.put("config", config);
        return d;
    }

    /** A nemo as a lookup by number or by code tells it: with the display name of its admin, if bound. */
    private Map<String, Object> nemoInfo(CloudServer.Nemo nemo) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("id", nemo.deviceId);
        info.put("nemoNumber", nemo.number);
        info.put("displayName", nemo.name);
        CloudServer.User admin = cloud.userById(nemo.owner);
        info.put("admin", admin == null ? null : admin.displayName);
        return info;
    }

    private Map<String, Object> profile(long userId) {
        CloudServer.User u = cloud.userById(userId);
        Map<String, Object> profile = new LinkedHashMap<String, Object>();
        profile.put("id", userId);
        profile.put("displayName", u == null ? null : u.displayName);
        return profile;
    }

    /** A user in a circle, with its privacy rule. */
    private static Map<String, Object> userMember(Map<String, Object> who, boolean privacy) {
        Map<String, Object> rule = new LinkedHashMap<String, Object>();
        rule.put("authName", "privacy");
        rule.put("authValue", privacy);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("user", who);
        m.put("rules", Collections.singletonList(rule));
        return m;
    }

    private void generic(HttpExchange ex, String route) throws IOException {
        for (String r : ROUTES) {
            int a = r.indexOf(' ');
            int b = r.lastIndexOf(' ');
            if (!route.startsWith(r.substring(0, a + 1)) || !route.substring(a + 1).matches(r.substring(a + 1, b))) {
                continue;
            }
            String kind = r.substring(b + 1);
            if (kind.equals("url")) {
                text(ex, BASE + "/" + route.substring(a + 1));
            } else if (kind.equals("-")) {
                reply(ex, 200, null, new byte[0]);
            } else {
                String json = kind.equals("id") ? String.valueOf(cloud.newId())
                        : kind.equals("key") ? cloud.gson.toJson(CloudServer.newKey()) : kind;
                reply(ex, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
            }
            return;
        }
        error(ex, 404, "not found");
    }

    /** The privacy rule among CommunityRules as the client sends them (a JSON array), null if none. */
    private static Boolean privacy(JsonElement rules) {
        Boolean privacy = null;
        for (JsonElement rule : rules != null && rules.isJsonArray() ? rules.getAsJsonArray() : new JsonArray()) {
            if ("privacy".equalsIgnoreCase(CloudServer.str(rule.getAsJsonObject(), "authName"))) {
                privacy = rule.getAsJsonObject().get("authValue").getAsBoolean();
            }
        }
        return privacy;
    }

    /** The contents of the parts of a multipart/form-data body. */
    private static List<byte[]> files(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        List<byte[]> files = new ArrayList<byte[]>();
        for (String part : new String(body, "ISO-8859-1").split(Pattern.quote("--" + type.replaceAll(".*boundary=", "")))) {
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0 && part.endsWith("\r\n")) {
                files.add(part.substring(start + 4, part.length() - 2).getBytes("ISO-8859-1"));
            }
        }
        return files;
    }

    private static JsonObject json(byte[] body) throws IOException {
        return JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("message", message);
        replyJson(ex, code, m);
    }

    private void replyJson(HttpExchange ex, int code, Object body) throws IOException {
        reply(ex, code, "application/json; charset=utf-8", cloud.gson.toJson(body).getBytes("UTF-8"));
    }

    private static void text(HttpExchange ex, String s) throws IOException {
        reply(ex, 200, "text/plain; charset=utf-8", s.getBytes("UTF-8"));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }
}
