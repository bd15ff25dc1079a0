// Stands in for the JSR-120 Wireless Messaging API (javax.wireless.messaging.Message), which
// MicroEmulator 2.0.4 does not ship; only the members the game calls.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
