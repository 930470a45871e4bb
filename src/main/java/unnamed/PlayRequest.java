/*
 * Adds invitations and chat to the friend codec. The four builders encode codes 40 to 43 with the
 * sender's and the receiver's names, and buildPacket encodes a chat line as code 50. dispatch
 * turns incoming codes 40 to 44 and 50 into calls on the PlayRequestScreen held in loginForm, and
 * starts the game on an accept or an earlier invite. Packets it does not handle fall through to
 * FriendRequest and then to PacketHandler.
 */
package unnamed;

/**
 * The socket codec: play requests and chat besides the users and friends
 */
public final class PlayRequest extends FriendRequest implements PacketBuilder {

  public PlayRequest(GameController controller, byte type) {
    super(controller, type);
  }

  public final byte[] playRequest(String from, String to) {
    return MessageCodec.encode(type, (byte) 40, new String[] {from, to});
  }

  public final byte[] cancelRequest(String from, String to) {
    return MessageCodec.encode(type, (byte) 41, new String[] {from, to});
  }

  public final byte[] acceptRequest(String from, String to) {
    return MessageCodec.encode(type, (byte) 42, new String[] {from, to});
  }

  public final byte[] refuseRequest(String from, String to) {
    return MessageCodec.encode(type, (byte) 43, new String[] {from, to});
  }

  /** A chat line */
  public final byte[] buildPacket(String text) {
    return MessageCodec.encode(type, (byte) 50, new String[] {text});
  }

  /** 40 invited, 41 canceled, 42 accepted, 43 refused, 44 invited earlier by a user; 50 chat */
  public boolean dispatch(byte[] packet, int start, int end) {
    // The range also lets in 45 to 49; they match no case below, leave the switch and go to
    // super.dispatch.
    if (end > start + 1 && packet[start] >= 40 && packet[start] <= 50) {
      PlayRequestScreen screen = (PlayRequestScreen) loginForm;
      // A chat packet carries two strings, sender and text; every other code carries one name.
      String[] s = MessageCodec.decode(packet[start] == 50 ? 2 : 1, packet, start + 1);
      switch (packet[start]) {
        case 40:
          screen.onPlayRequest(s[0]);
          return true;
        case 41:
          screen.onCanceled(s[0]);
          return true;
        case 42:
          screen.onAccepted();
          // Codes 42 and 44 both start the game, after the screen has been told.
          controller.startGame();
          return true;
        case 43:
          screen.onRefused(s[0]);
          return true;
        case 44:
          screen.onPendingInvite(s[0]);
          controller.startGame();
          return true;
        case 50:
          screen.showChatMessage(s[0], s[1]);
          return true;
      }
    }
    return super.dispatch(packet, start, end);
  }
}
