/*
 * Builds the header map that signs each API gateway request with an HMAC-SHA256 key from the
 * gateway config. build stamps the time, adds a SHA-256 body Digest for non-GET requests and puts
 * in device, install and game ids plus a random nonce. It then passes the partly filled map to
 * generateAuthorization, which signs every non-empty header present at that moment together with
 * the request line, stores the signature under x-gpc-sign and returns the Authorization value. The
 * trace id and family are added afterwards and are not signed. CompatProxy supplies server time,
 * guest device id and family, with local fallbacks when it is null.
 */
package com.garbelix.sdk.service.request.api;

import android.text.TextUtils;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.util.Base64;
import com.garbelix.util.LogUtils;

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
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class APIGatewayDefaultHeadersBuilder implements APIGatewayHeadersBuilder {

	private static final String TAG = "APIGatewayDefaultHeadersBuilder";
	private static final String CONTENT_CHARSET = "UTF-8";
	private static final String HMAC_ALGORITHM = "HmacSHA256";

	/**
	 * These three stay null when no config is given.
	 */
	private String gameId;
	private String secretKey;
	private String secretToken;
	/**
	 * Read once at construction and reused for every request.
	 */
	private String UIID;

	private CompatProxy compatProxy;

	private static final char[] RANDOM_STRING = "0123456789abcdef".toCharArray();

	public interface CompatProxy {
		long getServerTime();
		String getGuestDeviceId();
		String getFamily();
	}

	public APIGatewayDefaultHeadersBuilder(APIGatewayConfig apiConfig, CompatProxy proxy) {
		if(apiConfig != null){
			this.gameId = apiConfig.getGameId();
			this.secretKey = apiConfig.getSecretKey();
			this.secretToken = apiConfig.getToken();
		}

		UIID = GPCIdsManager.sharedInstance().getUIID();
		this.compatProxy = proxy;
	}

	/**
	 * Each non-empty header is prepended both to the list of names and to the signing string, so
	 * names and 'name: value' lines share one order, the reverse of map iteration, with the
	 * request line 'METHOD path?query' last. For example, if Date and then Digest are iterated,
	 * the list reads 'digest date request-line' and the signing string is 'digest: ...\ndate:
	 * ...\nPOST /p'.
	 */
	private String generateAuthorization(Map<String, String> headers, HTTPRequest request) {
		// Without a URL no signature is made and x-gpc-sign is not added.
		if (request.getUrl() == null) {
			LogUtils.e("", "Generate authorization error,url is null.");
			return "";
		}

		String method = request.getMethod();
		String requestURI = request.getUrl().getPath();
		String query = request.getUrl().getQuery();
		StringBuilder builder = new StringBuilder();
		StringBuilder signingString = new StringBuilder();
		signingString.append(method).append(" ").append(requestURI);
		if (!TextUtils.isEmpty(query)) {
			signingString.append("?").append(query);
		}

		Set<String> keys = headers.keySet();
		for (String key : keys) {
			String value = headers.get(key);
			// Names are lowercased with Locale.US; values are signed as stored, and empty values,
			// such as x-gpc-udid without a proxy, are left out of both strings.
			String headerName = key.toLowerCase(Locale.US);
			if (value != null && value.length() > 0) {
				builder.insert(0, headerName + " ");
				signingString.insert(0, headerName + ": " + value + "\n");
			}
		}
		builder.append("request-line");
		String signedString = signingString.toString();
		String encryptedString = getHmacAlgorithmResult(HMAC_ALGORITHM, signedString);

		StringBuilder authorizationBuilder = new StringBuilder();
		authorizationBuilder.append("hmac ");
		authorizationBuilder.append("username").append("=").append("\"").append(secretToken).append("\", ");
		authorizationBuilder.append("algorithm=\"hmac-sha256\", ");
		authorizationBuilder.append("headers").append("=").append("\"").append(builder.toString()).append("\", ");
		authorizationBuilder.append("signature").append("=").append("\"").append(encryptedString).append("\"");

		// Put in after the loop, so the signature header is not part of what was signed.
		headers.put("x-gpc-sign", encryptedString);
		return authorizationBuilder.toString();
	}

	private String getHmacAlgorithmResult(String alg, String data) {
		// Without a key the signature is an empty string; algorithm, key or encoding errors are
		// logged and also yield an empty string.
		if (secretKey == null || "".equals(secretKey)) {
			return "";
		}
		String value = "";
		try {
			// 以HmacSHA256加密算法为例
			Mac m = Mac.getInstance(alg);
			SecretKeySpec secret = new SecretKeySpec(secretKey.getBytes(CONTENT_CHARSET), m.getAlgorithm());
			// 使用密钥初始化一个摘要信息
			m.init(secret);
			// 对待签名字符串计算摘要信息
			byte[] mac = m.doFinal(data.getBytes(CONTENT_CHARSET));
			// 签名
			value = new String(Base64.encode(mac));
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(TAG, "", e);
		} catch (InvalidKeyException e) {
			LogUtils.e(TAG, "", e);
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(TAG, "", e);
		}
		return value;
	}


	/**
	 * Returns null only when SHA-256 is unavailable.
	 */
	private static byte[] getSHA256bytes(byte[] contentBytes) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.reset();
			messageDigest.update(contentBytes);
			return messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(TAG, "", e);
			return null;
		}
	}

	/*
     生成16位十六进制的trace id
     */
	private String getTraceId() {
		// 16 characters, each picked uniformly from the 16 hex digits, with a new Random on each
		// call.
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(RANDOM_STRING[rnd.nextInt(RANDOM_STRING.length)]);
		}
		return sb.toString();
	}

	@Override
	public Map<String, String> build(HTTPRequest request) {
		Map<String, String> headers = new HashMap<>();
		// Server time from the proxy keeps the Date header in line with the server clock; without
		// a proxy the device clock is used.
		Date currentDate = compatProxy != null?new Date(compatProxy.getServerTime()):new Date();
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The pattern has no zone field, so ' GMT' is appended by hand after formatting in the GMT
        // zone.
        headers.put("Date", dateFormat.format(currentDate) + " GMT");
        
		String digest = null;
		// GET requests never get a Digest.
		if (!"GET".equals(request.getMethod())) {
			// A non-empty flag header skips the digest and is removed from the request's headers,
			// so a later build on the same request computes the digest again.
			String ignoreBodyDigest = request.getHeaders().get("flag_ignore_apigateway_digest");
			if (!TextUtils.isEmpty(ignoreBodyDigest)) {
				LogUtils.d(TAG, "http config ignore body digest");
				request.getHeaders().remove("flag_ignore_apigateway_digest");
			} else {
				// A null body and a zero-length body both hash the empty byte array.
				if (request.getBody() == null) {
					digest = Base64.encode(getSHA256bytes(("").getBytes()));
				} else if (request.getBody().length() == 0) {
					digest = Base64.encode(getSHA256bytes(("").getBytes()));
				} else {

					byte[] bytes = new byte[]{};
					try {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						// The body is written into memory with no write listener and then hashed;
						// if that throws, bytes stays empty and no Digest header is added.
						request.getBody().readBytes(outputStream, null);
						bytes = getSHA256bytes(outputStream.toByteArray());

					} catch (Exception e) {
						LogUtils.e(TAG, "", e);
					}
					if (bytes != null && bytes.length != 0) {
						digest = Base64.encode(bytes);
					}
				}
			}
		}
		if (digest != null) {
			headers.put("Digest", "SHA-256=" + digest);
		}

		if (compatProxy != null) {
			headers.put("x-gpc-udid", compatProxy.getGuestDeviceId());
        } else {
            headers.put("x-gpc-udid","");
            LogUtils.e(TAG,"getDeviceRegisterId is null.");
        }

        headers.put("x-gpc-uiid", UIID);
        headers.put("x-gpc-game-id", getGameId());
        // A non-negative int below Integer.MAX_VALUE, drawn afresh on each call.
        headers.put("x-gpc-nonce", String.valueOf((int) (Math.random() * Integer.MAX_VALUE)));
        headers.put("x-gpc-evo", "1;gpc=s2");
        // Must come after every header meant to be signed; generateAuthorization also writes
        // x-gpc-sign into this map.
        headers.put("Authorization", generateAuthorization(headers, request));

		// Added after signing, so the trace id and family are outside the signature.
		headers.put("x-gpc-trace-id", getTraceId());
		headers.put("x-gpc-family", compatProxy != null ? compatProxy.getFamily() : "");
        return headers;
    }

    public String getGameId() {
        return gameId;
    }
}
