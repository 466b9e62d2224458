/*
 * Unchecked exception that ItsCluster.pub throws for an unknown topic; the constructors mirror
 * RuntimeException's.
 */
package com.tornedor.its;

/**
 * Its操作失败抛出异常
 * 
 *
 */
public class ItsException extends RuntimeException {

	public ItsException() {
		super();
	}

	public ItsException(String _message) {
		super(_message);
	}

	public ItsException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

	public ItsException(Throwable _cause) {
		super(_cause);
	}
}
