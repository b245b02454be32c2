package security.crypto.demo;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import security.crypto.manager.TrustManager;
import security.crypto.protocol.PKCS7Signature;
import security.crypto.protocol.TimeStamp;
import security.utils.Base64;
import security.utils.CryptUtil;

/**
 * Signs a message with a detached PKCS#7 signature and verifies it, then verifies a supplied
 * attached signature whose content carries a timestamp.
 */
public class PKCS7SignatureDemo {

	public static void main(String[] args) throws Exception {
		System.out.println("--------------signature demo ...begin-----------------------");
		
		String base64Pri="MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEINyEQQKjlZElzqs7zE1E7aCKfWQxbVBTdy+b6e0d4B7SL8V9yeuypemYkSzhmZXc7hn0vF8vEhluq1Z+r7W8O/8vj0nAn1N20+vKYc89ptMr09Al+kzGrWRKJEhonQaAg4HpiA5VaalCqyp6edCQjuq0dtn6XAhuhvuIIBLp5iIgqOoHRIrSERPNQcWJrriZRQRoIeK5dWkV3oMYfBs/G4WrQfqciu2haiFG0dMIU7HCEBQpEGjVkJOzO79S/WVljOCB6/9nNyUpqlTyNm+ZART/IFT+fvpKIShRi2/DFvOlE/cuekMc9SQhv0dC9iLSmSHPCFhxT9GcJJHWHQBAnV2duXQcsScguxRgF1ZVBOSiROVDvmfyQYdnF3gv5ndXWQA0dl/UTNyKrislsCVV0GxFZaCxZhSw0+tDOQuTm2XXXFVS5l05P+wEtGifQ5ouPRSQkS2DnOyTQTU1/asOzwetTr1o21C6nAYHE5atrW1lMFgoymc4u50aVVbDBHIdxvfrrqnZUwaZ3iO2Z4BfCqSFSUmULPF0byTC0q/BNfweZxdU1Lc0iZQGZ0kYqoL6rLer2dMQxuD5kM+BBWgC3jHabB0QphnUXUzLdlhlSMWmF/V5LEnMQptaI11jjI8TULz4MIYFL93QgIYi4gTmsmKb6VX2Xi4+GUDgDx/m/Oz6ByX4KRd3RLFLJFT7oGB2H9qATUCNcJBYWOKZVHE7Fm09W3GNrmPse5qHstO1SQoXcy26xoH3kByd085O+RsI0uXTkDaurGxBvGsD02GhQiKbEG9S8qkiWeM==";
		String base64Crt="MIIC9DCCAdygAwIBAgIBATANBgkqhkiG9w0BAQUFADAbMRkwFwYDVQQKExBDSElOQSBDSVRJQyBCQU5LMB4XDTA3MDUyMzEwNTkwMFoXDTEyMDUyMTEwNTkwMFowZDEZMBcGA1UEChMQQ0hJTkEgQ0lUSUMgQkFOSzERMA8GA1UECxMIRU1QTE9ZRUUxDzANBgNVBAMTBnNpZ25lcjEjMCEGCSqGSIb3DQEJARYUc2lnbmVyQGNpdGljYmFuay5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANkjPYfltf8sB9R7pIToMQflSRFpl+e2d6l0C4GC0M3baiomxlUqPymxXFl0ah0xO5dWgygs9D+d6L6Z/0ox6bOw8R49+jIVj46nmEo37Hj+weKvIQVQFumlOwDp1AulP0VglcRvxx5yfLAqkc2hqa9IWyekwrMLTPo3lVujEvHPAgMBAAGjfjB8MB0GA1UdDgQWBBQ7FSrzv/OPuemWFk7lY9VdWlVYXjBDBgNVHSMEPDA6gBTqhmXaLmgHCY5eSaWDrtbsLcXlY6EfpB0wGzEZMBcGA1UEChMQQ0hJTkEgQ0lUSUMgQkFOS4IBADAJBgNVHRMEAjAAMAsGA1UdDwQEAwIDuDANBgkqhkiG9w0BAQUFAAOCAQEAXnxsuYik2jCkP3B5BRxnC6BY7e1PCswRBOJSI9O5poZG5q/ueVDVbdZLiSzx8ijGkC3vdDoyPhozwyO+jW/UcmuuyhWZ0jzD2CazevU4LwObqKwQdLTyR57ZNgNYtrEneI4Tl8Da2WLGWt7WPjPgU4uuilzuiIX/kLEB7TUPO8USeMl6SwPsoTTCAsWmvOkAdPFH9L+MHnsRNxjTgZ2/GWKDp7DEhp/qCGGMPj72qNcmYdqFztOyW+Ff2pQQDYW7bc10D5096Xy6cG3VZFhDVjSY/6JcjU5dxzNAWz8Wzu55+I4mfgmeDGeukT6l2W91biMRzpnkLBp++b6tLaGjMQ==";
		// The algorithm name must match the encoded key. Verification at line 33 uses the public
		// key from the certificate on the next line, so key and certificate must form a pair.
		PrivateKey privatekey = CryptUtil.generatePrivateKey(Base64.decode(base64Pri.getBytes()), "RSA");
		X509Certificate certificate = CryptUtil.generateX509Certificate(Base64.decode(base64Crt.getBytes()));
		
		PKCS7Signature sig = new PKCS7Signature();
		// The first character is non-ASCII. length() counts chars, not bytes, so the size printed
		// here can differ from getBytes().length. Both signing and verifying call getBytes() with
		// the platform default charset, so the bytes match only within one JVM setting.
		String message ="\u4f60how are you!";
		System.out.println( new StringBuffer("signing message ... size[").append(message.length()).append("]").toString());
		// The same certificate serves as the signer and as the whole certificate list.
		byte[] signedData = sig.sign(message.getBytes(), privatekey, certificate, new X509Certificate[] { certificate },
				false);
		System.out.println(new StringBuffer("signing message ... ok size[").append(signedData.length).append("]")
				.toString());

		System.out.println("verifying signature ... ");
		// A detached signature does not hold the content, so the exact signed bytes are passed
		// again. This part has no try block, so any exception leaves main.
		sig.verifyDetachedSignature(message.getBytes(),signedData,certificate.getPublicKey());
		if (sig.getContent() != null)
			System.out.println(new StringBuffer("signed content: ").append(new String(sig.getContent())).toString());
		if (sig.getCertificate() != null && sig.getCertificate() instanceof X509Certificate)
			System.out.println(new StringBuffer("signature certificate: ")
					.append(sig.getCertificate().getSubjectX500Principal()).toString());

		System.out.println("--------------signature demo ...end--------------------------");
		
		String base64AttacdedSignedMessage="MIIHDAYJKoZIhvcNAQcCoIIG/TCCBvkCAQExDjAMBggqhkiG9w0CBQUAMIICYgYJKoZIhvcNAQcBoIICUwSCAk88bWVzc2FnZT48ZGF0YT5oZWxsbyzKwL3nITwvZGF0YT48dGltZXN0YW1wPk1JQUdDU3FHU0liM0RRRUhBcUNBTUlBQ0FRRXhDekFKQmdVckRnTUNHZ1VBTUlBR0NTcUdTSWIzRFFFSEFhQ0FKSUFFSGdBQUFBbDBhVzFsYzNSaGJYQUFBQUFOTVRFNU16RTRPRE01TXpVME5nQUFBQUFBQURHQ0FTVXdnZ0VoQWdFQk1DQXdHekVaTUJjR0ExVUVDaE1RUTBoSlRrRWdRMGxVU1VNZ1FrRk9Td0lCQVRBSkJnVXJEZ01DR2dVQW9GMHdHQVlKS29aSWh2Y05BUWtETVFzR0NTcUdTSWIzRFFFSEFUQWNCZ2txaGtpRzl3MEJDUVV4RHhjTk1EY3hNREkwTURFeE16RXpXakFqQmdrcWhraUc5dzBCQ1FReEZnUVVKVWZRWUZJcHJCTzdoT2RiYThSUDRsYnB3eFV3RFFZSktvWklodmNOQVFFQkJRQUVnWUFyNGxzWFBhN0poNkpNVDRGR0dIaUdkQllaamJ2VFE2ZXFyalVnUWVoaEZrMmYwaXVWV0NnajI1czh1MkY2Yk5aNTM5a21hUjBuUTJHZXE2dGI5ZFNhZHNnWERVeEwwOXhNU3cxRG1GQ3dGdUhtdVo2ZVNRS1MrTGJRS1N4dXlkOC9QMERpVGgvN3llVFdLQkFnMDZGY1E3cndUTTR3cG9aN3pBdjk3NVFWZkFBQUFBQUFBQT09PC90aW1lc3RhbXA+PC9tZXNzYWdlPgCgggOTMIIDjzCCAvigAwIBAgIQMvJdwgMg5gaCMFw0B4KzYjANBgkqhkiG9w0BAQUFADAqMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMB4XDTA3MTAxMTA4Mzc0NFoXDTEyMTAxMTA4Mzc0NFowgYAxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTIxDTALBgNVBAsTBENOQ0IxEjAQBgNVBAsTCUN1c3RvbWVyczExMC8GA1UEAxQoMDQxQDAzNTA1ODIxOTc5MDUzMTIwMTFAV1VMSVVZSUAwMDAwMDAwMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAl775B57cEznPj5K+51/McVfU4qSFx9M+W7crSAkRb+hTxsGEWV9XuQetJHt3UN/umzZGM/jZEeCpLsTRN+vZfTJ4cBIZlKRSCYhAYGKOuiG2GECOstIg2C/0FiSX6mZxgk7Lgq/i7kM3NYNxL+kYX9VX53y/D1b0UN2DwPjtkLMCAwEAAaOCAV0wggFZMB8GA1UdIwQYMBaAFPCN7bNBu/vvCB5VAsMxN+88FE7NMB0GA1UdDgQWBBSodiRXfenCyX2+cRPzUGM/KLU1mzALBgNVHQ8EBAMCBaAwDAYDVR0TBAUwAwEBADCB+wYDVR0fBIHzMIHwMFWgU6BRpE8wTTELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMjEMMAoGA1UECxMDQ1JMMRMwEQYDVQQDEwpjcmwxMDFfMjg1MIGWoIGToIGQhoGNbGRhcDovL2NlcnQ4NjMuY2ZjYS5jb20uY246Mzg5L0NOPWNybDEwMV8yODUsT1U9Q1JMLE89Q0ZDQSBPcGVyYXRpb24gQ0EyLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MA0GCSqGSIb3DQEBBQUAA4GBAFa23PU9VOql86XNEOD1cOXudfMC4Ole8+5z3rZCsPFGW3rQNwXlqNfe/vCyjYWlH1kY2OoXAZX0aFui4hXs8NoOQybjxqDtK1EL0uwHXTjVVnDFfTCizMpwVKV59wNIRe1+GIubN57KWpRrSoPCFsZC+D6U2IVCwmh63YmHbg6lMYHmMIHjAgEBMD4wKjELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMgIQMvJdwgMg5gaCMFw0B4KzYjAMBggqhkiG9w0CBQUAMA0GCSqGSIb3DQEBAQUABIGAI1B7wOM3ktOitNte0cAAzECW9zpYWvZLuvcaIXOjlnIxJ4/Q4FS47Te9UF+jO6VrQcipWHfZc3YKCE5qE2cDSnfHpaGzpJDwPqh49gwKXH52g+xgK8ffFNucXqCHOgymNxwUjKVeIdK26N1LZ3PiOOdFlz5ZHgYnRVOxE0d3d4w=";
		String base64Signer2="MIIDjzCCAvigAwIBAgIQMvJdwgMg5gaCMFw0B4KzYjANBgkqhkiG9w0BAQUFADAqMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMB4XDTA3MTAxMTA4Mzc0NFoXDTEyMTAxMTA4Mzc0NFowgYAxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTIxDTALBgNVBAsTBENOQ0IxEjAQBgNVBAsTCUN1c3RvbWVyczExMC8GA1UEAxQoMDQxQDAzNTA1ODIxOTc5MDUzMTIwMTFAV1VMSVVZSUAwMDAwMDAwMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAl775B57cEznPj5K+51/McVfU4qSFx9M+W7crSAkRb+hTxsGEWV9XuQetJHt3UN/umzZGM/jZEeCpLsTRN+vZfTJ4cBIZlKRSCYhAYGKOuiG2GECOstIg2C/0FiSX6mZxgk7Lgq/i7kM3NYNxL+kYX9VX53y/D1b0UN2DwPjtkLMCAwEAAaOCAV0wggFZMB8GA1UdIwQYMBaAFPCN7bNBu/vvCB5VAsMxN+88FE7NMB0GA1UdDgQWBBSodiRXfenCyX2+cRPzUGM/KLU1mzALBgNVHQ8EBAMCBaAwDAYDVR0TBAUwAwEBADCB+wYDVR0fBIHzMIHwMFWgU6BRpE8wTTELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMjEMMAoGA1UECxMDQ1JMMRMwEQYDVQQDEwpjcmwxMDFfMjg1MIGWoIGToIGQhoGNbGRhcDovL2NlcnQ4NjMuY2ZjYS5jb20uY246Mzg5L0NOPWNybDEwMV8yODUsT1U9Q1JMLE89Q0ZDQSBPcGVyYXRpb24gQ0EyLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MA0GCSqGSIb3DQEBBQUAA4GBAFa23PU9VOql86XNEOD1cOXudfMC4Ole8+5z3rZCsPFGW3rQNwXlqNfe/vCyjYWlH1kY2OoXAZX0aFui4hXs8NoOQybjxqDtK1EL0uwHXTjVVnDFfTCizMpwVKV59wNIRe1+GIubN57KWpRrSoPCFsZC+D6U2IVCwmh63YmHbg6l";
		try {
			System.out.println("\nverifying attached signature ... begin");
			// The helper can return null instead of throwing, so the result is checked before its
			// key is used.
			X509Certificate signer2 = CryptUtil.generateX509Certificate(
                    Base64.decode(base64Signer2.getBytes()));
			if (signer2 == null) {
				System.out.println("\nERROR: The Signer Certificate Is Invalid!");
				return;
			}
			// Checks against the separately supplied signer key, not against any certificate
			// inside the message.
			sig.verifyAttachedSignature(Base64.decode(base64AttacdedSignedMessage.getBytes()),
					signer2.getPublicKey());
			System.out.println("verifying attached signature ... OK");
			TrustManager tm = new TrustManager();
			// Checks the signer certificate alone, not the certificate returned by
			// getCertificate().
			tm.check(new X509Certificate[] { signer2 });
			System.out.println("verifying signer's certificate ... OK");
			if (sig.getContent() != null) {
				System.out.println(new StringBuffer("signed content: ").append(new String(sig.getContent())).toString());
				String content = new String(sig.getContent());
				// content has the form <message><data>...</data><timestamp>...</timestamp></message>
				String dataAndtimestamp = content.substring(content.toLowerCase().indexOf("<message>") + "<message>".length() ,
						content.toLowerCase().indexOf("</message>") ) ;
				// The tags are found case-insensitively in a lowercased copy, and those offsets
				// are applied to the original string. If a tag is missing, indexOf gives -1 and
				// substring throws; the catch at the end prints that. The start offset adds the
				// tag length, e.g. "<data>" at 0 gives 0 + 6 = 6.
				String data=dataAndtimestamp.substring(dataAndtimestamp.toLowerCase().indexOf("<data>") + "<data>".length() ,
						dataAndtimestamp.toLowerCase().indexOf("</data>") ) ;
				System.out.println(new StringBuffer("signed data: ").append(data).toString());
				String timestamp = dataAndtimestamp.substring(dataAndtimestamp.toLowerCase().indexOf("<timestamp>") + "<timestamp>".length() ,
						dataAndtimestamp.toLowerCase().indexOf("</timestamp>") ) ;
				System.out.println(new StringBuffer("signed timstamp: ").append(timestamp).toString());
				System.out.println("----------Verify Timestamp Begin---------");
				TimeStamp timer = new TimeStamp();
				// The timestamp text is Base64 and is decoded before verification.
				timer.verifyTimeStamp(Base64.decode(timestamp.getBytes()));
				String time = timer.getSignTime();
				if (time != null) {
						System.out.println(new StringBuffer("signed   time [")
								.append(time)
								.append("]").toString());
						System.out.println(new StringBuffer("current  time [")
								.append(new Date().getTime())
								.append("]").toString());
						// The value is read as milliseconds since the epoch and compared with the
						// current milliseconds, then divided by 1000. For example, 1500 ms gives 1
						// Sec, because the division truncates. A non-numeric time throws
						// NumberFormatException, which the catch below handles. The two Date
						// objects are made separately, so the printed current time can differ
						// slightly from the one used here.
						System.out.println(new StringBuffer("interval time [")
								.append((new Date().getTime()-Long.valueOf(time).longValue())/1000)
								.append(" Sec]").toString());
				} 
				System.out.println("----------Verify Timestamp End---------");

			} else {
				System.out.println("ERROR: The Signed Content Is Empty!");
			}
			if (sig.getCertificate() != null)
				System.out.println(new StringBuffer("sign certificate: ").append(sig.getCertificate().getSubjectDN().getName()).toString());
			System.out.println("verifying attached signature ... end");

		} catch (Exception e) {
			// Only the message is printed. It can be null.
			System.out.println(e.getMessage());
		}
	}

}
