package com.syvitia.sdk.service.request.prefixe;

/**
 * 封装HTTP请求错误和响应数据
 */
public class ServiceCallResponse {

    /** Service请求错误信息。*/
    public ServiceCallError error;
    /** Service 响应数据。*/
    public String data;

}
