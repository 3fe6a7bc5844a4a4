/*
 * Declares a task contract for an entity: initialise with typed data, advance by a time step, and
 * stop.
 */
package com.pridanix.server.task;

import com.pridanix.server.entity.Entity;

public interface Task<T>
{
	boolean init(Entity actor, T data);
	boolean execute(Entity actor, float dt);
	void stop(Entity actor);
}
