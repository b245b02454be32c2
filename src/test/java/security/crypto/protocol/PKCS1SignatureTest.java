/*
 * Signs a short text with the plain JCA Signature API and checks that PKCS1Signature.verify
 * accepts it with the signer's DER certificate, and returns false for altered content.
 */
package security.crypto.protocol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.Signature;

import org.junit.Test;

import security.TestPki;

public class PKCS1SignatureTest {

	@Test
	public void verifyMatchesSignedContentOnly() throws Exception {
		KeyPair keys = TestPki.keyPair();
		// A self-signed certificate is enough, because verify uses only its public key.
		byte[] certificate = TestPki.certificate("CN=signer", keys.getPublic(), "CN=signer", keys.getPrivate(), false).getEncoded();
		Signature signer = Signature.getInstance("SHA1WithRSA");
		signer.initSign(keys.getPrivate());
		signer.update("123456".getBytes());
		byte[] signature = signer.sign();

		assertTrue(new PKCS1Signature().verify("123456".getBytes(), signature, "SHA1WithRSA", certificate));
		// A one-character change yields false rather than an exception.
		assertFalse(new PKCS1Signature().verify("123457".getBytes(), signature, "SHA1WithRSA", certificate));
	}
}
