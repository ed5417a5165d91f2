/*
 * Groups string error codes used by the kit module as interface constants.
 */
package com.syvitia.sdk.kit.error;

public interface IGGKungfuErrorCode {

    String KUNGFU_ERROR_FOR_PREPARE_PARAMETER_ERROR = "900101";//初始化的时候发现参数存在错误


}
