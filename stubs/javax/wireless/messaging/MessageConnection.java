// Stands in for the JSR-120 Wireless Messaging API (javax.wireless.messaging.MessageConnection),
// which MicroEmulator 2.0.4 does not ship; only the members the game calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
