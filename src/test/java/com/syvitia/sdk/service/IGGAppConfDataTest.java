/*
 * Checks how IGGAppConfData splits the comma-separated header of an app-config reply into its
 * fields, and how a parsed config survives a round trip through toJson and createFromJson. The
 * parse helper feeds one header value through HTTPResponseHeaders and its lower-case view with an
 * empty JSON body, so each test controls only that header.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.service.network.http.response.HTTPResponseHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Reading the X-IGG header of an app-config reply. */
@RunWith(RobolectricTestRunner.class)
public class IGGAppConfDataTest {

    private static IGGAppConfData parse(String xIgg) {
        HTTPResponseHeaders headers = new HTTPResponseHeaders();
        headers.setOriginalHeaders(Collections.singletonMap("X-IGG", Collections.singletonList(xIgg)));
        headers.parseHeaderFileds();
        return IGGAppConfData.create(RuntimeEnvironment.getApplication(),
                new HTTPResponseLowerCaseHeaders(headers), "{}");
    }

    @Test
    public void everyFieldIsReadByPosition() {
        // Fields are taken by position: protocol, id, update time, source code (12 gives RESCUE),
        // then a node segment with t= in seconds and ip= as an integer, which getClientIP returns
        // in dotted form.
        IGGAppConfData data = parse("4,12,2015-11-12T08:52:38Z,12,node-a;t=1700000000;ip=3232235777");
        assertEquals("4", data.getProtocolNumber());
        assertEquals(12, data.getId());
        assertEquals("2015-11-12T08:52:38Z", data.getUpdateAt());
        assertEquals(IGGSDKConstant.IGGAppSource.RESCUE, data.getSource());
        assertEquals("node-a", data.getNode());
        assertEquals(Long.valueOf(1700000000L), data.getTime().getTimestamp());
        assertEquals("192.168.1.1", data.getClientIP());
    }

    @Test
    public void aConfigFromAnUnknownSourceIsSavedWithoutIt() {
        // Source code 31 matches no known source, so the saved copy keeps the id but has a null
        // source.
        IGGAppConfData data = parse("4,12,2015-11-12T08:52:38Z,31,node-a;t=1700000000;ip=3232235777");
        IGGAppConfData saved = IGGAppConfData.createFromJson(RuntimeEnvironment.getApplication(), data.toJson());
        assertEquals(12, saved.getId());
        assertNull(saved.getSource());
    }

    @Test
    public void aBadClientIpKeepsTheServerTime() {
        // When ip= cannot be parsed, the client IP is empty, yet the t= time in the same segment
        // is still read.
        IGGAppConfData data = parse("4,12,2015-11-12T08:52:38Z,21,node-a;t=1700000000;ip=x");
        assertEquals(Long.valueOf(1700000000L), data.getTime().getTimestamp());
        assertEquals("", data.getClientIP());
    }
}
