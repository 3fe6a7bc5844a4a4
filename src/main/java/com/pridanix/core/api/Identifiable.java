/*
 * Base class giving subclasses a public, mutable integer id that is zero unless set.
 */
package com.pridanix.core.api;

public class Identifiable {

    public int id;

    public Identifiable() {
    }

    public Identifiable(int id) {
        this.id = id;
    }
}
