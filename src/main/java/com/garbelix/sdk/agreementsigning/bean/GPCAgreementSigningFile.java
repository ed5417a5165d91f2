/*
 * Holds the texts and policy list of the signing pop-up and parses the texts from the
 * displayLabels object of the consent-mode reply. createFromJson fills only the four labels, so
 * agreements stays null until a caller sets it. GPCAgreementSignedFile extends this class, and its
 * toString prints the subclass name.
 */
package com.garbelix.sdk.agreementsigning.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The policies to show in the signing pop-up with the pop-up's texts; every field may be null.
 */
public class GPCAgreementSigningFile {
    public static final String TAG = "GPCAgreementSigningFile";

    /** 标题 */
    public String localizedTitle;
    /** 标语 */
    public String localizedCaption;
    /** 主要操作按钮文案 */
    public String localizedActionSign;
    /** 一键同意全部协议的文案 */
    public String localizedAgreeAllPolicies;
    /** 用户协议文件列表 */
    public List<GPCAgreement> agreements;

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public void setLocalizedTitle(String localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

    public String getLocalizedCaption() {
        return localizedCaption;
    }

    public void setLocalizedCaption(String localizedCaption) {
        this.localizedCaption = localizedCaption;
    }

    public String getLocalizedActionSign() {
        return localizedActionSign;
    }

    public void setLocalizedActionSign(String localizedActionSign) {
        this.localizedActionSign = localizedActionSign;
    }

    public String getLocalizedAgreeAllPolicies() {
        return localizedAgreeAllPolicies;
    }

    public void setLocalizedAgreeAllPolicies(String localizedAgreeAllPolicies) {
        this.localizedAgreeAllPolicies = localizedAgreeAllPolicies;
    }

    public List<GPCAgreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<GPCAgreement> agreements) {
        this.agreements = agreements;
    }

    /**
     * Reads the displayLabels object of the consent-mode replies. The title, message and sign
     * label are required (null otherwise); the agree-all label is optional.
     */
    public static GPCAgreementSigningFile createFromJson(JSONObject labels) {
        try {
            GPCAgreementSigningFile file = new GPCAgreementSigningFile();
            // getString throws when the key is missing, which sends control to the catch block and
            // makes the whole result null.
            file.localizedTitle = labels.getString("popupTitle");
            file.localizedCaption = labels.getString("popupMessage");
            file.localizedActionSign = labels.getString("labelOfAgreeButton");
            // optString returns an empty string rather than null when the key is absent, so this
            // field is "" and never null after parsing.
            file.localizedAgreeAllPolicies = labels.optString("labelOfAgreeAllPoliciesWithOneClick");
            return file;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            // A null return means at least one required label was missing, so callers must check
            // for null before use.
            return null;
        }
    }

    @Override
    public String toString() {
        // The simple name comes from getClass, so a GPCAgreementSignedFile prints under its own
        // name; agreements prints each entry's toString, or "null" while unset.
        return getClass().getSimpleName() + "{title='" + localizedTitle + "', agreements=" + agreements + "}";
    }
}
