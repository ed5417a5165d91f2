/*
 * Turns a version name and a numeric code into four display forms: codebase, in-production,
 * distribution and user-agent comment. Both constructors run parse(), which strips a leading v and
 * then picks a formatter. Names containing beta or alpha get PreReleaseVersionName; all others get
 * ProductionVersionName, which also splits off a with SU marker. The getters only hand the call to
 * that formatter, so changing the public fields after construction does not change what they
 * return.
 */
package com.syvitia.tsh.core;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.Locale;

public class IGGTSHVersion {
    public static final String TAG = "IGGTSHVersion";

    /**
     * These are the values the no-argument constructor uses; from them parse() gives 2.9.0, and
     * the in-production name is 2.9.0.19.
     */
    public String versionName = "v2.9.0";

    public int versionCode = 19;

    public VersionNameBase versionNameStruct;

    public IGGTSHVersion(String versionName, int versionCode){
        this.versionName = versionName;
        this.versionCode = versionCode;
        parse();
    }

    public IGGTSHVersion(){
        parse();
    }

    /**
     * Rewrites versionName in place, so after construction it has lost one leading v or V.
     */
    private void parse(){

        LogUtils.d(TAG, "Origin:" + versionName);

        // Only one letter is removed and the test ignores case, so V2.9.0 and v2.9.0 both become
        // 2.9.0.
        if (versionName.toLowerCase(Locale.US).startsWith("v")){
            versionName = versionName.substring(1);
        }

        // The match ignores case and can fall anywhere in the name; for example 3.0.0-Beta with
        // code 5 is treated as a pre-release.
        if (versionName.toLowerCase(Locale.US).contains("beta") ||
                versionName.toLowerCase(Locale.US).contains("alpha")) {
            //Pre release
            LogUtils.d(TAG, "PreRelease");
            versionNameStruct = new PreReleaseVersionName(versionName, versionCode);
        }else {
            //Production release
            LogUtils.d(TAG, "ProductionRelease");
            versionNameStruct = new ProductionVersionName(versionName, versionCode);
        }
        LogUtils.d(TAG, "Codebase:" + versionNameStruct.codebaseVersionName());
        LogUtils.d(TAG, "InProduction:" + versionNameStruct.inProductionVersionName());
        LogUtils.d(TAG, "UserAgentComment:" + versionNameStruct.userAgentCommentVersionName());
        LogUtils.d(TAG, "Distribution:" + versionNameStruct.distributionVersionName());

    }

    public String getCodebaseVersionName(){
        return versionNameStruct.codebaseVersionName();
    }

    public String getInProductionVersionName(){
        return versionNameStruct.inProductionVersionName();
    }

    public String getDistributionVersionName(){
        return versionNameStruct.distributionVersionName();
    }

    public String getUserAgentCommentVersionName(){
        return versionNameStruct.userAgentCommentVersionName();
    }

    /**
     * Gives the same result as the in-production name.
     */
    public String getGeneralName(){
        return getInProductionVersionName();
    }



    /**
     * Each subclass keeps the name and code passed in and builds the four forms from them.
     */
    public abstract static class VersionNameBase{
        public String versionName;

        public int versionCode;

        public VersionNameBase(String versionName, int versionCode){
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public abstract String codebaseVersionName();

        public abstract String inProductionVersionName();

        public abstract String distributionVersionName();

        public abstract String userAgentCommentVersionName();

    }

    /**
     * Every form except distribution is name+code; for example 3.0.0-beta and 5 give 3.0.0-beta+5,
     * while distribution stays 3.0.0-beta.
     */
    public static class PreReleaseVersionName extends VersionNameBase{

        public PreReleaseVersionName(String verisonName, int versionCode) {
            super(verisonName, versionCode);
        }

        /**
         * This field is public, static and not final, so every instance shares it, and a change to
         * it alters all three formatted names.
         */
        public static String versionFormat = "%s+%d";

