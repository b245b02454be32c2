/*
 * Sends one value through DESEncrypt and then DESDecrypt with the same hex key, printing each
 * step's input and output.
 */
package security.crypto.algorithm;

public class DESDemo {
	
	public static void main(String[] args) throws Exception {
		String key = "F4529B5B19D6F7C2";
		// Sixteen hex digits make 8 bytes, exactly one DES block, so the cipher text is also
		// sixteen hex digits and decryption should print this value back.
		String value = "1611223300000000";
		DESEncrypt desEncrypt = new DESEncrypt(key);
		
		String hexEncryptMessage = desEncrypt.doEncrypt(value);
		
		System.out.println(new StringBuffer("doEncrypt - ").append(value).toString());
		System.out.println(new StringBuffer("doEncrypt - ").append(hexEncryptMessage).toString());
		
		DESDecrypt desDecrypt = new DESDecrypt(key);
		
		String hexDecryptMessage = desDecrypt.doDecrypt(hexEncryptMessage);
		
		System.out.println(new StringBuffer("doDecrypt - ").append(hexEncryptMessage).toString());
		System.out.println(new StringBuffer("doDecrypt - ").append(hexDecryptMessage).toString());
	}
}
