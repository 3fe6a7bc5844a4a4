/*
 * Creates an empty message instance of one type and later hands the decoded message, its packet
 * and a reply sink to application code.
 */
package app.net2;

public interface MessageReader <T> {

    T create();

    void deliver(MessageSink messenger, MessagePacket packet, T message);


}
