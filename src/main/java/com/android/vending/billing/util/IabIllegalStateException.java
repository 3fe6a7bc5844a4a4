/*
 * An IllegalStateException subclass whose message is the response text given to its constructor.
 */
package com.android.vending.billing.util;

public class IabIllegalStateException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public IabIllegalStateException(String response) {
        super(response);
    }
}
