/*
 * Builds the signed header map that each API gateway request carries, from credentials fixed at
 * construction and from the request's method, URL, headers and body. build fills the map step by
 * step: a GMT Date, a SHA-256 body Digest for most non-GET requests, device, family, game, nonce
 * and protocol headers, then an Authorization value whose HMAC-SHA256 signature covers every
 * non-empty header already in the map plus the request line. The trace id is added only after
 * signing, so it is sent but not signed. Each call to build returns a new map.
 */
package com.garbelix.operations.migrate.service.request.api;

import android.text.TextUtils;

import com.garbelix.operations.migrate.IdsManager;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.utils.Base64;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class APIGatewayDefaultHeadersBuilder implements APIGatewayHeadersBuilder {


    /**
     * Sixteen hexadecimal characters; getTraceId picks each character of the trace id from this
     * array.
     */
    private static final char[] RANDOM_STRING = "0123456789abcdef".toCharArray();
    private static final String TAG = "APIGatewayDefaultHeadersBuilder";
    private static final String CONTENT_CHARSET = "UTF-8";

    /**
     * 安全密钥
     */
    private String secretKey;
    /**
     * 令牌
     */
    private String secretToken;
    /**
     * 設備唯一識別碼
     */
    private String UIID;
    /**
     * Game id
     */
    private String gameId;


    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private CompatProxy compatProxy;

    /**
     * With a null config, gameId, secretKey and secretToken stay null, so getHmacAlgorithmResult
     * returns an empty signature and getGameId returns null; UIID is read once here, not on each
     * build.
     */
    public APIGatewayDefaultHeadersBuilder(APIGatewayConfigProxy apiGatewayConfigProxy, CompatProxy compatProxy) {
        if (null != apiGatewayConfigProxy) {
            this.gameId = apiGatewayConfigProxy.getGameId();
            this.secretKey = apiGatewayConfigProxy.getSecretKey();
            this.secretToken = apiGatewayConfigProxy.getToken();
        }
        this.UIID = IdsManager.sharedInstance().getUIID();
        this.compatProxy = compatProxy;
    }

    /**
     * Returns an empty string when the URL is null; otherwise the result is the scheme's username,
     * algorithm, ordered header names and Base64 signature, all in one quoted, comma-separated
     * string.
     */
    private String generateAuthorization(Map<String, String> headers, HTTPRequest httpRequest) {
        if(httpRequest.getUrl() == null) {
            LogUtils.e("", "Generate authorization error,url is null.");
            return "";
        }
        String method = httpRequest.getMethod();
        String path = httpRequest.getUrl().getPath();
        String queryStr = httpRequest.getUrl().getQuery();

        StringBuilder headerNamesBuilder = new StringBuilder();
        StringBuilder signingBuilder = new StringBuilder();
        signingBuilder.append(method).append(" ").append(path);
        if (!TextUtils.isEmpty(queryStr)) {
            signingBuilder.append("?").append(queryStr);
        }

        // Both builders insert at the front, so the name list and the signing lines come out in
        // the same order, which is the reverse of map iteration; if iteration yields a then b,
        // names read "b a request-line" and the signed text reads "b: vb\na: va\nGET /p?q".
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            String lowerCaseKey = key.toLowerCase(Locale.US);
            // Null or empty values are left out of both the name list and the signed text, so an
            // empty x-gpc-udid is sent but not signed.
            if (value == null || value.length() <= 0) continue;
            headerNamesBuilder.insert(0, lowerCaseKey + " ");
            signingBuilder.insert(0, lowerCaseKey + ": " + value + "\n");
        }
        // The request line is always the last part of the signed text, so its pseudo-name goes
        // last in the list too.
        headerNamesBuilder.append("request-line");
        String signature = getHmacAlgorithmResult(HMAC_ALGORITHM, signingBuilder.toString());
        String username = secretToken; // 令牌
        String authString = "hmac username=\"" + username + "\", ";
        authString += "algorithm=\"hmac-sha256\", ";
        authString += "headers=\"" + headerNamesBuilder.toString() + "\", ";
        authString += "signature=\"" + signature + "\"";
        return authString;
    }

    /**
     * Returns an empty string when the key is null or empty, or when the MAC cannot be created,
     * keyed or fed UTF-8 bytes.
     */
    private String getHmacAlgorithmResult(String algorithm, String content) {
        String result = "";
        if (secretKey == null || "".equals(secretKey)) {
            return result;
        }
        //Initialize the Mac with the secret key and sign the content.
        try {
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec key_spec = new SecretKeySpec(secretKey.getBytes(CONTENT_CHARSET), mac.getAlgorithm());
            mac.init(key_spec);
            byte[] raw = mac.doFinal(content.getBytes(CONTENT_CHARSET));
            result = new String(Base64.encode(raw)); //Base64 encodes the signature bytes
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "", e);
        } catch (InvalidKeyException e) {
            LogUtils.e(TAG, "", e);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Returns null if the platform has no SHA-256 provider.
     */
    private static byte[] getSHA256bytes(final byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(input);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }


    /**
     * Sixteen characters, each drawn uniformly from the 16 hex digits, so every id is 16 lowercase
     * hex characters.
     */
    private String getTraceId() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(RANDOM_STRING[random.nextInt(RANDOM_STRING.length)]);
        }
        return sb.toString();
    }

    /**
     * Order matters: every header must be in the map before the Authorization call, because only
     * headers present at that point are signed.
     */
    @Override
    public Map<String, String> build(HTTPRequest httpRequest) {
        Map<String, String> headers = new HashMap<String, String>();
        // Date
        Date datetime;
        if(compatProxy != null) {
            datetime = new Date(compatProxy.getServerTime());
        } else {
            datetime = new Date();
        }
        // Format with the US locale and GMT zone, then append " GMT", giving an English day and
        // month name, a two-digit day, a four-digit year and 24-hour time.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String datetimeString = df.format(datetime);
        headers.put("Date", datetimeString + " GMT");

        // Digest
        String method = httpRequest.getMethod();
        String bodyHash = null;
        // GET requests never get a Digest; other methods skip it only when the request carries the
        // ignore flag header, which is removed here so it is not sent.
        if (!"GET".equals(method)) {
            String apiGatewayDigestIgnoreFlag = "flag_ignore_apigateway_digest";
            if (!TextUtils.isEmpty(httpRequest.getHeaders().get(apiGatewayDigestIgnoreFlag))) {
                LogUtils.d(TAG, "http config ignore body digest");
                //clear flag
                httpRequest.getHeaders().remove(apiGatewayDigestIgnoreFlag);
            } else {
                if (null == httpRequest.getBody()) {
                    bodyHash = Base64.encode(getSHA256bytes("".getBytes()));
                } else {
                    if(httpRequest.getBody().length() == 0) {
                        bodyHash = Base64.encode(getSHA256bytes("".getBytes()));
                    } else {
                        // If reading the body throws, result stays empty, bodyHash stays null and
                        // no Digest header is added.
                        byte[] result = new byte[0];
                        try {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            httpRequest.getBody().readBytes(outputStream, null);
                            result = getSHA256bytes(outputStream.toByteArray());
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                        }
                        if (result == null || result.length == 0) {
                            bodyHash = null;
                        } else {
                            bodyHash = Base64.encode(result);
                        }
                    }
                }
            }
        }

        if (bodyHash != null) {
            headers.put("Digest", "SHA-256=" + bodyHash);
        }
        // x-gpc-udid
        if (compatProxy != null) {
            if (!TextUtils.isEmpty(compatProxy.getGuestDeviceId())) {
                headers.put("x-gpc-udid", compatProxy.getGuestDeviceId());
            }
        } else {
            headers.put("x-gpc-udid", "");
            LogUtils.e(TAG, "getDeviceRegisterId is null.");
        }
        if (!TextUtils.isEmpty(UIID)) {
            headers.put("x-gpc-udid", UIID);
        }

        // x-gpc-family
        String idAlias = ModulesManager.getFamilyUrlManager().getIdAlias();
        headers.put("x-gpc-family", idAlias);
        // x-gpc-game-id
        headers.put("x-gpc-game-id", getGameId());
        // x-gpc-nonce
        headers.put("x-gpc-nonce", String.valueOf((int) (Math.random() * Integer.MAX_VALUE)));
        // x-gpc-evo
        headers.put("x-gpc-evo","1;gpc=s2");
        // Authorization
        headers.put("Authorization", generateAuthorization(headers, httpRequest));

        headers.put("x-gpc-trace-id", getTraceId());
        return headers;
    }


    public String getGameId() {
        return gameId;
    }

    /**
     * Supplies the guest device id and the server time used when building the headers.
     */
    public interface CompatProxy {

        String getGuestDeviceId();

        long getServerTime();
    }

}
