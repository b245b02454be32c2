/*
 * Issues and checks signed time stamps. signTimeStamp packs up to three length-prefixed fields
 * (hash, sign time in milliseconds as decimal text, optional expiry) and signs them with
 * PKCS7Signature, embedding the content. verifyTimeStamp checks the stamp against
 * signerCertificate's public key, unpacks the fields into hashValue and signTime, and rejects a
 * stamp whose expiry has passed. The setters must be called before signing or verifying for them
 * to take effect.
 */
package security.crypto.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

import security.crypto.exception.TimeStampException;
import security.utils.ByteUtil;
import security.utils.CryptUtil;

/**
 * @desc 时间戳：签名者以PKCS#7签名的[哈希值,签名时间,过期时间]，每项前为4字节网络字节序长度
 *
 */
public class TimeStamp {

	static String SIGNER_CERTIFICATE = "MIICADCCAWmgAwIBAgIUHDjRJYEvI3nOYevBCp4QOMXx6aUwDQYJKoZIhvcNAQELBQAwETEPMA0GA1UEAwwGc2lnbmVyMCAXDTI2MTIxNzE5MDc1NloYDzIxMjYxMTIzMTkwNzU2WjARMQ8wDQYDVQQDDAZzaWduZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKO9fCFcPoSDA8fxm81riBg8pXdYppMxyFVFrEgrv58d5tMEM7vjc8UUZ8DcnqG1jO83N0Ag2Q2dZVUTpcNX3AjnE3UXlXcP4EKcjjX8fyV4rpOfckpZarLjWVD2bCVpOeS96QJhug7NtaBinWwnD03GpBaJraBYAEENBe+D77/7AgMBAAGjUzBRMB0GA1UdDgQWBBQV4vzZbXCA6UVNmDwGqlr3Tm1OjzAfBgNVHSMEGDAWgBQV4vzZbXCA6UVNmDwGqlr3Tm1OjzAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBADQkHaIf0lIXAZEawjNE386bTLwlMDAuhrLib1z00X+U8+yHRnF/vh9eWilHV6/DiWVTAqDfUgOFkNHQRBda/w/++YkZfA6AvaR1RnnD9QvTAYNGhXUzkXbT0yec5WYlU6nWpHSXQ27/Swa6DuvpaBWo6yZSetvzNITkGhHKfWv2";
	static String SIGNER_PRIVATEKEY  = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgBKPkUXAMJ0jJRmEhKID5lfu96qqEz9oSqGmcEqvWCVyKhct12j8aKTF2bod7XNQ1TwlrG3eA39D8Hx0G4gYRTFpkUA0ZupD4ZYtStM8KFzvhN7rcL4rcZctbzHzdQsYRD1xUBxKdF68MAdrn4CwlDmbLqrR52ZgLoOfsHHFILVHi+V94/7SgXWEOOZdKDx5KT4ByhzLIGRom4qh1r2VI9pDUiVSkrFY1sSU+dldtTsKr5ZpXFgPDri2XGkixc4oQjXvSOhEYjNxXnvxsnVjs89iSj9J82Izyiqk/NtqdUYZKd2GoMx/QKUK2wKKmn7/4GVZo+eJRIAp0w67gfepQo4MGEWEkSnfobAvSmfFAPLYJWS6bVOwl7P8CLNenlVBCeTQJmKQOsNhgzZrd9PhFILHb+Mw8DfsvSmEh0335U2DaDaLFc9AMyFFj9NfCqNVnuQYHUSxk86kTPHkZVQojKeCrGzEFHrQEngwnn8YpOWkDNktjoyI7G2wISQ0mIfj2vVnOupJ+/K5LQtrHF1XnhdHZsKSyD1C6N58sTu3V2jiO9Unw+n95mHhpwtcz6ZJguLpfrNV7bGjUPrNhPPP89SaHvf4LLNFthFJtZyyNX/PtYVmmMKQiJAbAO7+rV9zeji/FNT0djE3E+e9Fp8FAVlBBrEWrePc9sTKSt5GEg1iS3CosT2B6rP/C4jW3dKmX+MunzBs0Q32LLAKeIBmbEedkPadwHQEAoEFTtLAJve+jRkc2IzipW0WY2VYl6My4ca9R8ao3J0tREQwlsLWZhTILnJq5VLkXJpnS==";

