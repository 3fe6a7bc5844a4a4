/*
 * Reads AuthMessage packets: create supplies an empty message to fill, and handle only logs a
 * warning with the message's code, taking no other action.
 */
package net.brimeza;

import logging.AppLog;
import app.net2.MessagePacket;
import app.net2.MessageReader;
import app.net2.MessageSink;
import protocol.AuthMessage;

public class AccessDeniedHandler implements MessageReader<AuthMessage> {
	@Override
	public AuthMessage create() {
		return new AuthMessage();
	}

	@Override
	public void handle(MessageSink authClient, MessagePacket pack, AuthMessage request) {
		AppLog.logger.warn("Access denied, you are not logged in correctly. Code: " + request.code);
	}
}
