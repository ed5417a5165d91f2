/*
 * Retrofit declarations of the WeGamers web API; each call returns an Observable of the BaseModel
 * envelope, with the headers supplied by the caller as a map on every request.
 */
package com.syvitia.android.core.net;

import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WhiteUrlList;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * WeGamers REST接口
 */
public interface RestService {

    /**
     * Paths starting with a slash resolve against the host root of the Retrofit base URL, dropping
     * any path the base URL has; the request map is written as the body by the configured
     * converter.
     */
    @POST("/gameWebApi/user/login")
    Observable<BaseModel<LoginModel>> getLogin(@HeaderMap Map<String, String> headers, @Body Map<String, Object> reqMap);

    /** url: /gameWebApi/user/tokens/{token} */
    @GET
    Observable<BaseModel<TokenModel>> checkToken(@HeaderMap Map<String, String> headers, @Url String url);

    /**
     * Returns the list of allowed URLs; it takes only the headers, with no query parameters.
     */
    @GET("/gameWebApi/whiteUrls")
    Observable<BaseModel<List<WhiteUrlList>>> getWhiteUrlList(@HeaderMap Map<String, String> headers);

    @GET("/gameWebApi/messages/new")
    Observable<BaseModel<NewMessageModel>> checkNewMessage(@HeaderMap Map<String, String> headers,
            @Query("uin") String uin, @Query("gameId") String gameId, @Query("accountId") String accountId,
            @Query("sdkId") String sdkId, @Query("platform") String platform);

    @GET("/gameWebApi/messages/notice")
    Observable<BaseModel<NoticeModel>> checkNewNoticeMessage(@HeaderMap Map<String, String> headers,
            @Query("uin") String uin, @Query("gameId") String gameId, @Query("sdkId") String sdkId,
            @Query("lang") String lang, @Query("deviceId") String deviceId);
}