	/**
	 * Used only for verifying and as the signer certificate in the stamp. It may be null if the
	 * built-in certificate fails to parse.
	 */
	X509Certificate signerCertificate = null;
	PrivateKey signerPrivatekey       = null;
	/**
	 * Milliseconds added to the sign time to make the expiry. Zero or a negative value leaves the
	 * expiry field out.
	 */
	long intervalTime                 = 0;
	/**
	 * This field and signTime are filled by verifyTimeStamp, not by signing.
	 */
	byte[] hashValue                  = null;
	String signTime                   = null;

	/**
	 * 使用默认签名者
	 */
	public TimeStamp() {
		// The default certificate is used until setSignerCertificate replaces it.
		signerCertificate = CryptUtil.generateX509Certificate(Base64.decode(SIGNER_CERTIFICATE));
	}

	public void setSignerCertificate(X509Certificate signerCertificate) {
		this.signerCertificate = signerCertificate;
	}

	public void setSignerPrivatekey(PrivateKey signerPrivatekey) {
		this.signerPrivatekey = signerPrivatekey;
	}

	/**
	 * @param intervalTime 时间戳有效时长(毫秒)，大于0时时间戳带过期时间
	 */
	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}

	/**
	 * 生成时间戳
	 * 
	 * @param hashValue 哈希值，可为null
	 * @return 签名的时间戳
	 * @throws TimeStampException
	 */
	public byte[] signTimeStamp(byte[] hashValue) throws TimeStampException {
		try {
			if (signerPrivatekey == null) {
				// The key is decoded on the first sign when none was set, and is then kept for
				// later calls.
				signerPrivatekey = CryptUtil.generatePrivateKey(Base64.decode(SIGNER_PRIVATEKEY), "RSA");
			}
			long now = new Date().getTime();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// A null hash is written as a zero-length field so that the time is always the second
			// field. A hash of "hash" is written as 00 00 00 04 followed by its four bytes.
			writeField(baos, hashValue == null ? new byte[0] : hashValue);
			// For example, a time of 1193188393546 is written as 13 ASCII digits after the length
			// 00 00 00 0D.
			writeField(baos, String.valueOf(now).getBytes());
			if (intervalTime > 0) {
				writeField(baos, String.valueOf(now + intervalTime).getBytes());
			}
			// No extra certificates are carried, so a verifier has to be told the signer
			// certificate.
			return new PKCS7Signature().sign(baos.toByteArray(), signerPrivatekey, signerCertificate, new X509Certificate[0], true);
		}catch (Exception ex){
			throw new TimeStampException("生成时间戳失败!",ex);
		}
	}

	/**
	 * 以签名者证书验证时间戳，取出哈希值与签名时间
	 * 
	 * @param stamp 签名的时间戳
	 * @throws TimeStampException
	 */
	public void verifyTimeStamp(byte[] stamp) throws TimeStampException {
		long expireTime = 0;
		try {
			PKCS7Signature signature = new PKCS7Signature();
			// Only the configured signer certificate's key is accepted; any certificate carried in
			// the stamp is not used.
			signature.verifyAttachedSignature(stamp, signerCertificate.getPublicKey());
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(signature.getContent()));
			hashValue = readField(dis);
			signTime = new String(readField(dis));
			// The third field is optional and is detected only by whether bytes remain.
			if (dis.available() > 0) {
				expireTime = Long.parseLong(new String(readField(dis)));
			}
		}catch (Exception ex){
			throw new TimeStampException("时间戳验证失败!",ex);
		}
		// This check sits outside the try, so the expiry message is not wrapped, and hashValue and
		// signTime are already set when it throws. For example, with an interval of 1 ms, a stamp
		// signed at t expires at t+1, and a verify at t+10 rejects it.
		if (expireTime > 0 && expireTime < new Date().getTime()) {
			throw new TimeStampException("时间戳【"+expireTime+"】已经过期!");
		}
	}

	private static void writeField(ByteArrayOutputStream baos, byte[] field) throws IOException {
		// The length goes first as 4 bytes in network byte order.
		baos.write(ByteUtil.htonl(field.length));
		baos.write(field);
	}

	private static byte[] readField(DataInputStream dis) throws IOException {
		byte[] length = new byte[4];
		dis.readFully(length);
		// A truncated stream makes readFully throw EOFException, which callers wrap as
		// TimeStampException.
		byte[] field = new byte[(int)ByteUtil.ntohl(length)];
		dis.readFully(field);
		return field;
	}

	public byte[] getHashValue() {
		return hashValue;
	}

	public String getSignTime() {
		return signTime;
	}
}
