/*
 * Signs a short message with an RSA key and its certificate, then verifies that signature by
 * passing the message bytes in again. It then verifies a second signed message that carries its
 * own content, checks the signer certificate with TrustManager, and cuts a data field and a base64
 * timestamp out of that content to verify with TimeStamp. One PKCS7Signature object serves both
 * verifications, and its getContent and getCertificate are read right after each verify call.
 * Failures in the second half are caught, and only their message is printed.
 */
package security.crypto.demo;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

import security.crypto.manager.TrustManager;
import security.crypto.protocol.PKCS7Signature;
import security.crypto.protocol.TimeStamp;
import security.utils.CryptUtil;

public class PKCS7SignatureDemo {

	public static void main(String[] args) throws Exception {
		System.out.println("--------------signature demo ...begin-----------------------");
		
		// Base64 text, decoded to raw bytes just before use; generatePrivateKey is told the key
		// algorithm is RSA, while the certificate is parsed without an algorithm name.
		String base64Pri="MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgBKPkUXAMJ0jJRmEhKID5lfu96qqEz9oSqGmcEqvWCVyKhct12j8aKTF2bod7XNQ1TwlrG3eA39D8Hx0G4gYRTFpkUA0ZupD4ZYtStM8KFzvhN7rcL4rcZctbzHzdQsYRD1xUBxKdF68MAdrn4CwlDmbLqrR52ZgLoOfsHHFILVHi+V94/7SgXWEOOZdKDx5KT4ByhzLIGRom4qh1r2VI9pDUiVSkrFY1sSU+dldtTsKr5ZpXFgPDri2XGkixc4oQjXvSOhEYjNxXnvxsnVjs89iSj9J82Izyiqk/NtqdUYZKd2GoMx/QKUK2wKKmn7/4GVZo+eJRIAp0w67gfepQo4MGEWEkSnfobAvSmfFAPLYJWS6bVOwl7P8CLNenlVBCeTQJmKQOsNhgzZrd9PhFILHb+Mw8DfsvSmEh0335U2DaDaLFc9AMyFFj9NfCqNVnuQYHUSxk86kTPHkZVQojKeCrGzEFHrQEngwnn8YpOWkDNktjoyI7G2wISQ0mIfj2vVnOupJ+/K5LQtrHF1XnhdHZsKSyD1C6N58sTu3V2jiO9Unw+n95mHhpwtcz6ZJguLpfrNV7bGjUPrNhPPP89SaHvf4LLNFthFJtZyyNX/PtYVmmMKQiJAbAO7+rV9zeji/FNT0djE3E+e9Fp8FAVlBBrEWrePc9sTKSt5GEg1iS3CosT2B6rP/C4jW3dKmX+MunzBs0Q32LLAKeIBmbEedkPadwHQEAoEFTtLAJve+jRkc2IzipW0WY2VYl6My4ca9R8ao3J0tREQwlsLWZhTILnJq5VLkXJpnS==";
		String base64Crt="MIICADCCAWmgAwIBAgIUHDjRJYEvI3nOYevBCp4QOMXx6aUwDQYJKoZIhvcNAQELBQAwETEPMA0GA1UEAwwGc2lnbmVyMCAXDTI2MTIxNzE5MDc1NloYDzIxMjYxMTIzMTkwNzU2WjARMQ8wDQYDVQQDDAZzaWduZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKO9fCFcPoSDA8fxm81riBg8pXdYppMxyFVFrEgrv58d5tMEM7vjc8UUZ8DcnqG1jO83N0Ag2Q2dZVUTpcNX3AjnE3UXlXcP4EKcjjX8fyV4rpOfckpZarLjWVD2bCVpOeS96QJhug7NtaBinWwnD03GpBaJraBYAEENBe+D77/7AgMBAAGjUzBRMB0GA1UdDgQWBBQV4vzZbXCA6UVNmDwGqlr3Tm1OjzAfBgNVHSMEGDAWgBQV4vzZbXCA6UVNmDwGqlr3Tm1OjzAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBADQkHaIf0lIXAZEawjNE386bTLwlMDAuhrLib1z00X+U8+yHRnF/vh9eWilHV6/DiWVTAqDfUgOFkNHQRBda/w/++YkZfA6AvaR1RnnD9QvTAYNGhXUzkXbT0yec5WYlU6nWpHSXQ27/Swa6DuvpaBWo6yZSetvzNITkGhHKfWv2";
		// The algorithm name must match the encoded key. The signature below is verified with the
		// public key from the certificate on the next line, so key and certificate must form a pair.
		PrivateKey privatekey = CryptUtil.generatePrivateKey(Base64.decode(base64Pri.getBytes()), "RSA");
		X509Certificate certificate = CryptUtil.generateX509Certificate(Base64.decode(base64Crt.getBytes()));
		
		PKCS7Signature sig = new PKCS7Signature();
		// The first character is a non-ASCII escape, so length() and the byte count differ: 13
		// chars here, but under UTF-8 the escape alone takes 3 bytes, giving 15. getBytes uses the
		// platform default charset, and sign and verify both call it in the same run, so the bytes
		// they see match.
		String message ="\u4f60how are you!";
		System.out.println( new StringBuffer("signing message ... size[").append(message.length()).append("]").toString());
		// The signer certificate is passed both on its own and as the only member of the
		// certificate array; the output is checked below with verifyDetachedSignature.
		byte[] signedData = sig.sign(message.getBytes(), privatekey, certificate, new X509Certificate[] { certificate },
				false);
		System.out.println(new StringBuffer("signing message ... ok size[").append(signedData.length).append("]")
				.toString());

		System.out.println("verifying signature ... ");
		// Detached verification is given the message bytes again alongside the signature, along
		// with the public key taken from the certificate that signed it.
		sig.verifyDetachedSignature(message.getBytes(),signedData,certificate.getPublicKey());
		// Both getters are null-checked before printing, so an empty result from the verify call
		// only skips a line instead of throwing.
		if (sig.getContent() != null)
			System.out.println(new StringBuffer("signed content: ").append(new String(sig.getContent())).toString());
		if (sig.getCertificate() != null && sig.getCertificate() instanceof X509Certificate)
			System.out.println(new StringBuffer("signature certificate: ")
					.append(sig.getCertificate().getSubjectX500Principal()).toString());

		System.out.println("--------------signature demo ...end--------------------------");
		
		// Base64 of a complete signed message with embedded content; base64Signer2 holds the
		// certificate whose public key is used to verify it.
		String base64AttachedSignedMessage="MIIHDAYJKoZIhvcNAQcCoIIG/TCCBvkCAQExDjAMBggqhkiG9w0CBQUAMIICYgYJKoZIhvcNAQcBoIICUwSCAk88bWVzc2FnZT48ZGF0YT5oZWxsbyzKwL3nITwvZGF0YT48dGltZXN0YW1wPk1JQUdDU3FHU0liM0RRRUhBcUNBTUlBQ0FRRXhDekFKQmdVckRnTUNHZ1VBTUlBR0NTcUdTSWIzRFFFSEFhQ0FKSUFFSGdBQUFBbDBhVzFsYzNSaGJYQUFBQUFOTVRFNU16RTRPRE01TXpVME5nQUFBQUFBQURHQ0FTVXdnZ0VoQWdFQk1DQXdHekVaTUJjR0ExVUVDaE1RUTBoSlRrRWdRMGxVU1VNZ1FrRk9Td0lCQVRBSkJnVXJEZ01DR2dVQW9GMHdHQVlKS29aSWh2Y05BUWtETVFzR0NTcUdTSWIzRFFFSEFUQWNCZ2txaGtpRzl3MEJDUVV4RHhjTk1EY3hNREkwTURFeE16RXpXakFqQmdrcWhraUc5dzBCQ1FReEZnUVVKVWZRWUZJcHJCTzdoT2RiYThSUDRsYnB3eFV3RFFZSktvWklodmNOQVFFQkJRQUVnWUFyNGxzWFBhN0poNkpNVDRGR0dIaUdkQllaamJ2VFE2ZXFyalVnUWVoaEZrMmYwaXVWV0NnajI1czh1MkY2Yk5aNTM5a21hUjBuUTJHZXE2dGI5ZFNhZHNnWERVeEwwOXhNU3cxRG1GQ3dGdUhtdVo2ZVNRS1MrTGJRS1N4dXlkOC9QMERpVGgvN3llVFdLQkFnMDZGY1E3cndUTTR3cG9aN3pBdjk3NVFWZkFBQUFBQUFBQT09PC90aW1lc3RhbXA+PC9tZXNzYWdlPgCgggOTMIIDjzCCAvigAwIBAgIQMvJdwgMg5gaCMFw0B4KzYjANBgkqhkiG9w0BAQUFADAqMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMB4XDTA3MTAxMTA4Mzc0NFoXDTEyMTAxMTA4Mzc0NFowgYAxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTIxDTALBgNVBAsTBENOQ0IxEjAQBgNVBAsTCUN1c3RvbWVyczExMC8GA1UEAxQoMDQxQDAzNTA1ODIxOTc5MDUzMTIwMTFAV1VMSVVZSUAwMDAwMDAwMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAl775B57cEznPj5K+51/McVfU4qSFx9M+W7crSAkRb+hTxsGEWV9XuQetJHt3UN/umzZGM/jZEeCpLsTRN+vZfTJ4cBIZlKRSCYhAYGKOuiG2GECOstIg2C/0FiSX6mZxgk7Lgq/i7kM3NYNxL+kYX9VX53y/D1b0UN2DwPjtkLMCAwEAAaOCAV0wggFZMB8GA1UdIwQYMBaAFPCN7bNBu/vvCB5VAsMxN+88FE7NMB0GA1UdDgQWBBSodiRXfenCyX2+cRPzUGM/KLU1mzALBgNVHQ8EBAMCBaAwDAYDVR0TBAUwAwEBADCB+wYDVR0fBIHzMIHwMFWgU6BRpE8wTTELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMjEMMAoGA1UECxMDQ1JMMRMwEQYDVQQDEwpjcmwxMDFfMjg1MIGWoIGToIGQhoGNbGRhcDovL2NlcnQ4NjMuY2ZjYS5jb20uY246Mzg5L0NOPWNybDEwMV8yODUsT1U9Q1JMLE89Q0ZDQSBPcGVyYXRpb24gQ0EyLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MA0GCSqGSIb3DQEBBQUAA4GBAFa23PU9VOql86XNEOD1cOXudfMC4Ole8+5z3rZCsPFGW3rQNwXlqNfe/vCyjYWlH1kY2OoXAZX0aFui4hXs8NoOQybjxqDtK1EL0uwHXTjVVnDFfTCizMpwVKV59wNIRe1+GIubN57KWpRrSoPCFsZC+D6U2IVCwmh63YmHbg6lMYHmMIHjAgEBMD4wKjELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMgIQMvJdwgMg5gaCMFw0B4KzYjAMBggqhkiG9w0CBQUAMA0GCSqGSIb3DQEBAQUABIGAI1B7wOM3ktOitNte0cAAzECW9zpYWvZLuvcaIXOjlnIxJ4/Q4FS47Te9UF+jO6VrQcipWHfZc3YKCE5qE2cDSnfHpaGzpJDwPqh49gwKXH52g+xgK8ffFNucXqCHOgymNxwUjKVeIdK26N1LZ3PiOOdFlz5ZHgYnRVOxE0d3d4w=";
		String base64Signer2="MIIDjzCCAvigAwIBAgIQMvJdwgMg5gaCMFw0B4KzYjANBgkqhkiG9w0BAQUFADAqMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMB4XDTA3MTAxMTA4Mzc0NFoXDTEyMTAxMTA4Mzc0NFowgYAxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTIxDTALBgNVBAsTBENOQ0IxEjAQBgNVBAsTCUN1c3RvbWVyczExMC8GA1UEAxQoMDQxQDAzNTA1ODIxOTc5MDUzMTIwMTFAV1VMSVVZSUAwMDAwMDAwMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAl775B57cEznPj5K+51/McVfU4qSFx9M+W7crSAkRb+hTxsGEWV9XuQetJHt3UN/umzZGM/jZEeCpLsTRN+vZfTJ4cBIZlKRSCYhAYGKOuiG2GECOstIg2C/0FiSX6mZxgk7Lgq/i7kM3NYNxL+kYX9VX53y/D1b0UN2DwPjtkLMCAwEAAaOCAV0wggFZMB8GA1UdIwQYMBaAFPCN7bNBu/vvCB5VAsMxN+88FE7NMB0GA1UdDgQWBBSodiRXfenCyX2+cRPzUGM/KLU1mzALBgNVHQ8EBAMCBaAwDAYDVR0TBAUwAwEBADCB+wYDVR0fBIHzMIHwMFWgU6BRpE8wTTELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMjEMMAoGA1UECxMDQ1JMMRMwEQYDVQQDEwpjcmwxMDFfMjg1MIGWoIGToIGQhoGNbGRhcDovL2NlcnQ4NjMuY2ZjYS5jb20uY246Mzg5L0NOPWNybDEwMV8yODUsT1U9Q1JMLE89Q0ZDQSBPcGVyYXRpb24gQ0EyLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MA0GCSqGSIb3DQEBBQUAA4GBAFa23PU9VOql86XNEOD1cOXudfMC4Ole8+5z3rZCsPFGW3rQNwXlqNfe/vCyjYWlH1kY2OoXAZX0aFui4hXs8NoOQybjxqDtK1EL0uwHXTjVVnDFfTCizMpwVKV59wNIRe1+GIubN57KWpRrSoPCFsZC+D6U2IVCwmh63YmHbg6l";
		try {
			System.out.println("\nverifying attached signature ... begin");
			X509Certificate signer2 = CryptUtil.generateX509Certificate(
                    Base64.decode(base64Signer2.getBytes()));
			// A null certificate ends main here before any verification, printing an error instead
			// of throwing.
			if (signer2 == null) {
				System.out.println("\nERROR: The Signer Certificate Is Invalid!");
				return;
			}
			// Unlike the detached check, only the signed bytes and a public key are passed; the
			// embedded content is read back afterwards through getContent.
			sig.verifyAttachedSignature(Base64.decode(base64AttachedSignedMessage.getBytes()),
					signer2.getPublicKey());
			System.out.println("verifying attached signature ... OK");
			// The certificate check runs only after the signature check returned; an exception
			// from either jumps to the catch, skipping every later step.
			TrustManager tm = new TrustManager();
			tm.check(new X509Certificate[] { signer2 });
			System.out.println("verifying signer's certificate ... OK");
			if (sig.getContent() != null) {
				System.out.println(new StringBuffer("signed content: ").append(new String(sig.getContent())).toString());
				String content = new String(sig.getContent());
				// content has the form <message><data>...</data><timestamp>...</timestamp></message>
				String dataAndtimestamp = content.substring(content.toLowerCase().indexOf("<message>") + "<message>".length() ,
						content.toLowerCase().indexOf("</message>") ) ;
				// Data and timestamp are each searched from the start of the inner text, so their
				// order inside the message element does not matter.
				String data=dataAndtimestamp.substring(dataAndtimestamp.toLowerCase().indexOf("<data>") + "<data>".length() ,
						dataAndtimestamp.toLowerCase().indexOf("</data>") ) ;
				System.out.println(new StringBuffer("signed data: ").append(data).toString());
				String timestamp = dataAndtimestamp.substring(dataAndtimestamp.toLowerCase().indexOf("<timestamp>") + "<timestamp>".length() ,
						dataAndtimestamp.toLowerCase().indexOf("</timestamp>") ) ;
				System.out.println(new StringBuffer("signed timstamp: ").append(timestamp).toString());
				System.out.println("----------Verify Timestamp Begin---------");
				TimeStamp timer = new TimeStamp();
				// The timestamp text is itself base64 and is decoded before verification;
				// getSignTime is read only after verifyTimeStamp has run.
				timer.verifyTimeStamp(Base64.decode(timestamp.getBytes()));
				String time = timer.getSignTime();
				if (time != null) {
						System.out.println(new StringBuffer("signed   time [")
								.append(time)
								.append("]").toString());
						System.out.println(new StringBuffer("current  time [")
								.append(new Date().getTime())
								.append("]").toString());
						System.out.println(new StringBuffer("interval time [")
								.append((new Date().getTime()-Long.valueOf(time).longValue())/1000)
								.append(" Sec]").toString());
				} 
				System.out.println("----------Verify Timestamp End---------");

			} else {
				System.out.println("ERROR: The Signed Content Is Empty!");
			}
			// Printed after the content block, from the same sig object that just ran the attached
			// verification.
			if (sig.getCertificate() != null)
				System.out.println(new StringBuffer("sign certificate: ").append(sig.getCertificate().getSubjectDN().getName()).toString());
			System.out.println("verifying attached signature ... end");

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

}
