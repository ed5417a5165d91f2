package com.garbelix.sdk.utils.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtils {

    /**
     * A context whose resources use the given locale, for an activity's attachBaseContext.
     */
    public static Context attachLanguages(Context context, Locale locale) {
        // A copy, so the source context's own configuration is left as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Only the returned context uses the new locale.
        return context.createConfigurationContext(configuration);
    }
}
