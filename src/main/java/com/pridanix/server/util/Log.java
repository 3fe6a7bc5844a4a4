/*
 * Writes error lines through Ge.log, each prefixed with the acting entity in brackets; one
 * overload also appends the target's name and id, or a null-target marker.
 */
package com.pridanix.server.util;

import fabrica.ge.Ge;
import com.pridanix.server.entity.Entity;

public class Log {
	
	public static void e(Class<?> clazz, Entity actor, String message) {
		Ge.log.e("[" + actor + "] " + message);
	}
	
	public static void e(Class<?> clazz, Entity actor, String message, Entity target) {
		if (target == null) {
			Ge.log.e("[" + actor + "] " + message + " (null target)");
		} else {
			// Uses the character name when charState is set, otherwise falls back to the dna name.
			String s = (target.charState == null ? target.dnaState.dna.name : target.charState.name);
			Ge.log.e("[" + actor + "]  " + message + " " + s + " (" + target.id + ")");
		}
	}
	
	public static void notFound(Class<?> clazz, Entity actor, int id) {
		Ge.log.e("[" + actor + "] entity with id " + id + " was not found!");
	}
}
