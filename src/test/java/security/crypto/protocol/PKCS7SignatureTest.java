/*
 * Covers PKCS7Signature with a fresh self-signed signer per test: detached and attached signing,
 * verification with an explicit key or the carried certificate, reading back content and
 * certificate through the getters, and refusal of changed content or a wrong key. A stored sample
 * message checks that externally produced SignedData verifies against its own embedded
 * certificate.
 */
package security.crypto.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;

import security.TestPki;
import security.crypto.exception.SignatureException;

public class PKCS7SignatureTest {

	/** AuthDemo's sample: an attached MD5 signature that carries its signer's certificate. */
	static final String SIGNED_MESSAGE = "MIIGugYJKoZIhvcNAQcCoIIGqzCCBqcCAQExDjAMBggqhkiG9w0CBQUAMIICiQYJKoZIhvcNAQcBoIICegSCAnY8bWVzc2FnZT48ZGF0YT4gaGVsbG8sIMrAvechIDwvZGF0YT48dGltZXN0YW1wPk1JQUdDU3FHU0liM0RRRUhBcUNBTUlBQ0FRRXhDekFKQmdVckRnTUNHZ1VBTUlBR0NTcUdTSWIzRFFFSEFhQ0FKSUFFSmdBQUFBQUFBQUFOTVRFNU5EQTFOek0zTVRNM05RQUFBQTB4TVRrME1EVTNPVGN4TXpjMUFBQUFBQUFBTVlJQk9qQ0NBVFlDQVFFd05UQXZNUzB3S3dZRFZRUUtFeVJEU0VsT1FTQkRTVlJKUXlCQ1FVNUxJRU5QVWxCUFVrRlVTVTlPSUV4SlRVbFVSVVFDQWdDY01Ba0dCU3NPQXdJYUJRQ2dYVEFZQmdrcWhraUc5dzBCQ1FNeEN3WUpLb1pJaHZjTkFRY0JNQndHQ1NxR1NJYjNEUUVKQlRFUEZ3MHdOekV4TURNd01qTTJNVEZhTUNNR0NTcUdTSWIzRFFFSkJERVdCQlFIM1Z1SytVck9QRHFaVmpqRXpyL2dYMWxxOGpBTkJna3Foa2lHOXcwQkFRRUZBQVNCZ0NWYWdjeXZTQXhQc2lOejBrYjYyQmh5TFZTMGZ4SDR4K1NRUjBXYmZqbng3ZktZUldoVGdSWjNtLzRrY21Uc2V2cEpsZCt6eU9CMVlyc0lvM0xuUFRsMm5sMXF2RkM2NllpeXNZSlFVM1ZoUmNBTHVMK1JMOUt4NHI0N3VTckFMWjAxSGcvWDduQ1pkUmRRNG00VGc2Ui9ZN3gwWWhDRTZxa3hWdnJoTlVJUUFBQUFBQUFBPC90aW1lc3RhbXA+PC9tZXNzYWdlPgCgggMjMIIDHzCCAgegAwIBAgICAJwwDQYJKoZIhvcNAQEFBQAwLzEtMCsGA1UEChMkQ0hJTkEgQ0lUSUMgQkFOSyBDT1JQT1JBVElPTiBMSU1JVEVEMB4XDTA3MTEwMzAyMjQ1M1oXDTEyMTEwMTAyMjQ1M1owZDEZMBcGA1UEChMQQ0hJTkEgQ0lUSUMgQkFOSzERMA8GA1UECxMIRU1QTE9ZRUUxDzANBgNVBAMTBnd1eXV5aTEjMCEGCSqGSIb3DQEJARYUd3V5dXlpQGNpdGljYmFuay5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANIT5QunhTg5cCr+y0HymHiSwLQnImHzNgPEwvqtbj6MewNiBHxDX35VjqMZvKHgk9cxPt8EvsPvdU1LrCbFcGfuNUiCImHxQTbxjmQJrjkvBE3qtFM1kgTa5p9pNbx/G4M/UGTrND1XOgsrfuHq/S92f6Nhy8/6uh6YutcoegC9AgMBAAGjgZMwgZAwHQYDVR0OBBYEFM+pXnJzteGx1TJ3reNUrJawBxUxMFcGA1UdIwRQME6AFGi3zI7HaeRjla/ejbUP33mEBE9SoTOkMTAvMS0wKwYDVQQKEyRDSElOQSBDSVRJQyBCQU5LIENPUlBPUkFUSU9OIExJTUlURUSCAQAwCQYDVR0TBAIwADALBgNVHQ8EBAMCA7gwDQYJKoZIhvcNAQEFBQADggEBABswUt9AyQOC6tZmeI78zMpK4DD+5WCOgwHLjeCxXCgJxxASYmUItI4H83gvvWJTSHq8aQcabMIsp6E465Ct+NM6/an16FzKMca9NkUVj+PjuRgwhqlgm/KF/v2iINY/mmCQtCUwpA3jtdTY8zwroQ6a5ey8yRb9e3w5r3wilWUFe4rNowdf1vEQ//WBi5LVdDBNNpXhoeKZnZvyLWcSo/N5kuTJRGAeTy5P4o5dIGZ012tqWMZKMczQDpuR/pHQWxowSwR1J7Sma5XD77nAS+L6X5DDTzS+CYJbmoAbJdY+bSvWatIWSvhPxwSJTZP+vt85vRwgOR8iuHowN4VNHT8xgd0wgdoCAQEwNTAvMS0wKwYDVQQKEyRDSElOQSBDSVRJQyBCQU5LIENPUlBPUkFUSU9OIExJTUlURUQCAgCcMAwGCCqGSIb3DQIFBQAwDQYJKoZIhvcNAQEBBQAEgYCDU/HnvRpS2/TBMUmKIb8mZ7mk3EhywxgZtQC9Ic0x3FC4ARf1WPR5/EKGoIzLJBNHt/lTTykePzNub0DNlh2eOcy1MekdcGECQ2QpJyy9B6B0azP71DZOJyyVjJ9WWaLcekloHCQ6oryEQJBV1NhSGHhjQo3wrCUnm1RB0NnSvQ==";

