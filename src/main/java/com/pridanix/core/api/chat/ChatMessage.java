/*
 * Data holder pairing an inherited integer id with a public text string.
 */
package com.pridanix.core.api.chat;

import com.pridanix.core.api.Identifiable;

public class ChatMessage extends Identifiable {

    public String text;
}
