/*
 * A WebSocket client that passes every open, close, error, text and binary event from the library
 * to one WsListener given at construction, and logs each event under its own tag. Logging for that
 * tag is switched off when the class loads. With a null listener, events are only logged.
 */
package com.talvelio.api.lling.network;

import com.talvelio.api.lling.utils.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

public class WsClient extends WebSocketClient {
	static {
		Logger.setLogEnabled("talveLioWSClient", false);
	}

	/**
	 * May be null; each callback checks it before forwarding.
	 */
	private WsListener listener;

	public WsClient(URI serverURI, WsListener listener) {
		super(serverURI);
		this.listener = listener;
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Logger.log("talveLioWSClient", "onClose");
		if (listener != null) {
			listener.onClose(code, reason, remote);
		}
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Logger.log("talveLioWSClient", "onOpen");
		if (listener != null) {
			listener.onOpen(handshakedata);
		}
	}

	@Override
	public void onError(Exception ex) {
		Logger.log("talveLioWSClient", "onError");
		if (listener != null) {
			listener.onError(ex);
		}
	}

	@Override
	public void onMessage(String message) {
		Logger.log("talveLioWSClient",
				"<#######################################>");
		Logger.log("talveLioWSClient", "onMessage=***" + message);
		if (listener != null) {
			listener.onMessage(message);
		}
		Logger.log("talveLioWSClient",
				"<#######################################>");
	}

	@Override
	public void onMessage(ByteBuffer bytes) {
		// The superclass handler runs first, and then the listener receives the same ByteBuffer
		// object.
		super.onMessage(bytes);
		Logger.log("talveLioWSClient",
				"<#######################################>");
		if (listener != null) {
			listener.onMessage(bytes);
		}
	}
}
