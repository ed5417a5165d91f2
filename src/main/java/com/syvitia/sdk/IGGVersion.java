/*
 * Turns a version name and a numeric version code into four display strings. parse() runs once
 * from each constructor. It drops a leading "v", then picks one formatting strategy. Names
 * containing "beta" or "alpha" in any case get the pre-release format, and all others get the
 * production format. Every public getter delegates to that one strategy object, so the strings are
 * fixed once construction ends.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.Locale;

public class IGGVersion {
    private static final String TAG = "IGGVersion";
    protected String versionName = "v2.11.0";
    protected int versionCode = 22;

    private VersionNameFormat versionNameStruct;

    public IGGVersion() {
        parse();
    }

    /**
     * version must be non-null, because parse() calls toLowerCase on it straight away.
     */
    public IGGVersion(String version, int versionCode) {
        this.versionName = version;
        this.versionCode = versionCode;
        parse();
    }

    private void parse() {
        LogUtils.d(TAG, "Origin:" + versionName);
        // Only one leading "v" or "V" is removed, so "V1.2" becomes "1.2". The stored versionName
        // keeps no prefix from here on, and every later format sees it without one.
        if (versionName.toLowerCase(Locale.US).startsWith("v")) {
            versionName = versionName.substring(1);
        }
        // The test matches anywhere in the name, so "2.12.0-beta3" and "2.12.0-Alpha" both take
        // the pre-release branch.
        if (versionName.toLowerCase(Locale.US).contains("beta") ||
                versionName.toLowerCase(Locale.US).contains("alpha")) {
            LogUtils.d(TAG, "PreRelease");
            versionNameStruct = new PreReleaseVersionNameFormat(versionName, versionCode);
        } else {
            LogUtils.d(TAG, "ProductionRelease");
            versionNameStruct = new ProductionVersionNameFormat(versionName, versionCode);
        }
        LogUtils.d(TAG, "Codebase:" + versionNameStruct.getCodebaseVersionName());
        LogUtils.d(TAG, "InProduction:" + versionNameStruct.getInProductionVersionName());
        LogUtils.d(TAG, "UserAgentComment:" + versionNameStruct.getUserAgentCommentVersionName());
        LogUtils.d(TAG, "Distribution:" + versionNameStruct.getDistributionVersionName());
    }

    public String getGeneralName() {
        return getInProductionVersionName();
    }

    public String getCodebaseVersionName() {
        return versionNameStruct.getCodebaseVersionName();
    }

    public String getInProductionVersionName() {
        return versionNameStruct.getInProductionVersionName();
    }

    public String getInProductionVersionNameWithV() {
        return "v" + versionNameStruct.getInProductionVersionName();
    }


    public String getUserAgentCommentVersionName() {
        return versionNameStruct.getUserAgentCommentVersionName();
    }

    public String getDistributionVersionName() {
        return versionNameStruct.getDistributionVersionName();
    }

    private abstract static class VersionNameFormat {
        protected String versionName;
        protected int versionCode;

        public VersionNameFormat(String versionName, int versionCode) {
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public abstract String getCodebaseVersionName();

        public abstract String getInProductionVersionName();

        public abstract String getUserAgentCommentVersionName();

        public abstract String getDistributionVersionName();
    }

    /**
     * Splits a trailing "with SU" part off the name so each getter can place it after the version
     * code.
     */
    private static class ProductionVersionNameFormat extends VersionNameFormat {
        private String baseVersion;
        private String suffix;

        private static final String SPACED_SU_MARKER = " with SU";
        private static final String SU_SUFFIX_MARKER = "_with_SU";
        private static final String SU_MARKER = "with SU";

        public ProductionVersionNameFormat(String versionName, int versionCode) {
            super(versionName, versionCode);

            // The underscore form is rewritten to the spaced form first, so the first split below
            // handles both spellings.
            if (versionName.contains(SU_SUFFIX_MARKER)) {
                this.versionName = versionName.replace(SU_SUFFIX_MARKER, SPACED_SU_MARKER);
            }

            if (this.versionName.contains(SPACED_SU_MARKER)) {
                baseVersion = this.versionName.split(SPACED_SU_MARKER, -1)[0];
                suffix = SU_MARKER + this.versionName.split(SPACED_SU_MARKER, -1)[1];
            } else if (this.versionName.contains(SU_MARKER)) {
                baseVersion = this.versionName.split(SU_MARKER, -1)[0];
                suffix = SU_MARKER + this.versionName.split(SU_MARKER, -1)[1];
            } else {
                baseVersion = this.versionName;
                suffix = "";
            }
        }

        @Override
        public String getCodebaseVersionName() {
            if(TextUtils.isEmpty(suffix)){
                return String.format(Locale.US, "%s+%d", baseVersion, versionCode);
            }
            return String.format(Locale.US, "%s+%d %s", baseVersion, versionCode, suffix);
        }

        @Override
        public String getInProductionVersionName() {
            if(TextUtils.isEmpty(suffix)) {
                return String.format(Locale.US, "%s.%d", baseVersion, versionCode);
            }
            return String.format(Locale.US, "%s.%d %s", baseVersion, versionCode, suffix);
        }

        @Override
        public String getUserAgentCommentVersionName() {
            if(TextUtils.isEmpty(suffix)) {
                return String.format(Locale.US, "%s+%d", baseVersion, versionCode);
            }
            return String.format(Locale.US, "%s+%d (%s)", baseVersion, versionCode, suffix);
        }

        @Override
        public String getDistributionVersionName() {
            // Returns the name after underscore normalisation, so "2.11.0_with_SU" is reported as
            // "2.11.0 with SU", and without the version code.
            return versionName;
        }
    }

    /**
     * Keeps the whole name, pre-release tag included, in every form. For example "2.12.0-beta"
     * with code 5 gives "2.12.0-beta+5" for codebase, in-production and user agent, and
     * "2.12.0-beta" for distribution.
     */
    private static class PreReleaseVersionNameFormat extends VersionNameFormat {
        private static String FORMAT = "%s+%d";

        public PreReleaseVersionNameFormat(String versionName, int versionCode) {
            super(versionName, versionCode);
        }

        @Override
        public String getCodebaseVersionName() {
            return String.format(Locale.US, FORMAT, versionName, versionCode);
        }

        @Override
        public String getInProductionVersionName() {
            return String.format(Locale.US, FORMAT, versionName, versionCode);
        }

        @Override
        public String getUserAgentCommentVersionName() {
            return String.format(Locale.US, FORMAT, versionName, versionCode);
        }

        @Override
        public String getDistributionVersionName() {
            return versionName;
        }
    }
}
