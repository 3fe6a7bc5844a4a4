/*
 * Lists the two HTTP methods a request can be sent with.
 */
package com.talmetec.client.backend;

public class AnalyticsEnums {
    public enum HttpMethod {
        GET, POST
    }
}
