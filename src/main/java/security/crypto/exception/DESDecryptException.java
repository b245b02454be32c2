/*
 * Checked exception that carries a message, or a message with a wrapped cause.
 */
package security.crypto.exception;

/**
 * @desc DES解密异常
 *
 */
public class DESDecryptException extends Exception{
	private static final long serialVersionUID = 1L;

	public DESDecryptException(String msg){
		super(msg);
	}
	
	public DESDecryptException(String msg,Throwable parent){
		super(msg,parent);
	}
	
}
