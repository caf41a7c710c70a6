package com.valvirex.openapi.business;

/**
 * Sends a result message (what = id) with optional args and payload on to the clients.
 */
public interface Messager {

    void sendMessage(int id, Object data);

    void sendMessage(int id, int arg1, Object data);

    void sendMessage(int id, int arg1, int arg2, Object data);
}
