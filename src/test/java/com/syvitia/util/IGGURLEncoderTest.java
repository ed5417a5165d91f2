/*
 * Checks that IGGURLEncoder.encode turns null into an empty string and percent-encodes every
 * character except letters, digits and -_.~, with a space as %20.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGURLEncoderTest {

    @Test
    public void encodesSpaceAsPercent20AndKeepsUnreserved() {
        assertEquals("", IGGURLEncoder.encode(null));
        assertEquals("a%20b-_.~%26%3D%2B", IGGURLEncoder.encode("a b-_.~&=+"));
    }
}
