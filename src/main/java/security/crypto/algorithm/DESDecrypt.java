/*
 * Decrypts hex-encoded data with single DES in ECB mode without padding, using a hex key that is
 * decoded once and reused by every call, and returns the plaintext as hex.
 */
package security.crypto.algorithm;

import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import security.crypto.exception.DESDecryptException;
import security.utils.HexUtil;

/**
 * DES解密类<br>
 * 采用密钥／数据均为16进制
 *
 */
public class DESDecrypt{
	
	private byte[] desKey;
	
	static{
		// Adds the BouncyCastle provider only when none named BC is registered, because both
		// getInstance calls ask for BC by name.
		if( Security.getProvider( "BC" )== null ){
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	
	public DESDecrypt(String hexDesKey) {
		desKey = HexUtil.hex2binary(hexDesKey);
	}
	
	public String doDecrypt(String hexEncryptMessage) throws DESDecryptException {
		String hexDecryptedMessage = null;
		
		try{
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(desKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES","BC");
			SecretKey key = keyFactory.generateSecret(dks);
			
			// Without padding, the input must be whole 8-byte blocks, which is 16 hex digits each.
			// Other lengths fail in doFinal, as does a key shorter than 8 bytes in DESKeySpec, and
			// both surface as DESDecryptException.
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, key, sr);
			
			hexDecryptedMessage = HexUtil.binary2hex(cipher.doFinal(HexUtil.hex2binary(hexEncryptMessage)));
		}catch(Exception e){
			throw new DESDecryptException("DES解密失败",e);
		}
		
		return hexDecryptedMessage;
	}
}
