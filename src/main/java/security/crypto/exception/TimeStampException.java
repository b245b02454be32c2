/*
 * Checked exception that carries a message, or a message with a wrapped cause.
 */
package security.crypto.exception;

/**
 * @desc  时间戳异常
 *
 */
public class TimeStampException extends Exception{
	private static final long serialVersionUID = 1L;

	public TimeStampException(String msg){
		super(msg);
	}
	
	public TimeStampException(String msg,Throwable parent){
		super(msg,parent);
	}
	
}
