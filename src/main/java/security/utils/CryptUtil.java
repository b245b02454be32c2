/*
 * Parses DER certificates and PKCS#8 private keys with the standard JCA factories, and is shared
 * by the signing and time-stamp classes.
 */
package security.utils;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * <p>由DER编码生成证书与私钥</p>
 */
public class CryptUtil {

	/**
	 * 由DER编码生成X509证书
	 * @return 证书，无法解析时为null
	 */
	public static X509Certificate generateX509Certificate(byte[] der) {
		try {
			// Any parse failure returns null instead of throwing, so a caller that goes on to call
			// getPublicKey fails with a NullPointerException.
			return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		}catch (Exception ex){
			return null;
		}
	}

	/**
	 * 由PKCS#8编码生成私钥
	 * @param algorithm 密钥算法，如RSA
	 */
	public static PrivateKey generatePrivateKey(byte[] pkcs8, String algorithm) throws GeneralSecurityException {
		// Bad encoding or an unknown algorithm is thrown as a GeneralSecurityException subtype.
		return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}
}
