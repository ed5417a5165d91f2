/*
 * Tests MultiLinkImpl's failover across host prefixes when the next prefix cannot form a URL. The
 * URL builder is an anonymous class that only returns a fixed prefix list. The first prefix uses
 * the reserved .invalid domain, so it can never resolve, and the second has no scheme. The test
 * then polls the main looper until the callback reports an error. It checks that the caller gets
 * INVALID_REQUEST_URL instead of never hearing back.
 */
package com.syvitia.sdk.service.request.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPExceptionCode;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Failover across the host prefixes of one request. */
@RunWith(RobolectricTestRunner.class)
public class MultiLinkImplTest {

    /** The first host can't be reached, and the next prefix lacks its scheme. */
    @Test
    public void aNextPrefixThatMakesNoUrlStillAnswersTheCaller() throws Exception {
        final List<LinkInfo> prefixes = new ArrayList<>(Arrays.asList(new LinkInfo("http://gateway-a.invalid"), new LinkInfo("gateway-b.example")));
        // Only getPrefixes matters here; the other methods do nothing and getPath returns null.
        IGGServiceURLBuilder urls = new IGGServiceURLBuilder() {
            public List<LinkInfo> getPrefixes() { return prefixes; }
            public void setPrefixes(List<LinkInfo> list) { }
            public String getPath() { return null; }
            public void setPath(String path) { }
            public void setPickPrefix(Context context, LinkInfo prefix) { }
        };
        final AtomicReference<HTTPException> error = new AtomicReference<>();
        // Requests one path with no further arguments, and only connection errors are recorded.
        new MultiLinkImpl(RuntimeEnvironment.getApplication(), new HTTPClientImpl(), urls).get("ums/member/guest", null, null, new HTTPServiceCallback() {
            public void onResponse(HTTPRequest request, HTTPResponse response) { }
            public void onConnectionError(HTTPRequest request, HTTPException exception) { error.set(exception); }
        });
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // callbacks posted to it can run.
        for (int i = 0; i < 500 && error.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The code reported is the URL error from the second prefix, so the failure of the first
        // host is not what reaches the caller.
        assertEquals(HTTPExceptionCode.INVALID_REQUEST_URL, error.get().getError());
    }
}
