/*
 * Lets message handlers send typed messages back, either reliably or unreliably, with an int first
 * argument and the message.
 */
package app.net2;

public interface MessageSink {

    <T> void sendReliable(int connection, T message);

    <T> void sendUnreliable(int connection, T message);

}
