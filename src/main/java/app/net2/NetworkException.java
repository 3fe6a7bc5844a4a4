/*
 * Checked failure used for malformed packets and unreadable message contents, with an optional
 * cause.
 */
package app.net2;

public class NetworkException extends Throwable {

    public NetworkException(String msg) {
        super(msg);
    }

    public NetworkException(String msg, Throwable e) {
        super(msg, e);
    }

}
