/*
 * Checks how GPCException.createException turns an underlying code into a public code and
 * situation through a code map, and how getReadableUniqueCode joins a chain of codes. Each test
 * builds an exception, or a chain of them, and compares the codes that come back.
 */
package com.garbelix.sdk.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.error.utils.GPCExceptionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error codes: the map from underlying service codes, and the readable chain of codes. */
@RunWith(RobolectricTestRunner.class)
public class GPCExceptionTest {

    @Test
    public void aNetworkFailureTakesTheMappedCode() {
        // Underlying "4000" with the guest-login map gives 110202 and situation 32, and the base
        // code 4000 is kept on the result.
        GPCException e = GPCException.createException(GPCException.exception("4000"), GPCErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201");
        assertEquals("110202", e.getCode());
        assertEquals("32", e.getSituation());
        assertEquals("4000", e.getBaseErrorCode());
    }

    @Test
    public void aRemoteServiceFailureTakesItsOwnMappedCode() {
        // Underlying "6000" with the auto-bind map gives 116103 and situation 20.
        GPCException e = GPCException.createException(GPCException.exception("6000"), GPCErrorCodeMaps.AUTO_BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "116101");
        assertEquals("116103", e.getCode());
        assertEquals("20", e.getSituation());
    }

    @Test
    public void anyOtherFailureTakesTheDefaultCode() {
        // "8000" matches nothing in the map, so the default code 110201 is used, with situation
        // 10.
        GPCException e = GPCException.createException(GPCException.exception("8000"), GPCErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201");
        assertEquals("110201", e.getCode());
        assertEquals("10", e.getSituation());
    }

    @Test
    public void theReadableUniqueCodeJoinsTheChain() {
        // The chain runs 310801 → 116102 → 4000. The readable code joins them outermost first with
        // hyphens, and the 5001 argument does not appear in it.
        GPCException e = GPCExceptionUtils.instantiatedException("310801", "20", 5001)
                .underlyingException(GPCException.exception("116102").underlyingException(GPCException.exception("4000")));
        assertEquals("310801-116102-4000", e.getReadableUniqueCode());
        // The none exception reads as "0" and counts as not occurred.
        assertEquals("0", GPCException.noneException().getReadableUniqueCode());
        assertTrue(e.isOccurred());
        assertFalse(GPCException.noneException().isOccurred());
    }
}
