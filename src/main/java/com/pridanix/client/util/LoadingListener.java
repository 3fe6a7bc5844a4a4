/*
 * Lets a loading task be polled for how far it has progressed.
 */
package com.pridanix.client.util;

public interface LoadingListener {

	float progress();
}
