/*
 * Derives several display forms of a version from a version name and a build code. The constructor
 * strips a leading "v" and picks a strategy. Names containing "beta" or "alpha" in any case use
 * PreReleaseVersionStruct, and all others use ProductionVersionStruct. Every getter then delegates
 * to the chosen struct.
 */
package com.garbelix.operations.utils;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import java.util.Locale;

public class SDKVersion {

  private static final String TAG = "SDKVersion";
  protected String versionName;
  protected int versionCode;

  private VersionStruct versionNameStruct;

  /**
   * Instantiates a new Sdk version.
   *
   * @param versionName the version name
   * @param versionCode the version code
   */
  public SDKVersion(String versionName, int versionCode) {
    this.versionName = versionName;
    this.versionCode = versionCode;

    parse();
  }

  private void parse() {
    LogUtils.d(TAG, "Origin:" + versionName);

    // Only one leading "v" or "V" is removed; for example "v1.32.0" becomes "1.32.0". The stripped
    // name is what the structs receive.
    if (versionName.toLowerCase(Locale.US).startsWith("v")) {
      versionName = versionName.substring(1);
    }

    // The check runs on a lower-cased copy, so "Beta" or "ALPHA" also select the pre-release form.
    if (versionName.toLowerCase(Locale.US).contains("beta")
        || versionName.toLowerCase(Locale.US).contains("alpha")) {
      LogUtils.d(TAG, "PreRelease");
      versionNameStruct = new PreReleaseVersionStruct(versionName, versionCode);
    } else {
      LogUtils.d(TAG, "ProductionRelease");
      versionNameStruct = new ProductionVersionStruct(versionName, versionCode);
    }

    LogUtils.d(TAG, "Codebase:" + versionNameStruct.codebaseVersionName());
    LogUtils.d(TAG, "InProduction:" + versionNameStruct.inProductionVersionName());
    LogUtils.d(TAG, "UserAgentComment:" + versionNameStruct.userAgentCommentVersionName());
    LogUtils.d(TAG, "Distribution:" + versionNameStruct.distributionVersionName());
  }

  /**
   * Gets codebase version name.
   *
   * @return the codebase version name
   */
  public String getCodebaseVersionName() {
    return versionNameStruct.codebaseVersionName();
  }

  /**
   * Gets distribution name.
   *
   * @return the distribution name
   */
  public String getDistributionVersionName() {
    return versionNameStruct.distributionVersionName();
  }

  /**
   * Gets general name.
   *
   * @return the general name
   */
  public String getGeneralName() {
    // Same value as getInProductionVersionName.
    return getInProductionVersionName();
  }

  /**
   * Gets in production name.
   *
   * @return the in production name
   */
  public String getInProductionVersionName() {
    return versionNameStruct.inProductionVersionName();
  }

  /**
   * Gets in production name with v.
   *
   * @return the in production name with v
   */
  public String getInProductionVersionNameWithV() {
    // Adds back the "v" that parse stripped.
    return "v" + versionNameStruct.inProductionVersionName();
  }

  /**
   * Gets user agent name.
   *
   * @return the user agent name
   */
  public String getUserAgentCommentVersionName() {
    return versionNameStruct.userAgentCommentVersionName();
  }

  public static abstract class VersionStruct {

    public String versionName;
    public int versionCode;

    public VersionStruct(String versionName, int versionCode) {
      this.versionName = versionName;
      this.versionCode = versionCode;
    }

    abstract public String codebaseVersionName();

    abstract public String inProductionVersionName();

    abstract public String userAgentCommentVersionName();

    abstract public String distributionVersionName();
  }

  /**
   * Version names containing "beta" or "alpha".
   */
  public static class PreReleaseVersionStruct extends VersionStruct {

    /**
     * Example: "1.0.0-beta1" with code 11 gives "1.0.0-beta1+11" for the codebase, in-production
     * and user-agent forms, and "v1.0.0-beta1" for distribution. Pre-release names are never split
     * on "-".
     */
    public static String formatPattern = "%s+%d";

    public PreReleaseVersionStruct(String versionName, int versionCode) {
      super(versionName, versionCode);
    }

    @Override
    public String codebaseVersionName() {
      return String.format(Locale.US, formatPattern, this.versionName, this.versionCode);
    }

    @Override
    public String inProductionVersionName() {
      return String.format(Locale.US, formatPattern, this.versionName, this.versionCode);
    }

    @Override
    public String userAgentCommentVersionName() {
      return String.format(Locale.US, formatPattern, this.versionName, this.versionCode);
    }

    @Override
    public String distributionVersionName() {
      return "v" + this.versionName;
    }
  }

  /**
   * Production version names; a "-" separated segment containing "su" marks the distribution.
   */
  public static class ProductionVersionStruct extends VersionStruct {

    public static final String separator = "-";

    public String codebaseVersion;
    public String distribution;

    /**
     * Splits on "-"; the first segment becomes codebaseVersion, and the last later segment
     * containing "su" becomes distribution. Example: "1.2.0-su1.5-x" gives codebase "1.2.0" and
     * distribution "su1.5". "1.32.0" has a single segment, so the codebase is the whole name and
     * the distribution is "".
     */
    public ProductionVersionStruct(String versionName, int versionCode) {
      super(versionName, versionCode);

      String[] segments = versionName.split(separator);
      codebaseVersion = versionName;
      // A length of 0 arises only for names made entirely of dashes; distribution then stays null,
      // which TextUtils.isEmpty treats as empty.
      if (segments.length == 0) {
        return;
      }

      distribution = "";
      for (int i = 0; i < segments.length; i++) {
        if (i == 0) {
          codebaseVersion = segments[i];
        }

        if (i > 0 && segments[i].contains("su")) {
          distribution = segments[i];
        }
      }
    }

    @Override
    public String codebaseVersionName() {
      return String.format(Locale.US, "%s+%d", this.versionName, this.versionCode);
    }

    @Override
    public String inProductionVersionName() {
      if (TextUtils.isEmpty(distribution)) {
        return String.format(Locale.US, "%s.%d", this.versionName, this.versionCode);
      } else {
        // Dots are removed from the distribution: "1.2.0-su1.5-x" with code 11 gives
        // "1.2.0.su15.11".
        return String.format(Locale.US, "%s.%s.%d", this.codebaseVersion,
            this.distribution.replace(".", ""), this.versionCode);
      }
    }

    @Override
    public String userAgentCommentVersionName() {
      return String.format(Locale.US, "%s+%d", this.versionName, this.versionCode);
    }

    @Override
    public String distributionVersionName() {
      // With a distribution only the codebase part is kept, so "1.2.0-su1.5" gives "v1.2.0";
      // otherwise the full name is prefixed with "v".
      if (TextUtils.isEmpty(distribution)) {
        return "v" + this.versionName;
      }

      return "v" + this.codebaseVersion;
    }
  }
}
