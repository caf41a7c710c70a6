// Stand-in for the native call engine (the JNI bridge vulture.module.call.sdk.CallSdkJni of the
// engine's native library). It keeps the calls, speaks call signalling through
// onCallMsgSendRequest / notifyCallMsgReceived (so it travels over PushModule and the cloud stand-in
// in stubs/cloud), and reports call state, media streams, layouts, recording and invitee state through
// JniListener.onJniMessage. Callbacks go out in order on one engine thread, never on the caller's.
// Signalling messages are JSON objects {"t":TYPE,"cid":call id,"from":uri,"to":uri,"name":...} with
// TYPE invite, answer (may list "participants":[{uri,name}]), reject, bye, add {uri}, joined {uri,name}
// and failed {uri}; uris are "value@TYPE" as RemoteUri writes them.
// The "uilog" lines are appended to the log file that "initSDK" names (its logPath), as the engine's
// own log; it never calls LogWriter, which itself forwards to invokeSdk("uilog").
package vulture.module.call.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * Answers initSDK, uilog, prepareCall and getStatistics at once on the caller's thread; every
 * other name is parsed and queued to one daemon thread. prepareCall and incoming invites draw
 * indices from one counter. A connecting call gets sources LA and RA, plus LV when it sends video,
 * and one RV cell per far end, each routed in NativeDataSourceManager to that call's own sent
 * source so media loops back; ending a connected call releases them before its disconnect event.
 * takePictureBySourceId turns a source's last NV21 frame into a PNG.
 */
