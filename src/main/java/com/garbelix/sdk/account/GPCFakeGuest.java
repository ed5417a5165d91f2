/*
 * Builds a guest account whose identifier is a hash of its own fields and is never accepted from
 * outside. The constructor routes domain and subject through their setters, so input that fails
 * the patterns throws during construction. getIdentifier lazily hashes the readable form (domain,
 * subject, guest device id and current time in milliseconds) and caches it in the inherited
 * identifier field. Because the time is part of the source, two instances built with the same
 * arguments get different identifiers, while repeated calls on one instance return the cached
 * value.
 */
package com.garbelix.sdk.account;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Guest Api with faked identifier
 */
public final class GPCFakeGuest extends com.syvitia.sdk.account.IGGGuest {
    public static final String TAG = "GPCFakeGuest";

    /**
     * Only accepts values checked by setDomain's pattern when assigned through the setter or the
     * constructor.
     */
    public String domain;
    public String subject;


    /**
     * Throws the same validation exceptions as the constructor.
     */
    public static GPCFakeGuest quickCreate(String domain, String subject) throws Exception {
        return new GPCFakeGuest(domain, subject);
    }

    public GPCFakeGuest(String domain, String subject) throws Exception {
        super();
        this.setDomain(domain);
        this.setSubject(subject);
    }

    @Override
    public String getIdentifier() throws Exception {
        // Computed only on first use, so the timestamp inside the source is fixed at that moment
        // for the life of the object.
        if (identifier == null) {
            String desc = this.getReadableIdentifier();
            if (desc == null) {
                throw new Exception("getDeviceRegisterId() return NULL");
            }
            LogUtils.i(TAG, "Source of identifier is: " + desc);
            // Lowercasing with Locale.US keeps the hex digest independent of the device's default
            // locale.
            identifier = new MD5().getMD5ofStr(desc).toLowerCase(Locale.US);
        }
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) throws Exception {
        // The value always comes from getReadableIdentifier; the argument is ignored.
        LogUtils.w(TAG, "setIdentifier is not supported in FreshFakeGuest");
    }

    @Override
    public String getReadableIdentifier() {
        String guestDeviceId = ModulesManager.dataCenterModule().getGuestDeviceId();
        // Example: domain "ab.cd", subject "x1", device id "D" and time 1000 give
        // "ab.cd.x1.D.1000".
        return String.format("%s.%s.%s.%s", this.domain, this.subject, guestDeviceId, System.currentTimeMillis());
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) throws Exception {
        // Example: "ab.game-1" and "AB.X" pass (case-insensitive), while "a.b" fails (one-letter
        // prefix) and "abc.x.y" fails (no dot allowed after the first).
        Pattern pattern = Pattern.compile("^[a-z]{2,5}\\.[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(domain);
        if (matcher.find()) {
            this.domain = domain;
        } else {
            throw new Exception("Invalid domain with wrong format");
        }
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) throws Exception {
        // One or more letters, digits or hyphens, so an empty subject fails.
        Pattern pattern = Pattern.compile("^[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(subject);
        if (matcher.find()) {
            this.subject = subject;
        } else {
            throw new Exception("Invalid subject with wrong format");
        }
    }
}
