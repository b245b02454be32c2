/*
 * Checks the hex conversion both ways, with high-bit bytes and both letter cases.
 */
package security.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilTest {

	@Test
	public void hexRoundTripInEitherCase() {
		byte[] data = {0x01, (byte)0xab, (byte)0xff, 0x7f};
		// Output uses lowercase digits, and the bytes 0xab and 0xff are not sign-extended.
		assertEquals("01abff7f", HexUtil.binary2hex(data));
		assertArrayEquals(data, HexUtil.hex2binary("01abff7f"));
		// Uppercase input parses to the same bytes as lowercase.
		assertArrayEquals(data, HexUtil.hex2binary("01ABFF7F"));
	}
}
