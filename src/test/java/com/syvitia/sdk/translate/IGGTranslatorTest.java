/*
 * Sends two texts to IGGTranslator with a source language but an empty target language, and
 * expects the onFailed path. The listener records the error and the sources handed back. The test
 * asserts error code 250101 and that the returned list equals the one passed in, in the same
 * order.
 */
package com.syvitia.sdk.translate;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.GameBackendStandIn;

/** A failed translation hands back the sources it was given. */
@RunWith(RobolectricTestRunner.class)
public class IGGTranslatorTest {
    private IGGException error;
    private List<IGGTranslationSource> failed;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(SdkModules.GAME_ID, "secret");
        SdkModules.start();
        ModulesManager.onInitSDKFinish();
    }

    @After
    public void tearDown() {
        SdkModules.stop();
        GameBackendStandIn.stop();
    }

    @Test
    public void aRefusedTranslationReturnsItsSources() throws Exception {
        List<IGGTranslationSource> sources = Arrays.asList(new IGGTranslationSource("去干架"), new IGGTranslationSource("好"));
        IGGTranslator translator = new IGGTranslator();
        translator.setSourceLanguage("zh_cn");
        // The empty target is what makes the request fail here; if onTranslated ran instead, error
        // would stay null and the code assertion would fail.
        translator.setTargetLanguage("");
        translator.translateTexts(sources, new IGGTranslatorListener() {
            public void onTranslated(IGGTranslationSet translationSet) { done = true; }
            public void onFailed(IGGException exception, List<IGGTranslationSource> s) {
                error = exception;
                failed = s;
                done = true;
            }
        });
        // Either callback sets done, so the wait ends whichever way the request goes.
        SdkModules.await(() -> done);
        assertEquals("250101", error.getCode());
        assertEquals(sources, failed);
    }
}
