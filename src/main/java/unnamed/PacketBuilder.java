package unnamed;

/**
 * Codec that builds the chat packet of a text
 */
public interface PacketBuilder
{
  public byte[] buildPacket (String text);
}
