/*
 * Checks that a PKCS12 store made by StoreTool.create survives conversion to JKS and back to
 * PKCS12 with its key and certificate intact.
 */
package security.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.Test;

import security.TestPki;

public class StoreToolTest {

	@Test
	public void pkcs12ToJksAndBackKeepsKeyAndCertificate() throws Exception {
		KeyPair keys = TestPki.keyPair();
		X509Certificate certificate = TestPki.certificate("CN=server", keys.getPublic(), "CN=server", keys.getPrivate(), false);
		char[] password = "000000".toCharArray();
		// The store holds one self-signed certificate and its key under the alias "server", and
		// the same password is used for both password arguments.
		byte[] pfx = StoreTool.create(new Certificate[] {certificate}, keys.getPrivate(), "server", password, password, "PKCS12", null);

		// Converts PKCS12 to JKS and back again, then loads the result as PKCS12 with the same
		// password.
		KeyStore store = StoreTool.load(StoreTool.jks2pfx(StoreTool.pfx2jks(pfx, password), password), password, "PKCS12");
		// The keys are compared by their encoded bytes, because the key objects are rebuilt by the
		// store.
		assertArrayEquals(keys.getPrivate().getEncoded(), store.getKey("server", password).getEncoded());
		assertEquals(certificate, store.getCertificate("server"));
	}
}
