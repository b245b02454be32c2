/*
 * Checks that DES encryption and decryption round-trip on a fixed key and block, and that input
 * short of a whole block is refused.
 */
package security.crypto.algorithm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import security.crypto.exception.DESEncryptException;

public class DESTest {

	@Test
	public void encryptThenDecryptGivesDataBack() throws Exception {
		// Sixteen hex digits make one 8-byte DES block; the result comes back in lowercase hex.
		String encrypted = new DESEncrypt("F4529B5B19D6F7C2").doEncrypt("1611223300000000");
		assertEquals("b94405afa695ce44", encrypted);
		assertEquals("1611223300000000", new DESDecrypt("F4529B5B19D6F7C2").doDecrypt(encrypted));
	}

	@Test(expected = DESEncryptException.class)
	public void dataNotWholeBlockIsRefused() throws Exception {
		// Eight hex digits are only 4 bytes, not a full block, so DESEncryptException is expected.
		new DESEncrypt("F4529B5B19D6F7C2").doEncrypt("16112233");
	}
}
