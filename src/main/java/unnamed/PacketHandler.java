package unnamed;

/**
 * Builds outgoing packets tagged with this handler's type byte and handles incoming packets whose
 * first byte matches it.
 */
public class PacketHandler implements ProtocolHandler2 {
  public byte type;
  public LoginForm loginForm = null;
  public GameProtocol listener = null;
  public GameController controller;
  public String name = "";
  public boolean waiting = false;

  public PacketHandler(GameController controller, byte type) {
    super();
    this.controller = controller;
    this.type = type;
  }

  public final byte getType() {
    return type;
  }

  public final void setLoginForm(LoginForm loginForm) {
    this.loginForm = loginForm;
    loginForm.session = controller;
  }

  public final void onError(Exception e) {
    // Error handler...
    controller.handleException(e);
  }

  /**
   * Builds the packet only; sending it is up to the caller.
   */
  public final byte[] sendQuery(String target) {

    // Build simple query
    byte[] packet = MessageCodec.encode(
        type, (byte) 120, new String[] {target});
    return packet;
  }

  /**
   * matchMaker is sent as the text "true" or "false".
   */
  public final byte[] sendLogin(String userName, String password,
                                boolean matchMaker) {
    // Build login packet
    this.name = userName;
    byte[] message = MessageCodec.encode(
        type, (byte) 100, new String[] {
        userName, password, String.valueOf(matchMaker)
    });
    return message;
  }

  public final byte[] sendInvite(String partner, String message) {
    // Build player invitation
    this.name = partner;
    byte[] packet = MessageCodec.encode(
        type, (byte) 109, new String[] {partner, message});
    return packet;
  }

  public final byte[] sendReply(String message) {
    // Build response
    byte[] packet = MessageCodec.encode(
        type, (byte) 101, new String[] {message});
    return packet;
  }

  public final byte[] sendNotice(String message) {
    // Build notice
    byte[] packet = MessageCodec.encode(
        type, (byte) 119, new String[] {message});
    return packet;
  }

  public final boolean handlePacket(byte[] packet, int size) {

    // Handle packet received from server
    if (size == 0)
      return false;

    if (packet[0] == type) {
      // Cleared before dispatch, so only a handler that sets it (handleText) makes this method
      // return false.
      waiting = false;

      if (dispatch(packet, 1, size)) {
        // A handled message that waits for an answer is not finished yet
        return !waiting;
      }
      // Unhandled commands reach the listener as the whole packet, including the type byte.
      if (listener != null)
        listener.handleMessage(packet);
    } else
      LogForm.log("Unknown message");
    return true;
  }

  /**
   * Decode message body.
   * @param packet Received message.
   * @param start Start position of body.
   * @param end End position of body ( exclusive index).
   * @return true message is handled here
   */
  public boolean dispatch(byte[] packet, int start, int end) {
    // end is exclusive; at least the command byte is required.
    if (end <= start)
      return false;
    switch (packet[start]) {
      case 115:
        // Arguments are read from index 2, right after the type and command bytes.
        return handleLoginResult(packet, 2);
      case 114:
        // setLoginForm must be called before these codes arrive.
        loginForm.showRegistered();
        return true; // handled here
      case 124:
        loginForm.showWrongPassword();
        return true; // handled here
      case 127:
        loginForm.showAlreadyLoggedIn();
        return true; // handled here
      case 106:
        loginForm.showNameTaken();
        return true; // handled here
      case 118:
        return handleText(packet, 2);
      case 113:
        return handleSystemMessage(packet, 2);
      case 116:
        // Consumed with no action.
        return true;
    }
    return false; // not handled here
  }

  public final boolean handleLoginResult(byte[] packet, int start) {
    // Pass the login result to the login form
	  loginForm.onLoggedIn(packet[start]);
    waiting = false;
    return true;
  }

  public final boolean handleSystemMessage(byte[] packet, int start) {
    // Show the received text on the login form
    String[] names = MessageCodec.decode(1, packet, start);
    LoginForm.showSystemMessage(names[0]);
    waiting = false;
    return true;
  }

  public final boolean handleText(byte[] packet, int start) {
    // Process text message
    String[] text = MessageCodec.decode(1, packet, start);
    controller.showError(text[0]);
    // Stays true, so handlePacket returns false for this packet.
    waiting = true;
    return true;
  }
}
