/*
 * Plain data holder with two public byte fields, start and end.
 */
package com.pridanix.core.api.dna;

public class ActiveHours {

    public byte end;
    public byte start;
}
