package vulture.push.ws;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

import module.push.AndroidSocketWriter;

/**
 * Push connection over Java-WebSocket. Each connect() opens a new underlying socket; frames are
 * the category envelopes AndroidSocketWriter writes. Events reach the listeners on the socket's
 * own thread.
 */
public class WebSocketClient {

    private static TrustManager[] trustManagers;

    private final List<ConnectorListener> listeners = new CopyOnWriteArrayList<>();

    private Connection connection;

    private AndroidSocketWriter writer;

    /**
     * The trust managers every later wss connection checks the server with.
     */
    public static void setTrustManagers(TrustManager[] tms) {
        trustManagers = tms;
    }

    public void addListener(ConnectorListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts connecting and returns at once. A previous connection is closed without a report.
     * The outcome arrives as onConnect, or as onDisconnect (code -1 when the connect failed).
     */
    public synchronized void connect(AndroidSocketWriter writer, URI uri, Map<String, String> headers) {
        disconnect();
        this.writer = writer;
        connection = new Connection(uri, headers);
        connection.setConnectionLostTimeout(0);
        if ("wss".equalsIgnoreCase(uri.getScheme())) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, null);
                connection.setSocketFactory(context.getSocketFactory());
            } catch (GeneralSecurityException e) {
                connection = null;
                for (ConnectorListener l : listeners) {
                    l.onDisconnect(-1, e.toString());
                }
                return;
            }
        }
        connection.connect();
    }

    /**
     * Closes the current connection; the listeners hear nothing more from it.
     */
    public synchronized void disconnect() {
        if (connection != null) {
            connection.closedByClient = true;
            connection.close();
            connection = null;
        }
    }

    /**
     * Sends one message; it is dropped while no connection is open.
     */
    public synchronized void sendMessage(int category, String payload) {
        if (connection != null && connection.isOpen()) {
            writer.write(connection, category, payload);
        }
    }

    public synchronized void sendPing() {
        if (connection != null && connection.isOpen()) {
            connection.sendPing();
        }
    }

    private class Connection extends org.java_websocket.client.WebSocketClient {

        private volatile boolean closedByClient;

        Connection(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // A close asked for before the socket was up could not reach it, so it is done now.
            if (closedByClient) {
                close();
                return;
            }
            for (ConnectorListener l : listeners) {
                l.onConnect();
            }
        }

        @Override
        public void onMessage(String text) {
            int category;
            String message;
            try {
                JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
                category = envelope.get("category").getAsInt();
                message = envelope.get("message").getAsString();
            } catch (RuntimeException e) {
                for (ConnectorListener l : listeners) {
                    l.onText(text);
                }
                return;
            }
            for (ConnectorListener l : listeners) {
                l.onMessage(category, message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (!closedByClient) {
                for (ConnectorListener l : listeners) {
                    l.onDisconnect(code, reason);
                }
            }
        }

        @Override
        public void onError(Exception ex) {
            if (!closedByClient) {
                for (ConnectorListener l : listeners) {
                    l.onError(-1, String.valueOf(ex));
                }
            }
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            for (ConnectorListener l : listeners) {
                l.onPong();
            }
        }

        /**
         * Leaves out the host name check Java-WebSocket turns on here: the trust managers pin the
         * server's certificate instead.
         */
        @Override
        protected void onSetSSLParameters(SSLParameters sslParameters) {
        }
    }
}
