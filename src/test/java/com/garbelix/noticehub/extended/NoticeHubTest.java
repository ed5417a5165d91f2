/*
 * Robolectric tests of GPCNoticeHubImpl and NoticeHubModule on top of the operations module
 * manager. setUp gives the compat proxy fixed game and user IDs, adds the data center and cache
 * modules, runs pre-init, and then links the module to the hub. The listener only records each
 * callback's three arguments in results, so the tests read them by call index. tearDown
 * unregisters the module's two EventHub actions and destroys the modules, so no receiver from one
 * test answers in the next.
 */
package com.garbelix.noticehub.extended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.garbelix.noticehub.GPCUserNoticeRefreshListener;
import com.garbelix.noticehub.bean.GPCUserNoticeResult;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.DataCenterModule;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.modules.cache.CacheModule;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.sdk.error.GPCException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unread counts: a page's count update changes the last known result, a failed refresh falls back
 * to the cached result, and only the notice long-link message starts a refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeHubTest {

    /**
     * Holds the same game ID and user ID that the proxy in setUp returns; the tests write cached
     * counts under this key for the hub to read.
     */
    private static final String CACHE_KEY = "gpc_user_notice_1001010101_42";

    private final GPCNoticeHubImpl hub = new GPCNoticeHubImpl();
    private final NoticeHubModule module = new NoticeHubModule();
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Each entry in results holds the exception at index 0, the boolean at 1 and the notice result
     * at 2.
     */
    private final GPCUserNoticeRefreshListener listener = new GPCUserNoticeRefreshListener() {
        public void onResult(GPCException exception, boolean result, GPCUserNoticeResult noticeResult) {
            results.add(new Object[]{exception, result, noticeResult});
        }
    };

    @Before
    public void setUp() {
        ModulesManager.setContext(RuntimeEnvironment.getApplication());
        CompatProxyManager.sharedInstance().setProxy(new OperationsCompatProxy() {
            public String getGameId() {
                return "1001010101";
            }

            public String getSecretKey() {
                return "secret";
            }

            public String getUserId() {
                return "42";
            }

            // The token request always fails here, so nothing in these tests can depend on a web
            // SSO token.
            public void getSSOTokenForWeb(GetWebSSOTokenListener tokenListener) {
                tokenListener.onComplete("not signed in", "");
            }

            public boolean postGlobalMessage(Message msg, Handler.Callback callback) {
                // Returning false means no global message is posted.
                return false;
            }
        });
        ModulesManager.addModule(new DataCenterModule());
        ModulesManager.addModule(new CacheModule());
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), new Configuration());
        // The hub is given to the module only after pre-init has set up the modules.
        module.setNoticeHub(hub);
    }

    @After
    public void tearDown() {
        EventHub.unRegister(NoticeHubModule.ACTION_MODULE_PRE_CLOSE, module);
        EventHub.unRegister(NoticeHubModule.ACTION_MODULE_NOTICE_COUNT_UPDATE, module);
        ModulesManager.onDestroy();
    }

    /**
     * Builds the counts JSON: counts(3, 1) gives prime 3 and livechat 1.
     */
    private static String counts(int prime, int livechat) {
        return "{\"notices\":[{\"web_app\":\"prime\",\"notice\":" + prime + "},{\"web_app\":\"livechat\",\"notice\":" + livechat + "}]}";
    }

    @Test
    public void pageCountUpdateChangesTheLastResult() {
        String update = "{\"webAppId\":\"livechat\",\"count\":5}";
        ModulesManager.cacheModule().createNoticeHubUpdateCache().write(CACHE_KEY, counts(3, 1));
        // Before a refresh listener is set, postEvent returns false because no receiver takes the
        // update.
        assertFalse("no listener yet", EventHub.postEvent(NoticeHubModule.ACTION_MODULE_NOTICE_COUNT_UPDATE, update));

        hub.initUserNoticeRefreshListener(listener);
        // With the listener set, the cached prime 3 and livechat 1 become livechat 5 after the
        // update, so the first result totals 3 + 5 = 8.
        assertTrue(EventHub.postEvent(NoticeHubModule.ACTION_MODULE_NOTICE_COUNT_UPDATE, update));
        GPCUserNoticeResult result = (GPCUserNoticeResult) results.get(0)[2];
        assertEquals(5, result.getNoticeByWebAppId("livechat").getNotice());
        assertEquals(8, result.getTotal());
    }

    @Test
    public void failedRefreshFallsBackToTheCachedResult() {
        GPCException failure = GPCException.exception(NoticeRefreshTask.ERROR_NETWORK);
        // With nothing cached, the listener gets back the same failure object.
        hub.handleErrorResponse(failure, listener);
        assertEquals(failure, results.get(0)[0]);

        ModulesManager.cacheModule().createNoticeHubUpdateCache().write(CACHE_KEY, "not json");
        hub.handleErrorResponse(failure, listener);
        // A cache that is not JSON gives a new exception with code "710105" in place of the
        // original failure.
        assertEquals("710105", ((GPCException) results.get(1)[0]).getCode());

        ModulesManager.cacheModule().createNoticeHubUpdateCache().write(CACHE_KEY, counts(2, 1));
        // A readable cache gives a result with no exception and livechat 1, but the prime count of
        // 2 comes back as 0.
        hub.handleErrorResponse(failure, listener);
        GPCUserNoticeResult cached = (GPCUserNoticeResult) results.get(2)[2];
        assertTrue(((GPCException) results.get(2)[0]).isNone());
        assertEquals("a restored prime badge is cleared", 0, cached.getPrimeMembershipNotice().getNotice());
        assertEquals(1, cached.getNoticeByWebAppId("livechat").getNotice());
    }

    @Test
    public void onlyTheNoticeLinkMessageStartsARefresh() {
        hub.initUserNoticeRefreshListener(listener);
        // Type 5 with cmd 2 and type 4 with cmd 1 are both refused; only type 5 with cmd 1 returns
        // true.
        assertFalse(module.didReceiveLinkOneMessage(5, "{\"cmd\":2}"));
        assertFalse(module.didReceiveLinkOneMessage(4, "{\"cmd\":1}"));
        assertTrue(module.didReceiveLinkOneMessage(5, "{\"cmd\":1}"));
    }
}
