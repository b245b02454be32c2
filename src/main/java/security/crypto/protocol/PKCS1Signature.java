package security.crypto.protocol;

import java.security.GeneralSecurityException;
import java.security.Signature;

import security.utils.CryptUtil;

/**
 * @desc PKCS#1签名验证
 *
 */
public class PKCS1Signature {

	/**
	 * 用证书公钥验证内容的签名
	 * 
	 * @param content 原数据
	 * @param signature 签名值
	 * @param algorithm 签名算法，如SHA1WithRSA
	 * @param certificate 签名者证书(DER编码)
	 * @return 签名相符时为true
	 */
	public boolean verify(byte[] content, byte[] signature, String algorithm, byte[] certificate) throws GeneralSecurityException {
		Signature verifier = Signature.getInstance(algorithm);
		verifier.initVerify(CryptUtil.generateX509Certificate(certificate).getPublicKey());
		verifier.update(content);
		return verifier.verify(signature);
	}
}
