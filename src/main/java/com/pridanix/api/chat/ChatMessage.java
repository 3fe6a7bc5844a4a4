/*
 * Identifiable that carries a text string; the id is inherited.
 */
package com.pridanix.api.chat;

import com.pridanix.api.Identifiable;

public class ChatMessage extends Identifiable {
	public String text;
}
