/*
 * Checks key-component merging and PIN-block decryption with fixed hex vectors, and checks that an
 * odd-length block is refused.
 */
package security.crypto.processor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import security.crypto.exception.DESDecryptException;

public class CipherProcessorTest {

	@Test
	public void mergeXorsComponents() {
		// 51 XOR A1 is f0, and 51 XOR 5E is 0f; the result is in lowercase hex.
		assertEquals("f0f0f0f00f0f0f0f", new CipherProcessor().merge("5151515151515151", "A1A1A1A15E5E5E5E"));
	}

	@Test
	public void decryptReadsPinFromPinBlock() throws Exception {
		assertEquals("111111", new CipherProcessor().decrypt("FA5A9A922560681F", "5151515151515151"));
	}

	@Test(expected = DESDecryptException.class)
	public void pinBlockNotWholeHexBytesIsRefused() throws Exception {
		// Fifteen hex digits do not make whole bytes, and the refusal surfaces as
		// DESDecryptException.
		new CipherProcessor().decrypt("FA5A9A922560681", "5151515151515151");
	}
}