	final byte[] content = "<message>hello</message>".getBytes();
	/**
	 * One instance per test; results of verify are read back from its getters.
	 */
	PKCS7Signature signature = new PKCS7Signature();
	KeyPair keys;
	X509Certificate signer;

	@Before
	public void setUp() throws Exception {
		keys = TestPki.keyPair();
		// Self-signed, because only the key pair and a certificate to embed are needed.
		signer = TestPki.certificate("CN=signer", keys.getPublic(), "CN=signer", keys.getPrivate(), false);
	}

	@Test
	public void detachedSignatureVerifiesWithContentGivenAgain() throws Exception {
		// attached is false, so the output carries no content, only the signature and the signer
		// certificate.
		byte[] signed = signature.sign(content, keys.getPrivate(), signer, new X509Certificate[] {signer}, false);

		// The content has to be supplied again, and verification uses the given key rather than
		// the carried certificate.
		signature.verifyDetachedSignature(content, signed, signer.getPublicKey());
		// For a detached message, getContent returns the bytes passed in.
		assertArrayEquals(content, signature.getContent());
		// Different content under the same signature must fail.
		assertRefused("changed".getBytes(), signed, signer.getPublicKey());
		// A freshly generated unrelated key must also fail, even though the carried certificate
		// would verify.
		assertRefused(content, signed, TestPki.keyPair().getPublic());
	}

	@Test
	public void attachedSignatureVerifiesWithCarriedCertificate() throws Exception {
		byte[] signed = signature.sign(content, keys.getPrivate(), signer, new X509Certificate[] {signer}, true);

		// A null key makes verify fall back to the public key of the certificate embedded in the
		// message.
		signature.verifyAttachedSignature(signed, null);
		assertArrayEquals(content, signature.getContent());
		// The certificate parsed from the message must equal the one used to sign.
		assertEquals(signer, signature.getCertificate());
	}

	@Test
	public void sampleMessageVerifiesWithItsOwnCertificate() throws Exception {
		// The stored message is attached and is checked only against the certificate it carries.
		signature.verifyAttachedSignature(Base64.decode(SIGNED_MESSAGE), null);
		assertTrue(new String(signature.getContent()).startsWith("<message><data>"));
		// The carried certificate's subject is read back from getCertificate after verification.
		assertTrue(signature.getCertificate().getSubjectX500Principal().getName().contains("CN=wuyuyi"));
	}

	/**
	 * Only SignatureException counts as a refusal; a successful verify fails the test.
	 */
	private void assertRefused(byte[] content, byte[] signed, PublicKey key) {
		try {
			signature.verifyDetachedSignature(content, signed, key);
			fail("verified");
		} catch (SignatureException expected) {
		}
	}
}
