/*
 * A message payload: the inherited id of the acting entity, a target id, and a one-byte action
 * code.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

/**
 * The entity id acts on targetId (below 0 for none); action is an action or reaction code.
 */
public class Act extends Identifiable {

    public int targetId;
    public byte action;
}
