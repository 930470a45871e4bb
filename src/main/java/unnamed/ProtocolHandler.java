/*
 * Routes one incoming packet by its first byte. Packets of this handler's message type go to
 * messageParser, any other type is logged, and errors are passed to the listener.
 */
package unnamed;

public class ProtocolHandler implements ProtocolHandler2 {

    public byte messageType;
    public GameProtocol messageParser;
    public GameController listener;

    public ProtocolHandler(GameController listener, byte messageType) {
        this.messageType = messageType;
        this.listener = listener;
    }

    public final byte getType() {
        return messageType;
    }

    public final void onError(Exception e) {
        listener.handleException(e);
    }

	public boolean handlePacket(byte[] packet, int length) {
        // An empty packet returns false; a foreign type returns true after logging, and a matching
        // type returns the parser's result.
        if (length == 0) {
            return false;
        }

        if (packet[0] == messageType) {
            return messageParser.handleMessage(packet);
        } else {
            LogForm.log("Unknown message");
        }

        return true;
    }
}