public final class CallSdkJni {
    public interface JniListener {
        String onJniMessage(String function, String json);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();
    private static final AtomicInteger nextCallIndex = new AtomicInteger(1);
    private static final Map<Integer, Call> calls = new ConcurrentHashMap<>();
    private static final ExecutorService engine = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "CallEngine");
            t.setDaemon(true);
            return t;
        }
    });
    private static volatile JniListener listener;
    private static volatile String logPath;
    // Own identity and send format, from setConfig's provision; touched on the engine thread only.
    private static String selfUri, selfName;
    private static int txWidth = 640, txHeight = 360, txFrameRate = 15;
    private static int forceTarget = -1;

    /** One call: its far end(s) are [uri, name] pairs; pending holds invitees not yet answered. */
    private static final class Call {
        final int index;
        final String cid, uri, name;
        final boolean outgoing;
        String mode = "CallMode_AudioVideo";
        boolean up;
        long start;
        final List<String[]> parties = new ArrayList<>();
        final List<String> pending = new ArrayList<>();

        Call(int index, String cid, String uri, String name, boolean outgoing) {
            this.index = index;
            this.cid = cid;
            this.uri = uri;
            this.name = name;
            this.outgoing = outgoing;
        }

        boolean sendsVideo() {
            return "CallMode_AudioVideo".equals(mode);
        }

        boolean receivesVideo() {
            return !"CallMode_AudioOnly".equals(mode);
        }
    }

    private CallSdkJni() {
    }

    /** The stand-in has no native library to load. */
    public static void initNativeLibraries() {
    }

    public static void setListener(JniListener l) {
        listener = l;
    }

    public static String invokeSdk(final String name, final String json) {
        switch (name) {
            case "initSDK":
                logPath = JsonParser.parseString(json).getAsJsonObject().get("logPath").getAsString();
                return null;
            case "uilog":
                appendLog(json);
                return null;
            case "prepareCall":
                return "{\"callIndex\":" + nextCallIndex.getAndIncrement() + "}";
            case "getStatistics":
                return statistics();
            default:
                engine.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(name, json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject());
                    }
                });
                return null;
        }
    }

    /** A PNG of the last video frame of the source, or null when it has none. */
    public static byte[] takePictureBySourceId(String sourceId) {
        NativeDataSourceManager.VideoFrame f = sourceId == null ? null : NativeDataSourceManager.getVideoData(sourceId);
        return f == null ? null : png(f.data, f.width, f.height);
    }

    private static void handle(String name, JsonObject in) {
        Call c = in.has("callIndex") ? calls.get(in.get("callIndex").getAsInt()) : null;
        switch (name) {
            case "setConfig": {
                JsonObject cfg = JsonParser.parseString(str(in, "config")).getAsJsonObject();
                selfUri = str(cfg, "uri");
                selfName = str(cfg, "displayName");
                String[] res = String.valueOf(str(cfg, "maxResolutionTx")).split("_");
                if (res.length == 2) {
                    txWidth = Integer.parseInt(res[0]);
                    txHeight = Integer.parseInt(res[1]);
                }
                if (cfg.has("maxFrameRateTx")) {
                    txFrameRate = cfg.get("maxFrameRateTx").getAsInt();
                }
                break;
            }
            case "makeCall":
                c = new Call(in.get("callIndex").getAsInt(), UUID.randomUUID().toString(), str(in, "uri"), null, true);
                c.mode = str(in, "callmode");
                calls.put(c.index, c);
                signal(c, "invite");
                break;
            case "answerCall":
                if (c != null && !c.outgoing && !c.up) {
                    c.mode = str(in, "callmode");
                    signal(c, "answer");
                    c.parties.add(new String[]{c.uri, c.name});
                    connect(c);
                }
                break;
            case "dropCall":
                if (c != null) {
                    calls.remove(c.index);
                    if (c.up || c.outgoing) {
                        signal(c, "bye");
                    } else {
                        signal(c, "reject", "reason", str(in, "reason"));
                    }
                    end(c, str(in, "reason"));
                }
                break;
            case "notifyCallMsgReceived":
                received(JsonParser.parseString(str(in, "message")).getAsJsonObject());
                break;
            case "requestStartRecording":
            case "requestStopRecording":
                if (c != null && c.up) {
                    boolean start = name.equals("requestStartRecording");
                    emit("onRecordingStateChanged", "controlUri", str(in, "remoteUri"), "state",
                            start ? "RECORDING_STATE_STARTING" : "RECORDING_STATE_STOPING", "reason", "");
                    emit("onRecordingStateChanged", "controlUri", str(in, "remoteUri"), "state",
                            start ? "RECORDING_STATE_ACTING" : "RECORDING_STATE_IDLE", "reason", "");
                }
                break;
            case "addOtherCallee":
                if (c != null && c.up && in.get("urilist").isJsonArray()) {
                    for (JsonElement u : in.getAsJsonArray("urilist")) {
                        c.pending.add(u.getAsString());
                        signal(c, "add", "uri", u.getAsString());
                    }
                }
                break;
            case "cancelAddCallee":
                if (c != null && in.get("urilist").isJsonArray()) {
                    for (JsonElement u : in.getAsJsonArray("urilist")) {
                        if (c.pending.remove(u.getAsString())) {
                            conferee(c, u.getAsString(), false);
                        }
                    }
                }
                break;
            case "setLayoutForceTarget":
                forceTarget = in.get("participantId").getAsInt();
                // fall through: the layouts are laid out again with the target first
            case "requestLayoutInfo":
                for (Call each : calls.values()) {
                    if (each.up) {
                        layout(each);
                    }
                }
                break;
            case "shutdownSdk":
                calls.clear();
                break;
            default:
                // network, audio, debug and content settings need no answer from the stand-in
                break;
        }
    }

    /** A signalling message from the far end, relayed by the cloud. */
    private static void received(JsonObject m) {
        String type = str(m, "t");
        if ("invite".equals(type)) {
            Call c = new Call(nextCallIndex.getAndIncrement(), str(m, "cid"), str(m, "from"), str(m, "name"), false);
            calls.put(c.index, c);
            emit("onIncommingCall", "callIndex", c.index, "callInfo", map("remoteName", c.name, "remoteURI", c.uri,
                    "peerType", "PeerType_Peer", "callMode", "CallMode_AudioVideo", "caller", false));
            return;
        }
        Call c = null;
        for (Call each : calls.values()) {
            if (each.cid != null && each.cid.equals(str(m, "cid"))) {
                c = each;
            }
        }
        if (c == null) {
            return;
        }
        String uri = str(m, "uri");
        if ("answer".equals(type) && c.outgoing && !c.up) {
            JsonArray participants = m.has("participants") ? m.getAsJsonArray("participants") : new JsonArray();
            for (JsonElement p : participants) {
                c.parties.add(new String[]{str(p.getAsJsonObject(), "uri"), str(p.getAsJsonObject(), "name")});
            }
            if (c.parties.isEmpty()) {
                c.parties.add(new String[]{c.uri, str(m, "name")});
            }
            connect(c);
        } else if ("reject".equals(type) || "bye".equals(type)) {
            calls.remove(c.index);
            end(c, str(m, "reason") != null ? str(m, "reason") : type);
        } else if ("joined".equals(type) && c.up) {
            c.pending.remove(uri);
            c.parties.add(new String[]{uri, str(m, "name")});
            conferee(c, uri, true);
            layout(c);
        } else if ("failed".equals(type)) {
            c.pending.remove(uri);
            conferee(c, uri, false);
        }
    }

    private static void connect(Call c) {
        c.up = true;
        c.start = System.currentTimeMillis();
        forceTarget = -1;
        int i = c.index;
        emit("onCallStateChanged", "callIndex", i, "state", "CALL_STATE_CONNECTED", "reason", "",
                "remoteURI", c.uri, "meetingId", meetingId(c.uri), "vcnumber", "");
        NativeDataSourceManager.route("RA" + i, "LA" + i);
        emit("onAudioStreamRequested", "sourceId", "LA" + i);
        emit("onAudioStreamReceived", "sourceId", "RA" + i);
        if (c.sendsVideo()) {
            emit("onVideoStreamRequested", "sourceId", "LV" + i, "width", String.valueOf(txWidth),
                    "height", String.valueOf(txHeight), "framerate", String.valueOf(txFrameRate));
        }
        layout(c);
    }

    private static void end(Call c, String reason) {
        int i = c.index;
        if (c.up) {
            emit("onAudioStreamReleased", "sourceId", "LA" + i);
            emit("onAudioStreamRemoved", "sourceId", "RA" + i);
            if (c.sendsVideo()) {
                emit("onVideoStreamReleased", "sourceId", "LV" + i);
            }
            NativeDataSourceManager.release("LA" + i, "RA" + i, "LV" + i);
            for (int k = 1; k <= c.parties.size(); k++) {
                NativeDataSourceManager.release("RV" + i + "-" + k);
            }
        }
        emit("onCallStateChanged", "callIndex", i, "state", "CALL_STATE_DISCONNECTED", "reason", reason,
                "remoteURI", c.uri, "meetingId", meetingId(c.uri), "vcnumber", "");
    }

    /** The layout of a call: one cell per far end, the forced target first. */
    private static void layout(Call c) {
        List<Object> cells = new ArrayList<>();
        for (int k = 0; k < c.parties.size(); k++) {
            String uri = c.parties.get(k)[0], name = c.parties.get(k)[1];
            String source = "RV" + c.index + "-" + (k + 1);
            NativeDataSourceManager.route(source, "LV" + c.index);
            Map<String, Object> cell = map("dataSourceID", source, "participantId", k + 1, "remoteID", uri,
                    "remoteType", uri.substring(uri.lastIndexOf('@') + 1),
                    "remoteName", Base64.getEncoder().encodeToString((name != null ? name : meetingId(uri)).getBytes(UTF8)),
                    "layoutVideoState", c.receivesVideo() ? "kLayoutStateReceived" : "kLayoutStateAudioOnly",
                    "isAudioOnly", !c.receivesVideo(), "isActiveSpeaker", k == 0);
            cells.add(k + 1 == forceTarget ? 0 : cells.size(), cell);
        }
        emit("onLayoutChanged", "layoutIsLandscape", true, "showContent", false,
                "participantsCount", c.parties.size() + 1, "layoutInfos", cells);
    }

    private static void conferee(Call c, String uri, boolean success) {
        emit("onConfereeStateChanged", "callIndex", c.index, "remoteURI", map("remoteURI", uri, "isSuccess", success));
    }

    /** Sends a signalling message to the far end through the push channel. */
    private static void signal(Call c, String type, Object... extra) {
        Map<String, Object> m = map("t", type, "cid", c.cid, "from", selfUri, "to", c.uri, "name", selfName);
        m.putAll(map(extra));
        emit("onCallMsgSendRequest", "message", GSON.toJson(m));
    }

    private static void emit(String function, Object... keyValues) {
        JniListener l = listener;
        if (l != null) {
            l.onJniMessage(function, GSON.toJson(map(keyValues)));
        }
    }

    private static synchronized void appendLog(String line) {
        if (logPath == null) {
            return;
        }
        try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(logPath, true), UTF8)) {
            w.write(line + "\n");
        } catch (IOException e) {
            // the engine keeps running without its log file
        }
    }

    private static String statistics() {
        List<Object> list = new ArrayList<>();
        StringBuilder layout = new StringBuilder();
        for (Call c : calls.values()) {
            if (c.up) {
                list.add(map("callIndex", c.index, "remoteURI", c.uri, "callMode", c.mode,
                        "participants", c.parties.size(), "durationMs", System.currentTimeMillis() - c.start));
                for (int k = 0; k < c.parties.size(); k++) {
                    String uri = c.parties.get(k)[0], name = c.parties.get(k)[1];
                    layout.append("participantId: ").append(k + 1).append("\ncallIndex: ").append(c.index)
                            .append("\nremoteURI: ").append(uri)
                            .append("\nremoteName: ").append(name != null ? name : meetingId(uri)).append("\n\n");
                }
            }
        }
        // the layout part goes Base64 encoded, one block per participant
        return list.isEmpty() ? null : GSON.toJson(map("calls", list,
                "layoutStatistics", Base64.getEncoder().encodeToString(layout.toString().getBytes(UTF8))));
    }

    /** "12345**pw@CONFNO" gives "12345". */
    private static String meetingId(String uri) {
        return uri.split("@")[0].split("\\*\\*")[0];
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Encodes an NV21 frame as an 8-bit RGB PNG. */
    private static byte[] png(byte[] nv21, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int l = nv21[y * w + x] & 0xff, uv = w * h + (y / 2) * w + (x & ~1);
                    int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                    raw.write(clamp(l + 1.402 * v));
                    raw.write(clamp(l - 0.344 * u - 0.714 * v));
                    raw.write(clamp(l + 1.772 * u));
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(raw.toByteArray());
            d.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF8));
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(UTF8)).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
