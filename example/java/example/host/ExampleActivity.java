package example.host;

import android.app.Activity;
import android.os.Bundle;

import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.unity3d.player.UnityPlayer;

/**
 * The example game's activity: it does the host game's part and no more, and prints what each
 * SDK answered.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        startWeGamers();
    }

    private void startWeGamers() {
        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setGameAccountId("1001");
        params.setSdkId("example-game");
        params.setSessionkey("example-session");
        WegamersSDK.getInstance().setSdkParams(params);
        Steps.print("WegamersSDK.initialize -> " + WegamersSDK.getInstance().initialize(this));
    }

    @Override
    protected void onDestroy() {
        WegamersSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
