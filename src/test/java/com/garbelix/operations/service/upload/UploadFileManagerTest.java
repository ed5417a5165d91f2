/*
 * Drives UploadFileManager and HTTPRequest's part upload against GameBackendStandIn, from a real
 * file or from a content URI. setUp starts the backend, gets a web SSO token for user 42, installs
 * a proxy that returns that token, sets the storage address from a family config and pre-inits the
 * modules; tearDown reverses this. upload() records each listener call as text and waits for a
 * final one. sendInParts records part, stored and failure events and returns the stored key. Tests
 * compare the recorded sequence and the bytes the backend kept.
 */
package com.garbelix.operations.service.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.service.net.HTTPRequest;
import com.garbelix.operations.service.net.HTTPResponseForFilePartsUploadListener;
import com.garbelix.operations.service.net.MultipartFormDataFile;
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.Constant;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.sdk.error.GPCException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.GameBackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page's upload goes through start, progress and the storage's answer; a file that cannot be
 * read ends right after start with a file exception. A file sent in parts is stored whole, also
 * without form fields or from a stream that hands it out in pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileManagerTest {

    private static final String GAME = "1001010101";

    /**
     * Listener calls as text, in order, such as start, progress, finished or file:<key>.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Tasks passed to onFinished, kept so tests can read their result and id.
     */
    private final List<UploadTask> finished = new ArrayList<>();
    private String token;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        // The token the backend issues for this game and user 42. The proxy hands it to the
        // uploader, and the part tests put it in their fields.
        token = GameBackendStandIn.webSsoToken(GAME, 42);
        ModulesManager.setContext(RuntimeEnvironment.getApplication());
        CompatProxyManager.sharedInstance().setProxy(new OperationsCompatProxy() {
            public String getGameId() {
                return GAME;
            }

            public String getSecretKey() {
                return "";
            }

            public String getUserId() {
                return "42";
            }

            public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
                listener.onComplete(null, token);
            }

            public boolean postGlobalMessage(Message msg, Handler.Callback callback) {
                // No host is connected, so every posted message is refused.
                return false;
            }
        });
        Configuration configuration = new Configuration();
        configuration.setFamilyConfTxt("[general]\nstorage = \"http://localhost\"\n");
        ModulesManager.addModule(new FamilyUrlManager());
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), configuration);
    }

    @After
    public void tearDown() {
        // Clears the shared upload manager so its state does not reach the next test.
        UploadFileManager.Companion.sharedInstance().clear();
        ModulesManager.onDestroy();
        GameBackendStandIn.stop();
    }

    private void upload(String path) throws Exception {
        PhotoModel photo = new PhotoModel();
        photo.setName("photo.jpg");
        photo.setType("image");
        photo.setAbsoluteFileSystemPath(path);
        photo.setUri(android.net.Uri.fromFile(new File(path)).toString());
        // The item and upload ids set here come back in the finished task: item-9 in its result
        // data and up-1 as its id.
        UploadFileInfoJ info = new UploadFileInfoJ(photo);
        info.setItemId("item-9");
        info.setUploadId("up-1");
        ArrayList<UploadFileInfoJ> files = new ArrayList<>();
        files.add(info);
        ArrayList<UploadStateTaskListener> listeners = new ArrayList<>();
        listeners.add(new UploadStateTaskListener() {
            public void onStart(UploadTask task, float progress) {
                events.add("start");
            }

            public void onProgress(UploadTask task, float progress) {
                events.add("progress");
            }

            public void onFinished(UploadTask task, String originPath) {
                finished.add(task);
                events.add("finished");
            }

            public void onFailure(UploadTask task, GPCException ex) {
                events.add("failure:" + ex.getReadableUniqueCode());
            }

            public void onFileException(UploadTask task, String errorKey) {
                events.add("file:" + errorKey);
            }
        });
        // Polls up to 250 times at 20 ms, about 5 seconds, until the last event is finished, a
        // failure or a file error. A test that times out sees whatever events have arrived.
        UploadFileManager.Companion.sharedInstance().uploadFile(RuntimeEnvironment.getApplication(), files, listeners);
        for (int i = 0; i < 250 && (events.isEmpty() || !last().matches("finished|failure.*|file.*")); i++) {
            Thread.sleep(20);
        }
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void unreadableFileEndsWithAFileException() throws Exception {
        upload("/no/such/photo.jpg");
        // Exactly two events: the start, then FILE_NOT_FOUND, with no progress or failure in
        // between.
        assertEquals(List.of("start", "file:" + Constant.Error.FILE_NOT_FOUND), events);
    }

    @Test
    public void uploadEndsWithTheStoragesAnswer() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        upload(picture.getAbsolutePath());
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("progress"));
        assertEquals("finished", last());
        // result() is the storage's JSON answer, and its data echoes the item id.
        JSONObject data = new JSONObject(finished.get(0).result()).getJSONObject("data");
        assertEquals("item-9", data.getString("item_id"));
        assertEquals("up-1", finished.get(0).id());
    }

    /**
     * Sends the file in parts to the storage's multipart upload; returns what the listener heard,
     * and the stored file's key after the answer.
     */
    private String sendInParts(String url, Map<String, String> params, MultipartFormDataFile file) {
        // The answer is read right after post returns, so the listener must already have been
        // called. Otherwise last() sees older events, or throws when there are none.
        new HTTPRequest().post(RuntimeEnvironment.getApplication(), url, null, params, file,
                new HTTPResponseForFilePartsUploadListener() {
                    public void onPartFinish(int index, int total) {
                        events.add("part " + index + "/" + total);
                    }

                    public void onResponse(String response) {
                        try {
                            // The stored key is the URL from files/ onward, the same key
                            // STORED_FILES uses.
                            String url = new JSONObject(response).getJSONObject("data").getString("url");
                            events.add("stored " + url.substring(url.indexOf("files/")));
                        } catch (Exception e) {
                            // An answer without data.url is recorded whole, and sendInParts then
                            // returns null.
                            events.add("response " + response);
                        }
                    }

                    public void onFailure(Exception e) {
                        events.add("failure " + e);
                    }
                });
        // Returns the text after "stored " only when the final event is a stored one.
        return last().startsWith("stored ") ? last().substring("stored ".length()) : null;
    }

    @Test
    public void aFileSentInPartsWithItsFieldsOnTheUrlIsStored() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] bytes = new byte[40 * 1024];
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        // The fields go on the query string with no params map, so the form carries only the file.
        String url = APIHelperKt.multipartUploadUploadResource() + "?user_id=42&game_id=" + GAME + "&sso_token=" + token;
        String key = sendInParts(url, null, new MultipartFormDataFile("clip.mp4", video.length(), video.getAbsolutePath(),
                android.net.Uri.fromFile(video)));
        // 40 KiB goes as a single part, reported as index 0 of 1.
        assertEquals("part 0/1", events.get(0));
        assertTrue(events.toString(), key != null && java.util.Arrays.equals(bytes, GameBackendStandIn.STORED_FILES.get(key)));
    }

    /** A video picked through a provider whose stream hands out at most 64 KiB a read or skip, as a pipe does. */
    @Test
    public void aVideoFromAStreamThatComesInPiecesIsStoredWhole() throws Exception {
        // 6 MiB of seeded random bytes, so any lost, repeated or shifted range changes the stored
        // content.
        byte[] bytes = new byte[6 * 1024 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/video/media/7");
        // The resolver hands out a new stream for this URI that returns at most 64 KiB per read or
        // skip. An uploader that took one short read or skip as the full request would send wrong
        // bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new FilterInputStream(new ByteArrayInputStream(bytes)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 64 * 1024));
                    }

                    @Override
                    public long skip(long n) throws IOException {
                        return super.skip(Math.min(n, 64 * 1024));
                    }
                });
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "42");
        params.put("game_id", GAME);
        params.put("sso_token", token);
        String key = sendInParts(APIHelperKt.multipartUploadUploadResource(), params,
                new MultipartFormDataFile("clip.mp4", bytes.length, null, uri));
        // 6 MiB goes in two parts, reported as 0/2 then 1/2, where the 40 KiB file went in one.
        assertEquals(events.toString(), List.of("part 0/2", "part 1/2"), events.subList(0, 2));
        assertTrue(events.toString(), key != null && java.util.Arrays.equals(bytes, GameBackendStandIn.STORED_FILES.get(key)));
    }
}
