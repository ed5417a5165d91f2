/*
 * Uploads a small file through CDNUploaderImpl to the game storage run by GameBackendStandIn, and
 * checks that the signed request was accepted and the bytes were stored. prepare builds an
 * IGGStorageUpload from a path and a shelf time, and perform sends it and reports through the
 * listener. The test waits on a flag that either callback sets. Success means the listener's URL
 * equals upload.url() and the stored bytes sit under the game id and the upload's unique name.
 */
package com.syvitia.sdk.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.SdkModules;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.storage.bean.IGGStorageShelfTime;
import com.syvitia.sdk.storage.bean.IGGStorageUpload;
import com.syvitia.sdk.storage.listener.IGGCDNUploaderListener;
import com.syvitia.sdk.storage.service.CDNUploaderImpl;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.GameBackendStandIn;

/** The CDN upload's signature, checked by the backend stand-in's game storage. */
@RunWith(RobolectricTestRunner.class)
public class CDNUploaderImplTest {
    private String url;
    private IGGException error;
    private boolean done;

    /**
     * The game is registered with the secret that the backend checks upload signatures against.
     */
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
    public void aSignedUploadIsKeptUnderItsUniqueName() throws Exception {
        // The file goes into the app's cache dir so the uploader reads a real file; its .mp4
        // extension must carry over to the unique name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] content = "battle clip".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);
        CDNUploaderImpl uploader = new CDNUploaderImpl();
        IGGStorageUpload upload = uploader.prepare(file.getPath(), IGGStorageShelfTime.EIGHT_DAYS);
        uploader.perform(upload, new IGGCDNUploaderListener() {
            public void onStart() { }
            public void onProgress(long current, long total) { }
            // Both outcomes set done, so the wait also ends on failure, and the null-error
            // assertion then reports it.
            public void onSuccess(String u) { url = u; done = true; }
            public void onFailure(IGGException e) { error = e; done = true; }
        });
        SdkModules.await(() -> done);
        assertEquals(null, error);
        assertTrue(upload.getUniqueName().endsWith(".mp4"));
        assertEquals(upload.url(), url);
        // The stored content must match the file's bytes exactly under the game id and the unique
        // name.
        assertArrayEquals(content, GameBackendStandIn.STORED_FILES.get(SdkModules.GAME_ID + "/" + upload.getUniqueName()));
    }
}
