/*
 * Encrypts hex-encoded data with single DES in ECB mode without padding, using a hex key that is
 * decoded once and reused by every call, and returns the cipher text as hex.
 */
package security.crypto.algorithm;

import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import security.crypto.exception.DESEncryptException;
import security.utils.HexUtil;

/**
 * DES加密类<br>
 * 采用密钥／数据均为16进制
 *
 */
public class DESEncrypt{
	
	private byte[] desKey;
	
	static{
		// Adds the BouncyCastle provider only when none named BC is registered, because both
		// getInstance calls ask for BC by name.
		if( Security.getProvider( "BC" )== null ){
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	
	public DESEncrypt(String hexDesKey) {
		desKey = HexUtil.hex2binary(hexDesKey);
	}
	
	public String doEncrypt(String hexPlainMessage) throws DESEncryptException {
		String hexEncryptedMessage = null;
		
		try{
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(desKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES", "BC");
			SecretKey key = keyFactory.generateSecret(dks);
			
			// Each 8-byte block is enciphered on its own, so the output is as long as the input.
			// Input that is not a multiple of 8 bytes, or a key under 8 bytes, fails. The failure
			// is printed and then rethrown as DESEncryptException.
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			
			hexEncryptedMessage = HexUtil.binary2hex(cipher.doFinal(HexUtil.hex2binary(hexPlainMessage)));
		}catch(Exception e){
			e.printStackTrace();
			throw new DESEncryptException("DES加密失败",e);
		}
		
		return hexEncryptedMessage;
	}
}
