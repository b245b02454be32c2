/*
 * Builds throwaway RSA keys, X.509 certificates and CRLs for the tests, with BouncyCastle
 * builders. A certificate is self-signed when its subject and issuer match and it is signed with
 * its own private key. Chains are made by passing a CA's name and key as the issuer.
 */
package security;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keys, certificates and CRLs made for the tests, valid from a minute ago for an hour.
 */
public class TestPki {

	/**
	 * Each call generates a fresh 1024-bit pair.
	 */
	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	public static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey, boolean ca) throws Exception {
		// The serial comes from System.nanoTime, so certificates made one after another get
		// different serials. Validity runs from 60000 ms before now to 3600000 ms after, so a new
		// certificate is already valid when it is checked.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(System.nanoTime()),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), new X500Name(subject), key);
		if (ca) {
			// The basic-constraints CA flag is marked critical and is added only when ca is true;
			// end-entity certificates get no such extension.
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/** A DER CRL of issuer that revokes the certificate. */
	public static byte[] crl(String issuer, PrivateKey issuerKey, X509Certificate revoked) throws Exception {
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name(issuer), new Date());
		// The certificate is revoked by serial number alone, with this update set to now and
		// reason keyCompromise.
		builder.addCRLEntry(revoked.getSerialNumber(), new Date(), CRLReason.keyCompromise);
		builder.setNextUpdate(new Date(System.currentTimeMillis() + 3600000));
		// Returned as DER bytes, ready to be written to a file for TrustManager.setCrlPath.
		return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)).getEncoded();
	}
}
