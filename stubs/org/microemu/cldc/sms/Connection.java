// Stands in for the carrier's SMS billing service behind Connector.open("sms://..."). MicroEmulator
// 2.0.4 resolves "<scheme>://" to the class org.microemu.cldc.<scheme>.Connection, so this class
// is what the game reaches. Every send fails with IOException (not paid) unless a test sets paid.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    /** Only a test sets this: true makes every send succeed, as if the SMS were paid. */
    public static boolean paid = false;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        // Ignores type and drops address and text, which a JSR-120 message keeps.
        return new TextMessage() {
            public void setAddress(String address) {
            }

            public void setPayloadText(String data) {
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (!paid) {
            throw new IOException("SMS not paid");
        }
    }

    public void close() throws IOException {
    }
}
