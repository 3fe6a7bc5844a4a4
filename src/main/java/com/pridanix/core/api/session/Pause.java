/*
 * Carries a single flag that says whether a pause is on.
 */
package com.pridanix.core.api.session;

public class Pause {
    public boolean paused;
}
