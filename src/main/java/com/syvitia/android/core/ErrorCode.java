package com.syvitia.android.core;

/**
 * 错误代码
 */
public class ErrorCode {
    /**请求成功*/
    public static final int HTTP_OK = 1;
    /** 通用错误 */
    public static final int ERR_COMMON = -1;

    /** sessionKey 无效 */
    public static final int ERR_SESSIONKEY = -454 ;
    /** 游戏ID为空 */
    public static final int ERR_GAMEID_DEFECT = 6000;
    /** SDKID为空 */
    public static final int ERR_SDKID_DEFECT = 6001;
    /** sessionKey 为空 */
    public static final int ERR_SESSIONKEY_DEFECT = 6002;
    /** 游戏SDK版本号错误 */
    public static final int ERR_SYS_VER = 6003;
    /** 用户验证参数为空 */
    public static final int ERR_PARAMS_DEFECT = 6004;
    /** topicId为空 */
    public static final int ERR_TOPICID_DEFECT = 6005;

}
