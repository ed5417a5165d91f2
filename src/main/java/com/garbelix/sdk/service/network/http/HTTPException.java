/*
 * Carries a failure code from HTTPExceptionCode plus a cause; it extends Throwable directly, so
 * catch blocks for Exception do not catch it.
 */
package com.garbelix.sdk.service.network.http;

/**
 * HTTPException
 * HTTP请求出错
 *
 */
public class HTTPException extends Throwable {

	/**请求失败原因*/
	private HTTPExceptionCode error;
	
	public HTTPException(HTTPExceptionCode httpExpectionCode,Throwable throwable){
		super(throwable);
		this.error = httpExpectionCode;
	}
	
	public HTTPException(HTTPExceptionCode httpExpectionCode,String message){
		// The message is wrapped in a new Exception stored as the cause, which getThrowable then
		// returns.
		super(new Exception(message));
		this.error = httpExpectionCode;
	}
	
	/**
	 * 返回请求失败原因
	 * @return
	 */
	public HTTPExceptionCode getError() {
		return error;
	}

	public void setError(HTTPExceptionCode error) {
		this.error = error;
	}
	
	/**
	 * 获取异常堆栈信息
	 * @return
	 */
	public Throwable getThrowable(){
		return this.getCause();
	}
}
