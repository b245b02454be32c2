/*
 * Checks that ntohl reads 4 network-order bytes as an unsigned value, returned as a long.
 */
package security.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

	@Test
	public void networkByteOrderKeepsTopByteUnsigned() {
		// 0x80000001 read as a signed int would be negative; as a long it is 2147483649.
		assertEquals(2147483649L, ByteUtil.ntohl(new byte[] {(byte)0x80, 0, 0, 1}));
		// 4294967295 is the largest unsigned 32-bit value, and it round-trips through htonl and
		// ntohl.
		assertEquals(4294967295L, ByteUtil.ntohl(ByteUtil.htonl(4294967295L)));
	}
}
