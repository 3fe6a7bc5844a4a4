/*
 * Carries an entity id and an offset alongside what Identifiable provides.
 */
package com.pridanix.core.api.world;

import com.pridanix.core.api.Identifiable;

public class EntityQuery extends Identifiable {
    
    public int entityId;
    public int offset;
}
