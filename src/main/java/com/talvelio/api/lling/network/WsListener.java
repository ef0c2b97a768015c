package com.talvelio.api.lling.network;

import org.java_websocket.handshake.ServerHandshake;

import java.nio.ByteBuffer;

/**
 * Events of the door controller's WebSocket, handed on by WsClient.
 */
public interface WsListener {

    void onOpen(ServerHandshake handshake);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception ex);

    void onMessage(String message);

    void onMessage(ByteBuffer bytes);
}
