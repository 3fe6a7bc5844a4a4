/*
 * Holds an inherited id plus a target id and a modifier id.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Modify extends Identifiable {

    public int targetId;
    public int modifierId;
}
