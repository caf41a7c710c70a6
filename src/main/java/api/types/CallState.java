package api.types;

/**
 * 呼叫状态, as the engine names it in onCallStateChanged. Serializable (as every enum is): it
 * travels in Bundles and reaches the host's listener.
 */
public enum CallState {
    CALL_STATE_IDLE,
    CALL_STATE_CONNECTED,
    CALL_STATE_DISCONNECTED
}
