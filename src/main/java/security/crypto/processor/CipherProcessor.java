/*
 * Turns two hex key components into one key by XOR, and decrypts a hex PIN block with DES to read
 * out the PIN. Both methods take and return hex strings.
 */
package security.crypto.processor;

import security.crypto.algorithm.DESDecrypt;
import security.crypto.exception.DESDecryptException;
import security.utils.HexUtil;

/**
 * 密钥分量合成与PIN块解密<br>
 * 采用密钥／数据均为16进制
 *
 */
public class CipherProcessor {

	/**
	 * 两个密钥分量按字节异或合成密钥
	 */
	public String merge(String firstKey, String secondKey) {
		byte[] key = HexUtil.hex2binary(firstKey);
		byte[] second = HexUtil.hex2binary(secondKey);
		// The loop runs over the first component's length, so the second must be at least as long.
		// For example, bytes 51 and A1 give f0.
		for (int i=0;i<key.length;i++){
			key[i] ^= second[i];
		}
		return HexUtil.binary2hex(key);
	}

	/**
	 * 解密PIN块(ISO 9564格式1：格式、PIN长度、PIN、填充)，取出PIN
	 */
	public String decrypt(String pinBlock, String key) throws DESDecryptException {
		String clearBlock = new DESDecrypt(key).doDecrypt(pinBlock);
		// The second hex digit of the clear block is the PIN length, from 0 to 15. A block
		// starting 06 returns the six digits that follow.
		int length = Integer.parseInt(clearBlock.substring(1, 2), 16);
		return clearBlock.substring(2, 2 + length);
	}
}
