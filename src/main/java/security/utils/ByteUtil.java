/*
 * Packs and unpacks an unsigned 32-bit value in four big-endian (network order) bytes, and ntohl
 * and htonl are inverses.
 */
package security.utils;

/**
 * 整数与网络字节序字节数组之间的相互转换
 */
public class ByteUtil
{
  /**
   * 由一个字节数组获得其整型表示
   * @param in 字节数组
   * @return 整数
   */
  public static long ntohl(byte[] in)
  {
    long out = 0;
    // Only in[0..3] is read, so the array needs at least four bytes; for example,
    // {0x01,0x02,0x03,0x04} gives 0x01020304.
    out = out | (long)(in[3] & 0xFF);
    out = out | ((long)(in[2] << 8) & 0xFF00);
    out = out | ((long)(in[1] << 16) & 0xFF0000);
    out = out | ((long)(in[0] << 24) & 0xFF000000L);
    return out;
  }

  /**
   * 由一个整数获得其字节数组表示
   * @param hl 整数
   * @return 字节数组
   */
  public static byte[] htonl(long hl)
  {
    byte[] nbytes = new byte[4];
    nbytes[0] = (byte)((hl & 0xFF000000) >> 24);
    nbytes[1] = (byte)((hl & 0x00FF0000) >> 16);
    nbytes[2] = (byte)((hl & 0x0000FF00) >> 8);
    nbytes[3] = (byte)((hl & 0x000000FF));
    return nbytes;
  }
}
