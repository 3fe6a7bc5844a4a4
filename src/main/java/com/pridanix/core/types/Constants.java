/*
 * Holds shared fixed values as implicit public static final interface fields: the default world
 * name and local login values, the game and discovery ports, a vision range, an id for
 * unauthorized users, error texts for the user and short error codes.
 */
package com.pridanix.core.types;

public interface Constants {

    String DEFAULT_WORLD = "world";
    String DEFAULT_LOCAL_USER = "DEFAULT_USER";
    String DEFAULT_LOCAL_PASSWORD = "DEFAULT_PASSWORD";

    /**
     * The game port and the discovery port are separate values.
     */
    int DEFAULT_PORT = 9090;
    int DISCOVERY_PORT = 9988;
    int VISION_RANGE = 20;
    int UNAUTHORIZED_ID = -1;

    /**
     * Texts shown to the user as they stand.
     */
    String ERROR_MESSENGER = "Communication problem, verify if you and the host have the same version of the game.";
    String ERROR_OPENGL_REQUIRED = "Sorry, your device is not supported (OpenGL 2.0 is required)";
    String ERROR_FILE_ACCESS_DENIED = "This game requires access to your SD card, but your device doesn't seem to allow it.";
    String ERROR_LOADING_ASSETS = "Unable to load assets, please try reinstalling";

    /**
     * Short error codes, not display text.
     */
    String MSG_BANNED = "error.Banned";
    /**
     * Each code here has the error. prefix followed by a camel-case name.
     */
    String MSG_WORLD_NOT_STARTED = "error.WorldNotStarted";
    String MSG_INVALID_USER = "error.InvalidUser";
    String MSG_UNABLE_TO_READ_USERS = "error.UnableToReadUsers";
    String MSG_ROLE_PENDING = "error.RolePending";
    String MSG_INVALID_ROLE = "error.InvalidRole";
    String MSG_FULL_GAME_REQUIRED = "error.FullGameRequired";
}
