/*
 * Defines distinct int codes in three ranges, 0 to 16, 20 to 29 and 100 to 101, so each value
 * stands for one named kind.
 */
package com.pridanix.api;

public interface M {
	int ACCESS_DENIED = 0;
	int JOIN = 1;
	int LEAVE = 2;
	int JOIN_RESPONSE = 3;
	int CHAT = 4;
	int DNA = 5;
	int QUERY_TERRAIN = 6;
	int TERRAIN_CHUNK = 7;
	int QUERY_ENTITY = 8;
	int DNA_STATE = 9;
	int CHAR_STATE = 10;
	int POSITION_STATE = 11;
	int MOTION_STATE = 12;
	int LIFE_STATE = 13;
	int PICK_STATE = 14;
	int CONTAINER_STATE = 15;
	int WORLD_STATE = 16;
	
	/**
	 * Second range, starting at 20.
	 */
	int MOVE = 20;
	int ACT = 21;
	int RECIPES = 22;
	int CRAFT = 23;
	int EQUIP = 24;
	int DROP = 25;
	int DRAG = 26;
	int TRANSFER = 27;
	int EXTRACT = 28;
	int MODIFY = 29;
	
	/**
	 * Third range, starting at 100.
	 */
	int SUDO = 100;
	int PAUSE = 101;
}
