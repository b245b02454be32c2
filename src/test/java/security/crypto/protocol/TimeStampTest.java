/*
 * Covers TimeStamp end to end: a round trip with the default signer, expiry, refusal when the
 * verifying certificate differs from the signer, and a stored stamp checked against its stored
 * signer certificate. Each test builds its own TimeStamp, because verifyTimeStamp leaves its
 * results in fields.
 */
package security.crypto.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

import security.crypto.exception.TimeStampException;
import security.utils.CryptUtil;

public class TimeStampTest {

	/** The stamp inside PKCS7SignatureDemo's attached sample message, and the certificate that signed it. */
	static final String SAMPLE_STAMP = "MIAGCSqGSIb3DQEHAqCAMIACAQExCzAJBgUrDgMCGgUAMIAGCSqGSIb3DQEHAaCAJIAEHgAAAAl0aW1lc3RhbXAAAAANMTE5MzE4ODM5MzU0NgAAAAAAADGCASUwggEhAgEBMCAwGzEZMBcGA1UEChMQQ0hJTkEgQ0lUSUMgQkFOSwIBATAJBgUrDgMCGgUAoF0wGAYJKoZIhvcNAQkDMQsGCSqGSIb3DQEHATAcBgkqhkiG9w0BCQUxDxcNMDcxMDI0MDExMzEzWjAjBgkqhkiG9w0BCQQxFgQUJUfQYFIprBO7hOdba8RP4lbpwxUwDQYJKoZIhvcNAQEBBQAEgYAr4lsXPa7Jh6JMT4FGGHiGdBYZjbvTQ6eqrjUgQehhFk2f0iuVWCgj25s8u2F6bNZ539kmaR0nQ2Geq6tb9dSadsgXDUxL09xMSw1DmFCwFuHmuZ6eSQKS+LbQKSxuyd8/P0DiTh/7yeTWKBAg06FcQ7rwTM4wpoZ7zAv975QVfAAAAAAAAA==";
	static final String SAMPLE_SIGNER = "MIIC9DCCAdygAwIBAgIBATANBgkqhkiG9w0BAQUFADAbMRkwFwYDVQQKExBDSElOQSBDSVRJQyBCQU5LMB4XDTA3MDUyMzEwNTkwMFoXDTEyMDUyMTEwNTkwMFowZDEZMBcGA1UEChMQQ0hJTkEgQ0lUSUMgQkFOSzERMA8GA1UECxMIRU1QTE9ZRUUxDzANBgNVBAMTBnNpZ25lcjEjMCEGCSqGSIb3DQEJARYUc2lnbmVyQGNpdGljYmFuay5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANkjPYfltf8sB9R7pIToMQflSRFpl+e2d6l0C4GC0M3baiomxlUqPymxXFl0ah0xO5dWgygs9D+d6L6Z/0ox6bOw8R49+jIVj46nmEo37Hj+weKvIQVQFumlOwDp1AulP0VglcRvxx5yfLAqkc2hqa9IWyekwrMLTPo3lVujEvHPAgMBAAGjfjB8MB0GA1UdDgQWBBQ7FSrzv/OPuemWFk7lY9VdWlVYXjBDBgNVHSMEPDA6gBTqhmXaLmgHCY5eSaWDrtbsLcXlY6EfpB0wGzEZMBcGA1UEChMQQ0hJTkEgQ0lUSUMgQkFOS4IBADAJBgNVHRMEAjAAMAsGA1UdDwQEAwIDuDANBgkqhkiG9w0BAQUFAAOCAQEAXnxsuYik2jCkP3B5BRxnC6BY7e1PCswRBOJSI9O5poZG5q/ueVDVbdZLiSzx8ijGkC3vdDoyPhozwyO+jW/UcmuuyhWZ0jzD2CazevU4LwObqKwQdLTyR57ZNgNYtrEneI4Tl8Da2WLGWt7WPjPgU4uuilzuiIX/kLEB7TUPO8USeMl6SwPsoTTCAsWmvOkAdPFH9L+MHnsRNxjTgZ2/GWKDp7DEhp/qCGGMPj72qNcmYdqFztOyW+Ff2pQQDYW7bc10D5096Xy6cG3VZFhDVjSY/6JcjU5dxzNAWz8Wzu55+I4mfgmeDGeukT6l2W91biMRzpnkLBp++b6tLaGjMQ==";

	@Test
	public void signThenVerifyGivesHashValueAndTime() throws Exception {
		// The constructor loads the default signer certificate, and signing loads the matching
		// default key.
		TimeStamp timer = new TimeStamp();
		long before = System.currentTimeMillis();
		// Signing and verifying on the same instance use the same default certificate, so the
		// stamp is accepted.
		timer.verifyTimeStamp(timer.signTimeStamp("hash".getBytes()));
		assertArrayEquals("hash".getBytes(), timer.getHashValue());
		long time = Long.parseLong(timer.getSignTime());
		// The sign time is the decimal millisecond clock read during signing, so it lies between
		// the two readings taken around the call.
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test(expected = TimeStampException.class)
	public void stampPastItsIntervalIsRefused() throws Exception {
		TimeStamp timer = new TimeStamp();
		// An interval of 1 ms makes the stamp expire one millisecond after it is signed.
		timer.setIntervalTime(1);
		byte[] stamp = timer.signTimeStamp(null);
		// Sleeping 10 ms pushes the verify time past the expiry.
		Thread.sleep(10);
		// The expiry check runs after the signature passes, and it throws TimeStampException.
		timer.verifyTimeStamp(stamp);
	}

	@Test(expected = TimeStampException.class)
	public void stampOfAnotherSignerIsRefused() throws Exception {
		TimeStamp timer = new TimeStamp();
		byte[] stamp = timer.signTimeStamp(null);
		// The stamp was signed with the default key, so verifying with a different certificate's
		// public key fails, and the failure is wrapped as TimeStampException.
		timer.setSignerCertificate(CryptUtil.generateX509Certificate(Base64.decode(SAMPLE_SIGNER)));
		timer.verifyTimeStamp(stamp);
	}

	@Test
	public void sampleStampVerifies() throws Exception {
		TimeStamp timer = new TimeStamp();
		timer.setSignerCertificate(CryptUtil.generateX509Certificate(Base64.decode(SAMPLE_SIGNER)));
		// It verifies, so the stamp carries no expiry that has already passed.
		timer.verifyTimeStamp(Base64.decode(SAMPLE_STAMP));
		assertEquals("timestamp", new String(timer.getHashValue()));
		// The sign time comes back exactly as the decimal text stored in the stamp.
		assertEquals("1193188393546", timer.getSignTime());
	}
}
