/*
 * Stores each consent-mode value under its own key in a single local profile, with per-user values
 * under a key prefix followed by the user id. String lists and agreement lists are saved as JSON
 * array text and parsed again on every read. Nothing is cached in the object, so each getter
 * reflects the latest write. Booleans read as false when their key is missing, and the agree type
 * and KR value fall back to fixed defaults.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreement;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user consented to before it reached the server (consent mode): the presigned
 * policies, the agree type (1 normal, 2 KR, 3 EU) with its KR value or CMP consents, and whether
 * the device and each user have been synced. A "has" check tells whether a record exists at all,
 * an "is" check whether it says synced. Kept in a local store so it survives restarts.
 */
public class AgreementSigningStateRecord {
    public static final String TAG = "AgreementSigningStateRecord";
    public static final String PROFILE = "agreement_signing_state";

    private static final String KEY_SYNC_DEVICE = "sync_device";
    /**
     * Prefix keys: user id "42" gives "sync_user_42", and a null user id gives "sync_user_null"
     * through string concatenation.
     */
    private static final String KEY_SYNC_USER = "sync_user_";
    private static final String KEY_PRESIGNED = "presigned_";
    private static final String KEY_AGREE_TYPE = "agree_type";
    private static final String KEY_KR_VALUE = "kr_special_condition_value";
    private static final String KEY_CMP_AGREES = "cmp_agrees";
    private static final String KEY_CMP_DISAGREES = "cmp_disagrees";
    private static final String KEY_AGREE_POLICIES = "agree_policies";
    private static final String KEY_AGREE_POLICIES_USER = "agree_policies_";

    /**
     * Opened when the object is built, with the context held by ModulesManager, so that context
     * must already be set.
     */
    private final LocalStorage storage = new LocalStorage(ModulesManager.getContext(), PROFILE);

    public boolean hasSyncDevice() {
        return storage.keyExists(KEY_SYNC_DEVICE);
    }

    public boolean isSyncDevice() {
        // Gives false both when the key is unset and when it is stored as false; hasSyncDevice
        // tells the two cases apart.
        return storage.readBoolean(KEY_SYNC_DEVICE, false);
    }

    public void setSyncDeviceState(boolean synced) {
        storage.writeBoolean(KEY_SYNC_DEVICE, synced);
    }

    public boolean hasSyncUser(String userId) {
        return storage.keyExists(KEY_SYNC_USER + userId);
    }

    public boolean isSyncUser(String userId) {
        return storage.readBoolean(KEY_SYNC_USER + userId, false);
    }

    public void setSyncUserState(String userId, boolean synced) {
        storage.writeBoolean(KEY_SYNC_USER + userId, synced);
    }

    /**
     * The empty user id holds what was presigned without a login.
     */
    public boolean isPresigned(String userId) {
        return storage.readBoolean(KEY_PRESIGNED + userId, false);
    }

    public void setPresignedState(String userId, boolean presigned) {
        storage.writeBoolean(KEY_PRESIGNED + userId, presigned);
    }

    public int getAgreeType() {
        // Falls back to 1 only when the key is absent, so a stored value of 0 is returned as 0.
        return storage.keyExists(KEY_AGREE_TYPE) ? storage.readInt(KEY_AGREE_TYPE) : 1;
    }

    public void setAgreeType(int agreeType) {
        storage.writeInt(KEY_AGREE_TYPE, agreeType);
    }

    public int getKRSpecialConditionValue() {
        return storage.keyExists(KEY_KR_VALUE) ? storage.readInt(KEY_KR_VALUE) : 0;
    }

    public void setKRSpecialConditionValue(int value) {
        storage.writeInt(KEY_KR_VALUE, value);
    }

    /**
     * A fresh, editable list each time; empty when nothing is recorded.
     */
    public List<String> getCMPAgrees() {
        return readKeys(KEY_CMP_AGREES);
    }

