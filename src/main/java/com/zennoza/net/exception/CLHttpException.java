/*
 * Checked exception carrying an optional cause and an integer status code; the constructors
 * without a code leave it at zero.
 */
package com.zennoza.net.exception;

@SuppressWarnings("serial")
public class CLHttpException extends Exception {
	
	int iStatusCode;

	public CLHttpException() {
		super();
	}
	
	public CLHttpException(int statusCode) {
		super();
		this.iStatusCode = statusCode;
	}
	
	public CLHttpException(int statusCode, Throwable t) {
		super(t);
		this.iStatusCode = statusCode;
	}
	
	public CLHttpException(Throwable throwable) {
		super(throwable);
	}

}
