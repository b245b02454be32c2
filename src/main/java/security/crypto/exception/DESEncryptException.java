/*
 * Checked exception that carries a message, or a message with a wrapped cause.
 */
package security.crypto.exception;

/**
 * @desc DES加密异常
 *
 */
public class DESEncryptException extends Exception{
	private static final long serialVersionUID = 1L;

	public DESEncryptException(String msg){
		super(msg);
	}
	
	public DESEncryptException(String msg,Throwable parent){
		super(msg,parent);
	}
	
}
