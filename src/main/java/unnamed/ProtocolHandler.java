package unnamed;

public class ProtocolHandler implements PacketHandler {

    public byte messageType;
    public GameProtocol messageParser;
    public GameHost listener;

    public ProtocolHandler(GameHost listener, byte messageType) {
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
