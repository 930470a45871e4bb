/*
 * Wraps a player's name as command 111 inside packets of its message type and handles incoming
 * packets of that type. Second bytes of 100 or more are commands; smaller values go to
 * messageParser. A received name is decoded, added to the chat form as an entry from "Enemy", and
 * the form is shown.
 */
package unnamed;

public final class OpponentNameProtocol extends ProtocolHandler implements PacketBuilder
{  
  public OpponentNameProtocol(MatchController controller, byte messageType)
  {
    super(controller,messageType);
  }
  
  public final byte[] buildPacket(String name)
  {
    return MessageCodec.encode(messageType, (byte) 111, new String[] {name});
  }
  
  
  public final boolean handlePacket (byte[] packet, int size)
  {
    // False is returned for short or invalid packets; ReceiverThread treats a false result as the
    // signal to stop reading.
    if (size < 2 || packet == null || packet.length < size)
    {
      return false;
    }
    if (packet[0] == messageType)
    {
      //values of 100 and above are commands
      if (packet[1] >= 100)
      {
        return handleCommand (packet,1,size);
      }
      return messageParser.handleMessage(packet);
    }    
    LogForm.log("Unknown message");
    // Packets of another type are only logged, and true keeps the receiver running.
    return true;
  }

  private boolean handleCommand (byte[] data, int start, int size)
  {
    
    //at least 1 byte is sent... we need more!
    if (size <= start)
    {
      return false;
    }
    switch (data[start])
    {
      case 111:
      {
        // The strings start at byte 2, after the type byte and the command byte.
        handleNameMessage(data,2);
        return true;
      }
    }
    
    return true;
  }
  
  private boolean handleNameMessage(byte[] data, int start)
  {
    String[] name = MessageCodec.decode (1,data,start);
    LogForm chatForm = ((MatchController)listener).getChatForm ();
    chatForm.addEntry("Enemy",name[0]);
    ScreenManager.show (chatForm);
    return true;
  }
}
