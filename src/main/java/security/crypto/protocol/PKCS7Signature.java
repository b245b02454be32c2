/*
 * Builds and checks CMS SignedData messages through the BouncyCastle provider. sign produces DER
 * with the content either embedded or left out. The two verify methods both go through one private
 * verify, which records the signer certificate and the signed content in instance fields for the
 * getters to read afterwards. A caller should therefore verify first and then read getContent and
 * getCertificate, and should not share one instance across threads.
 */
package security.crypto.protocol;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import security.crypto.exception.SignatureException;
import security.utils.CryptUtil;

/**
 * @desc PKCS#7签名：生成与验证SignedData签名消息
 *
 */
public class PKCS7Signature {

	/**
	 * Set only when a verify call succeeds, so after a failed call it keeps whatever an earlier
	 * success left there.
	 */
	byte[] content                  = null;
	/**
	 * Set inside verify before the signature is checked, so it may already hold the new message's
	 * certificate when verification then fails.
	 */
	X509Certificate certificate     = null;

	static{
		// Registers the provider once, when the class loads, and only if it is absent, because
		// both builders below ask for it by the name "BC".
		if( Security.getProvider( "BC" )== null ){
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 以SHA1withRSA签名
	 * 
	 * @param content 原数据
	 * @param key 签名者私钥
	 * @param signer 签名者证书
	 * @param certs 签名消息携带的证书
	 * @param attached 签名消息是否携带原数据
	 * @return DER编码的签名消息
	 * @throws SignatureException
	 */
	public byte[] sign(byte[] content, PrivateKey key, X509Certificate signer, X509Certificate[] certs, boolean attached) throws SignatureException {
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			// The digest and signature algorithm is fixed to SHA1withRSA, whatever key is passed.
			generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build("SHA1withRSA", key, signer));
			// certs must not be null: Arrays.asList would throw, and the catch below turns that
			// into a SignatureException.
			generator.addCertificates(new JcaCertStore(Arrays.asList(certs)));
			// attached decides whether the content is embedded in the output; when it is false,
			// the verifier must be given the content again.
			return generator.generate(new CMSProcessableByteArray(content), attached).getEncoded(ASN1Encoding.DER);
		}catch (Exception ex){
			// Every failure, from a bad key to an encoding error, comes out as one
			// SignatureException carrying the cause.
			throw new SignatureException("签名失败!",ex);
		}
	}

	/**
	 * 验证不带原数据的签名消息
	 * 
	 * @param content 原数据
	 * @param signed 签名消息
	 * @param key 验证公钥，为null时用签名消息携带的签名者证书
	 * @throws SignatureException
	 */
	public void verifyDetachedSignature(byte[] content, byte[] signed, PublicKey key) throws SignatureException {
		this.content = verify(new CMSProcessableByteArray(content), signed, key);
	}

	/**
	 * 验证带原数据的签名消息
	 * 
	 * @param signed 签名消息
	 * @param key 验证公钥，为null时用签名消息携带的签名者证书
	 * @throws SignatureException
	 */
	public void verifyAttachedSignature(byte[] signed, PublicKey key) throws SignatureException {
		this.content = verify(null, signed, key);
	}

	/**
	 * 验证签名者信息，记下签名者证书
	 * 
	 * @param content 原数据，为null时取签名消息携带的原数据
	 * @return 被签名的原数据
	 */
	private byte[] verify(CMSProcessableByteArray content, byte[] signed, PublicKey key) throws SignatureException {
		try {
			// A null content means the content is read from inside the message; otherwise the
			// given bytes are paired with a detached signature.
			CMSSignedData signedData = content == null ? new CMSSignedData(signed) : new CMSSignedData(content, signed);
			// Only the first signer is taken. A message with no signers makes next() throw, and
			// that is wrapped below.
			SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
			Collection<X509CertificateHolder> certs = signedData.getCertificates().getMatches(signer.getSID());
			// If no carried certificate matches the signer ID, certificate becomes null, and a
			// null key then fails with a wrapped exception at getPublicKey.
			certificate = certs.isEmpty() ? null : CryptUtil.generateX509Certificate(certs.iterator().next().getEncoded());
			// A key passed in takes precedence over the carried certificate's public key.
			if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(key == null ? certificate.getPublicKey() : key))) {
				return (byte[])signedData.getSignedContent().getContent();
			}
		}catch (Exception ex){
			throw new SignatureException("签名验证失败!",ex);
		}
		// Reached only when signer.verify returns false, rather than throws.
		throw new SignatureException("签名验证失败!");
	}

	public byte[] getContent() {
		return content;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}
}
