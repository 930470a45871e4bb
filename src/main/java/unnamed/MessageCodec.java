package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Encodes and decodes messages exchanged by client and server
 */
public final class MessageCodec {
  /**
     * Create a message
     * @param type type of protocol
     * @param command command code
     * @param strings string arguments
     * @return encoded message
     */
  public static byte[] encode(byte type, byte command, String[] strings) {
    // Layout: [type][command][len1][bytes1]... For example, type 1, command 100, {"ab"} gives {1,
    // 100, 2, 'a', 'b'}.
    byte[] body = encodeStrings(strings);
    byte[] packet = new byte[2 + body.length];
    packet[0] = type;
    packet[1] = command;
    System.arraycopy(body, 0, packet, 2, body.length);
    return packet;
  }

  /**
   * Get UTF8 encoding length from string
   * @param s a string
   * @return length of UTF-8 encoding
   */
  private static int utf8Length(String s) {
    try {
      // Falls back to the default charset exactly as encodeStrings does, so the computed total
      // matches the bytes written.
      byte[] data = s.getBytes("UTF8");
      return data.length;
    } catch (UnsupportedEncodingException e) {
      byte[] data = s.getBytes();
      return data.length;
    }
  }

  /**
   * Decode string array from encoded message body.
   * @param stringCount number of strings to decode
   * @param packet the received packet.
   * @param startIndex starting index from, where the message body begins
   * @return array of decoded strings
   */
  public static String[] decode(int stringCount, byte[] packet, int startIndex) {
    String[] strings = new String[stringCount];
    return decodeStrings(strings, packet, startIndex);
  }

  private static String[] decodeStrings(String[] strings, byte[] packet,
      int index) {
    // Get string count
    final int count = strings.length; // string count
    for (int i = 0; i < count; i++) {
      // Length read as unsigned (0 to 255); a count larger than the packet holds throws
      // ArrayIndexOutOfBoundsException.
      int len = packet[index++] & 0xFF; //get string length
      byte[] bytes = new byte[len];
      System.arraycopy(packet, index, bytes, 0, len);
      index += len;
      try {
        strings[i] = new String(bytes, "UTF8");
      } catch (UnsupportedEncodingException e) {
        strings[i] = new String(bytes);
      }
    }
    return strings;
  }

  private static byte[] encodeStrings(String[] strings) {

    // Sum the encoded string lengths
    int total = 0;
    final int count = strings.length; // string count
    for (int i = 0; i < count; i++) {
      total += utf8Length(strings[i]);
    }
    // Calculate content length: one length byte per string
    final int packetSize = total + count;
    byte[] data = new byte[packetSize];

    // Encode strings to UTF8
    int index = 0;
    for (int i = 0; i < count; i++) {
      byte[] bytes;
      try {
        bytes = strings[i].getBytes("UTF8");
      } catch (UnsupportedEncodingException e) {
        bytes = strings[i].getBytes();
      }
      // Each string must encode to at most 255 bytes, since decoding reads this byte as unsigned.
      data[index++] = (byte) bytes.length;
      System.arraycopy(bytes, 0, data, index, bytes.length);
      index += bytes.length;
    }

    return data;
  }
}
