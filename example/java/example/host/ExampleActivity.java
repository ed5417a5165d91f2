/*
 * Runs three independent SDK chains from onCreate and marks each chain's end with a volatile flag
 * that a waiter can poll. The WegamersSDK chain sets its params, initializes, and sets
 * weGamersFinished in onInitComplete. The GPCSDK chain configures and initializes. On success or
 * failback it sets up OperationsSDK, quick-logs in, then calls the plug-in helpers, and sets
 * garbelixFinished once the incident log callback answers. The IGGSDK chain initializes,
 * quick-logs in and translates one text, and sets finished after the translation answers or login
 * fails. Each step starts from the previous step's callback, so order within a chain is fixed
 * while the chains interleave freely.
 */
package example.host;

import android.app.Activity;
import android.os.Bundle;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.kit.listener.IGGQuickLoginListener;
import com.syvitia.sdk.translate.IGGTranslationSet;
import com.syvitia.sdk.translate.IGGTranslationSource;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.translate.IGGTranslatorListener;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.androidplugin.EventCollectionHelper;
import com.zenbevio.androidplugin.IGGSDKUtils;
import com.zenbevio.androidplugin.IncidentManager;
import com.zenbevio.androidplugin.OperationsSDKDefaultCompatProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The example game's activity: it does the host game's part and no more - hands each SDK its
 * configuration, starts it, and prints what each step answered.
 */
public class ExampleActivity extends Activity {
    /**
     * The host test registers the game under this id and secret before building the activity, so
     * both the GPCSDK and IGGSDK configurations must use the same values.
     */
    static final String GAME_ID = "1051029902";
    static final String SECRET = "example-secret";

