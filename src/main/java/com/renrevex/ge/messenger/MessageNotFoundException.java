/*
 * Checked exception that SocketMessenger throws when an incoming type byte has no serializer.
 */
package com.renrevex.ge.messenger;

public class MessageNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageNotFoundException(String msg) {
		super(msg);
	}
}
