/*
 * Exercises TrustManager against a three-level chain built fresh by TestPki for each test: a
 * self-signed root, a CA it signs, and a user certificate the CA signs. The tests cover trust
 * through an added path, refusal with specific message fragments (untrusted, empty, revoked),
 * eager failures in setCrlPath and addTrustPath, loading an authority from a PEM .crt file in a
 * directory, and a built-in certificate whose validity has ended.
 */
package security.crypto.manager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import security.TestPki;
import security.crypto.exception.TrustManagerException;
import security.utils.CryptUtil;
import security.utils.FileTool;

public class TrustManagerTest {

	/** PKCS7SignatureDemo's signer2, issued by CFCA Operation CA2, expired in 2012. */
	static final String SIGNER2 = "MIIDjzCCAvigAwIBAgIQMvJdwgMg5gaCMFw0B4KzYjANBgkqhkiG9w0BAQUFADAqMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMB4XDTA3MTAxMTA4Mzc0NFoXDTEyMTAxMTA4Mzc0NFowgYAxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTIxDTALBgNVBAsTBENOQ0IxEjAQBgNVBAsTCUN1c3RvbWVyczExMC8GA1UEAxQoMDQxQDAzNTA1ODIxOTc5MDUzMTIwMTFAV1VMSVVZSUAwMDAwMDAwMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAl775B57cEznPj5K+51/McVfU4qSFx9M+W7crSAkRb+hTxsGEWV9XuQetJHt3UN/umzZGM/jZEeCpLsTRN+vZfTJ4cBIZlKRSCYhAYGKOuiG2GECOstIg2C/0FiSX6mZxgk7Lgq/i7kM3NYNxL+kYX9VX53y/D1b0UN2DwPjtkLMCAwEAAaOCAV0wggFZMB8GA1UdIwQYMBaAFPCN7bNBu/vvCB5VAsMxN+88FE7NMB0GA1UdDgQWBBSodiRXfenCyX2+cRPzUGM/KLU1mzALBgNVHQ8EBAMCBaAwDAYDVR0TBAUwAwEBADCB+wYDVR0fBIHzMIHwMFWgU6BRpE8wTTELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMjEMMAoGA1UECxMDQ1JMMRMwEQYDVQQDEwpjcmwxMDFfMjg1MIGWoIGToIGQhoGNbGRhcDovL2NlcnQ4NjMuY2ZjYS5jb20uY246Mzg5L0NOPWNybDEwMV8yODUsT1U9Q1JMLE89Q0ZDQSBPcGVyYXRpb24gQ0EyLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MA0GCSqGSIb3DQEBBQUAA4GBAFa23PU9VOql86XNEOD1cOXudfMC4Ole8+5z3rZCsPFGW3rQNwXlqNfe/vCyjYWlH1kY2OoXAZX0aFui4hXs8NoOQybjxqDtK1EL0uwHXTjVVnDFfTCizMpwVKV59wNIRe1+GIubN57KWpRrSoPCFsZC+D6U2IVCwmh63YmHbg6l";

	/**
	 * Each test gets a new temporary directory, which is deleted afterwards; the CRL and .crt
	 * files are written there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	KeyPair rootKeys, caKeys;
	X509Certificate root, ca, user;
	/**
	 * JUnit creates a new test instance per method, so each test starts with an empty manager.
	 */
	TrustManager manager = new TrustManager();

	@Before
	public void setUp() throws Exception {
		rootKeys = TestPki.keyPair();
		caKeys = TestPki.keyPair();
		root = TestPki.certificate("CN=root", rootKeys.getPublic(), "CN=root", rootKeys.getPrivate(), true);
		ca = TestPki.certificate("CN=ca", caKeys.getPublic(), "CN=root", rootKeys.getPrivate(), true);
		// Only the user's certificate is kept; its private key is never needed.
		user = TestPki.certificate("CN=user", TestPki.keyPair().getPublic(), "CN=ca", caKeys.getPrivate(), false);
	}

	@Test
	public void trustsCertificateIssuedUnderTrustPath() throws Exception {
		// The path runs from the CA nearest the user up to the root.
		manager.addTrustPath(new X509Certificate[] {ca, root});
		// check returns normally when the chain is trusted and throws otherwise.
		manager.check(new X509Certificate[] {user});
	}

	@Test
	public void refusesUntrustedIssuerEmptyChainAndRevokedCertificate() throws Exception {
		// Before any path is added, the user certificate is refused with a message containing the
		// untrusted text.
		assertRefused(new X509Certificate[] {user}, "不可信任");
		assertRefused(new X509Certificate[0], "不能为空");
		manager.addTrustPath(new X509Certificate[] {ca, root});
		File crl = folder.newFile("ca.crl");
		// The CRL is signed by the CA key and names the user's serial number.
		FileTool.save2file(TestPki.crl("CN=ca", caKeys.getPrivate(), user), crl.getPath());
		manager.setCrlPath(crl.getPath());
		// The same chain that was trusted in the first test is now refused as revoked, so check
		// consults the loaded CRL.
		assertRefused(new X509Certificate[] {user}, "吊销");
	}

	@Test(expected = TrustManagerException.class)
	public void refusesCrlPathThatCannotBeLoaded() throws Exception {
		// The file does not exist, and setCrlPath throws at once instead of at check time.
		manager.setCrlPath(new File(folder.getRoot(), "missing.crl").getPath());
	}

	@Test(expected = TrustManagerException.class)
	public void refusesTrustPathWhoseFirstLinkIsNotSignedBySecond() throws Exception {
		KeyPair otherKeys = TestPki.keyPair();
		// This certificate has the CA's subject and public key but is signed by a key other than
		// the root's, so addTrustPath must reject the pair.
		X509Certificate forged = TestPki.certificate("CN=ca", caKeys.getPublic(), "CN=root", otherKeys.getPrivate(), true);
		manager.addTrustPath(new X509Certificate[] {forged, root});
	}

	@Test
	public void trustsAuthorityReadFromCrtFile() throws Exception {
		// PEM is the Base64 DER between BEGIN and END CERTIFICATE lines.
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.toBase64String(ca.getEncoded()) + "\n-----END CERTIFICATE-----\n";
		FileTool.save2file(pem.getBytes(), new File(folder.getRoot(), "ca.crt").getPath());
		// The directory holds only ca.crt, and the user still passes without the root, so trusting
		// the direct issuer is enough.
		manager.addTrustAuthority(folder.getRoot().getPath());
		manager.check(new X509Certificate[] {user});
	}

	@Test(expected = CertificateExpiredException.class)
	public void knowsBuiltInCfcaCertificates() throws Exception {
		// No path or authority is added, and the test passes only if check ends in
		// CertificateExpiredException for this certificate, not in TrustManagerException.
		manager.check(new X509Certificate[] {CryptUtil.generateX509Certificate(Base64.decode(SIGNER2))});
	}

	/**
	 * Exceptions other than TrustManagerException propagate and fail the test; the message is also
	 * passed as the assertion text so a mismatch shows it.
	 */
	private void assertRefused(X509Certificate[] chain, String reason) throws Exception {
		try {
			manager.check(chain);
			fail("trusted");
		} catch (TrustManagerException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(reason));
		}
	}
}
