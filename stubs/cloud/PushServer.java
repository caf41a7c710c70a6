/*
 * Stand-in for the conferencing cloud's push server: the WebSocket endpoint
 * ws://127.0.0.1:80/en/websocket/message?securityKey=K that the SDK's push module keeps open once
 * signed in. Frames are text, each the envelope {"category":n,"message":"..."}; category 1 carries
 * call signalling (handled by CloudServer.signal), category 3 the client's registration and acks.
 */
package cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Admits a socket only on the fixed path with a securityKey that CloudServer maps to a user, tags
 * it with that user's id and reports opens and closes to CloudServer; frames on untagged sockets
 * are dropped and unparseable ones printed. startAndWait waits up to ten seconds for onStart or a
 * server-wide error, then stops and rethrows.
 */
class PushServer extends WebSocketServer {
    private static final String PATH = "/en/websocket/message";
    private final CloudServer cloud;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    PushServer(CloudServer cloud, InetSocketAddress address) {
        super(address);
        this.cloud = cloud;
        setReuseAddr(true);
    }

    /** Starts the server thread and returns once the port is bound. */
    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
            stop();
            throw startError != null ? startError : new IllegalStateException("push server did not start");
        }
    }

    @Override
    public void onStart() {
        setConnectionLostTimeout(0);
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        String key = null;
        for (String kv : String.valueOf(uri.getQuery()).split("&")) {
            if (kv.startsWith("securityKey=")) {
                key = kv.substring("securityKey=".length());
            }
        }
        CloudServer.User user = key == null ? null : cloud.userByKey(key);
        if (!PATH.equals(uri.getPath())) {
            conn.close(1008, "unknown path");
        } else if (user == null) {
            conn.close(4003, "invalid security key");
        } else {
            conn.setAttachment(user.id);
            cloud.connected(user.id, conn);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        cloud.closed(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (conn.getAttachment() == null) {
            return;
        }
        try {
            JsonObject envelope = JsonParser.parseString(message).getAsJsonObject();
            int category = envelope.get("category").getAsInt();
            JsonObject body = category == 1 || category == 3
                    ? JsonParser.parseString(envelope.get("message").getAsString()).getAsJsonObject() : null;
            if (category == 1) {
                cloud.signal(conn, body);
            } else if (category == 3 && !body.has("subtype")) {
                // a registration: its floor is kept; acks (subtype ACK) need no reply
                cloud.registered((Long) conn.getAttachment(), body.get("floor").getAsLong());
            }
        } catch (RuntimeException e) {
            System.out.println("cloud push: bad frame " + message + ": " + e);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }
}
