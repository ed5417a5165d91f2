/*
 * Keeps an in-memory list of server prefix strings with a rule mode, a version stamp and an
 * optional chosen prefix, and turns them into the ordered LinkInfo list callers try. The chosen
 * prefix is saved in a private SharedPreferences file under three keys, and in PICK_OVER mode a
 * pick saved earlier is used only while its saved stamp equals the current updatedAt. setSal,
 * setSalRuleMode and setUpdatedAt must run before getPickPrefix or setPickPrefix, since both
 * branch on those fields; a pick set in memory overrides every rule.
 */
package com.garbelix.sdk.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器前缀列表数据持久化和转换工作
 *
 */
public class GPCServerListModel implements ServerListModel {
    private final static String TAG = "GPCServerListModel";

    private final static String PICK_PREFIX = "pick_prefix";
    private final static String SAL_RULE_MODE = "sal_rule_mode";
    private final static String UPDATED_AT = "updated_at";

    private String persistentFileName;
    private Context context;

    /**
     * Prefixes are kept as plain strings; fresh LinkInfo objects are built from them on each read.
     */
    private List<String> sal;
    private SALRuleMode salRuleMode;
    private String updatedAt;
    /**
     * Set only by setPickPrefix; once non-empty it is returned alone by getPickPrefix, and a null
     * argument never clears it.
     */
    private String pickPrefix;

    public GPCServerListModel(Context context, String persistentFileName) {
        this.context = context;
        this.persistentFileName = persistentFileName;
        this.sal = new ArrayList<>();
        this.salRuleMode = SALRuleMode.GENERAL;
    }

    /**
     * Writes all three keys in one edit; commit() writes synchronously and its boolean result is
     * ignored.
     */
    private void updatePersistentInfo(Context context, String pick_prefix, String sal_rule_mode, String updated_at) {
        SharedPreferences sp = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PICK_PREFIX, pick_prefix);
        editor.putString(SAL_RULE_MODE, sal_rule_mode);
        editor.putString(UPDATED_AT, updated_at);
        editor.commit();
    }

    @Override
    public List<LinkInfo> getPickPrefix() {
        List<String> res = new ArrayList<>();
        if (!TextUtils.isEmpty(pickPrefix)) {
            res.add(pickPrefix);
        } else {
            switch (salRuleMode) {
                case GENERAL:
                    res.addAll(sal);
                    break;
                case PICK_OVER:
                    // A saved pick counts only if it was saved with the same updatedAt; a null
                    // updatedAt never matches, since String.equals(null) is false.
                    String tmp = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(UPDATED_AT, "");
                    if (tmp.equals(updatedAt)) {
                        String tmpPickLink = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(PICK_PREFIX, "");
                        if (!TextUtils.isEmpty(tmpPickLink)) {
                            List<String> restTmp = new ArrayList<>();
                            boolean ok = false;
                            // Rotates sal so the saved pick comes first: entries from the first
                            // match onward go to res, earlier ones to restTmp, which is appended
                            // after, e.g. [a, b, c] with saved b gives [b, c, a]. If the pick is
                            // not in sal, every entry lands in restTmp and the order is kept.
                            for (String prefix : sal) {
                                if (prefix.equals(tmpPickLink)) {
                                    ok = true;
                                }
                                if (!ok) {
                                    restTmp.add(prefix);
                                } else {
                                    res.add(prefix);
                                }
                            }
                            res.addAll(restTmp);
                        } else {
                            res.addAll(sal);
                        }
                    } else {
                        res.addAll(sal);
                    }
                    break;
            }
        }
        List<LinkInfo> result = new ArrayList<>();
        for (String prefix : res) {
            LogUtils.d(TAG, "getPickPrefix:" + prefix);
            result.add(new LinkInfo(prefix));
        }
        return result;
    }

    /**
     * Builds a new list on every call, so adding to or removing from it leaves sal unchanged.
     */
    public List<LinkInfo> getSal() {
        List<LinkInfo> result = new ArrayList<>();
        for (String prefix : sal) {
            result.add(new LinkInfo(prefix));
        }
        return result;
    }

    @Override
    public SALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    @Override
    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public void setPickPrefix(LinkInfo pickPrefix) {
        if (pickPrefix == null) {
            LogUtils.e(TAG, "setPickPrefix pickPrefix is null.");
            return;
        }

        this.pickPrefix = pickPrefix.getPrefix();

        // GENERAL keeps the pick in memory only and blanks any PICK_OVER data left in the file so
        // the old pick is not reused; PICK_OVER saves pick, mode name and current stamp together
        // for getPickPrefix to match later.
        switch (salRuleMode) {
            case GENERAL:
                String tempRule = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(SAL_RULE_MODE, "");
                if (SALRuleMode.PICK_OVER.name().equals(tempRule)) {
                    updatePersistentInfo(context, "", "", "");
                }
                break;
            case PICK_OVER:
                updatePersistentInfo(context, this.pickPrefix, salRuleMode.name(), updatedAt);
                break;
            default:
                break;
        }
    }

    /**
     * A null list is ignored and an empty one clears sal; only each entry's getPrefix() text is
     * kept.
     */
    public void setSal(List<LinkInfo> sal) {
        if (sal != null) {
            this.sal.clear();
            for (LinkInfo info : sal) {
                this.sal.add(info.getPrefix());
            }
        }
    }

    public void setSalRuleMode(SALRuleMode salRuleMode) {
        this.salRuleMode = salRuleMode;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Leaves out the pick and updatedAt.
        sb.append("mode:").append(salRuleMode.name()).append("\n");
        sb.append("prefixes:").append(sal).append("\n");
        sb.append("persistentFileName:").append(persistentFileName).append("\n");

        return sb.toString();
    }
}
