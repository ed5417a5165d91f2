/*
 * Turns a version name and code into several display strings. The constructor strips one leading
 * "v" in any case, then picks PreReleaseVersionName when the name contains "beta" or "alpha" in
 * any case, or ProductionVersionName otherwise. Every getter asks that chosen struct. The two
 * struct types differ mainly in how the distribution and in-production strings handle "-"
 * suffixes.
 */
package com.garbelix.sdk;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import java.util.Locale;

public class GPCVersion {
    private static final String TAG = "GPCVersion";
    protected String versionName;
    protected int versionCode;
    private VersionNameStruct versionNameStruct;

    public GPCVersion(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        parse();
    }

    private void parse() {
        LogUtils.d(TAG, "Origin:" + versionName);
        // Only one leading letter is removed, for example "V1.2.0" becomes "1.2.0", and this
        // trimmed name is stored back into the field.
        if (versionName.toLowerCase(Locale.US).startsWith("v")) {
            versionName = versionName.substring(1);
        }
        // Matches anywhere in the name, so "1.0.0-Beta2" and "2.0-alpha" both become pre-release.
        if (versionName.toLowerCase(Locale.US).contains("beta") || versionName.toLowerCase(Locale.US).contains("alpha")) {
            //Parse beta pre-release versionName
            LogUtils.d(TAG, "PreRelease");
            versionNameStruct = new PreReleaseVersionName(versionName, versionCode);
        } else {
            //Parse general product versionName
            LogUtils.d(TAG, "ProductionRelease");
            versionNameStruct = new ProductionVersionName(versionName, versionCode);
        }
        LogUtils.d(TAG, "Codebase:" + versionNameStruct.getCodebaseVersion());
        LogUtils.d(TAG, "InProduction:" + versionNameStruct.getInProductionVersion());
        LogUtils.d(TAG, "UserAgentComment:" + versionNameStruct.getUserAgentCommentVersion());
        LogUtils.d(TAG, "Distribution:" + versionNameStruct.getDistributionVersion());
    }

    public String getCodebaseVersionName() {
        return versionNameStruct.getCodebaseVersion();
    }

    public String getDistributionVersionName() {
        return versionNameStruct.getDistributionVersion();
    }

    public String getGeneralName() {
        return getInProductionVersionName();
    }

    public String getInProductionVersionName() {
        return versionNameStruct.getInProductionVersion();
    }

    /**
     * @return "v" + in-production version name
     */
    public String getInProductionVersionNameWithV() {
        return "v" + versionNameStruct.getInProductionVersion();
    }

    public String getUserAgentCommentVersionName() {
        return versionNameStruct.getUserAgentCommentVersion();
    }

    public static abstract class VersionNameStruct {
        public int versionCode;
        public String versionName;

        public VersionNameStruct(String versionName, int versionCode) {
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public abstract String getCodebaseVersion();

        public abstract String getDistributionVersion();

        public abstract String getInProductionVersion();

        public abstract String getUserAgentCommentVersion();

    }

    public static class PreReleaseVersionName extends VersionNameStruct {
        /**
         * Used by three of the four pre-release forms; for "1.0.0-beta1" with code 99 it gives
         * "1.0.0-beta1+99".
         */
        public static String FORMAT = "%s+%d";

        //  1.0.0-beta1+99
        public PreReleaseVersionName(String versionName, int versionCode) {
            super(versionName, versionCode);
        }

        @Override
        public String getCodebaseVersion() {
            return String.format(Locale.US, FORMAT, versionName, versionCode);
        }

        @Override
        public String getDistributionVersion() {
            // without +xxx
            // v1.0.0-beta1
            return "v" + versionName;
        }

        @Override
        public String getInProductionVersion() {
            //1.0.0-beta1+99
            return String.format(Locale.US, FORMAT, versionName, versionCode);
        }

        @Override
        public String getUserAgentCommentVersion() {
            return String.format(Locale.US, FORMAT, versionName, versionCode);
        }
    }

    public static class ProductionVersionName extends VersionNameStruct {
        public static final String SEPARATOR = "-";
        public String suffix;
        public String baseVersion;

        //  1.0.0-su.research-su.version+99 -> release
        //  1.0.0-su.version+99 -> release
        //  1.0.0+99
        public ProductionVersionName(String versionName, int versionCode) {
            super(versionName, versionCode);
            // For example "1.0.0-su.research-su.version" splits into "1.0.0", "su.research" and
            // "su.version". An empty array comes only from a name made only of "-", which returns
            // early and leaves suffix null.
            String[] split = versionName.split(SEPARATOR);
            baseVersion = versionName;
            if (split.length == 0) {
                return;
            }

            suffix = "";
            // The first part becomes baseVersion. Among later parts, the last one containing "su"
            // wins as suffix, so the example above gives suffix "su.version", and "1.0.0-rc" gives
            // an empty suffix.
            for (int index = 0; index < split.length; index++) {
                if (index == 0) {
                    baseVersion = split[index];
                }
                if (index > 0 && split[index].contains("su")) {
                    suffix = split[index];
                }
            }
        }

        @Override
        public String getCodebaseVersion() {
            return String.format(Locale.US, "%s+%d", versionName, versionCode);
        }

        @Override
        public String getDistributionVersion() {
            // TextUtils.isEmpty covers both the empty and the null suffix, and in that case the
            // full name, any non-"su" part included, is used.
            if (TextUtils.isEmpty(suffix)) {
                return "v" + versionName;
            } else {
                return "v" + baseVersion;
            }
        }

        @Override
        public String getInProductionVersion() {
            if (TextUtils.isEmpty(suffix)) {
                //1.0.0.0
                return String.format(Locale.US, "%s.%d", versionName, versionCode);
            } else {
                //1.0.0.suRelease-suVersion.0
                return String.format(Locale.US, "%s.%s.%d", baseVersion, suffix.replace(".", ""), versionCode);
            }
        }

        @Override
        public String getUserAgentCommentVersion() {
            return String.format(Locale.US, "%s+%d", versionName, versionCode);
        }
    }

}
