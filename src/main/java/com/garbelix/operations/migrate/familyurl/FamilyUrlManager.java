package com.garbelix.operations.migrate.familyurl;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.operations.utils.IO;
import com.garbelix.sdk.utils.modules.familyurl.LocalConfigManager;
import com.garbelix.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Hosts of the Operations SDK's services. They come from a conf file of the core SDK's format,
 * which LocalConfigManager parses and turns into URLs: the family configuration text given to
 * OperationsSDK.initWithConfig, else the file named S_CONF_FILE_NAME (an asset, or an absolute
 * path).
 */
public class FamilyUrlManager extends LocalConfigManager implements Module {

    private static final String TAG = "FamilyUrlManager";

    /**
     * Read when the module pre-inits, so set it (OperationsSDK.setConfFileName) before init.
     */
    public static String S_CONF_FILE_NAME = LocalConfigManager.S_CONF_FILE_NAME;

    @Override
    public void onPreInit(Context context, Configuration config) {
        try {
            // Configuration text passed at init wins; the conf file is read only when that text is
            // null or empty, or there is no configuration.
            String text = config == null ? null : config.getFamilyConfTxt();
            if (TextUtils.isEmpty(text)) {
                text = readConfFile(context, S_CONF_FILE_NAME);
            }
            loadConfig(text);
        } catch (Exception e) {
            LogUtils.e(TAG, "load family config failed:" + S_CONF_FILE_NAME, e);
        }
    }

    /**
     * The IGX id is the user id of the core's modules.
     */
    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        onUserIdChange(oldIGXId, igxId);
    }

    private static String readConfFile(Context context, String name) throws Exception {
        InputStream in = null;
        try {
            // A readable absolute path is read from disk. A relative name, or an absolute path
            // that cannot be read, is looked up among the app's assets.
            File file = new File(name);
            in = file.isAbsolute() && file.canRead() ? new FileInputStream(file) : context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on failure; in stays null when opening failed.
            IO.close(in);
        }
    }
}