        @Override
        public String codebaseVersionName() {
            return String.format(Locale.US, versionFormat, versionName, versionCode);
        }

        @Override
        public String inProductionVersionName() {
            return String.format(Locale.US, versionFormat, versionName, versionCode);
        }

        @Override
        public String distributionVersionName() {
            return versionName;
        }

        @Override
        public String userAgentCommentVersionName() {
            return String.format(Locale.US, versionFormat, versionName, versionCode);
        }
    }

    public static class ProductionVersionName extends VersionNameBase{

        public ProductionVersionName(String versionName, int versionCode) {
            super(versionName, versionCode);

            // The parameter hides the field, so both the local and this.versionName are updated,
            // keeping the later checks and distributionVersionName in step; for example
            // 2.9.0_with_SU1 becomes 2.9.0 with SU1.
            if (versionName.contains(UNDERSCORE_WITH_SU)){
                versionName = versionName.replace(UNDERSCORE_WITH_SU, WITH_SU_SPACED);
                this.versionName = versionName;
            }

            // limit -1 keeps a trailing empty part when the marker ends the name
            if (versionName.contains(WITH_SU_SPACED)){
                // Only the first two parts are used. For example, 2.9.0 with SU1 gives baseVersion
                // 2.9.0 and suSuffix with SU1, with the leading space dropped; any text after a
                // second marker is lost. The markers contain no regex metacharacters, so split
                // matches them literally.
                baseVersion = versionName.split(WITH_SU_SPACED, -1)[0];
                suSuffix = WITH_SU + versionName.split(WITH_SU_SPACED, -1)[1];
            }else if (versionName.contains(WITH_SU)){
                // This branch is reached when the marker has no space before it; for example
                // 2.9.0with SU gives baseVersion 2.9.0 and suSuffix with SU. Unlike the tests in
                // parse(), the marker match is case-sensitive.
                baseVersion = versionName.split(WITH_SU, -1)[0];
                suSuffix = WITH_SU + versionName.split(WITH_SU, -1)[1];
            }else{
                // Without a marker the suffix is empty, which selects the plain formats below.
                baseVersion = versionName;
                suSuffix = "";
            }
        }

        /**
         * Static constants are set before any instance exists, so the constructor can use them
         * even though they are declared after it.
         */
        public static final String UNDERSCORE_WITH_SU = "_with_SU";
        public static final String WITH_SU_SPACED = " with SU";

        public static final String WITH_SU = "with SU";
        public String baseVersion;
        public String suSuffix;


        /**
         * With 2.9.0 and code 19, this gives 2.9.0+19, or 2.9.0+19 with SU1 when there is a
         * suffix.
         */
        @Override
        public String codebaseVersionName() {
            if (TextUtils.isEmpty(suSuffix)){
                return String.format(Locale.US, "%s+%d", baseVersion, versionCode);
            }else{
                return String.format(Locale.US, "%s+%d %s", baseVersion, versionCode, suSuffix);
            }
        }

        @Override
        public String inProductionVersionName() {
            if (TextUtils.isEmpty(suSuffix)){
                return String.format(Locale.US, "%s.%d", baseVersion, versionCode);
            }else{
                return String.format(Locale.US, "%s.%d %s", baseVersion, versionCode, suSuffix);
            }
        }

        /**
         * Returns the normalized name without the code, for example 2.9.0 with SU1.
         */
        @Override
        public String distributionVersionName() {
            return versionName;
        }

        /**
         * Like the codebase form, but the suffix goes in parentheses: 2.9.0+19 (with SU1).
         */
        @Override
        public String userAgentCommentVersionName() {
            if (TextUtils.isEmpty(suSuffix)){
                return String.format(Locale.US, "%s+%d", baseVersion, versionCode);
            }else{
                return String.format(Locale.US, "%s+%d (%s)", baseVersion, versionCode, suSuffix);
            }
        }
    }

}
