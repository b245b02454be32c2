/*
 * Turns byte arrays into lowercase hex strings and back, two characters per byte, and main
 * round-trips a sample text through both directions.
 */
package security.utils;

import java.io.ByteArrayOutputStream;

/**
 * <p>HEX字符串工具，提供各种格式HEX字符串的相互转换</p>
 */
public class HexUtil {

  /**
   * 二进制流转换为HEX字符串
   * @param data 被转换的二进制流
   * @return 转换后的HEX字符串
   */
  public static String binary2hex(byte[] data) {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < data.length; i++)
      sb.append(byte2hex(data[i]));
    return sb.toString();
  }

  /**
   * 一个字节转换为两个小写HEX码
   */
  public static String byte2hex(byte ib) {
    char[] Digit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'a', 'b', 'c', 'd', 'e', 'f'};
    char[] ob = new char[2];
    // Masking after the shift drops sign extension, so a negative byte such as -1 becomes "ff" and
    // never indexes outside the table.
    ob[0] = Digit[(ib >> 4) & 0X0F];
    ob[1] = Digit[ib & 0X0F];
    return new String(ob);
  }

  /**
   * 字符串的前两个HEX码转换为一个字节
   */
  public static byte hex2byte(String hex) {
    byte r = 0;
    byte l = 0;
    char ic;

    ic = hex.charAt(0);
    // The 0xF mask lets lowercase digits work too: 'f' gives 102-65+10 = 47, and 47 & 0xF = 15.
    l = (byte) (ic >= 'A' ? ic - 'A' + 10 : ic - '0');

    ic = hex.charAt(1);
    r = (byte) (ic >= 'A' ? ic - 'A' + 10 : ic - '0');

    return (byte) ((l & 0xF) << 4 | (r & 0xF));
  }

  /**
   * HEX字符串转换为二进制流
   */
  public static byte[] hex2binary(String hex) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // The input must have even length, because an odd length leaves a one-character tail and
    // charAt(1) then throws.
    for(int i = 0; i < hex.length(); i++, i++) {
      baos.write(hex2byte(hex.substring(i)));
    }

    return baos.toByteArray();
  }

  public static void main(String[] args) {
    String message = "hello, world!";
    System.out.println(HexUtil.binary2hex(message.getBytes()));

    // 输出hello, world!
    System.out.println(new String(HexUtil.hex2binary(
      HexUtil.binary2hex(message.getBytes()))));
  }
}
