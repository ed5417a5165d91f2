/*
 * Runs OperationsSDK under Robolectric against GameBackendStandIn, sending calls into the ticket
 * panel's page bridge as the page would and reading back the scripts native code evaluates in the
 * WebView. Each test first goes through setUp's fixed order: backend game and config, a fresh
 * Kungfu initialized, then OperationsSDK's proxy, global callbacks and init, then a guest quick
 * login; tearDown undoes it. The shared result reference passes each asynchronous callback's value
 * to GPCModules.await. Upload tests use uploadThroughTicketPanel, which plays the permission
 * answer and the photo selector's result, and pump, which runs the main looper and decodes the
 * page's messages.
 */
package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.webkit.WebView;

import com.garbelix.operations.base.picker.PickerManager;
import com.garbelix.operations.database.dao.OPSResourceDao;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorBaseActivity;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.Kungfu;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.garbelix.sdk.payment.GPCRepayment;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.zenbevio.androidplugin.OperationsSDKDefaultCompatProxy;

import backend.GameBackendStandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * OperationsSDK as a game sets it up (example/): GPCSDK.kungfu() initialized, OperationsSDK's
 * proxy and global callbacks registered, init, then a guest login, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OperationsSDKApplication.class)
public class OperationsSDKTest {

    /**
     * Holds the latest callback value. The init waits clear it with getAndSet, so each step starts
     * from null.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private Activity activity;
    private Kungfu kungfu;

    @Before
    public void setUp() throws Exception {
        GameBackendStandIn.start();
        GameBackendStandIn.addGame(GPCModules.GAME_ID, GPCModules.SECRET);
        GameBackendStandIn.setAppConfig(GPCModules.GAME_ID, "main", "{}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the static field makes kungfu() build a new instance, so no Kungfu state
        // carries over from an earlier test.
        GPCSDK.kungfu = null;
        kungfu = GPCSDK.kungfu();
        kungfu.setConfFileName("gpc_sdk_conf.toml");
        kungfu.setConfigurationProvider(new GPCConfigurationProvider(RuntimeEnvironment.getApplication(), activity, GPCModules.GAME_ID, null));
        // Sets the same secret that the backend registered for the game at the start of setUp.
        GPCConfigurationManager.sharedInstance().configuration().setSecretKey(GPCModules.SECRET);
        // Either callback ends the wait below: onInitialized stores the config and onFailback
        // stores the server time, so setup also goes on along the fallback path.
        kungfu.initialize("main", new Kungfu.GPCAppConfListener() {
            public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime serverTime) {
                result.set(primaryConfig);
            }

            public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime serverTime) {
                result.set(serverTime);
            }
        });
        // getAndSet(null) both checks for a value and clears it, so the init wait that follows
        // cannot pass on this value.
        GPCModules.await(() -> result.getAndSet(null) != null);
        OperationsSDK.sharedInstance().setProxy(new OperationsSDKDefaultCompatProxy());
        kungfu.registerGlobalCallback(OperationsSDK.sharedInstance().getGlobalCallbacks());
        // Init's callback sets "prepared" whatever its argument is, so the next wait ends once
        // init reports back.
        OperationsSDK.sharedInstance().init(e -> result.set("prepared"));
        GPCModules.await(() -> result.getAndSet(null) != null);
        // The delegate only records "expired". The login check below expects a session, so if the
        // delegate fired, setup would fail.
        kungfu.setLoginDelegate(session -> result.set("expired"));
        kungfu.quickLogin(new GPCQuickLoginListener() {
            public void OnLoggedIn(GPCSession session) {
                result.set(session);
            }

            public void OnError(GPCException ex) {
                result.set(ex);
            }
        });
        // This wait leaves the value in place so the assertion can print it. An exception from
        // OnError fails setup and shows its text.
        GPCModules.await(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.getAndSet(null) instanceof GPCSession);
    }

    @After
    public void tearDown() {
        OperationsSDK.sharedInstance().unregisterRepayment();
        kungfu.destroy();
        GPCModules.stop();
        GameBackendStandIn.stop();
    }

    @Test
    public void loginWithARepaymentRegisteredBeforeAnyPanelOpened() {
        // The repayment is registered before login and before any panel exists. The login notice
        // must still turn the repayment module on.
        OperationsSDK.sharedInstance().registerRepayment(activity, new GPCRepayment());
        OperationsSDK.sharedInstance().onUserLoginSuccessful();
        assertTrue(ModulesManager.repaymentModule().isRepaymentEnable());
    }

    /** A resource downloaded again, as OPSResourceDownloader records it, keeps the new file. */
    @Test
    public void aResourceRecordedAgainKeepsItsNewFile() {
        OPSResourceDao dao = ModulesManager.getDataBaseModule().getResourceDao();
        // Two rows share the file key and resource id and differ only in local path;
        // /cache/new.png is inserted second.
        for (String path : new String[]{"/cache/old.png", "/cache/new.png"}) {
            DBResource row = new DBResource();
            row.setFileKey("statics/banner.png");
            row.setResourceId("res-1");
            row.setLocalPath(path);
            dao.insert(row);
        }
        DBResource query = new DBResource();
        query.setFileKey("statics/banner.png");
        // A query by file key alone must return the second insert's path, so the later record
        // wins.
        assertEquals("/cache/new.png", dao.query(query).getLocalPath());
    }

