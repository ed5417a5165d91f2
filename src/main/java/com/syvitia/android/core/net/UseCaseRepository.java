/*
 * Wraps the REST service with methods that attach a common set of request headers to each call and
 * return the resulting RxJava Observable. The constructor creates and initializes its own
 * RestClient with the given server address, so every call goes through that client's service. The
 * stored context is used only to read device and network data for the headers. A static helper
 * also concatenates byte arrays.
 */
package com.syvitia.android.core.net;

import android.content.Context;

import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WhiteUrlList;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.http.Body;

import rx.Observable;

/**
 *  Facade to request data from the API.
 */
@Singleton
public class UseCaseRepository {
    private RestClient myClient;
    private Context mContext;

    @Inject
    public UseCaseRepository(Context context, String serverAddress) {
        // A new RestClient is created here rather than injected, and init runs before any
        // getService call below.
        myClient = new RestClient();
        myClient.init(serverAddress);
        mContext = context;
    }

    /**
     * 获取请求的头部信息
     */
    private Map<String, String> getRequestHead() {
        try {
            // LinkedHashMap keeps the headers in insertion order; the app version header is the
            // same fixed value that the report events append.
            Map<String, String> headers = new LinkedHashMap<>();

            headers.put("gameDeviceId", WeGamersUtil.getDeviceID(mContext));
            headers.put("gameAppVersion", String.valueOf(30000013));
            WeGamersUtil.P2PNetInfo netInfo = WeGamersUtil.getNetWorkTypeIP(mContext);
            // Without network info, the gameIp header is left out.
            if (netInfo != null) {
                headers.put("gameIp", netInfo.strIP);
            }
            headers.put("gameLang", LanguageUtil.getShowLanguage());
            headers.put("gameOS", WeGamersUtil.getSystemModel());
            return headers;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("UseCaseRepository", "getRequestHead  Exception e = " + e.getMessage());
        }
        return null;
    }

    /**
     * 判断新消息数
     * @param userId
     * @param sessionKey
     * @param gameAppKey
     * @param sdkId
     */
    public Observable<BaseModel<NewMessageModel>> checkNewMessage(String userId, String sessionKey, String gameAppKey, String sdkId) {
        // The last argument is the string "0" on every call.
        return getObservable(myClient.getService().checkNewMessage(getRequestHead(),
                userId, sessionKey, gameAppKey, sdkId, "0"));
    }

    /**
     * 判断公告/红点新消息数
     * @param userId
     * @param sessionKey
     * @param gameAppKey
     * @param sdkId
     * @param topicId
     */
    public Observable<BaseModel<NoticeModel>> checkNewNoticeMessage(String userId, String sessionKey, String gameAppKey, String sdkId, String topicId) {
        return getObservable(myClient.getService().checkNewNoticeMessage(getRequestHead(),
                userId, sessionKey, gameAppKey, sdkId, topicId));
    }

    /**
     * 玩家登录(sdk账号)
     *
     * @param reqMap 请求参数
     */
    public Observable<BaseModel<LoginModel>> getLogin(@Body Map<String, Object> reqMap) {
        return getObservable(myClient.getService().getLogin(getRequestHead(), reqMap));
    }

    /**
     * 检查token有效性
     */
    public Observable<BaseModel<TokenModel>> checkToken(String token) {
        RestService service = myClient.getService();
        String url = myClient.getCURR_URL() + "/gameWebApi/user/tokens/" + token;
        return getObservable(service.checkToken(getRequestHead(), url));
    }

    /**
     * 获取储存的白名单
     */
    public Observable<BaseModel<List<WhiteUrlList>>> getWhiteUrlList() {
        return getObservable(myClient.getService().getWhiteUrlList(getRequestHead()));
    }

    /**
     * 将多个byte[]按顺序合并成一个byte[]
     * @param res 字节数组列表
     */
    public static byte[] streamCopy(List<byte[]> res) {
        // Arrays are written in list order, so an empty list yields an empty array; an IOException
        // yields null after the stream is closed in finally.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            for(int i = 0;i<res.size();i++){
                stream.write(res.get(i));
            }
            stream.flush();
            return stream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Returns the observable unchanged; no scheduling or mapping is applied here.
     */
    private static <T> Observable<BaseModel<T>> getObservable(Observable<BaseModel<T>> observable) {
        return observable;
    }

}
