package module.push;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

/**
 * Writes push frames: one text frame per message, the envelope {"category":N,"message":"..."}.
 * The socket only queues the frame; its own thread does the network write.
 */
public class AndroidSocketWriter {

    public void write(WebSocket socket, int category, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("category", category);
        envelope.addProperty("message", message);
        socket.send(envelope.toString());
    }
}
