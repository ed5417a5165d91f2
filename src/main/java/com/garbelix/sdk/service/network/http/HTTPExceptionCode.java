/*
 * Enumerates request failure reasons, each bound to a numeric code from 900 to 904 that getCode
 * returns.
 */
package com.garbelix.sdk.service.network.http;

/**
 * 
 * @desc 定义请求失败的错误码
 *
 */
public enum HTTPExceptionCode {
	/**无效的请求URL*/
	INVALID_REQUEST_URL(900),
	/**创建请求异常*/
	CREATE_REQUEST_FAIL(901),
	/**发起请求异常*/
	REQUEST_THROW_EXCEPTION_FAIL(902),
	/**请求方法不被支持*/
	REQUEST_METHOD_UNSUPPORT(903),
	/**发起请求时发生runtime异常*/
	REQUEST_THROW_RUNTIME_EXCEPTION_FAIL(904);
	
	private int requestErrorCode;
	
	HTTPExceptionCode(int errorCode){
		this.requestErrorCode = errorCode;
	}
	
	public int getCode(){
		return requestErrorCode;
	}
}
