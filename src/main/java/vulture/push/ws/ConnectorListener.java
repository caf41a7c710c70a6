package vulture.push.ws;

/**
 * Receives the events of a WebSocketClient connection. A connection that fails or is closed by the
 * server ends in onDisconnect; a close asked for through disconnect() is not reported.
 */
public interface ConnectorListener {

    void onConnect();

    /**
     * @param code the close code (for example 4001 or 4003 from the server), -1 when connecting failed
     */
    void onDisconnect(int code, String message);

    /** A text frame that is not a category envelope. */
    void onText(String text);

    void onMessage(int category, String message);

    void onError(int code, String message);

    void onPong();
}
