/*
 * Stand-in for the conferencing cloud the SDK signs in to: the sign-in server that issues security
 * keys, looks numbers up, creates conferences and temp users (REST over HTTPS, see CloudRest) and
 * commands devices and calls over the push channel (WebSocket, see PushServer). It runs in-process
 * on 127.0.0.1 (HTTPS on 443, push on 80) with small in-memory state built from the requests and
 * from the seed methods below (among them what the real service hands out of band: the codes it
 * texts to a phone, the code a nemo shows for binding); the test hooks let a test act as the far end.
 */
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
    /** The server's key and self-signed certificate for 127.0.0.1 to 127.0.0.9; the same file serves a client JVM as trust store. */
    public static final String KEYSTORE = "stubs/cloud/cloud.p12";
    public static final String KEYSTORE_PASSWORD = "cloudstub";
    /** The loopback address it listens on: the setting cloud.host, 127.0.0.1 unless set. */
    public static final String HOST = System.getProperty("cloud.host", "127.0.0.1");
    static final int HTTPS_PORT = 443;
    static final int PUSH_PORT = 80;
    /** The path prefix of the files it serves: pictures, and album images (the album server). */
    static final String FILES = "/files/";

    /** A signed-in (or seeded) app user. */
    static class User {
        long id;
        long deviceId;
        String securityKey;
        String userName;
        String password;
        String displayName;
        /** The user's config as the cloud keeps it (seeded by addUserConfig); the client only reads it. */
        final Map<String, String> config = new LinkedHashMap<String, String>();

        String uri() {
            return id + "@SOFT";
        }
    }

    /** A conference room or a virtual nemo, both dialled by number as "number[**password]@CONFNO". */
    static class Room {
        String number;
        String name;
        String password;
        boolean virtual;
        /** uri -> display name of the parties in the room now. */
        final Map<String, String> participants = new HashMap<String, String>();
    }

    /**
     * A nemo device, dialled as "deviceId@HARD" or "deviceId@NEMONO". Bound to a user, it has a
     * circle (id: its device id, name: the nemo's) that this user manages, with other users as
     * members.
     */
    static class Nemo {
        String number;
        long deviceId;
        String name;
        String sn;
        long owner;
        /** The code the nemo shows for binding by code, if any. */
        String bindCode;
        /** The config fields set through nemo/N/config. */
        volatile JsonObject config = new JsonObject();
        /** member user id -> its privacy rule. */
        final Map<Long, Boolean> members = new LinkedHashMap<Long, Boolean>();
        /** The file ids of its recordings, which record_list lists as key events. */
        final List<Long> recordings = new ArrayList<Long>();
    }

    /** A call the cloud takes part in; a side is null where the cloud itself is that party. */
    static class Call {
        String cid;
        WebSocket caller;
        WebSocket callee;
        Room room;
        String uri;
    }

    final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new HashMap<Long, User>();
    private final Map<String, Room> rooms = new HashMap<String, Room>();
    private final Map<String, Nemo> nemos = new HashMap<String, Nemo>();
    private final Map<Long, WebSocket> sockets = new HashMap<Long, WebSocket>();
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** nemo id -> the records of its album, as album/records lists them. */
    private final Map<Long, List<Map<String, Object>>> albums = new HashMap<Long, List<Map<String, Object>>>();
    /** phone number -> the verification code texted to it. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** user id -> the friend invitations it sent. */
    private final Map<Long, List<JsonObject>> invitations = new HashMap<Long, List<JsonObject>>();
    /** user id -> the notification floor of its last push registration. */
    private final Map<Long, Long> floors = new HashMap<Long, Long>();
    private long nextId = 200000;
    private HttpsServer https;
    private PushServer push;

    // ---- seed API ----

    /** A user of the login mode: the host app already holds this id and security key. */
    public synchronized void addUser(long id, String securityKey) {
        User u = new User();
        u.id = id;
        u.deviceId = newId();
        u.securityKey = securityKey;
        u.displayName = String.valueOf(id);
        users.put(id, u);
    }

    /** A conference number; password may be null for a room without one. */
    public synchronized void addConference(String number, String password) {
        addRoom(number, number, password, false);
    }

    /** A virtual nemo number; with a password it is dialled as a conference, without as "number@NEMONO". */
    public synchronized void addVirtualNemo(String number, String password) {
        addRoom(number, number, password, true);
    }

    /** A nemo device reachable by its nemo number. */
    public synchronized void addNemo(String number, long deviceId, String displayName) {
        Nemo n = new Nemo();
        n.number = number;
        n.deviceId = deviceId;
        n.name = displayName;
        n.sn = "sn-" + deviceId;
        nemos.put(number, n);
    }

    /** Binds a nemo to a user, who then manages its circle. */
    public synchronized void bindNemo(String number, long userId) {
        nemos.get(number).owner = userId;
    }

    /** Adds a user to the circle of a nemo. */
    public synchronized void addCircleMember(String number, long userId) {
        nemos.get(number).members.put(userId, true);
    }

    /** A recording the nemo made. */
    public synchronized void addRecording(String number, long fileId) {
        nemos.get(number).recordings.add(fileId);
    }

    /** The code a nemo shows on its screen for binding by code (bindDeviceByCode, addOrBindNemoByCode). */
    public synchronized void addBindCode(String number, String code) {
        nemos.get(number).bindCode = code;
    }

    /** A field of the user's config, under the name UserConfig reads (captureSampleRate, outDRCGain, ...). */
    public synchronized void addUserConfig(long userId, String field, String value) {
        users.get(userId).config.put(field, value);
    }

    /** The verification code the cloud texts to a phone number (the account of register and password reset). */
    public synchronized void addVerificationCode(String phone, String code) {
        codes.put(phone, code);
    }

    public synchronized void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEYSTORE);
        try {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        push = new PushServer(this, new InetSocketAddress(HOST, PUSH_PORT));
        push.startAndWait();
        https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new CloudRest(this));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    public void stop() throws InterruptedException {
        HttpsServer h;
        PushServer p;
        synchronized (this) {
            h = https;
            p = push;
            https = null;
            push = null;
            sockets.clear();
            calls.clear();
        }
        // stopped outside the lock: the push server's thread may still be calling closed()
        if (h != null) {
            h.stop(0);
            ((ExecutorService) h.getExecutor()).shutdownNow();
        }
        if (p != null) {
            p.stop(1000);
        }
    }

    // ---- test hooks ----

    public synchronized boolean isConnected(long userId) {
        return sockets.containsKey(userId);
    }

    /** The notification floor of the user's last push registration, or null. */
    public synchronized Long floor(long userId) {
        return floors.get(userId);
    }

    /** The record ids of the uploads to a nemo's album. */
    public synchronized List<String> album(long nemoId) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> record : albumRecords(nemoId)) {
            ids.add((String) record.get("recordid"));
        }
        return ids;
    }

    /** Rings a connected user: sends it an invite from fromUri; returns the call id, or null if the user is not connected. */
    public synchronized String dial(long userId, String fromUri, String name) {
        WebSocket ws = sockets.get(userId);
        if (ws == null) {
            return null;
        }
        Call c = new Call();
        c.cid = "cloud-" + newId();
        c.callee = ws;
        c.uri = fromUri;
        calls.put(c.cid, c);
        JsonObject m = msg("invite", c.cid);
        m.addProperty("from", fromUri);
        m.addProperty("to", users.get(userId).uri());
        m.addProperty("name", name);
        send(ws, 1, m.toString());
        return c.cid;
    }

    /** Hangs up a call as the far end: every connected side gets a bye. */
    public synchronized void bye(String cid) {
        Call c = calls.remove(cid);
        if (c != null) {
            String m = msg("bye", cid).toString();
            send(c.caller, 1, m);
            send(c.callee, 1, m);
            leave(c);
        }
    }

    /** Pushes a message of the given category (2 business notification, 3 real-time notification) to a user. */
    public synchronized void push(long userId, int category, String message) {
        send(sockets.get(userId), category, message);
    }

    /** Closes a user's push socket with a close code (4001 signed in elsewhere, 4003 invalid security key). */
    public synchronized void kick(long userId, int code) {
        WebSocket ws = sockets.remove(userId);
        if (ws != null) {
            ws.close(code, code == 4003 ? "invalid security key" : "signed in on another device");
        }
    }

    // ---- state used by CloudRest and PushServer ----

    synchronized User userByKey(String key) {
        for (User u : users.values()) {
            if (key.equals(u.securityKey)) {
                return u;
            }
        }
        return null;
    }

    synchronized User userById(long id) {
        return users.get(id);
    }

    /** sdk/user: a temp user whose user name and password login accepts. */
    synchronized User createTempUser(String displayName) {
        User u = newUser(null, digits(8), displayName);
        u.userName = "temp" + u.id;
        return u;
    }

    /** register: a new account named by its phone number, if the code texted to it matches; else null. */
    synchronized User register(String account, String password, String code, String displayName) {
        return codeMatches(account, code) && account(account) == null ? newUser(account, password, displayName) : null;
    }

    private User newUser(String userName, String password, String displayName) {
        User u = new User();
        u.id = newId();
        u.deviceId = newId();
        u.userName = userName;
        u.password = password;
        u.displayName = displayName;
        users.put(u.id, u);
        return u;
    }

    private User account(String userName) {
        for (User u : users.values()) {
            if (userName != null && userName.equals(u.userName)) {
                return u;
            }
        }
        return null;
    }

    /** login: the user whose account and password match; the first login issues its security key. */
    synchronized User login(String account, String password) {
        User u = account(account);
        if (u == null || !u.password.equals(password)) {
            return null;
        }
        if (u.securityKey == null) {
            u.securityKey = newKey();
        }
        return u;
    }

    /** verificationCode: texts the phone its code, a new one unless it has one. */
    synchronized void sendCode(String phone) {
        if (!codes.containsKey(phone)) {
            codes.put(phone, digits(6));
        }
    }

    synchronized boolean codeMatches(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    /** password/ with a verification code: the account's new password, if the code texted to it matches. */
    synchronized boolean resetPassword(String account, String code, String newPassword) {
        User u = account(account);
        boolean ok = u != null && codeMatches(account, code);
        if (ok) {
            u.password = newPassword;
        }
        return ok;
    }

    static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    synchronized Room createConference(String name, boolean requirePassword) {
        String number;
        do {
            number = "9" + digits(7);
        } while (rooms.containsKey(number) || nemos.containsKey(number));
        return addRoom(number, name == null ? number : name, requirePassword ? digits(6) : null, false);
    }

    synchronized Room room(String number) {
        return rooms.get(number);
    }

    synchronized Nemo nemo(String number) {
        return nemos.get(number);
    }

    synchronized Nemo nemoById(long deviceId) {
        for (Nemo n : nemos.values()) {
            if (n.deviceId == deviceId) {
                return n;
            }
        }
        return null;
    }

    /** users/N/bindDevice: the nemo with this device id is bound to the user, under this serial number. */
    synchronized boolean bind(long userId, long deviceId, String sn) {
        Nemo n = nemoById(deviceId);
        if (n != null) {
            n.owner = userId;
            n.sn = sn;
        }
        return n != null;
    }

    /** users/N/unbindDevice: the user's nemo with this serial number is unbound. */
    synchronized boolean unbind(long userId, String sn) {
        for (Nemo n : nemos.values()) {
            if (n.owner == userId && n.sn.equals(sn)) {
                n.owner = 0;
                return true;
            }
        }
        return false;
    }

    /** The nemos a user sees: those bound to it and those whose circle it is in. */
    synchronized List<Nemo> nemosOf(long userId) {
        List<Nemo> list = new ArrayList<Nemo>();
        for (Nemo n : nemos.values()) {
            if (n.owner == userId || n.members.containsKey(userId)) {
                list.add(n);
            }
        }
        return list;
    }

    synchronized Nemo nemoByCode(String code) {
        for (Nemo n : nemos.values()) {
            if (code != null && code.equals(n.bindCode)) {
                return n;
            }
        }
        return null;
    }

    /**
     * circleofnemo/N/member/M (join true) and authority/N/memberType/user/memberId/M: a user joins
     * a bound nemo's circle or, already in it, gets a privacy rule (null keeps the rule it has).
     * false if there is no such circle or member.
     */
    synchronized boolean putMember(long nemoId, long userId, Boolean privacy, boolean join) {
        Nemo n = nemoById(nemoId);
        if (n == null || n.owner == 0 || !(join || n.members.containsKey(userId))) {
            return false;
        }
        if (privacy != null || !n.members.containsKey(userId)) {
            n.members.put(userId, privacy == null || privacy);
        }
        return true;
    }

    /** A circle's members (user id -> privacy), copied. */
    synchronized Map<Long, Boolean> members(Nemo n) {
        return new LinkedHashMap<Long, Boolean>(n.members);
    }

    /** circleofnemo/N/member/M (DELETE): a member leaves the circle, or is removed from it. */
    synchronized boolean removeMember(long nemoId, long userId) {
        Nemo n = nemoById(nemoId);
        return n != null && n.members.remove(userId) != null;
    }

    /** Virtual nemo numbers, as vnemolist lists them. */
    synchronized List<Room> virtualNemos() {
        List<Room> list = new ArrayList<Room>();
        for (Room r : rooms.values()) {
            if (r.virtual) {
                list.add(r);
            }
        }
        return list;
    }

    synchronized void invite(long userId, JsonObject invitation) {
        if (!invitations.containsKey(userId)) {
            invitations.put(userId, new ArrayList<JsonObject>());
        }
        invitations.get(userId).add(invitation);
    }

    synchronized List<JsonObject> invitations(long userId) {
        List<JsonObject> list = invitations.get(userId);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
    }

    synchronized long newId() {
        while (users.containsKey(++nextId)) {
        }
        return nextId;
    }

    synchronized String putFile(byte[] data) {
        String path = FILES + newId();
        files.put(path, data);
        return path;
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    /**
     * album/N/items: an upload by operator joins the nemo's album as one record under a new
     * record id, each image an item kept under FILES (the album server prefix), by its name there.
     */
    synchronized String addToAlbum(long nemoId, long operator, List<byte[]> images) {
        String recordId = String.valueOf(newId());
        List<Object> items = new ArrayList<Object>();
        for (byte[] image : images) {
            String name = putFile(image).substring(FILES.length());
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("recordid", recordId);
            item.put("thumbnail", name);
            item.put("url", name);
            items.add(item);
        }
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("recordid", recordId);
        record.put("operator", operator);
        record.put("count", items.size());
        record.put("timestamp", System.currentTimeMillis());
        record.put("items", items);
        if (!albums.containsKey(nemoId)) {
            albums.put(nemoId, new ArrayList<Map<String, Object>>());
        }
        albums.get(nemoId).add(record);
        return recordId;
    }

    synchronized List<Map<String, Object>> albumRecords(long nemoId) {
        List<Map<String, Object>> records = albums.get(nemoId);
        return records == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(records);
    }

    synchronized void connected(long userId, WebSocket ws) {
        sockets.put(userId, ws);
    }

    synchronized void registered(long userId, long floor) {
        floors.put(userId, floor);
    }

    /** A push socket closed: drop it, and hang up the calls it carried. */
    synchronized void closed(WebSocket ws) {
        sockets.values().remove(ws);
        for (Iterator<Call> it = calls.values().iterator(); it.hasNext(); ) {
            Call c = it.next();
            if (c.caller == ws || c.callee == ws) {
                it.remove();
                send(c.caller == ws ? c.callee : c.caller, 1, msg("bye", c.cid).toString());
                leave(c);
            }
        }
    }

    /** Call signalling from a client (category 1), per the signalling contract. */
    synchronized void signal(WebSocket from, JsonObject m) {
        String t = str(m, "t");
        String cid = str(m, "cid");
        Call c = calls.get(cid);
        if ("invite".equals(t) && c == null) {
            invite(from, m, cid);
            return;
        }
        if (c == null) {
            return;
        }
        WebSocket other = c.caller == from ? c.callee : c.caller;
        if (other != null) {
            // a call between two connected users: the cloud only relays
            if ("reject".equals(t) || "bye".equals(t)) {
                calls.remove(cid);
            }
            send(other, 1, m.toString());
        } else if ("add".equals(t)) {
            add(from, c, str(m, "uri"));
        } else if ("reject".equals(t) || "bye".equals(t)) {
            calls.remove(cid);
            leave(c);
        }
    }

    private void invite(WebSocket from, JsonObject m, String cid) {
        String to = String.valueOf(str(m, "to"));
        String value = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
        String type = to.substring(value.length());
        Call c = new Call();
        c.cid = cid;
        c.caller = from;
        c.uri = str(m, "from");
        JsonArray participants = new JsonArray();
        String name = null;
        String farUri = to;
        String reason = "unknown number";
        if (type.equals("@CONFNO")) {
            int sep = value.indexOf("**");
            Room r = rooms.get(sep < 0 ? value : value.substring(0, sep));
            String pwd = sep < 0 ? "" : value.substring(sep + 2);
            reason = r == null ? reason : "wrong password";
            if (r != null && (r.password == null || r.password.isEmpty() || r.password.equals(pwd))) {
                c.room = r;
                name = r.name;
                farUri = r.number + "@CONFNO";
                for (Map.Entry<String, String> e : r.participants.entrySet()) {
                    participants.add(party(e.getKey(), e.getValue()));
                }
            }
        } else if (type.equals("@NEMONO") && rooms.containsKey(value) && rooms.get(value).virtual) {
            c.room = rooms.get(value);
            name = c.room.name;
        } else if (type.equals("@HARD") || type.equals("@NEMONO")) {
            Nemo n = value.matches("\\d+") ? nemoById(Long.parseLong(value)) : null;
            name = n == null ? null : n.name;
        } else if (type.equals("@SOFT")) {
            WebSocket callee = value.matches("\\d+") ? sockets.get(Long.parseLong(value)) : null;
            if (callee != null) {
                c.callee = callee;
                calls.put(cid, c);
                send(callee, 1, m.toString());
                return;
            }
        }
        if (name == null) {
            JsonObject reject = msg("reject", cid);
            reject.addProperty("reason", reason);
            send(from, 1, reject.toString());
            return;
        }
        if (participants.size() == 0) {
            participants.add(party(farUri, name));
        }
        if (c.room != null) {
            c.room.participants.put(c.uri, str(m, "name"));
        }
        calls.put(cid, c);
        JsonObject answer = msg("answer", cid);
        answer.addProperty("from", farUri);
        answer.addProperty("to", c.uri);
        answer.addProperty("name", name);
        answer.add("participants", participants);
        send(from, 1, answer.toString());
    }

    /**
     * An invitee added to a call the cloud hosts: it joins if the cloud knows it, except a user
     * whose push channel is down, who is left ringing.
     */
    private void add(WebSocket from, Call c, String uri) {
        String value = uri == null ? "" : uri.replaceAll("@.*", "");
        String name = null;
        if (rooms.containsKey(value)) {
            name = rooms.get(value).name;
        }
        for (Nemo n : nemos.values()) {
            if (String.valueOf(n.deviceId).equals(value) || n.number.equals(value)) {
                name = n.name;
            }
        }
        User u = value.matches("\\d+") ? users.get(Long.parseLong(value)) : null;
        if (u != null && !sockets.containsKey(u.id)) {
            // an offline user is still being rung: the invitee stays pending
            return;
        } else if (u != null) {
            name = u.displayName;
        }
        JsonObject m = msg(name == null ? "failed" : "joined", c.cid);
        m.addProperty("uri", uri);
        if (name != null) {
            m.addProperty("name", name);
            if (c.room != null) {
                c.room.participants.put(uri, name);
            }
        }
        send(from, 1, m.toString());
    }

    private void leave(Call c) {
        if (c.room != null && c.uri != null) {
            c.room.participants.remove(c.uri);
        }
    }

    private Room addRoom(String number, String name, String password, boolean virtual) {
        Room r = new Room();
        r.number = number;
        r.name = name;
        r.password = password;
        r.virtual = virtual;
        rooms.put(number, r);
        return r;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static JsonObject msg(String t, String cid) {
        JsonObject m = new JsonObject();
        m.addProperty("t", t);
        m.addProperty("cid", cid);
        return m;
    }

    private static JsonObject party(String uri, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("uri", uri);
        p.addProperty("name", name);
        return p;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** One push frame: the envelope {"category":n,"message":"..."}. */
    void send(WebSocket ws, int category, String message) {
        if (ws != null && ws.isOpen()) {
            JsonObject e = new JsonObject();
            e.addProperty("category", category);
            e.addProperty("message", message);
            ws.send(e.toString());
        }
    }
}
