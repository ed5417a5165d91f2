/*
 * Builds the signed headers for each gateway request: a GMT date, an optional SHA-256 body digest,
 * UDID, UIID and game ID, a random nonce, an HMAC-SHA256 Authorization header, and a trace ID.
 * Credentials come from the config and the UIID is read once at construction, while the optional
 * CompatProxy is asked for server time and the guest device ID on every build. Authorization signs
 * whatever headers are already in the map, so the trace ID, added after it, is not signed.
 */
package com.syvitia.sdk.service.request.api;

import android.text.TextUtils;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.util.Base64;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * APIGateway 默认的请求头部生成
 */
public class APIGatewayDefaultHeadersBuilder implements APIGatewayHeadersBuilder {

	private static final String TAG = "APIGatewayDefaultHeadersBuilder";

	private static final String HMAC_ALGORITHM = "HmacSHA256";
	private static final String CONTENT_CHARSET = "UTF-8";

	// 游戏ID
	private String gameId;

	private String UIID;
	// APIGateway 颁发的secret key，由APIGateway颁发, 不能在程序中直接设置, 应该动态获取, 以免泄露
	private String secretKey;

	// APIGateway 颁发的secret token，用作Authorization中的username, 不能在程序中直接设置, 应该动态获取, 以免泄露
	private String secretToken;

	private CompatProxy compatProxy;

	/**
	 *
	 * @param compatProxy 为了兼容获取DEVICE_ID
	 */
	public APIGatewayDefaultHeadersBuilder(APIGatewayConfig config, CompatProxy compatProxy) {
		// With a null config the game ID, key and token stay null, and the signature later comes
		// out empty.
		if (config != null) {
			this.gameId = config.getGameId();
			this.secretKey = config.getSecretKey();
			this.secretToken = config.getToken();
		}
		this.UIID = IGGIdsManager.sharedInstance().getUIID();
		this.compatProxy = compatProxy;
	}

	@Override
	public Map<String, String> build(HTTPRequest request) {
		Map<String, String> headers = new HashMap<>();

        Date serverDate;
        // When a proxy exists, the signed date follows the server clock rather than the device's.
        if(compatProxy != null) {
            serverDate = new Date(compatProxy.getServerTime());

        } else {
            serverDate = new Date();
        }

		// 2.设置服务器日期
		DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
		// Forcing GMT makes the formatted time match the literal " GMT" suffix, and Locale.US
		// keeps day and month names in English.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		headers.put("Date", format.format(serverDate) + " GMT");

		// 3.如果需要计算摘要
		String digest = null;
		boolean needDigest = true;

		// GET requests never carry a digest. Other methods skip it only when the request holds a
		// non-empty flag_ignore_apigateway_digest header, which is removed here so it is not sent.
		if ("GET".equals(request.getMethod())) {
			needDigest = false;
		} else if (!TextUtils.isEmpty(request.getHeaders().get("flag_ignore_apigateway_digest"))) {
			LogUtils.d(TAG, "http config ignore body digest");
			needDigest = false;
			request.getHeaders().remove("flag_ignore_apigateway_digest");
		}

		if (needDigest) {
			// A null or zero-length body is digested as zero bytes. A non-empty body is copied
			// into memory and hashed, and if reading it fails, no Digest header is set.
			if (request.getBody() == null) {
				digest = Base64.encode(getSHA256bytes("".getBytes()));
			} else if (request.getBody().length() != 0) {

				byte[] digestBytes = new byte[0];

				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					request.getBody().readBytes(baos, null);
					digestBytes = getSHA256bytes(baos.toByteArray());
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
				}

				if (digestBytes != null && digestBytes.length != 0) {
					digest = Base64.encode(digestBytes);
				}

			} else {
				digest = Base64.encode(getSHA256bytes("".getBytes()));
			}
		}

		// c.设置摘要
		if (digest != null) {
			headers.put("Digest", "SHA-256=" + digest);
		}

        // 4.设置UDID
		if (compatProxy != null) {
			headers.put("IGG-UDID", compatProxy.getGuestDeviceId());
		} else {
			// An empty UDID is still sent, but it is left out of the Authorization signature
			// because empty values are not signed.
			headers.put("IGG-UDID", "");// 输入空字符串
			LogUtils.e(TAG, "getDeviceRegisterId is null.");
		}