    /** Set when each tree's SDK has answered its last step. */
    volatile boolean finished;
    /**
     * garbelixFinished is set only by the IncidentManager.collectLog callback, and
     * weGamersFinished only by WegamersSDK's onInitComplete.
     */
    volatile boolean garbelixFinished;
    volatile boolean weGamersFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's static current activity is set before any SDK starts, so anything that reads
        // UnityPlayer.currentActivity during these chains finds this activity.
        UnityPlayer.currentActivity = this;
        // Only the first step of each chain runs here; every later step is started from an SDK
        // callback.
        startWeGamers();
        startGarbelix();
        startSyvitia();
    }

    // ---------------------------------------------------------------- com.garbelix: GPCSDK, OperationsSDK, the Unity plug-in

    private void startGarbelix() {
        com.garbelix.sdk.Kungfu kungfu = GPCSDK.kungfu();
        // the local config file that names the backend's hosts (this run maps them to loopback)
        kungfu.setConfFileName("gpc_sdk_conf.toml");
        kungfu.setConfigurationProvider(new GPCConfigurationProvider(getApplication(), this, GAME_ID, null));
        // the gateway key has no place in the provider; the configuration's setter takes it
        GPCConfigurationManager.sharedInstance().configuration().setSecretKey(SECRET);
        // The loaded config and the failback to a saved config both continue to startOperations,
        // so the rest of the chain runs even when the config cannot be fetched.
        kungfu.initialize("main", new com.garbelix.sdk.Kungfu.GPCAppConfListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime serverTime) {
                Steps.print("GPCSDK initialize -> config loaded, UDID " + kungfu.UDID());
                startOperations(kungfu);
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime serverTime) {
                Steps.print("GPCSDK initialize -> failback to the saved config");
                startOperations(kungfu);
            }
        });
    }

    private void startOperations(com.garbelix.sdk.Kungfu kungfu) {
        OperationsSDK operations = OperationsSDK.sharedInstance();
        // The proxy and the global callback registration both come before init, so init runs with
        // both in place.
        operations.setProxy(new OperationsSDKDefaultCompatProxy());
        kungfu.registerGlobalCallback(operations.getGlobalCallbacks());
        // A null error and one that reports none both print ready. Login follows whatever init
        // reports.
        operations.init(e -> {
            Steps.print("OperationsSDK init -> " + (e == null || e.isNone() ? "ready" : e));
            garbelixLogin(kungfu);
        });
    }

    private void garbelixLogin(com.garbelix.sdk.Kungfu kungfu) {
        // The expiry delegate is installed before quickLogin so that an expiry of the new session
        // is reported.
        kungfu.setLoginDelegate(session -> Steps.print("GPCSDK session expired"));
        // Both success and error go on to unityPlugin, so the plug-in calls run even without a
        // session.
        kungfu.quickLogin(new GPCQuickLoginListener() {
            @Override
            public void OnLoggedIn(GPCSession session) {
                Steps.print("GPCSDK quickLogin -> guest session, user id " + session.getUserId());
                unityPlugin();
            }

            @Override
            public void OnError(GPCException e) {
                Steps.print("GPCSDK quickLogin -> error " + e);
                unityPlugin();
            }
        });
    }

    /** The plug-in's entry classes, called as Unity calls them. */
    private void unityPlugin() {
        Steps.print("IGGSDKUtils.FormatPrice(\"1234.5\") -> " + IGGSDKUtils.FormatPrice("1234.5"));
        Steps.print("IGGSDKUtils.getIdentifier(drawable, icon_0) -> " + IGGSDKUtils.getIdentifier("drawable", "icon_0", this));
        EventCollectionHelper events = new EventCollectionHelper();
        // Every later plug-in step runs inside the prepare callback. init registers the single
        // event name level_up before pushEvent sends it with a level parameter.
        events.prepareEventCollection(e -> {
            events.init(new ArrayList<>(Collections.singletonList("level_up")));
            HashMap<String, String> params = new HashMap<>();
            params.put("level", "2");
            events.pushEvent("level_up", params, false);
            Steps.print("EventCollectionHelper -> prepared (" + e + "), level_up pushed");
            IncidentManager incidents = new IncidentManager();
            // onInit runs before collectLog on the same instance.
            incidents.onInit();
            // This callback is the end of the GPCSDK chain: garbelixFinished is set whether ok is
            // true or false.
            incidents.collectLog("1.0", "example", "a log from the example game", null, ok -> {
                Steps.print("IncidentManager.collectLog -> saved " + ok);
                garbelixFinished = true;
            });
        });
    }

    private void startWeGamers() {
        // The params go onto the singleton before initialize. The account id and session key match
        // the entry the host test stores for account 1001.
        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setGameAccountId("1001");
        params.setSdkId("example-game");
        params.setSessionkey("example-session");
        WegamersSDK.getInstance().setSdkParams(params);
        // initialize's return value is printed as soon as it returns. Only onInitComplete sets
        // weGamersFinished, and onShowEntrance does nothing.
        Steps.print("WegamersSDK.initialize -> " + WegamersSDK.getInstance().initialize(this, new WegamersSDK.WGSDKInitListener() {
            @Override
            public void onInitComplete() {
                Steps.print("WegamersSDK onInitComplete -> login checked at the default host");
                weGamersFinished = true;
            }

            @Override
            public void onShowEntrance(boolean isShow) {
            }
        }));
    }

    // ---------------------------------------------------------------- com.syvitia: IGGSDK

    private void startSyvitia() {
        Kungfu kungfu = IGGSDK.kungfu();
        // Unlike the GPCSDK chain, the secret goes straight into the provider, together with an
        // empty string and a game delegate.
        kungfu.setConfigurationProvider(new IGGConfigurationProvider(getApplication(), GAME_ID, SECRET, "",
                new IGGGameDelegate() {
                    @Override
                    public IGGCharacter getCharacter() {
                        // The delegate always reports the same character and never reports any
                        // server info.
                        return new IGGCharacter("c1", "Knight");
                    }

                    @Override
                    public IGGServerInfo getServerInfo() {
                        return null;
                    }
                }));
        // As with GPCSDK, both outcomes continue to login, so translation is tried even on
        // failback.
        kungfu.initialize("main", new Kungfu.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig appConfig, IGGEasternStandardTime serverTime) {
                Steps.print("IGGSDK initialize -> config loaded, inform type " + appConfig.getInformType()
                        + ", UDID " + kungfu.UDID());
                syvitiaLogin(kungfu);
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime current) {
                Steps.print("IGGSDK initialize -> failback to the saved config: " + appConfigBackup);
                syvitiaLogin(kungfu);
            }
        });
    }

    private void syvitiaLogin(Kungfu kungfu) {
        kungfu.setLoginDelegate(session -> Steps.print("IGGSDK session expired: " + session.getIGGId()));
        // Only a successful login leads to translation. An error ends the chain at once by setting
        // finished.
        kungfu.quickLogin(new IGGQuickLoginListener() {
            @Override
            public void OnLoggedIn(IGGSession session) {
                Steps.print("IGGSDK quickLogin -> guest session, IGG id " + session.getIGGId());
                syvitiaTranslate(kungfu);
            }

            @Override
            public void OnError(IGGException e) {
                Steps.print("IGGSDK quickLogin -> error " + e);
                finished = true;
            }
        });
    }

    private void syvitiaTranslate(Kungfu kungfu) {
        // Translation runs in the prepare callback whatever e holds. getPreparedTranslator is read
        // only after preparation has answered.
        kungfu.prepareTranslator(e -> {
            IGGTranslator translator = kungfu.getPreparedTranslator();
            translator.setSourceLanguage("es");
            translator.setTargetLanguage("en");
            // One source text is sent, so the result is read at index 0. The host test maps
            // en/hola to hello, which is the text this run expects.
            translator.translateTexts(Collections.singletonList(new IGGTranslationSource("hola")), new IGGTranslatorListener() {
                @Override
                public void onTranslated(IGGTranslationSet set) {
                    Steps.print("IGGSDK translator -> \"hola\" is \"" + set.getByIndex(0).getText() + "\"");
                    finished = true;
                }

                @Override
                public void onFailed(IGGException e, List<IGGTranslationSource> sources) {
                    Steps.print("IGGSDK translator -> failed " + e);
                    finished = true;
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        // WegamersSDK is told before the activity's own teardown runs.
        WegamersSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
