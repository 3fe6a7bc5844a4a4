/*
 * Holds one received announcement: the payload text in level, the sender's host address, and the
 * time in milliseconds it was stamped on receipt.
 */
package com.renrevex.ge.discovery;

public class ServerInfo {
	public String level;
	public String address;
	public long lastPing;
	
	public ServerInfo() {}
	
	public ServerInfo(String l, String a) {
		this.level = l;
		this.address = a;
	}
}
