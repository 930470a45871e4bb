package unnamed;

/**
 * Codec of a connection: handles the packets the ReceiverThread reads
 */
public interface ProtocolHandler2
{
  public byte getType ();

  public void onError (Exception e);

  /**
   * @return false if the receiving should stop
   */
  public boolean handlePacket (byte[] packet, int size);
}
