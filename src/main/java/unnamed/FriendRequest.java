/*
 * Builds and reads the users-and-friends packets of the socket link. Each builder encodes the
 * connection's type byte, a request code from 30 to 33 and its string fields through MessageCodec.
 * dispatch handles the codes 60 to 62 and hands every other packet to PacketHandler.dispatch.
 */
package unnamed;

/**
 * The users and friends part of the socket codec
 */
public class FriendRequest extends PacketHandler {

  public FriendRequest(GameController controller, byte type) {
    super(controller, type);
  }

  public final byte[] getUsers(String[] dropped) {
    return MessageCodec.encode(type, (byte) 30, dropped);
  }

  public final byte[] getUser(String userName) {
    return MessageCodec.encode(type, (byte) 31, new String[] {userName});
  }

  public final byte[] acceptFriend(String userName) {
    return MessageCodec.encode(type, (byte) 32, new String[] {userName});
  }

  public final byte[] removeFriend(String userName) {
    return MessageCodec.encode(type, (byte) 33, new String[] {userName});
  }

  /** 60: a user and its flags, 61: a user has left, 62: a notice of a user to all */
  public boolean dispatch(byte[] packet, int start, int end) {
    // A packet needs a code byte and at least one more byte, or it goes to the superclass. The
    // cast below throws ClassCastException unless loginForm is a FriendListScreen.
    if (end > start + 1) {
      FriendListScreen screen = (FriendListScreen) loginForm;
      if (packet[start] == 60) {
        // Code 60 carries a flag byte before the name, so the name is decoded from start + 2 and
        // the flag is passed on as it is.
        screen.updateFriendStatus(MessageCodec.decode(1, packet, start + 2)[0], packet[start + 1]);
        return true;
      } else if (packet[start] == 61) {
        screen.removeFriendByName(MessageCodec.decode(1, packet, start + 1)[0]);
        return true;
      } else if (packet[start] == 62) {
        String[] s = MessageCodec.decode(2, packet, start + 1);
        screen.showMessageToAll(s[0], s[1]);
        return true;
      }
    }
    return super.dispatch(packet, start, end);
  }
}