        // 5.设置UIID
        headers.put("IGG-UIID", UIID);

        // 6.设置GameId
        headers.put("IGG-GameID", getGameId());

        // 7.设置nonce
        headers.put("X-IGG-NONCE", String.valueOf((int)(Math.random() * Integer.MAX_VALUE)));

        // 7.设置auth header
		headers.put("Authorization", generateAuthorization(headers, request));

		// 8.设置TRACEID
		headers.put("X-IGG-TRACEID", getTraceId());

		return headers;
	}

	private static final char[] RANDOM_STRING  = "0123456789abcdef".toCharArray();
	/**
	 * Returns 16 characters drawn uniformly from the lowercase hex digits, using a new Random on
	 * each call.
	 */
	private String getTraceId() {
		Random random = new Random();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			builder.append(RANDOM_STRING[random.nextInt(RANDOM_STRING.length)]);
		}
        return builder.toString();
	}

    /**
     * Builds the string to sign from the request line "METHOD path[?query]", with a "name: value"
     * line prepended for each non-empty header under its lowercase name. Each name is also
     * prepended to the header list, so the list and the lines stay in the same order whatever
     * order the HashMap yields. For example, if iteration gives date then igg-gameid, the lines
     * read "igg-gameid: g", "date: d", "GET /p?a=1", and the list reads "igg-gameid date
     * request-line".
     */
    private String generateAuthorization(Map<String, String> headers, HTTPRequest request) {

		// A request without a URL gets an empty Authorization value.
		if (request.getUrl() == null) {
			LogUtils.e("", "Generate authorization error,url is null.");
			return "";
		}
		String method = request.getMethod();
		String path = request.getUrl().getPath();
		String query = request.getUrl().getQuery();

        StringBuilder headerNameKeys = new StringBuilder();

        StringBuilder stringToSign = new StringBuilder();// 要签名的字符串

        stringToSign.append(method).append(" ").append(path);
        if (!TextUtils.isEmpty(query)) {
            stringToSign.append("?").append(query);
        }


        // 1.在请求行前拼接请求头
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            String name = key.toLowerCase(Locale.US);
            if (value != null && value.length() > 0) {
                headerNameKeys.insert(0, name + " ");
                stringToSign.insert(0, name + ": " + value + "\n");
            }
        }
        headerNameKeys.append("request-line");

        String signature = getHmacAlgorithmResult(HMAC_ALGORITHM,
                stringToSign.toString());
        String auth = "hmac username=\"" + secretToken + "\", ";
        auth += "algorithm=\"hmac-sha256\", ";
        auth += "headers=\"" + headerNameKeys.toString() + "\", ";
        auth += "signature=\"" + signature + "\"";
        return auth;
    }

    private static byte[] getSHA256bytes(byte[] bytes) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            messageDigest.update(bytes);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "", e);
        }

        return null;
    }

    private String getHmacAlgorithmResult(String HmacAlgorithm, String content) {
        // Without a secret key the signature is "" and no HMAC is computed; any crypto or encoding
        // error also gives "".
        if (secretKey == null || "".equals(secretKey)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance(HmacAlgorithm);
            SecretKeySpec spec = new SecretKeySpec(secretKey
                    .getBytes(CONTENT_CHARSET), mac.getAlgorithm());
            mac.init(spec);
            byte[] encodeBytes = mac.doFinal(content
                    .getBytes(CONTENT_CHARSET));
            return new String(Base64.encode(encodeBytes));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "", e);
        } catch (InvalidKeyException e) {
            LogUtils.e(TAG, "", e);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

	/**
	 * Protected so a subclass can supply the game ID at build time instead of the one from the
	 * config.
	 */
	protected String getGameId() {
		return gameId;
	}

    /**
     * Supplies the server clock, used as epoch milliseconds, and the guest device ID; each build
     * calls it again.
     */
    public interface CompatProxy {
        long getServerTime();
        String getGuestDeviceId();
    }

}
