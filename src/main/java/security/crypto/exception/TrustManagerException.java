/*
 * Checked exception that carries a message, or a message with a wrapped cause.
 */
package security.crypto.exception;

/**
 * @desc 证书信任管理器异常
 *
 */
public class TrustManagerException extends Exception{
	private static final long serialVersionUID = 1L;

	public TrustManagerException(String msg){
		super(msg);
	}
	
	public TrustManagerException(String msg,Throwable parent){
		super(msg,parent);
	}
	
}
