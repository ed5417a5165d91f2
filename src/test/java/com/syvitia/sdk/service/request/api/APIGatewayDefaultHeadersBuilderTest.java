/*
 * Checks the request-signing headers built by APIGatewayDefaultHeadersBuilder by recomputing them
 * with the JDK's SHA-256 and HmacSHA256. build sets a fixed game id, token and secret and a proxy
 * with a fixed server time and device id, so every run yields the same Date header and signature.
 * assertSigned parses the Authorization header, rebuilds the signing string from the headers it
 * names plus the request line, and compares the HMAC. The two tests differ only in method and
 * body: POST must add a Digest header and GET must not.
 */
package com.syvitia.sdk.service.request.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The gateway's signing headers: body digest and the HMAC over the listed headers and the request line. */
@RunWith(RobolectricTestRunner.class)
public class APIGatewayDefaultHeadersBuilderTest {
    private static final String URL = "http://apis.gateway.example/ums/member/guest?v=2";

    private static Map<String, String> build(String method) {
        APIGatewayConfig config = new APIGatewayConfig();
        config.setGameId("1051029902");
        config.setToken("1051029902");
        config.setSecretKey("secret");
        APIGatewayDefaultHeadersBuilder builder = new APIGatewayDefaultHeadersBuilder(config,
                new APIGatewayDefaultHeadersBuilder.CompatProxy() {
                    @Override
                    public long getServerTime() {
                        // This is milliseconds; assertSigned expects this exact instant back as
                        // the Date header, formatted in GMT.
                        return 1700000000000L;
                    }

                    @Override
                    public String getGuestDeviceId() {
                        return "udid-1";
                    }
                });
        HTTPRequest.Builder request = new HTTPRequest.Builder().url(URL).method(method);
        // Only POST gets a body, so only POST should produce a Digest header.
        if ("POST".equals(method)) {
            request.body(new HTTPRequestStringBody("a=1"));
        }
        return builder.build(request.build());
    }

    /** Recomputes the signature the way the gateway checks it. */
    private static void assertSigned(Map<String, String> headers, String requestLine) throws Exception {
        // The pattern captures two groups: the space-separated names of the signed headers, and
        // the Base64 signature.
        Matcher auth = Pattern.compile("hmac username=\"1051029902\", algorithm=\"hmac-sha256\", headers=\"(.*)\", signature=\"(.*)\"")
                .matcher(headers.get("Authorization"));
        assertEquals(true, auth.matches());
        // every non-empty header but the two added after signing is listed, then the request line
        long signed = headers.values().stream().filter(v -> v != null && !v.isEmpty()).count() - 2;
        // The extra one is the request-line entry; a mismatch means the builder signed more or
        // fewer headers than it sent.
        assertEquals(signed + 1, auth.group(1).split(" ").length);
        StringBuilder toSign = new StringBuilder();
        for (String name : auth.group(1).split(" ")) {
            // The request line is the method, path and query, for example "POST
            // /ums/member/guest?v=2", and it is appended with no trailing newline.
            if (name.equals("request-line")) {
                toSign.append(requestLine);
            } else {
                // Header names are matched case-insensitively, and each one is written as the
                // listed name, a colon, a space, the value and a newline.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey().equalsIgnoreCase(name)) {
                        toSign.append(name).append(": ").append(header.getValue()).append("\n");
                    }
                }
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The key is the configured secret; the Base64 of the HMAC over the rebuilt string must
        // equal the captured signature exactly.
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8))), auth.group(2));
        assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", headers.get("Date"));
    }

    @Test
    public void postSignsTheBodyDigest() throws Exception {
        Map<String, String> headers = build("POST");
        byte[] sha = MessageDigest.getInstance("SHA-256").digest("a=1".getBytes(StandardCharsets.UTF_8));
        // The digest covers the raw body "a=1" and is Base64-encoded after a "SHA-256=" prefix.
        assertEquals("SHA-256=" + Base64.getEncoder().encodeToString(sha), headers.get("Digest"));
        assertSigned(headers, "POST /ums/member/guest?v=2");
    }

    @Test
    public void getHasNoDigest() throws Exception {
        Map<String, String> headers = build("GET");
        assertFalse(headers.containsKey("Digest"));
        assertSigned(headers, "GET /ums/member/guest?v=2");
    }
}
