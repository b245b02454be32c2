/*
 * Runs a console demonstration that checks a signature and then a certificate chain, using
 * certificates and signature bytes embedded as Base64 text. main parses three CA certificates
 * through CryptUtil, then passes the content, the decoded signature, the algorithm name and the
 * signer's decoded certificate bytes to PKCS1Signature.verify and prints whatever it returns. It
 * then registers the three CA certificates as one trust path on a TrustManager, sets a CRL file
 * location, and checks the signer2 certificate against them. Each stage prints a timestamp, so the
 * elapsed time can be read from the output. A failure in the chain stage is reported and printed
 * without ending the program, while an exception before that stage propagates out of main.
 */
package security.crypto.demo;

import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

import security.crypto.manager.TrustManager;
import security.crypto.protocol.PKCS1Signature;
import security.utils.CryptUtil;

public class PKCS1SignatureDemo {

	/**
	 * Declares throws Exception, so any exception from decoding, certificate parsing or verify
	 * before the try block ends the run with a stack trace before the trust check starts.
	 */
	public static void main(String[] args) throws Exception{
		// Base64 text of a certificate's encoding, split across concatenated literals; it is
		// decoded to bytes just before parsing, so any edit must keep the joined string valid
		// Base64.
		String root = "MIICyTCCAjKgAwIBAgIEOURomDANBgkqhkiG9w0BAQUFADAkMQswCQYDVQQGEwJDTjEV"
				+ "MBMGA1UEChMMQ0ZDQSBSb290IENBMB4XDTAwMDYxMjA0MDcwNloXDTIwMDYxMjA0Mzcw"
				+ "NlowJDELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgUm9vdCBDQTCBnzANBgkqhkiG"
				+ "9w0BAQEFAAOBjQAwgYkCgYEAwQf0h96iyMw0c+3ksNQxDX4AfXEr8W79sLYSlJtvDB1D"
				+ "zon3+C/kllyH5/Um5C0dy+XZo6j7ST4tSWR+FZK4t6E3BXtNysy/rMrS2Hcm+tO6XYuI"
				+ "nJSzzMjb5EU7TPQB619WSWtHBTbCVMdM9ze6QSgXyhtEtAnvJFa4eJtoI/MCAwEAAaOC"
				+ "AQYwggECMBEGCWCGSAGG+EIBAQQEAwIABzBGBgNVHR8EPzA9MDugOaA3pDUwMzELMAkG"
				+ "A1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgUm9vdCBDQTENMAsGA1UEAxMEQ1JMMTArBgNV"
				+ "HRAEJDAigA8yMDAwMDYxMjA0MDcwNlqBDzIwMjAwNjEyMDQzNzA2WjALBgNVHQ8EBAMC"
				+ "AQYwHwYDVR0jBBgwFoAUfxqihn9JCd+XoKYCmug8dPvtzsMwHQYDVR0OBBYEFH8aooZ/"
				+ "SQnfl6CmAproPHT77c7DMAwGA1UdEwQFMAMBAf8wHQYJKoZIhvZ9B0EABBAwDhsIVjUu"
				+ "MDo0LjADAgSQMA0GCSqGSIb3DQEBBQUAA4GBAAPC0WW3cQVjZKEiP3OSbKPzJn4gpetO"
				+ "ZP+NeWvZ8LeeTgOydg0LR0J9rGrIURj+JiMXmVGlDKEJADrOeaKbzJDR6zuAer6iRmPp"
				+ "zDpDjaM16sSbyim2fxaBnW7Ns+fT1aZ3i+8q5MERi3eJaiyCOSJB1qPUeEkjm6JP758l"
				+ "Ze2C";
		
		String policy = "MIIChTCCAe6gAwIBAgIEOURoqzANBgkqhkiG9w0BAQUFADAkMQswCQYDVQQGEwJD"
				+ "TjEVMBMGA1UEChMMQ0ZDQSBSb290IENBMB4XDTAwMDYxMjA2MzY1NVoXDTIwMDYx"
				+ "MjA0MzcwNlowJjELMAkGA1UEBhMCQ04xFzAVBgNVBAoTDkNGQ0EgUG9saWN5IENB"
				+ "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJMG1lYFnvWLWTADL/GMmOgrzC"
				+ "XVau4e4zSXEtnLD+Zq/WGLIQN0kFzBErfPTV6sUiWQBRURWhibhcG2Rzn92/Uyx3"
				+ "XyRfAxyVQMbKeUO+CjCEts0GZA0cTek6fbBKkwf2VWSdFYFmIpxaYK6tAsqrmAX8"
				+ "MvJbG87kczNI3hBcDwIDAQABo4HBMIG+MEYGA1UdHwQ/MD0wO6A5oDekNTAzMQsw"
				+ "CQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBSb290IENBMQ0wCwYDVQQDEwRDUkwx"
				+ "MAsGA1UdDwQEAwIBBjAfBgNVHSMEGDAWgBR/GqKGf0kJ35egpgKa6Dx0++3OwzAd"
				+ "BgNVHQ4EFgQUL5Jufe7tBb/wveSFaAqXk1NC0tAwDAYDVR0TBAUwAwEB/zAZBgkq"
				+ "hkiG9n0HQQAEDDAKGwRWNS4wAwIEkDANBgkqhkiG9w0BAQUFAAOBgQBBUrjWc024"
				+ "qD2QJ1ZbJJayJMQex5pOzHwOkVaqs8QWHkcpD1NfebrFZ7YypmcEQZ9+3PCk9nWT"
				+ "6aDSQ+oG8DxAjHftx7myQICL0a1fDhmalME6YNNg7Cr0M0N3oDZsBMHs2TuPaU/b"
				+ "Yp0pFmz1U1j5CZUSjn8MsQOyUbAHQh7nUg==";
		
		
		String operator = "MIICjDCCAfWgAwIBAgIEOUSLuTANBgkqhkiG9w0BAQUFADAmMQswCQYDVQQGEwJD"
				+ "TjEXMBUGA1UEChMOQ0ZDQSBQb2xpY3kgQ0EwHhcNMDAwNjEyMDc0OTUyWhcNMjAw"
				+ "NjEyMDQzNzA2WjApMQswCQYDVQQGEwJDTjEaMBgGA1UEChMRQ0ZDQSBPcGVyYXRp"
				+ "b24gQ0EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANesUKqN1sWtSpNZuTJD"
				+ "rSwXGjaexPnBis5zNJc70SPQYGvhn3Qv9+vIuU2jYFzF8qiDYPQBv7hFjI/Uu9be"
				+ "pUJBenxvYRgTImUfJ0PEy+SsRUpcDAPxTWNp4Efv8QEnM0JGEHAOtLHDY73/se+H"
				+ "jB7Wh9HhzCTF5QqZRL3o2ILXAgMBAAGjgcMwgcAwSAYDVR0fBEEwPzA9oDugOaQ3"
				+ "MDUxCzAJBgNVBAYTAkNOMRcwFQYDVQQKEw5DRkNBIFBvbGljeSBDQTENMAsGA1UE"
				+ "AxMEQ1JMMTALBgNVHQ8EBAMCAQYwHwYDVR0jBBgwFoAUL5Jufe7tBb/wveSFaAqX"
				+ "k1NC0tAwHQYDVR0OBBYEFMMnxjZoyCdlJIevkadLJjMC5RrpMAwGA1UdEwQFMAMB"
				+ "Af8wGQYJKoZIhvZ9B0EABAwwChsEVjUuMAMCBJAwDQYJKoZIhvcNAQEFBQADgYEA"
				+ "IeJ12DXcPp9hYas7BI39Tzl9ftNsbO+TUgmycl3+pIiOYDZ3XWdrFK2MEgz6kVmg"
				+ "E/V4uhzCb8OXexKl74D+DcPy9JdGWIwwbDMpnglM9iRgTiq+cetVGIusxunnixcr"
				+ "RAKyWWCE5Irglh/zz/2HrnHE8nZlZ+CdM9g8NIjLrSQ=";
		
		// signer is never parsed into an X509Certificate here; its decoded bytes go straight to
		// verify, and it takes no part in the trust check below.
		String signer = "MIIDLzCCApigAwIBAgIEP+4OfDANBgkqhkiG9w0BAQUFADApMQswCQYDVQQGEwJD"
				+ "TjEaMBgGA1UEChMRQ0ZDQSBPcGVyYXRpb24gQ0EwHhcNMDcwMTMxMDUxNjQ0WhcN"
				+ "MTAwMTMxMDU0NjQ0WjBzMQswCQYDVQQGEwJDTjEaMBgGA1UEChMRQ0ZDQSBPcGVy"
				+ "YXRpb24gQ0ExEDAOBgNVBAsTB0NJVElDSUIxDjAMBgNVBAsTBVVuaXRzMSYwJAYD"
				+ "VQQDFB0wNDFAMzIwMDAwOTI1QGdhb2JpbkAwMDAwMDAxMTCBnzANBgkqhkiG9w0B"
				+ "AQEFAAOBjQAwgYkCgYEA3TlyvyZB5Z3gqsTdR8fy3aNK1NF0Jjq+KA7zOUUAMIFa"
				+ "2COaQvOcDUUArbFBHnBnqlm5Nct2LWQ3QxqTmK9C0pTifpnSC0qBo/kFOOmiWDuy"
				+ "970zkqRlKwoxKgqGNWdrrzdc3XwQ4njY/+ErAGzPk9N1Livhgxp0SQg71pF0x7sC"
				+ "AwEAAaOCARgwggEUMAsGA1UdDwQEAwIHgDArBgNVHRAEJDAigA8yMDA3MDEzMTA1"
				+ "MTY0NFqBDzIwMDkwMzA4MDk0NjQ0WjAiBgNVHREEGzAZgRdnYW9iaW4yMDA1QHlh"
				+ "aG9vLmNvbS5jbjBOBgNVHR8ERzBFMEOgQaA/pD0wOzELMAkGA1UEBhMCQ04xGjAY"
				+ "BgNVBAoTEUNGQ0EgT3BlcmF0aW9uIENBMRAwDgYDVQQDEwdDUkwxODUyMB8GA1Ud"
				+ "IwQYMBaAFMMnxjZoyCdlJIevkadLJjMC5RrpMB0GA1UdDgQWBBRbDfIWb5hnIb+3"
				+ "amfd1PryhO3yyjAJBgNVHRMEAjAAMBkGCSqGSIb2fQdBAAQMMAobBFY2LjADAgSw"
				+ "MA0GCSqGSIb3DQEBBQUAA4GBAMojoBROcXAcme65hmtrmTXMKAjg8QT9DHnwo+Df"
				+ "5hdXSiiVyhQw5U50USmeInmLAE0OKV6UsHBbn5XERJzYkdRZlGrUzLLMPvbfo0F1"
				+ "CnTWKw3Z5rNsjhYczU1YSb/hKfewPk+TtUgFdGRdGEcyihkcUvJy/4edq1JV9PAn"
				+ "dlyg";
		
		// signer2 is the certificate checked against the trust path, and it is not used for the
		// signature verification above.
		String signer2 = "MIIDNDCCAp2gAwIBAgIEP+3rQTANBgkqhkiG9w0BAQUFADApMQswCQYDVQQGEwJD"
				+ "TjEaMBgGA1UEChMRQ0ZDQSBPcGVyYXRpb24gQ0EwHhcNMDcwMTI5MDgwOTI0WhcN"
				+ "MTAwMTI5MDgzOTI0WjB3MQswCQYDVQQGEwJDTjEaMBgGA1UEChMRQ0ZDQSBPcGVy"
				+ "YXRpb24gQ0ExEDAOBgNVBAsTB0NJVElDSUIxDjAMBgNVBAsTBVVuaXRzMSowKAYD"
				+ "VQQDFCEwNDFAMzIwMDAwOTI1QHdhbmdwZW5naHVAMDAwMDAwMTIwgZ8wDQYJKoZI"
				+ "hvcNAQEBBQADgY0AMIGJAoGBAKrgPL67QcG8ZHKCrVYPpc2KoViW3lkAIT7hVczy"
				+ "V5CWdhplRp3QQ96yMmFZRrXFl/TRyd3WB694VubXZjyN+JXJTXHM2Qx3oZHNGm83"
				+ "ap1PGWlLqlPXPRHom3N3dq2yutUW2JXlhmTPv9PAXoUdD7dkG68zk8njiIbTXAil"
				+ "GMRhAgMBAAGjggEZMIIBFTALBgNVHQ8EBAMCB4AwKwYDVR0QBCQwIoAPMjAwNzAx"
				+ "MjkwODA5MjRagQ8yMDA5MDMwNjEyMzkyNFowIwYDVR0RBBwwGoEYd2FuZ3Blbmdo"
				+ "dUBjaXRpY2IuY29tLmNuME4GA1UdHwRHMEUwQ6BBoD+kPTA7MQswCQYDVQQGEwJD"
				+ "TjEaMBgGA1UEChMRQ0ZDQSBPcGVyYXRpb24gQ0ExEDAOBgNVBAMTB0NSTDE4NDgw"
				+ "HwYDVR0jBBgwFoAUwyfGNmjIJ2Ukh6+Rp0smMwLlGukwHQYDVR0OBBYEFDqCAfX2"
				+ "+kPXRr2+jTQxMitF8CJ3MAkGA1UdEwQCMAAwGQYJKoZIhvZ9B0EABAwwChsEVjYu"
				+ "MAMCBLAwDQYJKoZIhvcNAQEFBQADgYEAe1o5clhT2CLR5ylB19sdSJ2A7K2naGRg"
				+ "TN8DoOUByllKDPlf4u7/tkiZjr9vz05Bijyo692jEPyjEbxTfMafraQFhqNKujUG"
				+ "DWgnzoMy3gDV2DeXNAZeG+2lb43nQGW+ldRfqGQJTSrI/IXoPdCEN/0KXa7NWllr"
				+ "hAXiThE+l9E=";
		
		// The signed data; getBytes uses the platform charset, which yields the same six bytes for
		// these ASCII digits under any ASCII-compatible charset.
		String content ="123456";

		// Base64 of the signature value; to match, it must have been produced over exactly the
		// bytes of content, with the algorithm below and the key in signer's certificate.
		String cryptograph ="LQgBVV84LjG3ey28KWqvnIkhrlxA4SC2H/rhzs/e0sXh67zFCDQpzckG+Be1c22SjxHPt/Hs8m9WWqr+"
				+"cC+9mviNQiuawgwbCg19qoCur0a/7U2M5Bi5Bmd9y3AAoGN79830Sq+CKTixh0GB9z+6qITVBXv7XoWf"
				+"MJQeca1a+5k=";

		// Standard JCA name for an SHA-1 digest signed with RSA PKCS#1 v1.5; it is handed to
		// verify unchanged.
		String algorithm ="SHA1WithRSA";
		System.out.println("loading certificates ...      "+new Date());

		// These three parses run outside the try block, so a bad CA string ends main instead of
		// printing the fail message.
		X509Certificate x509root = CryptUtil.generateX509Certificate(Base64.decode(root));
		X509Certificate x509policy = CryptUtil.generateX509Certificate(Base64.decode(policy));
		X509Certificate x509operator = CryptUtil.generateX509Certificate(Base64.decode(operator));
		
		System.out.println("loading certificates ...      "+new Date());

		System.out.println("verify signature ...      "+new Date());

		PKCS1Signature signature = new PKCS1Signature();

		// Whatever verify returns is concatenated straight into the output line, so a negative
		// result is only printed and the run continues to the chain check.
		System.out.println("verify signature ..."+signature.verify(content.getBytes(), Base64.decode(cryptograph.getBytes()), algorithm, Base64.decode(signer.getBytes()))+"  "+new Date());

		System.out.println("verify isuuer ...    "+new Date());
		// One try block covers everything from building the trust manager to the check, so a
		// failure at any of these steps, including parsing signer2, prints the same fail line.
		try{
			TrustManager tm = new TrustManager();
			// trust chain ordered from the issuing CA up to the root
			tm.addTrustPath(new X509Certificate[]{x509operator,x509policy,x509root});
			// This is a fixed absolute Windows path; point it at the CRL file on the machine
			// running the demo.
			tm.setCrlPath("c:/crl.crl");
			X509Certificate x509signer2 = CryptUtil.generateX509Certificate(Base64.decode(signer2));
			// The target is passed as a one-element array, and success is signalled only by
			// returning without an exception, since no result is read.
			tm.check(new X509Certificate[]{x509signer2});
			System.out.println("verify isuuer ...ok  "+new Date());
		}catch(Exception e){
			// The stack trace printed next shows which step in the try block threw.
			System.out.println("verify isuuer ...fail");
			e.printStackTrace();
		}
		
	}

}