    @Test
    public void ticketPageUploadsTwoPickedPhotosAndGetsTheirUrls() throws Exception {
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            photos.add(picked(name, "image", null));
        }
        // The parameter is a JSON text inside the call's JSON string. Each quote is written as
        // \\\" in the source, the call text holds \", and the bridge reads
        // {"maximum":2,"itemId":"item-9"}.
        List<String> urls = uploadThroughTicketPanel("{\\\"maximum\\\":2,\\\"itemId\\\":\\\"item-9\\\"}", photos);
        // One URL per picked photo. uploadThroughTicketPanel has already checked that each one is
        // under the game's files/ path and stored.
        assertEquals(2, urls.size());
    }

    /** A page shares an image by its URL: the share sheet gets it as a content URI that the chosen app can read. */
    @Test
    public void aPageSharesAnImageThatTheChosenAppCanRead() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Registers share-token for the game and stores the bytes at the path the image URL below
        // names, so the page's download finds them.
        GameBackendStandIn.STORAGE_TOKENS.put("share-token", GPCModules.GAME_ID);
        GameBackendStandIn.STORED_FILES.put("files/" + GPCModules.GAME_ID + "/banner.png", image);
        // showPanel only asks the host Activity to start the panel. The panel activity is then
        // built by hand from the intent Robolectric recorded.
        OperationsSDK.sharedInstance().ticketService().showPanel(activity);
        TSHybridWebViewController panel = Robolectric.buildActivity(TSHybridWebViewController.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String call = "{\"handler\":\"BridgeCore.ShareImageURL\",\"responseHandler\":\"cb_1\",\"parameter\":"
                + "\"{\\\"title\\\":\\\"Beach\\\",\\\"imageURL\\\":\\\"http://storage.gameservice.example/files/"
                + GPCModules.GAME_ID + "/banner.png?token=share-token\\\"}\"}";
        // Encodes the call as the page's bridge does: URL-encode, take the UTF-8 bytes, then
        // Base64 without line breaks. pump reverses these steps for messages sent to the page.
        panel.getJsHandler().GPCJavaScriptBridge_JSToNative(Base64.encodeToString(
                URLEncoder.encode(call, "UTF-8").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        List<JSONObject> page = new ArrayList<>();
        // Waits until an answer to cb_1 reaches the page. An error code of 0 in it marks the share
        // as done.
        pump(panel.getWebView(), page, () -> page.toString().contains("cb_1"));
        assertTrue(page.toString(), page.toString().contains("\"error\":{\"code\":0"));

        // Looks for the chooser among activities started from the application, skipping any other
        // intents ahead of it.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The chooser wraps the actual send intent. Its stream must be a content URI with a read
        // grant, and reading it through the resolver must give back exactly the stored bytes.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            assertTrue(Arrays.equals(image, in.readAllBytes()));
        }
    }

    /** A video picked from MediaStore comes as a content URI that a provider opens as a file. */
    @Test
    public void ticketPageUploadsAPictureAndAVideoPickedFromMediaStore() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(picked("beach.png", "image", null));
        picked.add(picked("clip.mp4", "video", Uri.parse("content://media/external/video/media/1")));
        // Same maximum and item id as the image-only test, plus allowPickingVideo.
        List<String> urls = uploadThroughTicketPanel(
                "{\\\"maximum\\\":2,\\\"allowPickingVideo\\\":1,\\\"itemId\\\":\\\"item-9\\\"}", picked);
        // One URL must end in _clip.mp4, the picked name after an underscore; the part before it
        // is not checked.
        assertTrue(urls.toString(), urls.stream().anyMatch(url -> url.endsWith("_clip.mp4")));
    }

    /** Serves content://media/... as the picked file in the cache directory, as MediaStore does. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Ignores the URI and mode and always opens cache/clip.mp4 read-only, so every media URI
         * serves that one file.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "clip.mp4"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining members are minimal: creation succeeds, getType reports video/mp4 for any
         * URI, and query, insert, delete and update do nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
        public String getType(Uri uri) { return "video/mp4"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private PhotoModel picked(String name, String type, Uri uri) throws Exception {
        // Writes the file into the cache directory under its own name: 40 KiB of zero bytes for a
        // video, otherwise a 32 by 32 JPEG at quality 90.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if ("video".equals(type)) {
                out.write(new byte[40 * 1024]);
            } else {
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        PhotoModel photo = new PhotoModel();
        photo.setName(name);
        photo.setType(type);
        photo.setAbsoluteFileSystemPath(file.getAbsolutePath());
        photo.setUri((uri != null ? uri : Uri.fromFile(file)).toString());
        return photo;
    }

    /**
     * Opens the ticket panel, lets its page ask for an upload with the given parameter, hands the
     * picked files back as the selector does, and returns the URLs the page gets, each kept by the
     * stand-in.
     */
    private List<String> uploadThroughTicketPanel(String parameter, ArrayList<PhotoModel> picked) throws Exception {
        // The host activity starts the panel. The recorded intent then builds the panel activity
        // with the same extras.
        OperationsSDK.sharedInstance().ticketService().showPanel(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        TSHybridWebViewController panel = Robolectric.buildActivity(TSHybridWebViewController.class, started).setup().get();
        WebView web = panel.getWebView();
        shadowOf(panel).getNextStartedActivityForResult(); // the start of the panel itself

        // Asks the native side to start an upload with the given parameter, with cb_1 as the
        // handler for the answer.
        String call = "{\"handler\":\"OPS.UploadMedia.OnStarted\",\"responseHandler\":\"cb_1\","
                + "\"parameter\":\"" + parameter + "\"}";
        panel.getJsHandler().GPCJavaScriptBridge_JSToNative(Base64.encodeToString(
                URLEncoder.encode(call, "UTF-8").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        List<JSONObject> page = new ArrayList<>();
        // Runs the looper until the panel has requested a permission, the first step before
        // picking.
        pump(web, page, () -> shadowOf(panel).getLastRequestedPermission() != null);
        // Answers that request with empty permission and result arrays. After this the panel has
        // started the photo selector for a result.
        panel.onRequestPermissionsResult(PickerManager.REQUEST_CODE_PERMISSION, new String[0], new int[0]);
        Intent selector = shadowOf(panel).getNextStartedActivityForResult().intent;

        Bundle extras = new Bundle();
        extras.putSerializable(PhotoSelectorBaseActivity.SELECTED_PHOTOS, picked);
        // Delivers the picked list under SELECTED_PHOTOS with RESULT_OK, as the selector does when
        // it finishes.
        shadowOf(panel).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtras(extras));

        List<JSONObject> finished = new ArrayList<>();
        // Rebuilds finished from all page messages on each pass so none is counted twice. The wait
        // ends once there is one UploadMedia.OnFinished per picked file.
        pump(web, page, () -> {
            finished.clear();
            for (JSONObject js : page) {
                if ("UploadMedia.OnFinished".equals(js.optString("handler"))) {
                    finished.add(js.optJSONObject("parameter"));
                }
            }
            return finished.size() == picked.size();
        });
        assertEquals(page.toString(), picked.size(), finished.size());
        List<String> urls = new ArrayList<>();
        for (JSONObject done : finished) {
            // The uploaded file's URL is read from result.data.url in each OnFinished parameter.
            String url = done.optJSONObject("result").optJSONObject("data").optString("url");
            assertTrue(done.toString(), url.startsWith("http://storage.gameservice.example/files/" + GPCModules.GAME_ID + "/"));
            assertTrue(url, GameBackendStandIn.STORED_FILES.containsKey(url.substring(url.indexOf("files/"))));
            urls.add(url);
        }
        return urls;
    }

    /** Runs the main looper one task at a time until done, keeping every message handed to the page. */
    private static void pump(WebView web, List<JSONObject> page, BooleanSupplier done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Remembers the script evaluated before pumping, so only scripts evaluated after this
        // point are recorded.
        String last = shadowOf(web).getLastEvaluatedJavascript();
        // Gives up after 20 seconds of wall time, and callers then fail on their own assertions.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                // Nothing due now: wait for the background work, then let delayed tasks run.
                Thread.sleep(10);
                // A zero next-task time means nothing is scheduled. Otherwise runToNextTask
                // advances the clock to the delayed task and runs it.
                if (looper.isIdle() && !looper.getNextScheduledTaskTime().isZero()) {
                    looper.runToNextTask();
                }
            } else {
                looper.runOneTask();
            }
            String js = shadowOf(web).getLastEvaluatedJavascript();
            // Compared by reference: the same string object as on the last pass means no new
            // evaluation, so it is not added again. Only bridge calls into the page are kept.
            if (js != null && js != last && js.startsWith("javascript:GPCJavaScriptBridge_NativeToJS('")) {
                // The payload lies between the first and last single quote. It is Base64-decoded,
                // read as UTF-8 and URL-decoded, the reverse of how calls are sent to native code.
                String payload = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));
                page.add(new JSONObject(URLDecoder.decode(new String(Base64.decode(payload, Base64.NO_WRAP), StandardCharsets.UTF_8), "UTF-8")));
            }
            last = js;
        }
    }
}