    public void setCMPAgrees(List<String> agrees) {
        writeKeys(KEY_CMP_AGREES, agrees);
    }

    public boolean hasCMPAgreeItems() {
        // Parses the stored array on each call just to test whether it is empty.
        return !getCMPAgrees().isEmpty();
    }

    public List<String> getCMPDisagrees() {
        return readKeys(KEY_CMP_DISAGREES);
    }

    public void setCMPDisagrees(List<String> disagrees) {
        writeKeys(KEY_CMP_DISAGREES, disagrees);
    }

    public boolean hasCMPDisagreeItems() {
        return !getCMPDisagrees().isEmpty();
    }

    /**
     * The policies presigned last; null when none are waiting (cleared after a sync).
     */
    public List<GPCAgreement> getAgreePoliciesState() {
        return readAgreements(KEY_AGREE_POLICIES);
    }

    public void setAgreePoliciesState(List<GPCAgreement> agreements) {
        writeAgreements(KEY_AGREE_POLICIES, agreements);
    }

    public List<GPCAgreement> getAgreePoliciesForUser(String userId) {
        return readAgreements(KEY_AGREE_POLICIES_USER + userId);
    }

    public void setAgreePoliciesForUser(String userId, List<GPCAgreement> agreements) {
        writeAgreements(KEY_AGREE_POLICIES_USER + userId, agreements);
    }

    /**
     * The region of the last consent-mode check reply; empty when none is cached.
     */
    public String getUserRegion() {
        try {
            // Reads the reply cached by AgreementSigningDataCacher, not this record's profile.
            String data = new AgreementSigningDataCacher().readSettingsFallbackData();
            if (!TextUtils.isEmpty(data)) {
                // The cached reply must hold a "data" object, or getJSONObject throws and the
                // catch leads to an empty string. A missing userRegion gives an empty string from
                // optString.
                return new JSONObject(data).getJSONObject("data").optString("userRegion");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    private List<String> readKeys(String key) {
        List<String> keys = new ArrayList<>();
        String value = storage.readString(key);
        // Example: stored ["a","b"] gives a list of "a" and "b"; empty or absent text gives an
        // empty list at once.
        if (TextUtils.isEmpty(value)) {
            return keys;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return keys;
    }

    private void writeKeys(String key, List<String> keys) {
        // Null removes the key; an empty list is stored as "[]", which readKeys turns back into an
        // empty list.
        if (keys == null) {
            storage.remove(key);
            return;
        }
        storage.writeString(key, new JSONArray(keys).toString());
    }

    private List<GPCAgreement> readAgreements(String key) {
        String value = storage.readString(key);
        if (TextUtils.isEmpty(value)) {
            // Unlike readKeys, no stored text gives null here, which is how getAgreePoliciesState
            // reports that none are waiting.
            return null;
        }
        List<GPCAgreement> agreements = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                GPCAgreement agreement = GPCAgreement.createFromJson(array.getJSONObject(i));
                // Entries that createFromJson turns into null are skipped, so the result can be
                // shorter than the stored array.
                if (agreement != null) {
                    agreements.add(agreement);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return agreements;
    }

    private void writeAgreements(String key, List<GPCAgreement> agreements) {
        // Null removes the key, so the next read gives null. An empty list is stored as "[]" and
        // reads back as an empty list, not null.
        if (agreements == null) {
            storage.remove(key);
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (GPCAgreement agreement : agreements) {
                // Only these seven fields are written, so only they reach createFromJson on the
                // next read.
                JSONObject json = new JSONObject();
                json.put("id", agreement.getId());
                json.put("title", agreement.getTitle());
                json.put("type", agreement.getType());
                json.put("typeLabel", agreement.getLocalizedName());
                json.put("url", agreement.getUrl());
                json.put("version", agreement.getVersion());
                json.put("innerVersion", agreement.getInnerVersion());
                array.put(json);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // Written even after an exception, so a failure partway stores the agreements added before
        // it.
        storage.writeString(key, array.toString());
    }
}
