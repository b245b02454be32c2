/*
 * Checked exception for PKCS#7 signing and verification failures, with a message and an optional
 * cause.
 */
package security.crypto.exception;

/**
 * @desc 签名异常
 *
 */
public class SignatureException extends Exception{
	private static final long serialVersionUID = 1L;

	public SignatureException(String msg){
		super(msg);
	}
	
	public SignatureException(String msg,Throwable parent){
		super(msg,parent);
	}
	
}
